/*
 * Dialog fragment with a message, a retry button and an exit link, sized and offset through
 * BaseDialogFragment hooks. Retry notifies the optional RetryListener, then dismisses. Exit
 * finishes the host activity and dismisses without notifying anyone. bindClickListeners and
 * initListeners both use the views found in initViews, so they depend on it running first.
 */
package app.learning;

import android.view.View;
import android.widget.TextView;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.display.DisplayUtils;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.ui.base.BaseDialogFragment;

import app.util2.TwsLog;
import app.util2.TwsTypeFace;

public class AbnormalWearingDialog extends BaseDialogFragment {

    private TextView contentView;
    private AnimRoundRectButton retryButton;
    private TextView exitView;
    private RetryListener retryListener;

    public interface RetryListener {
        void onRetry();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_fast_learning_abnormal_wearing;
    }

    @Override
    protected int getDialogWidth() {
        // For example, a 1080 px wide screen gives a 918 px dialog; the cast truncates any
        // fraction.
        return (int) (DisplayUtils.getScreenWidth() * 0.85f);
    }

    @Override
    protected int getOffsetY() {
        return DisplayUtils.dp2px(28f);
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(ViewIds.tv_content);
        retryButton = view.findViewById(ViewIds.btn_retry);
        exitView = view.findViewById(ViewIds.tv_exit);
    }

    @Override
    protected void bindClickListeners() {
        retryButton.setOnClickListener(this::onRetryClick);
        exitView.setOnClickListener(this::onExitClick);

    }

    @Override
    protected void initListeners() {
        // Despite its name, this only styles: it sets typefaces and a 23 dp corner radius on the
        // button. Clicks are wired in bindClickListeners.
        contentView.setTypeface(TwsTypeFace.getTypeface(55, 0));
        exitView.setTypeface(TwsTypeFace.getTypeface(60, 0));
        retryButton.setTypeface(TwsTypeFace.getTypeface(60, 0));
        retryButton.setDefaultCornerSize(DisplayUtils.dp2px(23f));
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    private void onRetryClick(View view) {
        if (retryListener != null) {
            retryListener.onRetry();
        }
        TwsLog.debug("AbnormalWearingDialogFragment","mTvRetry");
        dismissDialog();
    }

    private void onExitClick(View view) {
        // With no attached activity, nothing happens, not even dismissal.
        if (getActivity() != null) {
            getActivity().finish();
            dismissDialog();
        }
    }

    public static AbnormalWearingDialog newInstance() {
        return new AbnormalWearingDialog();
    }
}
