package com.galtavel.codes;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.view.LoginActivity;

import org.robolectric.Robolectric;

/** Signs a seed user in the way a user does: the login screen's email form. */
public final class SignIn {
    private SignIn() {
    }

    public static void as(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.validate_button).performClick();
        AppTestBase.idleUntil(login::isFinishing, "sign-in of " + email);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the home screen it opens is not followed here
        }
    }
}
