package com.control.panel.center.os11.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.control.panel.center.os11.R;

/**
 * Asked on leaving the settings screen: rate the app now, or leave.
 */
public class DialogRate extends Dialog implements View.OnClickListener {
    private OnButtonClicked listener;

    public DialogRate(Context context, OnButtonClicked listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.later).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.rate) {
            listener.rateClicked();
        } else {
            listener.laterClicked();
        }
    }

    public interface OnButtonClicked {
        void laterClicked();

        void rateClicked();
    }
}
