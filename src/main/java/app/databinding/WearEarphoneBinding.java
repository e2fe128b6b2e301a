/*
 * Abstract binding for the earphone-wearing layout: it stores the button, description text and
 * video view in public final fields and keeps the EarphoneInfo that the subclass wires to the
 * button.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.ViewDataBinding;

import com.vivo.vivowidget.AnimRoundRectButton;

import model.EarphoneInfo;

public abstract class WearEarphoneBinding extends ViewDataBinding {
    protected EarphoneInfo earphoneInfo;

    public final AnimRoundRectButton button;
    public final TextView descText;
    public final VideoView video;

    protected WearEarphoneBinding(Object _bindingComponent, View root_, int localFieldCount, AnimRoundRectButton button, TextView descText, VideoView video)
    {
        super(_bindingComponent, root_, localFieldCount);

        this .button = button;
        this .descText = descText;
        this .video = video;
    }

    public abstract void setInfo(EarphoneInfo info);

}
