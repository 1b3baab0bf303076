/*
 * Signs a user in through the real login screen. It clears any stored user, builds LoginActivity,
 * submits the email form and waits on the main looper until the screen finishes. It then drains
 * the activities that screen started. Tests that follow the screens themselves call submit alone.
 */
package com.galtavel.codes;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.view.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs a seed user in the way a user does: the login screen's email form. */
public final class SignIn {
    private SignIn() {
    }

    public static void as(String email, String password) {
        // a user already stored is sent on to home by the login screen: sign out first, as the logout dialog does
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.deleteUserData();
        db.deleteAllActiveStatusData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, email, password);
        // Finishing is the sign that the server accepted the credentials; a refusal leaves the
        // screen open, and idleUntil fails on timeout.
        AppTestBase.idleUntil(login::isFinishing, "sign-in of " + email);
        // Each call removes one started intent, so the loop stops once the queue is empty and
        // later checks see only new starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the home screen it opens is not followed here
        }
    }

    /** Types the credentials into the login screen's email form and presses sign in. */
    public static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.validate_button).performClick();
    }
}
