/*
 * Static helpers over two preference files and DatabaseHelper: the login-flag file, a
 * user_preferences file for remember-me, email, password and last focused position, and the
 * database for the user id and the subscription. updateSubscriptionStatus feeds getUserId into
 * SubscriptionStatusUpdateTask, so it depends on a stored user. clearSubscriptionSavedData is the
 * counterpart that runs at sign-out.
 */
package com.galtavel.codes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.subscription.LoginData;
import com.galtavel.codes.service.SubscriptionStatusUpdateTask;

/**
 * Stored settings and the signed-in state. The screens write the sign-in flag themselves
 * (preferences "login_status", key "login_status"); the user and the subscription live in
 * DatabaseHelper.
 */
public class PreferenceUtils {
    /**
     * The file and the key share a name, and both must match what the screens write, or isLoggedIn
     * always answers false.
     */
    private static final String LOGIN_PREFS = "login_status";
    private static final String KEY_LOGIN_STATUS = "login_status";

    private static final String USER_PREFS = "user_preferences";
    private static final String KEY_REMEMBER_ME = "remember_me";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LAST_FOCUSED_POSITION = "last_focused_position";

    /**
     * Only the flag is read, so a stored user without the flag still counts as signed out.
     */
    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_LOGIN_STATUS, false);
    }

    /** The signed-in user's id, or "0" when no user is stored. */
    public static String getUserId(Context context) {
        LoginData loginData = new DatabaseHelper(context).getUserData();
        if (loginData == null || loginData.getUser() == null) {
            // "0" is the no-user marker that updateSubscriptionStatus checks for.
            return "0";
        }
        return String.valueOf(loginData.getUser().getUserId());
    }

    /**
     * Asks the server for the signed-in user's subscription and stores the answer, so later
     * checks of DatabaseHelper.getActiveStatusData() see it. Runs in the background.
     */
    public static void updateSubscriptionStatus(Context context) {
        String userId = getUserId(context);
        // Without a stored user nothing is requested, and the stored status is left as it is.
        if (!userId.equals("0")) {
            // The listener ignores the result, so callers that must wait for a fresh status need
            // their own SubscriptionStatusUpdateTask.
            new SubscriptionStatusUpdateTask(userId, context, success -> {
                // on no answer the stored status stays as it was
            }).execute();
        }
    }

    /** Forgets the stored subscription status. */
    public static void clearSubscriptionSavedData(Context context) {
        new DatabaseHelper(context).deleteAllActiveStatusData();
    }

    public static boolean isRememberMeChecked(Context context) {
        return userPrefs(context).getBoolean(KEY_REMEMBER_ME, false);
    }

    public static void setRememberMeChecked(boolean checked, Context context) {
        userPrefs(context).edit().putBoolean(KEY_REMEMBER_ME, checked).apply();
    }

    public static void saveEmailToSharedPreferences(String email, Context context) {
        userPrefs(context).edit().putString(KEY_EMAIL, email).apply();
    }

    public static String getEmailFromSharedPreferences(Context context) {
        // Returns an empty string, not null, when nothing is stored.
        return userPrefs(context).getString(KEY_EMAIL, "");
    }

    public static String getPasswordFromSharedPreferences(Context context) {
        return userPrefs(context).getString(KEY_PASSWORD, "");
    }

    public static void saveLastFocusedPosition(Context context, int position) {
        userPrefs(context).edit().putInt(KEY_LAST_FOCUSED_POSITION, position).apply();
    }

    public static int getLastFocusedPosition(Context context) {
        // Defaults to position 0 when nothing has been saved.
        return userPrefs(context).getInt(KEY_LAST_FOCUSED_POSITION, 0);
    }

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }
}
