/*
 * Shows a list of apps, each with a radio button, so the user can put one app into a single slot
 * of the stored "added_apps" list. The constructor reads that stored list once. A radio click
 * records the row as selected, writes an entry built from that row's package name into the given
 * slot, saves the whole list again and redraws every row, so only one radio stays checked.
 */
package com.control.panel.center.os11.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.control.panel.center.os11.R;
import com.control.panel.center.os11.model.AppObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder> {
    /**
     * A value of -1 means no row is selected, so at first no radio button is checked.
     */
    private int selected = -1;
    private Context c;
    private List<AppObject> apps, listApps;
    /**
     * This is the index in the stored added list that a radio click overwrites. It has to be below
     * that list's size, otherwise List.set throws.
     */
    private int slot;
    private SharedPreferences mPreference;

    public AppAdapter(Context c, List<AppObject> apps, int slot) {
        this.c = c;
        this.apps = apps;
        mPreference = c.getSharedPreferences("Panel_Center", Context.MODE_PRIVATE);
        this.slot = slot;
        // This is a snapshot taken when the adapter is built, and every click writes this snapshot
        // back with only the slot changed.
        String added = mPreference.getString("added_apps", "");
        if (!added.equals("")) {
            Type listType = new TypeToken<List<AppObject>>() {
            }.getType();
            Gson gson = new Gson();
            listApps = gson.fromJson(added, listType);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppObject app = apps.get(position);
        holder.tvName.setText(app.getAppName());
        // The icon string is parsed as a Uri. Glide shows a half-size thumbnail first and then the
        // full image.
        Glide.with(c).load(Uri.parse(app.getIcon())).thumbnail(0.5f).into(holder.icon);
        // Each row is checked only when its position equals selected. Because notifyDataSetChanged
        // rebinds every row, the row that was checked before becomes unchecked.
        holder.radio.setChecked(selected == position);
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView icon;
        private RadioButton radio;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            icon = view.findViewById(R.id.thumb);
            radio = view.findViewById(R.id.radio);

            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = getAdapterPosition();
                    SharedPreferences.Editor mEditor = mPreference.edit();

                    // The same package name is passed for all three constructor arguments.
                    AppObject appObject = new AppObject(apps.get(getAdapterPosition()).getPkgName(),
                            apps.get(getAdapterPosition()).getPkgName(),
                            apps.get(getAdapterPosition()).getPkgName());
                    // Replaces the entry at index slot in place, then writes the whole list back
                    // under "added_apps".
                    listApps.set(slot, appObject);
                    Gson gson = new Gson();
                    String finallist = gson.toJson(listApps);
                    mEditor.putString("added_apps", finallist);
                    mEditor.commit();
                    Log.d("TAG", "onClick: " + listApps.get(1).getPkgName());
                    // This rebinds all rows so the radio states follow the new selected value.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
