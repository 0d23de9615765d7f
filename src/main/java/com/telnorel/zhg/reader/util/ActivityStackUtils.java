/*
 * Process-wide singleton holding the activities that are alive, in the order they were pushed;
 * callers register and unregister each activity and can read the count.
 */
package com.telnorel.zhg.reader.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 当前存活的Activity栈，BaseActivity在onCreate时入栈、onDestroy时出栈
 */
public class ActivityStackUtils {

    private static ActivityStackUtils instance;

    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityStackUtils() {
    }

    public static synchronized ActivityStackUtils getInstance() {
        if (instance == null) {
            instance = new ActivityStackUtils();
        }
        return instance;
    }

    public void push(Activity activity) {
        activityStack.push(activity);
    }

    public void remove(Activity activity) {
        // Removes the first equal entry wherever it sits, not only the top one; an activity that
        // was never pushed leaves the stack unchanged.
        activityStack.remove(activity);
    }

    public int getCount() {
        return activityStack.size();
    }
}
