/*
 * Supplies dialog style ids and styling helpers. The bottom and edit style getters choose between
 * a native-theme style and a fallback style according to ThemeUtils.isNativeTheme. The margin
 * helpers read one dimension through the application context and write it to a view. The button
 * helpers recolor the positive and negative buttons of a NormalDialog and set their font weight
 * through TwsTypeFace. A null dialog, context or button is skipped without error.
 */
package app.util2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.core.BaseApp;
import core.ColorIds;
import app.core.DimenRes;
import app.res.ids.StyleIds;
import app.dialog.NormalDialog;
import theme.ThemeUtils;

/**
 * 对话框工具类
 */
public class DialogStyleUtils {
    /**
     * 获取底部对话框样式
     */
    public static int getBottomDialogStyle() {
        int style = StyleIds.BottomDialogStyle_NotVivo;
        if (ThemeUtils.isNativeTheme()) {
            style = StyleIds.BottomDialogStyle;
        }
        return style;
    }

    /**
     * 获取底部 Margin
     */
    public static int getBottomMarginSize() {
        // A null application context is logged and gives 0, which applyBottomMargin then writes as
        // a zero bottom margin.
        Context mContext = BaseApp.getAppContext();
        if (mContext == null) {
            TwsLog.error("DialogStyleUtils", "getBottomMarginSize Error: context is null");
            return 0;
        }
        return mContext.getResources().getDimensionPixelSize(DimenRes.dialog_margin_bottom);
    }

    /**
     * 获取编辑对话框样式
     */
    public static int getEditDialogStyle() {
        int style = StyleIds.EditDialogStyle_NotVivo;
        if (ThemeUtils.isNativeTheme()) {
            style = StyleIds.EditDialogStyle;
        }
        return style;
    }

    /**
     * 应用底部 Margin 在 View 上
     */
    public static void applyBottomMargin(View view) {
        // The view's layout params must be MarginLayoutParams, or the cast throws
        // ClassCastException; a view with no params throws NullPointerException on the next line.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = getBottomMarginSize();
        // Setting the params again, rather than only changing the field, makes the view request a
        // new layout so the new margin is applied.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置按钮样式
     */
    public static void applyNormalButtonStyle(NormalDialog normalDialog) {
        if (normalDialog == null) {
            return;
        }
        // Button lookups happen at call time, so a button the dialog has not yet created comes
        // back null and is left unstyled.
        AnimRoundRectButton mPositiveButton = normalDialog.getPositiveButton();
        Button mNegativeButton = normalDialog.getNegativeButton();
        Context mContext = normalDialog.getContext();
        if (mPositiveButton != null && mContext != null) {
            mPositiveButton.setBgLineColor(mContext.getColor(ColorIds.vigour_alert_dialog_btn_ok)); // 描边效果
            mPositiveButton.setTextColor(mContext.getColorStateList(ColorIds.vigour_btn_hightlight_text_custom));
            normalDialog.setPositiveLineBg(true);
            // 应用字重
            mPositiveButton.setTypeface(TwsTypeFace.getTypeface(70, 0));
        }
        if (mNegativeButton != null && mContext != null) {
            mNegativeButton.setTextColor(mContext.getColorStateList(ColorIds.vigour_alert_dialog_btn_text_cancel));
            // 应用字重
            mNegativeButton.setTypeface(TwsTypeFace.getTypeface(60, 0));
        }
    }

    /**
     * 设置确认删除样式
     */
    public static void applyDeleteButtonStyle(NormalDialog normalDialog) {
        if (normalDialog == null) {
            return;
        }
        AnimRoundRectButton mPositiveButton = normalDialog.getPositiveButton();
        Button mNegativeButton = normalDialog.getNegativeButton();
        Context mContext = normalDialog.getContext();
        if (mPositiveButton != null && mContext != null) {
            mPositiveButton.setBgLineColor(mContext.getColor(ColorIds.vigour_alert_dialog_btn_del)); // 描边效果
            normalDialog.setPositiveLineBg(true);
            // The delete text color is read through Resources with a null theme, while the other
            // colors here are read through the Context.
            mPositiveButton.setTextColor(mContext.getResources().getColorStateList(ColorIds.vigour_alert_dialog_btn_text_del, null));
            // 应用字重
            mPositiveButton.setTypeface(TwsTypeFace.getTypeface(70, 0));
        }
        if (mNegativeButton != null && mContext != null) {
            mNegativeButton.setTextColor(mContext.getColorStateList(ColorIds.vigour_alert_dialog_btn_text_cancel));
            // 应用字重
            mNegativeButton.setTypeface(TwsTypeFace.getTypeface(60, 0));
        }
    }
}
