/*
 * Checks the genre screen end to end against the test server: the genre grid loads, the search box
 * filters it, and a genre opens its own titles. Filtering by text both narrows the grid and
 * switches to the no-data layout when nothing matches. The genre's screen is then built from the
 * intent the click started, and each of its tiles opens the details screen for its kind.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.view.ItemGenreActivity;
import com.galtavel.codes.view.VideoDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class GenreActivityTest extends AppTestBase {

    @Test
    public void genresFilterAndOpenTheirTitles() {
        GenreActivity genres = Robolectric.buildActivity(GenreActivity.class).setup().get();
        RecyclerView grid = genres.findViewById(R.id.genre_grid);
        // The server answers four genres, shown in the order it returns them.
        idleUntil(() -> grid.getChildCount() == 4, "the genres from the server");
        assertEquals(List.of("Action", "Drama", "Comedy", "Adventure"), names(grid));

        EditText search = genres.findViewById(R.id.searchEditText);
        View noData = genres.findViewById(R.id.no_data_layout);
        // "DR" still finds Drama, so the filter ignores case.
        search.setText("DR");
        idleUntil(() -> grid.getChildCount() == 1, "the filtered grid");
        assertEquals(List.of("Drama"), names(grid));
        // With no match, the no-data layout shows and the grid hides at once, with no waiting
        // needed.
        search.setText("xyz");
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // Clearing the text brings back all four genres and hides the no-data layout.
        search.setText("");
        idleUntil(() -> grid.getChildCount() == 4, "all genres again");
        assertEquals(View.GONE, noData.getVisibility());

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(genres).getNextStartedActivity();
        assertEquals(ItemGenreActivity.class.getName(), open.getComponent().getClassName());
        // The genre's id and title travel as extras to the genre's own screen.
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("Action", open.getStringExtra("title"));

        // The item screen is built from that same intent, so its title and request use the extras
        // just checked.
        ItemGenreActivity items = Robolectric.buildActivity(ItemGenreActivity.class, open).setup().get();
        assertEquals("Action", ((TextView) items.findViewById(R.id.title)).getText().toString());
        RecyclerView itemGrid = items.findViewById(R.id.item_grid);
        // Action: the movies Night Signal (102) and Iron Valley (104), the series Valley Rangers (203)
        idleUntil(() -> itemGrid.getChildCount() == 3, "the genre's titles");
        // Each row is the expected screen class, videosId and type; series open the series details
        // screen with type "tvseries".
        String[][] expected = {{VideoDetailsActivity.class.getName(), "102", "movie"},
                {VideoDetailsActivity.class.getName(), "104", "movie"},
                {TVSeriesDetailsActivity.class.getName(), "203", "tvseries"}};
        for (int i = 0; i < 3; i++) {
            itemGrid.getChildAt(i).performClick();
            Intent details = shadowOf(items).getNextStartedActivity();
            assertEquals(expected[i][0], details.getComponent().getClassName());
            assertEquals(expected[i][1], details.getStringExtra("videosId"));
            assertEquals(expected[i][2], details.getStringExtra("type"));
        }
    }

    @Test
    public void withoutNetworkOpensErrorScreen() {
        // Uses the inherited offline check with the genre screen.
        assertOfflineOpensError(GenreActivity.class);
    }

    /**
     * Reads the name on each tile currently laid out in the grid, in view order.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.genre_name)).getText().toString());
        }
        return names;
    }
}
