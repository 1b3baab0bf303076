/*
 * Opens the about screen and checks the version line it shows.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutUsActivityTest extends AppTestBase {

    @Test
    public void showsTheVersion() {
        // Set up with no intent extras, so the version text does not depend on anything the caller
        // passes.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0",
                ((TextView) activity.findViewById(R.id.softwareVersionTextView)).getText().toString());
    }
}
