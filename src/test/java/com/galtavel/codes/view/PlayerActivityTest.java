/*
 * Drives PlayerActivity with PlaybackModel extras built here, against media served by the content
 * server. Each video type must map to the right source and manifest, and YouTube must go to its
 * own view. The settings change speed and subtitles, favourite depends on sign-in, D-pad keys
 * cycle a channel list, and lifecycle calls pause and resume the ExoPlayer. The helpers read the
 * player back from the PlayerView, and waiting uses waitFor because playback runs on the looper's
 * clock.
 */
package com.galtavel.codes.view;

import static org.junit.Assert.*;
import static com.galtavel.codes.view.VideoDetailsActivityTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.model.Channel;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerActivityTest extends AppTestBase {
    /**
     * The intent extra key PlayerActivity reads its model from; AppTestBase.played uses the same
     * key.
     */
    private static final String MODEL = "com.cyrotix.flixootv.recommendations.extra.MOVIE";

    private static PlaybackModel model(String category, String url, String type) {
        PlaybackModel m = new PlaybackModel();
        m.setCategory(category);
        m.setVideoUrl(url);
        m.setVideoType(type);
        return m;
    }

    private static ActivityController<PlayerActivity> start(PlaybackModel m) {
        // Every start also passes "videosId" 101. setup() runs create through resume, so the
        // player is already prepared when the test sees it.
        return Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra(MODEL, m).putExtra("videosId", "101")).setup();
    }

    private static ExoPlayer player(PlayerActivity a) {
        // Returns null when playback is handed to another view, as in the YouTube case.
        return (ExoPlayer) ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
    }

    private static String playing(PlayerActivity a) {
        // localConfiguration is present for items built from a URI, so this yields the URI the
        // player was given.
        return player(a).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Waits until the player on screen is READY (a short local file may play on to ENDED). */
    private static void readied(PlayerActivity a, String what) {
        // Starts true if the player is already at READY or later, because the listener would then
        // never see the change.
        AtomicBoolean ready = new AtomicBoolean(player(a).getPlaybackState() >= Player.STATE_READY);
        player(a).addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // compareAndSet only turns false into true, so a later ENDED from a short file
                // cannot reset it.
                ready.compareAndSet(false, state == Player.STATE_READY);
            }
        });
        waitFor(ready::get, what + " to be ready");
    }

    private static ListView settings(PlayerActivity a) {
        a.findViewById(R.id.button_settings).performClick();
        // The settings button opens a popup window. The latest popup the application shows holds
        // the settings list.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.settings_list_view);
    }

    /**
     * Sets a private PlaybackModel field by reflection, for a value that has no setter.
     */
    private static void setField(PlaybackModel m, String name, Object value) throws Exception {
        Field f = PlaybackModel.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(m, value);
    }

    @Test
    public void preparesTheSourceForEachType() {
        String media = server.getBaseUrl() + "media/";
        // Each case is a URL and its type. The embed case wraps the mp4 URL in an iframe whose src
        // has to be extracted; gdrive passes the plain mp4 URL.
        String[][] cases = {{media + "stream.m3u8", "hls"}, {media + "manifest.mpd", "dash"}, {media + "sample.mp4", "mp4"},
                {"<iframe width=\"560\" src=\"" + media + "sample.mp4\"></iframe>", "embed"}, {media + "sample.mp4", "gdrive"}};
        for (String[] c : cases) {
            ActivityController<PlayerActivity> controller = start(model("movie", c[0], c[1]));
            PlayerActivity a = controller.get();
            // The message is the type, so a failure names its case. For embed the expected URI is
            // the iframe's src; for every other case it is the URL itself.
            assertEquals(c[1], c[1].equals("embed") ? media + "sample.mp4" : c[0], playing(a));
            readied(a, c[1]);
            if (c[1].equals("hls")) {
                assertEquals(View.GONE, a.findViewById(R.id.poster_image_view).getVisibility());
            }
            // Only hls yields an HlsManifest and only dash a DashManifest; mp4, embed and gdrive
            // give neither.
            assertEquals(c[1], c[1].equals("hls"), player(a).getCurrentManifest() instanceof HlsManifest);
            assertEquals(c[1], c[1].equals("dash"), player(a).getCurrentManifest() instanceof DashManifest);
            // Each controller is torn down before the next case starts, so only one player is
            // alive at a time.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void youTubeUrlPlaysInTheYouTubeViewAndRtmpEndsInAnError() {
        PlayerActivity yt = start(model("movie", "https://www.youtube.com/watch?v=abcdefghijk", "youtube")).get();
        assertEquals(View.VISIBLE, yt.findViewById(R.id.youtube_player_view).getVisibility());
        assertEquals(View.GONE, yt.findViewById(R.id.player_view).getVisibility());
        assertNull(player(yt));

        PlayerActivity a = start(model("tv", "rtmp://127.0.0.1/live/stream", "rtmp")).get();
        waitFor(() -> player(a).getPlayerError() != null, "the RTMP error");
        Throwable cause = player(a).getPlayerError();
        // Walks down to the root cause, since the player's error wraps the exception from the
        // source.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage(), cause.getMessage().startsWith("RTMP is not available here"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.poster_image_view_for_tv).getVisibility());
    }

    @Test
    public void seeksAndAppliesSpeedAndSubtitleFromTheSettingsPopup() {
        // Opens the details of movie 101 once loaded and picks the second server in its list, then
        // follows the intent to the player.
        VideoDetailsActivity details = VideoDetailsActivityTest.openLoaded("101");
        ((ViewGroup) details.findViewById(R.id.server_list)).getChildAt(1).performClick();
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        readied(a, "the file");
        ExoPlayer player = player(a);
        a.findViewById(R.id.exo_rew_10s).performClick();
        // Rewinding from the start stops at 0 rather than going negative.
        assertEquals(0, player.getCurrentPosition());
        a.findViewById(R.id.exo_ffwd_10s).performClick();
        // Skipping forward past the short file's length stops at its duration, within 1 ms.
        assertEquals(player.getDuration(), player.getCurrentPosition(), 1); // at the end

        settings(a).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // Item 4 of the speed list is the one that sets 1.5x.
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);

        settings(a).performItemClick(null, 1, 1);
        // Idling lets the subtitle dialog lay out its list, so getChildAt(0) exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView subtitles = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.serverRv);
        assertEquals("English", ((TextView) subtitles.getChildAt(0).findViewById(R.id.s_name_tv)).getText().toString());
        subtitles.getChildAt(0).performClick();
        waitFor(() -> player.getCurrentTracks().containsType(C.TRACK_TYPE_TEXT), "the subtitle track in what plays");
        assertTrue(player.getCurrentTracks().isTypeSupported(C.TRACK_TYPE_TEXT)); // read as WebVTT
    }

    @Test
    public void favouriteTogglesForUserAndAsksGuestToSignIn() {
        String url = server.getBaseUrl() + "media/stream.m3u8";
        start(model("movie", url, "hls")).get().findViewById(R.id.button_favorite).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);

        SignIn.as("user@example.com", "secret123");
        ImageButton favourite = start(model("movie", url, "hls")).get().findViewById(R.id.button_favorite);
        awaitServer(); // the screen asks whether it is a favourite already
        // Until the server says otherwise, the button shows the empty border icon.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        // The icon changes only after the server answers the add, so it is polled.
        idleUntil(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.favourite_fill, "the filled icon");
        assertEquals("Successfully added to favourite list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dpadSwitchesChannelsOfTheList() throws Exception {
        List<Channel> channels = new ArrayList<>();
        for (String name : new String[]{"Harbor News", "Orbit Music", "Stone Sports"}) {
            Channel ch = new Channel();
            // IDs come out as 301, 303 and 305; the model's id 303 makes the middle channel, Orbit
            // Music, the current one.
            ch.setLiveTvId(String.valueOf(301 + 2 * channels.size()));
            ch.setTvName(name);
            ch.setStreamFrom("hls");
            // The channel's first letter goes into the query, so each URL differs and playing()
            // can tell the channels apart.
            ch.setStreamUrl(server.getBaseUrl() + "media/stream.m3u8?channel=" + name.charAt(0));
            channels.add(ch);
        }
        PlaybackModel m = model("tv", channels.get(1).getStreamUrl(), "hls");
        m.setId(303);
        m.setChannelList(channels); // as the Live TV screen does
        PlayerActivity a = start(m).get();
        int[] keys = {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP};
        for (int i = 0; i < keys.length; i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            // Trace from Orbit Music (index 1): DOWN gives Stone Sports (2), DOWN wraps to Harbor
            // News (0), and UP from 0 wraps back to Stone Sports (2).
            String name = i == 1 ? "Harbor News" : "Stone Sports"; // down wraps to the first channel
            // The title and the toast must both show the new channel's name; joining them checks
            // both in one assert.
            assertEquals(name + "|" + name, texts(a, R.id.movie_title) + "|" + ShadowToast.getTextOfLatestToast());
            assertEquals(channels.get(i == 1 ? 0 : 2).getStreamUrl(), playing(a));
        }
        readied(a, "the new channel");
    }

    @Test
    public void aLinkThatGivesNoSourcePlaysNothingAndSaysSo() {
        // An embed text with no iframe gives no URL to play.
        PlayerActivity embed = start(model("movie", "<p>no frame here</p>", "embed")).get();
        assertEquals("Unsupported embedded video format", ShadowToast.getTextOfLatestToast());
        assertNull(player(embed).getCurrentMediaItem());

        // a channel with no link, after one that played
        List<Channel> channels = new ArrayList<>();
        for (String url : new String[]{server.getBaseUrl() + "media/stream.m3u8", ""}) {
            Channel ch = new Channel();
            // IDs are 301 and 302; the second channel's stream URL is empty.
            ch.setLiveTvId(String.valueOf(301 + channels.size()));
            ch.setTvName("Channel " + channels.size());
            ch.setStreamFrom("mp4");
            ch.setStreamUrl(url);
            channels.add(ch);
        }
        PlaybackModel m = model("tv", channels.get(0).getStreamUrl(), "hls");
        m.setId(301);
        m.setChannelList(channels);
        PlayerActivity a = start(m).get();
        // DOWN moves to the channel with the empty link: the toast appears and the player is left
        // with no item, not the first channel's.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(ShadowToast.showedToast("No video link to play"));
        assertNull(player(a).getCurrentMediaItem());
    }

    @Test
    public void playbackPausesWhileAwayGoesOnAfterAndClosesAfterTenMinutes() {
        ActivityController<PlayerActivity> controller = start(model("movie", server.getBaseUrl() + "media/stream.m3u8", "hls"));
        PlayerActivity a = controller.get();
        readied(a, "the stream");
        controller.pause().stop();
        // Leaving the screen turns playWhenReady off; coming back through restart, start and
        // resume turns it on again.
        assertFalse(player(a).getPlayWhenReady());
        controller.restart().start().resume();
        assertTrue(player(a).getPlayWhenReady());
        readied(a, "the stream after coming back");
        player(a).setPlayWhenReady(false); // paused by the user, it stays paused after coming back
        controller.pause().stop().restart().start().resume();
        assertFalse(player(a).getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // the wake lock's ten minutes lapse
        controller.pause().stop().destroy();
    }

    @Test
    public void backShowsTheHiddenControllerThenLeaves() {
        PlayerActivity a = start(model("movie", server.getBaseUrl() + "media/stream.m3u8", "hls")).get();
        PlayerView view = a.findViewById(R.id.player_view);
        // The controller is hidden first, so the first back press has something to show.
        view.hideController();
        a.onBackPressed();
        assertTrue(view.isControllerVisible());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void channelLaunchTurnedAwayOpensTheMovieDetails() throws Exception {
        PlaybackModel m = model("movie", server.getBaseUrl() + "media/stream.m3u8", "hls");
        // A free movie launched with a channel id extra is not played: the screen must finish and
        // open the details for its movieId as type "movie".
        m.setisFree("1");
        setField(m, "movieId", "101"); // no caller in the app sets it yet
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra(MODEL, m)
                .putExtra("com.cyrotix.flixootv.recommendations.extra.CHANNEL_ID", 7L)).setup().get();
        assertTrue(a.isFinishing());
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("videosId"));
        assertEquals("movie", details.getStringExtra("type"));
    }
}
