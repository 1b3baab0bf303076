/*
 * Tests of the movie browse screen reached from the home screen's Movies tile. They page the grid
 * to its end, collect the videosId of each details screen opened by a click, and compare the list
 * with ALL. They also cover the country tabs, text and voice search, changes to the stored list,
 * and D-pad paging on a short screen. open() keeps the screen, grid and tab bar in fields for the
 * helpers, and each test sets up its own instance.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.view.VideoDetailsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MovieActivity, opened from the home screen's Movies tile. */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MovieActivityTest extends BrowseTestBase {
    /** Every movie of the stub, newest first (five a page). */
    private static final List<String> ALL = Arrays.asList("105", "102", "104", "101", "106", "103", "107", "108", "109", "110", "111", "112");

    /**
     * These fields are set by open(), so each test must call it before using them.
     */
    private MovieActivity screen;
    private RecyclerView grid;
    private LinearLayout tabs;

    private void open() {
        screen = fromHome(R.id.movie, MovieActivity.class);
        grid = screen.findViewById(R.id.movie_grid);
        tabs = screen.findViewById(R.id.tabBarLayout);
    }

    @Test
    public void pagesToTheGridsEndAndEachMovieOpensItsDetails() {
        open();
        List<Intent> opened = new ArrayList<>();
        // The lambda records each started intent and also returns its videosId, so details beyond
        // the id can be checked afterwards.
        assertEquals(ALL, clickEach(grid, ALL.size(), () -> {
            opened.add(shadowOf(screen).getNextStartedActivity());
            return opened.get(opened.size() - 1).getStringExtra("videosId");
        }));
        assertEquals(VideoDetailsActivity.class.getName(), opened.get(0).getComponent().getClassName());
        // Each intent also carries the type "movie" and a thumbnail URL on the stub server's media
        // path.
        assertEquals("movie", opened.get(0).getStringExtra("type"));
        assertTrue(opened.get(0).getStringExtra("thumbImage").endsWith("media/thumb.png"));

        // The genre tile on this screen opens GenreActivity.
        screen.findViewById(R.id.genreFrameLayout).performClick();
        assertEquals(GenreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryTabsShowThatCountrysMoviesAndAllShowsEveryMovie() {
        open();
        scrollUntil(grid, ALL.size());
        settle(); // a page that comes back after a tab is clicked ends the tab's paging (left as it is)
        assertEquals(Arrays.asList("All", "India", "United States", "France", "Canada"), tabNames(tabs));
        tabs.getChildAt(4).performClick();
        // Canada has six: its second page is shown once
        assertEquals(Arrays.asList("107", "108", "109", "110", "111", "112"), clickEach(grid, 6, openedIds(screen)));
        // The clicked tab stays selected after its pages load.
        assertTrue(tabs.getChildAt(4).isSelected());
        settle();
        // Back on All, paging starts from the top and has to reach all twelve movies again.
        tabs.getChildAt(0).performClick();
        assertEquals(ALL, clickEach(grid, ALL.size(), openedIds(screen)));
    }

    @Test
    public void searchFindsMoviesAndClearingBringsTheListBack() {
        open();
        EditText box = screen.findViewById(R.id.searchEditText);
        box.setText("night");
        // Here "night" matches only movie 102, and the tabs are hidden while a search shows.
        assertEquals(Arrays.asList("102"), clickEach(grid, 1, openedIds(screen)));
        assertEquals(View.GONE, tabs.getVisibility());

        settle(); // the search's next page comes back (empty)
        box.setText("");
        // the movies DataProvider stored for the home screen, then the pages after them
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(ALL, clickEach(grid, ALL.size(), openedIds(screen)));
    }

    @Test
    public void aCountryTabKeepsItsMoviesWhenTheStoredMoviesChangeAndAFailedTabLoadLeavesTheScreenUp() {
        open();
        scrollUntil(grid, ALL.size());
        settle();
        tabs.getChildAt(4).performClick();
        scrollUntil(grid, 6);
        settle();
        // After the stored movie list changes, the Canada tab keeps showing its own six movies.
        storedListChanges("movies");
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("107", "108", "109", "110", "111", "112"), clickEach(grid, 6, openedIds(screen)));

        focus(grid, 0); // the focus is in the grid, not on a tab
        serverOutOfReach();
        tabs.getChildAt(1).performClick();
        awaitServer();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void theStoredListChangingWhileAPageLoadsAsksNoPageBesideIt() throws IOException {
        // The shared helper changes the stored movie list while a page is on its way and checks
        // that no second page request is sent beside it.
        assertStoreChangeAsksNoPageBesideOneOnItsWay(MovieActivity.class, R.id.movie_grid, "movies");
    }

    @Test
    public void aSearchTypedOnShowsOnlyTheLastWordsHits() {
        open();
        settle();
        // The word "o" matches many movies, but only the hits for the last word, "night", may
        // remain.
        typeOn(screen, "o", "night");
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("102"), clickEach(grid, 1, openedIds(screen)));
    }

    @Test
    public void voiceSearchAsksForTheMicrophoneThenSearchesWhatWasSaid() {
        open();
        screen.findViewById(R.id.searchEditText).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A denial shows a toast, and no recognizer is started.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // speak grants the microphone and delivers the spoken words, which fill the box and run
        // the search.
        speak(screen, "harbor");
        assertEquals("harbor", ((EditText) screen.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals(Arrays.asList("101"), clickEach(grid, 1, openedIds(screen)));
    }

    /** A screen lower than one row of tiles, so that pages come only as the D-pad moves the focus down. */
    @Test
    @Config(qualifiers = "w960dp-h240dp-land-television-xhdpi")
    public void dpadPagingKeepsTheFocusInTheGridAndDownFromTheLastFullRowMovesOn() {
        open();
        // At 240dp tall only one row fits, so pages come only as the D-pad moves the focus down.
        waitFor(() -> grid.getAdapter().getItemCount() == 5, "the first page");
        focus(grid, 1);
        // Rows hold seven tiles (5 + 7 is one past 12), so from tile 1 with five tiles there is no
        // tile below it. The focus steps on to tile 2, one of the last three, and that asks for
        // page 2.
        pressDown(screen); // no full row below: one on, to tile 2, one of the last three, which asks the next page
        waitFor(() -> grid.getAdapter().getItemCount() == 10 && focused(screen, grid) == 2, "page 2, the focus on tile 2");
        // From tile 2 with ten tiles loaded, down goes to 2 + 7 = 9, one of the last three, and
        // that asks for page 3 (twelve tiles).
        pressDown(screen); // a full row down, to tile 9, which asks the next page
        waitFor(() -> grid.getAdapter().getItemCount() == ALL.size() && focused(screen, grid) == 9, "page 3, the focus on tile 9");
        assertDownMovesOneOn(screen, grid, 5); // 5 + 7 is one past the 12 tiles
    }

    @Test
    public void withNoNetworkErrorActivityOpens() {
        // The shared helper cuts the network and checks that this screen opens ErrorActivity.
        assertOfflineOpensError(MovieActivity.class);
    }
}
