/*
 * Style resource ids held as int constants for code that refers to styles by number.
 */
package app.res.ids;

public final class StyleIds {
	
	private StyleIds() { }

    /**
     * These eight are literal numbers fixed in this source, so they do not follow changes to the
     * resource table. The last four are taken from the generated R class.
     */
    public static final int TextAppearance_Compat_Notification = 2131821001;

    public static final int TextAppearance_Compat_Notification_Info = 2131821002;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131821004;

    public static final int TextAppearance_Compat_Notification_Time = 2131821007;

    public static final int TextAppearance_Compat_Notification_Title = 2131821009;

    public static final int Widget_Compat_NotificationActionContainer = 2131821345;

    public static final int Widget_Compat_NotificationActionText = 2131821346;

    public static final int Widget_Support_CoordinatorLayout = 2131821472;

    public static final int BottomDialogStyle = com.android.vivo.tws.vivotws.R.style.BottomDialogStyle;
    public static final int BottomDialogStyle_NotVivo = com.android.vivo.tws.vivotws.R.style.BottomDialogStyle_NotVivo;
    public static final int EditDialogStyle = com.android.vivo.tws.vivotws.R.style.EditDialogStyle;
    public static final int EditDialogStyle_NotVivo = com.android.vivo.tws.vivotws.R.style.EditDialogStyle_NotVivo;
}
