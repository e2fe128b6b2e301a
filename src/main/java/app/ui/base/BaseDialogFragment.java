/*
 * Gives bottom-sheet style dialogs a common setup. show and showNow refuse to commit when the
 * FragmentManager is destroyed or has saved its state. onCreateView inflates the subclass layout
 * and calls its init hooks, and onStart applies the overridable window settings. Subclasses supply
 * the layout and hooks and may override the cancel, size, gravity, offset, dim and theme getters.
 */
package app.ui.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.core.DimenRes;
import app.resources2.DialogTheme;
import app.util2.TwsLog;
import app.util2.ViewUtils;

import theme.ThemeUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    public final int unsetValue = Integer.MIN_VALUE;


    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing after state is saved throws IllegalStateException, so the request is logged
        // and dropped instead, and the dialog simply does not appear.
        if (manager.isDestroyed() || manager.isStateSaved()) {
            String msg = "BaseDialogFragment";
            String format = "show isDestroyed: %b, isStateSaved: %b, tag: %s";
            Object[] args = new Object[]{manager.isDestroyed(), manager.isStateSaved(), tag};
            TwsLog.errorFormat(msg, format, args);
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        // Same guard for the synchronous showNow, which fails the same way.
        if (manager.isDestroyed() || manager.isStateSaved()) {
            String msg = "BaseDialogFragment";
            String format = "showNow isDestroyed: %b, isStateSaved: %b, tag: %s";
            Object[] args = new Object[]{manager.isDestroyed(), manager.isStateSaved(), tag};
            TwsLog.errorFormat(msg, format, args);
            return;
        }
        super.showNow(manager, tag);
    }

    /**
     * Used as the window animation style in onStart; the choice depends on whether ThemeUtils
     * reports the phone as its own brand.
     */
    protected int getDialogTheme() {
        if (ThemeUtils.isOwnBrandPhone()) {
            return DialogTheme.BottomDialog;
        }
        return DialogTheme.CompetingPhoneBottomDialog;
    }

    protected abstract int getLayoutId();

    protected abstract void bindClickListeners();

    protected abstract void initListeners();

    protected abstract void initViews(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, so only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSaveInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself. The hooks
        // run as views, then listeners, then click listeners, so later hooks can use views found
        // in initViews.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        initListeners();
        bindClickListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist only after onCreateDialog, and onStart runs each time
        // the dialog starts, so the settings are reapplied on every start.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(isDialogCancelable());
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // The subclass hooks fill the params first; the width is then replaced below
                    // by a dimension resource chosen by device type.
                    params.width = getDialogWidth();
                    params.height = getDialogHeight();
                    params.gravity = getGravity();
                    params.x = getOffsetX();
                    params.y = getOffsetY();
                    params.dimAmount = getDimAmount();

                    // Foldable devices get the nex width and bottom-centre gravity; other devices
                    // get the os2 width and bottom gravity.
                    if (ViewUtils.isFoldableDevice()) {
                        params.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_nex);
                        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    } else {
                        params.width = (int) getContext().getResources().getDimension(DimenRes.dialog_layout_width_os2);
                        window.setGravity(Gravity.BOTTOM);
                    }
                    window.setAttributes(params);
                }
                window.setWindowAnimations(getDialogTheme());
                // A transparent background leaves the layout's own background as the visible
                // surface.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    /** Closes the dialog, also after the host saved its state. */
    protected void dismissDialog() {
        dismissAllowingStateLoss();
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected int getDialogHeight() {
        // -2 is WRAP_CONTENT.
        return -2;
    }

    protected int getDialogWidth() {
        // -1 is MATCH_PARENT, though onStart replaces the width.
        return -1;
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected int getOffsetX() {
        return 0;
    }

    protected int getOffsetY() {
        return 0;
    }

    protected float getDimAmount() {
        // Dim behind the dialog, from 0 for none to 1 for fully dark.
        return 0.4f;
    }
}
