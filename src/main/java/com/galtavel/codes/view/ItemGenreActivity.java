/*
 * Drives a paging loop over the genre endpoint. onCreate requests page 1, and each non-empty
 * response appends its movies and shows to the items list, reports the inserted range to the
 * adapter and at once requests the next page. The whole genre is therefore loaded one page at a
 * time until a page is empty, fails or is not a 200. ItemAdapter reads items directly, so the list
 * must only grow by appending, matching the insert notifications.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.MovieListParsed;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.TVShowListParsed;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.fragments.testFolder.TVSeriesDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The movies and TV series of one genre (extras "id" and "title") in a grid. Pages are fetched
 * one after another until one comes back empty; an item opens its details screen.
 */
public class ItemGenreActivity extends BaseActivity {

    /**
     * GridLayoutManager fills rows left to right, so the eighth item (index 7) starts the second
     * row.
     */
    private static final int NUM_COLUMNS = 7;

    /**
     * Backing list for ItemAdapter; it is appended to in page order and never cleared, so adapter
     * positions stay valid as pages arrive.
     */
    private final List<Movie> items = new ArrayList<>();
    private ItemAdapter adapter;
    private RecyclerView itemGrid;
    private LinearLayout noDataLayout;
    /**
     * Taken from the "id" extra and sent with every page request; it is null when the extra is
     * missing.
     */
    private String genreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_genre);

        genreId = getIntent().getStringExtra("id");
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        noDataLayout = findViewById(R.id.no_data_layout);
        itemGrid = findViewById(R.id.item_grid);
        itemGrid.setLayoutManager(new GridLayoutManager(this, NUM_COLUMNS));
        adapter = new ItemAdapter();
        itemGrid.setAdapter(adapter);

        fetchContent(1);
    }

    private void fetchContent(int page) {
        // Connectivity is checked before every page, not just the first, so a lost network
        // part-way through replaces this screen with ErrorActivity even after items are shown.
        if (!new NetworkInst(this).isNetworkAvailable()) {
            startActivity(new Intent(this, ErrorActivity.class));
            finish();
            return;
        }
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.getContentByGenre(genreId, page).enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                List<Movie> pageItems = new ArrayList<>();
                // A non-200 code or a missing body leaves pageItems empty, which the code below
                // treats as the last page, so loading stops.
                if (response.code() == 200 && response.body() != null) {
                    Gson gson = new Gson();
                    // The payload is turned into a JSON tree once and parsed twice, as a movie
                    // list and as a show list, so one page can supply both kinds; either list may
                    // be absent, hence the null checks.
                    JsonElement data = gson.toJsonTree(response.body().getData());
                    List<Movie> movies = gson.fromJson(data, MovieListParsed.class).getMovies();
                    List<Movie> shows = gson.fromJson(data, TVShowListParsed.class).getTVShows();
                    if (movies != null) {
                        pageItems.addAll(movies);
                    }
                    if (shows != null) {
                        pageItems.addAll(shows);
                    }
                }
                if (!pageItems.isEmpty()) {
                    // start is the first new position: with 14 items shown and a page of 10,
                    // positions 14 to 23 are reported as inserted.
                    int start = items.size();
                    items.addAll(pageItems);
                    adapter.notifyItemRangeInserted(start, pageItems.size());
                    // Only the first page moves focus; posting waits until the grid has laid out
                    // its new children, and the null check covers a grid that has none yet.
                    if (start == 0) {
                        itemGrid.post(() -> {
                            if (itemGrid.getChildAt(0) != null) {
                                itemGrid.getChildAt(0).requestFocus();
                            }
                        });
                    }
                    fetchContent(page + 1);
                }
                // Visible only while items is still empty, that is when no page has added anything
                // before the loop ends.
                noDataLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // A failed request also ends the loop; its message is toasted, and the empty view
                // shows only if no earlier page added items.
                noDataLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(ItemGenreActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openDetails(Movie movie) {
        Intent intent;
        // Items typed "tvshow" open the series screen; any other type, null included, opens the
        // movie screen. Both get the extras below.
        if ("tvshow".equals(movie.getType())) {
            intent = new Intent(this, TVSeriesDetailsActivity.class);
            intent.putExtra("type", "tvseries");
        } else {
            intent = new Intent(this, VideoDetailsActivity.class);
            intent.putExtra("type", "movie");
        }
        intent.putExtra("videosId", movie.getVideosId());
        intent.putExtra("thumbImage", movie.getThumbnailUrl());
        startActivity(intent);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            Picasso.get().load(items.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(holder.poster);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView poster;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                poster = itemView.findViewById(R.id.movie_poster);
                // The highlight follows focus, so D-pad navigation shows which poster a click will
                // open.
                itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        v.setBackgroundResource(R.drawable.movie_item_background);
                    } else {
                        v.setBackground(null);
                    }
                });
                // The position is read at click time, so a recycled holder opens the item it
                // currently shows.
                itemView.setOnClickListener(v -> openDetails(items.get(getAdapterPosition())));
            }
        }
    }
}
