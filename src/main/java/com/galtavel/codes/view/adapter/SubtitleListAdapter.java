/*
 * Lists subtitles in the same row layout as the server list, sets the subtitle icon on every row
 * and passes clicks to an optional listener, together with the view, the Subtitle, its current
 * position and the holder.
 */
package com.galtavel.codes.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.model.movieDetails.Subtitle;

import java.util.List;

/**
 * The player's subtitle list: one row per subtitle, named by its language; a click hands the
 * subtitle to the listener.
 */
public class SubtitleListAdapter extends RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder> {

    public interface OnSubtitleItemClickListener {
        void onSubtitleItemClick(View view, Subtitle subtitle, int position, SubtitleViewHolder viewHolder);
    }

    private final Context context;
    private final List<Subtitle> items;
    private OnSubtitleItemClickListener listener;

    public SubtitleListAdapter(Context context, List<Subtitle> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnSubtitleItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the server row layout, which is why the holder looks up img_server and s_name_tv.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_server_tv_item, parent, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        Subtitle subtitle = items.get(position);
        // Set on every bind, so the row shows the subtitle icon whatever image the layout starts
        // with.
        holder.icon.setImageResource(R.drawable.ic_subtitles_white_24dp);
        // No fallback is applied, so a subtitle without a language shows a row with no text.
        holder.name.setText(subtitle.getLanguage());
        // Clicks are dropped while no listener is set, and the position is read at click time so
        // it stays right after the list shifts.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSubtitleItemClick(v, subtitle, holder.getAdapterPosition(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        SubtitleViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_server);
            name = itemView.findViewById(R.id.s_name_tv);
        }
    }
}
