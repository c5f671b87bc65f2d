/*
 * Exercises MainAppService: the start action's foreground notification and touch dot, the stop
 * action, icon refresh and panel reload, opening the charging screen on screen off, restart
 * scheduling through AlarmManager, and the boot receiver. setUp resets shared state, binds the
 * settings singleton and sets an English default locale, so a language saved in settings is what
 * changes the notification text. Scheduled restarts are checked through the shadow alarm manager's
 * pending intent, which must name the service with the start action.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.zendevel.easytouchpro.activity.ChargeScreenActivityOld;
import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.utils.CrashRestarter;
import com.zendevel.easytouchpro.utils.preferences.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/** The service's actions, its charging-screen and restart duties, and boot. */
@RunWith(RobolectricTestRunner.class)
public class MainAppServiceTest {

    private Application app;
    private AppSettingsManager settings;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AppSettingsManager.getInstance(app);
        // With the JVM default fixed to English, the Vietnamese title below can come only from the
        // language setting.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void startShowsTheDotInTheChosenLanguageAndStopRemovesItForGood() {
        settings.setLanguage("vi");
        ServiceController<MainAppService> service = RunningApp.start();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Nút cảm ứng đang chạy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(RunningApp.dot());

        RunningApp.send(service, "com.zendevel.easytouchpro.assistive_stop_action");
        // The stop action runs before destroy, so destroy sees the dot disabled and schedules no
        // restart; the null alarm check confirms this.
        service.destroy();

        assertNull(RunningApp.dot());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(settings.isAssistiveEnabled());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void destroyWhileEnabledAndACrashEachScheduleARestartOfTheService() throws Exception {
        // Destroy without a stop action leaves the dot enabled, the case that schedules a restart.
        RunningApp.start().destroy();
        assertRestartScheduled();

        // The crash handler's own restart; the rest of uncaughtException ends the process.
        Field installed = CrashRestarter.class.getDeclaredField("instance");
        installed.setAccessible(true);
        Method scheduleRestart = CrashRestarter.class.getDeclaredMethod("scheduleRestart");
        scheduleRestart.setAccessible(true);
        // get(null) reads the static field; if no handler were installed it would be null and
        // invoke would throw.
        scheduleRestart.invoke(installed.get(null));
        // getNextScheduledAlarm removed the first alarm, so this check sees the crash handler's
        // own alarm.
        assertRestartScheduled();
    }

    @Test
    public void refreshIconResizesTheDotAndReloadPanelReopensTheFavourites() {
        ServiceController<MainAppService> service = RunningApp.start();
        // The size is saved first, then the refresh action makes the service apply it; 80 becomes
        // the icon's layout width.
        settings.setTouchDotSize(80);
        RunningApp.send(service, "com.zendevel.easytouchpro.assistive_refreshicon_action");
        ImageView icon = (ImageView) RunningApp.dot().findViewById(R.id.top_view_icon);
        assertEquals(80, icon.getLayoutParams().width);

        RunningApp.tap(RunningApp.dot());
        // The panel opened by the tap is dismissed, and the reload action must show it again with
        // the favourites grid visible.
        ShadowDialog.getLatestDialog().dismiss();
        RunningApp.idle();
        RunningApp.send(service, "com.zendevel.easytouchpro.assistive_reloadpanel_action");

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.key_favor).getVisibility());
    }

    @Test
    public void screenOffOpensTheChargingScreenOnlyWhileChargingAndEnabled() {
        RunningApp.start();
        // Each step sends a battery state and then screen off; only charging with the setting on
        // starts the charging screen, e.g. discharging gives null even with the setting on.
        screenOffWithStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(shadowOf(app).getNextStartedActivity());

        settings.setShowBatteryCharging(false);
        screenOffWithStatus(BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(shadowOf(app).getNextStartedActivity());

        settings.setShowBatteryCharging(true);
        screenOffWithStatus(BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(ChargeScreenActivityOld.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootMarksTheDotEnabledAndStartsTheService() {
        // Disabled first, so the boot receiver must be what turns the flag back on.
        settings.setAssistiveEnabled(false);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        RunningApp.idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainAppService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.zendevel.easytouchpro.assistive_start_action", start.getAction());
        assertTrue(PreferenceHelper.getInstance(app).getBoolean("enable_assisitive", false));
    }

    private void screenOffWithStatus(int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RunningApp.idle();
    }

    private void assertRestartScheduled() {
        // getNextScheduledAlarm removes the alarm it returns and is null when none is pending, so
        // each call checks one new restart.
        Intent restart = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainAppService.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.zendevel.easytouchpro.assistive_start_action", restart.getAction());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
