/*
 * Static helpers that turn OTA values into UI text, drawable ids and pixel sizes. The values are
 * integer state and event codes, stage strings and numeric strings. The text helpers choose a
 * string resource from state codes 0 to 5 and the event, and they read numeric strings through
 * parseProgress, so bad input counts as 0. The size helpers read a dimension resource and truncate
 * it to int. Many of them choose between two resources depending on whether ViewUtils reports a
 * foldable device, and some also depend on an Activity being in break mode. No state is kept; each
 * call works only on its arguments.
 */
package upgrade2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.OtaEvent;
import com.vivo.tws.bean.OtaStage;

import java.text.NumberFormat;

import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.StringRes;
import app.util2.TwsLog;
import app.util2.ViewUtils;
import app.util3.NetworkUtils2;
import app.util3.PrefsUtils;

public class OtaDisplayUtils {

    /**
     * Returns true, meaning disable the check action, for any of these: a stage other than check,
     * a failed check, a completed install, no network, or a state outside 0 and 1. For example,
     * stage check, state 1, a connected network and any other event give false.
     */
    public static boolean shouldDisableCheck(Context context, int event, int state, String stage) {
        return !TextUtils.equals(stage, OtaStage.CHECK.value())
                || event == OtaEvent.CHECK_FAILED.value()
                || event == OtaEvent.INSTALL_SUCCESSFUL.value()
                || !NetworkUtils2.isConnected(context)
                || (state != 0 && state != 1);
    }

    public static boolean isInstallStage(String stage) {
        return TextUtils.equals(stage, OtaStage.INSTALL.value());
    }

    /**
     * The stage is compared against the literal strings download and install. Either one makes the
     * result true whatever the event is.
     */
    public static boolean isEventFinished(String stage, int event) {
        return event == OtaEvent.INSTALL_SUCCESSFUL.value() || TextUtils.equals("download", stage) || TextUtils.equals("install", stage);
    }

    public static int getDp48(Context context) {
        // getDimension returns pixels as a float, and the cast truncates toward zero, so 47.9
        // becomes 47.
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_48);
    }

    public static int getDp60(Context context) {
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_60);
    }

    public static int getDp264(Context context) {
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_264);
    }

    public static int getDp126Or138(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_126)
                : context.getResources().getDimension(DimenRes.vivo_dp_138));
    }

    /**
     * State 1 always shows the new-version text, even when offline. For any other state, having no
     * network takes priority over a failed check, and a failed check takes priority over the
     * no-update text.
     */
    public static String getCheckStatusText(Context context, int state, int event) {
        if (state == 1) {
            return context.getString(StringRes.vivo_version_check_new);
        } else {
            if (!NetworkUtils2.isConnected(context)) {
                return context.getString(StringRes.network_unavailable);
            } else if (event == OtaEvent.CHECK_FAILED.value()) {
                return context.getString(StringRes.vivo_checkout_exception);
            } else {
                return context.getString(StringRes.vivo_check_has_no_update);
            }
        }
    }

    /**
     * Both branches read vivo_dp_20, so every device gets the same value.
     */
    public static int getDp20(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_20)
                : context.getResources().getDimension(DimenRes.vivo_dp_20));
    }

    /**
     * Break mode is only checked when the context is an Activity. Any other context, or a device
     * that is not foldable, gets the 32 dp value.
     */
    public static int getDp28Or32(Context context) {
        return (int) ((ViewUtils.isFoldableDevice() && context instanceof Activity && ViewUtils.isBreakMode((Activity) context))
                ? context.getResources().getDimension(DimenRes.vivo_dp_28)
                : context.getResources().getDimension(DimenRes.vivo_dp_32));
    }

    public static int getEarbudImageRes(EarbudAttr earbudAttr) {
        if (earbudAttr != null && earbudAttr.getModel() >= 0) {
            // Worked examples: model 50 has no image of its own, so it falls back to 48 and gets
            // the dpd2135a image. Model 17 falls back to 16, the neo image. Model 5 is below 16
            // and keeps the base image.
            int res = getModelImageRes(earbudAttr.getModel());
            // Models without an own image fall back to the model rounded down to a multiple of 4.
            if (earbudAttr.getModel() >= 16 && res == DrawableRes.earbuds_in_base) {
                res = getModelImageRes(earbudAttr.getModel() / 4 * 4);
            }
            return res;
        }
        return DrawableRes.earbuds_in_base;
    }

    public static int getDp137Or144(Context context) {
        return (int) ((ViewUtils.isFoldableDevice() && context instanceof Activity && ViewUtils.isBreakMode((Activity) context))
                ? context.getResources().getDimension(DimenRes.vivo_dp_137)
                : context.getResources().getDimension(DimenRes.vivo_dp_144));
    }

    public static int getDp10Or13(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_10)
                : context.getResources().getDimension(DimenRes.vivo_dp_13));
    }

    public static int getDp156Or165(Context context) {
        return (int) ((ViewUtils.isFoldableDevice() && context instanceof Activity && ViewUtils.isBreakMode((Activity) context))
                ? context.getResources().getDimension(DimenRes.vivo_dp_156)
                : context.getResources().getDimension(DimenRes.vivo_dp_165));
    }

    /**
     * An event code that OtaEvent cannot map yields empty text. A successful install overrides
     * every state. Otherwise states 0 and 1 show the check text, 2 shows download, 4 shows
     * install, 3 and 5 show a percentage, and any other state shows empty text.
     */
    public static String getUpgradeStageText(Context context, int event, int state, String percent) {
        OtaEvent otaEvent = OtaEvent.valueOf(event);
        if (otaEvent == null) {
            return "";
        }
        switch (otaEvent) {
            case INSTALL_SUCCESSFUL:
                return context.getString(StringRes.upgrade_install_completed);
            default:
                switch (state) {
                    case 0:
                    case 1:
                        return context.getString(StringRes.vivo_checkupdate);
                    case 2:
                        return context.getString(StringRes.vivo_download_now);
                    case 3:
                        try {
                            // The progress is divided by 100 for the percent formatter, so "45"
                            // becomes 0.45 and is shown in the locale's percent style. A string of
                            // digits too long for an int throws, and that case falls back to the
                            // downloading text.
                            return NumberFormat.getPercentInstance().format(parseProgress(percent) / 100.0F);
                        } catch (Exception e) {
                            TwsLog.warnWithThrowable("ViewDisplayUtils", "format Percent error " + percent, e);
                            return context.getString(StringRes.vivo_downloading);
                        }
                    case 4:
                        return context.getString(StringRes.upgrade_install_now);
                    case 5:
                        try {
                            return NumberFormat.getPercentInstance().format(parseProgress(percent) / 100.0F);
                        } catch (Exception e) {
                            TwsLog.warnWithThrowable("ViewDisplayUtils", "format Percent error " + percent, e);
                            return context.getString(StringRes.vivo_installing);
                        }
                    default:
                        return "";
                }
        }
    }

    /**
     * State 5 with progress 0 (including an empty or non-numeric string) shows prepare-install,
     * and any other progress shows installing. State 3 shows downloading, and every other state
     * returns an empty string.
     */
    public static String getInstallStageText(Context context, int state, String progress) {
        switch (state) {
            case 5:
                // Empty or non-numeric progress counts as 0.
                if (parseProgress(progress) == 0) {
                    return context.getString(StringRes.vivo_prepare_install);
                }
                return context.getString(StringRes.vivo_installing);
            case 3:
                return context.getString(StringRes.vivo_downloading);
        }
        return "";
    }

    /**
     * Unknown models and model 1 get the base image. Model 16 uses a regional variant only when
     * ViewUtils reports the feature disabled and the target region.
     */
    private static int getModelImageRes(int model) {
        switch (model) {
            case 1:
            default:
                return DrawableRes.earbuds_in_base;
            case 16:
                if (!ViewUtils.isFeatureEnabled() && ViewUtils.isTargetRegion()) {
                    return DrawableRes.earbuds_in_base_neo_africa;
                } else {
                    return DrawableRes.earbuds_in_base_neo;
                }
            case 28:
            case 32:
                return DrawableRes.earbuds_in_base_dpd2039b;
            case 29:
            case 33:
                return DrawableRes.earbuds_in_base_dpd2039;
            case 48:
                return DrawableRes.earbuds_in_base_dpd2135a;
            case 49:
                return DrawableRes.earbuds_in_base_dpd2135a_blue;
        }
    }

    public static int getDp40Or50(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_40)
                : context.getResources().getDimension(DimenRes.vivo_dp_50));
    }

    /**
     * Empty or non-digit input returns the literal "0" instead of a formatted size. A digit string
     * longer than a long can hold makes Long.parseLong throw to the caller.
     */
    public static String formatFileSize(Context context, String RemainingSpace) {
        return (TextUtils.isEmpty(RemainingSpace) || !TextUtils.isDigitsOnly(RemainingSpace))
                ? "0"
                : Formatter.formatFileSize(context, Long.parseLong(RemainingSpace));
    }

    /**
     * isDigitsOnly rejects signs and spaces, so "-5", " 5" and "" all give 0, while "007" gives 7.
     * A digit string beyond int range still throws NumberFormatException.
     */
    public static int parseProgress(String percent) {
        return (TextUtils.isEmpty(percent) || !TextUtils.isDigitsOnly(percent))
                ? 0
                : Integer.parseInt(percent);
    }

    /**
     * Reads the stored upgrade log text through the multi-process preferences helper. If nothing
     * is stored, it returns the default log string resource.
     */
    public static String getUpgradeLogInfo(Context context, int entry) {
        return PrefsUtils.getStringMultiProcess(context, "upgrade_log_info", context.getString(StringRes.vivo_upgrade_default_log), "update_info");
    }

    public static int getDp128(Context context) {
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_128);
    }

    public static int getDp20Or24(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_24)
                : context.getResources().getDimension(DimenRes.vivo_dp_20));
    }

    public static int getDp14Or20(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_14)
                : context.getResources().getDimension(DimenRes.vivo_dp_20));
    }

    public static int getDp60Or70(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? context.getResources().getDimension(DimenRes.vivo_dp_60)
                : context.getResources().getDimension(DimenRes.vivo_dp_70));
    }

    /**
     * Three sizes: 402 dp on a foldable device that is also a fold-and-pad screen, 270 dp on other
     * foldable devices, and 320 dp on everything else.
     */
    public static int getDp270Or320Or402(Context context) {
        return (int) (ViewUtils.isFoldableDevice()
                ? (ViewUtils.isFoldAndPadScreen(context)
                ? context.getResources().getDimension(DimenRes.vivo_dp_402)
                : context.getResources().getDimension(DimenRes.vivo_dp_270))
                : context.getResources().getDimension(DimenRes.vivo_dp_320));
    }

    public static int getDp8(Context context) {
        return (int) context.getResources().getDimension(DimenRes.vivo_dp_8);
    }

    /**
     * States 1, 3 and 5 map to 2; every other state, including unknown codes, maps to 0.
     */
    public static int mapUpgradeState(int state) {
        return (state == 1
                || state == 3
                || state == 5) ? 2 : 0;
    }

    /**
     * This is true exactly where mapUpgradeState returns 0.
     */
    public static boolean isIdleState(int state) {
        return state != 1
                && state != 3
                && state != 5;
    }
}
