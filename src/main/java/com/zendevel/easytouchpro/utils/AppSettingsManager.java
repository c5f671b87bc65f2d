/*
 * Keeps the app's settings in a PreferenceHelper store behind one shared instance. On first run it
 * seeds default shortcut slots, and it reads and writes slot, gesture and touch-dot values under
 * fixed string keys. It rebuilds ShortcutItem maps from stored type/data pairs. It owns one
 * notification channel and notification id 1: a "saving" notice goes up first, and the
 * captured-screenshot notice replaces it after the media scanner has indexed the file. Other
 * helpers check the accessibility settings, kill background processes and report the memory freed,
 * enable views recursively, and show an overlay tip dialog.
 */
package com.zendevel.easytouchpro.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.activity.DeviceAdministratorActivity;
import com.zendevel.easytouchpro.activity.NotifyScreenshotCompletedActivity;
import com.zendevel.easytouchpro.service.MyAccessibilityService;
import com.zendevel.easytouchpro.utils.preferences.PreferenceHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppSettingsManager {

    private @SuppressWarnings("unused")
    static final String TAG = "AppSettingsManager";

    /**
     * The single shared instance, created lazily under instanceLock by getInstance and never
     * reset.
     */
    private static AppSettingsManager instance = null;

    private static final Object instanceLock = new Object();


    /**
     * Always holds the application context, so the long-lived singleton does not keep an Activity
     * alive.
     */
    private Context context = null;
    private PreferenceHelper preferences = null;

    private NotificationManager notificationManager = null;
    private WindowManager windowManager = null;

    /**
     * Display size measured once in the constructor; the default touch-dot position is derived
     * from it.
     */
    private Point screenSize = new Point();

    /**
     * The same id is used to create the channel on API 26+ and in every NotificationCompat builder
     * here, so the notifications land on that channel.
     */
    private String channelId = "ZendeVel_ID";
    /**
     * Kept between calls so showTipDialog can refuse to open a second dialog while one is still
     * showing.
     */
    private Dialog tipDialog;


    /**
     * Locking on instanceLock makes construction happen once even with concurrent callers. Later
     * calls ignore their context argument and return the first instance.
     */
    public static AppSettingsManager getInstance(Context context) {

        synchronized (instanceLock) {
            if (instance == null)
                instance = new AppSettingsManager(context);
        }
        return instance;
    }

    /**
     * Order matters: preferences and the window manager must exist before the display is measured
     * and before first-run seeding writes through preferences.
     */
    private AppSettingsManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = PreferenceHelper
                .getInstance(this.context);

        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // High importance lets these screenshot notices appear as heads-up; lights, vibration
            // and the launcher badge are switched off.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Screenshot capture", importance);
            mChannel.setDescription("This is ZendeVel channel for Screenshot");
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            // getSystemService may return null, so the channel is only registered when a manager
            // was obtained.
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // Fills screenSize for the touch-dot defaults; for example, a 1080x1920 display gives a
        // default x of 1080 and a default y of 960.
        windowManager.getDefaultDisplay().getSize(screenSize);

        // "first_launch_app" reads false until it is stored, so this block runs once per
        // preference store: defaults are written, the three maps are built from them, and the flag
        // is set true so later constructions skip the seeding.
        if(!isFirstLaunch()) {
            initDefaultValues();
            loadMainItems();
            loadSettingItems();
            loadFavorItems();

            setFirstLaunch(true);
        }
    }

    /**
     * Overwrites whatever the slots already hold, so calling it after setup replaces the user's
     * choices with the defaults.
     */
    private void initDefaultValues() {
        setDefaultMainItems();
        setDefaultSettingItems();
        setDefaultFavorItems();
    }

    /**
     * Slot i is stored as an int under "main_item_type"+i and a string under "main_item_data"+i.
     * Only slots 1 to 6 are seeded, which matches the default panel size of 6.
     */
    public void setDefaultMainItems() {
        preferences.putInt("main_item_type1", 2);
        preferences.putInt("main_item_type2", 3);
        preferences.putInt("main_item_type3", 2);
        preferences.putInt("main_item_type4", 2);
        preferences.putInt("main_item_type5", 2);
        preferences.putInt("main_item_type6", 3);

        preferences.putString("main_item_data1", String.valueOf(16));
        preferences.putString("main_item_data2", String.valueOf(18));
        preferences.putString("main_item_data3", String.valueOf(5));
        preferences.putString("main_item_data4", String.valueOf(1));
        preferences.putString("main_item_data5", String.valueOf(6));
        preferences.putString("main_item_data6", String.valueOf(17));
    }

    /**
     * Same key scheme with the "setting_item_" prefix; all six slots get type 2 and differing data
     * values.
     */
    public void setDefaultSettingItems() {
        preferences.putInt("setting_item_type1", 2);
        preferences.putInt("setting_item_type2", 2);
        preferences.putInt("setting_item_type3", 2);
        preferences.putInt("setting_item_type4", 2);
        preferences.putInt("setting_item_type5", 2);
        preferences.putInt("setting_item_type6", 2);

        preferences.putString("setting_item_data1", String.valueOf(12));
        preferences.putString("setting_item_data2", String.valueOf(13));
        preferences.putString("setting_item_data3", String.valueOf(10));
        preferences.putString("setting_item_data4", String.valueOf(15));
        preferences.putString("setting_item_data5", String.valueOf(9));
        preferences.putString("setting_item_data6", String.valueOf(4));
    }

    /**
     * Only favourite slot 5 is seeded; the other favourite slots stay unset, and loadFavorItems
     * fills them with its placeholder item.
     */
    private void setDefaultFavorItems() {
        preferences.putInt("favor_item_type5", 3);
        preferences.putString("favor_item_data5", String.valueOf(19));
    }

    /**
     * Returns an insertion-ordered map keyed 1..getPanelItemSize(). A slot whose stored type is 0
     * or absent maps to null, meaning an empty slot. If the panel size is raised above 6, the
     * extra unseeded slots read type 0 and come back as null.
     */
    public Map<Integer, ShortcutItem> loadMainItems() {

        Map<Integer, ShortcutItem> mainItems = new LinkedHashMap<Integer, ShortcutItem>();
        for (int i = 1; i <= getPanelItemSize(); i++) {

            int type = preferences.getInt("main_item_type" + i, 0);
            String data = preferences.getString("main_item_data" + i, "");
            if (type == 0) {
                mainItems.put(i, null);
            } else {
                ShortcutItem item = ShortcutItem.createItem(context, type, data);
                mainItems.put(i, item);
            }
        }

        return mainItems;
    }

    /**
     * Mirrors loadMainItems but is bounded by getSettingItemSize() and uses the "setting_item_"
     * keys, so empty slots also map to null.
     */
    public Map<Integer, ShortcutItem> loadSettingItems() {

        Map<Integer, ShortcutItem> settingItems = new LinkedHashMap<Integer, ShortcutItem>();
        for (int i = 1; i <= getSettingItemSize(); i++) {

            int type = preferences.getInt("setting_item_type" + i, 0);
            String data = preferences.getString("setting_item_data" + i, "");
            if (type == 0) {
                settingItems.put(i, null);
            } else {
                ShortcutItem item = ShortcutItem.createItem(context, type, data);
                settingItems.put(i, item);
            }
        }

        return settingItems;
    }

    /**
     * Always reads exactly nine slots. Unlike the other loaders, an empty slot does not map to
     * null: it gets the item built from type 2 and data "14".
     */
    public Map<Integer, ShortcutItem> loadFavorItems() {

        Map<Integer, ShortcutItem> favorItems = new LinkedHashMap<Integer, ShortcutItem>();
        for (int i = 1; i <= 9; i++) {

            int type = preferences.getInt("favor_item_type" + i, 0);
            String data = preferences.getString("favor_item_data" + i, "");
            if (type == 0) {
                ShortcutItem shortcutItem = ShortcutItem.createItem(context, 2, "14");
                favorItems.put(i, shortcutItem);
            } else {
                ShortcutItem item = ShortcutItem.createItem(context, type, data);
                favorItems.put(i, item);
            }
        }

        return favorItems;
    }

    /**
     * Null data clears the slot by storing type 0 and empty data, which the loaders read as empty,
     * and the type argument is ignored. For example, saveMainItem(3, 2, null) stores
     * main_item_type3 = 0.
     */
    public void saveMainItem(int postion, int type, String data) {

        if (data == null) {
            preferences.putInt("main_item_type" + postion, 0);
            preferences.putString("main_item_data" + postion, "");
        } else {
            preferences.putInt("main_item_type" + postion, type);
            preferences.putString("main_item_data" + postion, data);
        }
    }

    /**
     * Same clearing rule as saveMainItem, applied to the "setting_item_" keys that
     * loadSettingItems reads.
     */
    public void saveSettingItem(int postion, int type, String data) {

        if (data == null) {
            preferences.putInt("setting_item_type" + postion, 0);
            preferences.putString("setting_item_data" + postion, "");
        } else {
            preferences.putInt("setting_item_type" + postion, type);
            preferences.putString("setting_item_data" + postion, data);
        }
    }

    /**
     * Each gesture stores a type/data pair, which the matching getter reads back through
     * ShortcutItem.createItem.
     */
    public void saveOneTouchAction(int type, String value) {
        this.preferences.putInt("one_touch_type", type);
        this.preferences.putString("one_touch_data", value);
    }

    public void saveDoubleTouchAction(int type, String value) {
        this.preferences.putInt("double_touch_type", type);
        this.preferences.putString("double_touch_data", value);
    }

    public void saveLongPressAction(int type, String value) {
        this.preferences.putInt("long_press_type", type);
        this.preferences.putString("long_press_data", value);
    }

    /**
     * With nothing saved, type 0 and data "25" are used. The item is still built through
     * createItem even for type 0, unlike the slot loaders, which turn type 0 into null.
     */
    public ShortcutItem getOneTouchAction() {
        int type = preferences.getInt("one_touch_type", 0);
        String data = preferences.getString("one_touch_data", String.valueOf(25));

        return ShortcutItem.createItem(context, type, data);
    }

    /**
     * Defaults differ from the other gestures: type 2 with data "0".
     */
    public ShortcutItem getDoubleTouchAction() {
        int type = preferences.getInt("double_touch_type", 2);
        String data = preferences.getString("double_touch_data", String.valueOf(0));

        return ShortcutItem.createItem(context, type, data);
    }

    /**
     * Defaults to type 0 with data "26" when no long-press action was saved.
     */
    public ShortcutItem getLongPressAction() {
        int type = preferences.getInt("long_press_type", 0);
        String data = preferences.getString("long_press_data", String.valueOf(26));

        return ShortcutItem.createItem(context, type, data);
    }

    /**
     * Returns false until setFirstLaunch(true) is called; the constructor seeds defaults only
     * while this returns false.
     */
    public boolean isFirstLaunch() {
        return preferences.getBoolean("first_launch_app", false);
    }

    public void setFirstLaunch(boolean value) {
        preferences.putBoolean("first_launch_app", value);
    }

    public void setDontShowAgain(boolean value) {
        preferences.putBoolean("dont_show_again", value);
    }

    public boolean isRootEnabled() {
        return preferences.getBoolean("enable_root", false);
    }

    public void setRootEnabled(boolean value) {
        preferences.putBoolean("enable_root", value);
    }

    /**
     * Defaults to true, unlike most flags here. The key string must stay exactly as written, or
     * previously saved values are no longer found.
     */
    public boolean isAssistiveEnabled() {
        return preferences.getBoolean("enable_assisitive", true);
    }

    public void setAssistiveEnabled(boolean value) {
        preferences.putBoolean("enable_assisitive", value);
    }

    /**
     * With no saved position, the dot defaults to the full screen width horizontally and half the
     * screen height vertically, both measured at construction.
     */
    public int getTouchDotPosX() {
        return preferences.getInt("touch_dot_pos_x", screenSize.x);
    }

    public int getTouchDotPosY() {
        return preferences.getInt("touch_dot_pos_y", screenSize.y / 2);
    }

    /**
     * The upper bound of the slot indexes loadMainItems reads; the loop re-reads it on each
     * iteration.
     */
    public int getPanelItemSize() {
        return preferences.getInt("panel_item_size", 6);
    }

    public void setPanelItemSize(int value) {
        preferences.putInt("panel_item_size", value);
    }

    public int getSettingItemSize() {
        return preferences.getInt("setting_item_size", 6);
    }

    public void setSettingItemSize(int value) {
        preferences.putInt("setting_item_size", value);
    }

    public int getTouchDotSize() {
        return preferences.getInt("touch_dot_size", 53);
    }

    public void setTouchDotSize(int value) {
        preferences.putInt("touch_dot_size", value);
    }

    public int getTouchDotTransparency() {
        return preferences.getInt("touch_dot_transparency", 220);
    }

    public void setTouchDotTransparency(int value) {

        preferences.putInt("touch_dot_transparency", value);
    }

    public void setTouchDotPosition(int x, int y) {
        preferences.putInt("touch_dot_pos_x", x);
        preferences.putInt("touch_dot_pos_y", y);
    }

    public boolean isPremium() {
        return preferences.getBoolean("premium_value", false);
    }

    public void setPremium(boolean value) {
        preferences.putBoolean("premium_value", value);
    }

    /**
     * When no colour is stored, the default comes from the color_panel_default resource, looked up
     * on every call.
     */
    public int getTouchPanelColor() {
        return preferences.getInt("touch_panel_color", context.getResources().getColor(R.color.color_panel_default));
    }

    public void setTouchPanelColor(int value) {
        preferences.putInt("touch_panel_color", value);
    }

    /**
     * Stores a drawable resource id as a plain int, with theme_circle as the default.
     */
    public Integer getTouchDotIconSelected() {

        return preferences.getInt("touch_dot_icon_selected", R.drawable.theme_circle);
    }

    /**
     * Unboxing with intValue() throws NullPointerException when value is null.
     */
    public void setTouchDotIconSelected(Integer value) {

        preferences.putInt("touch_dot_icon_selected", value.intValue());
    }

    public void setShowBatteryCharging(boolean value) {
        preferences.putBoolean("show_battery_charging", value);
    }

    public void setShowScreensaver(boolean value) {
        preferences.putBoolean("show_screensaver", value);
    }

    public boolean isShowScreensaver() {
        return preferences.getBoolean("show_screensaver", true);
    }

    public boolean isShowBatteryCharging() {
        return preferences.getBoolean("show_battery_charging", true);
    }

    public boolean isFixedPosition() {
        return preferences.getBoolean("fixed_position", false);
    }

    public void setFixedPosition(boolean value) {
        preferences.putBoolean("fixed_position", value);
    }

    /**
     * Uses the key "the_first_time_launch_app", which is separate from "first_launch_app"; both
     * default to false.
     */
    public void setTheFirstTimeLaunch(boolean value) {
        preferences.putBoolean("the_first_time_launch_app", value);
    }

    public boolean isTheFirstTimeLaunch() {
        return preferences.getBoolean("the_first_time_launch_app", false);
    }

    public void setLanguage(String language) {
        preferences.putString("language", language);
    }

    /**
     * With no stored choice, returns "vi" when the device locale's language is "vi", and "en" for
     * every other language.
     */
    public String getLanguage() {
        return preferences.getString("language", Locale.getDefault().getLanguage().equals("vi") ? "vi" : "en");
    }


    /**
     * Returns true only when two secure settings agree. The global accessibility switch must read
     * 1, and the colon-separated enabled-services list must contain
     * "<package>/<MyAccessibilityService class name>", compared ignoring case.
     */
    public boolean isAccessibilityServiceEnabled() {
        String prefString = context.getPackageName() + "/" + MyAccessibilityService.class.getName();
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the exception is swallowed, accessibilityEnabled stays 0,
            // and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {

        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {

            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The enabled-services setting can be null when no service has ever been enabled, and
            // the method then returns false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();
                    if (accessabilityService.equalsIgnoreCase(prefString)) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Measures available memory, asks the system to kill the background processes of installed
     * non-system apps other than this one, then measures again 400 ms later and toasts the
     * difference.
     */
    public void cleanUpRam(final Context context) {

        final Context appContext = context.getApplicationContext();

        // Get available RAM before releasing (in Mb)
        final long memoryBefore = MemoryUtils.getAvailableMemory(context) / 1048576L;

        // Get total RAM in the device (in Mb)
        final long totalMemory = MemoryUtils.getTotalMemory() / 1048576L;

        //get a list of installed apps.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


        for (ApplicationInfo packageInfo : packages) {
            // ApplicationInfo.FLAG_SYSTEM is bit value 1, so masking leaves exactly 1 for system
            // apps, and those are skipped.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            // Compares the process name with this app's package so the app does not kill its own
            // process.
            if (packageInfo.processName.equals(context.getPackageName()))
                continue;

            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
        }

        // Used only as a 400 ms delay, with an empty onTick, so the second memory reading is taken
        // after the kills have had time to free memory.
        final CountDownTimer timer = new CountDownTimer(400, 5) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                final long memoryAfter = MemoryUtils.getAvailableMemory(appContext) / 1048576L;

                // A gain under 20 MB, including a negative one, shows the generic "released" text.
                // Otherwise the number is shown; for example, 800 MB before and 835 MB after gives
                // " 35 Mb".
                if (memoryAfter - memoryBefore < 20) {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.str_released), Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(appContext, appContext.getResources().getString(R.string.str_release_ram) + " " + (memoryAfter - memoryBefore) + " Mb", Toast.LENGTH_SHORT).show();
                }
            }
        };
        timer.start();

    }


    /**
     * Posts under id 1, the same id the captured notice and cancelNotification use, so the later
     * captured notice replaces this one.
     */
    public void showSavingScreenshotNotification(Context context) {
        String title = context.getString(R.string.str_saving_screenshot);

        // The launcher icon is scaled to the size_notification dimension on both sides for the
        // large icon, and the decoded bitmap is recycled after the notification is posted.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setTicker(title)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_crop_original_white_24dp)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int) context.getResources().getDimension(R.dimen.size_notification), (int) context.getResources().getDimension(R.dimen.size_notification), true))
                .setAutoCancel(true)
                .build();

        notificationManager.notify(1, notification);
        if (icon != null) {
            icon.recycle();
        }
    }

    /**
     * Builds the captured notice. Tapping it opens the image in a viewer, Share sends it as
     * image/png, and the second action opens NotifyScreenshotCompletedActivity with the file path
     * in the "path" extra.
     */
    private void showScreenshotCapturedNotification(Context context, String pathFile) {


        // decodeFile returns null when the file cannot be decoded; the notification then has no
        // large icon or big picture.
        Bitmap screenshot = BitmapFactory.decodeFile(pathFile);
        String title = context.getString(R.string.str_captured);

        // The file goes out as a content URI from the app's FileProvider, with read permission,
        // since Android 7+ refuses a file:// URI in an intent that leaves the app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(pathFile));

        //  create incoming new content intent
        Intent outputIntent = new Intent(Intent.ACTION_VIEW);
        outputIntent.setDataAndType(uri, "image/*");
        outputIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The three PendingIntents share request code 0 but differ in action or target component,
        // so they stay distinct. ONE_SHOT makes the tap-to-view intent usable only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, outputIntent, PendingIntent.FLAG_ONE_SHOT);


        //  create incoming share content intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share screen captured");

        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // UPDATE_CURRENT refreshes the extras of an existing matching share intent, so it carries
        // this screenshot's URI.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent(context, NotifyScreenshotCompletedActivity.class);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deleteIntent.putExtra("path", pathFile);
        // CANCEL_CURRENT discards any earlier pending delete intent, so the "path" extra always
        // names the current file.
        PendingIntent deleteFilePendingIntent = PendingIntent.getActivity(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.str_view_screenshot))
                .setSmallIcon(R.drawable.ic_crop_original_white_24dp)
                .setLargeIcon(screenshot)
                .setContentIntent(contentIntent)
                .addAction(R.drawable.transparent, context.getString(R.string.str_share), pendingIntent)
                .addAction(R.drawable.transparent, context.getString(R.string.str_delete_notifi), deleteFilePendingIntent)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(screenshot))
                .setAutoCancel(true)
                .build();

        notificationManager.notify(1, notification);
        if (screenshot != null) {
            screenshot.recycle();
        }
    }

    /**
     * Removes whichever screenshot notice currently holds id 1.
     */
    public void cancelNotification() {
        notificationManager.cancel(1);
    }

    /**
     * Asks the media scanner to index the file. When isSilent is false, the scan callback waits
     * one second and then shows the captured notice for the original path, not the path the
     * scanner reports.
     */
    public void scanScreenshotFile(final Context context, final String path, final boolean isSilent) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String pathFile, Uri uri) {
                if (!isSilent) {

                    SystemClock.sleep(1000);
                    showScreenshotCapturedNotification(context, path);
                }
            }
        });
    }

    /**
     * Walks the whole subtree, setting enabled on every view. Only ImageViews are dimmed, to 0.2
     * alpha when disabled and back to 1.0 when enabled.
     */
    public void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ImageView) {
            if (!enabled) {
                view.setAlpha(0.2f);
            } else {
                view.setAlpha(1.0f);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewEnabled(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Returns early while a dialog is showing; otherwise it builds a new dialog. The dialog uses
     * the application context, not the parameter, so it needs an overlay window type set before
     * show. The parameter is used only by the OK button.
     */
    public void showTipDialog(final Context context) {

        if(tipDialog != null && tipDialog.isShowing()) {

            return;
        }

        tipDialog = new Dialog(this.context.getApplicationContext());
        tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tipDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent


        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setContentView(R.layout.dialog_tip);

        // TYPE_APPLICATION_OVERLAY is required on API 26+, where TYPE_PHONE is no longer allowed
        // for overlays; older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }

        TextView txtNo = tipDialog.findViewById(R.id.btn_cancel);

        TextView txtOk = tipDialog.findViewById(R.id.btn_know);

        TextView txtContent = tipDialog.findViewById(R.id.txt_tips);

        // The fromHtml overload with a mode flag exists from API 24; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            txtContent.setText(Html.fromHtml(this.context.getResources().getString(R.string.str_tip_uninstall_2), Html.FROM_HTML_MODE_LEGACY));

        } else {

            txtContent.setText(Html.fromHtml(this.context.getResources().getString(R.string.str_tip_uninstall_2)));
        }

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                tipDialog.dismiss();

            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than an Activity. EXCLUDE_FROM_RECENTS keeps it out
                // of the recent-apps list.
                Intent intent = new Intent(context.getApplicationContext(), DeviceAdministratorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.getApplicationContext().startActivity(intent);

                tipDialog.dismiss();
            }
        });

        tipDialog.show();
    }


}
