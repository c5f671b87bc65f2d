/*
 * Marks the assistive feature enabled in preferences and starts MainAppService, for whatever
 * broadcast reaches it, since the action is never checked.
 */
package com.zendevel.easytouchpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.preferences.PreferenceHelper;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context.getApplicationContext());
        preferenceHelper.putBoolean("enable_assisitive", true);
        Intent service = new Intent(context.getApplicationContext(), MainAppService.class)
                .setAction("com.zendevel.easytouchpro.assistive_start_action");
        // The start action makes onStartCommand apply the saved locale and post the foreground
        // notification before the overlay is shown.
        context.startService(service);
    }

}
