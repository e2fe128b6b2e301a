/*
 * Dialog fragment with a message, an exit button and a cancel link. The exit button finishes the
 * host activity and dismisses. The cancel link notifies the optional CancelListener and dismisses.
 */
package app.learning;

import android.view.View;
import android.widget.TextView;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.core.BaseApp;

import app.display.DisplayUtils;

import app.resources2.ColorRes;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.ui.base.BaseDialogFragment;

import app.util2.TwsTypeFace;

public class ExitConfirmDialog extends BaseDialogFragment {

    private TextView contentView;
    private AnimRoundRectButton exitButton;
    private TextView cancelView;
    private CancelListener cancelListener;

    public interface CancelListener {
        void onCancel();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_fast_learning_exit;
    }

    @Override
    protected int getDialogWidth() {
        // 85% of the screen width, truncated to whole pixels.
        return (int) (DisplayUtils.getScreenWidth() * 0.85f);
    }

    @Override
    protected int getOffsetY() {
        return DisplayUtils.dp2px(28f);
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(ViewIds.tv_content);
        exitButton = view.findViewById(ViewIds.btn_exit);
        cancelView = view.findViewById(ViewIds.tv_cancel);
    }

    @Override
    protected void bindClickListeners() {
        exitButton.setOnClickListener(this::onExitClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void initListeners() {
        contentView.setTypeface(TwsTypeFace.getTypeface(55, 0));
        cancelView.setTypeface(TwsTypeFace.getTypeface(60, 0));
        exitButton.setTypeface(TwsTypeFace.getTypeface(60, 0));
        // Unlike the other learning dialogs, the button here also gets a line color, read through
        // the application context.
        exitButton.setBgLineColor(BaseApp.getAppContext().getColor(ColorRes.color_FFF55353));
        exitButton.setDefaultCornerSize(DisplayUtils.dp2px(23f));
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * No listener is told about exit. With no attached activity the click does nothing.
     */
    private void onExitClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
            dismissDialog();
        }
    }

    /**
     * Dismisses whether or not a listener is set.
     */
    private void onCancelClick(View view) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        dismissDialog();
    }

    public static ExitConfirmDialog newInstance() {
        return new ExitConfirmDialog();
    }

}
