/*
 * Lists playback servers from a list of Video objects and passes clicks to an optional listener,
 * together with the clicked view, the Video, its current position and the holder, so the caller
 * can restyle the chosen row.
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
import com.galtavel.codes.model.Video;

import java.util.List;

/**
 * The player's server list: one row per server, named by its label ("Server N" without one); a
 * click hands the server to the listener.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.OriginalViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, Video obj, int position, OriginalViewHolder holder);
    }

    private final Context context;
    private final List<Video> items;
    private OnItemClickListener listener;

    public ServerAdapter(Context context, List<Video> items, String type) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public OriginalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_server_tv_item, parent, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OriginalViewHolder holder, int position) {
        Video video = items.get(position);
        String label = video.getLabel();
        // A null or empty label falls back to a 1-based name: an unlabelled row at position 2
        // reads "Server 3".
        holder.name.setText(label != null && !label.isEmpty() ? label : "Server " + (position + 1));
        // Clicks made before a listener is set are ignored; the field is read at click time, so
        // the listener can be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is taken at click time rather than at bind time, so it stays right
                // after inserts or moves.
                listener.onItemClick(v, video, holder.getAdapterPosition(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so a listener that receives the holder can change the row's icon and text.
         */
        public final ImageView icon;
        public final TextView name;

        OriginalViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_server);
            name = itemView.findViewById(R.id.s_name_tv);
        }
    }
}
