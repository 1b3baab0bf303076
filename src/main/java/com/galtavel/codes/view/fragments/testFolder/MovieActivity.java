/*
 * Shows a D-pad-driven, seven-column movie grid that pages movies in from an API, builds a row of
 * country tabs from the responses and supports text or voice search. The three movie fetchers
 * (fetchMovieData, fetchMovieDataWithCountry, performSearch) all write into the shared movies
 * list, which the adapter reads by reference, so each change to it is followed by an adapter
 * notify call. isLoading and dataAvailable gate those fetchers: each returns early unless no
 * request is running and more data is expected, and their callbacks clear isLoading. A
 * MovieViewModel feeds originalMovies, which clearing a search copies back into the grid. The
 * focused item position is tracked by the item focus listener and saved through PreferenceUtils,
 * so D-pad moves, loading and resume can restore it.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.movie.MovieViewModel;
import com.galtavel.codes.model.CountryModel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.MovieList;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.SearchResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.VideoDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MovieActivity extends BaseActivity {

    /**
     * Sent as the content type argument of getSearchData, so searches return movies only.
     */
    public static final String MOVIE = "movie";
    private static final String TAG = "MovieActivity";
    /**
     * Request code matched in onActivityResult to pick out the speech recognizer's result.
     */
    private static final int REQUEST_SPEECH = 16;
    /**
     * Permission request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;
    /**
     * Used both as the grid's span count and as the row step in onKeyDown, so the two stay in step
     * when it changes.
     */
    private static final int NUM_COLUMNS = 7;
    /**
     * The adapter holds this exact list, so fetches mutate it in place; assigning a new list here
     * would leave the adapter showing the old one.
     */
    private final List<Movie> movies = new ArrayList<>();
    /**
     * Starts as the same object as movies and handleTabClick resets it to movies, so clearing it
     * in filterMoviesByCategory empties the grid's list.
     */
    private List<Movie> currentDisplayedMovies = movies;
    /**
     * Filled only by the ViewModel observer; clearing the search or the text copies it back into
     * movies.
     */
    private final List<Movie> originalMovies = new ArrayList<>(); // Main movie list
    private RecyclerView movieGrid;
    private MovieAdapter movieAdapter;
    /**
     * 1-based browse page, raised before each paging fetch and set back to 1 by resetPagination
     * and tab clicks; populateView and onDataLoaded read it to choose replace or append.
     */
    private int pageCount = 1;
    /**
     * 1-based search page, raised before each search paging call and reset to 1 when the text
     * changes or the search is cleared.
     */
    private int searchPageCount = 1;
    /**
     * Set false when a page comes back empty or a later page fails; the fetchers then refuse to
     * run until resetPagination or a country tab click sets it true.
     */
    private boolean dataAvailable = true;
    private boolean isSearching = false; // Flag to track if we are in search mode
    private String currentQuery = ""; // Current search query
    private String currentCategory = "All"; // Current category filter
    private EditText searchEditText;
    private Button genreBtn;
    private View shimmerLayout;
    private List<CountryModel> countryList = new ArrayList<>();
    private LinearLayout tabBarLayout;
    private LinearLayout noDataLayout;
    /**
     * Set true by each movie fetcher before its request and cleared in its callbacks; while true,
     * D-pad keys are swallowed and new fetches return early.
     */
    private boolean isLoading = false;
    /**
     * resetPagination cancels this call; onFailure then sees isCanceled and leaves the grid alone.
     */
    private Call<ParsedResponse> searchCall; // the search last sent
    /**
     * Tag of the selected tab; 0 is "All", and highlightCurrentTab compares each tab's tag with
     * it.
     */
    private int lastFocusedTabPosition = 0;
    /**
     * Adapter position of the focused grid item; -1 (NO_POSITION) or a value beyond the list makes
     * restoreFocusAfterLoading fall back to item 0.
     */
    private int lastFocusedPosition = 0;
    private MovieViewModel movieViewModel;
    private FrameLayout genreFrameLayout;
    /**
     * Mirrors the no-data layout; while true, restoreFocusAfterLoading sends focus to the tab bar
     * instead of a grid item.
     */
    private boolean isNoDataLayoutVisible = false;
    /**
     * Takes the tab bar's place while a search has the tabs disabled.
     */
    private View tabBarSpacer;

    /**
     * Wires views, adapter, scroll paging, the ViewModel observer and the search listeners, then
     * asks for page 1; the fetch runs last so its callbacks find the adapter and listeners in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        // Seeds the position stored in an earlier session, which restoreFocusAfterLoading uses
        // once the first page is shown.
        lastFocusedPosition = PreferenceUtils.getLastFocusedPosition(this);

        searchEditText = findViewById(R.id.searchEditText);
        genreBtn = findViewById(R.id.genreBtn);
        tabBarLayout = findViewById(R.id.tabBarLayout);

        tabBarSpacer=findViewById(R.id.tabBarSpacer);
        // Hidden at start; enableTabs(false) shows it when a search begins.
        tabBarSpacer.setVisibility(View.GONE);

        shimmerLayout = findViewById(R.id.shimmer_layout);
        noDataLayout = findViewById(R.id.no_data_layout);
        genreFrameLayout = findViewById(R.id.genreFrameLayout);
        movieGrid = findViewById(R.id.movie_grid);
        // The adapter receives the movies list itself, not a copy.
        movieAdapter = new MovieAdapter(movies);
        GridLayoutManager lm = new GridLayoutManager(this, NUM_COLUMNS);
        lm.setOrientation(RecyclerView.VERTICAL);
        movieGrid.setLayoutManager(lm);
        movieGrid.setAdapter(movieAdapter);

        // The grid itself can't take focus and hands it to its children, so D-pad focus lands on
        // item views and their focus listener drives paging and position saving.
        movieGrid.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
        movieGrid.setFocusable(false);

        movieGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                // Scroll paging runs only when more data is expected and no request is in flight,
                // matching the fetchers' own guard.
                if (dataAvailable && !isLoading && layoutManager != null) {
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // This is a second paging trigger next to the item focus listener. It fires
                    // only when no page is loading and the very last item is fully on screen.
                    // NO_POSITION means no item is fully visible.
                    if (lastVisiblePosition != RecyclerView.NO_POSITION &&
                            lastVisiblePosition == (movies.size() - 1)) { // Check if last item is fully visible
                        if (isSearching) {
                            // Handle pagination for search
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount);
                        } else if (currentQuery.isEmpty()) {
                            if (currentCategory.equals("All")) {
                                // Pagination for default movie data
                                pageCount++;
                                fetchMovieData(pageCount);
                            } else {
                                // Pagination for category-specific data
                                pageCount++;
                                String countryId = getCountryIdForCurrentCategory();
                                // An empty id means currentCategory matched no country name, so no
                                // request is sent.
                                if (!countryId.isEmpty()) {
                                    fetchMovieDataWithCountry(countryId, pageCount);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Scoped to this activity, so the stored list survives configuration changes along with
        // it.
        movieViewModel = new ViewModelProvider(this).get(MovieViewModel.class);

        movieViewModel.getMovieLiveData().observe(this, new Observer<MovieList>() {
            @Override
            public void onChanged(MovieList movieList) {
                // A null value is ignored, leaving originalMovies as it was.
                if (movieList != null) {
                    originalMovies.clear();
                    // Deduplicated by videos id before anything is shown from it.
                    originalMovies.addAll(removeDuplicates(movieList.getMovieList()));

                    if (!isSearching && currentCategory.equals("All")) {
                        // The stored list ends no page request: one still under way stays loading,
                        // so no second page is asked for beside it.
                        boolean pageLoading = isLoading;
                        populateView(originalMovies);
                        isLoading = pageLoading;
                    } else if (!isSearching && !currentCategory.equals("All")) {

                        // On a country tab the stored list does not replace the grid;
                        // filterMoviesByCategory only re-deduplicates what the tab already shows.
                        filterMoviesByCategory(currentCategory);
                    }

                }
            }
        });

        // The genre area opens GenreActivity instead of filtering in place.
        genreFrameLayout.setOnClickListener(v -> startActivity(new Intent(MovieActivity.this, GenreActivity.class)));

        // A tap on the search box starts voice input (after permission) rather than only focusing
        // the field.
        searchEditText.setOnClickListener(v -> startVoiceRecognition(v));

        // Each text change restarts the search from page 1, and an empty field brings back the
        // stored movie list.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Check if the text is empty
                if (searchEditText.getText().toString().isEmpty()) {
                    clearSearchResults(); // Reset to original state when text is cleared
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentQuery = s.toString();
                // For example typing "ab": "a" starts a page-1 search, then "b" cancels it through
                // resetPagination and starts a new page-1 search for "ab".
                if (currentQuery.length() > 0) {
                    // resetPagination clears isLoading, sets dataAvailable back to true and cancels
                    // the search still under way, so the performSearch guard lets the new query
                    // through at page 1 and no reply for older text reaches the grid.
                    resetPagination();
                    isSearching = true;
                    movies.clear();
                    movieAdapter.notifyDataSetChanged();
                    // searchPageCount is 1 at this point because resetPagination just reset it.
                    performSearch(currentQuery, searchPageCount);

                } else {
                    // Clearing the text restores originalMovies here; afterTextChanged then calls
                    // clearSearchResults, which restores them again, re-enables the tabs and
                    // updates the empty state.
                    resetPagination();
                    isSearching = false;
                    movies.clear();
                    movies.addAll(originalMovies); // Restore the original movie list
                    movieAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Check again after text changes
                if (searchEditText.getText().toString().isEmpty()) {
                    clearSearchResults(); // Reset to original state when text is cleared
                }
            }
        });


        // pageCount is 1, so populateView replaces the grid contents with this first page.
        fetchMovieData(pageCount);

    }

    /**
     * Moves focus to an adapter position and saves it; an out-of-range position is ignored.
     */
    private void requestFocusOnItem(int position) {
        if (position < 0 || position >= movies.size()) return;

        // Posted so the lookup runs after any pending layout pass.
        movieGrid.post(() -> {
            View targetView = movieGrid.getLayoutManager().findViewByPosition(position);

            if (targetView != null) {
                // View exists, request focus immediately
                targetView.requestFocus();
                lastFocusedPosition = position;
                PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
            } else {
                // View doesn't exist, scroll to position first
                movieGrid.smoothScrollToPosition(position);

                // Post with delay to ensure scroll is complete
                movieGrid.postDelayed(() -> {
                    View scrolledView = movieGrid.getLayoutManager().findViewByPosition(position);
                    if (scrolledView != null) {
                        scrolledView.requestFocus();
                        lastFocusedPosition = position;
                        PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
                    }
                }, 300);
            }
        });
    }

    private void startVoiceRecognition(View view) {
        // Without the audio permission the first tap only asks for it. The keyboard and the speech
        // recognizer open on a later tap once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO);
        } else {
            showKeyboard(view);
            // Free-form speech model; the recognized text comes back to onActivityResult under
            // REQUEST_SPEECH.
            startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), REQUEST_SPEECH);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; a null input manager is skipped.
     */
    void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Only a denial gets feedback; a grant does nothing more, so the user taps the search box
     * again to start voice input.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful recognizer result with data is used; a cancel leaves the search as it
        // was.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null && !result.isEmpty()) {
                // Takes the recognizer's first candidate text.
                String spokenText = result.get(0);
                // For non-empty text, setText fires the TextWatcher, which resets paging and
                // starts the page-1 search; the call below then finds isLoading set and returns.
                searchEditText.setText(spokenText);
                performSearch(spokenText, 1); // Start search with first page
            }
        }
    }

    /**
     * true saves the focused grid position and swaps the grid for the shimmer; false shows the
     * grid again and restores focus, so callers run checkEmptyState afterwards to hide it when
     * empty.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            // Save current focus position before showing loading
            View currentFocus = getCurrentFocus();
            // Only direct children of the grid are item views whose adapter position can be read.
            if (currentFocus != null && currentFocus.getParent() == movieGrid) {
                lastFocusedPosition = movieGrid.getChildAdapterPosition(currentFocus);
                PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
            }

            shimmerLayout.setVisibility(View.VISIBLE);
            movieGrid.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            isNoDataLayoutVisible = false; // Reset flag
        } else {
            shimmerLayout.setVisibility(View.GONE);
            movieGrid.setVisibility(View.VISIBLE);

            // Restore focus after loading is complete
            restoreFocusAfterLoading();
        }
    }

    /**
     * Swaps the grid and the no-data layout and keeps isNoDataLayoutVisible in step for focus
     * restoring.
     */
    private void checkEmptyState(boolean isMovieEmpty) {
        if (isMovieEmpty) {
            isNoDataLayoutVisible = true; // Set flag when no data layout is shown
            noDataLayout.setVisibility(View.VISIBLE);
            movieGrid.setVisibility(View.GONE);
        } else {
            isNoDataLayoutVisible = false; // Reset flag when data is shown
            noDataLayout.setVisibility(View.GONE);
            movieGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the country list, rebuilds the tabs and then requests movies; a network failure still
     * goes on to the movie request.
     */
    public void fetchCountryData() {
        NetworkInst instance = new NetworkInst(this);
        // With no network the screen is replaced by ErrorActivity and this activity finishes.
        if (!instance.isNetworkAvailable()) {
            startActivity(new Intent(this, ErrorActivity.class));
            finish();
            return;
        }
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<List<CountryModel>> call = apiService.getAllCountry();

        call.enqueue(new Callback<List<CountryModel>>() {
            @Override
            public void onResponse(Call<List<CountryModel>> call, Response<List<CountryModel>> response) {
                // A non-200 reply or an empty list changes nothing and requests no movies.
                if (response.code() == 200) {
                    Log.e(TAG, "Genre Response: " + response.code());
                    List<CountryModel> data = response.body();
                    if (data != null && !data.isEmpty()) {
                        countryList.clear();
                        countryList.addAll(data);
                        setupTabs();
                        fetchMovieData(pageCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CountryModel>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MovieActivity.this, "Failed to load genres", Toast.LENGTH_SHORT).show();
                fetchMovieData(pageCount);
            }
        });
    }

    /**
     * Loads one page of movies for a country id: page 1 replaces the grid contents, later pages
     * are appended.
     */
    private void fetchMovieDataWithCountry(String countryId, int page) {
        if (isLoading || !dataAvailable) return;

        // isLoading is set before the network check so a second trigger is refused at once; the
        // offline path clears it again.
        isLoading = true;
        showLoading(true);

        NetworkInst instance = new NetworkInst(this);
        if (!instance.isNetworkAvailable()) {
            isLoading = false;
            showLoading(false);
            startActivity(new Intent(MovieActivity.this, ErrorActivity.class));
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getMovieByCountry(countryId, page);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isLoading = false;
                showLoading(false);

                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "onResponse (Page " + page + "): " + response.code());
                    JsonObject jsonResponse = response.body();
                    // The movies sit at data.movies.data in the JSON reply.
                    JsonArray jsonArray = jsonResponse.getAsJsonObject("data")
                            .getAsJsonObject("movies")
                            .getAsJsonArray("data");

                    Gson gson = new Gson();
                    List<Movie> newMovies = new ArrayList<>();
                    List<CountryModel> newCountries = new ArrayList<>();

                    // Parse movies
                    for (JsonElement element : jsonArray) {
                        Movie movie = gson.fromJson(element, Movie.class);
                        newMovies.add(movie);
                    }
                    // Remove duplicates
                    List<Movie> uniqueMovies = removeDuplicates(newMovies);

                    if (uniqueMovies == null) {
                        dataAvailable = false;
                        if (page == 1) checkEmptyState(true);
                    } else if (!uniqueMovies.isEmpty()) {
                        // Page 1 redraws the whole grid; later pages use a range insert so
                        // existing items and focus are kept. With 14 shown and 7 new, items 14 to
                        // 20 are inserted.
                        if (page == 1) {
                            movies.clear();
                            movies.addAll(uniqueMovies);
                            checkEmptyState(false);
                            movieAdapter.notifyDataSetChanged();
                        } else {
                            int startPos = movies.size();
                            movies.addAll(uniqueMovies);
                            checkEmptyState(false);
                            movieAdapter.notifyItemRangeInserted(startPos, uniqueMovies.size());
                        }
                    } else {
                        // Empty list means no more data
                        dataAvailable = false;
                        if (page == 1) checkEmptyState(true);
                    }
                } else {
                    // A non-200 reply goes through onDataLoaded(null), which stops paging and
                    // shows the empty state only while pageCount is 1.
                    onDataLoaded(null); // Handle error
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isLoading = false;
                showLoading(false);
                dataAvailable = true;
                // onDataLoaded(null) sets dataAvailable false, so after a failure paging stays
                // stopped until resetPagination or a tab click.
                onDataLoaded(null);
                t.printStackTrace();
                Toast.makeText(MovieActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Ends a load: an empty or null batch stops paging and shows the empty state only while
     * pageCount is 1; otherwise populateView merges the batch.
     */
    private void onDataLoaded(List<Movie> newMovies) {
        isLoading = false;
        showLoading(false);
        if (newMovies == null || newMovies.isEmpty()) {
            dataAvailable = false;
            if (pageCount == 1) {
                checkEmptyState(true);
            }
        } else {
            populateView(newMovies);
            checkEmptyState(false);
        }
    }

    /**
     * Used when the search text empties and when a first search page fails; isSearching is left as
     * it is, and only the TextWatcher sets it false.
     */
    private void clearSearchResults() {
        // Clear search results and restore original movie list
        movies.clear();
        // Deduplicated again because originalMovies comes straight from the ViewModel list.
        movies.addAll(removeDuplicates(originalMovies)); // Restore the original movie list
        movieAdapter.notifyDataSetChanged();

        // Reset other necessary states
        enableTabs(true); // Re-enable tabs
        searchPageCount = 1; // Reset search pagination
        checkEmptyState(movies.isEmpty()); // Check if the list is empty
        highlightCurrentTab(); // Reset the selected tab highlight
    }

    /**
     * Dims or restores every tab and swaps the tab bar and spacer.
     */
    private void enableTabs(boolean enable) {
        for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
            View tab = tabBarLayout.getChildAt(i);
            tab.setEnabled(enable); // Enable or disable the tab
            tab.setAlpha(enable ? 1.0f : 0.5f); // Adjust transparency to indicate disabled state

            // Control visibility of the spacer based on enable state
            if (enable) {
                tabBarSpacer.setVisibility(View.GONE);
                tabBarLayout.setVisibility(View.VISIBLE);
            } else {
                tabBarLayout.setVisibility(View.GONE);
                tabBarSpacer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests one search page and appends the results to movies; for page 1 the caller has
     * already emptied movies.
     */
    private void performSearch(String query, int page) {
        if (isLoading || !dataAvailable) return;

        isLoading = true;
        // Tabs stay disabled until clearSearchResults re-enables them.
        enableTabs(false);  // Disable tabs when search starts

        dataAvailable=true;

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.getSearchData(query, page, MOVIE);
        // Kept so resetPagination can cancel it when the text changes.
        searchCall = call;

        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                isLoading = false;
                Log.e(TAG, "Search Response Code (Page " + page + "): " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    Gson gson = new Gson();
                    // The body's data is turned back into JSON and parsed as SearchResponse to
                    // reach the nested movie list.
                    String json = gson.toJson(response.body().getData());
                    SearchResponse searchResponse = gson.fromJson(json, SearchResponse.class);
                    List<Movie> newMovies = searchResponse.getSearchedData().getData(); // Fetch newly searched movies

                    // Results are appended even for page 1; the TextWatcher cleared movies before
                    // that request.
                    if (newMovies != null && !newMovies.isEmpty()) {
                        int startPos = movies.size();
                        movies.addAll(newMovies); // Add new movies to the current list
                        checkEmptyState(false);
                        movieAdapter.notifyItemRangeInserted(startPos, newMovies.size());

                    } else {
                        // The empty state appears only when the first page is empty and nothing is
                        // shown; an empty later page just ends paging.
                        if (page == 1 && movies.isEmpty()) {
                            checkEmptyState(true);
                            // If search returns no results, show empty state
                        }
                        dataAvailable = false; // Stop further pagination

                    }
                } else {
                    Log.e(TAG, "Search Response Error Body: " + response.errorBody());
                    Log.e(TAG, "Search Response Message: " + response.message());
                    checkEmptyState(true); // Show empty state
                    // A failed first page puts originalMovies back, and clearSearchResults
                    // recomputes the empty state from them.
                    if (page == 1) {
                        clearSearchResults(); // Reset to original state for first page failure
                    } else {
                        dataAvailable = false; // Stop pagination
                    }
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                if (call.isCanceled()) return; // the text changed: a newer search owns the grid
                // isLoading is cleared only here, not for canceled calls, because resetPagination
                // already cleared it.
                isLoading = false;
                Log.e(TAG, "Search API Error (Page " + page + "): " + t.getMessage());
                Toast.makeText(MovieActivity.this, R.string.searcError_message, Toast.LENGTH_SHORT).show();

                if (page == 1) {
                    // Only clear results if this is the first page
                    checkEmptyState(true);
                    clearSearchResults(); // Reset to original state
                } else {
                    dataAvailable = false; // Stop pagination on error
                }
            }
        });
    }


    /**
     * Tag 0 is the "All" tab. Tag i + 1 maps to countryList index i, and handleTabClick and
     * highlightCurrentTab rely on this.
     */
    private void setupTabs() {
        // Runs on each fetchMovieData reply, so the tab row always matches the latest countryList.
        tabBarLayout.removeAllViews(); // Clear existing tabs
        LayoutInflater inflater = LayoutInflater.from(this);

        // Add "All" tab
        Button allTab = (Button) inflater.inflate(R.layout.tab_item, tabBarLayout, false);
        allTab.setText("All");
        allTab.setTag(0);
        allTab.setOnClickListener(v -> handleTabClick(0));
        tabBarLayout.addView(allTab);
        // Focus moves to the tab row each time the tabs are rebuilt.
        tabBarLayout.requestFocus();

        // Add country tabs
        for (int i = 0; i < countryList.size(); i++) {
            CountryModel model = countryList.get(i);
            Button tab = (Button) inflater.inflate(R.layout.tab_item, tabBarLayout, false);
            tab.setText(model.getName());
            tab.setTag(i + 1);
            // Copied into a local so the click lambda captures a fixed position.
            int tabPosition = i + 1;
            tab.setOnClickListener(v -> handleTabClick(tabPosition));
            tabBarLayout.addView(tab);
        }

        // Set initial highlight
        highlightCurrentTab();
    }

    /**
     * Selects a tab and reloads page 1 for it; "All" loads the newest movies, any other tab that
     * tab's country.
     */
    private void handleTabClick(int position) {
        lastFocusedTabPosition = position;
        highlightCurrentTab();

        if (position == 0) {
            // "All" tab clicked
            searchEditText.setText("");
            currentQuery = "";
            isSearching = false;
            currentDisplayedMovies = movies;
            currentCategory = "All";
            pageCount = 1;
            // pageCount is 1, so populateView replaces the grid with this page.
            fetchMovieData(pageCount); // Fetch all movies
        } else {
            // Country tab clicked
            CountryModel selected = countryList.get(position - 1);
            // setText("") runs the TextWatcher's empty branch, which calls resetPagination and
            // puts originalMovies back in the grid before the country fetch below replaces them.
            searchEditText.setText("");
            currentQuery = "";
            isSearching = false;
            dataAvailable = true;
            currentDisplayedMovies = movies;
            currentCategory = selected.getName();
            pageCount = 1;
            // The id comes from the tab's model, so the request does not depend on name matching.
            fetchMovieDataWithCountry(selected.getCountryId(), pageCount); // Fetch movies for the category
        }
    }

    /**
     * Marks the tab whose Integer tag equals lastFocusedTabPosition as selected; a null tab bar is
     * skipped.
     */
    private void highlightCurrentTab() {
        if (tabBarLayout != null) {
            for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
                View tab = tabBarLayout.getChildAt(i);
                if (tab instanceof Button && tab.getTag() != null) {
                    boolean isSelected = ((Integer) tab.getTag() == lastFocusedTabPosition);
                    tab.setSelected(isSelected);
                }
            }
        }
    }

    // Method to filter movies by category
    private void filterMoviesByCategory(String category) {
        // A country tab keeps the movies fetched for it: stored movies carry no country to filter by
        List<Movie> shownMovies = new ArrayList<>(currentDisplayedMovies);
        // Clear the current list before adding filtered data
        currentDisplayedMovies.clear();

        // If category is "All", set to full list
        if (category.equals("All")) {

            // For "All" the grid gets the deduplicated stored list.
            currentDisplayedMovies.addAll(removeDuplicates(originalMovies)); // Use the full list of movies
        } else {

            // shownMovies was copied before the clear because currentDisplayedMovies is the same
            // list as movies; the copy is deduplicated and written back.
            ArrayList<Movie> filteredList = new ArrayList<>(shownMovies);

            currentDisplayedMovies.addAll(removeDuplicates(filteredList));
        }

        // Notify adapter of the list change
        movieAdapter.notifyDataSetChanged();

        // A country tab showing nothing ends with the no-data layout in place of the grid.
        checkEmptyState(currentDisplayedMovies.isEmpty());
    }

    /**
     * Loads a "newRelease" page; the same reply carries the country filter list used to rebuild
     * the tabs.
     */
    public void fetchMovieData(int page) {
        if (isLoading || !dataAvailable) return;

        isLoading = true;
        showLoading(true);

        NetworkInst instance = new NetworkInst(this);
        if (!instance.isNetworkAvailable()) {
            isLoading = false;
            showLoading(false);
            startActivity(new Intent(MovieActivity.this, ErrorActivity.class));
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getMovies(page, "newRelease");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isLoading = false;
                showLoading(false);

                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "onResponse (Page " + page + "): " + response.code());

                    JsonObject jsonResponse = response.body();
                    JsonObject data = jsonResponse.getAsJsonObject("data");
                    JsonObject moviesData = data.getAsJsonObject("movies");
                    JsonObject filterData = data.getAsJsonObject("filter");

                    JsonArray movieJsonArray = moviesData.getAsJsonArray("data");
                    // Countries come from data.filter.country of the same reply.
                    JsonArray countryArray = filterData.getAsJsonArray("country");

                    // Parse using Gson
                    Gson gson = new Gson();
                    // Only populateView writes the batch into the grid.
                    List<Movie> newMovies = new ArrayList<>();
                    List<CountryModel> newCountries = new ArrayList<>();

                    // Parse movies
                    for (JsonElement element : movieJsonArray) {
                        Movie movie = gson.fromJson(element, Movie.class);
                        newMovies.add(movie);
                    }

                    // Parse countries from filter section
                    for (JsonElement element : countryArray) {
                        CountryModel model = gson.fromJson(element, CountryModel.class);
                        newCountries.add(model);
                    }
                    // Replace the countries so repeated page loads don't duplicate tabs
                    if (!newCountries.isEmpty()) {
                        countryList.clear();
                        countryList.addAll(newCountries);
                    }

                    // Rebuild UI tabs
                    setupTabs();

                    if (newMovies.isEmpty()) {
                        dataAvailable = false;
                        // currentDisplayedMovies is the movies list here, so the empty state needs
                        // both an empty page 1 and an empty grid.
                        if (page == 1 && currentDisplayedMovies.isEmpty()) {
                            checkEmptyState(true);
                        }
                    } else {

                        // A page arriving after a search started is not added, leaving the search
                        // results in place.
                        if (!isSearching) {
                            populateView(newMovies);
                            checkEmptyState(false);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isLoading = false;
                showLoading(false);
                t.printStackTrace();

                // A failure on the first page empties the grid; a later page's failure keeps the
                // pages shown and ends paging.
                if (page == 1) {
                    movies.clear();
                    movieAdapter.notifyDataSetChanged();
                    checkEmptyState(true);
                } else {
                    dataAvailable = false;
                }
                Toast.makeText(MovieActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Merges a batch by pageCount: page 1 replaces the list, later pages append only ids not yet
     * shown. With A,B shown and a page-2 batch B,C, only C is inserted at position 2.
     */
    private void populateView(List<Movie> movieList) {
        // Also clears isLoading, which is why the ViewModel observer saves and restores it around
        // this call.
        isLoading = false;
        showLoading(false);

        if (movieList == null || movieList.isEmpty()) {
            dataAvailable = false;
            // An empty first page clears the grid; an empty later page only stops paging.
            if (pageCount == 1) {
                movies.clear();
                movieAdapter.notifyDataSetChanged();
                checkEmptyState(true);
            }
        } else {
            // Remove duplicates before adding to the list
            List<Movie> uniqueMovies = removeDuplicates(movieList);

            if (pageCount == 1) {
                // If it's the first page, replace the entire list
                movies.clear();
                movies.addAll(uniqueMovies);
                movieAdapter.notifyDataSetChanged();
            } else {
                // For subsequent pages, add only new items
                List<Movie> newItems = new ArrayList<>();
                for (Movie movie : uniqueMovies) {
                    if (!isMovieAlreadyAdded(movie)) {
                        newItems.add(movie);
                    }
                }

                if (!newItems.isEmpty()) {
                    int startPos = movies.size();
                    movies.addAll(newItems);
                    movieAdapter.notifyItemRangeInserted(startPos, newItems.size());
                }
            }
            checkEmptyState(false);
        }
    }

    /**
     * Linear scan of the shown movies comparing videos ids, so each call costs one pass over the
     * grid list.
     */
    private boolean isMovieAlreadyAdded(Movie newMovie) {
        for (Movie movie : movies) {
            if (movie.getVideosId().equals(newMovie.getVideosId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first movie for each videos id in its original order; [A,B,A] gives [A,B], and
     * null gives a new empty list.
     */
    private List<Movie> removeDuplicates(List<Movie> moviesList) {
        if (moviesList == null) {
            return new ArrayList<>(); // Return empty list to avoid NPE
        }

        List<Movie> uniqueList = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();

        for (Movie movie : moviesList) {
            if (!seenIds.contains(movie.getVideosId())) {
                uniqueList.add(movie);
                seenIds.add(movie.getVideosId());
            }
        }
        return uniqueList;
    }


    /**
     * Returns the id of the first country whose name equals currentCategory, or "" when none
     * matches.
     */
    private String getCountryIdForCurrentCategory() {
        // Find the country ID for the current category
        for (CountryModel model : countryList) {
            // Names are compared exactly, so a case or spelling difference yields no id.
            if (model.getName().equals(currentCategory)) {
                return model.getCountryId();
            }
        }
        return ""; // Return empty if not found
    }

    /**
     * Puts all paging back to page 1 and cancels the outstanding search, whose canceled callback
     * then changes nothing.
     */
    private void resetPagination() {
        pageCount = 1;
        searchPageCount = 1;
        dataAvailable = true;
        isLoading = false;
        if (searchCall != null) searchCall.cancel();
    }

    /**
     * Passes the id, the "movie" type and the thumbnail URL to VideoDetailsActivity.
     */
    private void openMovieDetails(Movie movie) {
        Intent intent = new Intent(MovieActivity.this, VideoDetailsActivity.class);
        intent.putExtra("videosId", movie.getVideosId());
        intent.putExtra("type", "movie");
        intent.putExtra("thumbImage", movie.getThumbnailUrl());

        // Shared-element enter and return use bounds changes without clip resizing.
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setResizeClip(false);
        getWindow().setSharedElementEnterTransition(changeBounds);
        getWindow().setSharedElementReturnTransition(changeBounds);
        startActivity(intent);
    }

    /**
     * Same capture as in showLoading(true), run when the activity pauses.
     */
    private void saveCurrentFocus() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus.getParent() == movieGrid) {
            lastFocusedPosition = movieGrid.getChildAdapterPosition(currentFocus);
            PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
        }
    }

    /**
     * Posted so it runs after the grid has laid out the current list.
     */
    private void restoreFocusAfterLoading() {
        movieGrid.post(() -> {
            if (lastFocusedPosition >= 0 && lastFocusedPosition < movies.size()) {
                View targetView = movieGrid.getLayoutManager().findViewByPosition(lastFocusedPosition);
                if (targetView != null) {
                    // While the no-data layout is shown, focus goes to the focused tab instead of
                    // a hidden grid item.
                    if (isNoDataLayoutVisible) {
                        View currentTab = tabBarLayout.getFocusedChild();
                        if (currentTab != null) {
                            currentTab.requestFocus();
                        }
                    } else {
                        targetView.requestFocus();
                    }
                } else {
                    // The item is off screen: scroll to it, then after 300 ms focus it or fall
                    // back to the first visible item.
                    movieGrid.smoothScrollToPosition(lastFocusedPosition);
                    movieGrid.postDelayed(() -> {
                        View scrolledView = movieGrid.getLayoutManager().findViewByPosition(lastFocusedPosition);
                        if (scrolledView != null) {
                            scrolledView.requestFocus();
                        } else if (!movies.isEmpty()) {
                            GridLayoutManager lm = (GridLayoutManager) movieGrid.getLayoutManager();
                            if (lm != null) {
                                int firstVisible = lm.findFirstVisibleItemPosition();
                                View firstItem = lm.findViewByPosition(firstVisible);
                                if (firstItem != null) {
                                    firstItem.requestFocus();
                                }
                            }
                        }
                    }, 300);
                }
            } else if (!movies.isEmpty()) {
                requestFocusOnItem(0);
            }
        });
    }

    /**
     * Swallows D-pad keys while loading and steps focus through the grid by rows itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isLoading && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }

        // Down moves one row when a full row exists below, else one item on. With 20 movies, 10
        // goes to 17 while 15 goes to 16.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && movieGrid.hasFocus()) {
            if (lastFocusedPosition < movies.size() - 1) {
                if (movies.size() > lastFocusedPosition + NUM_COLUMNS) {
                    requestFocusOnItem(lastFocusedPosition + NUM_COLUMNS);
                    return true;
                } else {
                    requestFocusOnItem(lastFocusedPosition + 1);
                    return true;
                }
            }
        }

        // Up moves one row from the second row on, else one item back: 9 goes to 2 while 4 goes to
        // 3.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && movieGrid.hasFocus()) {
            if (lastFocusedPosition > 0) {
                if (lastFocusedPosition >= NUM_COLUMNS) {
                    requestFocusOnItem(lastFocusedPosition - NUM_COLUMNS);
                    return true;
                } else {
                    requestFocusOnItem(lastFocusedPosition - 1);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key releases are also swallowed while loading.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isLoading) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before leaving, for example to the details screen.
        saveCurrentFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns focus to the saved item when the activity comes back.
        restoreFocusAfterLoading();
    }

    /**
     * Its movies field is the activity's movies list passed in the constructor, so the activity's
     * list edits are what it shows.
     */
    private class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
        private List<Movie> movies;

        MovieAdapter(List<Movie> movies) {
            this.movies = movies;
        }

        @NonNull
        @Override
        public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
            return new MovieViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
            Movie movie = movies.get(position);
            Picasso.get()
                    .load(movie.getThumbnailUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(holder.moviePoster);

            // Neither free nor rental shows "Premium"; any rental shows "Rent" even when free; a
            // free non-rental has no badge.
            if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                holder.videoBadge.setText("Premium");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else if (movie.getIsRental() != 0) {
                holder.videoBadge.setText("Rent");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }

            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.movie_item_background);
                    // Saves the live adapter position, which stays correct after items are
                    // inserted above.
                    lastFocusedPosition = holder.getAdapterPosition();
                    PreferenceUtils.saveLastFocusedPosition(MovieActivity.this, lastFocusedPosition);
                    // Focusing any of the last three items asks for the next page; with 21 movies
                    // that is positions 18, 19 and 20, and the fetchers' guards stop repeats while
                    // one is loading.
                    if (position >= movies.size() - 3 && !isLoading) {
                        if (isSearching) {
                            // Handle pagination for search
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount);
                        } else if (currentCategory.equals("All")) {
                            // Pagination for default movie data
                            pageCount++;
                            fetchMovieData(pageCount);
                        } else {
                            // Pagination for category-specific data
                            pageCount++;
                            String countryId = getCountryIdForCurrentCategory();
                            if (!countryId.isEmpty()) {
                                fetchMovieDataWithCountry(countryId, pageCount);
                            }
                        }
                    }
                } else {
                    // Losing focus removes the highlight background.
                    v.setBackground(null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        class MovieViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView videoBadge;
            View itemView;

            MovieViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);

                itemView.setOnClickListener(v -> {
                    // The position is read at click time, so the current item for this holder is
                    // opened.
                    Movie movie = movies.get(getAdapterPosition());
                    openMovieDetails(movie);
                });
            }
        }
    }
}
