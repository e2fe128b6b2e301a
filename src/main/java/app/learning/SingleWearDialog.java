/*
 * Dialog fragment that fills its message with left and right ear strings, ordered by one bit of an
 * ear-state value. newInstance stores that value in the fragment's arguments, which are kept
 * across fragment re-creation. initViews reads the value back and sets the text through updateUI
 * and buildContent. Continue and cancel both notify the optional WearListener and then dismiss;
 * neither finishes the activity.
 */
package app.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.display.DisplayUtils;

import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.ui.base.BaseDialogFragment;

import app.util2.TwsLog;
import app.util2.TwsTypeFace;

import app.util3.BitFlags;

public class SingleWearDialog extends BaseDialogFragment {

    /**
     * Bundle key shared by newInstance and initViews; both must use the same key.
     */
    private static final String ARGUMENTS_EAR_STATE = "arguments_ear_state";

    private TextView contentView;
    private TextView continueView;
    private TextView cancelView;
    private WearListener wearListener;

    public interface WearListener {
        void onContinue();

        void onCancel();
    }

    /**
     * Flag 4 is the left earbud in the ear: then currentEar, the missing one, is the right one,
     * otherwise the left. Format errors are logged and yield an empty text.
     */
    private String buildContent(int earState) {
        try {
            // getString needs an attached fragment. A failure there, or in formatting, ends in the
            // catch below.
            String textResource = getString(StringRes.fast_learning_single_ear_wearing_tips);
            String currentEar;
            String otherEar;
            // For example, an earState with flag 4 set puts the right string first and the left
            // second; a value without it does the reverse.
            if (BitFlags.isFlag4(earState)) {
                currentEar = getString(StringRes.fast_learning_right);
                otherEar = getString(StringRes.fast_learning_left);
            } else {
                currentEar = getString(StringRes.fast_learning_left);
                otherEar = getString(StringRes.fast_learning_right);
            }

            // The format string takes the missing ear first, then the worn one.
            return String.format(textResource, currentEar, otherEar);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("SingleWearDialogFragment", "getContent: ", e);
        }
        return "";
    }


    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_fast_learning_wear_detection;
    }

    @Override
    protected int getDialogWidth() {
        return (int) (DisplayUtils.getScreenWidth() * 0.85f);
    }

    @Override
    protected int getOffsetY() {
        return DisplayUtils.dp2px(28f);
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(ViewIds.tv_content);
        continueView = view.findViewById(ViewIds.tv_continue);
        cancelView = view.findViewById(ViewIds.tv_cancel);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0. With no arguments at all, the text stays as the layout
            // defines it.
            int earState = bundle.getInt(ARGUMENTS_EAR_STATE, 0);
            // contentView was assigned just above, so the text is set here at once.
            updateUI(earState);
        }
    }

    @Override
    protected void bindClickListeners() {
        // The two links map to WearListener.onContinue and onCancel respectively.
        continueView.setOnClickListener(this::onContinueClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void initListeners() {
        contentView.setTypeface(TwsTypeFace.getTypeface(55, 0));
        continueView.setTypeface(TwsTypeFace.getTypeface(60, 0));
        cancelView.setTypeface(TwsTypeFace.getTypeface(60, 0));
    }

    public void setWearListener(WearListener wearListener) {
        this.wearListener = wearListener;
    }

    /**
     * Dismisses whether or not a listener is set.
     */
    private void onContinueClick(View view) {
        if (wearListener != null) {
            wearListener.onContinue();
        }
        dismissDialog();
    }

    /**
     * Cancel also only notifies and dismisses; the activity keeps running.
     */
    private void onCancelClick(View view) {
        if (wearListener != null) {
            wearListener.onCancel();
        }
        dismissDialog();
    }

    /**
     * Use this factory instead of the constructor; otherwise no ear state reaches initViews and
     * the message is never filled.
     */
    public static SingleWearDialog newInstance(int earState) {
        SingleWearDialog dialog = new SingleWearDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENTS_EAR_STATE, earState);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void updateUI(int earState) {
        // The raw ear state is logged before formatting so the chosen order can be checked.
        TwsLog.info("SingleWearDialogFragment", "updateUI earState: " + earState);
        if (contentView != null) {
            contentView.setText(buildContent(earState));
        }
    }
}
