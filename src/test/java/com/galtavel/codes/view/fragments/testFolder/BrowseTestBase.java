/*
 * Shared steps for the movies, TV series and live TV tests, acting on their screens as a D-pad
 * user would. settle drives the main looper on its fake clock while giving the network threads
 * real time to answer, and most waits go through the inherited waitFor with a label. fromHome
 * reaches a screen the way a user does, after the home screen has stored its three data sets, and
 * the grid helpers scroll, focus and click tiles by adapter position. speak answers the voice
 * search with given words, typeOn races two searches, and the store-change check swaps the server
 * for a silent socket. Several helpers change the process-wide app.api.url property, so every
 * later request in the test follows it.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** What the tests of the movies, TV series and live TV screens do as a user. */
abstract class BrowseTestBase extends AppTestBase {

    /** Lets the requests still under way come back (the grid may page on by itself). */
    static void settle() {
        // Ten rounds of 50 ms looper time and 30 ms real sleep: the sleep lets background threads
        // finish their responses, the idle runs the callbacks they posted, about 500 ms of looper
        // time and 300 ms of real time in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it; the loop keeps going
                // with its remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the home screen, waits for the data sets it stores, clicks the tile and starts the screen it opens. */
    static <T extends Activity> T fromHome(int tileId, Class<T> type) {
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        // The home screen stores each data set under its own key in "home_data", so three entries
        // mean all have arrived.
        waitFor(() -> home.getSharedPreferences("home_data", 0).getAll().size() == 3, "the home data sets");
        home.findViewById(tileId).performClick();
        // The screen is built from the very intent the home screen started, so every extra it set
        // reaches the new activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks the tile at that position, scrolling it into view first. */
    static void click(RecyclerView grid, int position) {
        // scrollToPosition only asks for the scroll; the tile's view holder exists after the next
        // layout pass, hence the wait before clicking.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null, "tile " + position);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Moves the focus to the grid's last tiles until the grid holds that many (they ask the next page). */
    static void scrollUntil(RecyclerView grid, int count) {
        // Each pass scrolls to the current last tile and tries to focus it or one of the two
        // before it, stopping at the first that takes the focus; the focus on the last tiles is
        // what makes the grid ask the next page.
        waitFor(() -> {
            int last = grid.getAdapter().getItemCount() - 1;
            grid.scrollToPosition(last);
            for (int p = last; p >= Math.max(0, last - 2); p--) {
                RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(p);
                if (tile != null && tile.itemView.requestFocus()) break;
            }
            // Needs the count to match exactly: with 20 tiles and count 40, passes repeat until a
            // page brings the total to 40, while a grid that grows past 40 never matches.
            return last + 1 == count;
        }, count + " tiles");
    }

    /** Scrolls until the grid holds that many tiles, then clicks each and reads what the click did. */
    static List<String> clickEach(RecyclerView grid, int count, Supplier<String> read) {
        scrollUntil(grid, count);
        List<String> out = new ArrayList<>();
        // Clicks go in order from 0, and read runs right after each click, so it must take that
        // click's result, as openedIds does by taking the next started activity.
        for (int i = 0; i < count; i++) {
            click(grid, i);
            out.add(read.get());
        }
        return out;
    }

    /** The videosId of the screen each click opens. */
    static Supplier<String> openedIds(Activity screen) {
        // Each call takes the next started activity off the record; a click that started nothing
        // leaves it null and this throws.
        return () -> shadowOf(screen).getNextStartedActivity().getStringExtra("videosId");
    }

    /** The words on the tab bar's tabs. */
    static List<String> tabNames(LinearLayout tabs) {
        List<String> names = new ArrayList<>();
        // Every child of the tab bar must be a Button, or the cast throws.
        for (int i = 0; i < tabs.getChildCount(); i++) names.add(((Button) tabs.getChildAt(i)).getText().toString());
        return names;
    }

    /** Moves the focus to that tile, as the D-pad's left and right do. */
    static void focus(RecyclerView grid, int position) {
        // Same wait as click, but only gives the tile focus, which is what D-pad movement and
        // paging react to.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null, "tile " + position);
        grid.findViewHolderForAdapterPosition(position).itemView.requestFocus();
    }

    static void pressDown(Activity screen) {
        // A full key press is a DOWN and an UP event; the 500 ms of looper time then lets the
        // focus change and anything posted by it run.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Once the pages have come, D-pad DOWN from that tile, with no tile a full row below it, moves the focus one on. */
    static void assertDownMovesOneOn(Activity screen, RecyclerView grid, int position) {
        settle(); // keys are swallowed while a page loads
        focus(grid, position);
        pressDown(screen);
        // From tile 5, for example, the focus must land on tile 6.
        assertEquals(position + 1, focused(screen, grid));
    }

    /** The position of the tile that has the focus, or -1 when the focus is not in the grid. */
    static int focused(Activity screen, RecyclerView grid) {
        View focus = screen.getWindow().getDecorView().findFocus();
        // Only a direct child of the grid counts, so focus on a view nested inside a tile, or
        // outside the grid, gives -1.
        return focus != null && focus.getParent() == grid ? grid.getChildAdapterPosition(focus) : -1;
    }

    /** Clicks the search box with the microphone allowed and answers the speech recognizer it starts with these words. */
    static void speak(Activity screen, String words) {
        // The microphone permission is granted before the click, which is then expected to start
        // the speech recognizer, as the next lines assert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.searchEditText).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Answers that request with RESULT_OK and a results list holding only the given words.
        shadowOf(screen).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
    }

    /** The home screen stores a new first page of that data set: here the stored list loses its first item. */
    static void storedListChanges(String key) {
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("home_data", 0);
        // The key must already hold a stored JSON array; with none, Gson gives null and remove
        // throws.
        JsonArray list = new Gson().fromJson(stored.getString(key, null), JsonArray.class);
        list.remove(0);
        // commit writes synchronously, so the shortened list is stored before settle lets the
        // screen react.
        stored.edit().putString(key, list.toString()).commit();
        settle();
    }

    /**
     * With the home data stored and the server silent (each request is kept, none answered), the
     * screen shows the stored tiles and asks for its pages. The stored list changing while a page
     * is on its way ends no request: the last tiles then ask for no page beside it.
     */
    static void assertStoreChangeAsksNoPageBesideOneOnItsWay(Class<? extends Activity> type, int gridId, String storeKey) throws IOException {
        // The home screen loads its data sets while the shared server still answers; only
        // afterwards is the app pointed at the silent socket.
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        waitFor(() -> home.getSharedPreferences("home_data", 0).getAll().size() == 3, "the home data sets");
        List<Socket> asked = new CopyOnWriteArrayList<>();
        // Port 0 picks a free loopback port; closing the socket at the end of the try makes accept
        // throw, which ends the thread.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) asked.add(silent.accept());
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            System.setProperty("app.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // The screen is built only after the URL change, so all its page requests reach the
            // silent socket.
            RecyclerView grid = Robolectric.buildActivity(type).setup().get().findViewById(gridId);
            // Focusing tile 4 of the stored tiles makes the screen ask for pages; after settling,
            // the connections so far are the baseline.
            focus(grid, 4);
            settle();
            int pages = asked.size();
            storedListChanges(storeKey);
            // After the store change, focusing the last tiles again must open no connection beyond
            // the baseline.
            focus(grid, 3);
            settle();
            assertEquals(pages, asked.size());
            // Closing the kept connections makes the hanging requests fail, so awaitServer is not
            // left waiting on them.
            for (Socket s : asked) s.close();
            awaitServer();
        }
    }

    /** Types first, then word before first's hits are back, and waits for what comes back. */
    static void typeOn(Activity screen, String first, String word) {
        EditText box = screen.findViewById(R.id.searchEditText);
        // The second text is set right after the first with no idle between, so it replaces the
        // first while the first search may still be under way.
        box.setText(first);
        box.setText(word);
        awaitServer();
        settle();
    }

    /** The server is out of reach from now on (the next test starts with it again). */
    static void serverOutOfReach() {
        // Nothing is expected to listen on port 1 of the loopback address, so requests fail to
        // connect.
        System.setProperty("app.api.url", "http://127.0.0.1:1/");
    }
}
