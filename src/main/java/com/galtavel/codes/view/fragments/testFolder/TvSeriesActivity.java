/*
 * Shows TV series as a seven-column grid driven by the D-pad, with a tab bar of countries, a text
 * or voice search field, and page-by-page loading from the API through Retrofit. Start-up runs
 * fetchCountryData, which builds the tabs and loads the first page of all series. After that, each
 * successful fetchMovieData reply rebuilds the tabs from its own country filter, a tab click
 * reloads page 1 for all series or one country, and typing restarts performSearch. The adapter
 * holds the one list that movies and currentDisplayedMovies point to, so every loader edits that
 * list in place and then notifies the adapter. The three page loaders share isLoading and
 * dataAvailable as gates, and more pages are requested both when the grid scrolls to its last item
 * and when focus reaches one of the last three items.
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
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galtavel.codes.database.TvSeries.TvSeriesViewModel;
import com.galtavel.codes.model.CountryModel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.SearchResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.fragments.VideoDetailsFragment;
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

/**
 * The fields below are shared state. The scroll and text listeners, the Retrofit callbacks and the
 * adapter's focus listener all read and write them directly, so a change to one flag affects every
 * loader.
 */
public class TvSeriesActivity extends BaseActivity {
    private RecyclerView tvSeriesGrid;
    private TvSeriesAdapter movieAdapter;
    /**
     * Adapter position of the grid item that last held focus. It is read from PreferenceUtils at
     * start-up, saved again whenever focus moves, and used by D-pad up/down and by
     * restoreFocusAfterLoading.
     */
    private int lastFocusedPosition = 0;
    /**
     * Next page for the all-series or country listing. When it is 1, populateView and onDataLoaded
     * replace the list instead of appending to it.
     */
    private int pageCount = 1;
    /**
     * Page counter for search results. It is kept apart from pageCount so that searching does not
     * disturb the category paging.
     */
    private int searchPageCount = 1;
    /**
     * Turns false once a page comes back empty or a later page fails. While it is false, every
     * page loader returns at once; a tab click or resetPagination sets it back to true.
     */
    private boolean dataAvailable = true;
    private boolean isSearching = false;
    private LinearLayout tabBarLayout;
    /**
     * The adapter is built on this exact list object, so it must only be changed in place with
     * clear/addAll, never replaced.
     */
    private List<Movie> movies = new ArrayList<>();
    /**
     * Starts as the same object as movies. handleTabClick assigns movies back to it, which keeps
     * it pointing at the adapter's list.
     */
    private List<Movie> currentDisplayedMovies = movies;
    /**
     * Latest list from the ViewModel with duplicate ids removed. The grid is refilled from it when
     * the search text is cleared or the first search page fails.
     */
    private List<Movie> originalMovies = new ArrayList<>();
    private EditText searchEditText;
    private static final int REQUEST_SPEECH = 16;
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;
    private LinearLayout noDataLayout;
    private View shimmerLayout;
    private String currentQuery = "";
    /**
     * Either "All" or the display name of a country tab. getCountryIdForCurrentCategory turns the
     * name back into an id for paging.
     */
    private String currentCategory = "All";
    private List<CountryModel> countryList = new ArrayList<>();
    /**
     * True from the moment a page request is sent until its callback runs. It also makes onKeyDown
     * and onKeyUp swallow keys.
     */
    private boolean isLoading = false;
    /**
     * resetPagination cancels this call when the query changes. The call's onFailure returns early
     * once it sees the cancellation.
     */
    private Call<ParsedResponse> searchCall; // the search last sent
    /**
     * Value passed as the "type" extra when a series' details are opened.
     */
    public static final String TVSERIES = "tvseries";

    /**
     * Tag of the selected tab. 0 is "All" and country i in countryList has tag i + 1;
     * highlightCurrentTab compares tab tags against it.
     */
    private int lastFocusedTabPosition = 0;
    private static final String TAG = TvSeriesActivity.class.getSimpleName();
    private FrameLayout genreFrameLayout;
    /**
     * Mirrors the visibility of noDataLayout. restoreFocusAfterLoading uses it to send focus to
     * the tab bar instead of a hidden grid item.
     */
    private boolean isNoDataLayoutVisible = false;
    /**
     * Used both as the grid's span count and as the step for D-pad up/down, so a jump of
     * NUM_COLUMNS lands one row away.
     */
    private static final int NUM_COLUMNS = 7;

    private TvSeriesViewModel tvSeriesViewModel;

    /**
     * Shown in place of the tab bar by enableTabs(false) while a search is running.
     */
    private View tabBarSpacer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series);
        // The saved position is read before the grid exists, so the first restoreFocusAfterLoading
        // after a load can return focus to where it was.
        lastFocusedPosition = PreferenceUtils.getLastFocusedPosition(this);
        searchEditText = findViewById(R.id.searchEditText);
        tabBarLayout = findViewById(R.id.tabBarLayout);
        tabBarSpacer = findViewById(R.id.tabBarSpacer);
        // Tabs start enabled, so the spacer that stands in for them during a search starts hidden.
        tabBarSpacer.setVisibility(View.GONE);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        noDataLayout = findViewById(R.id.no_data_layout);
        genreFrameLayout = findViewById(R.id.genreFrameLayout);
        tvSeriesGrid = findViewById(R.id.tv_series_grid);

        // The adapter receives the shared list itself. Every later insert or clear on
        // currentDisplayedMovies is what the grid shows once the adapter is notified.
        movieAdapter = new TvSeriesAdapter(currentDisplayedMovies);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(NUM_COLUMNS, StaggeredGridLayoutManager.VERTICAL);
        tvSeriesGrid.setLayoutManager(layoutManager);

        tvSeriesGrid.setAdapter(movieAdapter);

        // The grid itself takes no focus and lets its children take it first, so D-pad focus
        // always lands on a series item.
        tvSeriesGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        tvSeriesGrid.setFocusable(false);

        tvSeriesGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // A page is requested only when the last completely visible item is the last list
                // index, no page is loading and paging has not ended. Search paging and category
                // paging use separate counters.
                if (dataAvailable && !isLoading && layoutManager != null) {
                    // There is one entry per span. getLastVisibleItem takes the largest, so with
                    // spans reporting 13 and 12 and a list of 14 items, 13 equals 14 - 1 and the
                    // next page is requested.
                    int[] lastVisiblePositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
                    int lastVisibleItem = getLastVisibleItem(lastVisiblePositions);
                    if (lastVisibleItem != RecyclerView.NO_POSITION &&
                            lastVisibleItem == currentDisplayedMovies.size() - 1) {
                        if (isSearching) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount);
                        } else if (currentQuery.isEmpty()) {
                            if (currentCategory.equals("All")) {
                                pageCount++;
                                fetchMovieData(pageCount);
                            } else {
                                pageCount++;
                                // The country id is found from the tab's display name. An empty id
                                // means no country matched, and then no request is sent.
                                String countryId = getCountryIdForCurrentCategory();
                                if (!countryId.isEmpty()) {
                                    fetchTvSeriesByCountry(countryId, pageCount);
                                }
                            }
                        }
                    }
                }
            }
        });
        tvSeriesViewModel = new ViewModelProvider(this).get(TvSeriesViewModel.class);
        // LiveData sends the stored list once this activity starts observing and again on every
        // later change, so this can run before, between or after network pages.
        tvSeriesViewModel.getTvSeriesLiveData().observe(this, movieList -> {
            if (movieList != null) {
                // originalMovies is replaced with each emission, minus repeated ids, so clearing
                // the search later restores the newest stored list.
                originalMovies = removeDuplicates(movieList.getMovieList());

                if (!isSearching && currentCategory.equals("All")) {
                    // The stored list ends no page request: one still under way stays loading.
                    boolean pageLoading = isLoading;
                    // populateView sets isLoading to false, which is why the flag is saved just
                    // before and put back just after.
                    populateView(originalMovies);
                    isLoading = pageLoading;
                } else if (!isSearching && !currentCategory.equals("All")) {
                    filterMoviesByCategory(currentCategory);
                }
            }
        });
        if (genreFrameLayout != null) {
            // The genre tile opens GenreActivity. The check allows layouts that have no such tile.
            genreFrameLayout.setOnClickListener(v -> {
                Intent intent = new Intent(TvSeriesActivity.this, GenreActivity.class);
                startActivity(intent);
            });
        }

        // Clicking the search field starts voice input, or first asks for the microphone
        // permission.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition(v);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // At this point the field still holds its old text. This branch therefore runs
                // when the first character is typed into an empty field, and onTextChanged then
                // empties the grid again for the search.
                if (searchEditText.getText().toString().isEmpty()) {
                    clearSearchResults();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentQuery = s.toString();
                if (currentQuery.length() > 0) {
                    // Every keystroke with text restarts the search. resetPagination sets
                    // searchPageCount to 1, clears isLoading and dataAvailable's stop and cancels a
                    // search still running for the previous text, so the new query is not blocked
                    // by it and its reply is not listed. The list is emptied because performSearch
                    // only appends.
                    resetPagination();
                    isSearching = true;
                    currentDisplayedMovies.clear();
                    movieAdapter.notifyDataSetChanged();
                    performSearch(currentQuery, searchPageCount);
                } else {
                    // With the text gone, the grid is refilled from originalMovies.
                    // afterTextChanged then calls clearSearchResults, which also brings the tabs
                    // back.
                    resetPagination();
                    isSearching = false;
                    currentDisplayedMovies.clear();
                    currentDisplayedMovies.addAll(originalMovies);
                    movieAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field ends empty, clearSearchResults re-enables the tabs, resets
                // searchPageCount and shows the no-data layout if the restored list is empty.
                if (searchEditText.getText().toString().isEmpty()) {
                    clearSearchResults();
                }
            }
        });

        // Initial data fetch
        fetchCountryData();
    }
    /**
     * Runs on the grid's message queue so that the layout is current. If the target view is not
     * laid out yet, the grid scrolls toward it and tries once more after 300 ms. The new position
     * is saved only when focus actually lands, and positions outside the list are ignored.
     */
    private void requestFocusOnItem(int position) {
        if (position >= 0 && position < currentDisplayedMovies.size()) {
            tvSeriesGrid.post(() -> {
                View itemView = tvSeriesGrid.getLayoutManager().findViewByPosition(position);
                if (itemView != null) {
                    itemView.requestFocus();
                    lastFocusedPosition = position;
                    PreferenceUtils.saveLastFocusedPosition(this, position);
                } else {
                    tvSeriesGrid.smoothScrollToPosition(position);
                    tvSeriesGrid.postDelayed(() -> {
                        View delayedItemView = tvSeriesGrid.getLayoutManager().findViewByPosition(position);
                        if (delayedItemView != null) {
                            delayedItemView.requestFocus();
                            lastFocusedPosition = position;
                            PreferenceUtils.saveLastFocusedPosition(this, position);
                        }
                    }, 300);
                }
            });
        }
    }
    /**
     * Requests RECORD_AUDIO if it has not been granted. Otherwise it shows the soft keyboard for
     * the search field and starts the speech recognizer.
     */
    private void startVoiceRecognition(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO);
        } else {
            showKeyboard(view);
            // The recognizer reports back to onActivityResult, matched by REQUEST_SPEECH.
            startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), REQUEST_SPEECH);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard only as a hint; the input method may decline it.
     */
    void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // Only the first recognition result is used. For non-empty text, setText runs the
                // TextWatcher, which resets paging and starts the search. The performSearch call
                // below then returns at once because isLoading is already set.
                String spokenText = results.get(0);
                searchEditText.setText(spokenText);
                performSearch(spokenText, 1); // Start search from page 1
            }
        }
    }


    /**
     * Before the grid is hidden, the position of a focused grid child is stored; only direct
     * children of the grid count. Callers hide the loader before calling checkEmptyState, because
     * hiding it makes the grid visible again.
     */
    private void showLoading(boolean show) {
        if (show) {
            View focusedChild = getCurrentFocus();
            if (focusedChild != null && focusedChild.getParent() == tvSeriesGrid) {
                // Store the position of the currently focused item
                lastFocusedPosition = tvSeriesGrid.getChildAdapterPosition(focusedChild);
                PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
            }
            shimmerLayout.setVisibility(View.VISIBLE);
            tvSeriesGrid.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            isNoDataLayoutVisible = false;
        } else {
            shimmerLayout.setVisibility(View.GONE);
            tvSeriesGrid.setVisibility(View.VISIBLE);
            // Restore focus after loading
            restoreFocusAfterLoading();
        }
    }

    /**
     * Switches between the no-data layout and the grid and records the choice for
     * restoreFocusAfterLoading.
     */
    private void checkEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noDataLayout.setVisibility(View.VISIBLE);
            tvSeriesGrid.setVisibility(View.GONE);
            isNoDataLayoutVisible = true;
        } else {
            noDataLayout.setVisibility(View.GONE);
            tvSeriesGrid.setVisibility(View.VISIBLE);
            isNoDataLayoutVisible = false;
        }
    }

    /**
     * Returns the largest position across spans, starting from 0. An array holding only
     * NO_POSITION (-1) entries gives 0, and so does a null array.
     */
    private int getLastVisibleItem(int[] lastVisiblePositions) {
        int maxPosition = 0;
        if (lastVisiblePositions != null) {
            for (int pos : lastVisiblePositions) {
                if (pos > maxPosition) {
                    maxPosition = pos;
                }
            }
            return maxPosition;
        }
        return 0;
    }

    /**
     * With no network, ErrorActivity opens and this activity finishes. A 200 reply with countries
     * fills countryList, builds the tabs and loads page pageCount, which is 1 at start-up. Any
     * other reply, or an empty list, loads no series. A network failure still loads the first page
     * of all series.
     */
    public void fetchCountryData() {
        NetworkInst networkInst = new NetworkInst(this);
        if (!networkInst.isNetworkAvailable()) {
            Intent errIntent = new Intent(this, ErrorActivity.class);
            startActivity(errIntent);
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<List<CountryModel>> call = apiService.getAllCountry();
        call.enqueue(new Callback<List<CountryModel>>() {
            @Override
            public void onResponse(Call<List<CountryModel>> call, Response<List<CountryModel>> response) {
                if (response.code() == 200) {
                    Log.e(TAG, "Country Response: " + response.code());
                    List<CountryModel> countries = response.body();
                    if (countries != null && !countries.isEmpty()) {
                        countryList.clear();
                        countryList.addAll(countries);
                        setupTabs();
                        // Initially load all movies
                        fetchMovieData(pageCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CountryModel>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TvSeriesActivity.this, "Failed to load countries", Toast.LENGTH_SHORT).show();
                // Even if countries fail, try to load all movies
                fetchMovieData(pageCount);
            }
        });
    }

    /**
     * Takes the same isLoading and dataAvailable gate as the other loaders. The reply is read
     * along data, then details, then data. Each element becomes a Movie through Gson; repeated ids
     * are dropped and only series whose getisFree() is 0 are kept. For example, 10 elements with 2
     * repeats and 3 non-zero flags leave 5. Page 1 replaces the grid and later pages append; a
     * page with nothing left ends paging.
     */
    private void fetchTvSeriesByCountry(String countryId, final int page) {
        if (isLoading || !dataAvailable) {
            return;
        }
        isLoading = true;
        showLoading(true);
        NetworkInst networkInst = new NetworkInst(this);
        if (!networkInst.isNetworkAvailable()) {
            // Both the flag and the loader are reset before leaving for ErrorActivity.
            isLoading = false;
            showLoading(false);
            Intent errIntent = new Intent(this, ErrorActivity.class);
            startActivity(errIntent);
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getTVSeriesByCountry(countryId, page);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isLoading = false;
                showLoading(false);
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "onResponse (Page " + page + "): " + response.body());
                    JsonObject data = response.body().getAsJsonObject("data");
                    JsonObject tvSeriesDetails = data.getAsJsonObject("details");
                    JsonArray tvSeriesData = tvSeriesDetails.getAsJsonArray("data");
                    Gson gson = new Gson();
                    List<Movie> fetchedMovies = new ArrayList<>();
                    List<CountryModel> tempCountryList = new ArrayList<>();
                    for (JsonElement movieElement : tvSeriesData) {
                        Movie movie = gson.fromJson(movieElement, Movie.class);
                        fetchedMovies.add(movie);
                    }

                    final List<Movie> processedMovies = removeDuplicates(fetchedMovies);
                    if (processedMovies != null) {
                        List<Movie> movieList = new ArrayList<>();
                        for (Movie movie : processedMovies) {
                            if (movie.getisFree() == 0) {
                                movieList.add(movie);
                            }
                        }
                        if (!movieList.isEmpty()) {
                            if (page == 1) {
                                currentDisplayedMovies.clear();
                                currentDisplayedMovies.addAll(movieList);
                                checkEmptyState(false);
                                movieAdapter.notifyDataSetChanged();
                            } else {
                                // Appended rows are announced as a range. With 20 shown and 8 new,
                                // rows 20 to 27 are inserted.
                                int previousSize = currentDisplayedMovies.size();
                                currentDisplayedMovies.addAll(movieList);
                                checkEmptyState(false);
                                movieAdapter.notifyItemRangeInserted(previousSize, movieList.size());
                            }
                        } else {
                            dataAvailable = false;
                            if (page == 1) {
                                checkEmptyState(true);
                            }
                        }
                    } else {
                        dataAvailable = false;
                        if (page == 1) {
                            checkEmptyState(true);
                        }
                    }
                } else {
                    // A non-200 reply or a missing body goes to onDataLoaded(null). That ends
                    // paging, and shows the empty layout only while pageCount is 1.
                    onDataLoaded(null); // Handle error case
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isLoading = false;
                showLoading(false);
                t.printStackTrace();
                // Only a failed first page empties the list; a later one keeps the pages shown and
                // ends paging.
                if (page == 1) {
                    currentDisplayedMovies.clear();
                    movieAdapter.notifyDataSetChanged();
                    checkEmptyState(true);
                } else {
                    dataAvailable = false;
                }
                Toast.makeText(TvSeriesActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared end point for a page. It clears the loading state, then either ends paging (with the
     * empty layout on page 1) or hands the list to populateView and hides the empty layout.
     */
    private void onDataLoaded(List<Movie> moviesList) {
        isLoading = false;
        showLoading(false);

        if (moviesList == null || moviesList.isEmpty()) {
            dataAvailable = false;
            if (pageCount == 1) {
                checkEmptyState(true);
            }
            return;
        }

        // Process the loaded data
        populateView(moviesList);
        checkEmptyState(false);
    }

    /**
     * Refills the grid from the ViewModel list without duplicates, shows the tabs again and
     * restarts search paging from page 1. The empty layout reflects the restored list.
     */
    private void clearSearchResults() {
        currentDisplayedMovies.clear();
        currentDisplayedMovies.addAll(removeDuplicates(originalMovies));
        movieAdapter.notifyDataSetChanged();
        enableTabs(true);
        searchPageCount = 1;
        checkEmptyState(currentDisplayedMovies.isEmpty());
        highlightCurrentTab();
    }

    /**
     * Each tab is disabled and dimmed to half opacity, or restored to full. The whole bar is
     * swapped with the spacer inside the loop, so with no tabs neither one changes visibility.
     */
    private void enableTabs(boolean enabled) {
        for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
            View tabView = tabBarLayout.getChildAt(i);
            tabView.setEnabled(enabled);
            tabView.setAlpha(enabled ? 1.0f : 0.5f);
            if(enabled) {
                tabBarSpacer.setVisibility(View.GONE);
                tabBarLayout.setVisibility(View.VISIBLE);
            }else {
                tabBarLayout.setVisibility(View.GONE);
                tabBarSpacer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shares the loader gate, hides the tabs and sends the "tv_show" search for one page. Results
     * are only ever appended here, which is why callers empty the list before page 1. An empty
     * page ends search paging, and shows the empty layout only when page 1 finds nothing on
     * screen.
     */
    private void performSearch(String query, final int currentPage) {
        if (isLoading || !dataAvailable) {
            return;
        }
        isLoading = true;
        enableTabs(false);
        dataAvailable = true;
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.getSearchData(query, currentPage, "tv_show");
        // Kept so that resetPagination can cancel this request if the text changes before it
        // returns.
        searchCall = call;

        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                isLoading = false;
                Log.e(TAG, "Search Response Code (Page " + currentPage + "): " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    Gson gson = new Gson();
                    // getData() is turned back into JSON and read again as a SearchResponse, so
                    // its fields are mapped by SearchResponse's Gson names.
                    String jsonResponse = gson.toJson(response.body().getData());
                    SearchResponse searchData = gson.fromJson(jsonResponse, SearchResponse.class);
                    List<Movie> newMovies = searchData.getSearchedData().getData();
                    if (newMovies != null && !newMovies.isEmpty()) {
                        int previousSize = currentDisplayedMovies.size();
                        currentDisplayedMovies.addAll(newMovies);
                        checkEmptyState(false); // Hide no data layout
                        // With 14 results shown and 7 new ones, rows 14 to 20 are inserted.
                        movieAdapter.notifyItemRangeInserted(previousSize, newMovies.size());
                    } else {
                        if (currentPage == 1 && currentDisplayedMovies.isEmpty()) {
                            checkEmptyState(true); // Show no data layout only on first empty page
                        }
                        dataAvailable = false;
                    }
                } else {
                    Log.e(TAG, "Search Response Error Body: " + response.errorBody());
                    Log.e(TAG, "Search Response Message: " + response.message());
                    // If the first page fails, clearSearchResults then overrides this empty layout
                    // based on the restored list. On a later page the layout stays and paging
                    // ends.
                    checkEmptyState(true); // Show no data layout on API error
                    if (currentPage == 1) {
                        // Revert to the original list if the first search fails
                        clearSearchResults();
                    } else {
                        dataAvailable = false;
                    }
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                if (call.isCanceled()) return; // the text changed: a newer search owns the list
                isLoading = false;
                Log.e(TAG, "Search API Error (Page " + currentPage + "): " + t.getMessage());
                Toast.makeText(TvSeriesActivity.this, R.string.searcError_message, Toast.LENGTH_SHORT).show();
                // checkEmptyState(true) runs first, and clearSearchResults then sets the final
                // state from the refilled list.
                if (currentPage == 1) {
                     checkEmptyState(true); // Show no data layout on first failure
                    clearSearchResults(); // Revert to original state on API error
                } else {
                    dataAvailable = false;
                }
            }
        });
    }

    /**
     * Rebuilds the bar from countryList. "All" gets tag 0 and country i gets tag i + 1, and each
     * click passes that tag to handleTabClick. For example, with countries A and B, clicking B
     * passes 2 and selects countryList.get(1).
     */
    private void setupTabs() {
        // Clear existing views
        tabBarLayout.removeAllViews();

        // Add "All" button
        Button allButton = (Button) LayoutInflater.from(this).inflate(R.layout.tab_item, tabBarLayout, false);
        allButton.setText("All");
        allButton.setTag(0);
        allButton.setOnClickListener(v -> handleTabClick(0));
        tabBarLayout.addView(allButton);
        tabBarLayout.requestFocus();
        // Add category buttons
        for (int i = 0; i < countryList.size(); i++) {
            CountryModel country = countryList.get(i);
            Button button = (Button) LayoutInflater.from(this).inflate(R.layout.tab_item, tabBarLayout, false);
            button.setText(country.getName());
            button.setTag(i + 1);
            int tabPosition = i + 1; // Tag 0 is for "All"
            button.setOnClickListener(v -> handleTabClick(tabPosition));
            tabBarLayout.addView(button);
        }
        highlightCurrentTab();
    }

    /**
     * setText("") runs the TextWatcher's empty branch. resetPagination there clears isLoading and
     * cancels a running search, so the page-1 fetch below is not blocked. The fields are then set
     * again and the all-series or country page 1 is requested.
     */
    private void handleTabClick(int position) {
        lastFocusedTabPosition = position;
        highlightCurrentTab();
        if (position == 0) {
            // "All" tab
            searchEditText.setText("");
            currentQuery = "";
            isSearching = false;
            dataAvailable = true;
            // Pointing back at movies keeps the grid bound to the adapter's list.
            currentDisplayedMovies = movies;
            currentCategory = "All";
            pageCount = 1; // Reset page count for fetching all
            fetchMovieData(pageCount);
        } else {
            CountryModel selectedCountry = countryList.get(position - 1);
            searchEditText.setText("");
            currentQuery = "";
            isSearching = false;
            dataAvailable = true; // Assume data is available for a new category
            currentDisplayedMovies = movies;
            currentCategory = selectedCountry.getName();
            pageCount = 1; // Reset page count for the new category
            fetchTvSeriesByCountry(selectedCountry.getCountryId(), pageCount);
        }
    }

    /**
     * Marks as selected the tab whose tag equals lastFocusedTabPosition. Children that are not
     * Buttons, or have no tag, are left alone.
     */
    private void highlightCurrentTab() {
        if (tabBarLayout != null) {
            for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
                View tab = tabBarLayout.getChildAt(i);
                if (tab instanceof Button && tab.getTag() != null) {
                    int tabPos = (int) tab.getTag();
                    tab.setSelected(tabPos == lastFocusedTabPosition);
                }
            }
        }
    }

    private void filterMoviesByCategory(String category) {
        // A country tab keeps the series fetched for it: stored series carry no country to filter by
        List<Movie> shownMovies = new ArrayList<>(currentDisplayedMovies);
        currentDisplayedMovies.clear();
        if (category.equals("All")) {
            currentDisplayedMovies.addAll(removeDuplicates(originalMovies));
        } else {
            List<Movie> filteredMovies = new ArrayList<>(shownMovies);
            currentDisplayedMovies.addAll(removeDuplicates(filteredMovies));
        }

        movieAdapter.notifyDataSetChanged();
        checkEmptyState(currentDisplayedMovies.isEmpty());
    }

    /**
     * Takes the loader gate and shows the loader. The reply is read from data.shows.data for
     * series and data.filter.country for countries. A non-200 reply only hides the loader. An
     * empty page ends paging, and shows the empty layout only on page 1 with nothing shown. Series
     * are shown only while no search is running.
     */
    public void fetchMovieData(final int page) {
        if (isLoading || !dataAvailable) {
            return; // Prevent multiple simultaneous requests or if no more data is available
        }
        isLoading = true;
        showLoading(true);
        NetworkInst networkInst = new NetworkInst(this);
        if (!networkInst.isNetworkAvailable()) {
            // With no network this activity finishes right away, so only the flag is reset before
            // leaving.
            isLoading = false;
            Intent errIntent = new Intent(this, ErrorActivity.class);
            startActivity(errIntent);
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getTvSeries(page);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isLoading = false;
                showLoading(false);
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "onResponse (Page " + page + "): " + response.code());
                    JsonObject data = response.body().getAsJsonObject("data");
                    JsonObject movieList = data.getAsJsonObject("shows");
                    JsonObject filterData = data.getAsJsonObject("filter");
                    JsonArray movieData = movieList.getAsJsonArray("data");
                    JsonArray categoryData = filterData.getAsJsonArray("country");
                    Gson gson = new Gson();
                    List<Movie> fetchedMovies = new ArrayList<>();
                    List<CountryModel> tempCountryList = new ArrayList<>();

                    for (JsonElement movieElement : movieData) {
                        Movie movie = gson.fromJson(movieElement, Movie.class);
                        fetchedMovies.add(movie);
                    }

                    for (JsonElement countryElement : categoryData) {
                        CountryModel country = gson.fromJson(countryElement, CountryModel.class);
                        tempCountryList.add(country);
                    }

                    // Countries from each response replace countryList, and the tab bar is rebuilt
                    // from it.
                    countryList.clear();
                    countryList.addAll(tempCountryList);
                    setupTabs();

                    if (fetchedMovies.isEmpty()) {
                        dataAvailable = false;
                        if (page == 1 && currentDisplayedMovies.isEmpty()) {
                            checkEmptyState(true);
                        }
                    } else {
                        if (!isSearching) { // Only populate if not in search mode
                            // populateView decides between replacing and appending by the
                            // pageCount field, not by page.
                            populateView(fetchedMovies);
                            checkEmptyState(false);
                        }
                    }
                }
                showLoading(false);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isLoading = false;
                showLoading(false);
                t.printStackTrace();
                // Only a failed first page empties the list; a later one keeps the pages shown and
                // ends paging.
                if (page == 1) {
                    currentDisplayedMovies.clear();
                    movieAdapter.notifyDataSetChanged();
                    checkEmptyState(true);
                } else {
                    dataAvailable = false;
                }
                Toast.makeText(TvSeriesActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the loading state and hides the loader. On page 1 the grid is replaced; on later
     * pages only ids not already shown are appended. For example, 14 shown and a page of 7 with 2
     * known ids inserts 5 at row 14. An empty input ends paging and, on page 1, empties the grid
     * and shows the no-data layout.
     */
    private void populateView(final List<Movie> moviesList) {
        isLoading = false;
        showLoading(false);
        if (moviesList != null && !moviesList.isEmpty()) {
            List<Movie> uniqueMovies = removeDuplicates(moviesList);
            if (pageCount == 1) {
                currentDisplayedMovies.clear();
                currentDisplayedMovies.addAll(uniqueMovies);
                movieAdapter.notifyDataSetChanged();
            } else {
                List<Movie> newMovies = new ArrayList<>();
                for (Movie newMovie : uniqueMovies) {
                    if (!isMovieAlreadyAdded(newMovie)) {
                        newMovies.add(newMovie);
                    }
                }
                if (!newMovies.isEmpty()) {
                    int previousSize = currentDisplayedMovies.size();
                    currentDisplayedMovies.addAll(newMovies);
                    movieAdapter.notifyItemRangeInserted(previousSize, newMovies.size());
                }
            }
            checkEmptyState(false);
        } else {
            dataAvailable = false;
            if (pageCount == 1) {
                currentDisplayedMovies.clear();
                movieAdapter.notifyDataSetChanged();
                checkEmptyState(true);
            }
        }
    }

    /**
     * Linear scan of the shown list that compares getVideosId() with equals.
     */
    private boolean isMovieAlreadyAdded(Movie newMovie) {
        for (Movie existingMovie : currentDisplayedMovies) {
            if (existingMovie.getVideosId().equals(newMovie.getVideosId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first Movie for each getVideosId() value and keeps the order, always returning a
     * new list; null gives an empty list. For example, ids 5, 7, 5, 9 give 5, 7, 9.
     */
    private List<Movie> removeDuplicates(List<Movie> moviesList) {
        if (moviesList == null) return new ArrayList<>();

        List<Movie> uniqueList = new ArrayList<>();
        Set<Object> seenIds = new HashSet<>();
        for (Movie movie : moviesList) {
            if (!seenIds.contains(movie.getVideosId())) {
                uniqueList.add(movie);
                seenIds.add(movie.getVideosId());
            }
        }
        return uniqueList;
    }

    /**
     * Matches by display name and returns the id of the first match. An empty string means no
     * match, for example while currentCategory is "All".
     */
    private String getCountryIdForCurrentCategory() {
        for (CountryModel country : countryList) {
            if (country.getName().equals(currentCategory)) {
                return country.getCountryId();
            }
        }
        return "";
    }

    /**
     * isLoading is cleared too, so the next request is not blocked by one from before the reset,
     * and a search still under way is cancelled.
     */
    private void resetPagination() {
        pageCount = 1;
        searchPageCount = 1;
        dataAvailable = true;
        isLoading = false;
        if (searchCall != null) searchCall.cancel();
    }
    /**
     * Only a focused view that is a direct child of the grid is saved; focus on the tabs or the
     * search field leaves the saved value as it is.
     */
    private void saveCurrentFocus() {
    View focusedChild = getCurrentFocus();
    if (focusedChild != null && focusedChild.getParent() == tvSeriesGrid) {
        lastFocusedPosition = tvSeriesGrid.getChildAdapterPosition(focusedChild);
        PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
    }
}

    /**
     * Posted so that it runs after the grid's layout pass. If the saved position is laid out, it
     * is focused, unless the no-data layout is showing; then the tab bar's focused child is
     * focused instead. Otherwise the grid scrolls to the position and retries after 300 ms,
     * falling back to the first visible item of the first span. A saved position outside the list,
     * such as 40 with 21 shown, moves focus to item 0.
     */
    private void restoreFocusAfterLoading() {
        tvSeriesGrid.post(() -> {
            if (lastFocusedPosition >= 0 && lastFocusedPosition < currentDisplayedMovies.size()) {
                // Try to restore to the last focused position
                View itemToFocus = tvSeriesGrid.getLayoutManager().findViewByPosition(lastFocusedPosition);
                if (itemToFocus != null) {
                    if (isNoDataLayoutVisible) {
                        View currentTab = tabBarLayout.getFocusedChild();
                        if (currentTab != null) {
                            currentTab.requestFocus();
                        }
                    } else {
                        itemToFocus.requestFocus();
                    }
                } else {
                    // If the last focused item is not visible, scroll to it and restore focus
                    tvSeriesGrid.smoothScrollToPosition(lastFocusedPosition);
                    tvSeriesGrid.postDelayed(() -> {
                        View delayedItem = tvSeriesGrid.getLayoutManager().findViewByPosition(lastFocusedPosition);
                        if (delayedItem != null) {
                            delayedItem.requestFocus();
                        } else {
                            // If even after smooth scroll the item is not found, focus the first visible item
                            if (!currentDisplayedMovies.isEmpty()) {
                                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) tvSeriesGrid.getLayoutManager();
                                if (layoutManager != null) {
                                    int[] firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);
                                    if (firstVisiblePositions != null && firstVisiblePositions.length > 0) {
                                        View firstVisibleItem = layoutManager.findViewByPosition(firstVisiblePositions[0]);
                                        if (firstVisibleItem != null) {
                                            firstVisibleItem.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                    }, 300); // Delay to allow smooth scrolling
                }
            } else {
                // If the last focused position is invalid or no movies, focus the first item
                if (!currentDisplayedMovies.isEmpty()) {
                    requestFocusOnItem(0);
                }
            }
        });
    }

    /**
     * While loading, the four D-pad arrows are swallowed. With the grid focused, down jumps
     * NUM_COLUMNS items if that index exists and otherwise moves one item. With 12 items, 3 goes
     * to 10 and 8 goes to 9. Up jumps back NUM_COLUMNS from index 7 or higher, otherwise one item,
     * so 9 goes to 2 and 4 goes to 3.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isLoading && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true; // Consume the event if loading
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (tvSeriesGrid.hasFocus()) {
                    if (lastFocusedPosition < currentDisplayedMovies.size() - 1) {
                        if(currentDisplayedMovies.size() > lastFocusedPosition + NUM_COLUMNS){
                            requestFocusOnItem(lastFocusedPosition + NUM_COLUMNS);
                        }else{
                            requestFocusOnItem(lastFocusedPosition + 1);
                        }
                        // Returning true keeps the system from running its own focus search after
                        // the custom move.
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (tvSeriesGrid.hasFocus()) {
                    // At index 0, up is left to the default handling, which can move focus out of
                    // the grid.
                    if (lastFocusedPosition > 0) {
                        if(lastFocusedPosition >= NUM_COLUMNS){
                            requestFocusOnItem(lastFocusedPosition - NUM_COLUMNS);
                        }else{
                            requestFocusOnItem(lastFocusedPosition - 1);
                        }
                        return true;
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // All key-ups are swallowed while a page is loading, matching the D-pad key-downs
        // swallowed in onKeyDown.
        if (isLoading) {
            return true; // Consume the event if loading
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The focused position is persisted before the activity leaves the foreground, so onResume
        // can put focus back.
        saveCurrentFocus();
    }
    @Override
    protected void onResume() {
        super.onResume();
        restoreFocusAfterLoading();
    }
    /**
     * Binds Movie rows to the grid. It keeps the list it was built with, the shared
     * currentDisplayedMovies list, so it sees every change made in place.
     */
    private class TvSeriesAdapter extends RecyclerView.Adapter<TvSeriesAdapter.MovieViewHolder> {

        private List<Movie> movies;

        TvSeriesAdapter(List<Movie> movies) {
            this.movies = movies;
        }

        @NonNull
        @Override
        public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_series_item, parent, false);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
            Movie movie = movies.get(position);

            // The placeholder shows while the poster loads and also if the load fails.
            Picasso.get().load(movie.getThumbnailUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(holder.moviePoster, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
            // "Premium" when both getisFree() and getIsRental() are 0, "Rent" when getIsRental()
            // is not 0, and no badge otherwise. The hide branch is needed because recycled holders
            // keep the previous row's badge.
            if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                holder.videoBadge.setText("Premium");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else if (movie.getIsRental() != 0) {
                holder.videoBadge.setText("Rent");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }
            // Focus saves the item's current adapter position and, within the last three rows of
            // the list, asks for the next page. With 21 items, focusing index 18 triggers a load.
            // The check uses the position captured when the row was bound.
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.movie_item_background);
                    lastFocusedPosition = holder.getAdapterPosition();
                    PreferenceUtils.saveLastFocusedPosition(TvSeriesActivity.this, lastFocusedPosition);

                    // Only isLoading is checked here; the loader methods also return early once
                    // dataAvailable is false.
                    if (position >= movies.size() - 3 && !isLoading) {
                        if (isSearching) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount);
                        } else if (currentCategory.equals("All")) {
                            pageCount++;
                            fetchMovieData(pageCount);
                        } else {
                            pageCount++;
                            String countryId = getCountryIdForCurrentCategory();
                            if (!countryId.isEmpty()) {
                                fetchTvSeriesByCountry(countryId, pageCount);
                            }
                        }
                    }
                } else {
                    // Losing focus clears the highlight background.
                    v.setBackground(null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        class MovieViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            ImageView moviePoster;
            TextView videoBadge;

            MovieViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_right_text);

                // Reads the adapter position at click time, so the opened series matches the row
                // as it is now.
                itemView.setOnClickListener(v -> openTvSeriesDetails(movies.get(getAdapterPosition())));
            }

            /**
             * Passes the series id, the TVSERIES type and the thumbnail URL to
             * TVSeriesDetailsActivity. A ChangeBounds with resize clipping turned off is set as
             * this window's shared-element enter and return transition.
             */
            private void openTvSeriesDetails(Movie movie) {
                Intent intent = new Intent(TvSeriesActivity.this, TVSeriesDetailsActivity.class);
                intent.putExtra("videosId", movie.getVideosId());
                intent.putExtra("type", TVSERIES);
                intent.putExtra("thumbImage", movie.getThumbnailUrl());
                ImageView sharedImageView = itemView.findViewById(R.id.movie_poster);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        TvSeriesActivity.this, sharedImageView, VideoDetailsFragment.TRANSITION_NAME);
                options.toBundle();
                ChangeBounds transition = new ChangeBounds();
                transition.setResizeClip(false);
                TvSeriesActivity.this.getWindow().setSharedElementEnterTransition(transition);
                TvSeriesActivity.this.getWindow().setSharedElementReturnTransition(transition);
                TvSeriesActivity.this.startActivity(intent);
            }
        }
    }
}
