/*
 * Entry point with no layout: it starts HomeNewActivity and finishes at once, so Back from the
 * home screen does not come back here.
 */
package com.galtavel.codes.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtavel.codes.view.fragments.testFolder.HomeNewActivity;

/**
 * The launcher: opens the home screen and leaves the back stack to it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeNewActivity.class));
        finish();
    }
}
