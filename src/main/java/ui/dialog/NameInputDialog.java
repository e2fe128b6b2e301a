/*
 * Shows a bottom-anchored dialog with one text field for editing a name, prefilled and fully
 * selected, plus cancel and confirm buttons. The caller sets the name and listener before the
 * first show. onCreate then wires up the field, a byte-limit input filter, and a text watcher that
 * hides the duplicate-name tip and disables confirm while the trimmed text is blank. Confirm hands
 * the dialog and raw text to the listener, which may dismiss or call showRepeatTip. show stretches
 * the window to the bottom edge, dims the background and forces the keyboard open.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.core.CoreDimenRes;
import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.DialogStyleUtils;
import app.util2.ViewUtils;

import com.vivo.tws.settings.home.utils.Utf8ByteLimit59Filter;

public class NameInputDialog extends AppCompatDialog {

    private View rootLayout;
    private View sureButton;
    private OnConfirmListener listener;
    private String name;
    private EditText editText;
    private TextView repeatTipView;

    public NameInputDialog(Context context) {
        super(context);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Does not dismiss; the listener receives the dialog so it can dismiss it itself or show the
     * repeat tip.
     */
    private void onSureClicked(View view){
        if (listener != null){
            listener.onConfirm(this,editText.getText().toString());
        }
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * A null listener is ignored, so an earlier listener stays in place and cannot be cleared
     * through this method.
     */
    public void setListener(OnConfirmListener listener) {
        if (listener != null){
            this.listener = listener;
        }
    }

    /**
     * Does nothing before onCreate has run, because the view is still null; any later edit hides
     * the tip again.
     */
    public void showRepeatTip(){
        if (repeatTipView != null){
            repeatTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.dialog_rename);
        // Touching outside does not cancel, so only the cancel button or back closes the dialog.
        setCanceledOnTouchOutside(false);
        repeatTipView = findViewById(ViewIds.tv_repeat);
        editText = findViewById(ViewIds.edittext);
        rootLayout = findViewById(ViewIds.root_layout);
        // Only when a name was set before the dialog was first created. Otherwise the field gets
        // no filter, no prefilled text and no watcher, so confirm is never disabled for blank
        // text.
        if (editText != null && name != null){
            InputFilter[] filters = new InputFilter[]{new Utf8ByteLimit59Filter()};
            editText.setFilters(filters);
            editText.setText(name);
            // Selects the whole prefilled name so the first keystroke replaces it.
            editText.setSelection(0,name.length());
            // The watcher is added after setText, so the initial name does not trigger it; the
            // confirm button's starting state comes from the layout.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (repeatTipView != null){
                        repeatTipView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only text counts as empty; for example, "  " trims to "" and
                    // disables confirm.
                    boolean isEmpty = true;
                    if (s != null && s.toString() != null) {
                        isEmpty = TextUtils.isEmpty(s.toString().trim());
                    }
                    if (sureButton != null) {
                        sureButton.setEnabled(!isEmpty);
                        sureButton.setClickable(!isEmpty);
                    }
                }
            });
        }

        View cancelButton = findViewById(ViewIds.button_cancel);
        if (cancelButton != null){
            cancelButton.setOnClickListener(this::onCancelClicked);
        }
        sureButton = findViewById(ViewIds.button_sure);
        if (sureButton != null){
            sureButton.setOnClickListener(this::onSureClicked);
        }
    }

    @Override
    public void show() {
        // super.show creates the dialog on its first call, so onCreate and its view lookups have
        // already run before the window is adjusted below.
        super.show();
        Window window = getWindow();
        if (window == null){
            return;
        }
        View decorView = window.getDecorView();
        // Removes the decor padding so the content can span the full screen width.
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setDimAmount(0.4f);
        lp.width = (int) getContext().getResources().getDimension(CoreDimenRes.dialog_layout_width_os2);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(DialogStyleUtils.getBottomDialogStyle());
        // Clearing these flags lets the window take focus and show the soft keyboard for the edit
        // field.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // Focus is requested first so that showSoftInput targets the edit field.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
        if (rootLayout != null){
            // The cast requires the root layout's parent to supply margin layout params; the
            // bottom margin lifts the content off the screen edge.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = ViewUtils.getDimensionPixels(getContext(), DimenRes.vivo_dp_28);
            rootLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * input is the raw, untrimmed field text, so callers that want a trimmed name must trim it
     * themselves.
     */
    public interface OnConfirmListener{
        void onConfirm(Dialog dialog,String input);
    }



}
