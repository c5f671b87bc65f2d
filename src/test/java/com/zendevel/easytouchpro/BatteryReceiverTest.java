/*
 * Checks that a power-connected broadcast starts the charging screen while the show-charging
 * setting is on, and starts nothing once it is turned off. plugIn is the shared trigger that
 * ChargeScreenTest, and through it LockScreenSettingTest, use to get the intent that opens the
 * charging screen.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendevel.easytouchpro.activity.ChargeScreenActivityOld;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plugging in opens the charging screen only while its setting is on. */
@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    /** Sends ACTION_POWER_CONNECTED to the manifest's receivers and returns what was started. */
    static Intent plugIn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Receivers run on the main looper, so it must be idled before the started activity can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the entry it returns, so each plugIn call sees only what
        // its own broadcast started, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void powerConnectedOpensChargingScreenOnlyWhenEnabled() {
        Intent started = plugIn();
        assertEquals(ChargeScreenActivityOld.class.getName(), started.getComponent().getClassName());

        AppSettingsManager.getInstance(RuntimeEnvironment.getApplication()).setShowBatteryCharging(false);
        assertNull(plugIn());
    }
}
