/*
 * Holds one int resource id constant and cannot be instantiated.
 */
package app.databinding2;

public final class DataBindingIds {

    public static final int dataBinding = 0x7f0900cb;

    private DataBindingIds() {
    }
}
