/*
 * Starts the launcher activity and follows the intent it sends to the home screen. It runs the
 * main looper until the server's movies reach the "home_data" preferences and the clock shows
 * text. It then checks the account name and the version line. Last, it walks the visible view tree
 * to print its texts and draws the decor view into a bitmap, which it writes as a PNG under
 * target.
 */
package com.galtavel.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.view.MainActivity;
import com.galtavel.codes.view.fragments.testFolder.HomeNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the manifest's launcher opens the home screen, which fills itself from the
 * content server. Run alone (README), it also prints the screen's texts and saves a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensHomeWithDataFromServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The launcher only forwards: its first started intent must name HomeNewActivity, and that
        // same intent then builds the home screen.
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());

        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class, next).setup().get();
        // Waiting on the stored preferences ties success to the server's answer having been
        // handled, not just sent. "Blue Harbor" must be among the movies the server returns.
        idleUntil(() -> home.getSharedPreferences("home_data", 0).getString("movies", "").contains("Blue Harbor"),
                "the home data sets from the server");
        TextView clock = home.findViewById(R.id.timeDisplay);
        idleUntil(() -> clock.getText().length() > 0, "the clock");
        assertEquals(home.getString(R.string.login_account), ((TextView) home.findViewById(R.id.userName)).getText().toString());
        // The version text must be two tokens split by one space, the second all digits, e.g. "1.0
        // 12".
        assertTrue(((TextView) home.findViewById(R.id.softwareVersionTextView)).getText().toString().matches("\\S+ \\d+"));

        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Home screen texts:" + texts);
        // The bitmap takes the decor view's laid-out size. Drawing real pixels relies on the
        // native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk: an invisible or gone view is skipped together with all its children, and
     * empty TextViews add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
