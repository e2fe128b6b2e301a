/*
 * Shows a bottom-anchored dialog listing options built from an id-to-title map, ticks the selected
 * id, and reports choices and dismissal through SelectionListener. onCreate inflates the layout,
 * sizes the window and calls initViews, which binds the title, list container and cancel button.
 * setItems and setTitle check those views for null, so they only take effect after onCreate has
 * run. A row click either dismisses the dialog (when that id is already selected) or selects it
 * and calls onItemSelected, and onStop reports the final selectedId and userSelected through
 * onDismissed. clearItems resets rows, selection and listener so the dialog can be refilled.
 */
package com.vivo.tws.settings.home.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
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
import java.util.Map;

import views.NoiseOptionView;

import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.DialogStyleUtils;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

public class NoiseListDialog extends AlertDialog implements View.OnClickListener {
    /**
     * -1 means nothing is selected; refreshSelection does nothing while this is negative, and no
     * row matches it in setItems.
     */
    private int selectedId = -1;

    private LinearLayout rootLayout;
    private TextView titleView;
    private LinearLayout listLayout;
    /**
     * True only when the last selection came from a direct select() call: onClick calls select()
     * and then clears this flag, so row clicks report false in onDismissed.
     */
    private boolean userSelected;
    private SelectionListener listener;

    public NoiseListDialog(Context context) {
        super(context);
    }

    /**
     * Must run after setContentView, since every view here is looked up in the inflated layout.
     * The cancel button only dismisses, so onStop then reports the selection unchanged.
     */
    private void initViews() {
        titleView = (TextView) findViewById(ViewIds.title_textView);
        titleView.setTypeface(TwsTypeFace.getTypeface(75, Typeface.NORMAL));

        final AnimRoundRectButton cancel = this.findViewById(ViewIds.center_button);
        listLayout = this.findViewById(ViewIds.ll_list);
        cancel.setVisibility(View.VISIBLE);
        cancel.setShowLineBg(false);
        cancel.setBgLineColor(0);
        cancel.setTextColor(getContext().getColorStateList(ColorRes.vigour_btn_hightlight_text));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwsLog.info("NoiseListDialog", "mCancelButton onClick");
                dismiss();
            }
        });
    }

    /**
     * Fills rows only when the map is non-empty, the sort list has the same size, and the list is
     * still empty, so calling it twice without clearItems adds nothing. Rows follow the sort
     * order, and ids missing from the map or with empty titles are skipped. Example: map {1:"A",
     * 2:"B"} with sort [2, 3] gives one row, "B".
     */
    public void setItems(Map<Integer, String> map, List<Integer> sort) {
        if (map != null && map.size() >= 1 && sort != null && sort.size() == map.size()) {
            if (listLayout != null && listLayout.getChildCount() <= 0) {
                for (int i = 0; i < sort.size(); ++i) {
                    Integer key = sort.get(i);
                    if (map.containsKey(key)) {
                        String title = map.get(key);
                        if (!TextUtils.isEmpty(title)) {
                            NoiseOptionView optView = new NoiseOptionView(this.getContext());
                            // Rows start with the current selection, so a select() made before
                            // setItems still shows its tick.
                            if (selectedId == key) {
                                optView.setIvSelected(true);
                            } else {
                                optView.setIvSelected(false);
                            }
                            optView.setTitle(title);
                            // The id stored as the tag is read back by refreshSelection and
                            // onClick to match rows to selectedId.
                            optView.setTag(key);
                            // Summaries are chosen by comparing the row title with localized
                            // strings, so a row gets a subtitle only when its title equals one of
                            // them exactly.
                            if (TextUtils.equals(title, getContext().getString(StringRes.adjust_noise_control_new))) {
                                optView.setSummaryVisible(getContext().getString(StringRes.adjust_noise_control_summary));
                            }

                            if (TextUtils.equals(title, getContext().getString(StringRes.tws_transparent_effect_human_voice))) {
                                optView.setSummaryVisible(getContext().getString(StringRes.tws_transparent_effect_human_voice_desc));
                            }
                            if (TextUtils.equals(title, getContext().getString(StringRes.tws_transparent_effect_transparent))) {
                                optView.setSummaryVisible(getContext().getString(StringRes.tws_transparent_effect_transparent_desc));
                            }
                            optView.setOnClickListener(this);
                            listLayout.addView(optView);
                        }
                    }
                }

            }
        }
    }

    /**
     * The listener is dropped too, so setListener must be called again before the next use or no
     * callbacks fire.
     */
    public void clearItems() {
        if (listLayout != null) {
            listLayout.removeAllViews();
        }

        selectedId = -1;
        userSelected = false;
        listener = null;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void select(int id) {
        userSelected = true;
        selectedId = id;
        refreshSelection();
    }

    /**
     * Ticks only the row whose tag equals selectedId and unticks every other NoiseOptionView; the
     * tag cast assumes rows were added by setItems.
     */
    public void refreshSelection() {
        if (selectedId > -1 && listLayout != null && listLayout.getChildCount() > 0) {
            for (int i = 0; i < listLayout.getChildCount(); ++i) {
                View view = listLayout.getChildAt(i);
                if (view instanceof NoiseOptionView) {
                    NoiseOptionView optView = (NoiseOptionView) view;
                    if (((Integer) optView.getTag()).intValue() == selectedId) {
                        optView.setIvSelected(true);
                    } else {
                        optView.setIvSelected(false);
                    }
                }
            }
        }

    }

    public void onClick(View view) {
        if (view instanceof NoiseOptionView) {
            // Tapping the row that is already selected just closes the dialog, without calling
            // onItemSelected.
            if (this.selectedId == (Integer) view.getTag()) {
                this.dismiss();
                return;
            }

            this.select((Integer) view.getTag());
            // Cleared right after select() so that a choice made by tapping a row is reported to
            // onDismissed as userSelected false.
            this.userSelected = false;
            if (this.listener != null) {
                this.listener.onItemSelected((Integer) view.getTag());
            }
        }

    }

    /**
     * Makes the window full width and wrap-content height, with a transparent background, a 0.4
     * dim and bottom gravity. The root layout and views are only bound when a window exists, so
     * without one the other methods leave the UI untouched.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutRes.tws_list_dialog_layout);
        Window window = this.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = -1;
            layoutParams.height = -2;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.4F);
            layoutParams.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_os2);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(DialogStyleUtils.getBottomDialogStyle());
            this.setCancelable(true);
            rootLayout = this.findViewById(ViewIds.root_layout);
            this.initViews();
        }
    }

    /**
     * Reports the final selectedId and userSelected whenever the dialog stops, whether it was
     * closed by cancel, by a row tap or by back.
     */
    protected void onStop() {
        super.onStop();
        if (this.listener != null) {
            this.listener.onDismissed(this.selectedId, this.userSelected);
        }

    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }

    }

    public void show() {
        // Called first so that onCreate has run and rootLayout is bound before its layout params
        // are changed; the cast assumes its parent is a FrameLayout.
        super.show();

        if (rootLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            params.bottomMargin = DialogStyleUtils.getBottomMarginSize();
            // On foldable devices the root gets a fixed width and is centered horizontally instead
            // of stretching.
            if (ViewUtils.isFoldableDevice()) {
                params.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_nex);
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            rootLayout.setLayoutParams(params);
        }

    }

    public interface SelectionListener {
        void onItemSelected(int id);

        void onDismissed(int selectedId, boolean userSelected);
    }
}
