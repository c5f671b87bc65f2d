/*
 * Drives the charging screen with fake battery states and checks its clock, level, status text,
 * level-dot shimmer, label alpha and the three ways it closes. Battery state is sent as sticky
 * ACTION_BATTERY_CHANGED broadcasts, so a state sent before open() is seen when the screen is
 * created and a later one updates a screen already open. Each screen is built from the intent
 * plugIn returns, so the power-connected receiver path runs in every test as well.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.SwipeDismissBehavior;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.zendevel.easytouchpro.activity.ChargeScreenActivityOld;
import com.zendevel.easytouchpro.activity.LockScreenSettingActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The charging screen opened by plugging in. Robolectric makes a shimmer's endless
 * animation end once frames run (BUILD-NOTES pitfall 8), so frames are held and the screen is
 * only created.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Paused before any activity exists, so no frame callback runs in these tests; the shimmer
        // checks depend on that.
        ShadowChoreographer.setPaused(true);
    }

    static void battery(int level, int status) {
        // Scale is fixed at 100, so the level passed is also the percentage shown, e.g. 40 gives
        // "40%".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity open() {
        // Only create() runs, never start or resume, so the window is not shown and no frames are
        // needed; LockScreenSettingTest reuses this helper.
        return Robolectric.buildActivity(ChargeScreenActivityOld.class, BatteryReceiverTest.plugIn()).create().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Which of the three level dots shimmer, e.g. "100", plus the level labels' alpha. */
    static String dots(Activity a) {
        String s = "";
        for (int id : new int[]{R.id.shimmer1, R.id.shimmer2, R.id.shimmer3}) {
            // One digit per dot in order, so "010" means only the second dot shimmers.
            s += ((ShimmerFrameLayout) a.findViewById(id)).isShimmerStarted() ? "1" : "0";
        }
        // Alpha is read from the first level label only: 1.0 normally, 0.65 when dimmed.
        return s + " " + a.findViewById(R.id.level_label_1).getAlpha();
    }

    @Test
    public void showsClockAndLevelAndOpensSettingsOnTap() {
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        Activity a = open();
        assertTrue(text(a, R.id.time_text).matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("EEE, d MMMM").format(new Date()), text(a, R.id.date_text));
        assertEquals("40%", text(a, R.id.percent_text));
        assertEquals(40, ((ProgressBar) a.findViewById(R.id.progress)).getProgress());
        assertEquals("Charging", text(a, R.id.status_label1));
        // At 40% while charging only the first dot shimmers, the below-80 band of the threshold
        // test.
        assertEquals("100 1.0", dots(a));
        assertTrue(((ShimmerFrameLayout) a.findViewById(R.id.shimmer)).isShimmerStarted());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("100%", text(a, R.id.percent_text));
        assertEquals("Fully charged", text(a, R.id.status_label1));
        // A full battery stops all three dots but keeps the labels at full alpha.
        assertEquals("000 1.0", dots(a));

        ((TextView) a.findViewById(R.id.time_text)).setText("");
        // The time text was blanked just before, so a fresh HH:MM afterwards shows that the
        // time-tick receiver rewrote it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(a, R.id.time_text).matches("\\d\\d:\\d\\d"));

        a.findViewById(R.id.content_layout).performClick();
        assertEquals(LockScreenSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The tap opens settings but must leave the charging screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void lockButtonSwipeAndHomeEachClose() throws Exception {
        Activity a = open();
        assertEquals("Close", text(a, R.id.lock_button));
        a.findViewById(R.id.lock_button).performClick();
        assertTrue(a.isFinishing());

        a = open();
        View content = a.findViewById(R.id.main_content);
        Object behavior = ((CoordinatorLayout.LayoutParams) content.getLayoutParams()).getBehavior();
        // The dismiss listener is read from the private field by reflection and called directly,
        // because a real swipe needs frames, which are paused; the field name must match the
        // support library's.
        Field listener = SwipeDismissBehavior.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((SwipeDismissBehavior.OnDismissListener) listener.get(behavior)).onDismiss(content);
        assertTrue(a.isFinishing());

        a = open();
        // A true return means the screen consumed Home, and it finishes itself.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void chargingLightsOneDotByThresholds80And95() {
        Activity a = open();
        // Levels at and just below each threshold: 79 lights the first dot, 80 through 94 the
        // second, 95 the third.
        int[] levels = {79, 80, 94, 95};
        String[] lit = {"100 1.0", "010 1.0", "010 1.0", "001 1.0"};
        for (int i = 0; i < levels.length; i++) {
            battery(levels[i], BatteryManager.BATTERY_STATUS_CHARGING);
            assertEquals("level " + levels[i], lit[i], dots(a));
        }
    }

    @Test
    public void notChargingDimsLabelsAndFullRestoresThem() {
        Activity a = open();
        // Charging at 95 first lights the third dot, so the next checks show that non-charging
        // states turn it off.
        battery(95, BatteryManager.BATTERY_STATUS_CHARGING);
        for (int status : new int[]{BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING}) {
            battery(50, status);
            // Discharging and not-charging give the same result: no dots, label alpha 0.65, text
            // "Not charging" and the main shimmer stopped.
            assertEquals("000 0.65", dots(a));
            assertEquals("Not charging", text(a, R.id.status_label1));
            assertFalse(((ShimmerFrameLayout) a.findViewById(R.id.shimmer)).isShimmerStarted());
        }
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        // Full after a dimmed state restores the label alpha to 1.0.
        assertEquals("000 1.0", dots(a));
    }
}
