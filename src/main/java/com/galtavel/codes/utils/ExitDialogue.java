/*
 * A plain dialog without a title, bound to the activity passed in. That activity is both the
 * dialog's context and the one finishAffinity is called on.
 */
package com.galtavel.codes.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.cyrotix.flixootv.R;

/**
 * Asks before leaving the app: yes closes every activity of the task, no keeps the screen.
 */
public class ExitDialogue extends Dialog {
    private final Activity activity;

    public ExitDialogue(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialogue);
        findViewById(R.id.yesButton).setOnClickListener(v -> {
            // Dismissing first takes the dialog window down before its activity finishes.
            dismiss();
            activity.finishAffinity();
        });
        findViewById(R.id.noButton).setOnClickListener(v -> dismiss());
    }
}
