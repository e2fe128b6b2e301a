/*
 * Dialog fragment with a message, a continue button and an exit link, using the same width and
 * offset as the other learning dialogs. Continue calls the optional ContinueListener and
 * dismisses. Exit calls the optional ExitListener first, then finishes the host activity and
 * dismisses only if one is attached.
 */
package app.learning;

import android.view.View;
import android.widget.TextView;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.display.DisplayUtils;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.ui.base.BaseDialogFragment;

import app.util2.TwsTypeFace;

public class ContinueLearningDialog extends BaseDialogFragment {

    private TextView contentView;
    private AnimRoundRectButton continueButton;
    private TextView exitView;
    private ContinueListener continueListener;
    private ExitListener exitListener;

    public interface ContinueListener {
        void onContinue();
    }

    public interface ExitListener {
        void onExit();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_fast_learning_continue_learning;
    }

    @Override
    protected int getDialogWidth() {
        // 85% of the screen width, truncated. For example, 720 px gives 612 px.
        return (int) (DisplayUtils.getScreenWidth() * 0.85f);
    }

    @Override
    protected int getOffsetY() {
        return DisplayUtils.dp2px(28f);
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(ViewIds.tv_content);
        continueButton = view.findViewById(ViewIds.btn_continue);
        exitView = view.findViewById(ViewIds.tv_exit);
    }

    @Override
    protected void bindClickListeners() {
        continueButton.setOnClickListener(this::onContinueClick);
        exitView.setOnClickListener(this::onExitClick);

    }

    @Override
    protected void initListeners() {
        contentView.setTypeface(TwsTypeFace.getTypeface(55, 0));
        exitView.setTypeface(TwsTypeFace.getTypeface(60, 0));
        continueButton.setTypeface(TwsTypeFace.getTypeface(60, 0));
        // Typefaces and a 23 dp corner radius; click handling is set in bindClickListeners.
        continueButton.setDefaultCornerSize(DisplayUtils.dp2px(23f));
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Both listeners are read at click time, so they can be set at any point before a click.
     */
    public void setContinueListener(ContinueListener continueListener) {
        this.continueListener = continueListener;
    }

    private void onContinueClick(View view) {
        if (continueListener != null) {
            continueListener.onContinue();
        }
        dismissDialog();
    }

    /**
     * The listener runs even when no activity is attached; in that case the dialog stays open.
     */
    private void onExitClick(View view) {
        if (exitListener != null) {
            exitListener.onExit();
        }
        if (getActivity() != null) {
            getActivity().finish();
            dismissDialog();
        }
    }

    public static ContinueLearningDialog newInstance() {
        return new ContinueLearningDialog();
    }

}
