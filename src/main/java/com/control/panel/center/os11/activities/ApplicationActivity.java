/*
 * Shows a scrolling list of every launchable app on the device, with a back button that closes the
 * screen. init reads the integer "app" extra, fills appList from the package manager, and then
 * passes the list and that extra to AppAdapter, which draws the rows. The list is built once in
 * onCreate and is not refreshed while the screen stays open.
 */
package com.control.panel.center.os11.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.control.panel.center.os11.R;
import com.control.panel.center.os11.adapter.AppAdapter;
import com.control.panel.center.os11.model.AppObject;

import java.util.ArrayList;
import java.util.List;

public class ApplicationActivity extends AppCompatActivity {
    private ImageView mBack;
    private RecyclerView mRecycler;
    /**
     * Filled by getAllApp before the adapter exists; the adapter is given this same list object.
     */
    private List<AppObject> appList = new ArrayList<>();
    private AppAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app);
        init();
    }

    private void init() {
        // -1 means the "app" extra was not supplied; in that case no adapter is built, setAdapter
        // below receives null, and no rows appear.
        int useFor = getIntent().getIntExtra("app", -1);
        mBack = findViewById(R.id.back);
        mRecycler = findViewById(R.id.recycler);
        // Runs before the adapter is created, so the rows are already in the list when it is first
        // attached.
        getAllApp();
        if (useFor != -1) {
            adapter = new AppAdapter(this, appList, useFor);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(adapter);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getAllApp() {
        final PackageManager pm = getPackageManager();
        // Matches activities that declare MAIN with LAUNCHER, so only apps with a launcher entry
        // appear; an app with several such activities appears once for each of them.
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
            appList.add(object);
        }
    }
}
