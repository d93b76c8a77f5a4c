package com.control.panel.center.os11.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class SettingsUtils {

    /**
     * WifiManager.isWifiApEnabled is hidden, so it is called by reflection. False when the hotspot
     * state can't be read.
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }
}
