/*
 * Tests the six shortcut slots through three screens: the PanelApplicationActivity editor reached
 * from MainActivity's next button, the ApplicationActivity picker that an empty panel slot opens,
 * and the panel controls c3 to c6. Every check reads the result back from the added_apps
 * preference, a Gson-encoded AppObject array, which the screens and the panel service share. Rows
 * are found by forcing a layout of each RecyclerView. The editor's drag and swipe are driven by
 * calling its ItemTouchHelper callback directly rather than by sending touch events.
 */
package com.control.panel.center.os11;

import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.control.panel.center.os11.activities.ApplicationActivity;
import com.control.panel.center.os11.activities.MainActivity;
import com.control.panel.center.os11.activities.PanelApplicationActivity;
import com.control.panel.center.os11.model.AppObject;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shortcut editor, the app picker and the panel's shortcut slots. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * A fresh MainActivity, launched before each test with Notes installed as a launcher app and
     * both permissions granted.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestDevice.installLauncherApp("com.example.notes", "Notes");
        TestDevice.grantStorageAndCamera();
        main = TestDevice.launch().get();
    }

    private static AppObject[] saved() {
        return new Gson().fromJson(TestDevice.prefs().getString("added_apps", ""), AppObject[].class);
    }

    /**
     * Measures and lays the list out at 480 by 2000 pixels before asking for the holder, since
     * only laid-out positions have a view holder; a row placed below 2000 pixels would give null.
     * Each call lays the list out again, so holders reflect the adapter's latest changes.
     */
    private static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    /**
     * Reads the name text of every position in order and returns the first exact match, failing
     * the test when no row carries that name.
     */
    private static int positionOf(RecyclerView recycler, String appName) {
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            if (appName.equals(((android.widget.TextView) row(recycler, i).itemView.findViewById(R.id.name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(appName + " is not listed");
    }

    /**
     * Reads ItemTouchHelper's private mCallback field by reflection from the list's first item
     * decoration, which must be the attached ItemTouchHelper. This ties the test to the support
     * library's field name.
     */
    private static ItemTouchHelper.Callback touchCallback(RecyclerView recycler) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(recycler.getItemDecorationAt(0));
    }

    @Test
    public void theEditorAddsRemovesReordersAndSavesPaddedToSix() throws Exception {
        main.findViewById(R.id.next).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The next button may start more than one activity, so intents are skipped until the
        // editor's own intent turns up.
        while (!PanelApplicationActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        ActivityController<PanelApplicationActivity> controller = Robolectric.buildActivity(PanelApplicationActivity.class, next).setup();
        PanelApplicationActivity editor = controller.get();
        RecyclerView added = editor.findViewById(R.id.recycler_app);
        RecyclerView all = editor.findViewById(R.id.recycler);
        // Position of Notes in the editor's list of all apps, whose remove control adds that app
        // to the shortcuts.
        int notes = positionOf(all, "Notes");

        // Six shortcuts: + adds nothing more.
        row(all, notes).itemView.findViewById(R.id.remove).performClick();
        assertEquals(6, added.getAdapter().getItemCount());
        // - removes down to four, not below.
        for (int i = 0; i < 3; i++) {
            // Taps positions 5, 4 and 3 in that order, so each index still exists after the tap
            // before it. Only two take effect, six down to four, because the editor refuses to go
            // below four.
            row(added, 5 - i).itemView.findViewById(R.id.remove).performClick();
        }
        // Each change is written to added_apps at once, before the editor closes.
        assertEquals(4, saved().length);
        row(all, notes).itemView.findViewById(R.id.remove).performClick();
        // Adding Notes appends it after the four left, at index 4.
        assertEquals("com.example.notes", saved()[4].getPkgName());

        // A drag moves the first shortcut down one; a swipe removes the one dragged.
        ItemTouchHelper.Callback callback = touchCallback(added);
        assertTrue(callback.isLongPressDragEnabled() && callback.isItemViewSwipeEnabled());
        // Swaps positions 0 and 1, so the first shortcut, the camera entry, now sits at position
        // 1.
        callback.onMove(added, row(added, 0), row(added, 1));
        // Swiping position 1 removes the camera entry just dragged there, taking the list from
        // five to four.
        callback.onSwiped(row(added, 1), ItemTouchHelper.START);
        assertEquals(4, added.getAdapter().getItemCount());

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        // Trace: four kept plus Notes gives camera, calculator, settings, slot 3's entry, Notes;
        // the drag gives calculator, camera, settings, slot 3's entry, Notes. The swipe leaves
        // calculator, settings, slot 3's entry and Notes, and closing pads the list with two "New
        // app" entries back to six.
        AppObject[] apps = saved();
        assertEquals(6, apps.length);
        assertEquals("Calculator", apps[0].getAppName());
        assertEquals("com.example.notes", apps[3].getPkgName());
        assertEquals("New app", apps[4].getAppName());
        assertEquals("New app", apps[5].getAppName());
    }

    @Test
    public void anEmptySlotPicksAnAppThatTheSlotThenLaunches() throws Exception {
        TestDevice.startPanelService();
        shadowOf(TestDevice.app()).clearNextStartedActivities();

        // Slot 1 (c4) holds the calculator keyword, with no package: it is empty.
        TestDevice.tap(TestDevice.openPanel(), R.id.c4);
        // c4 is the panel control for slot 1, and a slot with no package opens the picker instead
        // of an app.
        Intent pick = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), pick.getComponent().getClassName());
        // The "app" extra carries the slot index the picker will fill; -1 would mean it is
        // missing.
        assertEquals(1, pick.getIntExtra("app", -1));

        ApplicationActivity picker = Robolectric.buildActivity(ApplicationActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler);
        row(list, positionOf(list, "Notes")).itemView.findViewById(R.id.radio).performClick();
        // Choosing a row's radio writes that package into slot 1 at once.
        assertEquals("com.example.notes", saved()[1].getPkgName());

        TestDevice.tap(TestDevice.openPanel(), R.id.c4);
        Intent launched = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals("com.example.notes", launched.getComponent().getPackageName());
        // NEW_TASK is needed because the launch comes from the service, not from an activity.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After the launch the panel has collapsed back to the touch bar, the one window left.
        assertTrue(TestDevice.window().findViewById(R.id.touchbar) != null);
    }

    @Test
    public void theSettingsAndCameraSlotsOpenTheirScreensAndAMissingAppsSlotOnlyCollapses() {
        TestDevice.startPanelService();
        shadowOf(TestDevice.app()).clearNextStartedActivities();

        // c3 is slot 0, whose "camera" package opens the still-image camera rather than an
        // installed app.
        TestDevice.tap(TestDevice.openPanel(), R.id.c3);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(TestDevice.app()).getNextStartedActivity().getAction());
        TestDevice.tap(TestDevice.openPanel(), R.id.c5);
        // c5 is slot 2, com.android.settings, which opens the system settings screen by action.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(TestDevice.app()).getNextStartedActivity().getAction());
        // c6 holds Gmail, which this device lacks: the tap only collapses the panel.
        TestDevice.tap(TestDevice.openPanel(), R.id.c6);
        // No activity at all is started for a slot whose package is not installed.
        assertEquals(null, shadowOf(TestDevice.app()).getNextStartedActivity());
        assertTrue(TestDevice.window().findViewById(R.id.touchbar) != null);
    }
}
