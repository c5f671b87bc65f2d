/*
 * Runs single actions one at a time, each built with ShortcutItem.createItem and run through
 * performAction with no view. Results are read back from the system settings, Robolectric shadows,
 * started intents and toasts. The cases cover steps that wrap back to the first value, on/off
 * toggles, and gates on the accessibility service, a device admin or a camera with a flash. They
 * also cover null-safe item comparison, an app that is not installed, and removing the admin
 * before uninstalling.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.zendevel.easytouchpro.activity.DeviceAdministratorActivity;
import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.receiver.AdminReceiver;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The catalogue's rules: step cycles, toggles, gates and the
 * AppSettingsManager calls that the actions make.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new item on every call and returns it, so each label assertion sees the item made
     * for that run.
     */
    private ShortcutItem perform(int id) {
        ShortcutItem item = ShortcutItem.createItem(app, 2, String.valueOf(id));
        ShortcutItem.performAction(app, null, 0, item);
        return item;
    }

    /**
     * Returns -1 when the setting was never written, so an assertion on 0 or 1 also proves the
     * action wrote it.
     */
    private int system(String name) {
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    @Test
    public void stepActionsWrapAround() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // Starting from 255 in automatic mode, one step wraps round to 30 and switches to manual
        // mode; the next step gives 128.
        perform(4);
        assertEquals(30, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        perform(4);
        assertEquals(128, system(Settings.System.SCREEN_BRIGHTNESS));

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        // From 600000 ms (ten minutes), the step wraps round to 15000 ms, and the toast gives that
        // value in seconds.
        perform(7);
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Screen timeout: 15 seconds", ShadowToast.getTextOfLatestToast());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // From the normal ringer mode, three runs give the labels Sound, Vibrate and Silent and
        // leave the ringer at normal again.
        assertEquals("Sound", perform(5).getLabel());
        assertEquals("Vibrate", perform(5).getLabel());
        assertEquals("Silent", perform(5).getLabel());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void togglesFlipStateAndTheTorchFollowsTheFirstFlash() {
        // Both settings start unwritten; after one run each reads 1, and a second haptic run
        // writes 0.
        perform(12);
        perform(15);
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(1, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        perform(15);
        assertEquals(0, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));

        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera "0" has no flash and camera "1" has one, so the torch must go to the first camera
        // that reports FLASH_INFO_AVAILABLE rather than simply the first camera; a second run
        // turns it off.
        shadowOf(cameras).addCamera("0", noFlash);
        shadowOf(cameras).addCamera("1", flash);
        perform(10);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        perform(10);
        assertFalse(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void globalActionWithoutConnectedServiceOpensAccessibilitySettings() {
        perform(2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Enabled in the settings but not (yet) connected by the system.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.zendevel.easytouchpro.service.MyAccessibilityService");
        // Enabling the service in secure settings is not enough: without onServiceConnected,
        // getInstance() stays null, so action 21 still opens accessibility settings.
        perform(21);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void lockAsksForTheAdminUntilItIsActive() {
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // Without an active admin, the lock action asks for one and names AdminReceiver in the
        // request. Once the admin is marked active, no activity starts and the keyguard reports
        // locked.
        perform(6);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
        assertEquals(admin, intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(admin);
        perform(6);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void isSameItemIsNullSafe() {
        ShortcutItem empty = new ShortcutItem(app, "", R.drawable.ic_action_new_black, 0, null);
        assertTrue(ShortcutItem.isSameItem(null, null));
        assertFalse(ShortcutItem.isSameItem(null, empty));
        assertFalse(ShortcutItem.isSameItem(empty, null));
        // Two constructed items with different labels and icons but equal remaining arguments
        // count as the same. An item from createItem with 0 and "0" differs from the blank one.
        assertTrue(ShortcutItem.isSameItem(empty, new ShortcutItem(app, "x", 0, 0, null)));
        assertFalse(ShortcutItem.isSameItem(empty, ShortcutItem.createItem(app, 0, "0")));
        // The same id "5" under the different first arguments 2 and 3 gives two different items.
        assertFalse(ShortcutItem.isSameItem(ShortcutItem.createItem(app, 2, "5"), ShortcutItem.createItem(app, 3, "5")));
    }

    @Test
    public void uninstalledAppGetsAnEmptyLabel() {
        // A package:class string for an app that is not installed still yields an item, with an
        // empty label and a non-null icon.
        ShortcutItem item = ShortcutItem.createItem(app, 1, "gone.app:gone.app.Main");
        assertEquals("", item.getLabel());
        assertTrue(item.getIcon() != null);
    }

    @Test
    public void tipDialogButtonRemovesTheAdminAndOpensUninstall() {
        // The admin is made active only after btn_know is clicked, so creating the activity has an
        // admin to remove. It must then leave the admin inactive, start the uninstall screen for
        // this package and finish.
        AppSettingsManager.getInstance(app).showTipDialog(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAdministratorActivity.class.getName(), intent.getComponent().getClassName());

        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(admin);
        DeviceAdministratorActivity activity = Robolectric.buildActivity(DeviceAdministratorActivity.class, intent).create().get();

        assertFalse(policy.isAdminActive(admin));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostShowsItsToastAfterTheKills() {
        perform(20);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Nothing shows right after the action; the toast appears only once the main looper has
        // been advanced by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.str_released), ShadowToast.getTextOfLatestToast());
    }
}
