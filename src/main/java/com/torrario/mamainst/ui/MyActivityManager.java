package com.torrario.mamainst.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities: BaseActivity pushes each one on create and pops it on destroy.
 */
public class MyActivityManager {
    private static final MyActivityManager instance = new MyActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static MyActivityManager getInstance() {
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popOneActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
