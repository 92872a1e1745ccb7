/*
 * Works out which of this app's processes the caller is running in by matching the current pid
 * against the list of running app processes.
 */
package com.pridevio.service;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtils {

    public static final String SERVICE_PROCESS = "com.pridevio.cuotiben:service";
    public static final String PUSH_PROCESS = "com.pridevio.cuotiben:push";


    public static String getCurrentProcessName(Context context) {
        String currentProcName = null;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int pid = android.os.Process.myPid();

        // Yields the package name, the service process name or the push process name; the result
        // is null if the pid isn't listed or if its process name matches none of the three.
        for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                if (context.getPackageName().equals(procInfo.processName)) {
                    currentProcName = context.getPackageName();
                } else if (ProcessUtils.SERVICE_PROCESS.equals(procInfo.processName)) {
                    currentProcName = ProcessUtils.SERVICE_PROCESS;
                } else if (ProcessUtils.PUSH_PROCESS.equals(procInfo.processName)) {
                    currentProcName = ProcessUtils.PUSH_PROCESS;
                }
                break;
            }
        }
        return currentProcName;
    }

}
