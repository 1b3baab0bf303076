/*
 * Binds a list of episodes to rows, and the badge is decided from two series-wide values fixed at
 * construction, so every row of one adapter shows the same badge. updateEpisodes swaps in a copy
 * of the new list and redraws every row.
 */
package com.galtavel.codes.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.model.movieDetails.Episode;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode row of the series details screen. Each episode shows its name and, like the series'
 * other badges, "Premium" for a paid series (isFree "0") that is not for rent, "Rent" for a rental,
 * nothing for a free one. A click hands the episode to the listener.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    public interface OnEpisodeClickListener {
        void onEpisodeClick(Episode episode);
    }

    /**
     * Compared as the string "0"; any other value, null included, means no Premium badge.
     */
    private final String isFree;
    /**
     * Non-zero marks a rental, and that wins over isFree: isFree "0" with isRental 1 shows "Rent",
     * not "Premium".
     */
    private final int isRental;
    private List<Episode> episodes;
    private final OnEpisodeClickListener listener;

    public EpisodeAdapter(String isFree, int isRental, List<Episode> episodes, OnEpisodeClickListener listener) {
        this.isFree = isFree;
        this.isRental = isRental;
        this.episodes = episodes;
        this.listener = listener;
    }

    public void updateEpisodes(List<Episode> episodes) {
        // The list is copied, so later edits by the caller do not reach the adapter; the list
        // given to the constructor is kept as passed.
        this.episodes = new ArrayList<>(episodes);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        Episode episode = episodes.get(position);
        holder.title.setText(episode.getEpisodeName());
        if ("0".equals(isFree) && isRental == 0) {
            holder.status.setText("Premium");
            holder.status.setVisibility(View.VISIBLE);
        } else if (isRental != 0) {
            holder.status.setText("Rent");
            holder.status.setVisibility(View.VISIBLE);
        } else {
            // The badge is hidden rather than left alone because holders are recycled from rows
            // that showed one.
            holder.status.setVisibility(View.GONE);
        }
        // The listener is called without a null check, so a non-null one must be passed to the
        // constructor.
        holder.itemView.setOnClickListener(v -> listener.onEpisodeClick(episode));
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.episodeTitleTextView);
            status = itemView.findViewById(R.id.episodeStatusTextView);
        }
    }
}
