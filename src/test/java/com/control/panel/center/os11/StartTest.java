/*
 * Checks the first launch on a device with Notes and Gmail installed as launcher apps and both
 * permissions granted. The main screen is shown with its on/off control visible and its ad
 * container hidden. The app's shared preferences then hold two Gson-encoded AppObject arrays:
 * added_apps, the six shortcut slots in panel order, and all_apps, the launchable apps offered for
 * picking.
 */
package com.control.panel.center.os11;

import android.view.View;

import com.control.panel.center.os11.activities.MainActivity;
import com.control.panel.center.os11.model.AppObject;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The README's start: the launcher intent, storage and camera granted, the first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsSettingsAndSavesTheAppLists() throws Exception {
        TestDevice.installLauncherApp("com.example.notes", "Notes");
        TestDevice.installLauncherApp("com.google.android.gm", "Gmail");
        TestDevice.grantStorageAndCamera();

        MainActivity activity = TestDevice.launch().get();

        View screen = activity.findViewById(android.R.id.content);
        assertTrue(screen.isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.on_off).getVisibility());
        // No ad is served here, so the container hides.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());

        // Parses the six slots and collects their package names in order.
        AppObject[] added = new Gson().fromJson(TestDevice.prefs().getString("added_apps", ""), AppObject[].class);
        List<String> addedPackages = new ArrayList<>();
        for (AppObject app : added) {
            addedPackages.add(app.getPkgName());
        }
        // Slot 0 holds the "camera" keyword and slot 2 the system settings package. Slot 3 holds
        // Gmail because it is installed, and slots 1, 4 and 5 have empty packages.
        assertEquals(Arrays.asList("camera", "", "com.android.settings", "com.google.android.gm", "", ""), addedPackages);
        assertEquals("Gmail", added[3].getAppName());

        AppObject[] all = new Gson().fromJson(TestDevice.prefs().getString("all_apps", ""), AppObject[].class);
        List<String> allPackages = new ArrayList<>();
        for (AppObject app : all) {
            allPackages.add(app.getPkgName());
        }
        // all_apps lists Notes and the app itself but not Gmail, though Gmail was installed the
        // same way as Notes.
        assertTrue(allPackages.contains("com.example.notes"));
        assertTrue(allPackages.contains(activity.getPackageName()));
        assertTrue(!allPackages.contains("com.google.android.gm"));
        System.out.println("Started " + activity.getLocalClassName() + "; all_apps: " + allPackages);
    }
}
