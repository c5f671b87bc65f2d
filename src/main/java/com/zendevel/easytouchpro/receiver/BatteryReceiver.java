/*
 * Opens the charging screen activity when power is connected, but only while the charge-screen
 * setting is on.
 */
package com.zendevel.easytouchpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendevel.easytouchpro.activity.ChargeScreenActivityOld;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The setting is checked before the action, so with it off no power broadcast does
        // anything here.
        if (!AppSettingsManager.getInstance(context.getApplicationContext()).isShowBatteryCharging()) return;
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            Intent chargeScreen = new Intent(context.getApplicationContext(), ChargeScreenActivityOld.class);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP closes
            // anything above an existing charge screen in its task.
            chargeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(chargeScreen);

        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

        }
    }

}
