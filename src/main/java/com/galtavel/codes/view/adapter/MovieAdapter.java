/*
 * Adapter over RelatedMovie items only: each row loads its thumbnail with Picasso into the poster
 * and sets a click that calls the RelatedMovie overload of the listener. setRelatedMovies replaces
 * the list with a copy and rebinds every row.
 */
package com.galtavel.codes.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.movieDetails.RelatedMovie;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The related-titles row of the movie details screen: one thumbnail per related title; a click
 * hands the title to the listener.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {

    /**
     * Implementers must provide both overloads, though this adapter only ever calls the
     * RelatedMovie one.
     */
    public interface OnItemClickListener {
        void onItemClick(RelatedMovie relatedMovie);

        void onItemClick(Movie movie);
    }

    /**
     * Not final because setRelatedMovies replaces it; the constructor keeps the caller's list as
     * given, so it must not be null, and getItemCount follows that list until it is replaced.
     */
    private List<RelatedMovie> relatedMovies;
    private final OnItemClickListener listener;

    public MovieAdapter(List<RelatedMovie> relatedMovies, OnItemClickListener listener) {
        this.relatedMovies = relatedMovies;
        this.listener = listener;
    }

    public void setRelatedMovies(List<RelatedMovie> relatedMovies) {
        this.relatedMovies = new ArrayList<>(relatedMovies);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
        RelatedMovie relatedMovie = relatedMovies.get(position);
        // The placeholder shows while loading and again if the load fails, so a broken thumbnail
        // still leaves a poster-shaped image.
        Picasso.get()
                .load(relatedMovie.getThumbnail())
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into(holder.poster);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(relatedMovie));
    }

    @Override
    public int getItemCount() {
        return relatedMovies.size();
    }

    static class MovieViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;

        MovieViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.movie_poster);
        }
    }
}
