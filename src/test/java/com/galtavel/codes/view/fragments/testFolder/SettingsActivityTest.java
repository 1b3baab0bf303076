/*
 * Tests of SettingsActivity. They cover its eight-language grid and which language is ticked, a
 * language change that goes through the restart dialogue into MainActivity and then
 * HomeNewActivity in the new locale, the terms and privacy buttons that open PrivacyPolicyActivity
 * on pages served by the stub server, how that page's WebView reacts to sub-resource and
 * main-frame errors, and a run with the API server unreachable. The grid helpers read only
 * attached rows, so every caller first waits for all eight children.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.utils.LocaleHelper;
import com.galtavel.codes.utils.RestartDialogue;
import com.galtavel.codes.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Reads only children that are attached, in screen order, so it returns all languages only
     * after the grid has laid out every row.
     */
    private static List<String> languageNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.language_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns null when no row shows a tick, and fails when two rows do.
     */
    private static String tickedLanguage(RecyclerView grid) {
        String ticked = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((ImageView) row.findViewById(R.id.tick_mark)).getVisibility() == View.VISIBLE) {
                assertNull("only one language is ticked", ticked);
                ticked = ((TextView) row.findViewById(R.id.language_name)).getText().toString();
            }
        }
        return ticked;
    }

    @Test
    public void listsEightLanguagesWithTheCurrentOneTicked() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.language_grid);
        // Waits until all eight rows are attached, because the grid fills after setup.
        idleUntil(() -> grid.getChildCount() == 8, "the language grid");

        assertEquals(Arrays.asList("English", "Bangla", "Hindi", "Arabic", "Spanish", "Japanese", "French", "German"),
                languageNames(grid));
        assertEquals("English", tickedLanguage(grid));
    }

    /** Switches from one language to the one at that position and applies it; returns the home screen the restart opens. */
    private static HomeNewActivity chooseAndRestart(String from, int position, String language) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.language_grid);
        idleUntil(() -> grid.getChildCount() == 8, "the language grid");

        grid.getChildAt(position).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RestartDialogue, "the restart dialogue");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialogue is showing, the stored language must still be the old one; only the
        // yes button applies the new one.
        assertEquals(from, LocaleHelper.getLanguage(activity));
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals(language, LocaleHelper.getLanguage(activity));
        // Restarting goes to MainActivity with FLAG_ACTIVITY_CLEAR_TASK.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galtavel.codes.view.MainActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Activity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // MainActivity is built from the restart intent, and the home screen is built from the
        // activity MainActivity starts next.
        return Robolectric.buildActivity(HomeNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static List<String> tiles(HomeNewActivity home) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.live_tv, R.id.movie, R.id.tvSeries}) {
            // Each tile's label is taken from the first child of its layout.
            names.add(((TextView) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    @Test
    public void choosingAnotherLanguageAndApplyingItRestartsInThatLanguage() {
        // Position 6 is French in the grid order checked above.
        HomeNewActivity french = chooseAndRestart("en", 6, "fr");
        assertEquals("fr", french.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Arrays.asList("TV en direct", "Films", "Séries TV"), tiles(french));

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView reopenedGrid = reopened.findViewById(R.id.language_grid);
        idleUntil(() -> reopenedGrid.getChildCount() == 8, "the language grid");
        // A freshly opened settings screen must tick the language that was just applied.
        assertEquals("French", tickedLanguage(reopenedGrid));

        // Switching back to English at position 0 checks the reverse path and leaves the locale at
        // "en".
        assertEquals(Arrays.asList("Live TV", "Movies", "TV Series"), tiles(chooseAndRestart("fr", 0, "en")));
    }

    /** Clicks the button until the home-page data has arrived and it opens the page screen. */
    private Intent openPage(SettingsActivity activity, int buttonId) {
        // A one-element array lets the lambda hand the intent out, because a captured local must
        // be effectively final.
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            // The button starts nothing until the home-page data has arrived, so it is clicked
            // again on each poll.
            activity.findViewById(buttonId).performClick();
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        }, "the page screen to open");
        return started[0];
    }

    private void assertShowsStubPage(Intent intent, String heading) throws Exception {
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals(heading, ((TextView) page.findViewById(R.id.privacyOrTermsText)).getText().toString());

        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView must have loaded a page from the stub server.
        assertTrue(url, url.startsWith(server.getBaseUrl()));
        // Fetches the same URL directly to check the served HTML carries the heading as an h1.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // Both sides are lower-cased, so the heading match ignores case.
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8).toLowerCase();
            assertTrue(html, html.contains("<h1>" + heading.toLowerCase() + "</h1>"));
        }
    }

    @Test
    public void termsAndPrivacyOpenTheStubsPages() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Intent terms = openPage(activity, R.id.terms_btn);
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // check.
        assertEquals(false, terms.getBooleanExtra("isFromPrivacy", true));
        assertShowsStubPage(terms, "Terms and Conditions");

        Intent privacy = openPage(activity, R.id.privacy_btn);
        assertEquals(true, privacy.getBooleanExtra("isFromPrivacy", false));
        assertShowsStubPage(privacy, "Privacy Policy");
    }

    @Test
    public void aFailedImageKeepsThePageAFailedPageBlanksIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, openPage(activity, R.id.terms_btn)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // A host-lookup error, standing in for a DNS failure.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // The error is for an image, not the main frame, so the page must stay as it is.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url + "logo.png", false), error);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A main-frame error must replace the page with about:blank.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url, true), error);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A minimal request in which only the URL and the main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void serverUnreachableShowsTheErrorAndPagesStayClosed() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port from the system; the socket closes at the end of the
        // try block, so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("app.api.url", "http://127.0.0.1:" + closedPort + "/");

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The failed start-up fetch must show some toast.
        idleUntil(() -> ShadowToast.getLatestToast() != null, "the failure toast");
        assertNotNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.terms_btn).performClick();
        activity.findViewById(R.id.privacy_btn).performClick();
        // Without the loaded data, neither page button starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
