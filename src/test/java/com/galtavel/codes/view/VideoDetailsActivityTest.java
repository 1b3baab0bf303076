/*
 * Drives the video details screen through Robolectric against the test server inherited from
 * AppTestBase, checking what it shows, which servers it lists and where its rows and related tiles
 * lead. open builds the activity from an intent carrying the id, a fixed "movie" type and a
 * thumbnail on the test server. openLoaded adds waiting for the main content, and clickRow clicks
 * a server row and returns whatever activity that click started. openAnswered points the app at a
 * one-off local HTTP server that answers every path with one canned body, so a test can feed the
 * screen details the shared server never sends. The access test opens the same title three times,
 * calling SignIn.as in between, so each screen is built after the sign-in state it checks.
 */
package com.galtavel.codes.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PaidDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VideoDetailsActivityTest extends AppTestBase {

    /**
     * Builds and sets up the activity without waiting for the network, so callers that need the
     * loaded screen must wait themselves, as openLoaded and openAnswered do.
     */
    static VideoDetailsActivity open(String id) {
        Intent intent = new Intent().putExtra("videosId", id).putExtra("type", "movie")
                .putExtra("thumbImage", server.getBaseUrl() + "media/thumb.png");
        // Robolectric's setup() runs the activity through create, start, resume and becoming
        // visible, so the details request is already sent when this returns.
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
    }

    static VideoDetailsActivity openLoaded(String id) {
        VideoDetailsActivity a = open(id);
        // The main content layout turns visible only once details arrive, which makes it the sign
        // the request has finished; unknownIdShowsFailure shows it stays GONE on failure.
        idleUntil(() -> a.findViewById(R.id.main_content_layout).getVisibility() == View.VISIBLE, "movie details");
        return a;
    }

    /**
     * Joins the text of each view with '|' in the order given, so one assertEquals can check
     * several fields; substring(1) drops the leading separator, which means at least one id must
     * be passed or substring throws.
     */
    public static String texts(android.app.Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append('|').append(((TextView) a.findViewById(id)).getText());
        }
        return out.substring(1);
    }

    private static Intent clickRow(VideoDetailsActivity a, int row) {
        ((LinearLayout) a.findViewById(R.id.server_list)).getChildAt(row).performClick();
        // getNextStartedActivity returns null when the click started nothing, which the access
        // test asserts for rows a guest or unpaid user may not play.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsDetailsPlaysFreeServerAndOpensRelated() {
        VideoDetailsActivity a = openLoaded("101");
        // Expected fields in argument order: title, description, release date, rating and runtime,
        // each separated by '|'.
        assertEquals("Blue Harbor|A ferry captain keeps a small port town afloat.|2021-05-14|7.1|1h 42m",
                texts(a, R.id.movie_title, R.id.movie_description, R.id.release_year, R.id.rating, R.id.runtime));
        assertEquals("Drama", ((TextView) ((ViewGroup) a.findViewById(R.id.tag_list)).getChildAt(0)).getText().toString());
        LinearLayout servers = a.findViewById(R.id.server_list);
        assertEquals(2, servers.getChildCount());
        assertEquals("Hd", ((TextView) servers.getChildAt(0).findViewById(R.id.server_text)).getText().toString());

        // the cast tab shows the stars from the server
        a.findViewById(R.id.cast).requestFocus();
        // Focusing the cast tab fills the shared detail list with that tab's entries, two stars
        // for this title.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.detail_list)).getAdapter().getItemCount());

        Intent play = clickRow(a, 0);
        PlaybackModel model = played(play);
        // The free server's stream URL comes back rooted at the test server and is played as hls,
        // with the movie's id passed on to the player.
        assertEquals(server.getBaseUrl() + "media/stream.m3u8", model.getVideoUrl());
        assertEquals("hls", model.getVideoType());
        assertEquals("101", play.getStringExtra("videosId"));

        RecyclerView related = a.findViewById(R.id.related_list);
        // A RecyclerView only creates child views in a layout pass, so the list is measured and
        // laid out by hand in a 1000 by 300 box; without it getChildAt(0) would have no tile to
        // click.
        related.measure(0, 0);
        related.layout(0, 0, 1000, 300);
        assertEquals(2, related.getAdapter().getItemCount());
        related.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), next.getComponent().getClassName());
        // A related tile opens this same details screen again, for id 103 and with type "movie".
        assertEquals("103", next.getStringExtra("videosId"));
        assertEquals("movie", next.getStringExtra("type"));
    }

    /** Opens a movie's details from a server whose details answer holds this data object. */
    private static VideoDetailsActivity openAnswered(String data) throws IOException {
        // Port 0 on the loopback address lets the system pick a free port, and a backlog of 0
        // takes the system default.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            // Wraps the given data in a status "success" envelope, the shape the screen's details
            // request reads.
            byte[] body = ("{\"status\":\"success\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            // Sending the exact body length makes the response fixed-length, so the client knows
            // where it ends without the exchange being chunked.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        // Every request from the app now goes to this server until the property is changed again.
        System.setProperty("app.api.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            VideoDetailsActivity a = open("101");
            // The finally block stops the server with no delay, so the screen's request must be
            // answered before this method returns.
            awaitServer();
            return a;
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void nullDetailsShowFailureAndAServerWithNoLabelIsNamedServer() throws IOException {
        // Holds the empty lists both answers share and leaves the server array open: the first
        // caller closes it at once with "]}", the second adds one server entry first.
        String lists = "\"cast\":[],\"writer\":[],\"director\":[],\"related_movie\":[],\"video_tags\":[],\"server\":[";
        // Details set to null must put the screen in its no-data state with the failure toast, as
        // for an unknown id.
        VideoDetailsActivity a = openAnswered("{\"details\":null," + lists + "]}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals("Failed to fetch movie details", ShadowToast.getTextOfLatestToast());

        // This server entry carries no label field, so the row falls back to the text "Server".
        VideoDetailsActivity b = openAnswered("{\"details\":{\"title\":\"Blue Harbor\",\"is_free\":1}," + lists
                + "{\"file_type\":\"hls\",\"source_type\":\"hls\",\"file_url\":\"http://127.0.0.1/media/stream.m3u8\"}]}");
        assertEquals("Server", texts(b, R.id.server_text));
    }

    @Test
    public void unknownIdShowsFailure() {
        // 999 is an id the test server has no movie for, so the details request fails.
        VideoDetailsActivity a = open("999");
        idleUntil(() -> a.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE, "the no-data state");
        assertEquals("Failed to fetch movie details", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.main_content_layout).getVisibility());
    }

    @Test
    public void guestIsAskedToSignInUnpaidToPayAndUserFavouritesAndPlaysPremium() {
        // As a guest, clicking the first server row of title 102 starts nothing and raises the
        // login dialog instead.
        VideoDetailsActivity guest = openLoaded("102");
        assertNull(clickRow(guest, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);
        // Clearing the latest-dialog record means the next assertion can only pass if the
        // favourite click opened a login dialog of its own.
        ShadowDialog.reset();
        // This frame holds the favourite icon; clicking it as a guest also asks for sign-in.
        guest.findViewById(R.id.genreFrameLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);

        SignIn.as("second@example.com", "secret456");
        VideoDetailsActivity unpaid = openLoaded("102");
        assertNull(clickRow(unpaid, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);

        // Grants the account an active plan on the test server before signing in, so the next
        // screen lets the premium row play.
        server.grantPlan("user@example.com", "Premium", "2099-12-31");
        SignIn.as("user@example.com", "secret123");
        VideoDetailsActivity paid = openLoaded("102");
        Intent play = clickRow(paid, 0);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("102", play.getStringExtra("videosId"));

        ImageView icon = paid.findViewById(R.id.favorite);
        // The first click adds the title to favourites and the icon becomes filled, the second
        // removes it and the icon returns to the border; each click waits for the drawable's
        // resource id, so the toast left at the end is the removal one.
        for (int res : new int[]{R.drawable.favourite_fill, R.drawable.ic_favorite_border_white_24dp}) {
            paid.findViewById(R.id.genreFrameLayout).performClick();
            idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == res, "the favourite icon");
        }
        assertEquals("Successfully removed from favourite list", ShadowToast.getTextOfLatestToast());
    }
}
