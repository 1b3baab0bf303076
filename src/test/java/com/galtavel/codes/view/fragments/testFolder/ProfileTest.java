/*
 * Tests of the profile screen, opened from the home screen's user tile after signing in through
 * LoginActivity with the SignInTest helpers. They check that the profile fields and plan are
 * filled from the stub server, that the stored token is sent back and kept without a prefix, that
 * a reply without data changes nothing, that a refused token leads to login with the stored user
 * cleared, and that signing out wipes the user and status rows so the home screen then shows a
 * guest.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static com.galtavel.codes.view.SignInTest.follow;
import static com.galtavel.codes.view.SignInTest.signIn;
import static com.galtavel.codes.view.SignInTest.text;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
/** The profile screen, opened from home's user tile, and signing out from it. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileIsRefreshedWithTheTokenAndShowsTheUserAndThePlan() {
        // The plan is granted before sign-in so the profile's status lookup returns it.
        server.grantPlan("user@example.com", "Premium Yearly", "2099-12-31");
        HomeNewActivity home = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "user@example.com", "secret123");
        // opened twice: the second refresh sends the token the first one stored
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.userFrameLayout).performClick();
            ProfileNewActivity profile = follow(home, ProfileNewActivity.class);
            // Lets the profile refresh and the status fetch finish before the fields are read.
            awaitServer();
            // Nothing else starts, which shows the stored token was accepted.
            assertNull(shadowOf(profile).getNextStartedActivity());
            assertEquals("Test User", text(profile, R.id.userNameTvs));
            assertEquals("user@example.com", text(profile, R.id.userEmailTvs));
            assertEquals("+15551234567", text(profile, R.id.userPhoneTv));
            assertEquals("1990-04-12", text(profile, R.id.userDateOfBirthTv));
            assertEquals("Male", text(profile, R.id.userGenderTv));
            assertEquals("Premium Yearly", text(profile, R.id.activePlanTv));
            assertEquals("2099-12-31", text(profile, R.id.expireDateTv));
            ImageView avatar = profile.findViewById(R.id.profile_image);
            // Waits for a bitmap drawable 120 px wide, the width expected of the avatar loaded
            // from the server.
            idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120, "the avatar from the server");
        }
        // The token is stored bare, without a "Bearer" prefix.
        assertFalse(new DatabaseHelper(home).getUserData().getToken().startsWith("Bearer"));
    }

    @Test
    public void aProfileAnswerWithoutDataKeepsTheUserSignedIn() {
        HomeNewActivity home = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "user@example.com", "secret123");
        // The profile reply arrives without a data part; the screen keeps the stored name and the
        // user stays signed in.
        server.answerWithoutData("GET profile");
        home.findViewById(R.id.userFrameLayout).performClick();
        ProfileNewActivity profile = follow(home, ProfileNewActivity.class);
        awaitServer();
        assertEquals("Test User", text(profile, R.id.userNameTvs));
        assertTrue(PreferenceUtils.isLoggedIn(home));
        assertNotNull(new DatabaseHelper(home).getUserData());
    }

    @Test
    public void aRefusedTokenOpensLogin() {
        HomeNewActivity home = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "user@example.com", "secret123");
        server.reset(); // the server forgets every token it gave
        home.findViewById(R.id.userFrameLayout).performClick();
        // The profile's refresh is refused, so it must open login, and the stored user row is
        // gone.
        follow(follow(home, ProfileNewActivity.class), LoginActivity.class);
        assertNull(new DatabaseHelper(home).getUserData());
    }

    @Test
    public void signOutOpensLoginAndHomeThenShowsAGuest() {
        HomeNewActivity home = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "user@example.com", "secret123");
        home.findViewById(R.id.userFrameLayout).performClick();
        // Pauses home as it would be behind the profile screen, so the later resume runs its
        // refresh.
        getInstrumentation().callActivityOnPause(home);
        ProfileNewActivity profile = follow(home, ProfileNewActivity.class);
        awaitServer(); // the profile's refresh and status fetch land before the user signs out
        profile.findViewById(R.id.sign_out_button).performClick();
        // Confirms in the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.logoutButton).performClick();
        follow(profile, LoginActivity.class);
        assertNull(new DatabaseHelper(home).getUserData());
        // Signing out removes both the user row and the plan status row.
        assertNull(new DatabaseHelper(home).getActiveStatusData());

        getInstrumentation().callActivityOnResume(home); // Back from the login screen
        // With nobody signed in, home's user tile shows the login_account string.
        assertEquals(home.getString(R.string.login_account), text(home, R.id.userName));
    }
}
