/*
 * Static helpers that set up a Robolectric device and drive the app as a user would. They install
 * launcher apps in the shadow package manager, grant permissions, launch MainActivity through the
 * manifest, and start PanelService and make it bindable. They then find, swipe and tap the overlay
 * views that the service adds to the window manager. The window helpers require exactly one
 * overlay at a time, so a test calls launch and startPanelService before openPanel, which needs
 * the touch bar. swipe and tap idle the main looper so posted work has run before the next check.
 */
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

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.control.panel.center.os11.activities.MainActivity;
import com.control.panel.center.os11.service.PanelService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a test device holds: installed launcher apps, granted permissions, the app's settings. */
public final class TestDevice {
    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The preference file that the tests read added_apps and all_apps from; its name must
        // match the one the app writes.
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
        // A ".Main" activity with a MAIN/LAUNCHER filter makes a query for launcher activities
        // find the package, as a home screen would.
        ComponentName component = new ComponentName(pkgName, pkgName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    public static void grantStorageAndCamera() {
        // Grants both runtime permissions on the shadow application, so the app's permission
        // checks pass without a dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Starts the activity that the launcher intent resolves to through the manifest. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // Resolves against the app's own manifest; if it declares no launcher activity, resolved
        // is null and the next line throws.
        ResolveInfo resolved = app().getPackageManager().resolveActivity(launcher, 0);
        // The cast is unchecked, so if the launcher activity is not a MainActivity the failure
        // only shows when a caller's get() casts the result.
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(resolved.activityInfo.name);
        launcher.setComponent(new ComponentName(app(), activity));
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(activity, launcher).setup();
    }

    /** PanelService started as MainActivity starts it, and bindable by MainActivity. */
    public static ServiceController<PanelService> startPanelService() {
        // Creates the service and then runs onStartCommand with flags 0 and start id 1, the order
        // the system uses.
        ServiceController<PanelService> controller = Robolectric.buildService(PanelService.class).create().startCommand(0, 1);
        // Registers the service's own binder for its component, so a bindService call from
        // MainActivity connects to this instance rather than getting no binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PanelService.class),
                controller.get().onBind(new Intent()));
        return controller;
    }

    /** The service's windows in the window manager: the touch bar or a panel. */
    public static List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Activity windows added through the window manager have a DecorView root; skipping
            // them leaves only views the service added itself. The class is matched by simple name
            // because it is not public API.
            if (!view.getClass().getSimpleName().equals("DecorView")) {
                views.add(view);
            }
        }
        return views;
    }

    /** The one window shown now. */
    public static View window() {
        List<View> views = windows();
        // Zero means nothing is shown, and two would mean the panel and the touch bar are both up.
        if (views.size() != 1) {
            throw new AssertionError("windows shown: " + views.size());
        }
        return views.get(0);
    }

    /** A finger down at fromY and up at toY, in screen pixels. */
    public static void swipe(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Both events are at x 100, with the up 100 ms after the down and no move events between,
        // so the view sees only the two end points.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    /** Swipes the touch bar up and gives the open control panel. */
    public static View openPanel() {
        // From y 1800 up to y 1500 is a 300-pixel upward swipe on the touch bar, which must open
        // the panel in its place.
        swipe(window(), 1800, 1500);
        View panel = window();
        // frame_1 exists only in the panel, which tells it apart from the touch bar.
        if (panel.findViewById(R.id.frame_1) == null) {
            throw new AssertionError("the control panel is not open");
        }
        return panel;
    }

    /** Taps a control of the open panel. */
    public static void tap(View panel, int id) {
        panel.findViewById(id).performClick();
        idle();
    }

    public static int drawableRes(Drawable drawable) {
        // The shadow records the resource id the drawable was built from, so tests can compare
        // shown icons by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static int imageRes(View window, int id) {
        return drawableRes(((ImageView) window.findViewById(id)).getDrawable());
    }

    public static void idle() {
        // Runs every task already posted to the main looper, so clicks and service callbacks have
        // finished before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
