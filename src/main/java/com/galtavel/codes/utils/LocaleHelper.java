/*
 * The language lives in its own preference file. onAttach reads it each time a context is
 * attached, so a change reaches only contexts created afterwards.
 */
package com.galtavel.codes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the app's language (a code such as "en" or "bn") and gives contexts that use it.
 */
public class LocaleHelper {
    private static final String PREFS_NAME = "locale_helper";
    private static final String KEY_LANGUAGE = "selected_language";
    private static final String DEFAULT_LANGUAGE = "en";

    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    /** The context to attach to an activity: the stored language applied to it. */
    public static Context onAttach(Context context) {
        // The stored code goes into Locale as it is; with nothing stored it is "en".
        Locale locale = new Locale(getLanguage(context));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language mirrors the layouts.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Stores the language; screens created from now on use it. */
    public static void setLocale(Context context, String language) {
        // commit writes synchronously, so the value is stored before RestartDialogue restarts the
        // app and the new screens read it.
        prefs(context).edit().putString(KEY_LANGUAGE, language).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
