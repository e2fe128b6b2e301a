/*
 * Keeps a process-wide stack of Activity instances plus a weakly held "current" Activity, reached
 * through the lazily created singleton from getInstance. addActivity pushes an Activity once,
 * setTopActivity moves a known one to the top, and removeActivity drops one. finishActivity drains
 * the whole stack but finishes only the entries whose simple class name matches. hasSameActivity
 * compares simple class names against every stacked entry. The stack holds strong references until
 * entries are removed or drained, while the current Activity is tracked separately and can still
 * be collected.
 */
package com.android.vivo.tws.caltavo.manager;

import android.app.Activity;
import android.text.TextUtils;

import app.util2.TwsLog;
import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityStackManager {
    private static final String TAG = "ActivityStackManager";
    /**
     * Created on the first addActivity; until then every other stack method treats it as empty.
     */
    private Stack<Activity> activityStack;
    private WeakReference<Activity> currentActivityRef;

    private static class SingletonHolder {
        private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ActivityStackManager() {
    }

    /**
     * 添加一个Activity
     */
    public void addActivity(Activity activity) {
        TwsLog.info(TAG, "addActivity activityName == " + activity.getClass().getSimpleName());
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // search compares with equals, so adding the same instance a second time leaves the stack
        // unchanged.
        if (activityStack.search(activity) == -1) {
            activityStack.push(activity);
        }
    }

    /**
     * 清空栈，并结束其中与指定类名相同的Activity
     */
    public void finishActivity(String className) {
        // Every entry is popped, matching or not, so the stack is empty afterwards; with stack [A,
        // B, A] and className "A", both A instances are finished and B is only discarded.
        if (activityStack != null && activityStack.size() > 0) {
            while (!activityStack.empty()) {
                Activity activity = activityStack.pop();
                if (activity != null) {
                    TwsLog.info(TAG, "finishActivity activityName == " + className + " , activity.simpleName == " + activity.getClass().getSimpleName());
                    if (TextUtils.equals(className, activity.getClass().getSimpleName())) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 获取当前的Activity
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (currentActivityRef != null) {
            currentActivity = currentActivityRef.get();
        }
        return currentActivity;
    }

    /**
     * 栈里是否有与当前 Activity 同名的 Activity
     */
    public boolean hasSameActivity(Activity currentActivity) {
        if (currentActivity == null) {
            TwsLog.info(TAG, "isSameCurrentActivity currentActivity == null");
            return false;
        } else {
            if (activityStack != null && activityStack.size() > 0) {
                // Walks every entry, so an Activity that is itself on the stack matches its own
                // name.
                for (Activity cycleActivity : activityStack) {
                    if (cycleActivity != null) {
                        TwsLog.info(TAG, "finishActivity currentActivityName == " + currentActivity.getClass().getSimpleName() + " , activity.simpleName == " + cycleActivity.getClass().getSimpleName());
                        if (TextUtils.equals(currentActivity.getClass().getSimpleName(), cycleActivity.getClass().getSimpleName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 移除一个Activity
     */
    public void removeActivity(Activity activity) {
        // activity must not be null, because the log line calls getClass on it before any check.
        TwsLog.info(TAG, "removeActivity activityName == " + activity.getClass().getSimpleName());
        if (activityStack != null && activityStack.size() > 0) {
            activityStack.remove(activity);
        }
    }

    /**
     * 保存当前Activity
     */
    public void setCurrentActivity(Activity activity) {
        TwsLog.info(TAG, "setCurrentActivity activityName == " + activity.getClass().getSimpleName());
        currentActivityRef = new WeakReference<>(activity);
    }

    /**
     * 将当前Activity推到栈顶
     */
    public void setTopActivity(Activity activity) {
        TwsLog.info(TAG, "setTopActivity activityName == " + activity.getClass().getSimpleName());
        // Does nothing while the stack is null or empty, so this method pushes nothing until
        // addActivity has run at least once.
        if (activityStack != null && activityStack.size() > 0) {
            if (activityStack.search(activity) == -1) {
                activityStack.push(activity);
            } else if (activityStack.search(activity) != 1) {
                activityStack.remove(activity);
                activityStack.push(activity);
            }
        }
    }
}
