/*
 * Callback that receives a selected menu item and returns a boolean.
 */
package app.ui.callbacks;

import android.view.MenuItem;

public interface OnMenuItemSelectedListener {
   boolean handleMenuItem(MenuItem menuItem);
}
