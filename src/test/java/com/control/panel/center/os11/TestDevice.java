package com.control.panel.center.os11;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.control.panel.center.os11.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** What a test device holds: installed launcher apps, granted permissions, the app's settings. */
public final class TestDevice {
    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("Panel_Center", Context.MODE_PRIVATE);
    }

    /** Installs a package with one launcher activity, as a home screen would list it. */
    public static void installLauncherApp(String pkgName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkgName;
        info.name = label;
        info.nonLocalizedLabel = label;
        info.icon = 0x7f010001;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkgName;
        packageInfo.applicationInfo = info;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(packageInfo);
        ComponentName component = new ComponentName(pkgName, pkgName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    public static void grantStorageAndCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Starts the activity that the launcher intent resolves to through the manifest. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo resolved = app().getPackageManager().resolveActivity(launcher, 0);
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(resolved.activityInfo.name);
        launcher.setComponent(new ComponentName(app(), activity));
        return Robolectric.buildActivity(activity, launcher).setup();
    }
}
