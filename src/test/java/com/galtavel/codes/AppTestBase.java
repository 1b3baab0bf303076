/*
 * Sets up the shared test state. For each test class one ContentServer runs on port 0, and its
 * base URL is published in the "app.api.url" system property. Before each test the server is
 * reset, the app's database tables and every shared preferences file are emptied, and the Picasso
 * and AndroidViewModelFactory singletons are dropped. The helpers drive the Robolectric main
 * looper: idleUntil polls a condition, awaitServer waits until OkHttp's dispatcher is empty, and
 * waitFor also moves the looper clock on.
 */
package com.galtavel.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.PlayerActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import contentserver.ContentServer;

/**
 * Base of the app's Robolectric tests: the content server stand-in runs in-process on a free
 * port for each test class, RetrofitClient is aimed at it, and every test starts from the seed
 * data with no stored app state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; getBaseUrl then reports the one actually
        // bound.
        server = ContentServer.start(0);
        System.setProperty("app.api.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("app.api.url");
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        System.setProperty("app.api.url", server.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        db.deleteUserData();
        db.deleteAllActiveStatusData();
        db.deleteAllAppConfig();
        // listFiles returns null when the directory does not exist yet, e.g. before anything has
        // been stored.
        File[] prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                // A preferences name is its file name without ".xml", e.g. "home_data.xml" gives
                // "home_data". commit writes synchronously, so the next screen reads empty values.
                String name = file.getName().replaceFirst("\\.xml$", "");
                app.getSharedPreferences(name, 0).edit().clear().commit();
            }
        }

        // Picasso.get() keeps its first instance; drop it so this test's application makes a new one
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Runs PicassoProvider again so that Picasso.get() has this test's application context to
        // build its new instance from.
        Robolectric.setupContentProvider(PicassoProvider.class);

        // ViewModelProvider.AndroidViewModelFactory keeps the first Application it is given; drop it so this
        // test's screens get ViewModels of this test's application (and its stored data)
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), or fails. */
    protected static void idleUntil(BooleanSupplier condition, String what) {
        // Gives up after at most 500 rounds with a 20 ms sleep in each, about ten seconds of
        // waiting plus idle time.
        for (int i = 0; i < 500; i++) {
            // Runs every task now due on the main looper. Answers from network threads are posted
            // there, so the condition is checked only after they have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep lets background threads, such as OkHttp's, finish work that
                // idle() alone does not wait for.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the loop ends, going straight to the
                // failure.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** With no network the screen gives way to ErrorActivity. */
    protected static void assertOfflineOpensError(Class<? extends Activity> type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screens treat as having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity screen = Robolectric.buildActivity(type).setup().get();
        assertEquals(ErrorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen must also finish, so that going back does not return to it.
        assertEquals(true, screen.isFinishing());
    }

    /** The PlaybackModel of a start of PlayerActivity. */
    protected static PlaybackModel played(Intent intent) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The key is the extra PlayerActivity reads its model from; getSerializableExtra returns
        // null if the extra is absent.
        return (PlaybackModel) intent.getSerializableExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE");
    }

    /** Runs the main looper until every server call made so far has been answered. */
    protected static void awaitServer() {
        // The dispatcher belongs to the same OkHttpClient that Retrofit calls through, so its
        // counts cover every request made with RetrofitClient.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory()).dispatcher();
        // Zero calls is not enough on its own: an answer's callback may still be waiting on the
        // main looper, so the looper must be idle too.
        idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle(),
                "the server's answers");
    }

    /** As idleUntil, moving the main looper's clock on each time (players and delayed posts run on it). */
    protected static void waitFor(BooleanSupplier condition, String what) {
        // Each round advances the looper clock by 50 ms and also sleeps 20 ms of real time, so 500
        // rounds cover about 25 s of looper time.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, what);
    }
}
