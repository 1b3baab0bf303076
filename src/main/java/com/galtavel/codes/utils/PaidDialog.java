/*
 * An informational dialog whose only control, close_bt, dismisses it; closing does nothing else.
 */
package com.galtavel.codes.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.cyrotix.flixootv.R;

/**
 * Tells a signed-in user without an active plan that this content needs a subscription.
 */
public class PaidDialog extends Dialog {

    public PaidDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paid_alert_dialog);
        findViewById(R.id.close_bt).setOnClickListener(v -> dismiss());
    }
}
