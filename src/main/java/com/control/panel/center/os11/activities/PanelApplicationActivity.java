/*
 * Lets the user choose which apps appear in a short list that is stored as JSON under "added_apps"
 * in the "Panel_Center" preferences, next to a full list stored under "all_apps". onCreate opens
 * the preferences, loads both lists and then builds two RecyclerViews: one shows the chosen apps
 * and allows drag and swipe, the other shows every app. The two adapters get the very same list
 * objects, so a change made through one is seen by the other, and each adapter's click listener
 * redraws the other. Leaving the screen by the back view or the back key tops the chosen list up
 * to six entries and saves it.
 */
package com.control.panel.center.os11.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.control.panel.center.os11.R;
import com.control.panel.center.os11.adapter.RecyclerAdapter;
import com.control.panel.center.os11.model.AppObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.rishabhkhanna.recyclerswipedrag.OnDragListener;
import me.rishabhkhanna.recyclerswipedrag.RecyclerHelper;

public class PanelApplicationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PanelApplicationActivity";
    /**
     * Both adapters and the RecyclerHelper hold references to these lists, so the lists must only
     * be changed in place; assigning a new list here would leave them showing the old one.
     */
    private List<AppObject> listAllApps, listAdded;
    private ImageView mBack;
    private SharedPreferences mPreference;
    private RecyclerView mRecycler1, mRecycler2;
    private RecyclerAdapter adapter1, adapter2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_panel_appp);

        mPreference = getSharedPreferences("Panel_Center", MODE_PRIVATE);
        // This must run after mPreference is set and before init(), because init() gives these
        // list references to the adapters.
        getListAllApp();
        getListAdded();

        init();
    }

    private void init() {
        mBack = findViewById(R.id.back);
        mRecycler1 = findViewById(R.id.recycler_app);
        mRecycler2 = findViewById(R.id.recycler);
        mBack.setOnClickListener(this);

        // The flag picks the mode: true shows listAdded with remove buttons and drag handles, and
        // false shows listAllApps with add buttons.
        adapter1 = new RecyclerAdapter(this, listAdded, listAllApps, true);
        adapter2 = new RecyclerAdapter(this, listAdded, listAllApps, false);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycler1.setLayoutManager(layoutManager);
        mRecycler1.setHasFixedSize(true);
        mRecycler1.setItemAnimator(new DefaultItemAnimator());
        mRecycler1.setAdapter(adapter1);

        // The helper gets the same list that adapter1 shows. The cast works because the list comes
        // from either new ArrayList or Gson, and Gson builds an ArrayList for a List type.
        RecyclerHelper recyclerHelper = new RecyclerHelper((ArrayList<AppObject>) listAdded, adapter1);
        recyclerHelper.setRecyclerItemDragEnabled(true);
        recyclerHelper.setRecyclerItemSwipeEnabled(true);

        for (int i = 0; i < listAdded.size(); i++) {
            Log.d(TAG, "init: " + listAdded.get(i).getAppName());
        }

        recyclerHelper.setOnDragListener(new OnDragListener() {
            @Override
            public void onDragItemListener(int fromPosition, int toPosition) {

            }
        });
        // Drag and swipe gestures are attached only to the chosen-apps list, not to the full list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerHelper);
        itemTouchHelper.attachToRecyclerView(mRecycler1);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        mRecycler2.setLayoutManager(layoutManager1);
        mRecycler2.setHasFixedSize(true);
        mRecycler2.setItemAnimator(new DefaultItemAnimator());
        mRecycler2.setAdapter(adapter2);

        // Adding in adapter2 or removing in adapter1 changes the shared listAdded, so each adapter
        // tells the other one to rebind.
        adapter1.onItemAddedListener(new RecyclerAdapter.AddItemListener() {
            @Override
            public void onItemClicked() {
                adapter2.notifyDataSetChanged();
            }
        });
        adapter2.onItemAddedListener(new RecyclerAdapter.AddItemListener() {
            @Override
            public void onItemClicked() {
                adapter1.notifyDataSetChanged();
            }
        });
    }

    private void getListAllApp() {
        // The list starts empty, so a missing key (read with the default "") gives an empty list
        // and never null.
        listAllApps = new ArrayList<>();
        String apps = mPreference.getString("all_apps", "");
        if (!apps.equals("")) {
            // The TypeToken keeps the generic element type, which would otherwise be erased, so
            // Gson builds AppObject elements rather than maps.
            Type type = new TypeToken<List<AppObject>>() {
            }.getType();
            Gson gson = new Gson();
            listAllApps = gson.fromJson(apps, type);
        }
    }

    private void getListAdded() {
        // This works like getListAllApp but reads the "added_apps" key.
        listAdded = new ArrayList<>();
        String added = mPreference.getString("added_apps", "");
        if (!added.equals("")) {
            Type type = new TypeToken<List<AppObject>>() {
            }.getType();
            Gson gson = new Gson();
            listAdded = gson.fromJson(added, type);
        }
    }

    @Override
    public void onClick(View view) {
        // The list is saved before the view id is checked, so every click handled here saves it.
        saveList();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saving happens before super.onBackPressed(), so the list is written before the activity
        // closes.
        saveList();
        super.onBackPressed();
    }

    private void saveList() {
        // Pad the list up to six entries with placeholder apps
        int size = 6 - listAdded.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                listAdded.add(new AppObject("New app", "", "New app"));
            }
        }
        Gson gson = new Gson();
        String alljson = gson.toJson(listAdded);
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.putString("added_apps", alljson);
        // commit() writes synchronously, so the data is stored before finish() or the back
        // handling runs.
        mEditor.commit();
    }
}
