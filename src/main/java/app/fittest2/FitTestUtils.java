/*
 * Stateless helpers for the ear fit test screen that turn a side flag or a result code into
 * display resources: pixel sizes, drawables, colors and strings read from the given Context.
 * Several methods log their input before choosing a value. getPositionTip and getTestingTip reuse
 * the side-text helpers, so the single-earbud prompts match the other side labels.
 */
package app.fittest2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.StringRes;
import app.util2.TwsLog;

public class FitTestUtils {

    public static int getDp48(Context context) {
        // getDimension already converts to pixels as a float; the cast drops the fraction, so 48.9
        // px becomes 48.
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_48);
    }

    public static int getDp60(Context context) {
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_60);
    }

    public static int getDp264(Context context) {
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_264);
    }

    public static boolean isSingleConnect(boolean left) {
        TwsLog.debug("FitTestUtils", "getSingleConnect, left = " + left);
        // Returns its argument unchanged; only the log is added.
        return left;
    }

    public static boolean showBothEarbuds(boolean left, boolean right) {
        TwsLog.debug("FitTestUtils", "getConnectStatus, left = " + left + ", right = " + right);
        // True only when both flags are true.
        return left && right;
    }

    public static String getEarSide(boolean left) {
        TwsLog.debug("FitTestUtils", "getLOrR, left = " + left);
        // Fixed letters, not localized strings, unlike getLeftOrRightText.
        return left ? "L" : "R";
    }

    public static Drawable getEarphoneIcon(Context context, boolean isLeft) {
        return context.getResources().getDrawable(DrawableRes.ic_earphone_gray);
    }

    public static Drawable getResultImage(Context context, boolean isLeft) {
        return isLeft ? context.getResources().getDrawable(DrawableRes.vivo_left_earphone)
                : context.getResources().getDrawable(DrawableRes.vivo_right_earphone);
    }

    public static int getEarColor(Context context, boolean isLeft) {
        // The left side uses the app's accent color and the right side a gray.
        return isLeft ? context.getResources().getColor(ColorRes.color_app)
                : context.getResources().getColor(ColorRes.vivo_earphone_color_gray);
    }

    /**
     * @param left 是否是左耳
     * @return 左耳或右耳的文案
     */
    public static String getLeftOrRightText(Context context, boolean left) {
        TwsLog.debug("FitTestUtils", "getLeftOrRight, left = " + left);
        return left ? context.getString(StringRes.vivo_left_ear) : context.getString(StringRes.vivo_right_ear);
    }

    public static String getTipText(Context context, boolean inEar) {
        TwsLog.debug("FitTestUtils", "getDesc, isGood = " + inEar);
        // inEar true selects the second tip string, and false selects the first.
        return inEar ? context.getString(StringRes.vivo_earphone_tips_two) : context.getString(StringRes.vivo_earphone_tips_one);
    }

    /**
     * @param result  0: 两耳合适，1：左耳不合适，2：右耳不合适，3：两耳不合适
     * @return 测试结果展示文案
     */
    public static String getResultDesc(Context context, int result) {
        TwsLog.debug("FitTestUtils", "getResultDesc, flag = " + result);
        String resultDesc = "";
        // Codes 1 and 2 share one format string, with the localized side name inserted as its
        // argument; any code outside 0 to 3 falls through to the empty string.
        switch (result) {
            case 0:
                resultDesc = context.getString(StringRes.vivo_test_result_one);
                break;
            case 1:
                resultDesc = context.getString(StringRes.vivo_test_result_one_bad, context.getString(StringRes.vivo_left_ear));
                break;
            case 2:
                resultDesc = context.getString(StringRes.vivo_test_result_one_bad, context.getString(StringRes.vivo_right_ear));
                break;
            case 3:
                resultDesc = context.getString(StringRes.vivo_test_result_both_bad);
                break;
            default:
                break;
        }
        TwsLog.debug("FitTestUtils", "getResultDesc, result = " + resultDesc);
        return resultDesc;
    }

    /** The side letter of the one earbud being tested. */
    public static String getPositionTip(boolean left) {
        // Gives the same letter as getEarSide, so "L" or "R".
        return getEarSide(left);
    }

    /** The name of the one earbud being tested. */
    public static String getTestingTip(Context context, boolean left) {
        return getLeftOrRightText(context, left);
    }

    public static int getButtonFillColor(Context context) {
        // Fill and stroke both use the app color, so the button shows as one solid color with
        // white text.
        return context.getResources().getColor(ColorRes.color_app);
    }

    public static int getButtonStrokeColor(Context context) {
        return context.getResources().getColor(ColorRes.color_app);
    }

    public static int getButtonTextColor(Context context) {
        return context.getResources().getColor(android.R.color.white);
    }

}
