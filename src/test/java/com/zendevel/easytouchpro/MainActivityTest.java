/*
 * Covers the launcher screen's two paths: without overlay permission it opens the system grant
 * screen and starts no service until that screen returns, and with permission its switch starts
 * and stops MainAppService. Service starts are read from the shadow application's queue, where
 * each getNextStartedService call removes one entry, and are passed to a Robolectric-built service
 * with RunningApp.deliver to watch the dot appear and disappear.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import com.zendevel.easytouchpro.activity.MainActivity;
import com.zendevel.easytouchpro.service.MainAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/** The launcher screen asks for the overlay permission, then switches the dot service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutOverlayPermissionItOpensTheGrantScreenOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        // The grant screen is aimed at this app through a package: URI built from its package
        // name.
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // Nothing is started before the permission question is answered.
        assertNull(shadowOf(app).getNextStartedService());

        // Back without granting: the switch goes off, and only the stop action is sent.
        shadowOf(activity).receiveResult(grant, Activity.RESULT_CANCELED, null);
        // Read after the cancelled result with the permission still missing.
        Switch assistive = (Switch) activity.findViewById(R.id.switch_assistive);
        assertFalse(assistive.isChecked());
        assertEquals("com.zendevel.easytouchpro.assistive_stop_action",
                shadowOf(app).getNextStartedService().getAction());

        // Switched on again, granted, then Back: the dot service is started.
        assistive.setChecked(true);
        // Switching on without permission opens the grant screen again instead of starting the
        // service.
        grant = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedService());
        // The grant is set before the result, yet the code stays CANCELED, so the start below is
        // decided by the permission itself, not by the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(grant, Activity.RESULT_CANCELED, null);
        assertEquals("com.zendevel.easytouchpro.assistive_start_action",
                shadowOf(app).getNextStartedService().getAction());
        assertTrue(assistive.isChecked());
    }

    @Test
    public void theSwitchStartsAndStopsTheDotService() {
        // With the permission already granted, setup alone sends the start intent.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainAppService.class.getName(), start.getComponent().getClassName());
        // The service is only created; the queued start intent is passed to it on the next line.
        ServiceController<MainAppService> service = Robolectric.buildService(MainAppService.class).create();
        RunningApp.deliver(service, start);
        assertNotNull(RunningApp.dot());

        Switch assistive = (Switch) activity.findViewById(R.id.switch_assistive);
        assertTrue(assistive.isChecked());
        assistive.setChecked(false);
        RunningApp.deliver(service, shadowOf(app).getNextStartedService());
        assertNull(RunningApp.dot());
        // The stop action makes the service stop itself rather than being stopped from the
        // activity.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        assistive.setChecked(true);
        assertEquals("com.zendevel.easytouchpro.assistive_start_action",
                shadowOf(app).getNextStartedService().getAction());
        // Switching the service on and off leaves the launcher screen open.
        assertFalse(activity.isFinishing());
    }
}
