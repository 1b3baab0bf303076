/*
 * Fits a one-method listener to MovieAdapter's two-method interface by wrapping it in an anonymous
 * listener passed to super.
 */
package com.galtavel.codes.view.adapter;

import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.movieDetails.RelatedMovie;

import java.util.List;

/**
 * The related-series row of the series details screen: MovieAdapter's row of thumbnails, whose
 * click hands the series to a listener of related titles alone.
 */
public class TVSeriesAdapter extends MovieAdapter {

    public interface OnItemClickListener {
        void onItemClick(RelatedMovie relatedMovie);
    }

    public TVSeriesAdapter(List<RelatedMovie> relatedSeries, OnItemClickListener listener) {
        // The wrapper passes related-title clicks on unchanged; the parent only calls that
        // overload, so the Movie overload stays empty.
        super(relatedSeries, new MovieAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RelatedMovie relatedMovie) {
                listener.onItemClick(relatedMovie);
            }

            @Override
            public void onItemClick(Movie movie) {
                // MovieAdapter hands on related titles only
            }
        });
    }
}
