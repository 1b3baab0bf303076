/*
 * Leanback presenter that builds themed ImageCardViews and fills them from Card items. Bind loads
 * the image with Picasso, and unbind cancels that load and clears the card, so a recycled view
 * never shows a late image from an earlier card.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

/**
 * Shows a card as an ImageCardView styled by the given theme: the card's title, and its image
 * loaded from its URL.
 */
public class ImageCardViewPresenter extends Presenter {

    private final Context context;

    public ImageCardViewPresenter(Context context, int themeResId) {
        // Wrapping the context applies the theme to every card view created from it.
        this.context = new ContextThemeWrapper(context, themeResId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new ImageCardView(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be HomeNewFragment.Card; any other type throws ClassCastException here.
        HomeNewFragment.Card card = (HomeNewFragment.Card) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(card.getTitle());
        Picasso.get().load(card.getImageUrl())
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Cancelling first stops a load still in progress from filling the view after it has been
        // reused for another card.
        Picasso.get().cancelRequest(cardView.getMainImageView());
        cardView.setTitleText(null);
        cardView.setMainImage(null);
    }
}
