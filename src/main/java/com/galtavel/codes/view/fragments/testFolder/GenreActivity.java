/*
 * Shows an eight-column grid of genres loaded from the API, with a search box that filters it and
 * focus handling for D-pad navigation. onCreate sets up the grid, search box and adapter, then
 * calls fetchGenreData. populateView appends each returned page to genres, the full list.
 * filterGenres rebuilds filteredGenres from genres and the current search text. The adapter reads
 * filteredGenres directly, so each change to it is followed by notifyDataSetChanged. Clicking a
 * cell opens ItemGenreActivity for that genre.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.model.Genre;
import com.galtavel.codes.model.GenreListModel;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.GridItemDecoration;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.ItemGenreActivity;
import com.google.gson.Gson;
import com.cyrotix.flixootv.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenreActivity extends BaseActivity {
    private static final String TAG = GenreActivity.class.getSimpleName();
    private static final int NUM_COLUMNS = 8;
    private RecyclerView genreGrid;
    private GenreAdapter genreAdapter;
    private LinearLayout noDataLayout;
    private View shimmerLayout;
    /**
     * Page number passed to fetchGenreData; on page 1 an empty result shows no "no more data"
     * toast.
     */
    private int pageCount = 1;
    /**
     * Cleared to false when the server returns an empty page of genres.
     */
    private boolean dataAvailable = true;
    /**
     * Every genre loaded so far, in arrival order; it is the source that filterGenres searches.
     */
    private List<Genre> genres = new ArrayList<>();
    /**
     * The same list object the adapter displays, so it is changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Genre> filteredGenres = new ArrayList<>();
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);

        // Initialize views
        searchEditText = findViewById(R.id.searchEditText);
        genreGrid = findViewById(R.id.genre_grid);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        noDataLayout = findViewById(R.id.no_data_layout);

        // Setup RecyclerView with GridLayoutManager for NUM_COLUMNS columns
        GridLayoutManager layoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);  // This is now a grid with vertical scrolling
        genreGrid.setLayoutManager(layoutManager);

        // Add item decoration for spacing
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_middle);
        genreGrid.addItemDecoration(new GridItemDecoration(NUM_COLUMNS, spacing, false));

        // Setup adapter
        genreAdapter = new GenreAdapter(filteredGenres);
        genreGrid.setAdapter(genreAdapter);

        // Setup search functionality
        setupSearch();

        // Fetch data
        fetchGenreData(pageCount);

        // Set action listeners for D-pad navigation and keyboard
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // On the keyboard's search action with an empty box, focus leaves the field for the
            // first grid cell and true consumes the action. Any other case returns false so the
            // default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEditText.getText().toString().isEmpty()) {
                    searchEditText.clearFocus();
                    if (!filteredGenres.isEmpty() && genreGrid.getChildAt(0) != null) {
                        genreGrid.getChildAt(0).requestFocus();
                    }
                    return true;
                }
            }
            return false;
        });

        // When search edit text loses focus and there's no text, focus on first item
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus with an empty query also hands focus to the first cell, if the grid has
            // one laid out.
            if (!hasFocus && searchEditText.getText().toString().isEmpty() &&
                    !filteredGenres.isEmpty() && genreGrid.getChildAt(0) != null) {
                genreGrid.getChildAt(0).requestFocus();
            }
        });
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, so the grid is re-filtered after each typed or deleted
            // character.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter genres as text changes
                filterGenres(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds filteredGenres from scratch on each call, so repeated calls never duplicate
     * entries; the grid and the no-data layout are then shown or hidden to match.
     */
    private void filterGenres(String query) {
        filteredGenres.clear();

        if (query.isEmpty()) {
            // If search is empty, show all genres
            filteredGenres.addAll(genres);

            // Check if we need to focus on the first item
            if (searchEditText.hasFocus()) {
                searchEditText.clearFocus();
                if (!filteredGenres.isEmpty() && genreGrid.getChildAt(0) != null) {
                    // Posted so the focus request runs after the grid has redrawn with the
                    // restored list.
                    genreGrid.post(() -> {
                        genreGrid.getChildAt(0).requestFocus();
                    });
                }
            }
        } else {
            // Filter genres based on query
            String lowercaseQuery = query.toLowerCase();
            // Match is a case-insensitive substring test, e.g. query "act" keeps "Action" and
            // "Fact Files" but drops "Drama".
            for (Genre genre : genres) {
                if (genre.getName().toLowerCase().contains(lowercaseQuery)) {
                    filteredGenres.add(genre);
                }
            }
        }

        // Update UI based on filter results
        if (filteredGenres.isEmpty()) {
            // An empty result, from no loaded genres or no match, swaps the grid for the no-data
            // layout.
            noDataLayout.setVisibility(View.VISIBLE);
            genreGrid.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            genreGrid.setVisibility(View.VISIBLE);
        }

        // Notify adapter of data change
        genreAdapter.notifyDataSetChanged();
    }

    /**
     * Without a network connection, opens ErrorActivity and finishes this screen before any
     * request is made. Otherwise it shows the shimmer placeholder and runs the genre request
     * asynchronously, with results handled on the callbacks.
     */
    public void fetchGenreData(int pagenumber) {
        if (!new NetworkInst(GenreActivity.this).isNetworkAvailable()) {
            startActivity(new Intent(GenreActivity.this, ErrorActivity.class));
            finish();
            return;
        }

        // Show shimmer, hide content and no-data layout
        shimmerLayout.setVisibility(View.VISIBLE);
        genreGrid.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.getGenres();
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                // Hide shimmer and show content
                shimmerLayout.setVisibility(View.GONE);
                // The grid is shown again before the status code is checked, so a non-200 reply
                // leaves an unchanged, visible grid.
                genreGrid.setVisibility(View.VISIBLE);

                if (response.code() == 200) {
                    Log.e(TAG, "onResponse: " + response.code());
                    Gson gson = new Gson();
                    // The response's data field is serialised back to JSON and parsed again, which
                    // turns it into a typed GenreListModel.
                    String genreJson = gson.toJson(response.body().getData());
                    GenreListModel genreList = gson.fromJson(genreJson, GenreListModel.class);

                    List<Genre> pageData = genreList.getGenres();
                    // An empty page only updates the flag and maybe a toast; populateView then
                    // ignores it, so both lists stay as they were.
                    if (pageData.size() <= 0) {
                        dataAvailable = false;
                        if (pagenumber != 1) {
                            Toast.makeText(GenreActivity.this,
                                    getResources().getString(R.string.no_more_data_found),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    populateView(pageData);
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // On a network or parsing failure the shimmer is hidden and the error message is
                // shown, while the grid stays hidden.
                shimmerLayout.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(GenreActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Null or empty pages are ignored; otherwise the page is appended to genres before filtering,
     * so filterGenres sees the new items.
     */
    private void populateView(List<Genre> pagedata) {
        if (pagedata != null && pagedata.size() > 0) {
            // Add all new genres to the main list
            genres.addAll(pagedata);

            // Apply current filter to show the right subset
            String currentQuery = searchEditText.getText().toString();
            if (currentQuery.isEmpty()) {
                // With no query, filteredGenres already mirrors genres, so appending only the new
                // page keeps them equal without a full rebuild.
                filteredGenres.addAll(pagedata);
            } else {
                filterGenres(currentQuery);
            }

            if (filteredGenres.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
                genreGrid.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                genreGrid.setVisibility(View.VISIBLE);
            }

            // Notify adapter of data changes
            genreAdapter.notifyDataSetChanged();

            // Focus first item if this is first load
            if (genres.size() == pagedata.size() && !genres.isEmpty()) {
                // The size check holds only when genres was empty before this page. For example, a
                // first page of 12 gives 12 == 12, but a later page of 10 gives 22 != 10. The post
                // waits until the grid has laid out its first child.
                genreGrid.post(() -> {
                    if (genreGrid.getChildAt(0) != null) {
                        genreGrid.getChildAt(0).requestFocus();
                    }
                });
            }
        }
    }

    // Adapter class for the genre grid
    private class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

        /**
         * Holds the activity's filteredGenres list, not the full genres list.
         */
        private List<Genre> genres;

        GenreAdapter(List<Genre> genres) {
            this.genres = genres;
        }

        @Override
        public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.genre_item, parent, false);
            return new GenreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GenreViewHolder holder, int position) {
            // The name is trimmed only for display; the click handler still passes the untrimmed
            // name.
            Genre genre = genres.get(position);

            // Log for debugging
            Log.d("GenreAdapter", "Genre name: " + genre.getName() + ", ID: " + genre.getId());

            String genreName = genre.getName();

            // Trim API returned name before display
            holder.genreName.setText(genreName.trim());

            // Set focus for first item to ensure D-pad navigation works properly, but not while the
            // user types in the search box
            if (position == 0 && !searchEditText.hasFocus()) {
                holder.itemView.requestFocus();
            }

            // ItemGenreActivity receives the id as a String under "id" and the name under "title".
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(GenreActivity.this, ItemGenreActivity.class);
                intent.putExtra("id", String.valueOf(genre.getId()));
                intent.putExtra("title", genre.getName());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so the grid only ever shows matching genres.
            return genres.size();
        }

        class GenreViewHolder extends RecyclerView.ViewHolder {
            TextView genreName;

            GenreViewHolder(View itemView) {
                super(itemView);
                genreName = itemView.findViewById(R.id.genre_name);
            }
        }
    }
}
