package com.zendevel.easytouchpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.view.TouchDotView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the running app as the system and a user would: service actions and touches on the dot. */
public final class RunningApp {

    private RunningApp() {
    }

    /** Creates MainAppService and sends it the start action, as MainActivity does. */
    public static ServiceController<MainAppService> start() {
        ServiceController<MainAppService> service = Robolectric.buildService(MainAppService.class).create();
        send(service, "com.zendevel.easytouchpro.assistive_start_action");
        return service;
    }

    public static void send(ServiceController<MainAppService> service, String action) {
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), MainAppService.class).setAction(action))
                .startCommand(0, 1);
        idle();
    }

    /** Delivers an intent that the app handed to startService to the running service. */
    public static void deliver(ServiceController<MainAppService> service, Intent intent) {
        service.withIntent(intent).startCommand(0, 2);
        idle();
    }

    /** The dot's window, or null when it is not on screen. */
    public static TouchDotView dot() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof TouchDotView) {
                return (TouchDotView) view;
            }
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
