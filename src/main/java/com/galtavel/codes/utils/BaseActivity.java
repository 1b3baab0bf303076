/*
 * Every subclass gets its resources from the context that LocaleHelper.onAttach returns, so
 * layouts and strings follow the stored language from creation on.
 */
package com.galtavel.codes.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every screen: an androidx FragmentActivity shown in the language LocaleHelper keeps.
 */
public class BaseActivity extends FragmentActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
