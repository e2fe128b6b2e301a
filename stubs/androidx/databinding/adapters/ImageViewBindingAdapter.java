/*
 * Stand-in for the data-binding adapters' ImageViewBindingAdapter (not served from Maven Central),
 * with the setter this project's bindings call.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
