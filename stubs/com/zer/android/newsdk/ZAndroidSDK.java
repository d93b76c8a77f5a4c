/*
 * Stand-in for the ad network's SDK, which no package registry serves: no ad service is rebuilt
 * here, so starting it does nothing.
 */
package com.zer.android.newsdk;

import android.content.Context;

public class ZAndroidSDK {

    public static void init(Context context) {
    }
}
