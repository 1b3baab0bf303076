/*
 * Robolectric tests that drive MultiScreenActivity on a landscape TV-sized screen. Each test opens
 * the screen, fills grid slots by answering the Live TV picker's result by hand, and checks slot
 * names, player state and volume, the saved slot list, recovery after the network drops, D-pad
 * focus, search paging, premium gating and the sidebar tiles. Slots are read through the
 * VerticalGridView's view holders, so the main looper must be idled after opening before any slot
 * is touched. Every player streams media from the shared stub server that AppTestBase provides as
 * server.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.view.PlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.time.Duration;

/** The multi-screen: four slots filled from the Live TV picker, their controls, search, sidebar. */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MultiScreenActivityTest extends AppTestBase {
    /**
     * Set by open(); pick() pauses and resumes through it around each picker result, and
     * closeScreen() uses it for teardown.
     */
    private ActivityController<MultiScreenActivity> controller;
    private MultiScreenActivity activity;

    @Test
    public void anEmptySlotOpensThePickerAndTheChosenChannelPlaysThere() {
        open();
        for (int i = 0; i < 4; i++) {
            // Placeholders are numbered from one while positions count from zero, so slot 0 reads
            // "Add TV Channel 1".
            assertEquals("Add TV Channel " + (i + 1), name(i));
        }
        // Leaving the picker without a choice keeps the slot empty.
        slot(1).performClick();
        // Clicking an empty slot starts the picker; the captured intent is what the result below
        // answers.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // A cancelled result with no data must leave the slot exactly as it was, with no name and
        // a hidden player view.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("Add TV Channel 2", name(1));
        assertEquals(View.GONE, slot(1).findViewById(R.id.player_view).getVisibility());

        // Only slots 1 and 2 are filled, so slot 0 can be checked at the end to show that one pick
        // fills no other slot.
        pick(slot(1), 1, "stream.m3u8", "hls", "Harbor News");
        pick(slot(2), 2, "sample.mp4", "mp4", "Sample Clip");
        assertEquals("Harbor News", name(1));
        assertEquals(View.VISIBLE, slot(1).findViewById(R.id.player_view).getVisibility());
        assertEquals(View.VISIBLE, slot(1).findViewById(R.id.posterBackground).getVisibility());
        // The media item must carry the same URL the picker returned, which is the server base
        // plus "media/stream.m3u8".
        assertEquals(server.getBaseUrl() + "media/stream.m3u8", player(1).getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(server.getBaseUrl() + "media/sample.mp4", player(2).getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player(1).getPlayWhenReady() && player(2).getPlayWhenReady());
        assertEquals("Add TV Channel 1", name(0));
    }

    @Test
    public void aSlotsControlsPauseMuteReloadAndReplace() {
        open();
        pick(slot(0), 0, "stream.m3u8", "hls", "Harbor News");
        pick(slot(1), 1, "stream.m3u8", "hls", "Orbit Music");
        // After two picks only the later slot has sound: volume 0 is silent and 1 is full, so slot
        // 0 starts muted.
        assertEquals(0f, player(0).getVolume(), 0f);
        assertEquals(1f, player(1).getVolume(), 0f);

        // A click on a filled slot opens its controls overlay instead of the picker, and focus
        // must land on play/pause so the remote can use it at once.
        slot(0).performClick();
        assertEquals(View.VISIBLE, slot(0).findViewById(R.id.controlsOverlay).getVisibility());
        assertTrue(slot(0).findViewById(R.id.btnPlayPause).isFocused());
        // Play/pause flips playWhenReady, so two clicks must bring the slot back to playing.
        slot(0).findViewById(R.id.btnPlayPause).performClick();
        assertFalse(player(0).getPlayWhenReady());
        slot(0).findViewById(R.id.btnPlayPause).performClick();
        assertTrue(player(0).getPlayWhenReady());

        // The volume button moves the sound to this slot and mutes the other one, so only one slot
        // is ever heard.
        slot(0).findViewById(R.id.btnVolume).performClick();
        assertEquals(1f, player(0).getVolume(), 0f);
        assertEquals(0f, player(1).getVolume(), 0f);

        slot(0).findViewById(R.id.btnReload).performClick();
        // Reload prepares the stream again, so the state must drop to BUFFERING at once before it
        // climbs back to READY.
        assertEquals(Player.STATE_BUFFERING, player(0).getPlaybackState());
        waitFor(() -> player(0).getPlaybackState() == Player.STATE_READY, "the reloaded stream");

        // Replace: the new channel stays after the screen resumes and its saved slots are read.
        pick(slot(0).findViewById(R.id.btnReplace), 0, "sample.mp4", "mp4", "Stone Sports");
        // Moves the paused main looper clock on by 1000 ms so that work posted with a delay after
        // the resume has run before the names are read.
        advance(1000);
        assertEquals("Stone Sports", name(0));
        assertEquals(server.getBaseUrl() + "media/sample.mp4", player(0).getCurrentMediaItem().localConfiguration.uri.toString());
        // Replacing slot 0 must leave the neighbouring slot's channel alone.
        assertEquals("Orbit Music", name(1));
    }

    @Test
    public void leavingSavesTheSlotsAndComingBackRestoresThem() {
        open();
        pick(slot(2), 2, "stream.m3u8", "hls", "Harbor News");
        // A full teardown is what writes the slot list to preferences.
        controller.pause().stop().destroy();
        // Mode 0 is private. The "" default makes a missing entry fail the contains check below
        // instead of throwing.
        String saved = activity.getSharedPreferences("MultiScreenPrefs", 0).getString("player_states", "");
        // The saved text is passed as the failure message so a mismatch prints what was stored.
        // Position 2 and the channel name must both appear in it.
        assertTrue(saved, saved.contains("\"position\":2") && saved.contains("Harbor News"));

        // A fresh instance has nothing in memory, so whatever it shows comes only from the stored
        // preferences.
        open();
        // player(2) can be null until the restore attaches a player, hence the null check before
        // the state is read.
        waitFor(() -> player(2) != null && player(2).getPlaybackState() == Player.STATE_READY, "the restored slot");
        assertEquals("Harbor News", name(2));
        // Only the saved slot is restored; slot 0 stays a placeholder.
        assertEquals("Add TV Channel 1", name(0));
    }

    @Test
    public void afterAnOutageTheScreensItPausedPlayAgainButNotOneTheUserPaused() {
        open();
        pick(slot(0), 0, "stream.m3u8", "hls", "Harbor News");
        pick(slot(1), 1, "stream.m3u8", "hls", "Orbit Music");
        slot(1).performClick();
        // The user pauses slot 1 through its overlay, which marks it as paused on purpose rather
        // than by the outage.
        slot(1).findViewById(R.id.btnPlayPause).performClick();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every callback the screen registered with the shadow ConnectivityManager gets a loss
        // followed by a return, the same sequence a real outage would produce.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
            callback.onAvailable(cm.getActiveNetwork());
        }
        // Runs the main-thread work the callbacks posted before the play states are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(0).getPlayWhenReady());
        // The slot the user paused must stay paused when the network comes back.
        assertFalse(player(1).getPlayWhenReady());
    }

    @Test
    public void replacingAChannelDoesNotCountItsScreenAgain() throws Exception {
        open();
        pick(slot(0), 0, "stream.m3u8", "hls", "Harbor News");
        pick(slot(1), 1, "stream.m3u8", "hls", "Orbit Music");
        pick(slot(0).findViewById(R.id.btnReplace), 0, "sample.mp4", "mp4", "Stone Sports");
        // the count of playing screens picks software decoders past one and 240p past two
        Object adapter = ((VerticalGridView) activity.findViewById(R.id.item_grid)).getAdapter();
        // Reads the adapter's private activePlayerCount by reflection, so renaming the field fails
        // this test with NoSuchFieldException. Two picks plus one replace must give 2, not 3.
        Field count = adapter.getClass().getDeclaredField("activePlayerCount");
        count.setAccessible(true);
        assertEquals(2, count.get(adapter));
    }

    @Test
    @Config(qualifiers = "w400dp-h240dp-land-television-mdpi") // three results fit
    public void scrollingAtTheLastResultAsksForOneMorePageAtATime() {
        open();
        RecyclerView results = search("s"); // twelve channels: pages of 5, 5 and 2
        for (int i = 0; i < 3; i++) {
            // Each round scrolls to the last result, then steps back one pixel so the next
            // scrollBy(2000) is a real movement again. The three rounds come before the server
            // answers, so only one extra page may be requested: 5 + 5 = 10, not 12.
            results.scrollBy(2000, 0);
            results.scrollBy(-1, 0);
        }
        // Lets the outstanding page requests finish before the adapter is counted.
        awaitServer();
        assertEquals(10, results.getAdapter().getItemCount());
        // Once the second page has arrived, one more scroll to the end fetches the last page: 10 +
        // 2 = 12.
        results.scrollBy(2000, 0);
        awaitServer();
        assertEquals(12, results.getAdapter().getItemCount());
    }

    @Test
    public void theDpadReachesEverySlotFromTheFirst() {
        open();
        View root = activity.getWindow().getDecorView();
        ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
        assertTrue(slot(0).isFocused());
        // Each row holds a key code and the slot that must gain focus. The path right, down, left,
        // up walks a two-by-two grid 0→1→3→2→0, and -1 means that LEFT from slot 0 leaves the grid
        // for the sidebar's info tile.
        int[][] moves = {{KeyEvent.KEYCODE_DPAD_RIGHT, 1}, {KeyEvent.KEYCODE_DPAD_DOWN, 3}, {KeyEvent.KEYCODE_DPAD_LEFT, 2},
                {KeyEvent.KEYCODE_DPAD_UP, 0}, {KeyEvent.KEYCODE_DPAD_LEFT, -1}};
        for (int[] move : moves) {
            // The key goes through the view root as a down and an up, like real remote input, so
            // the framework's focus search picks the target.
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, move[0]));
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, move[0]));
            shadowOf(Looper.getMainLooper()).idle();
            View focused = move[1] < 0 ? activity.findViewById(R.id.infoFrameLayout) : slot(move[1]);
            assertTrue("key " + move[0] + " to " + move[1], focused.isFocused());
        }
    }

    @Test
    public void searchShowsLiveChannelsAndAFreeOnePlays() {
        open();
        RecyclerView results = search("harbor");
        // "harbor" matches two channels, and the browse area must hide while results are shown.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.browse_frame_layout).getVisibility());
        // The second result carries the Premium label, which the premium-gating test below relies
        // on.
        assertEquals("Premium", ((TextView) results.getChildAt(1).findViewById(R.id.top_left_text)).getText().toString());

        // A free result starts the player directly, with no dialog in between.
        results.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        PlaybackModel model = played(play);
        assertEquals("301", play.getStringExtra("videosId"));
        assertEquals("Harbor News", model.getTitle());
        assertEquals(server.getBaseUrl() + "media/stream.m3u8", model.getVideoUrl());

        // Clearing the query must bring the browse area back.
        searchText().setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browse_frame_layout).getVisibility());
    }

    @Test
    public void aPremiumResultAsksForSignInThenAPlanThenPlays() {
        open();
        RecyclerView results = search("harbor");
        results.getChildAt(1).performClick();
        // A guest tapping a premium result gets the login dialog and nothing starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);

        // The plan is granted on the server only, so the locally stored status is still unpaid
        // when the next click happens.
        SignIn.as("user@example.com", "secret123");
        DatabaseHelper db = new DatabaseHelper(activity);
        server.grantPlan("user@example.com", "Premium", "2099-12-31");
        results.getChildAt(1).performClick(); // the stored status is unpaid: the paid dialog, and the server is asked anew
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);
        // While the paid dialog is up, no player must start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Waits until the refreshed status in the database reads "active"; only then may the same
        // click start playback.
        idleUntil(() -> "active".equals(db.getActiveStatusData().getStatus()), "the new plan");
        results.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("306", play.getStringExtra("videosId"));
    }

    @Test
    public void aSearchWithNoHitsOrNoServerSaysSo() {
        open();
        // A query with no hits shows the no_data_found toast and keeps the browse area visible.
        searchText().setText("nothing like this");
        idleUntil(() -> activity.getString(R.string.no_data_found).equals(ShadowToast.getTextOfLatestToast()), "no data toast");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browse_frame_layout).getVisibility());

        // Points app.api.url at a local port where this test expects no server, so the next search
        // fails and must show the searcError_message toast.
        System.setProperty("app.api.url", "http://127.0.0.1:1/");
        searchText().setText("harbor");
        idleUntil(() -> activity.getString(R.string.searcError_message).equals(ShadowToast.getTextOfLatestToast()), "error toast");
    }

    @Test
    public void sidebarTilesAndClock() {
        open();
        TextView clock = activity.findViewById(R.id.timeDisplay);
        // Expects two digits, a word and a comma, then hh:mm:ss and a final word, for example "05
        // Jan, 09:41:07 PM".
        idleUntil(() -> clock.getText().toString().matches("\\d\\d \\S+, \\d\\d:\\d\\d:\\d\\d \\S+"), "the clock");

        activity.findViewById(R.id.infoFrameLayout).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.wifiFrameLayout).performClick();
        Intent wifi = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        // The Wi-Fi settings intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((wifi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // Wi-Fi tile must catch that and fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.wifiFrameLayout).performClick();
        assertEquals("Wi-Fi settings not available", ShadowToast.getTextOfLatestToast());
    }

    /** Its clock timer and players keep running until the screen is destroyed. */
    @After
    public void closeScreen() {
        // Skips the teardown when no screen was opened or when it is already destroyed, so destroy
        // never runs twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MultiScreenActivity.class).setup();
        activity = controller.get();
        // Runs posted layout and adapter binding so that the slots' view holders exist before
        // slot() is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View slot(int position) {
        VerticalGridView grid = activity.findViewById(R.id.item_grid);
        // For a position that is not laid out the lookup returns null, and reading itemView then
        // throws a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) slot(position).findViewById(R.id.tvChannelName)).getText().toString();
    }

    private Player player(int position) {
        // Returns null while no player is attached to the slot's PlayerView.
        return ((PlayerView) slot(position).findViewById(R.id.player_view)).getPlayer();
    }

    private EditText searchText() {
        return activity.findViewById(R.id.searchEditText);
    }

    private RecyclerView search(String query) {
        searchText().setText(query);
        RecyclerView results = activity.findViewById(R.id.livetv_grid);
        // Waits until the results grid is visible and holds at least one row.
        idleUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0, "search results");
        return results;
    }

    /** Clicks to open the picker and answers as LiveTVActivity does (its result extras), with a stub stream. */
    private void pick(View clicked, int position, String file, String type, String channel) {
        // The clicked view is either an empty slot or a filled slot's replace button; both must
        // start the picker for the given position.
        clicked.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be told which slot it fills. The -1 default makes a missing extra fail
        // the check.
        assertEquals(position, picker.getIntExtra("screen_position", -1));
        // Pausing before the result and resuming after it mirrors the screen coming back to the
        // front from the picker.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("screen_position", position)
                .putExtra("stream_url", server.getBaseUrl() + "media/" + file)
                .putExtra("channel_name", channel)
                .putExtra("poster_url", server.getBaseUrl() + "media/poster.png")
                .putExtra("video_type", type));
        controller.resume();
        // Waits until the slot shows the channel name and its player reaches READY.
        waitFor(() -> channel.equals(name(position)) && player(position).getPlaybackState() == Player.STATE_READY,
                channel + " playing in slot " + position);
    }

    private static void advance(long millis) {
        // Runs every main-looper task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
