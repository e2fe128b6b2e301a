/*
 * Small positive type codes for BindingMapper's switch, with NONE meaning unmapped.
 */
package app.binding;

public class LayoutIds {
    public static final int NONE = 0;

    // layouts
    public static final int ACTIVITY_TWS_FAST_PAIR = 1;
    public static final int VIEW_TWS_FAST_PAIR = 2;
}
