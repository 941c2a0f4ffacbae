/*
 * Static helpers that query ActivityManager. They check whether the current process has a given
 * name, and whether another package's activity is on top of the most recent task.
 */
package com.torrario.mamainst.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * app相关获取
 */
public class AppUtils {

    private AppUtils() {
        // Thrown so the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    /**
     * 判断当前应用是否运行在指定名称的进程中.
     * @param context 本应用的上下文context.
     * @param processName 需要检查的进程名.
     * @return 返回true，存在，否则不存在.
     */
    public static boolean isNamedProcess(Context context, final String processName) {
        // A null context yields false without querying anything.
        if (context != null) {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.
                    getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = mActivityManager.getRunningAppProcesses();
            if (!ListUtils.isEmpty(processInfoList)) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    // Only the entry with this process's own pid and a name equal to processName
                    // counts; the first match returns true.
                    if (processInfo != null
                            && processInfo.pid == pid
                            && ObjectUtils.isEquals(processName, processInfo.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查应用是否在后台运行，即Activity 栈中位于最顶层的是否不是本应用.
     * @param context 本应用的上下文context.
     * @return 返回true，在后台运行， 否则在前台运行.
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task; the context must be non-null here, unlike in isNamedProcess.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            // A null or empty task list, or a null top activity, counts as foreground.
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
