/*
 * Chooses a Leanback presenter for each HomeNewFragment.Card by its type. The first card of a type
 * builds a presenter, and the map caches it so later cards of that type reuse the same instance.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.cyrotix.flixootv.R;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;

    private final HashMap<HomeNewFragment.Card.Type, Presenter> presenters = new HashMap<>();

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object o) {
        // Any item that is not a Card fails at once with a RuntimeException rather than getting a
        // fallback presenter.
        if (!(o instanceof HomeNewFragment.Card)) {
            throw new RuntimeException(
                    String.format("The PresenterSelector only supports data items of type '%s'",
                            HomeNewFragment.Card.class.getName()));
        }
        HomeNewFragment.Card item = (HomeNewFragment.Card) o;

        Presenter presenter = presenters.get(item.getType());

        if (presenter == null) {
            switch (item.getType()) {
                case SETTINGS:
                    presenter = new SettingsIconPresenter(mContext);
                    break;
                case MOVIE:
                // MOVIE and any type not listed share the image card presenter with the movie card
                // theme.
                default:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
            }
        }

        presenters.put(item.getType(), presenter);

        return presenter;
    }
}
