/*
 * Commits a language change: LocaleHelper.setLocale stores the code, then MainActivity starts in a
 * fresh task, and screens that attach through LocaleHelper.onAttach pick the new language up.
 */
package com.galtavel.codes.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.view.MainActivity;

/**
 * Asks to restart for a new language. Apply stores the language and starts the app again from
 * its first screen, so every screen is made in that language; Cancel closes the dialog.
 */
public class RestartDialogue extends Dialog {
    private final String languageCode;

    public RestartDialogue(Context context, String languageCode) {
        super(context);
        this.languageCode = languageCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restart_dialogue);
        Button yesButton = findViewById(R.id.yesButton);
        Button noButton = findViewById(R.id.noButton);
        // Focus starts on Apply, so select confirms the change at once.
        yesButton.requestFocus();

        yesButton.setOnClickListener(v -> {
            // The code is stored before the restart; setLocale commits synchronously, so the first
            // new screen already reads it.
            LocaleHelper.setLocale(getContext(), languageCode);
            dismiss();
            Intent intent = new Intent(getContext(), MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity of the task, so no
            // screen made in the old language is left to go back to.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        });
        noButton.setOnClickListener(v -> dismiss());
    }
}
