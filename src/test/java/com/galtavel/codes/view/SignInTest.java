/*
 * Drives the sign-in screens against the content server and follows each screen's started intents
 * to home. follow waits on the looper until the named activity is next in the started queue, then
 * builds it from that intent. toHome chains MainActivity and then HomeNewActivity, and signIn
 * submits the email form first. Results are read from views by id with text, and from server state
 * set or read through grantPlan and lastOtp.
 */
package com.galtavel.codes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.view.fragments.testFolder.HomeNewActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

/** Sign-in, sign-up and the subscription refresh, each from its screen against the content server. */
public class SignInTest extends AppTestBase {

    @Test
    public void emailSignInOpensHomeWithTheUserAndRemembersTheEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticking remember me makes the login save the email for the next login screen.
        login.findViewById(R.id.checkbox_remember_me).performClick();
        HomeNewActivity home = signIn(login, "user@example.com", "secret123");
        assertEquals("Test User", text(home, R.id.userName));
        // With no plan granted, the package label stays empty.
        assertEquals("", text(home, R.id.packageTypeId));

        // A new login screen must prefill the saved email and have the box already ticked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("user@example.com", text(again, R.id.email_edit_text));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_remember_me)).isChecked());
    }

    @Test
    public void emailSignInRefusesABadEmailAnEmptyPasswordAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("user@example");
        login.findViewById(R.id.validate_button).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("user@example.com");
        login.findViewById(R.id.validate_button).performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("wrong");
        login.findViewById(R.id.validate_button).performClick();
        idleUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()), "the server's refusal");
        // A refused sign-in stores no user, so getUserData returns null.
        assertNull(new DatabaseHelper(login).getUserData());
    }

    @Test
    public void phoneSignInSendsACodeAndTheTypedCodeOpensHome() {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ((CountryCodePicker) phone.findViewById(R.id.country_code)).setCountryForPhoneCode(1);
        ((EditText) phone.findViewById(R.id.phone_edit_text)).setText("5551234567");
        phone.findViewById(R.id.validate_button).performClick();
        // Country code 1 plus the typed number must reach OtpActivity as "+15551234567".
        OtpActivity otp = follow(phone, OtpActivity.class);
        assertEquals("+15551234567", otp.getIntent().getStringExtra("phone"));
        // Reads the code the server issued for that number.
        String code = server.lastOtp("+15551234567");

        PinView pin = otp.findViewById(R.id.pinView);
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        pin.setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.validate_button).performClick();
        idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), "the wrong-code message");
        pin.setText(code);
        otp.findViewById(R.id.validate_button).performClick();
        assertEquals("Test User", text(toHome(otp), R.id.userName));
    }

    @Test
    public void signUpRefusesATakenEmailThenMakesTheAccountAndOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up link is found by walking the decor view for a TextView with that text.
        clickText(login.getWindow().getDecorView(), login.getString(R.string.sign_up));
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.name_edit_text)).setText("New Person");
        ((EditText) signUp.findViewById(R.id.email_edit_text)).setText("user@example.com");
        ((EditText) signUp.findViewById(R.id.password_edit_text)).setText("pass1234");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // The email belongs to an existing account, so the server refuses it.
        idleUntil(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()), "the taken-email message");

        ((EditText) signUp.findViewById(R.id.email_edit_text)).setText("new@example.com");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // The same form with a free email succeeds, and home shows the new account's name.
        assertEquals("New Person", text(toHome(signUp), R.id.userName));
    }

    @Test
    public void googleSignInEndsInItsFailureToastOnEachScreen() {
        Intent toOtp = new Intent(RuntimeEnvironment.getApplication(), OtpActivity.class).putExtra("phone", "+15551234567");
        for (Activity screen : new Activity[]{Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(PhoneActivity.class).setup().get(),
                Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get()}) {
            screen.findViewById(R.id.google_signIn_button).performClick();
            // The button starts Google's sign-in screen for a result; its request intent is
            // replayed into SignInHubActivity.
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            // Google's own sign-in screen runs and answers as it does where its service is missing
            Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
            // Hands the hub's result code and intent back to the screen as the activity result.
            shadowOf(screen).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
            // String.valueOf turns a missing toast's null into "null", so startsWith cannot throw.
            idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Google sign-in failed"), "the Google toast");
            // Clearing the toasts makes the next screen's check see only its own toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void aStoredUserIsRefreshedAtEachSignInScreenAndHomeShowsTheGrantedPlan() {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "user@example.com", "secret123");
        // The plan is granted after sign-in, so only the refresh done at each screen can bring it
        // to home.
        server.grantPlan("user@example.com", "Premium Yearly", "2099-12-31");
        Intent toOtp = new Intent(RuntimeEnvironment.getApplication(), OtpActivity.class).putExtra("phone", "+15551234567");
        HomeNewActivity home = null;
        // each screen opens only after the one before has gone home: the started-activity queue is the app's own
        for (Supplier<Activity> open : List.<Supplier<Activity>>of(() -> Robolectric.buildActivity(LoginActivity.class).setup().get(),
                () -> Robolectric.buildActivity(PhoneActivity.class).setup().get(),
                () -> Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get())) {
            Activity screen = open.get();
            home = toHome(screen);
            // Each screen must finish once it has sent the stored user on.
            assertTrue(screen.isFinishing());
        }
        // home is the one reached from the last screen, OtpActivity.
        assertEquals("Premium Yearly", text(home, R.id.packageTypeId));
        assertEquals("2099-12-31", text(home, R.id.validUntilTextView));
    }

    /** Types the credentials into the login screen, presses sign in and follows the app to home. */
    public static HomeNewActivity signIn(LoginActivity login, String email, String password) {
        SignIn.submit(login, email, password);
        return toHome(login);
    }

    /** Follows a signed-in screen to MainActivity and on to the home screen. */
    public static HomeNewActivity toHome(Activity from) {
        return follow(follow(from, MainActivity.class), HomeNewActivity.class);
    }

    /** Waits until the screen starts an activity of that class, then starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        idleUntil(() -> {
            // peek leaves the intent in the queue so getNextStartedActivity below can take it; an
            // activity of another class at the head keeps the wait going.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        }, type.getSimpleName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickText(View view, String text) {
        // contentEquals compares the CharSequence directly; every matching view is clicked, and
        // the walk only goes into children of a ViewGroup.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
