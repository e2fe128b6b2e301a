/*
 * Bottom-anchored single-choice dialog that shows options as NoiseOptionView rows, checks one, and
 * reports a newly picked option's tag to a listener. onCreate inflates the layout, sizes the
 * window and binds the views. Until then the view fields are null, so setTitle, setDescription and
 * the item setters do nothing if called before the first show(). mSelectedTag holds the current
 * choice and updateSelection mirrors it onto the rows. onClick either dismisses (same row tapped
 * again) or moves the choice and notifies the listener.
 */
package com.vivo.ui.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.vivowidget.AnimRoundRectButton;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.ViewUtils;
import app.util2.DialogStyleUtils;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;

import views.NoiseOptionView;

public class ChoiceListDialog extends AlertDialog implements View.OnClickListener {

    public interface OnItemSelectListener {
        void onSelected(String str);
    }

    private LinearLayout mRootLayout;
    private TextView mTitleTextView;
    private TextView mDescTextView;
    private LinearLayout mListLayout;
    private OnItemSelectListener mOnItemSelectListener;

    /**
     * Tag (id) of the checked row, compared with each row's tag in updateSelection and onClick;
     * empty or null means no choice is tracked.
     */
    private String mSelectedTag;

    public ChoiceListDialog(Context context) {
        super(context);
    }

    /**
     * Runs only from onCreate after setContentView, so every lookup resolves against the inflated
     * dialog layout; the cancel button is the one control that closes without a pick.
     */
    private void initViews() {
        mTitleTextView = (TextView) findViewById(ViewIds.title_textView);
        mTitleTextView.setTypeface(TwsTypeFace.getTypeface(75, 0));
        mDescTextView = (TextView) findViewById(ViewIds.desc_textView);

        AnimRoundRectButton cancelBtn = (AnimRoundRectButton) findViewById(ViewIds.center_button);
        mListLayout = (LinearLayout) findViewById(ViewIds.ll_list);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setShowLineBg(false);
        cancelBtn.setBgLineColor(0);
        cancelBtn.setTextColor(getContext().getColorStateList(ColorRes.vigour_btn_hightlight_text));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwsLog.info("TwsListDialog", "mCancelButton onClick");
                dismiss();
            }
        });
    }

    /**
     * Same as setItemsWithDescriptions with no summary lines.
     */
    public void setItems(List<CharSequence> list, List<CharSequence> ids, CharSequence currentSel) {
        setItemsWithDescriptions(list, ids, currentSel, null);
    }

    /**
     * Builds rows once: if the container already has children, or is still null because onCreate
     * has not run, the call is ignored, so set items after show(). list and ids must be non-empty,
     * of equal size and hold Strings, since each element is cast. Rows with an empty id are
     * skipped. The initial check compares titles with currentSel, not ids, and leaves mSelectedTag
     * unchanged; call setSelectedItem so that a second tap on that row dismisses.
     */
    public void setItemsWithDescriptions(List<CharSequence> list, List<CharSequence> ids, CharSequence currentSel, List<String> summaries) {
        if (list != null && list.size() >= 1 && ids != null && list.size() == ids.size()) {
            if (mListLayout != null && mListLayout.getChildCount() <= 0) {
                for (int i = 0; i < list.size(); i++) {
                    String title = (String) list.get(i);
                    String id = (String) ids.get(i);
                    if (!TextUtils.isEmpty(id)) {
                        NoiseOptionView noiseOptionView = new NoiseOptionView(getContext());
                        if (TextUtils.equals(title, (String) currentSel)) {
                            noiseOptionView.setIvSelected(true);
                        } else {
                            noiseOptionView.setIvSelected(false);
                        }
                        noiseOptionView.setTitle(title);
                        noiseOptionView.setTag(id);
                        // Summaries pair by index and may be shorter: with 3 items and 2
                        // summaries, the third row gets no summary line.
                        if (summaries != null && summaries.size() > i) {
                            noiseOptionView.setSummaryVisible(summaries.get(i));
                        }
                        noiseOptionView.setOnClickListener(this);
                        mListLayout.addView(noiseOptionView);
                    }
                }
            }
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.mOnItemSelectListener = listener;
    }

    /**
     * An empty id clears mSelectedTag, but updateSelection then skips its loop, so the rows keep
     * their current check marks.
     */
    public void setSelectedItem(String id) {
        mSelectedTag = id;
        updateSelection();
    }

    public void setDescription(CharSequence desc) {
        if (mDescTextView != null) {
            if (!TextUtils.isEmpty(desc)) {
                // An empty description collapses the text view.
                mDescTextView.setVisibility(View.VISIBLE);
                mDescTextView.setText(desc);
                if (ViewUtils.isSupportedDevice()) {
                    mDescTextView.setTextSize(14.0f);
                }
            } else {
                mDescTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks exactly the row whose tag equals mSelectedTag and clears the others; if no tag
     * matches, every row ends up unchecked.
     */
    public void updateSelection() {
        if (!TextUtils.isEmpty(mSelectedTag) && mListLayout != null && mListLayout.getChildCount() > 0) {
            for (int i = 0; i < mListLayout.getChildCount(); i++) {
                View child = mListLayout.getChildAt(i);
                if (child instanceof NoiseOptionView) {
                    NoiseOptionView noiseOptionView = (NoiseOptionView) child;
                    if (TextUtils.equals((String) noiseOptionView.getTag(), mSelectedTag)) {
                        noiseOptionView.setIvSelected(true);
                    } else {
                        noiseOptionView.setIvSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the already selected row closes the dialog without calling the listener; tapping
        // another row moves the check and notifies, but the dialog stays open.
        if (view instanceof NoiseOptionView) {
            if (TextUtils.equals((String) view.getTag(), mSelectedTag)) {
                dismiss();
                return;
            }
            setSelectedItem((String) view.getTag());
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onSelected((String) view.getTag());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tws_list_dialog_layout);
        Window window = getWindow();
        // Without a window, initViews is skipped and the view fields stay null, which the null
        // checks in the setters rely on.
        if (window == null) {
            return;
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
        // Color 0 is fully transparent, so only the layout's own background shows over the 40%
        // dim.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setDimAmount(0.4f);
        layoutParams.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_os2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(DialogStyleUtils.getBottomDialogStyle());
        setCancelable(true);
        mRootLayout = (LinearLayout) findViewById(ViewIds.root_layout);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate the title is dropped, not stored.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    @Override
    public void show() {
        // Layout params are adjusted after super.show() because the first show runs onCreate,
        // which assigns mRootLayout; the cast assumes the root sits in a FrameLayout.
        super.show();
        if (mRootLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
            layoutParams.bottomMargin = DialogStyleUtils.getBottomMarginSize();
            if (ViewUtils.isFoldableDevice()) {
                layoutParams.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_nex);
                // 1 is Gravity.CENTER_HORIZONTAL, centering the panel at the foldable width.
                layoutParams.gravity = 1;
            }
            mRootLayout.setLayoutParams(layoutParams);
        }
    }
}
