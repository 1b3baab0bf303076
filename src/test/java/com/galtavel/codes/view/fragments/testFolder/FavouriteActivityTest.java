/*
 * Checks the favourites screen for a signed-in user and for a guest, on a landscape TV-sized
 * screen. The favourite helper adds items through the real API client with the token stored at
 * sign-in, so the screen then loads them from the test server. The first screen has only a movie,
 * the second all four favourites added so far, and its test clicks a tile in each row and then
 * switches tabs. Each tab's focus decides which rows and headings are visible.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.VideoDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs at a 960 by 540 dp landscape television screen with xhdpi density, so rows and tiles are
 * laid out at a TV size.
 */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class FavouriteActivityTest extends AppTestBase {

    @Test
    public void signedInUserSeesFavouriteRowsSwitchesTabsAndOpensThem() throws Exception {
        SignIn.as("user@example.com", "secret123");

        // Favourite movies alone still fill their row.
        favourite("movie", "101");
        FavouriteActivity onlyMovies = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView movies = onlyMovies.findViewById(R.id.moviesRecyclerView);
        idleUntil(() -> movies.getChildCount() == 1, "the favourite movie");
        // A movie alone must not make the screen report no data.
        assertNotEquals(onlyMovies.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());

        // What the series details and the player (for channels) add; 302 is a premium channel.
        favourite("tv_show", "201");
        favourite("tv", "301");
        favourite("tv", "302");
        FavouriteActivity fav = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView[] rows = {fav.findViewById(R.id.moviesRecyclerView), fav.findViewById(R.id.liveTvRecyclerView),
                fav.findViewById(R.id.tvSeriesRecyclerView)};
        // Expected tiles: one movie (101), two channels (301 and 302) and one series (201), since
        // the favourites added earlier stay on the server for the second screen.
        idleUntil(() -> rows[0].getChildCount() == 1 && rows[1].getChildCount() == 2 && rows[2].getChildCount() == 1,
                "the three favourite rows");
        // A favourite series is a tile in its row, not the row's whole width.
        assertTrue(rows[2].getChildAt(0).getWidth() < rows[2].getWidth());

        rows[0].getChildAt(0).performClick();
        Intent movie = shadowOf(fav).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("101", movie.getStringExtra("videosId"));
        rows[2].getChildAt(0).performClick();
        Intent series = shadowOf(fav).getNextStartedActivity();
        assertEquals(TVSeriesDetailsActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("201", series.getStringExtra("videosId"));
        rows[1].getChildAt(0).performClick();
        Intent play = shadowOf(fav).getNextStartedActivity();
        // A channel tile skips details and starts playback right away with the channel's title,
        // hls type and stream URL.
        PlaybackModel channel = played(play);
        assertEquals("301", play.getStringExtra("videosId"));
        assertEquals("tv", channel.getCategory());
        assertEquals("Harbor News", channel.getTitle());
        assertEquals("hls", channel.getVideoType());
        assertEquals(server.getBaseUrl() + "media/stream.m3u8", channel.getVideoUrl());
        rows[1].getChildAt(1).performClick();
        // The second channel starts nothing and shows the paid dialog instead.
        assertNull(shadowOf(fav).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);

        // Tabs All / Movies / TV / TV Series: each shows its rows, and their headings, as it gains focus.
        LinearLayout tabs = fav.findViewById(R.id.tabBarLayout);
        // Headings by row index: the movie row's heading, the live TV row's favourite_text heading
        // and the series row's heading.
        int[] headings = {R.id.movie_text, R.id.favourite_text, R.id.tv_series_text};
        // Rows shown per tab, indexed by tab then row: All shows all three, Movies the first, TV
        // the second and TV Series the third.
        int[][] shown = {{1, 1, 1}, {1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        // All is focused last, after tabs that hid rows, so the check proves it brings the hidden
        // rows back.
        for (int tab : new int[]{1, 2, 3, 0}) {
            assertTrue(tabs.getChildAt(tab).requestFocus());
            for (int row = 0; row < 3; row++) {
                assertEquals(shown[tab][row] == 1 ? View.VISIBLE : View.GONE, rows[row].getVisibility());
                // Each heading must share its row's visibility, shown or gone together.
                assertEquals(rows[row].getVisibility(), fav.findViewById(headings[row]).getVisibility());
            }
        }
    }

    @Test
    public void guestSeesLoginMessageAndNoRows() {
        // No sign-in happened, so the screen opens as a guest.
        FavouriteActivity fav = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals(fav.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.loginMessage).getVisibility());
        for (int id : new int[]{R.id.moviesRecyclerView, R.id.liveTvRecyclerView, R.id.tvSeriesRecyclerView}) {
            assertEquals(View.GONE, fav.findViewById(id).getVisibility());
        }
    }

    /** Adds a title or channel to the signed-in user's favourites, as the favourite buttons do. */
    private static void favourite(String type, String id) throws Exception {
        // Reads the token saved for the signed-in user; it is sent in the Bearer authorization
        // form.
        String token = new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserData().getToken();
        // execute() runs the call synchronously on the test thread, and the answer's status must
        // be "success" before the test goes on.
        assertEquals("success", RetrofitClient.getRetrofitInstance().create(ApiService.class)
                .addToFavorite("Bearer " + token, type, id).execute().body().getStatus());
    }
}
