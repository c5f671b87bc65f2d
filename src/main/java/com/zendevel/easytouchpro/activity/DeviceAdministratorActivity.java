package com.zendevel.easytouchpro.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zendevel.easytouchpro.receiver.AdminReceiver;

/**
 * Opened from the uninstall tip dialog. An active device admin cannot be uninstalled, so the
 * admin is removed first, then the system uninstall screen for this app is opened.
 */
public class DeviceAdministratorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, AdminReceiver.class);
        if (policyManager != null && policyManager.isAdminActive(admin)) {
            policyManager.removeActiveAdmin(admin);
        }

        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }
}
