package com.control.panel.center.os11;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.control.panel.center.os11.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission dialog at the start and the rate dialog on back. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static List<String> startedActions(ShadowActivity activity) {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = activity.getNextStartedActivity()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void okAsksForStorageAndCameraThenSetsTheScreenUp() throws Exception {
        MainActivity activity = TestDevice.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.findViewById(R.id.on_off).hasOnClickListeners());

        dialog.findViewById(R.id.ok).performClick();
        TestDevice.idle();

        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        assertTrue(startedActions(shadowOf(activity)).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));

        // A denial leaves the screen as it is; the grant sets it up.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.findViewById(R.id.on_off).hasOnClickListeners());
        TestDevice.grantStorageAndCamera();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.findViewById(R.id.on_off).hasOnClickListeners());
        assertEquals(6, TestDevice.prefs().getString("added_apps", "").split("pkgName").length - 1);
    }

    @Test
    public void cancelClosesTheApp() throws Exception {
        MainActivity activity = TestDevice.launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksForARatingAndLaterCloses() throws Exception {
        TestDevice.grantStorageAndCamera();
        MainActivity activity = TestDevice.launch().get();

        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(activity.isFinishing());

        rate.findViewById(R.id.later).performClick();
        TestDevice.idle();
        assertFalse(rate.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageOfThisApp() throws Exception {
        TestDevice.grantStorageAndCamera();
        MainActivity activity = TestDevice.launch().get();
        startedActions(shadowOf(activity));

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), intent.getData());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateOpensTheWebPageWhereNoStoreAppIsInstalled() throws Exception {
        TestDevice.grantStorageAndCamera();
        MainActivity activity = TestDevice.launch().get();
        startedActions(shadowOf(activity));
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(TestDevice.app()).checkActivities(true);

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(web, intent.getData());
    }
}
