/*
 * Robolectric tests drive the home screen on a landscape TV configuration, always entering it the
 * way the app does: MainActivity is set up, and the intent it starts next is built into a
 * HomeNewActivity. Helpers type a query and fire the keyboard's search action, advance the main
 * looper so RecyclerView rows bind their view holders before one is clicked, and read the class of
 * the next started activity. Each test checks one behavior through visible views, toasts, dialogs
 * and started intents. The stub server, sign-in state and the waits (idleUntil, awaitServer,
 * played) come from AppTestBase and are shared by every test.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.galtavel.codes.SignIn;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.utils.DataProvider;
import com.galtavel.codes.utils.ExitDialogue;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.LoginActivity;
import com.galtavel.codes.view.MainActivity;
import com.galtavel.codes.view.PlayerActivity;
import com.galtavel.codes.view.VideoDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The qualifiers give a 960x540dp landscape television screen at xhdpi; single tests override them
 * where a smaller screen changes how many items a row shows.
 */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeNewActivityTest extends AppTestBase {

    /** The launcher (MainActivity) opens the home screen, as when the app starts. */
    private static HomeNewActivity openHome(Intent launch) {
        // setup() runs create, start and resume, so MainActivity has already asked to start the
        // home screen. getNextStartedActivity pops that intent, and the home activity is built
        // from it with whatever extras MainActivity put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        return Robolectric.buildActivity(HomeNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types the query and presses the keyboard's search action. */
    private static void search(HomeNewActivity home, String query) {
        EditText box = home.findViewById(R.id.searchEditText);
        box.setText(query);
        // Firing IME_ACTION_SEARCH on the box goes through the activity's editor action listener,
        // the same path the keyboard's search key takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView row(Activity home, int id) {
        return home.findViewById(id);
    }

    /** Lays the rows out (frames run on the main looper's clock) and clicks an item. */
    private static void clickItem(Activity home, int rowId, int position) {
        // The rows lay out their children on frame callbacks timed by the paused main looper's
        // clock. Advancing it 100 ms lets the row bind its view holders; without it
        // findViewHolderForAdapterPosition can return null and the click would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(home, rowId).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call reads
        // the next start. If nothing was started it returns null and this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guestStartShowsLoginClockAndVersion() {
        HomeNewActivity home = openHome(null);
        TextView clock = home.findViewById(R.id.timeDisplay);
        // The clock text is filled asynchronously, so the test polls until it is non-empty before
        // matching its format.
        idleUntil(() -> clock.getText().length() > 0, "the clock");
        // The pattern needs two digits, a space, a word ending in a comma, an hh:mm:ss time and
        // one more non-space word.
        assertTrue(clock.getText().toString().matches("\\d\\d \\S+, \\d\\d:\\d\\d:\\d\\d \\S+"));
        assertEquals("Login", ((TextView) home.findViewById(R.id.userName)).getText().toString());
        assertEquals("", ((TextView) home.findViewById(R.id.userPhone)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.activePackageText).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.validTillText).getVisibility());
        assertEquals("1.0 1", ((TextView) home.findViewById(R.id.softwareVersionTextView)).getText().toString());
    }

    @Test
    public void signedInStartShowsUserAndPlanAndPremiumChannelPlays() {
        // The plan is granted on the stub server before signing in, so the home screen's first
        // load already sees it.
        server.grantPlan("user@example.com", "Gold", "2099-12-31");
        SignIn.as("user@example.com", "secret123");
        HomeNewActivity home = openHome(null);
        assertEquals("Test User", ((TextView) home.findViewById(R.id.userName)).getText().toString());
        assertEquals("+15551234567", ((TextView) home.findViewById(R.id.userPhone)).getText().toString());
        assertEquals("Gold", ((TextView) home.findViewById(R.id.packageTypeId)).getText().toString());
        assertEquals("2099-12-31", ((TextView) home.findViewById(R.id.validUntilTextView)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activePackageText).getVisibility());
        // Only that some drawable was set is checked, not what it shows.
        assertNotNull(((ImageView) home.findViewById(R.id.user_img)).getDrawable());

        // Once signed in, the user tile opens the profile screen directly instead of showing the
        // sign-in dialog a guest gets.
        home.findViewById(R.id.userFrameLayout).performClick();
        assertEquals(ProfileNewActivity.class.getName(), startedClass(home));

        search(home, "harbor music");
        // This query matches a single channel, and channels land in the tvseries_grid row; the
        // poll waits for the reply to fill it.
        idleUntil(() -> row(home, R.id.tvseries_grid).getAdapter().getItemCount() == 1, "the channel row");
        clickItem(home, R.id.tvseries_grid, 0);
        // With a plan, the premium channel starts the player rather than showing a dialog.
        assertEquals(PlayerActivity.class.getName(), startedClass(home));
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomeNewActivity home = openHome(null);
        // Each pair maps a tile's view id to the activity it must start. The loop clicks every
        // tile on the same home instance and pops one started intent per click, so a tile that
        // started nothing fails on a null intent.
        Object[][] tiles = {{R.id.live_tv, LiveTVActivity.class}, {R.id.movie, MovieActivity.class},
                {R.id.tvSeries, TvSeriesActivity.class}, {R.id.multiScreen, MultiScreenActivity.class},
                {R.id.genre, GenreActivity.class}, {R.id.favourite, FavouriteActivity.class},
                {R.id.infoFrameLayout, AboutUsActivity.class}, {R.id.settingFrameLayout, SettingsActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), startedClass(home));
        }
    }

    @Test
    public void guestUserTileAsksToSignInAndItsButtonOpensLogin() {
        HomeNewActivity home = openHome(null);
        // A guest's click starts no activity; it shows a LoginAlertDialog, which getLatestDialog
        // returns as the last dialog shown.
        home.findViewById(R.id.userFrameLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginAlertDialog && dialog.isShowing());
        dialog.findViewById(R.id.loginButton).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(home));
    }

    @Test
    public void wifiTileOpensWifiSettingsOrSaysTheyAreMissing() {
        HomeNewActivity home = openHome(null);
        home.findViewById(R.id.wifiFrameLayout).performClick();
        // By default Robolectric does not check whether a started intent resolves, so this first
        // click records the Wi-Fi settings intent.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // nothing handles. The second click therefore takes the activity's other branch, which
        // shows the toast.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.wifiFrameLayout).performClick();
        assertEquals("Wi-Fi settings not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dpadRingMovesTheHighlight() {
        // Leaving touch mode before the activity is created lets the tiles take focus the way they
        // do under a remote; in touch mode, views that are not focusable in touch mode cannot hold
        // focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        HomeNewActivity home = openHome(null);
        // The same ViewRootImpl is used to give the window focus and to carry the key events
        // through the framework's input path.
        ViewRootImpl window = home.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        // This is the focus order expected as the right key is pressed: across the six tiles,
        // through the search box and the top icons to the user tile, and back round. The final
        // live_tv repeats the first entry to prove that the ring wraps.
        int[] ring = {R.id.live_tv, R.id.movie, R.id.tvSeries, R.id.multiScreen, R.id.genre, R.id.favourite,
                R.id.searchEditText, R.id.wifiFrameLayout, R.id.infoFrameLayout, R.id.settingFrameLayout,
                R.id.userFrameLayout, R.id.live_tv};
        // A focused tile's background is a GradientDrawable whose stroke takes this color; the
        // shadow reads the stroke back.
        int highlight = home.getColor(R.color.primary_color);
        for (int i = 0; i < ring.length; i++) {
            View tile = home.findViewById(ring[i]);
            assertTrue(tile.isFocused());
            assertEquals(highlight, shadowOf((GradientDrawable) tile.getBackground()).getStrokeColor());
            // the remote's right key, through the window's own input handling
            long now = SystemClock.uptimeMillis();
            window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
            window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
            // Idling runs the focus and background changes that the key press posted, before the
            // next tile is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchFillsThreeRowsAndOpensWhatIsClicked() {
        HomeNewActivity home = openHome(null);
        // Here "harbor" matches one movie, two channels and one series.
        search(home, "harbor");
        idleUntil(() -> row(home, R.id.tv_series_recycler).getVisibility() == View.VISIBLE, "the search rows");
        // While a search shows, its rows replace mainGrid.
        assertEquals(View.GONE, home.findViewById(R.id.mainGrid).getVisibility());
        assertEquals(1, row(home, R.id.movie_grid).getAdapter().getItemCount());
        assertEquals(2, row(home, R.id.tvseries_grid).getAdapter().getItemCount());
        assertEquals(1, row(home, R.id.tv_series_recycler).getAdapter().getItemCount());

        // A movie click opens VideoDetailsActivity with the movie's id in the videosId extra.
        clickItem(home, R.id.movie_grid, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("videosId"));
        // A series in tv_series_recycler opens TVSeriesDetailsActivity and uses the same extra
        // key.
        clickItem(home, R.id.tv_series_recycler, 0);
        details = shadowOf(home).getNextStartedActivity();
        assertEquals(TVSeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("201", details.getStringExtra("videosId"));

        clickItem(home, R.id.tvseries_grid, 0);
        // The player's stream URL is built on the stub server's base URL, so a server on any port
        // still matches.
        PlaybackModel model = played(shadowOf(home).getNextStartedActivity());
        assertEquals(server.getBaseUrl() + "media/stream.m3u8", model.getVideoUrl());

        // The second channel is refused to a guest: no activity starts, and the sign-in dialog
        // shows instead.
        clickItem(home, R.id.tvseries_grid, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);
    }

    @Test
    public void premiumChannelAsksUnpaidUserToPay() {
        // This account is signed in without any plan granted.
        SignIn.as("second@example.com", "secret456");
        HomeNewActivity home = openHome(null);
        assertEquals("second@example.com", ((TextView) home.findViewById(R.id.userPhone)).getText().toString());
        search(home, "harbor music");
        idleUntil(() -> row(home, R.id.tvseries_grid).getAdapter().getItemCount() == 1, "the channel row");
        clickItem(home, R.id.tvseries_grid, 0);
        // Without a plan the premium channel starts nothing, and a PaidDialog shows.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-television-mdpi") // a row then shows under five items
    public void emptyKindsSayNotFoundAndRowEndAsksNextPage() {
        HomeNewActivity home = openHome(null);
        search(home, "zzz");
        // Each empty kind shows its own toast. showedToast searches every toast shown so far,
        // which matters because three arrive and only one can be the latest.
        idleUntil(() -> ShadowToast.showedToast("No TV Series Found"), "the empty search");
        assertTrue(ShadowToast.showedToast("No Movie Found") && ShadowToast.showedToast("No Channel Found"));
        // The row of a kind with no hits is hidden.
        assertEquals(View.GONE, row(home, R.id.movie_grid).getVisibility());

        // "a": page 1 is five movies; page 2 the four series and a channel
        search(home, "a");
        RecyclerView movies = row(home, R.id.movie_grid);
        idleUntil(() -> movies.getAdapter().getItemCount() == 5, "page 1 of a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Per the note above, page 2 holds the series, so their row is still empty while only page
        // 1 is in.
        assertEquals(0, row(home, R.id.tv_series_recycler).getAdapter().getItemCount());
        // Scrolling to the movie row's last item asks for page 2. The movie count stays 5 because
        // page 2 brings series and a channel, not movies.
        movies.scrollToPosition(4);
        idleUntil(() -> row(home, R.id.tv_series_recycler).getAdapter().getItemCount() == 4, "page 2 of a");
        assertEquals(5, movies.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-television-mdpi")
    public void rowEndWhileAPageLoadsSkipsNoPageAndPagingStopsPastTheLast() {
        HomeNewActivity home = openHome(null);
        // "o": page 1 five movies; page 2 four movies and a series; page 3 five series
        search(home, "o");
        RecyclerView movies = row(home, R.id.movie_grid);
        idleUntil(() -> movies.getAdapter().getItemCount() == 5, "page 1 of o");
        // The layout must run so that the view holders for items 2 and 3 exist before their focus
        // listeners are called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 2; i < 4; i++) { // focus reaches the row's end twice while page 2 loads
            View item = movies.findViewHolderForAdapterPosition(i).itemView;
            item.getOnFocusChangeListener().onFocusChange(item, true);
        }
        RecyclerView series = row(home, R.id.tv_series_recycler);
        // Nine movies means page 2 arrived once: 5 + 4. A second request for the same page would
        // push the count past 9.
        idleUntil(() -> movies.getAdapter().getItemCount() == 9, "page 2 of o");
        movies.scrollToPosition(8);
        idleUntil(() -> series.getAdapter().getItemCount() > 1, "the next page of o");
        // Six series is the one from page 2 plus the five from page 3. That shows page 3 was asked
        // exactly once after page 2 finished.
        assertEquals(6, series.getAdapter().getItemCount());

        // "harbor" is one page; the empty page after it ends the paging
        awaitServer();
        search(home, "harbor");
        idleUntil(() -> movies.getAdapter().getItemCount() == 1, "harbor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        movies.scrollToPosition(0);
        // Scrolling to the single item asks for the next page, which comes back empty; awaiting it
        // lets that empty reply end the paging before focus reaches the row's end again.
        awaitServer();
        View item = movies.findViewHolderForAdapterPosition(0).itemView;
        item.getOnFocusChangeListener().onFocusChange(item, true);
        // The shared Retrofit instance's call factory is cast to OkHttpClient. Zero running and
        // queued calls on its dispatcher proves the last focus started no request.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory()).dispatcher();
        assertEquals(0, calls.runningCallsCount() + calls.queuedCallsCount());
    }

    @Test
    public void homeDataIsLoadedAgainAfterAPause() {
        HomeNewActivity home = openHome(null);
        awaitServer();
        // DataProvider's preferences hold the home data. Clearing them before a pause and resume
        // shows that onResume fetches again and rewrites MOVIES_KEY.
        SharedPreferences store = home.getSharedPreferences(DataProvider.PREFS_NAME, 0);
        // commit writes at once, unlike apply, so the store is empty before the pause.
        store.edit().clear().commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        awaitServer();
        assertNotNull(store.getString(DataProvider.MOVIES_KEY, null));
    }

    @Test
    public void searchServerFailuresShowTheirToast() {
        HomeNewActivity home = openHome(null);
        // Changing the app.api.url property points the next calls at a path the stub answers with
        // an error, and that reply's message is shown as the toast.
        System.setProperty("app.api.url", server.getBaseUrl() + "gone/");
        search(home, "harbor");
        idleUntil(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()), "the error reply's toast");

        // Nothing listens on port 1 of the loopback address, so the call fails outright and the
        // generic search error string is shown instead.
        System.setProperty("app.api.url", "http://127.0.0.1:1/");
        search(home, "harbor");
        idleUntil(() -> home.getString(R.string.searcError_message).equals(ShadowToast.getTextOfLatestToast()), "the failure toast");
    }

    @Test
    public void backClearsTheSearchThenAsksToExit() {
        HomeNewActivity home = openHome(null);
        search(home, "harbor");
        idleUntil(() -> row(home, R.id.movie_grid).getVisibility() == View.VISIBLE, "the search rows");
        // The first back press with a search showing only clears the box and brings mainGrid back.
        home.onBackPressed();
        assertEquals("", ((EditText) home.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainGrid).getVisibility());
        assertEquals(View.GONE, row(home, R.id.movie_grid).getVisibility());
        // With nothing left to clear, back shows the exit dialog, and its yes button finishes the
        // activity.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialogue && exit.isShowing());
        exit.findViewById(R.id.yesButton).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineOpensErrorScreenWhoseRetryStartsTheAppOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only create() is run because the home screen finishes itself during onCreate when there
        // is no network.
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
        assertTrue(home.isFinishing());
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<View> says = new ArrayList<>();
        // findViewsWithText gathers every view whose text contains the no-internet string; exactly
        // one must show it.
        error.getWindow().getDecorView().findViewsWithText(says, error.getString(R.string.no_internet), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, says.size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.findViewById(R.id.btnReload).performClick();
        // Once online, retry starts the app over from MainActivity.
        assertEquals(MainActivity.class.getName(), startedClass(error));
    }

    @Test
    public void voiceSearchAsksForTheMicrophoneThenSearchesWhatWasSaid() {
        HomeNewActivity home = openHome(null);
        EditText box = home.findViewById(R.id.searchEditText);
        // Clicking the search box first asks for RECORD_AUDIO.
        box.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the queue makes the null check below see only starts that followed the denial.
        shadowOf(home).clearNextStartedActivities();
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The grant is recorded on the application, so any permission check made while the result
        // is handled also sees it granted.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the speech recognizer is started for a result with request code 16.
        ShadowActivity.IntentForResult speech = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(16, speech.requestCode);

        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("night")));
        // receiveResult delivers the spoken words to onActivityResult; the first result fills the
        // box and starts a search.
        shadowOf(home).receiveResult(speech.intent, Activity.RESULT_OK, said);
        assertEquals("night", box.getText().toString());
        idleUntil(() -> row(home, R.id.movie_grid).getVisibility() == View.VISIBLE, "the spoken search");
        // Here "night" matches one series.
        assertEquals(1, row(home, R.id.tv_series_recycler).getAdapter().getItemCount());
    }
}
