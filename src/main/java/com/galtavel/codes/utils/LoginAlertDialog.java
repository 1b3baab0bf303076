/*
 * A dialog with one button that leads to the sign-in screen; the screen that showed it is not
 * finished.
 */
package com.galtavel.codes.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.view.LoginActivity;

/**
 * Tells a guest that this needs a signed-in account; its button opens LoginActivity.
 */
public class LoginAlertDialog extends Dialog {

    public LoginAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_alert_dialog);
        findViewById(R.id.loginButton).setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed before the new screen starts, so it is gone when the user
            // comes back.
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
        });
    }
}
