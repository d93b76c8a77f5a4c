package com.control.panel.center.os11;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.control.panel.center.os11.activities.MainActivity;
import com.control.panel.center.os11.model.AppObject;
import com.control.panel.center.os11.service.PanelService;
import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel on and off, the touch bar, opening and closing the panel, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class PanelServiceTest {

    @Before
    public void setUp() {
        TestDevice.grantStorageAndCamera();
    }

    private static int touchBarWidth() {
        return TestDevice.window().findViewById(R.id.touchbar).getLayoutParams().width;
    }

    private static int touchBarColor() {
        return ((ColorDrawable) TestDevice.window().findViewById(R.id.touchbar).getBackground()).getColor();
    }

    @Test
    public void onStartsTheServiceInTheForegroundAndOffStopsIt() throws Exception {
        MainActivity activity = TestDevice.launch().get();
        activity.findViewById(R.id.on_off).performClick();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PanelService.class.getName(), started.getComponent().getClassName());
        assertTrue(TestDevice.prefs().getBoolean("service", false));
        assertEquals(R.drawable.ic_on, TestDevice.imageRes(activity.getWindow().getDecorView(), R.id.on_off));

        ServiceController<PanelService> service = TestDevice.startPanelService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));

        activity.findViewById(R.id.on_off).performClick();
        assertEquals(PanelService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(TestDevice.prefs().getBoolean("service", true));
        service.destroy();
        assertTrue(TestDevice.windows().isEmpty());
    }

    @Test
    public void afterAReopenWithThePanelOnOneTapTurnsItOff() throws Exception {
        TestDevice.launch().get().findViewById(R.id.on_off).performClick();

        MainActivity reopened = TestDevice.launch().get();
        assertEquals(R.drawable.ic_on, TestDevice.imageRes(reopened.getWindow().getDecorView(), R.id.on_off));
        reopened.findViewById(R.id.on_off).performClick();

        assertNotNull(shadowOf(reopened).getNextStoppedService());
        assertFalse(TestDevice.prefs().getBoolean("service", true));
    }

    @Test
    public void aSwipeUpOpensThePanelAndASwipeDownBackOrScreenOffCloseIt() throws Exception {
        TestDevice.launch();
        ServiceController<PanelService> service = TestDevice.startPanelService();
        View bar = TestDevice.window();

        TestDevice.swipe(bar, 1800, 1551);
        assertTrue(TestDevice.window() == bar);

        View panel = TestDevice.openPanel();
        for (int id : new int[]{R.id.a1, R.id.b5, R.id.c1, R.id.d1}) {
            assertNotNull(panel.findViewById(id));
        }
        TestDevice.swipe(panel, 600, 849);
        assertTrue(TestDevice.window() == panel);
        TestDevice.swipe(panel, 600, 850);
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));

        panel = TestDevice.openPanel();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));

        TestDevice.openPanel();
        service.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestDevice.idle();
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));
    }

    @Test
    public void onAFreshInstallThePanelOpensWithSixEmptySlots() {
        TestDevice.startPanelService();

        TestDevice.openPanel();

        assertEquals(6, new Gson().fromJson(TestDevice.prefs().getString("added_apps", ""), AppObject[].class).length);
    }

    @Test
    public void theSizeSeekBarRebuildsTheBar() throws Exception {
        TestDevice.startPanelService();
        assertEquals(90, touchBarWidth());
        MainActivity activity = TestDevice.launch().get();

        ((SeekBar) activity.findViewById(R.id.progress)).setProgress(3);
        TestDevice.idle();

        assertEquals(150, touchBarWidth());
        assertEquals(4, TestDevice.prefs().getInt("touch_bar_size", -1));
        assertEquals(3, TestDevice.prefs().getInt("progress", -1));
    }

    @Test
    public void okInTheColourDialogRecoloursTheBarAndCancelKeepsIt() throws Exception {
        TestDevice.startPanelService();
        MainActivity activity = TestDevice.launch().get();
        int before = touchBarColor();

        activity.findViewById(R.id.color).performClick();
        ColorPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker);
        picker.setColor(Color.RED);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        TestDevice.idle();
        assertEquals(before, touchBarColor());
        assertEquals(-1, TestDevice.prefs().getInt("touch_bar_color", -1));

        activity.findViewById(R.id.color).performClick();
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker);
        picker.setColor(Color.RED);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestDevice.idle();
        assertEquals(picker.getColor(), touchBarColor());
        assertEquals(picker.getColor(), TestDevice.prefs().getInt("touch_bar_color", -1));
    }

    @Test
    public void theStyleChoiceGivesThePanelItsBackground() throws Exception {
        MainActivity activity = TestDevice.launch().get();
        TestDevice.startPanelService();

        View panel = TestDevice.openPanel();
        assertEquals(R.drawable.background_gradient, TestDevice.drawableRes(panel.findViewById(R.id.bg).getBackground()));
        assertEquals(R.drawable.item_background, TestDevice.drawableRes(panel.findViewById(R.id.root_1).getBackground()));
        TestDevice.swipe(panel, 600, 900);

        activity.findViewById(R.id.type_1).performClick();
        assertFalse(TestDevice.prefs().getBoolean("background", true));
        panel = TestDevice.openPanel();
        assertEquals(R.drawable.background_transparent, TestDevice.drawableRes(panel.findViewById(R.id.bg).getBackground()));
        assertEquals(R.drawable.item_background_light, TestDevice.drawableRes(panel.findViewById(R.id.root_1).getBackground()));
    }
}
