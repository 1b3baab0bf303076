/*
 * Checks that CardPresenterSelector picks a presenter by the card's type, reuses it for the same
 * card, and that each presenter binds title, image and image width onto an ImageCardView. One test
 * binds a settings card and a movie card by hand as a Leanback row would, the second passes a
 * plain string and expects the selector's exception. The movie poster comes from the test server
 * and is loaded asynchronously, so its check waits while advancing the looper clock.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class CardPresenterSelectorTest extends AppTestBase {

    @Test
    public void bindsASettingsCardAndAMovieCardThroughTheirPresenters() {
        // A set-up plain Activity is enough as context: it gives the presenters a theme, resources
        // and a parent for their views.
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        String posterUrl = server.getBaseUrl() + "media/poster.png";
        // The README's example
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenterSelector(context));
        // The settings card carries no image URL and a drawable resource, the movie card a poster
        // URL and resource 0.
        adapter.add(new HomeNewFragment.Card(HomeNewFragment.Card.Type.SETTINGS, "Speed", null, R.drawable.speed));
        adapter.add(new HomeNewFragment.Card(HomeNewFragment.Card.Type.MOVIE, "Blue Harbor", posterUrl, 0));

        ImageCardView[] cards = new ImageCardView[2];
        for (int i = 0; i < 2; i++) {
            Object card = adapter.get(i);
            Presenter presenter = adapter.getPresenter(card);
            // The selector returns the same presenter object for the same card each time it is
            // asked.
            assertSame(presenter, adapter.getPresenter(card));
            // Creates each card view against a throwaway FrameLayout parent, then binds the card
            // to it, as the adapter's row would.
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(context));
            presenter.onBindViewHolder(holder, card);
            cards[i] = (ImageCardView) holder.view;
        }
        assertTrue(adapter.getPresenter(adapter.get(0)) instanceof SettingsIconPresenter);
        assertEquals("Speed", cards[0].getTitleText());
        // The settings image comes from a drawable resource and is set during binding, so no
        // waiting is needed.
        assertNotNull(cards[0].getMainImage());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.default_image_card_width),
                cards[0].getMainImageView().getLayoutParams().width);

        assertTrue(adapter.getPresenter(adapter.get(1)) instanceof ImageCardViewPresenter);
        assertEquals("Blue Harbor", cards[1].getTitleText());
        // Picasso hands its results over in batches after a short delay on the looper clock.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Done once the main image is a bitmap 200 pixels wide, which only the poster loaded
            // from the server gives.
            return cards[1].getMainImage() instanceof BitmapDrawable
                    && ((BitmapDrawable) cards[1].getMainImage()).getBitmap().getWidth() == 200;
        }, "the poster from the server");
        // Movie cards take their image width from a dimension of their own, apart from the
        // settings card width checked above.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.movie_image_card_width),
                cards[1].getMainImageView().getLayoutParams().width);
    }

    @Test
    public void anythingButACardIsRefused() {
        CardPresenterSelector selector = new CardPresenterSelector(Robolectric.buildActivity(Activity.class).get());
        // A String is not a Card, so asking for its presenter throws a RuntimeException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> selector.getPresenter("Blue Harbor"));
        assertEquals("The PresenterSelector only supports data items of type '"
                + HomeNewFragment.Card.class.getName() + "'", e.getMessage());
    }
}
