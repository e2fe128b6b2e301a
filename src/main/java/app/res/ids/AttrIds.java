package app.res.ids;

/**
 * Attribute resource ids as plain int constants; values must match the packaged resource table or
 * lookups resolve to the wrong attribute. They are read from aapt's R: aapt gives attributes the
 * first type (0x7f01....), so the numbers of type 0x04 that stood here named no attribute.
 */
public final class AttrIds {
	
	/**
	 * Holds constants only, so it is not instantiable.
	 */
	private AttrIds() {
	}

    public static final int coordinatorLayoutStyle = com.android.vivo.tws.vivotws.R.attr.coordinatorLayoutStyle;

    public static final int font = com.android.vivo.tws.vivotws.R.attr.font;

    public static final int fontProviderAuthority = com.android.vivo.tws.vivotws.R.attr.fontProviderAuthority;

    public static final int fontProviderCerts = com.android.vivo.tws.vivotws.R.attr.fontProviderCerts;

    public static final int fontProviderFetchStrategy = com.android.vivo.tws.vivotws.R.attr.fontProviderFetchStrategy;

    public static final int fontProviderFetchTimeout = com.android.vivo.tws.vivotws.R.attr.fontProviderFetchTimeout;

    public static final int fontProviderPackage = com.android.vivo.tws.vivotws.R.attr.fontProviderPackage;

    public static final int fontProviderQuery = com.android.vivo.tws.vivotws.R.attr.fontProviderQuery;

    public static final int fontStyle = com.android.vivo.tws.vivotws.R.attr.fontStyle;

    public static final int fontVariationSettings = com.android.vivo.tws.vivotws.R.attr.fontVariationSettings;

    public static final int fontWeight = com.android.vivo.tws.vivotws.R.attr.fontWeight;

    public static final int keylines = com.android.vivo.tws.vivotws.R.attr.keylines;

    public static final int layout_anchor = com.android.vivo.tws.vivotws.R.attr.layout_anchor;

    public static final int layout_anchorGravity = com.android.vivo.tws.vivotws.R.attr.layout_anchorGravity;

    public static final int layout_behavior = com.android.vivo.tws.vivotws.R.attr.layout_behavior;

    public static final int layout_dodgeInsetEdges = com.android.vivo.tws.vivotws.R.attr.layout_dodgeInsetEdges;

    public static final int layout_insetEdge = com.android.vivo.tws.vivotws.R.attr.layout_insetEdge;

    public static final int layout_keyline = com.android.vivo.tws.vivotws.R.attr.layout_keyline;

    public static final int statusBarBackground = com.android.vivo.tws.vivotws.R.attr.statusBarBackground;

    public static final int ttcIndex = com.android.vivo.tws.vivotws.R.attr.ttcIndex;

    /**
     * Entries are not in numeric order; position carries no meaning.
     */
    public static final int alpha = com.android.vivo.tws.vivotws.R.attr.alpha;
}
