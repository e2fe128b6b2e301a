/*
 * Abstract binding base that takes sixteen views of a layout in its constructor and keeps them in
 * public final fields, so callers reach each view directly. It also holds a protected view model,
 * which a subclass sets and binds through setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.vivo.commonbase.view.VProgressBar;
import com.vivo.tws.upgrade.widget.DownloadProgressButton;
import upgrade2.UpgradeViewModel;

public abstract class UpgradeProgressBinding extends ViewDataBinding {
    protected UpgradeViewModel viewModel;
    public final VProgressBar progressBar;
    public final TextView statusText;
    public final LinearLayout statusLayout;
    public final TextView sizeText;
    public final ImageView iconImage;
    public final DownloadProgressButton downloadButton;
    public final TextView percentText;
    public final TextView speedText;
    public final TextView timeText;
    public final TextView remainText;
    public final LinearLayout buttonLayout;
    public final LinearLayout containerLayout;
    public final TextView hintText;
    public final LinearLayout footerLayout;
    public final TextView versionText;
    public final TextView nameText;

    /**
     * The views arrive already resolved and cast by the caller. Because the fields are final, each
     * one is set once here and stays fixed for the life of the binding.
     */
    protected UpgradeProgressBinding(Object _bindingComponent, View _root, int _localFieldCount
        , VProgressBar progressBar, TextView statusText, LinearLayout statusLayout, TextView sizeText
        , ImageView iconImage, DownloadProgressButton downloadButton, TextView percentText
        , TextView speedText, TextView timeText, TextView remainText, LinearLayout buttonLayout
        , LinearLayout containerLayout, TextView hintText, LinearLayout footerLayout
        , TextView versionText, TextView nameText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
        this.sizeText = sizeText;
        this.iconImage = iconImage;
        this.downloadButton = downloadButton;
        this.percentText = percentText;
        this.speedText = speedText;
        this.timeText = timeText;
        this.remainText = remainText;
        this.buttonLayout = buttonLayout;
        this.containerLayout = containerLayout;
        this.hintText = hintText;
        this.footerLayout = footerLayout;
        this.versionText = versionText;
        this.nameText = nameText;
    }
    /**
     * The subclass decides how storing the model triggers a rebind; this class only declares the
     * field and the setter.
     */
    public abstract void setViewModel(UpgradeViewModel viewModel);
}
