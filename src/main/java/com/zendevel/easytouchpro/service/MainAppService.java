/*
 * Runs as a sticky foreground service that shows and hides the floating touch overlay through
 * TouchDotController, driven by action strings sent to onStartCommand. The start action applies
 * the saved language, posts an ongoing notification, records the feature as enabled and shows the
 * overlay; the stop action reverses this and stops the service. The enabled flag in
 * AppSettingsManager decides restarts: onDestroy schedules the start action one second later only
 * while the flag is still set, and CrashRestarter does so after a crash. While it runs, a
 * screen-off receiver opens the charging screen if the device is charging.
 */
package com.zendevel.easytouchpro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.activity.ChargeScreenActivityOld;
import com.zendevel.easytouchpro.activity.MainActivity;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.utils.AppUtils;
import com.zendevel.easytouchpro.utils.CrashRestarter;
import com.zendevel.easytouchpro.view.TouchDotController;

import java.util.Locale;
import java.util.Random;

public class MainAppService extends Service {
    /**
     * Picked once when the class loads and reused by every startForeground call, so repeated
     * starts update one notification instead of adding new ones.
     */
    public static final int notificationId = new Random(System.currentTimeMillis()).nextInt() + 1000;
    private static final String TAG = "MainAppService";
    private TouchDotController overlayManager;
    private AppSettingsManager settings;
    /**
     * Registered at runtime in onCreate because the system delivers ACTION_SCREEN_OFF only to
     * runtime-registered receivers; unregistered in onDestroy.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                return;
            if (!AppSettingsManager.getInstance(getApplicationContext()).isShowBatteryCharging())
                return;
            // Opens the charge screen each time the screen turns off while isCharging holds, using
            // the same launch flags as BatteryReceiver.
            if (isCharging(context.getApplicationContext())) {
                Intent chargeScreen = new Intent(context.getApplicationContext(), ChargeScreenActivityOld.class);
                chargeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(chargeScreen);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Installing the crash handler first means an exception anywhere later in this service
        // also schedules a restart.
        CrashRestarter.init(this);
        settings = AppSettingsManager.getInstance(this);
        overlayManager = TouchDotController.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates this sticky service after killing it; no
        // action runs then.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if (AppUtils.isBlank(action)) return START_STICKY;
        switch (action) {
            // The locale is updated before startAssistive so the notification strings read through
            // getString come out in the chosen language.
            case "com.zendevel.easytouchpro.assistive_start_action": {
                updateLocale();
                startAssistive();
                break;
            }
            case "com.zendevel.easytouchpro.assistive_stop_action": {
                stopAssistive();
                break;
            }
            // Same as the start action except that the current locale is kept.
            case "com.zendevel.easytouchpro.assistive_notify_action": {
                startAssistive();
                break;
            }
            case "com.zendevel.easytouchpro.assistive_refreshicon_action": {
                overlayManager.refreshTouchDot();
                break;
            }
            case "com.zendevel.easytouchpro.assistive_reloadpanel_action": {
                overlayManager.resumeMenu();
                break;
            }
            default:

        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // stopAssistive clears the flag before stopSelf, so a deliberate stop ends here, while any
        // other destruction with the flag still set brings the service back after 1000 ms.
        if (settings.isAssistiveEnabled()) {
            // Schedule a restart of the service shortly after it is destroyed
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent restartService = new Intent(getApplicationContext(), MainAppService.class).setAction("com.zendevel.easytouchpro.assistive_start_action");
            // This intent has the same component and action as the one CrashRestarter schedules,
            // so either path sends the same start action.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartService, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null)
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
                        pendingIntent);
        }
        super.onDestroy();
        unregisterReceiver(screenOffReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any saved language containing "vi" maps to Vietnamese and everything else to English,
        // e.g. "vi_VN" gives "vi" and "fr" gives "en".
        String language = (settings.getLanguage().contains("vi") ? "vi" : "en");

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // The incoming config is changed in place so the overlay below re-lays out with the forced
        // locale rather than the system one.
        newConfig.locale = locale;
        getApplicationContext().getResources().updateConfiguration(newConfig, getApplicationContext().getResources().getDisplayMetrics());

        overlayManager.onConfigurationChanged(newConfig);
    }

    public void startAssistive() {
        String foregroundTitle = getString(R.string.str_notification_foreground_content);
        showForegroundNotification(foregroundTitle);
        // Setting the flag here is what later lets onDestroy schedule a restart.
        settings.setAssistiveEnabled(true);
        overlayManager.show();
    }


    public void stopAssistive() {
        settings.setAssistiveEnabled(false);
        overlayManager.dismiss();

        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }


    private void showForegroundNotification(String contentText) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification opens MainActivity in a fresh task, clearing any existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "ZendeVel_ID";
        // Channels exist only from API 26; creating one whose id already exists keeps the existing
        // channel, so repeated starts do not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ZendeVel", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("This is ZendeVel channel");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            // Minimum importance with secret visibility keeps the notification out of the status
            // bar and hidden on the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Set the info for the views that show in the notification panel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.str_notification_foreground_title))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_small_notification)
                .setLargeIcon(Bitmap.createScaledBitmap(icon,
                        (int) getResources().getDimension(R.dimen.size_notification),
                        (int) getResources().getDimension(R.dimen.size_notification),
                        true
                ))
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setOngoing(true);

        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR together with setOngoing keeps the notification from being removed by
        // clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Promotes the service to the foreground, which makes the system far less likely to kill
        // it while the overlay shows.
        startForeground(notificationId, notification);

    }

    private boolean isCharging(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        // True if the status is charging or the plug is USB or AC; e.g. a full battery on AC has
        // status full but still counts through acCharge, while a missing extra reads as -1 and
        // matches none.
        return usbCharge || acCharge || isCharging;
    }

    private void updateLocale() {
        String language = (settings.getLanguage().contains("vi") ? "vi" : "en");

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // A blank Configuration carrying only the locale is used here, unlike
        // onConfigurationChanged, which edits the incoming one.
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }
}
