/*
 * Checks ErrorActivity's reload button in both network states. Offline, a click shows a toast and
 * the screen stays. Once the saved network is restored, a click starts MainActivity and the screen
 * finishes.
 */
package com.galtavel.codes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ErrorActivityTest extends AppTestBase {

    @Test
    public void retryWhileOfflineSaysSoAndOnceOnlineStartsTheAppAgain() {
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same default network can be put back later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.findViewById(R.id.btnReload).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, so an offline retry opens
        // no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btnReload).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galtavel.codes.view.MainActivity", restart.getComponent().getClassName());
        // The error screen finishes, so the restarted app is not stacked on top of it.
        assertTrue(activity.isFinishing());
    }
}
