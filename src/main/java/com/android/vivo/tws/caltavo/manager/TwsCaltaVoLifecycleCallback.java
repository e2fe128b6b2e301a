/*
 * Application-wide lifecycle callback that keeps ActivityStackManager's activity list and its
 * current and top activity up to date, and counts started activities to know whether the app is in
 * the foreground. It reports the privacy terms dialog starting and stopping to TwsCaltaVoService.
 * It also finishes TwsCaltaVoActivity when that activity starts while there is no service or the
 * service says the UI can be released.
 */
package com.android.vivo.tws.caltavo.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.util2.TwsLog;

import com.android.vivo.tws.caltavo.service.TwsCaltaVoService;
import com.android.vivo.tws.caltavo.view.TwsCaltaVoActivity;

public class TwsCaltaVoLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TwsCaltaVoLifecycleCallback";
    /**
     * Incremented for each non-null started activity and decremented for each non-null stopped
     * one; at zero or below the app counts as background.
     */
    private int activityCount = 0;
    /**
     * Starts true, so the first started activity does not log a move into the foreground.
     */
    private boolean isForeground = true;
    private TwsCaltaVoService service;

    public TwsCaltaVoLifecycleCallback(TwsCaltaVoService twsCaltaVoService) {
        this.service = twsCaltaVoService;
    }

    private boolean hasStartedActivities() {
        return this.activityCount > 0;
    }

    /**
     * Activities are compared by simple class name, not by class identity.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = ActivityStackManager.getInstance().getCurrentActivity();
        // Only a TwsCaltaVoActivity on top is returned; any other activity gives null.
        if (currentActivity != null && currentActivity.getClass().getSimpleName().equals(TwsCaltaVoActivity.class.getSimpleName())) {
            TwsLog.info(TAG, "getCurrentActivity activity = " + currentActivity);
            return currentActivity;
        }
        TwsLog.info(TAG, "getCurrentActivity activity = " + ((Object) null));
        return null;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        TwsLog.info(TAG, "onActivityCreated activity = " + activity);
        ActivityStackManager.getInstance().addActivity(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        TwsLog.info(TAG, "onActivityDestroyed activity = " + activity);
        ActivityStackManager.getInstance().removeActivity(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        TwsLog.info(TAG, "onActivityPaused activity = " + activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        TwsLog.info(TAG, "onActivityResumed activity = " + activity);
        ActivityStackManager.getInstance().setCurrentActivity(activity);
        ActivityStackManager.getInstance().setTopActivity(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        TwsLog.info(TAG, "onActivityStarted activity = " + activity);
        if (activity == null) {
            return;
        }
        // The privacy dialog is matched by its full class name, and it is still counted as a
        // started activity afterwards.
        if (activity.getClass().getName().equals("com.vivo.tws.privacy.view.PrivacyTermsDialogActivity")) {
            if (this.service != null) {
                this.service.sendPrivacyDialogShow(true);
            }
        } else if (activity.getClass().getSimpleName().equals(TwsCaltaVoActivity.class.getSimpleName()) && (this.service == null || this.service.isUiReleasable())) {
            TwsLog.info(TAG, "!caltaVoDialogShow so finishActivity");
            ActivityStackManager.getInstance().finishActivity(TwsCaltaVoActivity.class.getSimpleName());
        }
        this.activityCount++;
        if (!this.isForeground) {
            this.isForeground = true;
            TwsLog.error(TAG, "app into forground");
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        TwsLog.info(TAG, "onActivityStopped activity = " + activity);
        if (activity == null) {
            return;
        }
        if (activity.getClass().getName().equals("com.vivo.tws.privacy.view.PrivacyTermsDialogActivity") && this.service != null) {
            this.service.sendPrivacyDialogShow(false);
        }
        // Example: two activities started, then one stopped, leaves a count of 1, so the app stays
        // in the foreground.
        this.activityCount--;
        if (!hasStartedActivities()) {
            this.isForeground = false;
            TwsLog.debug(TAG, "app into background ");
        }
    }
}
