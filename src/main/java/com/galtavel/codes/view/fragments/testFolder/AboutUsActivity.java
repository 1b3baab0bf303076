/*
 * Inflates the about layout and fills the version line with versionName, read for this app's own
 * package from PackageManager.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.utils.BaseActivity;

/**
 * About screen: app name, company and contact (from strings) and the installed version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView versionText = findViewById(R.id.softwareVersionTextView);
        try {
            // getPackageInfo throws the checked NameNotFoundException, so the catch below shows
            // the label without a number.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A label "Version" with versionName "1.2" gives "Version 1.2".
            versionText.setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(R.string.version);
        }
    }
}
