/*
 * Shows a bottom-anchored alert with a title, a message, an optional sub-message, optional extra
 * content and two buttons. Values passed to the setters are kept in fields. Once onCreate inflates
 * the layout, bindViews copies those values into the views and wires the buttons. After that, the
 * setters write to the views directly. Each button click notifies the registered listeners and
 * then dismisses the dialog. Views exist only after onCreate, which show() triggers on first
 * display. Until then addContentView, fitMessageWidth, the hide methods and the line-background
 * setters do nothing, and the button getters return null.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.core.CoreColorRes;
import app.core.CoreLayoutRes;
import app.resources2.ViewIds;
import app.core.DimenRes;

import app.util2.DialogStyleUtils;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

public class NormalDialog extends AlertDialog {


    public interface NegativeListener {
        public void onNegative();
    }

    public interface PositiveListener {
        public void onPositive();
    }

    public interface ButtonListener {

        void onNegative();

        void onPositive();

    }

    /**
     * Notified about both buttons. The click handlers installed by bindViews call it before the
     * per-button listeners.
     */
    private ButtonListener buttonListener;

    private TextView titleView;
    private TextView messageView;
    /**
     * These text fields hold values until the views are bound, so text set before onCreate is not
     * lost. bindViews applies them.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private TextView subMessageView;
    private CharSequence subMessage;
    private AnimRoundRectButton positiveButton;
    private AnimRoundRectButton negativeButton;
    private NegativeListener negativeListener;
    private PositiveListener positiveListener;
    private FrameLayout contentView;
    private ConstraintLayout rootLayout;

    public NormalDialog(Context context) {
        super(context);
    }


    private void bindViews() {
        // The layout must contain every id looked up here, because the views are used below
        // without null checks.
        titleView = (TextView) findViewById(ViewIds.title_textView);
        messageView = (TextView) findViewById(ViewIds.desc_textView);
        subMessageView = (TextView) findViewById(ViewIds.tv_msg_sub);
        positiveButton = (AnimRoundRectButton) findViewById(ViewIds.tv_positive);
        negativeButton = (AnimRoundRectButton) findViewById(ViewIds.tv_negative);
        contentView = (FrameLayout) findViewById(ViewIds.fl_view);

        titleView.setTypeface(TwsTypeFace.getTypeface(75, 0));

        // Only the text is copied, not visibility. For example, a sub-message set before onCreate
        // gets its text but not the VISIBLE state that setSubMessage gives when called later.
        titleView.setText(title);
        messageView.setText(message);
        subMessageView.setText(subMessage);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        // Combined handler: buttonListener first, then positiveListener, then dismiss. Either
        // listener may be null.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwsLog.info("NormalDialog", "mTvPositive onClick");
                if (null != buttonListener) {
                    buttonListener.onPositive();
                }
                if (null != positiveListener) {
                    positiveListener.onPositive();
                }
                dismiss();
            }
        });
        // Same order for the negative side: buttonListener.onNegative, then negativeListener, then
        // dismiss.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwsLog.info("NormalDialog", "mTvNegative onClick");
                if (null != buttonListener) {
                    buttonListener.onNegative();
                }
                if (null != negativeListener) {
                    negativeListener.onNegative();
                }
                dismiss();
            }
        });

        // Styling runs after the views are bound because it checks the buttons' current
        // visibility.
        initStyle();
    }

    /**
     * Line backgrounds are switched off only on buttons that are visible in the layout. Both
     * buttons get a transparent line color and the highlight text color list.
     */
    private void initStyle() {
        setPositiveLineBg(false);
        setNegativeLineBg(false);
        positiveButton.setBgLineColor(Color.TRANSPARENT);
        negativeButton.setBgLineColor(Color.TRANSPARENT);
        positiveButton.setTextColor(getContext().getColorStateList(CoreColorRes.vigour_btn_hightlight_text));
        negativeButton.setTextColor(getContext().getColorStateList(CoreColorRes.vigour_btn_hightlight_text));
    }


    public AnimRoundRectButton getNegativeButton() {
        return negativeButton;
    }

    public AnimRoundRectButton getPositiveButton() {
        return positiveButton;
    }

    /**
     * Separate from Dialog's two-argument addContentView. This one adds the view into the layout's
     * frame and makes the frame visible. Before onCreate the view is silently dropped.
     */
    public void addContentView(View contentView) {
        if (null != this.contentView) {
            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.addView(contentView);
        }
    }

    /**
     * Before onCreate it only stores the listener for bindViews. Called after the views exist, it
     * replaces both buttons' handlers with ones that call only this listener. Clicks then no
     * longer reach a positiveListener or negativeListener set earlier.
     */
    public void setButtonListener(ButtonListener listener) {
        this.buttonListener = listener;
        if (null != positiveButton) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwsLog.info("NormalDialog", "mTvPositive onClick");
                    if (null != listener) {
                        listener.onPositive();
                    }
                    dismiss();
                }
            });
        }
        if (null != negativeButton) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwsLog.info("NormalDialog", "mTvNegative onClick");
                    if (null != listener) {
                        listener.onNegative();
                    }
                    dismiss();
                }
            });
        }
    }


    /**
     * Stretches the message to its parent's width. It needs the views from onCreate, otherwise
     * nothing changes.
     */
    public void fitMessageWidth() {
        if (null != messageView) {
            final ViewGroup.LayoutParams params = messageView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            messageView.setLayoutParams(params);
        }
    }

    /**
     * A non-empty text also makes the button visible, which undoes hideNegativeButton. An empty or
     * null text leaves visibility as it is.
     */
    public void setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        if (null != negativeButton) {
            negativeButton.setText(negativeText);
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideNegativeButton() {
        if (null != negativeButton) {
            negativeButton.setVisibility(View.GONE);
        }
    }

    public void hidePositiveButton() {
        if (null != positiveButton) {
            positiveButton.setVisibility(View.GONE);
        }
    }

    /**
     * After onCreate this replaces the negative handler, so clicks stop reaching
     * buttonListener.onNegative.
     */
    public void setNegativeListener(NegativeListener listener) {
        this.negativeListener = listener;
        if (null != negativeButton) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwsLog.info("NormalDialog", "mTvNegative onClick");
                    if (null != listener) {
                        listener.onNegative();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * After onCreate this replaces the positive handler, so clicks stop reaching
     * buttonListener.onPositive.
     */
    public void setPositiveListener(PositiveListener listener) {
        this.positiveListener = listener;
        if (null != positiveButton) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwsLog.info("NormalDialog", "mTvPositive onClick");
                    if (null != listener) {
                        listener.onPositive();
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CoreLayoutRes.message_dialog_layout_os2);
        final Window dialogWindow = this.getWindow();
        // With no window, the method returns before bindViews. Every view field stays null, so the
        // setters only store values.
        if (null == dialogWindow) {
            return;
        }
        // Clears the decor padding so the content is not inset inside the window.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Transparent window background, with the screen behind dimmed by 0.4.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setDimAmount(0.4f);
        // lp is changed again after setAttributes. The width switches from MATCH_PARENT to a
        // dimension resource picked by device type, and foldables are also centered horizontally.
        if (ViewUtils.isFoldableDevice()) {
            lp.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_nex);
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            lp.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_os2);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        dialogWindow.setWindowAnimations(DialogStyleUtils.getBottomDialogStyle());
        // Back cancels the dialog but a tap outside does not. Cancelling calls neither button
        // listener.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Kept for show(), which adjusts its bottom margin.
        rootLayout = findViewById(ViewIds.root_layout);
        bindViews();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A non-empty text shows the button; empty or null text leaves visibility unchanged.
     */
    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        if (null != positiveButton) {
            positiveButton.setText(positiveText);
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Once the views exist, any call shows the sub-message view, even with null or empty text.
     */
    public void setSubMessage(CharSequence content) {
        this.subMessage = content;
        if (subMessageView != null) {
            subMessageView.setVisibility(View.VISIBLE);
            subMessageView.setText(content);
        }
    }

    /**
     * No effect on a hidden or not-yet-bound button.
     */
    public void setNegativeLineBg(boolean show) {
        if (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) {
            negativeButton.setShowLineBg(show);
        }
    }

    public void setPositiveLineBg(boolean show) {
        if (positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) {
            positiveButton.setShowLineBg(show);
        }
    }

    /**
     * Stores the value for bindViews and updates the view at once if it is already bound.
     */
    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (null != messageView) {
            messageView.setText(message);
        }
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
    }

    @Override
    public void setTitle(CharSequence text) {
        this.title = text;
        if (null != titleView) {
            titleView.setText(text);
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first display, so rootLayout is set only after it. The
        // margin is applied on every show.
        super.show();
        if (rootLayout != null) {
            DialogStyleUtils.applyBottomMargin(rootLayout);
        }
    }
}
