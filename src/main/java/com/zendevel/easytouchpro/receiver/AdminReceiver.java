package com.zendevel.easytouchpro.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin with the force-lock policy (res/xml/device_admin.xml), so the lock action can call
 * DevicePolicyManager.lockNow().
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
