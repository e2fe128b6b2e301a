package app.res.ids;

/**
 * Attribute resource ids as plain int constants; values must match the packaged resource table or
 * lookups resolve to the wrong attribute.
 */
public final class AttrIds {
	
	/**
	 * Holds constants only, so it is not instantiable.
	 */
	private AttrIds() {
	}

    public static final int coordinatorLayoutStyle = 2130968871;

    public static final int font = 2130969038;

    public static final int fontProviderAuthority = 2130969040;

    public static final int fontProviderCerts = 2130969041;

    public static final int fontProviderFetchStrategy = 2130969042;

    public static final int fontProviderFetchTimeout = 2130969043;

    public static final int fontProviderPackage = 2130969044;

    public static final int fontProviderQuery = 2130969045;

    public static final int fontStyle = 2130969047;

    public static final int fontVariationSettings = 2130969048;

    public static final int fontWeight = 2130969049;

    public static final int keylines = 2130969147;

    public static final int layout_anchor = 2130969167;

    public static final int layout_anchorGravity = 2130969168;

    public static final int layout_behavior = 2130969169;

    public static final int layout_dodgeInsetEdges = 2130969218;

    public static final int layout_insetEdge = 2130969228;

    public static final int layout_keyline = 2130969229;

    public static final int statusBarBackground = 2130969548;

    public static final int ttcIndex = 2130969745;

    /**
     * Entries are not in numeric order; position carries no meaning.
     */
    public static final int alpha = 2130968635;
}
