/*
 * Reaches the settings screen the way a user would, by tapping the charging screen, and checks
 * that its switch starts checked and that each click flips the stored show-charging setting.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Switch;

import com.zendevel.easytouchpro.activity.LockScreenSettingActivity;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charging screen's tap opens this screen, whose switch is the setting. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void switchTurnsChargingScreenOffAndOn() {
        Activity charge = ChargeScreenTest.open();
        charge.findViewById(R.id.content_layout).performClick();
        // Built with the very intent the tap started, so it runs as if opened from the charging
        // screen.
        Activity a = Robolectric.buildActivity(LockScreenSettingActivity.class,
                shadowOf(charge).getNextStartedActivity()).setup().get();
        AppSettingsManager settings = AppSettingsManager.getInstance(RuntimeEnvironment.getApplication());
        Switch toggle = (Switch) a.findViewById(R.id.switch_show_charging);
        // Checked at first because the setting is on after the reset in setUp, as
        // BatteryReceiverTest also relies on.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        // Each click writes the setting at once; no save step is needed.
        assertFalse(settings.isShowBatteryCharging());
        toggle.performClick();
        assertTrue(settings.isShowBatteryCharging());
    }
}
