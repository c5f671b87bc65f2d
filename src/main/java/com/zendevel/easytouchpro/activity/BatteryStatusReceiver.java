/*
 * Keeps the charging screen's battery and clock views current from system broadcasts, writing
 * straight into fields and views of the activity it was built with. A battery-changed intent is
 * turned into a percentage and a status, and both are stored on the activity, drawn into its text,
 * progress bar and label, then passed to the activity's static applyBatteryStatus. Time-tick,
 * time-changed and timezone-changed broadcasts only ask the activity to redraw its clock.
 */
package com.zendevel.easytouchpro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zendevel.easytouchpro.R;

/**
 * Refreshes the charging screen from battery and time broadcasts.
 */
class BatteryStatusReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver writes into; its views must already exist before any broadcast
     * arrives.
     */
    private ChargeScreenActivityOld activity;

    BatteryStatusReceiver(ChargeScreenActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // The level is turned into a percentage of the scale, e.g. 20 of 50 gives 40.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, activity.defaultLevel);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A zero or negative scale would break the division, so the level is then shown as it
            // is.
            int percent = scale > 0 ? level * 100 / scale : level;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Stored before the views are updated, so the activity holds the newest status.
            activity.lastStatus = status;
            activity.percentText.setText(activity.getString(R.string.charge_percent, percent));
            activity.batteryProgress.setProgress(percent);
            // Every status other than charging or full, including unknown and not-charging, shows
            // the discharging label.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                activity.chargingLabel.setText(R.string.charge_status_charging);
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                activity.chargingLabel.setText(R.string.charge_status_full);
            } else {
                activity.chargingLabel.setText(R.string.charge_status_discharging);
            }
            ChargeScreenActivityOld.applyBatteryStatus(activity, percent, status);
        } else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            activity.updateClock();
        }
    }
}
