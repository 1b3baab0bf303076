/*
 * Single-button retry screen: each press checks connectivity again through NetworkInst. When the
 * network is back it restarts from MainActivity in a fresh task and closes itself; otherwise it
 * shows the no-internet toast and stays.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.ToastMsg;

/**
 * Shown when a screen finds no network. Retry starts the app again from its first screen once
 * the network is back; while it is still missing it says so again.
 */
public class ErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        Button retryButton = findViewById(R.id.btnReload);
        // Focus is requested up front so the D-pad centre key presses retry at once.
        retryButton.requestFocus();
        retryButton.setOnClickListener(v -> {
            if (new NetworkInst(this).isNetworkAvailable()) {
                Intent intent = new Intent();
                intent.setClassName(this, "com.galtavel.codes.view.MainActivity");
                // NEW_TASK with CLEAR_TASK discards every activity in the task, including the
                // screen that opened this one, so the app starts over from MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                new ToastMsg(this).toastIconError(getString(R.string.no_internet));
            }
        });
    }
}
