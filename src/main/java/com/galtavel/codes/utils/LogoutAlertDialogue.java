/*
 * Undoes a sign-in in each place it is kept: the login-flag preference, the user and config tables
 * of DatabaseHelper, and the subscription status cleared through PreferenceUtils. Only then is
 * LoginActivity started.
 */
package com.galtavel.codes.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.view.LoginActivity;

/**
 * Asks to sign out. Sign out forgets the stored user, the subscription status and the app
 * configuration, clears the login flag and opens LoginActivity in place of the screen that
 * showed the dialog; Cancel closes the dialog.
 */
public class LogoutAlertDialogue extends Dialog {
    private final Context context;

    public LogoutAlertDialogue(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_dialogue);
        Button logoutButton = findViewById(R.id.logoutButton);
        Button cancelButton = findViewById(R.id.cancelButton);
        // Focus starts on Cancel, so an accidental select press keeps the user signed in.
        cancelButton.requestFocus();

        logoutButton.setOnClickListener(v -> {
            // This is the same file and key that PreferenceUtils.isLoggedIn reads, so setting
            // false makes it report signed out.
            SharedPreferences.Editor editor = context.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit();
            editor.putBoolean("login_status", false);
            editor.apply();
            DatabaseHelper db = new DatabaseHelper(context);
            // The user is deleted, so PreferenceUtils.getUserId falls back to "0" and no
            // subscription refresh is sent afterwards.
            db.deleteUserData();
            db.deleteAllAppConfig();
            PreferenceUtils.clearSubscriptionSavedData(context);
            dismiss();
            context.startActivity(new Intent(context, LoginActivity.class));
            // The screen is finished only when the context is an activity; with any other context
            // the calling screen stays under LoginActivity.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        cancelButton.setOnClickListener(v -> dismiss());
    }
}
