/*
 * Tests of the live TV browse screen, reached from the home screen's tile or started directly in
 * picker mode. They rely on BrowseTestBase helpers that page a grid by scrolling, click each item
 * in turn and collect a value per click, let replies settle, and type or speak a search. open()
 * keeps the screen and its grid in fields so these helpers and played() work on the current
 * instance. A test opens the screen again after changing sign-in, so the new screen reads the new
 * state.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PaidDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** LiveTVActivity, from the home screen's Live TV tile, and as the multi-screen's channel picker. */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveTVActivityTest extends BrowseTestBase {
    /**
     * The twelve channels in the order the grid shows them once every page is in; click results
     * and sublists are compared with it.
     */
    private static final List<String> ALL = Arrays.asList("Harbor News", "Night Sports", "Orbit Music", "World News 24",
            "Stone Sports", "Harbor Music", "Kids Toons", "Kids Science", "Kids Stories", "Kids Puppets", "Kids Films", "Kids Songs");

    private LiveTVActivity screen;
    private RecyclerView grid;

    private void open() {
        screen = fromHome(R.id.live_tv, LiveTVActivity.class);
        grid = screen.findViewById(R.id.movie_grid);
    }

    private PlaybackModel played() {
        return played(shadowOf(screen).getNextStartedActivity());
    }

    /** MultiScreenActivity starts it for a result with the slot's screen_position. */
    @Test
    public void asAPickerItPagesShowsCategoryTabsAndReturnsTheChosenChannel() {
        server.grantPlan("user@example.com", "Gold", "2099-12-31");
        SignIn.as("user@example.com", "secret123");
        // The screen_position extra puts the activity in picker mode, and the activity hands the
        // same value back in its result.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), LiveTVActivity.class).putExtra("screen_position", 2);
        screen = Robolectric.buildActivity(LiveTVActivity.class, pick).setup().get();
        grid = screen.findViewById(R.id.movie_grid);
        // In picker mode a click sets the result instead of starting the player. The collected
        // channel names equal ALL only if every page loaded once, in order.
        assertEquals(ALL, clickEach(grid, ALL.size(), () -> shadowOf(screen).getResultIntent().getStringExtra("channel_name")));
        Intent chosen = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, chosen.getIntExtra("screen_position", -1));
        assertTrue(chosen.getStringExtra("stream_url").endsWith("media/stream.m3u8"));
        assertTrue(chosen.getStringExtra("poster_url").endsWith("media/poster.png"));
        assertEquals("hls", chosen.getStringExtra("video_type"));
        // Choosing a channel also finishes the picker.
        assertTrue(screen.isFinishing());

        LinearLayout tabs = screen.findViewById(R.id.tabBarLayout);
        assertEquals(Arrays.asList("All", "News", "Sports", "Music", "Kids"), tabNames(tabs));
        // Settling lets any page reply in flight land before the tab switch.
        settle();
        // Child 4 is Kids, in the tab order asserted above; its six channels are the last six of
        // ALL.
        tabs.getChildAt(4).performClick();
        // Kids has six: its second page is shown once
        assertEquals(ALL.subList(6, 12), clickEach(grid, 6, () -> shadowOf(screen).getResultIntent().getStringExtra("channel_name")));
    }

    @Test
    public void aPremiumChannelAsksAGuestToSignInAndAnUnpaidUserToPay() {
        open();
        click(grid, 1); // Night Sports, premium
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);

        SignIn.as("user@example.com", "secret123");
        // Opening again makes the new screen see the signed-in account; with no plan, the same
        // premium channel now asks for payment.
        open();
        click(grid, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);
    }

    @Test
    public void channelsPlayWithTheChannelListForAUserWithAPlan() {
        server.grantPlan("user@example.com", "Gold", "2099-12-31");
        SignIn.as("user@example.com", "secret123");
        open();
        // Paging to the end first makes the model's channel list hold all twelve channels, not
        // just page 1.
        scrollUntil(grid, ALL.size());
        click(grid, 1);
        PlaybackModel model = played();
        assertEquals("Night Sports", model.getTitle());
        assertEquals("tv", model.getCategory());
        assertTrue(model.getVideoUrl().endsWith("media/stream.m3u8"));
        // PlayerActivity's channel up / down switches through it
        assertEquals(ALL.size(), model.getChannelList().size());
        // The list's second entry is the channel that was clicked.
        assertEquals("302", model.getChannelList().get(1).getLiveTvId());
    }

    @Test
    public void searchFindsChannelsThatPlayAndClearingBringsTheChannelsBack() {
        SignIn.as("user@example.com", "secret123");
        open();
        scrollUntil(grid, ALL.size());
        settle(); // a page that comes back while searching joins the results and ends their paging (left as it is)
        EditText box = screen.findViewById(R.id.searchEditText);
        box.setText("harbor");
        // Both Harbor channels match; while a search shows, the category tabs are hidden.
        scrollUntil(grid, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.tabBarLayout).getVisibility());
        click(grid, 0); // Harbor News, free
        PlaybackModel model = played();
        assertEquals("Harbor News", model.getTitle());
        assertTrue(model.getVideoUrl().endsWith("media/stream.m3u8"));

        settle(); // the search's next page, asked as its two results show, comes back (empty)
        box.setText("");
        // the channels DataProvider stored for the home screen
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabBarLayout).getVisibility());
        // Scrolling pages the rest back in after the five stored channels, up to all twelve.
        scrollUntil(grid, ALL.size());
    }

    @Test
    public void aSearchTypedOnShowsOnlyTheLastWordsHits() {
        open();
        scrollUntil(grid, ALL.size());
        settle();
        // typeOn enters the words one after another; only the last word's hits remain, even though
        // earlier replies may come back later.
        typeOn(screen, "s", "harbor");
        assertEquals(2, grid.getAdapter().getItemCount()); // Harbor News, Harbor Music
    }

    @Test
    public void aCategoryThatFailsToLoadWithTheFocusInTheGridLeavesTheScreenUp() {
        open();
        scrollUntil(grid, ALL.size());
        settle();
        focus(grid, 0); // the focus is in the grid, not on a tab
        // With the server unreachable, the category load fails; because the focus was in the grid,
        // the screen stays up and shows no_data_layout.
        serverOutOfReach();
        ((LinearLayout) screen.findViewById(R.id.tabBarLayout)).getChildAt(1).performClick();
        awaitServer();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void voiceSearchSearchesWhatWasSaidPageByPage() {
        open();
        scrollUntil(grid, ALL.size());
        settle();
        speak(screen, "kids");
        assertEquals("kids", ((EditText) screen.findViewById(R.id.searchEditText)).getText().toString());
        // The six Kids channels come over more than one page of search results.
        scrollUntil(grid, 6);
    }

    @Test
    public void dpadDownFromTheLastFullRowMovesOn() {
        open();
        scrollUntil(grid, ALL.size());
        assertDownMovesOneOn(screen, grid, 5); // 5 + 7 is one past the 12 tiles
    }

    @Test
    public void withNoNetworkErrorActivityOpens() {
        // The shared helper cuts the network and checks that this screen opens ErrorActivity.
        assertOfflineOpensError(LiveTVActivity.class);
    }
}
