/*
 * Drives TvSeriesActivity under Robolectric in a landscape television configuration, opening it
 * from the home screen and then reading its series grid and country tab bar. Every test calls
 * open() first, which fills the screen, grid and tabs fields that the assertions share; before
 * that call those fields are null. The expected series are the ten ids 201 to 210. Paging,
 * clicking, focus, typing, speech and control of the server all go through BrowseTestBase helpers,
 * so each test mostly compares lists of ids that the grid opens.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** TvSeriesActivity, opened from the home screen's TV series tile. */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvSeriesActivityTest extends BrowseTestBase {
    /**
     * Every series id the grid should show, in order; at ContentServer's PAGE_SIZE of 5 these ten
     * ids come as two pages.
     */
    private static final List<String> ALL = Arrays.asList("201", "202", "203", "204", "205", "206", "207", "208", "209", "210");
    /**
     * subList(4, 10) takes indices 4 to 9, the six ids 205 to 210: five for Canada's first page
     * and one for its second. It is a view of ALL, which is never changed.
     */
    private static final List<String> CANADA = ALL.subList(4, 10);

    /**
     * Set only by open(), and then shared by the assertions of the test that called it.
     */
    private TvSeriesActivity screen;
    private RecyclerView grid;
    private LinearLayout tabs;

    private void open() {
        screen = fromHome(R.id.tvSeries, TvSeriesActivity.class);
        grid = screen.findViewById(R.id.tv_series_grid);
        tabs = screen.findViewById(R.id.tabBarLayout);
    }

    @Test
    public void pagesToTheGridsEndAndASeriesOpensItsDetails() {
        open();
        // Ten ids in order can only come back once the second page has been asked for and placed
        // after the first five.
        assertEquals(ALL, clickEach(grid, ALL.size(), openedIds(screen)));
        click(grid, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(TVSeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is told by the type extra that the title is a series rather than a
        // movie.
        assertEquals("tvseries", details.getStringExtra("type"));
        assertEquals(true, details.getStringExtra("thumbImage").endsWith("media/thumb.png"));
    }

    @Test
    public void countryTabsComeOnceAndACountryTabShowsItsSeries() {
        open();
        // Both pages are loaded before the tabs are read, so the tab names below reflect the
        // countries sent with the last page.
        scrollUntil(grid, ALL.size());
        settle();
        // the countries of every page replace the ones before
        assertEquals(Arrays.asList("All", "India", "United States", "France", "Canada"), tabNames(tabs));
        // Child 4 is the fifth tab, Canada, in the order asserted just above.
        tabs.getChildAt(4).performClick();
        // Canada's second page is shown once
        assertEquals(CANADA, clickEach(grid, CANADA.size(), openedIds(screen)));
    }

    @Test
    public void searchFindsSeriesAndClearingBringsTheListBack() {
        open();
        EditText box = screen.findViewById(R.id.searchEditText);
        box.setText("harbor");
        // Only series 201 matches "harbor", and the tab bar stays hidden while search results are
        // shown.
        assertEquals(Arrays.asList("201"), clickEach(grid, 1, openedIds(screen)));
        assertEquals(View.GONE, tabs.getVisibility());
        settle(); // the search's next page comes back (empty)
        // Emptying the box ends the search: the tabs return and all ten series are shown again,
        // starting from the first page.
        box.setText("");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(ALL, clickEach(grid, ALL.size(), openedIds(screen)));
    }

    @Test
    public void aCountryTabKeepsItsSeriesWhenTheStoredSeriesChange() {
        open();
        scrollUntil(grid, ALL.size());
        settle();
        tabs.getChildAt(4).performClick();
        scrollUntil(grid, CANADA.size());
        settle();
        storedListChanges("tv_series");
        // The count stays at the six Canada series instead of falling back to the whole list of
        // ten.
        assertEquals(CANADA.size(), grid.getAdapter().getItemCount());
        assertEquals(CANADA, clickEach(grid, CANADA.size(), openedIds(screen)));
    }

    @Test
    public void theStoredListChangingWhileAPageLoadsAsksNoPageBesideIt() throws IOException {
        assertStoreChangeAsksNoPageBesideOneOnItsWay(TvSeriesActivity.class, R.id.tv_series_grid, "tv_series");
    }

    @Test
    public void aSearchTypedOnShowsOnlyTheLastWordsHits() {
        open();
        settle();
        // Typing "o" and then "night" must leave a single tile, so no hit from the earlier,
        // broader word stays in the grid.
        typeOn(screen, "o", "night");
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("202"), clickEach(grid, 1, openedIds(screen)));
    }

    /** A screen lower than one row of tiles, so that pages come only as the focus moves. */
    @Test
    @Config(qualifiers = "w960dp-h240dp-land-television-xhdpi")
    public void aLaterPageThatFailsKeepsTheSeriesShown() {
        open();
        waitFor(() -> grid.getAdapter().getItemCount() == 5, "the first page");
        awaitServer();
        serverOutOfReach();
        focus(grid, 4); // asks page 2
        awaitServer();
        settle();
        // Five, not ten: the failed second page neither added series nor removed the five already
        // shown.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(ALL.subList(0, 5), clickEach(grid, 5, openedIds(screen)));
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void voiceSearchSearchesWhatWasSaid() {
        open();
        speak(screen, "night");
        // The spoken word "night" gives the same single hit, 202, as typing it in the test above.
        assertEquals(Arrays.asList("202"), clickEach(grid, 1, openedIds(screen)));
    }

    @Test
    public void dpadDownFromTheLastFullRowMovesOn() {
        open();
        scrollUntil(grid, ALL.size());
        assertDownMovesOneOn(screen, grid, 3); // 3 + 7 is one past the 10 tiles
    }

    @Test
    public void withNoNetworkErrorActivityOpens() {
        assertOfflineOpensError(TvSeriesActivity.class);
    }
}
