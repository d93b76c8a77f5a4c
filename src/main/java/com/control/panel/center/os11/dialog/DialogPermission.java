package com.control.panel.center.os11.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.control.panel.center.os11.R;

/**
 * Tells why storage and camera are needed. The content is set in onCreate, so the caller can
 * still request window features between construction and show.
 */
public class DialogPermission extends Dialog implements View.OnClickListener {
    private OnButtonPermissionClicked listener;

    public DialogPermission(Context context, OnButtonPermissionClicked listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.ok) {
            listener.okClicked();
        } else {
            listener.cancelClicked();
        }
    }

    public interface OnButtonPermissionClicked {
        void okClicked();

        void cancelClicked();
    }
}
