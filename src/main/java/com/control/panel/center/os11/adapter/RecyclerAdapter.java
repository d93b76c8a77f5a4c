/*
 * A RecyclerView adapter with two modes, chosen by the added flag: it shows either the chosen-app
 * list with remove buttons and drag handles, or the full app list with add buttons. Icons and
 * labels come from the installed package through PackageManager, while a few fixed names use
 * bundled images or set labels. A click on a row's button changes the shared listAdded within a
 * size of four to six, saves both lists to preferences, calls the registered listener and then
 * rebinds this adapter.
 */
package com.control.panel.center.os11.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.control.panel.center.os11.R;
import com.control.panel.center.os11.model.AppObject;
import com.google.gson.Gson;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.AppHolder> {
    private static final String TAG = "RecyclerAdapter";
    /**
     * Both lists belong to the caller. This adapter changes listAdded in place and never replaces
     * it.
     */
    private List<AppObject> listAdded, listAllApps;
    private boolean added;
    private Context c;
    private AddItemListener listener;
    private SharedPreferences mPreference;

    public RecyclerAdapter(Context c, List<AppObject> listAdded, List<AppObject> listAllApps, boolean added) {
        this.c = c;
        this.listAdded = listAdded;
        this.listAllApps = listAllApps;
        this.added = added;
        mPreference = this.c.getSharedPreferences("Panel_Center", Context.MODE_PRIVATE);
    }
    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_added, viewGroup, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppHolder holder, int position) {
        final AppObject app;
        if (added) {
            // The holder's current adapter position is used here, not the position argument.
            app = listAdded.get(holder.getAdapterPosition());
            if (app.getPkgName().equals("com.android.settings")){
                holder.mIcon.setImageResource(R.drawable.ic_setting);
            }
            // "Camera", "Calculator" and the "New app" placeholder get bundled images. Every other
            // entry loads its installed icon through getAppIcon.
            if ("Camera".equals(app.getAppName())){
                holder.mIcon.setImageResource(R.drawable.ic_camera);
            }else if ("Calculator".equals(app.getAppName())){
                holder.mIcon.setImageResource(R.drawable.ic_calculator);
            }else if ("New app".equals(app.getAppName())){
                holder.mIcon.setImageResource(R.mipmap.ic_launcher);
            }else{
                Glide.with(c).load(getAppIcon(app.getPkgName())).thumbnail(0.5f).into(holder.mIcon);
            }
            // The placeholder is labelled "New App" and Calculator keeps its own name. Every other
            // label comes from appName, which looks up the package.
            if ("New app".equals(app.getAppName())){
                holder.mAppName.setText("New App");
            }else if ("Calculator".equals(app.getAppName())){
                holder.mAppName.setText("Calculator");
            }else
                holder.mAppName.setText(appName(app.getPkgName()));
            holder.mAdd.setImageResource(R.drawable.ic_remove);
            holder.mSwap.setVisibility(View.VISIBLE);
        } else {
            app = listAllApps.get(holder.getAdapterPosition());
            holder.mAppName.setText(app.getAppName());
            Glide.with(c).load(getAppIcon(app.getPkgName())).thumbnail(0.5f).into(holder.mIcon);
            holder.mAdd.setImageResource(R.drawable.ic_add);
            // The drag handle is hidden in the full-list mode, where rows cannot be reordered.
            holder.mSwap.setVisibility(View.GONE);
        }

        holder.mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A removal happens only when there are more than four entries: with five entries
                // one is removed, and with four nothing happens. In add mode the entry is added
                // only while there are fewer than six. Nothing stops the same app from being added
                // twice.
                if (added) {
                    if (listAdded.size() > 4)
                        listAdded.remove(holder.getAdapterPosition());
                } else {
                    if (listAdded.size() < 6){
                        listAdded.add(app);
                    }
                }
                // Both keys are written and committed even when the size limits stopped the
                // change.
                Gson gson = new Gson();
                String finallist = gson.toJson(listAdded);
                String alljson = gson.toJson(listAllApps);
                SharedPreferences.Editor mEditor = mPreference.edit();
                mEditor.putString("added_apps", finallist);
                mEditor.putString("all_apps",alljson);
                mEditor.commit();
                // The listener redraws the other adapter. Then notifyDataSetChanged rebinds this
                // one.
                listener.onItemClicked();
                notifyDataSetChanged();
            }
        });

    }

    private String getAppIcon(String packageName) {
        PackageManager packageManager = c.getPackageManager();
        String path = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (info.icon != 0) {
                path = Uri.parse("android.resource://" + packageName + "/" + info.icon).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Four fixed keys map to labels without asking PackageManager. Any other value is looked up as
     * an installed package, and it returns null if that lookup throws.
     */
    private String appName(String packageName) {
        if (packageName.equals("camera")){
            return "Camera";
        }else if (packageName.equals("calculator")){
            return "Calculator";
        }else  if (packageName.equals("message")){
            return "Message";
        }else  if (packageName.equals("dialer")){
            return "Dialer";
        }
        String applicationName = null;
        try {
            applicationName = c.getPackageManager().getApplicationLabel(c.getPackageManager().getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return applicationName;
    }

    class AppHolder extends RecyclerView.ViewHolder {
        private TextView mAppName;
        private ImageView mIcon, mSwap, mAdd;

        public AppHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.thumb);
            mSwap = view.findViewById(R.id.swap);
            mAdd = view.findViewById(R.id.remove);
            mAppName = view.findViewById(R.id.name);
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the mode, so it stays in step with the list that onBindViewHolder
        // reads.
        if (added) {
            return listAdded.size();
        } else {
            return listAllApps.size();
        }
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    public void onItemAddedListener(AddItemListener mListener) {
        this.listener = mListener;
    }

    public interface AddItemListener {
        void onItemClicked();
    }
}
