/*
 * Decides whether a smart unlock entry is available and, when it is clicked, sends the user to the
 * matching unlock setup; the path depends on HomeUtils.isFeatureDisabled and on what the system
 * offers. When that check is true, the click asks for device credential confirmation through the
 * home fragment, and onActivityResult opens the trust agent unlocking settings once the result is
 * OK. Otherwise the click reads a security flag from the smart unlock package's metadata and opens
 * the smart unlock screen, a temporary security screen when a lock is set, or the set-new-password
 * screen when none is. Each successful launch on that second path also requests earbud information
 * and reports it as an analytics event.
 */
package app.earbuds.helper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.bluetooth3.A2dpProfile;
import app.util2.TwsLog;
import app.util3.EarReportUtils;

import com.android.internal.widget.LockPatternUtils;
import com.google.gson.Gson;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.settings.home.utils.HomeUtils;

import home.HomeFragment;

import java.util.HashMap;

import contract.HomeView;

import analytics.Analytics;

import com.vivo.vipc.databus.request.Request;
import vipc.RequestSender;
import request.ResponseCallback;

public class SmartUnlockHelper implements HomeFragment.ActivityResultListener {

    private Context context;
    /**
     * Used only to get the device address for the click report.
     */
    private A2dpProfile cachedDevice;
    /**
     * Built from the context in the constructor; used to test whether the current user has a
     * secure lock set.
     */
    private LockPatternUtils lockPatternUtils;

    public SmartUnlockHelper(Context context, A2dpProfile cachedDevice) {
        this.context = context;
        this.cachedDevice = cachedDevice;
        lockPatternUtils = new LockPatternUtils(context);
    }

    /**
     * When the feature check is true, support means the trust agent settings component resolves;
     * otherwise at least one of the two smart unlock actions must resolve.
     */
    public static boolean isSmartUnlockSupported(Context context) {

        if (HomeUtils.isFeatureDisabled()) {
            Intent mSmartUnlockIntent = new Intent();
            mSmartUnlockIntent.setAction(Intent.ACTION_MAIN).setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.trustagent.GoogleTrustAgentPersonalUnlockingSettings"));
            TwsLog.info("SmartUnlockHelper", "isSupportSmartUnlock isVos mSmartUnlockIntent == "+ HomeUtils.hasActivityToHandle(context, mSmartUnlockIntent));
            return HomeUtils.hasActivityToHandle(context, mSmartUnlockIntent);
        } else {
            TwsLog.info("SmartUnlockHelper", "isSupportSmartUnlock isVos ACTION_TO_SMARTUNLOCK == "+ HomeUtils.hasActivityToHandle(context, new Intent("android.intent.vivo.smartunlock"))+" , NEW_ACTION_TO_SMARTUNLOCK == "+HomeUtils.hasActivityToHandle(context, new Intent("com.vivo.intent.smartunlock")));
            return HomeUtils.hasActivityToHandle(context, new Intent("android.intent.vivo.smartunlock"))
                    || HomeUtils.hasActivityToHandle(context, new Intent("com.vivo.intent.smartunlock"));
        }
    }

    /**
     * Fetches earbud details for the cached device asynchronously and reports them as a click
     * event; a null profile, a null device or an empty address stops it with only a log line.
     */
    private void reportSmartUnlockClick() {

        if (cachedDevice == null) {
            TwsLog.error("SmartUnlockHelper", "reportClickSmartUnlock failed cause null mCachedDevice");
            return;
        }
        if (cachedDevice.getDevice() == null) {
            TwsLog.error("SmartUnlockHelper", "reportClickSmartUnlock failed cause null device");
            return;
        }
        String address = cachedDevice.getDevice().getAddress();
        if (TextUtils.isEmpty(address)) {
            TwsLog.error("SmartUnlockHelper", "reportClickSmartUnlock failed cause null address");
            return;
        }
        Request reqJson = RequestSender.buildInformationRequest("get_earbud_information", address, "");
        RequestSender.send(reqJson, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that parses to null is logged and dropped, and a malformed reply
                    // throws inside the try and is only logged, so a failed report never reaches
                    // the click handler.
                    SimpleEarInfo simpleEarInfo = new Gson().fromJson(response, SimpleEarInfo.class);
                    if (simpleEarInfo == null) {
                        TwsLog.error("SmartUnlockHelper", "reportClickSmartUnlock failed cause null earInfo");
                        return;
                    }
                    HashMap<String, String> report = EarReportUtils.buildEarInfoParams(simpleEarInfo);
                    Analytics.reportEvent("A102|10035", report);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("SmartUnlockHelper", "parse SimpleEarInfo failed", e);
                }
            }
        });
    }

    /**
     * Acts only on the feature-disabled path, for request code 1001 from onPreferenceClick with
     * result -1, the platform's RESULT_OK; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (HomeUtils.isFeatureDisabled()) {
            // Credential confirmed: open the trust agent unlocking settings
            if (requestCode == 1001 && resultCode == -1) {
                try {
                    Intent mSmartUnlockIntent = new Intent();
                    mSmartUnlockIntent.setAction(Intent.ACTION_MAIN).setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.trustagent.GoogleTrustAgentPersonalUnlockingSettings"));
                    context.startActivity(mSmartUnlockIntent);
                    TwsLog.info("SmartUnlockHelper", "startActivity mSmartUnlockIntent");
                } catch (Exception e6) {
                    TwsLog.errorWithThrowable("SmartUnlockHelper", "Exception", e6);
                }
            }
        }
    }

    /**
     * Returns true for the smart_unlock key whatever happens in the launch branches, so the click
     * counts as handled even when a start fails; any other key returns false.
     */
    public boolean onPreferenceClick(Preference preference, HomeView view) {
        boolean hasFlag = false;
        if ("smart_unlock".equals(preference.getKey())) {
            if (HomeUtils.isFeatureDisabled()) {
                try {
                    // The listener is registered before starting the confirmation so
                    // onActivityResult gets the result; a view that is not a HomeFragment does
                    // nothing.
                    if (view instanceof HomeFragment) {
                        Fragment homeFragment = (HomeFragment) view;
                        view.addResultListener(this);
                        Intent confirmLock = new Intent("android.app.action.CONFIRM_DEVICE_CREDENTIAL");
                        homeFragment.startActivityForResult(confirmLock, 1001);
                    }
                } catch (Exception e7) {
                    TwsLog.errorWithThrowable("SmartUnlockHelper", "Exception", e7);
                }
            } else {
                try {
                    PackageInfo secPkg = context.getPackageManager().getPackageInfo("com.vivo.smartunlock", PackageManager.GET_META_DATA);
                    // A missing package, missing metadata or a missing key ends either in the
                    // catch or in false, so hasFlag stays false and the lock-based paths run.
                    hasFlag = secPkg.applicationInfo.metaData.getBoolean("com.vivo.smartunlock.flag.security");
                } catch (Exception e2) {
                    TwsLog.errorWithThrowable("SmartUnlockHelper", "Exception", e2);
                }
                if (hasFlag) {
                    try {
                        Intent vivoSmartunlockIntent = new Intent();
                        vivoSmartunlockIntent.setAction("com.vivo.intent.smartunlock");
                        vivoSmartunlockIntent.putExtra("request", 6400);
                        vivoSmartunlockIntent.putExtra("smartunlock_from", "tws");
                        context.startActivity(vivoSmartunlockIntent);
                        // The report is sent only after startActivity returns, so a failed launch
                        // sends no report.
                        reportSmartUnlockClick();
                    } catch (ActivityNotFoundException e8) {
                        TwsLog.errorWithThrowable("SmartUnlockHelper", "Activity not found for smartunlock mode", e8);
                    }
                } else {
                    int userId = HomeUtils.getMyUserId();
                    // A secure lock for the current user leads to the temporary security screen;
                    // without one, the user is sent to set a new password first.
                    if (lockPatternUtils.isSecure(userId)) {
                        try {
                            Intent tempsec = new Intent("android.intent.vivo.VivoTempSecurity");
                            tempsec.putExtra("to_which_app", "smart_unlock");
                            tempsec.putExtra("from_app", "tws");
                            context.startActivity(tempsec);
                            reportSmartUnlockClick();
                        } catch (ActivityNotFoundException e9) {
                            TwsLog.errorWithThrowable("SmartUnlockHelper", "Activity not found for smartunlock mode", e9);
                        }
                    } else {
                        try {
                            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                            intent.putExtra("smart_unlock_action", "android.intent.vivo.smartunlock");
                            intent.putExtra("from_app", "tws");
                            // The calling package name is added only when the context and its
                            // application info are available.
                            if (!(context == null || context.getApplicationInfo() == null)) {
                                intent.putExtra("callingpkg_source_str", context.getApplicationInfo().packageName);
                            }
                            intent.putExtra("callingpkg_source_int", 12);
                            intent.putExtra("from_app", "tws");
                            context.startActivity(intent);
                            reportSmartUnlockClick();
                        } catch (ActivityNotFoundException e10) {
                            TwsLog.errorWithThrowable("SmartUnlockHelper", "Activity not found for smartunlock mode", e10);
                        }

                    }
                }
            }

            return true;
        }
        return false;
    }
}
