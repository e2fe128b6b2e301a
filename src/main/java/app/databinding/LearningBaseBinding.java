/*
 * Holds the views of a learning screen for subclasses to fill and bind: a start button, four
 * images, an ear container, a toolbar, and title, content and two label texts. It declares no
 * model variable.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.vivo.vivowidget.AnimRoundRectButton;

public abstract class LearningBaseBinding extends ViewDataBinding {
    // views
    public final AnimRoundRectButton startButton;
    public final ImageView leftImage;
    public final ImageView topImage;
    public final ImageView rightImage;
    public final ImageView bottomImage;
    public final ConstraintLayout earContainer;
    public final View toolbar;
    public final TextView contentView;
    public final TextView leftLabel;
    public final TextView rightLabel;
    public final TextView titleView;

    /**
     * The subclass passes every view in this fixed order, and each is kept as a public final
     * reference. Callers can therefore reach any view of the screen through the binding.
     */
    protected LearningBaseBinding(Object bindingComponent, View root, int localFieldCount, AnimRoundRectButton startButton, ImageView leftImage, ImageView topImage, ImageView rightImage, ImageView bottomImage, ConstraintLayout earContainer, View toolbar, TextView contentView, TextView leftLabel, TextView rightLabel, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.startButton = startButton;
        this.leftImage = leftImage;
        this.topImage = topImage;
        this.rightImage = rightImage;
        this.bottomImage = bottomImage;
        this.earContainer = earContainer;
        this.toolbar = toolbar;
        this.contentView = contentView;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.titleView = titleView;
    }
}
