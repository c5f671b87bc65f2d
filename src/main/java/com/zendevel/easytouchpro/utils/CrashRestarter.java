/*
 * Replaces the process-wide uncaught exception handler so a crash schedules MainAppService's start
 * action one second later and then kills the process. The single instance is created on the first
 * init call, and each init call swaps in the latest context, which is used to build the restart
 * intent.
 */
package com.zendevel.easytouchpro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zendevel.easytouchpro.service.MainAppService;

public class CrashRestarter implements Thread.UncaughtExceptionHandler {
    static Object lock = new Object();
    private static CrashRestarter instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Keeps the previously installed handler for delegation; this runs once because only
     * getInstance constructs the class, under the lock.
     */
    private CrashRestarter() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static CrashRestarter getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CrashRestarter();
            }
        }
        return instance;
    }

    public static void init(Context context) {
        CrashRestarter.getInstance().setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // isHandledException returns true for every throwable, so this branch always restarts and
        // the previous handler is never reached.
        if (isHandledException(throwable) || defaultHandler == null) {
            scheduleRestart();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } else {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void scheduleRestart() {

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent restartService = new Intent(context.getApplicationContext(), MainAppService.class).setAction("com.zendevel.easytouchpro.assistive_start_action");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same start intent, so only
        // this newly created one is delivered.
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, restartService, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
                pendingIntent);

    }


    private boolean isHandledException(Throwable throwable) {
        boolean isHandled = true;
        if (throwable == null) {
            return true;
        }
        return isHandled;
    }

}
