package com.control.panel.center.os11.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Makes the app a device administrator with the force-lock policy (res/xml/device_admin.xml), so
 * the panel can call DevicePolicyManager.lockNow.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
