/*
 * Turns a stored type and value into a displayable item and runs it. createItem resolves apps
 * through the package manager and catalogue ids through actionId, reading live system state so
 * toggles show their current label or icon. performAction sends catalogue ids to ringer, settings,
 * torch, device-admin or intent code, and routes navigation, panel and screenshot actions through
 * the accessibility service only when connectedService finds it enabled and connected. Toggle
 * actions reuse nextStep and toggleSetting on system settings, and every activity start goes
 * through the local startActivity helper. The torch flag is static, so all items share it.
 */
package com.zendevel.easytouchpro.model;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.activity.PickUpActionActivity;
import com.zendevel.easytouchpro.receiver.AdminReceiver;
import com.zendevel.easytouchpro.service.MyAccessibilityService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.utils.AppUtils;

/**
 * One slot of the menu, the favourites or a dot gesture. Types 0 and 2 are actions from the
 * catalogue (the value is the action id as a decimal string), 1 is an app ("package:activity"),
 * and 3 is a menu command (17 device panel, 18 favourites, 19 back). Labels that show a state
 * (sound mode, auto-rotate, auto-brightness, touch vibration) are read when the item is created.
 */
public class ShortcutItem {

    /** Catalogue labels, indexed by action id. */
    private static final int[] LABELS = {
            R.string.str_action_none, R.string.str_action_home, R.string.str_action_back,
            R.string.str_action_recent, R.string.str_action_brightness, R.string.str_action_sound,
            R.string.str_action_lock, R.string.str_action_timeout, R.string.str_action_bluetooth,
            R.string.str_action_volume, R.string.str_action_flashlight, R.string.str_action_wifi,
            R.string.str_action_rotate, R.string.str_action_auto_brightness, R.string.str_action_empty,
            R.string.str_action_vibration, R.string.str_action_notifications, R.string.str_action_device,
            R.string.str_action_favorites, R.string.str_action_menu_back, R.string.str_action_boost,
            R.string.str_action_screenshot, R.string.str_action_power, R.string.str_action_quick_settings,
            R.string.str_action_camera, R.string.str_action_open_menu, R.string.str_action_hide_dot};

    /** Catalogue icons, indexed by action id. 12, 13 and 15 swap in their "off" icon. */
    private static final int[] ICONS = {
            R.drawable.ic_action_none, R.drawable.ic_action_home, R.drawable.ic_action_back,
            R.drawable.ic_action_recent, R.drawable.ic_action_brightness, R.drawable.ic_action_sound,
            R.drawable.ic_action_lock, R.drawable.ic_action_timeout, R.drawable.ic_action_bluetooth,
            R.drawable.ic_action_volume, R.drawable.ic_action_flashlight, R.drawable.ic_action_wifi,
            R.drawable.ic_action_rotate_on, R.drawable.ic_action_auto_brightness_on, R.drawable.ic_action_favorite_add,
            R.drawable.ic_action_vibration_on, R.drawable.ic_action_notifications, R.drawable.ic_action_device,
            R.drawable.ic_action_favorites, R.drawable.ic_action_menu_back, R.drawable.ic_action_boost,
            R.drawable.ic_action_screenshot, R.drawable.ic_action_power, R.drawable.ic_action_quick_settings,
            R.drawable.ic_action_camera, R.drawable.ic_action_open_menu, R.drawable.ic_action_hide_dot};

    /** Screen brightness steps (0..255): low, medium, full. */
    private static final int[] BRIGHTNESS_STEPS = {30, 128, 255};

    /** Screen timeout steps in ms: 15 s, 30 s, 1 min, 10 min. */
    private static final int[] TIMEOUT_STEPS = {15000, 30000, 60000, 600000};

    /**
     * Parallel to TIMEOUT_STEPS: entry i names step i, so the two arrays must keep the same length
     * and order.
     */
    private static final int[] TIMEOUT_LABELS = {
            R.string.str_timeout_15s, R.string.str_timeout_30s, R.string.str_timeout_1m, R.string.str_timeout_10m};

    /** The torch state as last set here; the camera API has no getter for it. */
    private static boolean torchOn = false;

    /**
     * Kept so getIcon can load the resource icon later, when it is drawn.
     */
    private Context context;
    private String label;
    private int iconRes;
    /**
     * Set only for apps that resolved; when null, getIcon falls back to iconRes.
     */
    private Drawable icon;
    private int type;
    private String value;

    public ShortcutItem(Context context, String label, int iconRes, int type, String value) {
        this.context = context;
        this.label = label;
        this.iconRes = iconRes;
        this.type = type;
        this.value = value;
    }

    /**
     * Builds the item for a stored type and value. An app that is no longer installed gets an
     * empty label and the system's default app icon.
     */
    public static ShortcutItem createItem(Context context, int type, String value) {
        if (type == 1) {
            ShortcutItem item = new ShortcutItem(context, "", android.R.drawable.sym_def_app_icon, type, value);
            // Only a value with exactly one colon resolves; null, "pkg" or "a:b:c" keep the empty
            // label and default icon.
            String[] names = value == null ? new String[0] : value.split(":");
            if (names.length == 2) {
                PackageManager pm = context.getPackageManager();
                try {
                    ActivityInfo info = pm.getActivityInfo(new ComponentName(names[0], names[1]), 0);
                    item.label = info.loadLabel(pm).toString();
                    item.icon = info.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            return item;
        }

        // Every non-app type goes through actionId, which keeps id inside LABELS; ICONS has the
        // same length, so both lookups stay in range.
        int id = actionId(value);
        String label = context.getString(LABELS[id]);
        int iconRes = ICONS[id];
        ContentResolver resolver = context.getContentResolver();
        switch (id) {
            // Vibrate and silent get their own labels; normal and any other ringer mode get the
            // normal label.
            case 5:
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int mode = audio.getRingerMode();
                if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                    label = context.getString(R.string.str_ringer_vibrate);
                } else if (mode == AudioManager.RINGER_MODE_SILENT) {
                    label = context.getString(R.string.str_ringer_silent);
                } else {
                    label = context.getString(R.string.str_ringer_normal);
                }
                break;
            case 12:
                // A missing rotation setting reads as 0, so it shows the off icon.
                if (Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    iconRes = R.drawable.ic_action_rotate_off;
                }
                break;
            case 13:
                // A missing brightness mode counts as manual, so auto-brightness then shows its
                // off icon.
                if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    iconRes = R.drawable.ic_action_auto_brightness_off;
                }
                break;
            case 15:
                // A missing haptic setting reads as 0 and shows the off icon.
                if (Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 0) {
                    iconRes = R.drawable.ic_action_vibration_off;
                }
                break;
            default:
                break;
        }
        // Catalogue items leave icon null, so getIcon loads iconRes.
        return new ShortcutItem(context, label, iconRes, type, value);
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * App icons are loaded once in createItem; catalogue icons are fetched from resources again on
     * each call.
     */
    public Drawable getIcon() {
        if (icon != null) {
            return icon;
        }
        return context.getResources().getDrawable(iconRes);
    }

    /**
     * Two nulls are the same; otherwise both must exist with equal type and value.
     */
    public static boolean isSameItem(ShortcutItem a, ShortcutItem b) {
        if (a == null || b == null) {
            // Both null gives true; exactly one null gives false.
            return a == b;
        }
        if (a.type != b.type) {
            return false;
        }
        // Values are compared by content, with null equal only to null.
        return a.value == null ? b.value == null : a.value.equals(b.value);
    }

    /**
     * Long press: opens the system settings screen that belongs to the action, if it has one.
     */
    public static void openSettings(Context context, int index, ShortcutItem item) {
        // Apps have no settings page of their own, so a long press on one does nothing.
        if (item.type == 1) {
            return;
        }
        String action;
        // Ids not listed, including 0 and any unknown value, return without starting anything; 16,
        // 17, 22 and 23 share the top-level settings screen.
        switch (actionId(item.value)) {
            case 1:
                action = Settings.ACTION_HOME_SETTINGS;
                break;
            case 4:
            case 7:
                action = Settings.ACTION_DISPLAY_SETTINGS;
                break;
            case 5:
            case 15:
                action = Settings.ACTION_SOUND_SETTINGS;
                break;
            case 6:
                action = Settings.ACTION_SECURITY_SETTINGS;
                break;
            case 8:
                action = Settings.ACTION_BLUETOOTH_SETTINGS;
                break;
            case 11:
                action = Settings.ACTION_WIFI_SETTINGS;
                break;
            case 16:
            case 17:
            case 22:
            case 23:
                action = Settings.ACTION_SETTINGS;
                break;
            default:
                return;
        }
        startActivity(context, new Intent(action));
    }

    /**
     * Runs the item: launches an app (type 1) or performs a catalogue action (types 0 and 2).
     * Menu commands (type 3) and the dot's own actions 25 and 26 are handled by the caller, and so
     * are the permission checks. index is the item's slot, used by the empty favourite (14).
     */
    public static void performAction(Context context, View view, int index, ShortcutItem item) {
        if (item.type == 1) {
            // A value without exactly one colon launches nothing, the same rule createItem uses.
            String[] names = item.value == null ? new String[0] : item.value.split(":");
            if (names.length == 2) {
                startActivity(context, new Intent().setComponent(new ComponentName(names[0], names[1])));
            }
            return;
        }
        // Menu commands never reach the switch below; ids that fall to its default, such as 0, 17
        // to 19, 25 and 26, also do nothing.
        if (item.type == 3) {
            return;
        }

        AppSettingsManager settings = AppSettingsManager.getInstance(context);
        ContentResolver resolver = context.getContentResolver();
        switch (actionId(item.value)) {
            case 1:
                performGlobalAction(context, AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case 2:
                performGlobalAction(context, AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 3:
                performGlobalAction(context, AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 4:
                // The mode is forced to manual first so the level written next is the one the
                // screen uses.
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // A missing brightness reads as 0, so the first press sets 30.
                int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                        BRIGHTNESS_STEPS[nextStep(BRIGHTNESS_STEPS, brightness)]);
                break;
            case 5:
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int mode = audio.getRingerMode();
                // Cycles normal to vibrate to silent and back to normal; any other mode goes to
                // normal.
                if (mode == AudioManager.RINGER_MODE_NORMAL) {
                    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                break;
            case 6:
                lockScreen(context, settings);
                break;
            case 7:
                int timeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0);
                // For example 45000 ms picks step 2, so the timeout becomes 60000 and the toast
                // shows the one-minute label; 600000 or more wraps to 15000.
                int step = nextStep(TIMEOUT_STEPS, timeout);
                Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUT_STEPS[step]);
                Toast.makeText(context, context.getString(R.string.str_timeout_toast,
                        context.getString(TIMEOUT_LABELS[step])), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                startActivity(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case 9:
                AudioManager volume = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // ADJUST_SAME with FLAG_SHOW_UI only shows the media volume panel without changing
                // the level.
                volume.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case 10:
                toggleTorch(context);
                break;
            case 11:
                startActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 12:
                // toggleSetting turns any value other than 0 into 0, and 0 into 1.
                toggleSetting(resolver, Settings.System.ACCELEROMETER_ROTATION, 0, 1);
                break;
            case 13:
                toggleSetting(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                break;
            case 14:
                // index is the zero-based slot while PickUpActionActivity treats only values above
                // 0 as a slot, hence the plus one.
                startActivity(context, new Intent(context, PickUpActionActivity.class)
                        .putExtra("favor_position", index + 1));
                break;
            case 15:
                toggleSetting(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0, 1);
                break;
            case 16:
                performGlobalAction(context, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 20:
                settings.cleanUpRam(context);
                break;
            case 21:
                // Without a connected service no notification is shown and no capture starts; the
                // user is sent to the accessibility settings instead.
                MyAccessibilityService service = connectedService(context);
                if (service != null) {
                    settings.showSavingScreenshotNotification(context);
                    service.saveScreenshot();
                }
                break;
            case 22:
                performGlobalAction(context, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 23:
                performGlobalAction(context, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 24:
                startActivity(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
                break;
            default:
                break;
        }
    }

    /**
     * The action id in a type 0/2/3 value. A missing, non-numeric or unknown value counts as 0,
     * "None".
     */
    private static int actionId(String value) {
        if (AppUtils.isEmpty(value)) {
            return 0;
        }
        try {
            int id = Integer.parseInt(value);
            // Out-of-range numbers, such as "99" or "-1", also fall back to 0.
            return id >= 0 && id < LABELS.length ? id : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Index of the first step above current, wrapping to the first step after the last one. For
     * example a brightness of 100 goes to 128, and 255 back to 30.
     */
    private static int nextStep(int[] steps, int current) {
        // Steps must be ascending; a value equal to a step moves on to the next one, so 128 goes
        // to 255.
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] > current) {
                return i;
            }
        }
        return 0;
    }

    private static void toggleSetting(ContentResolver resolver, String name, int off, int on) {
        // A missing setting reads as off, so the first toggle turns it on.
        int current = Settings.System.getInt(resolver, name, off);
        Settings.System.putInt(resolver, name, current == off ? on : off);
    }

    /**
     * The service, when the user has enabled it and the system has connected it. Otherwise the
     * accessibility settings are opened and null is returned.
     */
    private static MyAccessibilityService connectedService(Context context) {
        MyAccessibilityService service = MyAccessibilityService.getInstance();
        // Both the enabled flag and a live instance are needed; either one alone sends the user to
        // the settings screen.
        if (!AppSettingsManager.getInstance(context).isAccessibilityServiceEnabled() || service == null) {
            startActivity(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            return null;
        }
        return service;
    }

    private static void performGlobalAction(Context context, int action) {
        MyAccessibilityService service = connectedService(context);
        // When no service is connected, the only effect is the settings screen opened by
        // connectedService.
        if (service != null) {
            service.performGlobalAction(action);
        }
    }

    /**
     * Starts the screensaver when it is enabled and available, else locks through the device
     * admin, or asks the user to activate the admin first.
     */
    private static void lockScreen(Context context, AppSettingsManager settings) {
        if (settings.isShowScreensaver() && AppUtils.isScreenSaverAvailable(context)) {
            // The screensaver is started by naming its system UI component directly.
            startActivity(context, new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.android.systemui", "com.android.systemui.Somnambulator"));
            return;
        }
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        // When the admin is not active, this press only asks the user to activate it, and the
        // screen stays on; a later press locks it.
        if (policyManager.isAdminActive(admin)) {
            policyManager.lockNow();
        } else {
            startActivity(context, new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                    .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.str_admin_explanation)));
        }
    }

    /**
     * Switches the torch of the first camera with a flash. The torch needs API 23.
     */
    private static void toggleTorch(Context context) {
        // Below API 23 nothing happens and torchOn stays as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Only the first camera reporting a flash is switched; cameras without one, or with no
            // flash information, are skipped.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraManager.setTorchMode(id, !torchOn);
                    // Flipped only after setTorchMode returns, so a CameraAccessException leaves
                    // the stored state unchanged.
                    torchOn = !torchOn;
                    return;
                }
            }
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every start here may come from a service or the application, so each gets NEW_TASK.
     */
    private static void startActivity(Context context, Intent intent) {
        // The flag is added to the caller's intent object itself, not to a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
