/*
 * Process-wide singleton that keeps the open activities in a Stack. addActivity pushes an
 * activity; finishActivity removes one, and exitApp removes all of them at once. getLastActivity
 * peeks at the most recent one.
 */
package com.belrimex.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities, the newest on top.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * Synchronized, so two threads asking at the same moment get the same instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing.
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing an activity that is not on the stack does nothing.
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The open activities, oldest first. */
    public Stack<Activity> getActivity() {
        return activityStack;
    }

    /** The newest activity, or null when none is open. */
    public Activity getLastActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes every open activity.
     */
    public void exitApp() {
        // Works on a copy and clears the stack first, so the loop is not affected by the stack
        // changing while activities finish.
        Activity[] all = activityStack.toArray(new Activity[0]);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
