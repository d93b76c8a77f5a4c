/*
 * Main settings screen for PanelService and its touch bar. Once storage and camera permissions are
 * granted, it wires up the controls, restores choices from the "Panel_Center" preferences, and
 * either seeds or loads the shortcut list stored as Gson JSON. Choices are saved to preferences as
 * they change. Size and color changes are also sent at once to the service through a Messenger,
 * obtained by binding in onStart and released in onStop. The on/off button starts or stops the
 * service and records that state under "service", and Back shows a rate dialog before leaving.
 */
package com.control.panel.center.os11.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.control.panel.center.os11.R;
import com.control.panel.center.os11.dialog.DialogPermission;
import com.control.panel.center.os11.dialog.DialogRate;
import com.control.panel.center.os11.model.AppObject;
import com.control.panel.center.os11.model.CircleView;
import com.control.panel.center.os11.service.AdminReceiver;
import com.control.panel.center.os11.service.PanelService;
import com.control.panel.center.os11.utils.Ads;
import com.control.panel.center.os11.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.zer.android.newsdk.ZAndroidSDK;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the overlay settings screen opened by checkDrawOverlayPermission.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Request code that links the runtime permission prompt to onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 111;
    /**
     * Mirrors the saved "service" flag and decides whether the next on/off tap starts or stops
     * PanelService.
     */
    private boolean isRunning = false;
    private ImageView mButton;
    private LinearLayout mTheme, mRadioGroup;
    private LinearLayout mTransparent, mDefault;
    private ImageView mIconDefault, mIconTrans;
    private ImageView mNext;
    private SharedPreferences mPreference;
    /**
     * True only until the default shortcut list has been seeded once; stored under "first".
     */
    private boolean first;
    /**
     * Launchable apps minus six excluded packages, also written as JSON under "all_apps".
     */
    private List<AppObject> listAllApps;
    /**
     * Shortcut entries: seeded with defaults on the first run, read back from "added_apps" on
     * later runs.
     */
    private List<AppObject> listAdded;
    private CircleView mColor;
    private RelativeLayout relativeLayout;
    private AppCompatSeekBar seekBar;
    // Messenger from service.
    private Messenger mService = null;
    /**
     * Set only once onServiceConnected runs; the two change methods send nothing while it is
     * false.
     */
    private boolean mBound;
    /** True from bindService until unbindService, whether or not the service is connected. */
    private boolean mBinding;

    /**
     * Tracks whether the theme options row is shown, so each tap on the theme row flips it.
     */
    private boolean hideTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without both permissions, a dialog explains them first. init then runs either at once in
        // okClicked, when nothing is left to ask for, or later from onRequestPermissionsResult
        // once the prompt is answered.
        if (!hasPermissions()) {
            DialogPermission permission = new DialogPermission(this, new DialogPermission.OnButtonPermissionClicked() {
                @Override
                public void okClicked() {
                    if (requestMissingPermissions()) {
                        init();
                    }
                    // The overlay and write-settings screens are opened whether or not the runtime
                    // request was granted.
                    checkDrawOverlayPermission();
                    checkWriteSettingPermission();
                }

                @Override
                public void cancelClicked() {
                    finish();
                }
            });
            // Clears the default window background and title bar so only the dialog's own layout
            // is drawn.
            permission.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            permission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permission.show();
        } else {
            checkDrawOverlayPermission();
            checkWriteSettingPermission();
            init();
        }
        relativeLayout = findViewById(R.id.layout_ads);
        ZAndroidSDK.init(this);
        Ads.f(this);
        // The ad container stays hidden after an error and becomes visible once an ad loads or
        // opens.
        Ads.b(this, relativeLayout, new Ads.OnAdsListener() {
            @Override
            public void onError() {
                relativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                relativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding waits for the permissions. On a run that shows the permission dialog, the first
        // bind happens at a later onStart.
        if (hasPermissions()) {
            bindService(new Intent(this, PanelService.class), mConnection, Context.BIND_AUTO_CREATE);
            mBinding = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first shows a rate dialog. Only "later" actually leaves; "rate" calls Utils.rateApp
        // and keeps this screen open.
        DialogRate rate = new DialogRate(this, new DialogRate.OnButtonClicked() {
            @Override
            public void laterClicked() {
                // Calls the base back handling, which finishes the activity, and skips this
                // override so the dialog does not appear again.
                MainActivity.super.onBackPressed();
            }

            @Override
            public void rateClicked() {
                Utils.rateApp(MainActivity.this);
            }
        });
        rate.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        rate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rate.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unbindService throws if bindService was not called, so only a binding made in onStart is
        // released, whether or not it connected.
        if (mBinding) {
            unbindService(mConnection);
            mBinding = false;
            mBound = false;
        }
    }

    /**
     * Wraps the binder from PanelService in a Messenger so changeTouchBarSize and
     * changeTouchBarColor can post to it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called if the service goes away; clearing mBound makes later sends return early
            // until it reconnects.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Reads views and preferences, so it needs the layout set in onCreate. It is called from
     * onCreate or after the permission grant.
     */
    private void init() {

        mPreference = getSharedPreferences("Panel_Center", Context.MODE_PRIVATE);
        mButton = findViewById(R.id.on_off);
        mNext = findViewById(R.id.next);
        mTheme = findViewById(R.id.bg);
        mRadioGroup = findViewById(R.id.radio_group);
        mTransparent = findViewById(R.id.type_1);
        mDefault = findViewById(R.id.type_2);
        mColor = findViewById(R.id.color);
        mIconDefault = findViewById(R.id.icon_default);
        mIconTrans = findViewById(R.id.icon_trans);
        seekBar = findViewById(R.id.progress);

        mNext.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mTheme.setOnClickListener(this);
        mDefault.setOnClickListener(this);
        mTransparent.setOnClickListener(this);
        mColor.setOnClickListener(this);
        // The theme options start hidden; tapping the bg row toggles them.
        mRadioGroup.setVisibility(View.GONE);

        if (isRunning) {
            mButton.setImageResource(R.drawable.ic_on);
        } else {
            mButton.setImageResource(R.drawable.ic_off);
        }

        // "background" true marks the default option and false the transparent one; a missing key
        // counts as the default.
        if (mPreference.getBoolean("background", true)) {
            mIconDefault.setImageResource(R.drawable.ic_button_clicked);
            mIconTrans.setImageResource(R.drawable.ic_button);
        } else {
            mIconDefault.setImageResource(R.drawable.ic_button);
            mIconTrans.setImageResource(R.drawable.ic_button_clicked);
        }

        // The stored progress is 0 to 4; with nothing saved the bar starts at 1, which maps to
        // size 2.
        int sizeTouchBar = mPreference.getInt("progress", -1);
        if (sizeTouchBar != -1) {
            seekBar.setProgress(sizeTouchBar);
        } else {
            seekBar.setProgress(1);
        }
        // Max 4 gives five positions. Because the listener is attached after setProgress,
        // restoring the saved position sends nothing to the service.
        seekBar.setMax(4);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: dragging to position 2 sends size 3 and stores 2. If the service is not
                // bound yet, nothing is sent, but the position is still saved.
                changeTouchBarSize(progress + 1);
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putInt("progress", progress);
                // commit writes synchronously, so the new position is stored before the next
                // change event arrives.
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The saved "service" flag decides the button image and what the next tap does.
        isRunning = mPreference.getBoolean("service", false);
        if (isRunning) {
            mButton.setImageResource(R.drawable.ic_on);
        } else {
            mButton.setImageResource(R.drawable.ic_off);
        }

        // Without a saved color the default is shown. Opaque white is -1 as an int, so the key's
        // presence, not the value, tells a saved color.
        int colorID = mPreference.getInt("touch_bar_color", -1);
        if (mPreference.contains("touch_bar_color")) {
            mColor.setCircleColor(colorID);
        } else {
            mColor.setCircleColor(getResources().getColor(R.color.background_item));
        }

        // Starts the system device-admin activation screen for AdminReceiver; init does not first
        // check whether it is already active.
        lock();

        // On the first run, the default shortcuts are written to "added_apps" and the flag is
        // cleared, so later runs load the saved list instead.
        first = mPreference.getBoolean("first", true);
        if (first) {
            getListAdded();
            first = false;
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putBoolean("first", first);
            editor.commit();
        } else {
            listAdded = new ArrayList<>();
            // An empty string means nothing was saved, which leaves an empty list; otherwise Gson
            // rebuilds the AppObject list from the JSON.
            String appAdded = mPreference.getString("added_apps", "");
            if (!appAdded.equals("")) {
                listAdded = new Gson().fromJson(appAdded, new TypeToken<List<AppObject>>() {
                }.getType());
            }
        }
        // The full app list is rebuilt and rewritten on every init, so newly installed apps show
        // up after a restart.
        getListAllApp();
    }

    private void lock() {
        ComponentName comp = new ComponentName(this, AdminReceiver.class);
        startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp));
    }

    /**
     * On API 23 and above, opens the system screen for granting WRITE_SETTINGS when it is not
     * held; on older versions nothing is done.
     */
    private void checkWriteSettingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * The same kind of check for drawing over other apps. It is started for a result with
     * REQUEST_CODE, but onActivityResult only passes the result on.
     */
    private void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial returns without calling init, leaving the controls unwired. An empty
        // grantResults array passes the loop, so init still runs.
        if (requestCode == REQUEST_PERMISSION) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }
            init();
        }
    }

    /**
     * True below API 23, or when both storage and camera are granted. Unlike
     * requestMissingPermissions, it never asks.
     */
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks only for the permissions still denied, and returns true when none are, so the caller
     * can run init at once. When it does ask, it returns false and the answer arrives in
     * onRequestPermissionsResult. Example: with storage granted and camera denied, params is
     * {CAMERA}.
     */
    private boolean requestMissingPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        List<String> list = new ArrayList<>();
        int resultStorage = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultCamera = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
        if (resultStorage == PackageManager.PERMISSION_DENIED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (resultCamera == PackageManager.PERMISSION_DENIED) {
            list.add(Manifest.permission.CAMERA);
        }
        if (list.size() == 0) {
            return true;
        }
        // Copies the list into the array form that requestPermissions takes.
        String[] params = new String[list.size()];
        int i = 0;
        for (String s : list) {
            params[i++] = s;
        }
        ActivityCompat.requestPermissions(MainActivity.this, params, REQUEST_PERMISSION);
        return false;
    }

    /**
     * One listener serves every control; each branch compares the view id, so only the branch that
     * matches the tapped view does anything.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.on_off) {
            Intent intent = new Intent(MainActivity.this, PanelService.class);
            // Going from off to on saves the flag before starting the service, so the next init
            // shows the on image.
            if (!isRunning) {
                isRunning = true;
                mButton.setImageResource(R.drawable.ic_on);
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("service", isRunning);
                editor.commit();
                // From API 26, startForegroundService is used; the platform then expects the
                // service to call startForeground soon after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } else {
                // Going from on to off stops the service, then shows the off image and saves
                // false.
                stopService(new Intent(MainActivity.this, PanelService.class));
                mButton.setImageResource(R.drawable.ic_off);
                isRunning = false;
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("service", isRunning);
                editor.commit();
            }
        }
        if (view.getId() == R.id.next) {
            startActivity(new Intent(MainActivity.this, PanelApplicationActivity.class));
        }

        if (view.getId() == R.id.bg) {
            if (!hideTheme) {
                mRadioGroup.setVisibility(View.VISIBLE);
                hideTheme = true;
            } else {
                mRadioGroup.setVisibility(View.GONE);
                hideTheme = false;
            }
        }
        // type_1 is the transparent option and stores background false; type_2 below stores true.
        // Only the preference changes here, and nothing is sent to the service.
        if (view.getId() == R.id.type_1) {
            mIconDefault.setImageResource(R.drawable.ic_button);
            mIconTrans.setImageResource(R.drawable.ic_button_clicked);
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putBoolean("background", false);
            editor.commit();
        }

        if (view.getId() == R.id.type_2) {
            mIconTrans.setImageResource(R.drawable.ic_button);
            mIconDefault.setImageResource(R.drawable.ic_button_clicked);
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putBoolean("background", true);
            editor.commit();
        }
        if (view.getId() == R.id.color) {
            dialogChangeTouchBarColor();
        }
    }

    /**
     * Runs the same launcher query as the app picker, leaves out six hard-coded packages, and
     * saves the result as JSON under "all_apps".
     */
    private void getListAllApp() {
        listAllApps = new ArrayList<>();
        final PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(main, 0);
        for (ResolveInfo resolveInfo : list) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            String name = applicationInfo.loadLabel(getPackageManager()).toString();
            String pkgName = applicationInfo.packageName;
            Log.d("TAG", "getAllApp: " + pkgName);
            String icon = "android.resource://" + pkgName + "/" + applicationInfo.icon;
            AppObject object = new AppObject(name, pkgName, icon);
            // These packages are left out of listAllApps; two of them, settings and
            // com.google.android.gm, are among the default shortcuts in getListAdded.
            if (!(object.getPkgName().equals("com.google.android.calculator") || object.getPkgName().equals("com.hmdglobal.camera2")
                    || object.getPkgName().equals("com.android.settings") || object.getPkgName().equals("com.google.android.gm")
                    || object.getPkgName().equals("com.google.android.apps.messaging") || object.getPkgName().equals("com.google.android.dialer"))) {
                listAllApps.add(object);
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(listAllApps);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString("all_apps", json);
        editor.commit();
    }

    /**
     * Builds the six default shortcut slots. The camera entry uses "camera" as both its package
     * and its icon value. Calculator and the two "new app" slots have an empty package and use
     * their keyword as the icon value. The two real packages get their label and icon URI, and
     * each is null when that package is not installed.
     */
    private void getListAdded() {
        listAdded = new ArrayList<>();
        listAdded.add(new AppObject(appName("camera"), "camera", "camera"));
        listAdded.add(new AppObject(appName("calculator"), "", "calculator"));
        listAdded.add(new AppObject(appName("com.android.settings"), "com.android.settings", getAppIcon("com.android.settings")));
        listAdded.add(new AppObject(appName("com.google.android.gm"), "com.google.android.gm", getAppIcon("com.google.android.gm")));
        listAdded.add(new AppObject(appName("new app"), "", "new app"));
        listAdded.add(new AppObject(appName("new app"), "", "new app"));
        Gson gson = new Gson();
        String json = gson.toJson(listAdded);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString("added_apps", json);
        editor.commit();
    }


    private String getAppIcon(String packageName) {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo.icon != 0) {
                return Uri.parse("android.resource://" + packageName + "/" + applicationInfo.icon).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The three keywords get fixed labels without asking the package manager. Any other value is
     * looked up as a package, and a failed lookup leaves null.
     */
    private String appName(String packageName) {
        String name = null;
        if (packageName.equals("camera")) {
            return "Camera";
        }
        if (packageName.equals("calculator")) {
            return "Calculator";
        }
        if (packageName.equals("new app")) {
            return "New app";
        }
        try {
            name = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Drops the change while unbound. When called from the seek bar, size is 1 to 5.
     */
    public void changeTouchBarSize(int size) {
        if (!mBound) return;
        // obj carries the size as an Integer.
        Message msg = Message.obtain(null, PanelService.MSG_TOUCH_BAR_SIZE, size);
        try {
            // send throws RemoteException if the service's process has died; the exception is
            // printed and this change is lost.
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path as changeTouchBarSize, but with the MSG_TOUCH_BAR_COLOR code; it is likewise
     * dropped while unbound.
     */
    public void changeTouchBarColor(int color) {
        if (!mBound) return;
        // obj carries the ARGB color as an Integer.
        Message msg = Message.obtain(null, PanelService.MSG_TOUCH_BAR_COLOR, color);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a color wheel linked to saturation/value and opacity bars, so getColor returns the
     * combined ARGB value, alpha included.
     */
    private void dialogChangeTouchBarColor() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_picker);
        final ColorPicker picker = dialog.findViewById(R.id.color_picker);
        SVBar svBar = dialog.findViewById(R.id.svbar);
        OpacityBar opacityBar = dialog.findViewById(R.id.opacitybar);
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        TextView okView = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView title = dialog.findViewById(R.id.title_dialog);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK sends the picked color to the service, redraws the preview circle and saves
                // it under "touch_bar_color". Saving makes the key present, which init checks to
                // restore the color.
                changeTouchBarColor(picker.getColor());
                mColor.setCircleColor(picker.getColor());
                Log.d("TAG", "onClick: " + picker.getColor());
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putInt("touch_bar_color", picker.getColor());
                editor.commit();
                dialog.dismiss();
            }
        });
        // Cancel closes the dialog and leaves the service, the preview and the saved color
        // unchanged.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
