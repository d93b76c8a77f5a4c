/*
 * Stand-in for the app's ad wrapper over the ad network's SDK, which no package registry serves:
 * no ad service is rebuilt here, so no ad is ever served. f shows no full-screen ad, and b
 * reports onError so that the caller hides its banner container.
 */
package com.control.panel.center.os11.utils;

import android.app.Activity;
import android.view.ViewGroup;

public class Ads {

    public static void f(Activity activity) {
    }

    public static void b(Activity activity, ViewGroup container, OnAdsListener listener) {
        listener.onError();
    }

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }
}
