/*
 * Tests of TVSeriesDetailsActivity, opened with a series id through the intent. They check the
 * details text and genre tag, the season list and how choosing a season swaps the episode list,
 * playing the first episode or a chosen one, and opening a related series. They also check access
 * for a guest, an unpaid user and a paid user with favouriting, and that an unknown id closes the
 * screen.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.galtavel.codes.view.VideoDetailsActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TVSeriesDetailsActivityTest extends AppTestBase {

    private static TVSeriesDetailsActivity open(String id) {
        // The screen is built from these extras: series id, type "tvseries" and a thumbnail on the
        // stub server.
        Intent intent = new Intent().putExtra("videosId", id).putExtra("type", "tvseries")
                .putExtra("thumbImage", server.getBaseUrl() + "media/thumb.png");
        return Robolectric.buildActivity(TVSeriesDetailsActivity.class, intent).setup().get();
    }

    private static TVSeriesDetailsActivity openLoaded(String id) {
        TVSeriesDetailsActivity a = open(id);
        // The details arrive after setup; a first season row shows they have loaded.
        LinearLayout seasons = a.findViewById(R.id.server_list);
        idleUntil(() -> seasons.getChildCount() > 0, "series details");
        return a;
    }

    private static RecyclerView laidOut(TVSeriesDetailsActivity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Measures with 0 specs, which are UNSPECIFIED, then lays out at 1000x300 so that the list
        // attaches rows getChildAt can reach.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        return list;
    }

    @Test
    public void showsSeasonsEpisodesPlaysAndOpensRelated() {
        TVSeriesDetailsActivity a = openLoaded("201");
        // The expected text lists title, description, release date, rating and runtime, joined by
        // "|".
        assertEquals("Harbor Lights|Life on the docks, one night shift at a time.|2022-03-01|7.6|45m",
                VideoDetailsActivityTest.texts(a, R.id.movie_title, R.id.movie_description, R.id.release_year, R.id.rating, R.id.runtime));
        assertEquals("Drama", ((TextView) ((LinearLayout) a.findViewById(R.id.tag_list)).getChildAt(0)).getText().toString());
        LinearLayout seasons = a.findViewById(R.id.server_list);
        assertEquals(2, seasons.getChildCount());
        assertEquals("Season 2", ((TextView) seasons.getChildAt(1).findViewById(R.id.server_text)).getText().toString());
        // Season 1 has two episodes.
        assertEquals(2, laidOut(a, R.id.detail_list).getAdapter().getItemCount());

        // Play starts the first episode of the first season.
        a.findViewById(R.id.playButton).performClick();
        PlaybackModel first = played(shadowOf(a).getNextStartedActivity());
        assertEquals("Arrival", first.getTitle());
        assertEquals(server.getBaseUrl() + "media/stream.m3u8", first.getVideoUrl());
        assertEquals("hls", first.getVideoType());

        seasons.getChildAt(1).performClick();
        RecyclerView episodes = laidOut(a, R.id.detail_list);
        // Choosing Season 2 swaps the episode list to its single episode.
        assertEquals(1, episodes.getAdapter().getItemCount());
        episodes.getChildAt(0).performClick();
        Intent storm = shadowOf(a).getNextStartedActivity();
        assertEquals("Storm Warning", played(storm).getTitle());
        // An episode's intent carries the series id "201", not an episode id.
        assertEquals("201", storm.getStringExtra("videosId"));

        laidOut(a, R.id.related_list).getChildAt(0).performClick();
        Intent related = shadowOf(a).getNextStartedActivity();
        assertEquals(TVSeriesDetailsActivity.class.getName(), related.getComponent().getClassName());
        // A related item opens another series screen, for id "204".
        assertEquals("204", related.getStringExtra("videosId"));
    }

    @Test
    public void guestIsAskedToSignInUnpaidToPayAndUserFavouritesAndPlaysPremium() {
        // Series "202" needs a paid plan; as a guest, neither play nor favourite goes through.
        TVSeriesDetailsActivity guest = openLoaded("202");
        guest.findViewById(R.id.playButton).performClick();
        assertNull(shadowOf(guest).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);
        // Clears the recorded dialogs so the next check sees the dialog raised by the favourite
        // click, not the earlier one.
        ShadowDialog.reset();
        guest.findViewById(R.id.genreFrameLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);

        // This account has no plan, so play must show the paid dialog and start nothing.
        SignIn.as("second@example.com", "secret456");
        TVSeriesDetailsActivity unpaid = openLoaded("202");
        unpaid.findViewById(R.id.playButton).performClick();
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);

        // The plan is granted before sign-in, so the status stored on sign-in is paid.
        server.grantPlan("user@example.com", "Premium", "2099-12-31");
        SignIn.as("user@example.com", "secret123");
        TVSeriesDetailsActivity paid = openLoaded("202");
        paid.findViewById(R.id.playButton).performClick();
        assertEquals("First Night", played(shadowOf(paid).getNextStartedActivity()).getTitle());
        ImageView icon = paid.findViewById(R.id.favorite);
        paid.findViewById(R.id.genreFrameLayout).performClick();
        // Waits until the favourite icon is drawn from favourite_fill, which happens after the
        // server accepts the add.
        idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.favourite_fill, "the filled icon");
        assertEquals("Successfully added to favourite list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownIdToastsAndCloses() {
        TVSeriesDetailsActivity a = open("999");
        // An unknown id must close the screen and show the failure toast.
        idleUntil(a::isFinishing, "the screen to close");
        assertEquals("Failed to fetch details", ShadowToast.getTextOfLatestToast());
    }
}
