/*
 * Keeps a process-wide stack of activities. Callers push an activity when it opens and pop it when
 * it closes, and finishAll finishes every entry from the most recently pushed downwards. The one
 * instance is created lazily by getInstance.
 */
package app;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private final Stack<Activity> activities = new Stack<>();
    /**
     * The field is volatile so that the double-checked locking in getInstance cannot hand another
     * thread a reference to an instance that is not fully constructed.
     */
    private volatile static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void finishAll() {
        while(!activities.empty()) {
            activities.pop().finish();
        }
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    public void pop(Activity activity) {
        // Removes the activity wherever it is on the stack.
        activities.remove(activity);
    }
}
