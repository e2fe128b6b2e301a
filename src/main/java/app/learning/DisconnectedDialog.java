/*
 * Dialog fragment with a message and a single exit link. It has no listener, so its only action is
 * to finish the host activity and dismiss.
 */
package app.learning;

import android.view.View;
import android.widget.TextView;

import app.display.DisplayUtils;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.ui.base.BaseDialogFragment;

import app.util2.TwsTypeFace;

public class DisconnectedDialog extends BaseDialogFragment {

    private TextView contentView;
    private TextView exitView;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_fast_learning_disconnected;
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
        exitView = view.findViewById(ViewIds.tv_exit);
    }

    @Override
    protected void bindClickListeners() {
        exitView.setOnClickListener(this::onExitClick);
    }

    @Override
    protected void initListeners() {
        contentView.setTypeface(TwsTypeFace.getTypeface(55, 0));
        exitView.setTypeface(TwsTypeFace.getTypeface(60, 0));
    }

    /**
     * Without an attached activity the click does nothing and the dialog stays open.
     */
    private void onExitClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
            dismissDialog();
        }
    }

    public static DisconnectedDialog newInstance() {
        return new DisconnectedDialog();
    }

}
