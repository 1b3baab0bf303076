/*
 * Turns each card item into a leanback ImageCardView. onCreateViewHolder builds the view at the
 * fixed card image size read from the dimension resources. onBindViewHolder fills it with the
 * item's title and icon drawable, and onUnbindViewHolder clears both, so a reused view never shows
 * a stale card.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.cyrotix.flixootv.R;

/**
 * Shows a SETTINGS card as an ImageCardView holding the card's icon and title.
 */
public class SettingsIconPresenter extends Presenter {

    /**
     * Every card view and icon drawable is created from this context, not from the parent view's
     * context.
     */
    private final Context context;

    public SettingsIconPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(context);
        cardView.setMainImageDimensions(
                context.getResources().getDimensionPixelSize(R.dimen.default_image_card_width),
                context.getResources().getDimensionPixelSize(R.dimen.default_image_card_height));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items given to this presenter must be HomeNewFragment.Card; any other type fails here
        // with a ClassCastException.
        HomeNewFragment.Card card = (HomeNewFragment.Card) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(card.getTitle());
        // The icon is looked up by resource id on each bind, so getIconResId must name an existing
        // drawable.
        cardView.setMainImage(ContextCompat.getDrawable(context, card.getIconResId()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(null);
        cardView.setMainImage(null);
    }
}
