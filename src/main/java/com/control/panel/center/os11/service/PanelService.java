/*
 * Runs as a sticky foreground service that keeps a small touch bar overlay at the bottom of the
 * screen and swaps it for a full-screen control panel overlay when the user swipes up on it. Each
 * transition removes the overlay currently shown from the WindowManager before adding the next,
 * and the shared overlay flag records whether the bar (false) or a larger overlay (true) is
 * showing. Panel tiles toggle Wi-Fi, rotation, Bluetooth, torch and Do Not Disturb in place, open
 * system screens for other settings, and launch up to six user-chosen apps kept as JSON under the
 * "added_apps" preference. A bound Messenger lets other components resize or recolor the touch
 * bar, and a screen-off receiver collapses any open overlay back to the bar.
 */
package com.control.panel.center.os11.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.control.panel.center.os11.R;
import com.control.panel.center.os11.activities.ApplicationActivity;
import com.control.panel.center.os11.activities.MainActivity;
import com.control.panel.center.os11.libscreenshotter.ScreenCaptureActivity;
import com.control.panel.center.os11.model.AppObject;
import com.control.panel.center.os11.utils.SettingsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The service is the click listener for every panel tile, and onClick dispatches on the tapped
 * view's id; overlays are plain views added to the WindowManager rather than activities.
 */
public class PanelService extends Service implements View.OnClickListener {

    /**
     * Root of the panel layout; setTheme switches its background between a gradient and a
     * transparent drawable.
     */
    private RelativeLayout bgLayout;

    private static final String TAG = PanelService.class.getSimpleName();
    /**
     * Message codes read by IncomingHandler; MSG_3 has no case there and falls to the default
     * branch.
     */
    public static final int MSG_TOUCH_BAR_SIZE = 11;
    public static final int MSG_TOUCH_BAR_COLOR = 12;
    public static final int MSG_3 = 13;

    /**
     * False while the touch bar is attached, true once addPanel or addPanelTime has added a
     * full-screen overlay; touchViewTouchEvent uses it to pick the swipe direction and
     * ScreenReceiver to decide whether to collapse.
     */
    private boolean overlay = false;

    /**
     * mTouchBar, mPanel and mPanelTime each hold the view last inflated for that overlay, so
     * removeView calls act on the most recent instance.
     */
    private WindowManager mWindowManager;
    private View mTouchBar;
    private View mPanel;
    private View mPanelTime;

    /**
     * Last screen-off timeout chosen in the picker, in milliseconds.
     */
    private int time;

    /**
     * Tile references bound by initPanel from the four group layouts; they are rebound every time
     * the panel is rebuilt, so they always point into the latest panel view.
     */
    private ImageView groupA1, groupA2, groupA3, groupA4, groupA5, groupA6;
    private LinearLayout rootA, rootB;
    private ImageView groupB1, groupB2, groupB3, groupB4;
    private LinearLayout groupB5;
    private ImageView groupC1, groupC2, groupC3, groupC4, groupC5, groupC6;
    private SeekBar groupD1, groupD2;
    private ImageView groupD3, groupD4;

    private AudioManager audioManager;

    private int mTouchBarWidth;
    /**
     * Up to six shortcut slots deserialized from "added_apps"; initPanel pads it to six entries,
     * and slots 0 to 5 map to tiles c3, c4, c5, c6, d3 and d4.
     */
    private List<AppObject> listApps;

    /**
     * Identifiers for the foreground notification and the channel it is posted on from Android O
     * onward.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "noti_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "Panel_center";
    private static final String NOTIFICATION_CHANNEL_DESC = "service running";
    /**
     * Shared preferences file "Panel_Center" holding bar size and color, theme, sleep time, torch
     * state and the app list.
     */
    private SharedPreferences mPreference;

    /**
     * isFlash mirrors the "is_flash" preference, which is the stored torch state; mCamera and
     * mParams hold the legacy Camera opened by turnOn on devices below Android M.
     */
    private boolean isFlash = false;
    private Camera mCamera = null;
    private Camera.Parameters mParams;
    private ScreenReceiver mReceiver;

    private FrameLayout mFr1;
    private FrameLayout mFr2;
    private FrameLayout mFr3;
    private FrameLayout mFr4;

    private LayoutInflater inflater;

    /**
     * Set only by flashLight on Lollipop and later when the device reports a camera flash;
     * mCameraId is the first id in the camera list.
     */
    private CameraManager mCamManager;
    private String mCameraId;
    /**
     * The colored strip inside the touch bar layout, recolored by addTouchBar and
     * changeTouchBarColor.
     */
    private View miniTouchBar;

    /**
     * Order matters here: the window manager, inflater and preferences must be set before
     * addTouchBar, which uses all three, so the bar appears as soon as the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreference = getSharedPreferences("Panel_Center", MODE_PRIVATE);
        addTouchBar(inflater);

        // An empty string means no list was saved yet, in which case listApps stays null until
        // initPanel fills it.
        String json = mPreference.getString("added_apps", "");
        if (!json.equals(""))
            listApps = new Gson().fromJson(json, new TypeToken<List<AppObject>>() {
            }.getType());

        // Resolves the camera used for the torch once, so turnFlash can reuse mCamManager and
        // mCameraId.
        flashLight();

        // Screen-on is also subscribed, but only screen-off leads to any action in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Returns the UI to the touch bar whenever the screen turns off, so the panel or timeout
     * picker is not left open on the next wake.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Only acts while a full-screen overlay is attached; with the bar showing there is
                // nothing to collapse.
                if (overlay) {
                    // The timeout panel also sets overlay, and while it shows mPanel is detached.
                    mWindowManager.removeView(mPanelTime != null && mPanelTime.isAttachedToWindow() ? mPanelTime : mPanel);
                    // addTouchBar sets overlay back to false, so a second screen-off does nothing
                    // until the panel is opened again.
                    addTouchBar(inflater);
                }
                Log.d(TAG, "onReceive: Close");
            }
        }
    }

    /**
     * Picks one of five bar layouts from the saved "touch_bar_size" (1 to 5), using layout 2 when
     * nothing is saved; a stored value outside 1 to 5 matches no case, so mTouchBar keeps the view
     * it held before. The bar is then colored, given the swipe listener and added to the window
     * manager.
     */
    private void addTouchBar(final LayoutInflater inflater) {
        int choosed = mPreference.getInt("touch_bar_size", -1);
        if (choosed != -1) {
            switch (choosed) {
                case 1:
                    mTouchBar = inflater.inflate(R.layout.touch_bar_1, null);
                    break;
                case 2:
                    mTouchBar = inflater.inflate(R.layout.touch_bar_2, null);
                    break;
                case 3:
                    mTouchBar = inflater.inflate(R.layout.touch_bar_3, null);
                    break;
                case 4:
                    mTouchBar = inflater.inflate(R.layout.touch_bar_4, null);
                    break;
                case 5:
                    mTouchBar = inflater.inflate(R.layout.touch_bar_5, null);
                    break;
            }
        } else {
            mTouchBar = inflater.inflate(R.layout.touch_bar_2, null);
        }
        miniTouchBar = mTouchBar.findViewById(R.id.touchbar);
        int choosedColor = mPreference.getInt("touch_bar_color", -1);
        // Uses contains instead of testing for the -1 default because -1 is itself a valid color
        // int, 0xFFFFFFFF or opaque white, so a saved white bar must not be mistaken for an unset
        // value.
        if (mPreference.contains("touch_bar_color")) {
            miniTouchBar.setBackgroundColor(choosedColor);
        } else {
            miniTouchBar.setBackgroundColor(getResources().getColor(R.color.background_item));
        }
        // The bar and the panel share touchViewTouchEvent, which tells them apart through the
        // overlay flag; returning false leaves the event unconsumed.
        mTouchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchViewTouchEvent(event, inflater);
                Log.d(TAG, "onTouch: touch");
                return false;
            }
        });
        // From Android O apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases take TYPE_PHONE.
        int windowType = LayoutParams.TYPE_PHONE;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // The bar wraps its content and is not focusable, so keys and input focus stay with the
        // app underneath; the panel leaves this flag off so it can receive the back key.
        final LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                windowType,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Bottom-center gravity with zero offsets pins the bar to the middle of the bottom edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        mWindowManager.addView(mTouchBar, params);
        // Marks bar mode, so the next upward swipe opens the panel and screen-off has nothing to
        // remove.
        overlay = false;

    }

    /**
     * Builds a fresh panel each time it opens: initPanel binds tiles and reads current system
     * state before the view is added, so icons and sliders reflect settings at the moment of
     * opening.
     */
    private void addPanel(final LayoutInflater inflater) {
        mPanel = inflater.inflate(R.layout.control_panel, null);
        initPanel();
        // A downward swipe anywhere on the panel reaches touchViewTouchEvent with overlay true and
        // collapses it to the bar.
        mPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchViewTouchEvent(event, inflater);
                return false;
            }
        });
        int windowType = LayoutParams.TYPE_PHONE;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Full-screen and focusable, unlike the bar, so the window can take focus and deliver key
        // events to the listener below.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                windowType,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Fades the panel in and out with the toast animation and keeps it in portrait while
        // shown.
        params.windowAnimations = android.R.style.Animation_Toast;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        mWindowManager.addView(mPanel, params);
        overlay = true;

        // back
        mPanel.setFocusableInTouchMode(true);
        // Back or home removes the panel and restores the bar; returning false lets the key event
        // continue to other handlers.
        mPanel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mWindowManager.removeView(mPanel);
                    addTouchBar(inflater);
                }
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    mWindowManager.removeView(mPanel);
                    addTouchBar(inflater);
                }
                return false;
            }
        });

        String json = mPreference.getString("added_apps", "");
        if (!json.equals(""))
            listApps = new Gson().fromJson(json, new TypeToken<List<AppObject>>() {
            }.getType());
        overlay = true;
    }

    /**
     * Shows the screen-timeout picker as a separate full-screen overlay, reached from tile b5
     * after the panel has been removed; back returns to the panel and home to the touch bar.
     */
    private void addPanelTime() {
        mPanelTime = inflater.inflate(R.layout.waitting_time_dialog, null);
        initPanelTime();
        int windowType = LayoutParams.TYPE_PHONE;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                windowType,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.windowAnimations = android.R.style.Animation_Toast;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        // overlay stays true, so screen-off and the picker's own keys treat it like the panel.
        mWindowManager.addView(mPanelTime, params);
        overlay = true;

        mPanelTime.setFocusableInTouchMode(true);
        mPanelTime.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back rebuilds the whole panel through addPanel rather than re-adding an old
                // view, so every tile is re-bound and re-read.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mWindowManager.removeView(mPanelTime);
                    Log.d(TAG, "onKey:          ");
                    addPanel(inflater);
                }
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    mWindowManager.removeView(mPanelTime);
                    addTouchBar(inflater);
                }
                return false;
            }
        });
    }

    /**
     * Offers six timeouts: 15 s, 30 s, 1 min, 2 min, 10 min and 30 min. Each tap stores the value
     * in milliseconds under "sleep_time", highlights its own label in yellow and the rest in
     * white, then writes it to the system screen-off timeout.
     */
    private void initPanelTime() {
        final SharedPreferences.Editor editor = mPreference.edit();
        final TextView txt1 = mPanelTime.findViewById(R.id.time_1);
        final TextView txt2 = mPanelTime.findViewById(R.id.time_2);
        final TextView txt3 = mPanelTime.findViewById(R.id.time_3);
        final TextView txt4 = mPanelTime.findViewById(R.id.time_4);
        final TextView txt5 = mPanelTime.findViewById(R.id.time_5);
        final TextView txt6 = mPanelTime.findViewById(R.id.time_6);

        // reset mau khi lay tu preference
        int default_time = mPreference.getInt("sleep_time", 0);
        // Only a saved value equal to one of the six options highlights a label; the default 0,
        // meaning nothing saved, highlights none.
        switch (default_time) {
            case 15000:
                txt1.setTextColor(getResources().getColor(R.color.colorYellow));
                break;
            case 30000:
                txt2.setTextColor(getResources().getColor(R.color.colorYellow));
                break;
            case 60000:
                txt3.setTextColor(getResources().getColor(R.color.colorYellow));
                break;
            case 120000:
                txt4.setTextColor(getResources().getColor(R.color.colorYellow));
                break;
            case 600000:
                txt5.setTextColor(getResources().getColor(R.color.colorYellow));
                break;
            case 1800000:
                txt6.setTextColor(getResources().getColor(R.color.colorYellow));
            default:
                break;
        }

        // 15 * 1000 gives 15000, the first case of the switch above, so reopening the picker
        // highlights txt1 again.
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time = 15 * 1000;
                editor.putInt("sleep_time", time);
                // commit writes synchronously, so the preference is stored before the system
                // setting is changed.
                editor.commit();
                txt1.setTextColor(getResources().getColor(R.color.colorYellow));
                txt2.setTextColor(getResources().getColor(R.color.colorWhite));
                txt3.setTextColor(getResources().getColor(R.color.colorWhite));
                txt4.setTextColor(getResources().getColor(R.color.colorWhite));
                txt5.setTextColor(getResources().getColor(R.color.colorWhite));
                txt6.setTextColor(getResources().getColor(R.color.colorWhite));

                // SCREEN_OFF_TIMEOUT is in milliseconds, the same unit stored in "sleep_time".
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);

            }
        });

        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time = 30 * 1000;
                editor.putInt("sleep_time", time);
                editor.commit();
                txt1.setTextColor(getResources().getColor(R.color.colorWhite));
                txt2.setTextColor(getResources().getColor(R.color.colorYellow));
                txt3.setTextColor(getResources().getColor(R.color.colorWhite));
                txt4.setTextColor(getResources().getColor(R.color.colorWhite));
                txt5.setTextColor(getResources().getColor(R.color.colorWhite));
                txt6.setTextColor(getResources().getColor(R.color.colorWhite));

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            }
        });

        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time = 60 * 1000;
                editor.putInt("sleep_time", time);
                editor.commit();
                txt1.setTextColor(getResources().getColor(R.color.colorWhite));
                txt2.setTextColor(getResources().getColor(R.color.colorWhite));
                txt3.setTextColor(getResources().getColor(R.color.colorYellow));
                txt4.setTextColor(getResources().getColor(R.color.colorWhite));
                txt5.setTextColor(getResources().getColor(R.color.colorWhite));
                txt6.setTextColor(getResources().getColor(R.color.colorWhite));

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            }
        });

        txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 * 60 * 1000 gives 120000, matching the txt4 case above.
                time = 2 * 60 * 1000;
                editor.putInt("sleep_time", time);
                editor.commit();

                txt1.setTextColor(getResources().getColor(R.color.colorWhite));
                txt2.setTextColor(getResources().getColor(R.color.colorWhite));
                txt3.setTextColor(getResources().getColor(R.color.colorWhite));
                txt4.setTextColor(getResources().getColor(R.color.colorYellow));
                txt5.setTextColor(getResources().getColor(R.color.colorWhite));
                txt6.setTextColor(getResources().getColor(R.color.colorWhite));

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            }
        });

        txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10 * 60 * 1000 gives 600000, matching the txt5 case above.
                time = 10 * 60 * 1000;
                editor.putInt("sleep_time", time);
                editor.commit();

                txt1.setTextColor(getResources().getColor(R.color.colorWhite));
                txt2.setTextColor(getResources().getColor(R.color.colorWhite));
                txt3.setTextColor(getResources().getColor(R.color.colorWhite));
                txt4.setTextColor(getResources().getColor(R.color.colorWhite));
                txt5.setTextColor(getResources().getColor(R.color.colorYellow));
                txt6.setTextColor(getResources().getColor(R.color.colorWhite));

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            }
        });

        txt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 30 * 60 * 1000 gives 1800000, matching the txt6 case above.
                time = 30 * 60 * 1000;
                editor.putInt("sleep_time", time);
                editor.commit();

                txt1.setTextColor(getResources().getColor(R.color.colorWhite));
                txt2.setTextColor(getResources().getColor(R.color.colorWhite));
                txt3.setTextColor(getResources().getColor(R.color.colorWhite));
                txt4.setTextColor(getResources().getColor(R.color.colorWhite));
                txt5.setTextColor(getResources().getColor(R.color.colorWhite));
                txt6.setTextColor(getResources().getColor(R.color.colorYellow));

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            }
        });
    }

    /**
     * Detects vertical swipes from raw screen coordinates, where Y grows downward, so
     * initialTouchY minus the release Y is positive for an upward swipe. In bar mode, down at 1800
     * and up at 1500 gives 300, which is at least 250, so the panel opens; in panel mode, down at
     * 400 and up at 700 gives -300, at most -250, so it collapses. Moves under 250 pixels either
     * way change nothing.
     */
    private void touchViewTouchEvent(MotionEvent event, final LayoutInflater inflater) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchY = event.getRawY();
                // Haptic feedback only when touching the bar, not the panel.
                if (!overlay)
                    vibrate();
                Log.d(TAG, "touchViewTouchEvent: touch_down: " + event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                if (!overlay) {
                    if (initialTouchY - event.getRawY() >= 250) {
                        // The bar is removed before the panel is added, so only one of the two
                        // windows is attached at a time.
                        mWindowManager.removeView(mTouchBar);

                        addPanel(inflater);
                    }
                } else {
                    if (initialTouchY - event.getRawY() <= -250) {
                        mWindowManager.removeView(mPanel);
                        addTouchBar(inflater);
                    }
                }
                Log.d(TAG, "touchViewTouchEvent: touch_up: " + event.getRawY());
                break;
        }
    }

    /**
     * Posts the notification that keeps the service in the foreground; it is called on every
     * onStartCommand, and on Android O and later the channel is created first because a
     * notification needs an existing channel to be shown.
     */
    private void startInForeground() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText("Long click to turn off notification")
                .setTicker(this.getResources().getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .build();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does not duplicate it, so
            // repeated start commands are harmless here.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTIFICATION_CHANNEL_DESC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Clients bind to get the Messenger and send MSG_TOUCH_BAR_SIZE or MSG_TOUCH_BAR_COLOR to
     * restyle the bar.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground();
        Log.d(TAG, "changeTouchBarSize: " + mTouchBarWidth);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-adds the bar.
        return START_STICKY;
    }

    /**
     * A 50 ms pulse; on Android O and later the second argument is the amplitude on the 1 to 255
     * scale, while older releases take only the duration.
     */
    private void vibrate() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50, 20));
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    /**
     * Restyles group containers, the timeout tile, the C tiles, the two sliders and the D shortcut
     * tiles with dark drawables when enabled and light ones otherwise; the tiles of groups A and B
     * other than b5 keep their layout backgrounds.
     */
    private void initTheme(boolean enabled) {
        if (enabled) {
            // Enable dark background
            rootA.setBackground(getResources().getDrawable(R.drawable.item_background));

            rootB.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupB5.setBackground(getResources().getDrawable(R.drawable.item_background));

            groupC1.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupC2.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupC3.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupC4.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupC5.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupC6.setBackground(getResources().getDrawable(R.drawable.item_background));

            groupD1.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
            groupD2.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));

            groupD3.setBackground(getResources().getDrawable(R.drawable.item_background));
            groupD4.setBackground(getResources().getDrawable(R.drawable.item_background));
        } else {
            // Enable light background
            rootA.setBackground(getResources().getDrawable(R.drawable.item_background_light));

            rootB.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupB5.setBackground(getResources().getDrawable(R.drawable.item_background_light));

            groupC1.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupC2.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupC3.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupC4.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupC5.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupC6.setBackground(getResources().getDrawable(R.drawable.item_background_light));

            groupD1.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_light));
            groupD2.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_light));

            groupD3.setBackground(getResources().getDrawable(R.drawable.item_background_light));
            groupD4.setBackground(getResources().getDrawable(R.drawable.item_background_light));
        }
    }

    /**
     * Fills the freshly inflated panel: inflates the four group layouts, binds every tile, places
     * each group in its frame, wires clicks, applies the theme, makes sure six app slots exist,
     * then loads icons, slider values and toggle states. It reads mPanel, so it must run after
     * mPanel is inflated in addPanel.
     */
    private void initPanel() {
        bgLayout = mPanel.findViewById(R.id.bg);

        mFr1 = mPanel.findViewById(R.id.frame_1);
        mFr2 = mPanel.findViewById(R.id.frame_2);
        mFr3 = mPanel.findViewById(R.id.frame_3);
        mFr4 = mPanel.findViewById(R.id.frame_4);

        View groupView1 = inflater.inflate(R.layout.group_1, null);
        View groupView2 = inflater.inflate(R.layout.group_2, null);
        View groupView3 = inflater.inflate(R.layout.group_3, null);
        View groupView4 = inflater.inflate(R.layout.group_4, null);

        rootA = groupView1.findViewById(R.id.root_1);
        groupA1 = groupView1.findViewById(R.id.a1);
        groupA2 = groupView1.findViewById(R.id.a2);
        groupA3 = groupView1.findViewById(R.id.a3);
        groupA4 = groupView1.findViewById(R.id.a4);
        groupA5 = groupView1.findViewById(R.id.a5);
        groupA6 = groupView1.findViewById(R.id.a6);

        rootB = groupView2.findViewById(R.id.root_2);
        groupB1 = groupView2.findViewById(R.id.b1);
        groupB2 = groupView2.findViewById(R.id.b2);
        groupB3 = groupView2.findViewById(R.id.b3);
        groupB4 = groupView2.findViewById(R.id.b4);
        groupB5 = groupView2.findViewById(R.id.b5);

        groupC1 = groupView3.findViewById(R.id.c1);
        groupC2 = groupView3.findViewById(R.id.c2);
        groupC3 = groupView3.findViewById(R.id.c3);
        groupC4 = groupView3.findViewById(R.id.c4);
        groupC5 = groupView3.findViewById(R.id.c5);
        groupC6 = groupView3.findViewById(R.id.c6);

        groupD1 = groupView4.findViewById(R.id.d1);
        groupD2 = groupView4.findViewById(R.id.d2);
        groupD3 = groupView4.findViewById(R.id.d3);
        groupD4 = groupView4.findViewById(R.id.d4);

        // Clearing each frame before adding leaves it holding exactly one group view.
        mFr1.removeAllViews();
        mFr1.addView(groupView1);

        mFr2.removeAllViews();
        mFr2.addView(groupView2);

        mFr3.removeAllViews();
        mFr3.addView(groupView3);

        mFr4.removeAllViews();
        mFr4.addView(groupView4);

        groupA1.setOnClickListener(this);
        groupA2.setOnClickListener(this);
        groupA3.setOnClickListener(this);
        groupA4.setOnClickListener(this);
        groupA5.setOnClickListener(this);
        groupA6.setOnClickListener(this);
        groupB1.setOnClickListener(this);
        groupB2.setOnClickListener(this);
        groupB3.setOnClickListener(this);
        groupB4.setOnClickListener(this);
        groupB5.setOnClickListener(this);
        groupC1.setOnClickListener(this);
        groupC2.setOnClickListener(this);
        groupC3.setOnClickListener(this);
        groupC4.setOnClickListener(this);
        groupC5.setOnClickListener(this);
        groupC6.setOnClickListener(this);

        // setTheme needs bgLayout and the tile fields bound above.
        setTheme();

        String json = mPreference.getString("added_apps", "");
        if (!json.equals(""))
            listApps = new Gson().fromJson(json, new TypeToken<List<AppObject>>() {
            }.getType());

        // fill the list up to six slots with placeholder apps, from none when nothing was saved
        if (listApps == null)
            listApps = new ArrayList<>();
        // With four saved apps, missing is 2 and two placeholders fill slots 4 and 5; a list of
        // six or more is left as it is, and only the first six are shown.
        int missing = 6 - listApps.size();
        if (missing > 0) {
            for (int i = 0; i < missing; i++) {
                // A placeholder has an empty package name, which setupApps treats as an empty slot
                // and opens ApplicationActivity to choose an app.
                listApps.add(new AppObject("New app", "", "New app"));
            }
        }

        // The padded list is saved back so that setupApps, which reloads from preferences, always
        // finds six entries.
        json = new Gson().toJson(listApps);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString("added_apps", json);
        editor.commit();

        // Slot order is fixed: 0 to 3 go to c3 through c6, 4 and 5 to d3 and d4, matching the
        // positions passed in onClick.
        setAppIcon(groupC3, listApps.get(0).getPkgName(), 0);
        setAppIcon(groupC4, listApps.get(1).getPkgName(), 1);
        setAppIcon(groupC5, listApps.get(2).getPkgName(), 2);
        setAppIcon(groupC6, listApps.get(3).getPkgName(), 3);
        setAppIcon(groupD3, listApps.get(4).getPkgName(), 4);
        setAppIcon(groupD4, listApps.get(5).getPkgName(), 5);

        // set progress brightness seekbar
        groupD1.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // SCREEN_BRIGHTNESS uses a 0 to 255 scale, so the slider maximum matches it and a progress
        // value can be written back directly.
        groupD1.setMax(255);
        // The listener is attached after the initial setProgress, so loading the current
        // brightness does not write it back.
        groupD1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Guards the 0 to 255 range before writing the system brightness.
                if (progress >= 0 && progress <= 255) {
                    try {
                        // Writing system settings can be refused; the exception is printed and the
                        // slider stays where the user left it.
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Progress is in the music stream's own volume steps, with the maximum taken from
        // AudioManager, so a progress of n sets volume step n.
        groupD2.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        groupD2.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        groupD2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Flags 0 changes the volume without showing the system volume UI or playing a
                    // sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sets the A tiles, b1, b2 and c1 from live system state now that they are bound.
        checkSetting();

        groupD1.setOnClickListener(this);
        groupD2.setOnClickListener(this);
        groupD3.setOnClickListener(this);
        groupD4.setOnClickListener(this);

        // With FLAG_NO_CREATE, getBroadcast returns null when no matching pending intent exists,
        // so alarmUp is true only when one with this action and request code 0 is already
        // registered; the a5 icon shows that.
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0, new Intent("com.my.package.MY_UNIQUE_ACTION"),
                PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmUp) {
            groupA5.setImageResource(R.drawable.ic_alarm);
        } else {
            groupA5.setImageResource(R.drawable.ic_alarm_pressed_off);
        }
        Log.d(TAG, "changeTouchBarSize: " + miniTouchBar.getWidth());
    }

    /**
     * Handles the two built-in C tiles: -1 toggles the torch on the given image view, -2 collapses
     * the panel and starts ScreenCaptureActivity; below Lollipop the -2 case returns with the
     * panel still open.
     */
    private void setupDefaultApp(int action, ImageView imageView) {
        if (action == -1) {
            turnFlash(imageView);
        }
        if (action == -2) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            mWindowManager.removeView(mPanel);
            addTouchBar(inflater);
            Intent intent = new Intent(this, ScreenCaptureActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK; the
            // same flag is set on every activity intent in this class.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Reloads the slot list from preferences, then acts on the slot's package name:
     * "com.android.settings" opens system settings, an empty name opens ApplicationActivity to
     * pick an app, "camera" opens the still-image camera, and any other name launches that
     * package. Each branch removes the panel and restores the bar before starting the activity.
     */
    private void setupApps(int position, ImageView im) {

        String json = mPreference.getString("added_apps", "");
        if (!json.equals(""))
            listApps = new Gson().fromJson(json, new TypeToken<List<AppObject>>() {
            }.getType());

        if (listApps.get(position).getPkgName().equals("com.android.settings")) {
            mWindowManager.removeView(mPanel);
            addTouchBar(inflater);
            Intent launchIntent = new Intent(Settings.ACTION_SETTINGS);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } else if (listApps.get(position).getPkgName().equals("")) {
            mWindowManager.removeView(mPanel);
            addTouchBar(inflater);
            Intent intent = new Intent(this, ApplicationActivity.class);
            // The "app" extra carries the slot index, 0 to 5, that the chosen app should fill.
            intent.putExtra("app", position);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (listApps.get(position).getPkgName().equals("camera")) {
            // start default camera
            if (mCamera != null) {
                // Releases the legacy Camera held open by the pre-M torch, since a camera device
                // can be held by only one client and the camera app needs to open it.
                mCamera.release();
                mCamera = null;
            }

            mWindowManager.removeView(mPanel);
            addTouchBar(inflater);
            Intent launchIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } else {
            mWindowManager.removeView(mPanel);
            addTouchBar(inflater);
            // set intent for app custom
            // An uninstalled app has no launch intent, and the tap only collapses the panel.
            Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(listApps.get(position).getPkgName());
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        }
    }

    /**
     * Chooses a slot icon in order: built-in drawables for the app names "Camera" and
     * "Calculator", the settings drawable for "com.android.settings", otherwise the package's own
     * launcher icon via Glide. For a name matching no installed package, such as "camera" or a
     * placeholder's empty name, getApplicationInfo throws NameNotFoundException and the image set
     * earlier, or the layout default, remains.
     */
    private void setAppIcon(ImageView im, String pkgName, int position) {
        if ("Camera".equals(listApps.get(position).getAppName())) {
            im.setImageResource(R.drawable.ic_camera);
        }
        if ("Calculator".equals(listApps.get(position).getAppName())) {
            im.setImageResource(R.drawable.ic_calculator);
        }
        if (listApps.get(position).getPkgName().equals("com.android.settings")) {
            im.setImageResource(R.drawable.ic_setting);
        } else {
            PackageManager pm = getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(pkgName, 0);
                if (applicationInfo.icon != 0) {
                    // An android.resource URI of the form package/resource-id lets Glide load a
                    // drawable from another app; an icon id of 0 means the app declares none, and
                    // the image is left unchanged.
                    Uri myUri = Uri.parse("android.resource://" + pkgName + "/" + applicationInfo.icon);
                    Glide.with(this).load(myUri).into(im);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads each toggle's current state and sets its tile icon; settings that cannot be read leave
     * the icon from the layout.
     */
    private void checkSetting() {
        // check status button setting
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            groupA1.setImageResource(R.drawable.ic_wifi);
        } else {
            groupA1.setImageResource(R.drawable.ic_wifi_off);
        }

        // AIRPLANE_MODE_ON is 0 or 1, and a missing value is read as 0, meaning off.
        boolean airplaneMode = Settings.Global.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        if (airplaneMode) {
            groupA2.setImageResource(R.drawable.ic_airplane_mode);
        } else {
            groupA2.setImageResource(R.drawable.ic_airplane_mode_off);
        }

        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent,
            // leaving the rotation icon unchanged.
            int autoRotate = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);

            Log.d(TAG, "onClick: " + autoRotate);
            if (autoRotate == 1) {
                groupA3.setImageResource(R.drawable.ic_rotation);
            } else {
                groupA3.setImageResource(R.drawable.ic_rotation_off);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        ConnectivityManager conManager = (ConnectivityManager) this.
                getSystemService(CONNECTIVITY_SERVICE);
        // The mobile icon reflects whether mobile data is connected, not whether it is enabled.
        // A device without a mobile radio has no such network and shows it off.
        NetworkInfo mNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mNetwork != null && mNetwork.isConnected()) {
            groupA6.setImageResource(R.drawable.ic_mobile_data);
        } else {
            groupA6.setImageResource(R.drawable.ic_mobile_data_off);
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, and b1 keeps its layout icon.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                groupB1.setImageResource(R.drawable.ic_bluetooth_off);
            } else {
                groupB1.setImageResource(R.drawable.ic_bluetooth);
            }
        }

        // The b2 icon follows SettingsUtils.isWifiApEnabled for this context.
        if (SettingsUtils.isWifiApEnabled(this)) {
            groupB2.setImageResource(R.drawable.ic_wifi_device);
        } else {
            groupB2.setImageResource(R.drawable.ic_wifi_device_off);
        }

        try {
            // Any nonzero zen_mode is shown as Do Not Disturb on, and only 0 as off.
            int zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode");
            if (zenMode == 0) {
                groupA4.setImageResource(R.drawable.ic_do_not_disturb_off);
            } else {
                groupA4.setImageResource(R.drawable.ic_do_not_disturb);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // From Android M the torch runs through CameraManager with no object to query, so the
        // stored "is_flash" flag decides; below M the live flash mode of the open legacy Camera is
        // checked. When the torch is off, c1 keeps its layout icon.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean flash = mPreference.getBoolean("is_flash", false);
            if (flash) {
                groupC1.setImageResource(R.drawable.ic_flash_light);
            }
        } else {
            if (mCamera != null && mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                groupC1.setImageResource(R.drawable.ic_flash_light);
            }
        }
    }

    /**
     * Raw Y of the last ACTION_DOWN, shared by the bar and the panel since only one of them is
     * attached at a time.
     */
    private float initialTouchY;

    /**
     * Tiles that change a setting directly (a1, a3, a4, b1, c1) update their icon and leave the
     * panel open; tiles that open another screen remove the panel and restore the bar first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a1:
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Flips Wi-Fi from its current state and sets the icon to match the requested
                // state.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    groupA1.setImageResource(R.drawable.ic_wifi_off);
                } else {
                    wifiManager.setWifiEnabled(true);
                    groupA1.setImageResource(R.drawable.ic_wifi);
                }
                break;
            case R.id.a2:
                // Airplane mode is not written here; the tile opens the airplane mode settings
                // screen instead.
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);
                Intent intentAirplane = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intentAirplane.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentAirplane);

                checkSetting();
                break;
            case R.id.a3:
                try {
                    int autoRotate = Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
                    // ACCELEROMETER_ROTATION is 1 when auto-rotate is on, so the tile writes the
                    // opposite value, 1 to 0 or 0 to 1.
                    if (autoRotate == 1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        groupA3.setImageResource(R.drawable.ic_rotation_off);
                    } else {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        groupA3.setImageResource(R.drawable.ic_rotation);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.a4:
                // The interruption filter API exists only from Android M, so older devices get a
                // toast posted through a Handler on the current thread and the tap ends there.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PanelService.this, "Device is not supported", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                try {
                    // Turning the mode on limits interruptions to alarms, and turning it off
                    // allows all. Without policy access, changeInterruptionFilter opens the access
                    // screen instead.
                    int zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode");

                    // zen_mode 0 is off, so this tap turns it on by limiting interruptions to
                    // alarms; any other value turns it off by allowing all.
                    if (zenMode == 0) {
                        groupA4.setImageResource(R.drawable.ic_do_not_disturb);
                        changeInterruptionFilter(PanelService.this, NotificationManager.INTERRUPTION_FILTER_ALARMS);
                        Log.d(TAG, "onClick: true");
                    } else {
                        groupA4.setImageResource(R.drawable.ic_do_not_disturb_off);
                        changeInterruptionFilter(PanelService.this, NotificationManager.INTERRUPTION_FILTER_ALL);
                        Log.d(TAG, "onClick: false");
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.a5:
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);
                // Opens the alarm list in the device's clock app.
                Intent launchIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                break;
            case R.id.a6:
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);

                // From Android M both this tile and b2 open the wireless settings screen; older
                // releases open the main settings screen.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent dataIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dataIntent);
                } else {
                    Intent launchIntent1 = new Intent(Settings.ACTION_SETTINGS);
                    launchIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent1);
                }
                checkSetting();
                break;

            case R.id.b1:
                // Without a Bluetooth adapter the tap is ignored and the panel stays open.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    return;
                }
                if (!bluetoothAdapter.isEnabled()) {
                    // enable and disable only start the change, so the icon shows the requested
                    // state rather than a confirmed one.
                    bluetoothAdapter.enable();
                    groupB1.setImageResource(R.drawable.ic_bluetooth);
                } else {
                    bluetoothAdapter.disable();
                    groupB1.setImageResource(R.drawable.ic_bluetooth_off);
                }
                break;
            case R.id.b2:
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent hotspotIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    hotspotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(hotspotIntent);
                } else {
                    Intent launchIntent2 = new Intent(Settings.ACTION_SETTINGS);
                    launchIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent2);
                }
                checkSetting();
                break;
            case R.id.b3:
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);

                // Opens the music player through the generic intent action.
                Intent launchIntent4 = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                launchIntent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent4);
                break;
            case R.id.b4:
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);
                // The panel is collapsed before the lock, so the bar is what shows after
                // unlocking.
                lock();
                break;
            case R.id.b5:
                mWindowManager.removeView(mPanel);
                // Swaps the panel for the timeout picker; addPanelTime keeps overlay true.
                addPanelTime();
                break;
            case R.id.c1:
                setupDefaultApp(-1, groupC1);
                break;
            case R.id.c2:
                // Screen capture is offered only from Lollipop onward; older devices get a toast
                // and the panel stays open.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PanelService.this, "Device is not supported", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                setupDefaultApp(-2, groupC2);
                break;
            // Tiles c3 through d4 pass slots 0 through 5, the same order initPanel used for the
            // icons.
            case R.id.c3:
                Log.d(TAG, "onClick: " + listApps.get(0).getAppName());
                setupApps(0, groupC3);
                break;
            case R.id.c4:
                setupApps(1, groupC4);
                break;
            case R.id.c5:
                setupApps(2, groupC5);
                break;
            case R.id.c6:
                setupApps(3, groupC6);
                break;
            case R.id.d3:
                setupApps(4, groupD3);
                break;
            case R.id.d4:
                setupApps(5, groupD4);
                break;
        }
    }

    /**
     * Created in a field initializer while the service is constructed, so it uses that thread's
     * looper and handles messages on the main thread, where touching the bar's views is allowed.
     */
    class IncomingHandler extends Handler {
        /**
         * The obj of MSG_TOUCH_BAR_SIZE and MSG_TOUCH_BAR_COLOR must be a boxed Integer. Any other
         * type throws ClassCastException when cast, and null throws NullPointerException when
         * unboxed. MSG_3 and other codes reach the default branch and are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOUCH_BAR_SIZE:
                    // The size must be 1 to 5 to pick a bar layout in addTouchBar.
                    int size = (int) msg.obj;
                    changeTouchBarSize(size);

                    break;
                case MSG_TOUCH_BAR_COLOR:
                    int color = (int) msg.obj;
                    // Recolors the current bar only; the color is not written to preferences, and
                    // addTouchBar reads "touch_bar_color" from there when the bar is rebuilt.
                    changeTouchBarColor(color);

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Built when the service object is constructed, so it already exists when onBind returns its
     * binder.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());


    /**
     * With notification policy access granted, applies the requested filter; without it, collapses
     * the panel and opens the policy access settings screen, leaving the filter unchanged. Below
     * Android M it does nothing.
     */
    private void changeInterruptionFilter(Context context, int interruptionFilter) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the user has not granted the app Do Not Disturb access, request it from the user.
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                notificationManager.setInterruptionFilter(interruptionFilter);

            } else {
                mWindowManager.removeView(mPanel);
                addTouchBar(inflater);
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * lockNow locks the screen at once; DevicePolicyManager allows it only when the app is an
     * active device admin with the force-lock policy, and throws SecurityException otherwise.
     */
    private void lock() {
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDPM.lockNow();
    }

    // kiem tra thiet bi co flash hay khong
    private void flashLight() {
        // Without a camera flash the method returns at once, leaving mCamManager null, which
        // turnFlash checks for.
        boolean isFlashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!isFlashAvailable) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCamManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // The first id in the camera list is taken as the torch camera; if the list cannot
                // be read, mCamManager is set while mCameraId stays null.
                mCameraId = mCamManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the torch using the stored "is_flash" flag as the current state. From Android M it
     * calls CameraManager.setTorchMode, and the flag and icon change only when the call succeeds;
     * below M it opens or releases the legacy Camera through turnOn and turnOff. In both paths the
     * new state is committed to "is_flash".
     */
    private void turnFlash(ImageView onBtn) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without a flash unit flashLight leaves mCamManager unset, and the toggle does nothing.
            if (mCamManager == null) {
                return;
            }
            isFlash = mPreference.getBoolean("is_flash", false);
            if (isFlash) {
                try {
                    // setTorchMode works without opening the camera, so no Camera object has to be
                    // kept for the torch on Android M and later.
                    mCamManager.setTorchMode(mCameraId, false);
                    onBtn.setImageResource(R.drawable.ic_flash_light_off);
                    isFlash = false;

                    SharedPreferences.Editor editor = mPreference.edit();
                    editor.putBoolean("is_flash", isFlash);
                    editor.commit();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mCamManager.setTorchMode(mCameraId, true);
                    onBtn.setImageResource(R.drawable.ic_flash_light);
                    isFlash = true;

                    SharedPreferences.Editor editor = mPreference.edit();
                    editor.putBoolean("is_flash", isFlash);
                    editor.commit();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "turnFlash:  flash");
            // Below M the same stored flag decides, so a torch left on survives the panel being
            // rebuilt.
            isFlash = mPreference.getBoolean("is_flash", false);
            if (isFlash) {
                turnOff();
                onBtn.setImageResource(R.drawable.ic_flash_light_off);
                Log.d(TAG, "turnFlash:  off");
                isFlash = false;
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("is_flash", isFlash);
                editor.commit();
            } else {
                Log.d(TAG, "turnFlash:  on");
                // The icon is set before turnOn, so it shows on even while the camera is opening.
                onBtn.setImageResource(R.drawable.ic_flash_light);
                turnOn();
                isFlash = true;
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("is_flash", isFlash);
                editor.commit();
            }
        }
    }

    /**
     * Camera.open opens the first back-facing camera; the handle stays in mCamera until turnOff or
     * the camera shortcut in setupApps releases it. Flash mode is set to torch and the preview is
     * started.
     */
    private void turnOn() {
        mCamera = Camera.open();
        Log.d(TAG, "turnOn: on");
        mParams = mCamera.getParameters();
        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(mParams);
        mCamera.startPreview();
    }

    /**
     * Releases the camera only if it is in torch mode, but clears mCamera in either case, so a
     * later turnOn opens a new handle.
     */
    private void turnOff() {
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            if (mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParams);
                mCamera.stopPreview();
                mCamera.release();
            }
            mCamera = null;
        }
    }

    /**
     * Removes the touch bar window and unregisters the screen receiver before the service goes
     * away.
     */
    @Override
    public void onDestroy() {
        mWindowManager.removeView(mTouchBar);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The "background" preference defaults to true, giving the gradient panel background and the
     * dark tile drawables; false gives a transparent background and the light drawables.
     */
    private void setTheme() {
        // check status background
        boolean backgroundEnable = mPreference.getBoolean("background", true);
        if (backgroundEnable) {
            bgLayout.setBackgroundResource(R.drawable.background_gradient);
        } else {
            bgLayout.setBackgroundResource(R.drawable.background_transparent);
        }

        initTheme(backgroundEnable);
    }

    /**
     * The new size is committed before the bar is rebuilt because addTouchBar reads
     * "touch_bar_size" from preferences; the old bar is removed first so only one bar window is
     * attached.
     */
    private void changeTouchBarSize(int size) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt("touch_bar_size", size);
        editor.commit();

        mWindowManager.removeView(mTouchBar);
        addTouchBar(inflater);
    }

    /**
     * Changes only the live strip; a rebuilt bar takes its color from the "touch_bar_color"
     * preference instead.
     */
    private void changeTouchBarColor(int color) {
        miniTouchBar.setBackgroundColor(color);
    }

}
