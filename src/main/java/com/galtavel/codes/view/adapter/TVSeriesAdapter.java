package com.galtavel.codes.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.model.movieDetails.RelatedMovie;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The related-series row of the series details screen: one thumbnail per related series; a click
 * hands the series to the listener.
 */
public class TVSeriesAdapter extends RecyclerView.Adapter<TVSeriesAdapter.SeriesViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RelatedMovie relatedMovie);
    }

    private final List<RelatedMovie> relatedSeries;
    private final OnItemClickListener listener;

    public TVSeriesAdapter(List<RelatedMovie> relatedSeries, OnItemClickListener listener) {
        this.relatedSeries = relatedSeries;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new SeriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesViewHolder holder, int position) {
        RelatedMovie series = relatedSeries.get(position);
        Picasso.get()
                .load(series.getThumbnail())
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into(holder.poster);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(series));
    }

    @Override
    public int getItemCount() {
        return relatedSeries.size();
    }

    static class SeriesViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;

        SeriesViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.movie_poster);
        }
    }
}
