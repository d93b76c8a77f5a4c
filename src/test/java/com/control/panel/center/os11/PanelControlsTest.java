package com.control.panel.center.os11;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.control.panel.center.os11.activities.MainActivity;
import com.control.panel.center.os11.service.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The open panel's toggles, system screens, sliders, timeout panel and lock. */
@RunWith(RobolectricTestRunner.class)
public class PanelControlsTest {
    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        context = TestDevice.app();
        TestDevice.grantStorageAndCamera();
        activity = TestDevice.launch().get();
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.Global.putInt(context.getContentResolver(), "zen_mode", 0);
    }

    private void assertCollapsedAndStarted(String action) {
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));
        Intent intent = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void togglesSwitchTheirSettingAndTheIconsFollow() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        TestDevice.startPanelService();
        View panel = TestDevice.openPanel();
        assertEquals(R.drawable.ic_wifi, TestDevice.imageRes(panel, R.id.a1));
        assertEquals(R.drawable.ic_rotation_off, TestDevice.imageRes(panel, R.id.a3));
        assertEquals(R.drawable.ic_bluetooth_off, TestDevice.imageRes(panel, R.id.b1));

        TestDevice.tap(panel, R.id.a1);
        TestDevice.tap(panel, R.id.a3);
        TestDevice.tap(panel, R.id.a4);
        TestDevice.tap(panel, R.id.b1);
        TestDevice.tap(panel, R.id.c1);

        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS,
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter());
        assertTrue(bluetooth.isEnabled());
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_wifi_off, TestDevice.imageRes(panel, R.id.a1));
        assertEquals(R.drawable.ic_do_not_disturb, TestDevice.imageRes(panel, R.id.a4));
        assertEquals(R.drawable.ic_flash_light, TestDevice.imageRes(panel, R.id.c1));

        // The panel is built anew each time it opens, from the state the toggles left.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel = TestDevice.openPanel();
        assertEquals(R.drawable.ic_wifi_off, TestDevice.imageRes(panel, R.id.a1));
        assertEquals(R.drawable.ic_rotation, TestDevice.imageRes(panel, R.id.a3));
        assertEquals(R.drawable.ic_bluetooth, TestDevice.imageRes(panel, R.id.b1));
        assertEquals(R.drawable.ic_flash_light, TestDevice.imageRes(panel, R.id.c1));

        TestDevice.tap(panel, R.id.c1);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_light_off, TestDevice.imageRes(panel, R.id.c1));
    }

    @Test
    public void doNotDisturbWithoutPolicyAccessOpensTheAccessScreen() {
        TestDevice.startPanelService();
        View panel = TestDevice.openPanel();
        shadowOf(TestDevice.app()).clearNextStartedActivities();

        TestDevice.tap(panel, R.id.a4);

        assertCollapsedAndStarted(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL,
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter());
    }

    @Test
    public void bluetoothWithoutAnAdapterKeepsItsIcon() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TestDevice.startPanelService();
        View panel = TestDevice.openPanel();

        TestDevice.tap(panel, R.id.b1);

        assertEquals(R.drawable.ic_bluetooth_off, TestDevice.imageRes(panel, R.id.b1));
        assertTrue(TestDevice.window() == panel);
    }

    @Test
    public void withoutFlashOrMobileRadioThePanelOpensAndTheTorchStaysOff() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        TestDevice.startPanelService();
        View panel = TestDevice.openPanel();
        assertEquals(R.drawable.ic_mobile_data_off, TestDevice.imageRes(panel, R.id.a6));

        TestDevice.tap(panel, R.id.c1);

        assertFalse(TestDevice.prefs().getBoolean("is_flash", false));
        assertTrue(TestDevice.window() == panel);
    }

    @Test
    public void systemScreensCollapseThePanelFirst() {
        TestDevice.startPanelService();
        shadowOf(TestDevice.app()).clearNextStartedActivities();
        int[] ids = {R.id.a2, R.id.a5, R.id.a6, R.id.b2, R.id.b3};
        String[] actions = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, AlarmClock.ACTION_SHOW_ALARMS,
                Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS, MediaStore.INTENT_ACTION_MUSIC_PLAYER};
        for (int i = 0; i < ids.length; i++) {
            TestDevice.tap(TestDevice.openPanel(), ids[i]);
            assertCollapsedAndStarted(actions[i]);
        }
    }

    @Test
    public void slidersSetBrightnessAndMusicVolume() {
        TestDevice.startPanelService();
        View panel = TestDevice.openPanel();

        ((SeekBar) panel.findViewById(R.id.d1)).setProgress(120);
        ((SeekBar) panel.findViewById(R.id.d2)).setProgress(5);

        assertEquals(120, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(5, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aTimeoutChoiceIsWrittenAndHighlightedAndBackReturnsToThePanel() {
        TestDevice.startPanelService();
        TestDevice.tap(TestDevice.openPanel(), R.id.b5);
        View timePanel = TestDevice.window();

        TestDevice.tap(timePanel, R.id.time_3);

        assertEquals(60000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(60000, TestDevice.prefs().getInt("sleep_time", -1));
        timePanel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestDevice.idle();
        View panel = TestDevice.window();
        assertNotNull(panel.findViewById(R.id.frame_1));

        TestDevice.tap(panel, R.id.b5);
        int yellow = context.getResources().getColor(R.color.colorYellow);
        assertEquals(yellow, ((TextView) TestDevice.window().findViewById(R.id.time_3)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) TestDevice.window().findViewById(R.id.time_1)).getCurrentTextColor());

        // Screen off while the timeout panel shows leaves only the touch bar.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestDevice.idle();
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));
    }

    @Test
    public void theStartAsksForDeviceAdminAndB4LocksTheScreen() throws Exception {
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        Intent asked = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
                asked = intent;
            }
        }
        assertEquals(admin, asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        assertTrue(new DeviceAdminInfo(context, receivers.get(0)).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));

        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager shadowPolicy = shadowOf(policyManager);
        shadowPolicy.setActiveAdmin(admin);
        TestDevice.startPanelService();
        TestDevice.tap(TestDevice.openPanel(), R.id.b4);

        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
    }
}
