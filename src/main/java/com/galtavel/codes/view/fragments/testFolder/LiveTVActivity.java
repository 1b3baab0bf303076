/*
 * Shows a paged grid of live TV channels built for D-pad navigation, with category tabs, text and
 * voice search, and access checks before playback. fetchTvData loads the unfiltered list and, on
 * page 1, builds the tabs from the returned categories; fetchTvDataWithCategory and performSearch
 * feed the same grid. More pages are requested when the last item is fully visible or when focus
 * reaches one of the last three cards. The three loaders share isLoading and dataAvailable as a
 * gate: a loader returns at once while a request is marked in flight or after paging has ended.
 * currentDisplayedChannels is the one list the adapter reads, so each loader edits it in place and
 * then notifies the adapter, while the focused position is saved to preferences and restored after
 * loads and on resume.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.database.live_tv.LiveTvViewModel;
import com.galtavel.codes.model.CategoryModel;
import com.galtavel.codes.model.Channel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.SearchResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.PlayerActivity;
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

public class LiveTVActivity extends BaseActivity {

    private static final String TAG = LiveTVActivity.class.getSimpleName();
    /**
     * Columns in the grid; onKeyDown also uses this count to move focus one row up or down.
     */
    private static final int NUM_COLUMNS = 7;
    /**
     * Request code that onActivityResult matches against the speech recognizer's reply.
     */
    private static final int REQUEST_SPEECH = 0x10;
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;

    private ChannelAdapter channelAdapter;
    private RecyclerView channelGrid;
    private FrameLayout genreFrameLayout;
    private LinearLayout tabBarLayout;
    private LinearLayout noDataLayout;
    private EditText searchEditText;
    /**
     * Next page of the category or unfiltered list; searchPageCount plays the same role for
     * search. resetPagination puts both back to 1.
     */
    private int pageCount = 1;
    private int searchPageCount = 1;
    /**
     * Set to false once a page comes back empty or a later page fails; each loader returns at once
     * while it is false, so paging stays stopped until resetPagination or a category tab click
     * sets it true again.
     */
    private boolean dataAvailable = true;
    private boolean isSearching = false;
    private List<Channel> channels = new ArrayList<>();
    /**
     * Starts as the same list object as channels and is only ever reassigned to channels, so it
     * stays the list the adapter was built with.
     */
    private List<Channel> currentDisplayedChannels = channels;
    /**
     * Channels from the LiveTvViewModel with duplicate ids removed; clearing the search refills
     * the grid from this list.
     */
    private List<Channel> originalChannels = new ArrayList<>();
    private List<CategoryModel> categoryList = new ArrayList<>();
    private String currentQuery = "";
    /**
     * Name of the selected category tab, or "All"; getCategoryIdForCurrentCategory maps the name
     * back to an id when later pages are requested.
     */
    private String currentCategory = "All";
    private View shimmerLayout;
    /**
     * True while a request is in flight; the loaders, the key handlers and the focus-triggered
     * paging all check it.
     */
    private boolean isLoading = false;
    private Call<ParsedResponse> searchCall; // the search last sent
    /**
     * Tag of the selected tab: 0 for All, and i + 1 for categoryList[i].
     */
    private int lastFocusedTabPosition = 0;
    private int lastFocusedPosition = 0;
    public static final String LIVETV = "livetv";
    /**
     * Records whether checkEmptyState last showed the no-data layout; restoreFocusAfterLoading
     * reads it to decide where focus goes.
     */
    private boolean isNoDataLayoutVisible = false;
    /**
     * Screen slot passed in the "screen_position" extra; when it is not -1, picking a channel
     * returns the choice to the caller instead of opening the player.
     */
    private int selectedScreenPosition = -1;
    private View tabBarSpacer;
    private LiveTvViewModel tvViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedScreenPosition = getIntent().getIntExtra("screen_position", -1);

        setContentView(R.layout.activity_live_tv);
        // The saved grid focus position, so restoreFocusAfterLoading can return to the same card.
        lastFocusedPosition = PreferenceUtils.getLastFocusedPosition(this);
        // Initialize views
        searchEditText = findViewById(R.id.searchEditText);
        tabBarLayout = findViewById(R.id.tabBarLayout);
        tabBarSpacer = findViewById(R.id.tabBarSpacer);
        // The spacer stands in for the tab bar only while enableTabs(false) hides the bar during a
        // search.
        tabBarSpacer.setVisibility(View.GONE);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        noDataLayout = findViewById(R.id.no_data_layout);
        genreFrameLayout = findViewById(R.id.genreFrameLayout);
        channelGrid = findViewById(R.id.movie_grid);

        // The adapter keeps this list reference, so each loader updates the grid by editing
        // currentDisplayedChannels in place and then calling a notify method.
        channelAdapter = new ChannelAdapter(currentDisplayedChannels);

        // Setup grid
        GridLayoutManager layoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        channelGrid.setLayoutManager(layoutManager);
        channelGrid.setAdapter(channelAdapter);

        // The grid itself takes no focus and lets its item views take it, so D-pad focus lands on
        // channel cards.
        channelGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        channelGrid.setFocusable(false);

        channelGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                if (dataAvailable && !isLoading && lm != null) {
                    int lastVisible = lm.findLastCompletelyVisibleItemPosition();
                    // The next page is requested only when no page is loading and the very last
                    // item is fully visible.
                    // With 21 items, that is position 20. A non-empty query with isSearching false
                    // requests nothing.
                    if (lastVisible != RecyclerView.NO_POSITION && lastVisible == currentDisplayedChannels.size() - 1) {
                        if (isSearching) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount);
                        } else {
                            if (currentQuery.isEmpty()) {
                                if (currentCategory.equals("All")) {
                                    pageCount++;
                                    fetchTvData(pageCount);
                                } else {
                                    pageCount++;
                                    String catId = getCategoryIdForCurrentCategory();
                                    // An empty id means no loaded category has the current name;
                                    // in that case no request is sent.
                                    if (!catId.isEmpty()) {
                                        fetchTvDataWithCategory(catId, pageCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Search box
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               // Reads the text as it is before the edit, so the results are cleared when typing
               // starts from an empty box.
               if (searchEditText.getText().toString().isEmpty()) {
                    clearSearchResults();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit restarts the search at page 1. resetPagination clears isLoading and
                // dataAvailable first and cancels an older search, so performSearch's guard does
                // not drop the new query because of that request and its reply is not listed.
                currentQuery = s.toString();
                if (currentQuery.length() > 0) {
                    resetPagination();
                    isSearching = true;
                    // A new query replaces what was shown; performSearch then appends its results
                    // into the emptied list.
                    currentDisplayedChannels.clear();
                    channelAdapter.notifyDataSetChanged();
                    performSearch(currentQuery, searchPageCount);
                } else {
                    resetPagination();
                    isSearching = false;
                    // Emptied text brings back the ViewModel channels without sending a new
                    // request.
                    currentDisplayedChannels.clear();
                    currentDisplayedChannels.addAll(originalChannels);
                    channelAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box also re-enables the tabs and resets search paging through
                // clearSearchResults.
                if (searchEditText.getText().toString().isEmpty()) {
                    clearSearchResults();
                }
            }
        });

        // A click on the search box starts voice input rather than only focusing the field.
        searchEditText.setOnClickListener(view -> startVoiceRecognition(view));
        tvViewModel = new ViewModelProvider(this).get(LiveTvViewModel.class);
        // Each ViewModel update replaces originalChannels rather than merging into it; the grid
        // only shows these channels when a search is cleared.
        tvViewModel.getLiveTvLiveData().observe(this, list -> originalChannels = removeDuplicates(list));
        // First load of the unfiltered list; page 1 also builds the category tabs.
        fetchTvData(pageCount);
    }

    /**
     * Moves focus to an adapter position and saves that position, but only when it lies inside the
     * current list.
     */
    private void requestFocusOnItem(int position) {
        if (position < 0 || position >= currentDisplayedChannels.size()) return;

        // Posted so the view lookup runs after any pending layout.
        channelGrid.post(() -> {
            View child = channelGrid.getLayoutManager().findViewByPosition(position);
            if (child != null) {
                child.requestFocus();
                lastFocusedPosition = position;
                PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
            } else {
                // A position that is not laid out yet is scrolled to and tried once more after 300
                // ms; if it is still missing, focus stays where it was.
                channelGrid.smoothScrollToPosition(position);
                channelGrid.postDelayed(() -> {
                    View delayedChild = channelGrid.getLayoutManager().findViewByPosition(position);
                    if (delayedChild != null) {
                        delayedChild.requestFocus();
                        lastFocusedPosition = position;
                        PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
                    }
                }, 300);
            }
        });
    }

    /**
     * Without the microphone permission this only asks for it; recognition does not start until
     * the search box is clicked again after the grant.
     */
    private void startVoiceRecognition(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSION_REQUEST_RECORD_AUDIO);
        } else {
            showKeyboard(view);
            // Uses the free-form speech model; the reply arrives in onActivityResult under
            // REQUEST_SPEECH.
            startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), REQUEST_SPEECH);
        }
    }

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
            // An empty result array counts as a denial; a grant shows nothing.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty()) {
                // Only the first match is used.
                String spokenText = matches.get(0);
                // For non-empty text, setText runs the TextWatcher first, which starts the page-1
                // search and sets isLoading; while that request is in flight, this call returns at
                // performSearch's guard.
                searchEditText.setText(spokenText);
                performSearch(spokenText, 1);
            }
        }
    }

    /**
     * The parameter shadows the isLoading field and only chooses which layout to show.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            View currentFocus = getCurrentFocus();
            // Only a direct child of the grid counts as grid focus, so focus on the tab bar or the
            // search box is not saved.
            if (currentFocus != null && currentFocus.getParent() == channelGrid) {
                lastFocusedPosition = channelGrid.getChildAdapterPosition(currentFocus);
                PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
            }
            shimmerLayout.setVisibility(View.VISIBLE);
            channelGrid.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            isNoDataLayoutVisible = false;
        } else {
            shimmerLayout.setVisibility(View.GONE);
            channelGrid.setVisibility(View.VISIBLE);
            restoreFocusAfterLoading();
        }
    }

    /**
     * Swaps the grid for the no-data layout, or back again, and records the choice in
     * isNoDataLayoutVisible.
     */
    private void checkEmptyState(boolean isEmpty) {
        if (isEmpty) {
            isNoDataLayoutVisible = true;
            noDataLayout.setVisibility(View.VISIBLE);
            channelGrid.setVisibility(View.GONE);
        } else {
            isNoDataLayoutVisible = false;
            noDataLayout.setVisibility(View.GONE);
            channelGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads one page of a single category by id; page 1 replaces the grid and later pages append
     * to it.
     */
    private void fetchTvDataWithCategory(String categoryId, int page) {
        if (isLoading || !dataAvailable) return;
        isLoading = true;
        showLoading(true);

        // With no network, the activity opens ErrorActivity and closes itself instead of sending
        // the request.
        NetworkInst networkInst = new NetworkInst(this);
        if (!networkInst.isNetworkAvailable()) {
            isLoading = false;
            showLoading(false);
            Intent intent = new Intent(LiveTVActivity.this, ErrorActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getLiveTvList(page, categoryId);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isLoading = false;
                showLoading(false);
                if (response.code() == 200 && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // Expected shape: the channel array sits at data.live_tvs.data.
                    JsonArray channelArray = jsonObject.getAsJsonObject("data")
                            .getAsJsonObject("live_tvs")
                            .getAsJsonArray("data");

                    Gson gson = new Gson();
                    List<Channel> newChannels = new ArrayList<>();
                    for (JsonElement channelElement : channelArray) {
                        Channel channel = gson.fromJson(channelElement, Channel.class);
                        newChannels.add(channel);
                    }

                    // Duplicates are removed only within this page; channels already shown are not
                    // checked against it.
                    List<Channel> uniqueItems = removeDuplicates(newChannels);

                    if (uniqueItems != null) {
                        // An empty page ends paging, and only on page 1 does it also show the
                        // no-data layout, so earlier pages stay visible.
                        if (uniqueItems.isEmpty()) {
                            dataAvailable = false;
                            if (page == 1) {
                                checkEmptyState(true);
                            }
                        } else {
                            if (page == 1) {
                                currentDisplayedChannels.clear();
                                currentDisplayedChannels.addAll(uniqueItems);
                                checkEmptyState(false);
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                // Example: with 14 channels shown and 7 new ones, the insert
                                // covers items 14 to 20.
                                int start = currentDisplayedChannels.size();
                                currentDisplayedChannels.addAll(uniqueItems);
                                checkEmptyState(false);
                                channelAdapter.notifyItemRangeInserted(start, uniqueItems.size());
                            }
                        }
                    } else {
                        dataAvailable = false;
                        if (page == 1) checkEmptyState(true);
                    }
                } else {
                    // A non-200 reply or an empty body goes through onDataLoaded(null), which ends
                    // paging and shows no data when pageCount is 1.
                    onDataLoaded(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isLoading = false;
                showLoading(false);
                dataAvailable = true;
                onDataLoaded(null);
                t.printStackTrace();
                Toast.makeText(LiveTVActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared end of a load: hides the shimmer, then either hands a non-empty list to populateView
     * or ends paging. It checks pageCount, not the page of the request, to decide whether the
     * empty state is shown.
     */
    private void onDataLoaded(List<Channel> newChannels) {
        isLoading = false;
        showLoading(false);
        if (newChannels != null && !newChannels.isEmpty()) {
            populateView(newChannels);
            checkEmptyState(false);
        } else {
            dataAvailable = false;
            if (pageCount == 1) {
                checkEmptyState(true);
            }
        }
    }

    /**
     * Restores the view without search: the ViewModel channels, enabled tabs, search paging at
     * page 1, the matching empty state and the tab highlight.
     */
    private void clearSearchResults() {
        currentDisplayedChannels.clear();
        currentDisplayedChannels.addAll(removeDuplicates(originalChannels));
        channelAdapter.notifyDataSetChanged();
        enableTabs(true);
        searchPageCount = 1;
        checkEmptyState(currentDisplayedChannels.isEmpty());
        highlightCurrentTab();
    }

    /**
     * Dims disabled tabs to half alpha and swaps the whole bar for the spacer. The visibility swap
     * sits inside the loop, so with no tabs it does not happen.
     */
    private void enableTabs(boolean enabled) {
        for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
            View tab = tabBarLayout.getChildAt(i);
            tab.setEnabled(enabled);
            tab.setAlpha(enabled ? 1.0f : 0.5f);
            if (enabled) {
                tabBarSpacer.setVisibility(View.GONE);
                tabBarLayout.setVisibility(View.VISIBLE);
            } else {
                tabBarLayout.setVisibility(View.GONE);
                tabBarSpacer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends one page of a "live_tv" search and appends the results to the grid. Unlike the list
     * loaders it does not show the shimmer, and it keeps the tabs hidden for the whole search.
     */
    private void performSearch(String query, int page) {
        if (isLoading || !dataAvailable) return;
        isLoading = true;
        enableTabs(false);
        dataAvailable = true;

        Call<ParsedResponse> call = RetrofitClient.getRetrofitInstance()
                .create(ApiService.class)
                .getSearchData(query, page, "live_tv");
        // Kept so resetPagination can cancel this request when the text changes.
        searchCall = call;

        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                isLoading = false;
                Log.e(TAG, "Search Response Code (Page " + page + "): " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    Gson gson = new Gson();
                    // The body's data is written back to JSON and read again as a SearchResponse,
                    // so the model classes decide its shape.
                    SearchResponse searchResponse = gson.fromJson(gson.toJson(response.body().getData()), SearchResponse.class);

                    List<Movie> searchResults = searchResponse.getSearchedData().getData();

                    // Copies each search hit into a Channel field by field: videosId becomes
                    // liveTvId, title becomes tvName, and isFree is stored in its string form.
                    List<Channel> newChannels = new ArrayList<>();
                    for (int i = 0; i < searchResults.size(); i++) {
                        Channel channel = new Channel();
                        channel.setLiveTvId(searchResults.get(i).getVideosId());
                        channel.setDescription(searchResults.get(i).getDescription());
                        channel.setSlug(searchResults.get(i).getSlug());
                        channel.setPosterUrl(searchResults.get(i).getPosterUrl());
                        channel.setStreamFrom(searchResults.get(i).getStreamFrom());
                        channel.setisFree(String.valueOf(searchResults.get(i).getisFree()));
                        channel.setThumbnailUrl(searchResults.get(i).getThumbnailUrl());
                        channel.setTvName(searchResults.get(i).getTitle());
                        channel.setVideoType(searchResults.get(i).getVideoType());
                        channel.setStreamLabel(searchResults.get(i).getStreamLabel());
                        channel.setStreamUrl(searchResults.get(i).getStreamUrl());
                        newChannels.add(channel);
                    }

                    // Results are always appended; for page 1 they go into the list that
                    // onTextChanged emptied.
                    if (!newChannels.isEmpty()) {
                        int start = currentDisplayedChannels.size();
                        currentDisplayedChannels.addAll(newChannels);
                        checkEmptyState(false);
                        channelAdapter.notifyItemRangeInserted(start, newChannels.size());
                    } else {
                        // Empty results show no data only when page 1 left the grid empty; in both
                        // cases paging of this search stops.
                        if (page == 1 && currentDisplayedChannels.isEmpty()) {
                            checkEmptyState(true);
                        }
                        dataAvailable = false;
                    }
                } else {
                    Log.e(TAG, "Search Response Error Body: " + response.errorBody());
                    Log.e(TAG, "Search Response Message: " + response.message());
                    // On page 1, clearSearchResults then recomputes the empty state from
                    // originalChannels, so the no-data layout stays only if that list is empty
                    // too; on later pages it stays and paging stops.
                    checkEmptyState(true);
                    if (page == 1) {
                        clearSearchResults();
                    } else {
                        dataAvailable = false;
                    }
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                if (call.isCanceled()) return; // the text changed: a newer search owns the grid
                isLoading = false;
                Log.e(TAG, "Search API Error (Page " + page + "): " + t.getMessage());
                Toast.makeText(LiveTVActivity.this, R.string.searcError_message, Toast.LENGTH_SHORT).show();
                // Same split as for a failed reply: page 1 falls back to the ViewModel channels,
                // and later pages stop paging.
                if (page == 1) {
                    checkEmptyState(true);
                    clearSearchResults();
                } else {
                    dataAvailable = false;
                }
            }
        });
    }

    /**
     * Rebuilds the tab bar with an "All" tab tagged 0, then one tab per category tagged with its
     * index plus 1. handleTabClick and highlightCurrentTab both rely on these tags.
     */
    private void setupTabs() {
        tabBarLayout.removeAllViews();

        Button defaultTabButton = (Button) LayoutInflater.from(this).inflate(R.layout.tab_item, tabBarLayout, false);
        defaultTabButton.setText("All");
        defaultTabButton.setTag(0);
        defaultTabButton.setOnClickListener(v -> handleTabClick(0));
        tabBarLayout.addView(defaultTabButton);

        // Asks for focus on the bar right after the first tab is added to it.
        tabBarLayout.requestFocus();

        for (int i = 0; i < categoryList.size(); i++) {
            CategoryModel category = categoryList.get(i);
            Button tabButton = (Button) LayoutInflater.from(this).inflate(R.layout.tab_item, tabBarLayout, false);
            tabButton.setText(category.getLiveTvCategory());
            int tabPosition = i + 1;
            tabButton.setTag(tabPosition);
            tabButton.setOnClickListener(v -> handleTabClick(tabPosition));
            tabBarLayout.addView(tabButton);
        }

        highlightCurrentTab();
    }

    /**
     * Switches between the unfiltered list (tab 0) and a category (categoryList[tabIndex - 1]),
     * then reloads from page 1. Example: tabIndex 3 loads categoryList[2].
     */
    private void handleTabClick(int tabIndex) {
        lastFocusedTabPosition = tabIndex;
        highlightCurrentTab();

        if (tabIndex == 0) {
            // setText("") runs the TextWatcher's empty branch, which calls resetPagination and
            // refills the grid from originalChannels before the fetch replaces them.
            searchEditText.setText("");
            currentQuery = "";
            isSearching = false;
            // This is the same list object the adapter holds, so the grid stays bound to it.
            currentDisplayedChannels = channels;
            currentCategory = "All";
            pageCount = 1;
            fetchTvData(pageCount);
        } else {
            CategoryModel category = categoryList.get(tabIndex - 1);
            searchEditText.setText("");
            currentQuery = "";
            isSearching = false;
            dataAvailable = true;
            currentDisplayedChannels = channels;
            // The category is kept by name; later pages look its id up again through
            // getCategoryIdForCurrentCategory.
            currentCategory = category.getLiveTvCategory();
            pageCount = 1;
            fetchTvDataWithCategory(String.valueOf(category.getId()), pageCount);
        }
    }

    /**
     * Marks as selected only the Button whose Integer tag equals lastFocusedTabPosition.
     */
    private void highlightCurrentTab() {
        if (tabBarLayout != null) {
            for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
                View tab = tabBarLayout.getChildAt(i);
                if (tab instanceof Button && tab.getTag() != null) {
                    int tabIndex = (int) tab.getTag();
                    tab.setSelected(tabIndex == lastFocusedTabPosition);
                }
            }
        }
    }

    private void filterChannelsByCategory(String category) {
        currentDisplayedChannels.clear();
        if (category.equals("All")) {
            currentDisplayedChannels.addAll(removeDuplicates(originalChannels));
        } else {
            List<Channel> filteredChannels = new ArrayList<>();
            for (Channel channel : originalChannels) {
            }
            currentDisplayedChannels.addAll(removeDuplicates(filteredChannels));
        }
        channelAdapter.notifyDataSetChanged();
        checkEmptyState(currentDisplayedChannels.isEmpty());
    }

    /**
     * Loads one page of the unfiltered list by passing an empty category, and on page 1 also reads
     * the category filter and rebuilds the tabs.
     */
    public void fetchTvData(int page) {
        if (isLoading || !dataAvailable) return;
        isLoading = true;
        showLoading(true);

        NetworkInst networkInst = new NetworkInst(this);
        if (!networkInst.isNetworkAvailable()) {
            isLoading = false;
            showLoading(false);
            Intent intent = new Intent(LiveTVActivity.this, ErrorActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getLiveTvList(page, "");

        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isLoading = false;
                showLoading(false);
                // A non-200 reply or an empty body only ends the loading state; the grid and the
                // paging flag stay as they were.
                if (response.code() == 200 && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    JsonObject dataObject = jsonObject.getAsJsonObject("data");
                    JsonObject liveTvsObject = dataObject.getAsJsonObject("live_tvs");
                    // Expected shape: channels at data.live_tvs.data and tab categories at
                    // data.filter.categories.
                    JsonObject filterObject = dataObject.getAsJsonObject("filter");

                    JsonArray channelArray = liveTvsObject.getAsJsonArray("data");
                    JsonArray categoryArray = filterObject.getAsJsonArray("categories");

                    Gson gson = new Gson();
                    List<Channel> newChannels = new ArrayList<>();
                    List<CategoryModel> categories = new ArrayList<>();

                    for (JsonElement channelElement : channelArray) {
                        Channel channel = gson.fromJson(channelElement, Channel.class);
                        newChannels.add(channel);
                    }

                    for (JsonElement categoryElement : categoryArray) {
                        CategoryModel category = gson.fromJson(categoryElement, CategoryModel.class);
                        categories.add(category);
                    }

                    // Only page 1 rebuilds the categories, so later pages leave the tabs and their
                    // highlight alone.
                    if (page == 1) {
                        categoryList.clear();
                        categoryList.addAll(categories);
                        setupTabs();
                    }

                    // Unlike the category and search paths, these channels are not de-duplicated,
                    // and the whole grid is rebound with notifyDataSetChanged.
                    if (!newChannels.isEmpty()) {
                        dataAvailable = true;
                        checkEmptyState(false);
                        if (page == 1) {
                            currentDisplayedChannels.clear();
                        }
                        currentDisplayedChannels.addAll(newChannels);
                        channelAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging.
                        dataAvailable = false;
                        if (page == 1 && currentDisplayedChannels.isEmpty()) {
                            checkEmptyState(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isLoading = false;
                showLoading(false);
                t.printStackTrace();
                // A failed first page empties the grid and shows the no-data layout; a failed
                // later page keeps the pages shown and ends paging.
                if (page == 1) {
                    currentDisplayedChannels.clear();
                    channelAdapter.notifyDataSetChanged();
                    checkEmptyState(true);
                } else {
                    dataAvailable = false;
                }
                Toast.makeText(LiveTVActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes a non-empty list into the grid. When pageCount is 1 it replaces the grid; on later
     * pages it adds only channels whose liveTvId is not yet shown. Example: shown ids [1,2,3] and
     * new ids [3,4] add only 4, at position 3.
     */
    private void populateView(List<Channel> newChannels) {
        isLoading = false;
        showLoading(false);

        if (newChannels != null && !newChannels.isEmpty()) {
            List<Channel> uniqueChannels = removeDuplicates(newChannels);

            if (pageCount == 1) {
                currentDisplayedChannels.clear();
                currentDisplayedChannels.addAll(uniqueChannels);
                channelAdapter.notifyDataSetChanged();
            } else {
                List<Channel> filteredChannels = new ArrayList<>();
                for (Channel channel : uniqueChannels) {
                    if (!isChannelAlreadyAdded(channel)) {
                        filteredChannels.add(channel);
                    }
                }
                if (!filteredChannels.isEmpty()) {
                    int start = currentDisplayedChannels.size();
                    currentDisplayedChannels.addAll(filteredChannels);
                    channelAdapter.notifyItemRangeInserted(start, filteredChannels.size());
                }
            }
            checkEmptyState(false);
        } else {
            dataAvailable = false;
            if (pageCount == 1) {
                currentDisplayedChannels.clear();
                channelAdapter.notifyDataSetChanged();
                checkEmptyState(true);
            }
        }
    }

    /**
     * Scans the shown list by liveTvId, one full pass for each channel checked.
     */
    private boolean isChannelAlreadyAdded(Channel newChannel) {
        for (Channel existing : currentDisplayedChannels) {
            if (existing.getLiveTvId().equals(newChannel.getLiveTvId())) return true;
        }
        return false;
    }

    /**
     * Keeps the first channel for each liveTvId, in input order: ids [5,7,5,9] give [5,7,9]. A
     * null input gives a new empty list, and because the set accepts null, only the first channel
     * with a null id is kept.
     */
    private List<Channel> removeDuplicates(List<Channel> channels) {
        if (channels == null) return new ArrayList<>();

        List<Channel> uniqueChannels = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();

        for (Channel channel : channels) {
            if (!seenIds.contains(channel.getLiveTvId())) {
                uniqueChannels.add(channel);
                seenIds.add(channel.getLiveTvId());
            }
        }
        return uniqueChannels;
    }

    /**
     * Maps currentCategory back to its id by name, and the first category with that name wins. No
     * match gives "", which the paging callers treat as no request.
     */
    private String getCategoryIdForCurrentCategory() {
        for (CategoryModel category : categoryList) {
            if (category.getLiveTvCategory().equals(currentCategory)) {
                return String.valueOf(category.getId());
            }
        }
        return "";
    }

    /**
     * Puts both page counters back to 1 and reopens paging. Cancelling the last search makes its
     * onFailure return at the isCanceled check.
     */
    private void resetPagination() {
        pageCount = 1;
        searchPageCount = 1;
        dataAvailable = true;
        isLoading = false;
        if (searchCall != null) searchCall.cancel();
    }

    /**
     * A free channel ("1") plays for a logged-in user and shows the login dialog to a logged-out
     * one. Any other channel needs a login and an "active" status; otherwise the login or paid
     * dialog is shown. A missing status counts as "inactive".
     */
    private void openChannelDetails(Channel channel) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        String status = "inactive";
        if (databaseHelper.getActiveStatusData() != null && databaseHelper.getActiveStatusData().getStatus() != null) {
            status = databaseHelper.getActiveStatusData().getStatus();
        }
        boolean isFree = "1".equals(channel.getisFree());
        boolean isLoggedIn = PreferenceUtils.isLoggedIn(this);
        boolean isActive = status.equals("active");

        if (isFree) {
            if (isLoggedIn) {
                if (!isActive) {
                    // For a user without active status, a free channel first calls
                    // updateSubscriptionStatus and then plays the same way.
                    PreferenceUtils.updateSubscriptionStatus(this);
                    playChannel(channel);
                } else {
                    playChannel(channel);
                }
            } else {
                showLoginDialog();
            }
        } else {
            if (!isLoggedIn) {
                showLoginDialog();
            } else if (!isActive) {
                showPaidDialog();
            } else {
                playChannel(channel);
            }
        }
    }

    /**
     * Builds a playback model from the channel, then either returns the choice to the caller or
     * opens PlayerActivity.
     */
    private void playChannel(Channel channel) {
        PlaybackModel playbackModel = new PlaybackModel();
        try {
            // Long.parseLong throws NumberFormatException on a null or non-numeric id, so such
            // channels get id 0; "42" gives 42.
            playbackModel.setId(Long.parseLong(channel.getLiveTvId()));
        } catch (NumberFormatException e) {
            playbackModel.setId(0L);
        }
        playbackModel.setTitle(channel.getTvName());
        playbackModel.setDescription(channel.getDescription());
        playbackModel.setVideoType(channel.getStreamFrom());
        playbackModel.setCategory("tv");
        playbackModel.setVideoUrl(channel.getStreamUrl());
        playbackModel.setCardImageUrl(channel.getPosterUrl());
        playbackModel.setBgImageUrl(channel.getThumbnailUrl());
        playbackModel.setisFree(channel.getisFree());
        // A copy of the shown list, so the player's list does not change as the grid pages on.
        playbackModel.setChannelList(new ArrayList<>(currentDisplayedChannels));

        // In screen-picking mode the caller gets the stream details as extras and this activity
        // closes; the playback model is not sent.
        if (selectedScreenPosition != -1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("screen_position", selectedScreenPosition);
            resultIntent.putExtra("stream_url", channel.getStreamUrl());
            resultIntent.putExtra("channel_name", channel.getTvName());
            resultIntent.putExtra("poster_url", channel.getPosterUrl());
            resultIntent.putExtra("video_type", channel.getStreamFrom());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", playbackModel);
            intent.putExtra("videosId", String.valueOf(playbackModel.getId()));
            startActivity(intent);
        }
    }

    /**
     * Shows the paid-content dialog at wrap-content size on a transparent window background.
     */
    private void showPaidDialog() {
        PaidDialog paidDialog = new PaidDialog(this);
        if (paidDialog.getWindow() != null) {
            paidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            paidDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        paidDialog.show();
    }

    /**
     * Shows the login dialog sized and backed the same way as the paid dialog.
     */
    private void showLoginDialog() {
        LoginAlertDialog loginDialog = new LoginAlertDialog(this);
        if (loginDialog.getWindow() != null) {
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loginDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        loginDialog.show();
    }

    /**
     * Uses the same save rule as showLoading(true): only a focused direct child of the grid is
     * recorded. getChildAdapterPosition can return NO_POSITION (-1), which
     * restoreFocusAfterLoading treats as out of range, so focus falls back to item 0.
     */
    private void saveCurrentFocus() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus.getParent() == channelGrid) {
            lastFocusedPosition = channelGrid.getChildAdapterPosition(currentFocus);
            PreferenceUtils.saveLastFocusedPosition(this, lastFocusedPosition);
        }
    }

    /**
     * Returns focus after a load or on resume, once the grid's next layout pass has run.
     */
    private void restoreFocusAfterLoading() {
        channelGrid.post(() -> {
            if (lastFocusedPosition >= 0 && lastFocusedPosition < currentDisplayedChannels.size()) {
                View child = channelGrid.getLayoutManager().findViewByPosition(lastFocusedPosition);
                if (child != null) {
                    // While the no-data layout is showing, focus goes to the tab bar's focused
                    // child instead of a hidden card; if the bar holds no focus, nothing is
                    // requested.
                    if (isNoDataLayoutVisible) {
                        View currentTab = tabBarLayout.getFocusedChild();
                        if (currentTab != null) {
                            currentTab.requestFocus();
                        }
                    } else {
                        child.requestFocus();
                    }
                } else {
                    // For an off-screen position this scrolls there and retries after 300 ms; if
                    // the card is still not laid out, focus goes to the first visible item.
                    channelGrid.smoothScrollToPosition(lastFocusedPosition);
                    channelGrid.postDelayed(() -> {
                        View delayedChild = channelGrid.getLayoutManager().findViewByPosition(lastFocusedPosition);
                        if (delayedChild != null) {
                            delayedChild.requestFocus();
                        } else if (!currentDisplayedChannels.isEmpty()) {
                            GridLayoutManager lm = (GridLayoutManager) channelGrid.getLayoutManager();
                            if (lm != null) {
                                View firstChild = lm.findViewByPosition(lm.findFirstVisibleItemPosition());
                                if (firstChild != null) {
                                    firstChild.requestFocus();
                                }
                            }
                        }
                    }, 300);
                }
            } else if (!currentDisplayedChannels.isEmpty()) {
                // A saved position outside the list falls back to the first item; for example,
                // position 40 with 21 channels shown focuses item 0.
                requestFocusOnItem(0);
            }
        });
    }

    /**
     * While loading, D-pad presses are consumed so focus cannot move over a half-filled grid. Up
     * and down are handled by position; left and right go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isLoading && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (channelGrid.hasFocus()) {
                // Up from position p moves a whole row (p - 7) when p is at least 7, otherwise one
                // item back: 9 goes to 2, and 3 goes to 2. At 0 the key falls through, so focus
                // can leave the grid.
                if (lastFocusedPosition > 0) {
                    if (lastFocusedPosition >= NUM_COLUMNS) {
                        requestFocusOnItem(lastFocusedPosition - NUM_COLUMNS);
                    } else {
                        requestFocusOnItem(lastFocusedPosition - 1);
                    }
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (channelGrid.hasFocus()) {
                // Down moves a whole row when that target exists, otherwise one item forward: with
                // 21 items, 12 goes to 19 and 15 goes to 16. On the last item the key falls
                // through.
                if (lastFocusedPosition < currentDisplayedChannels.size() - 1) {
                    if (currentDisplayedChannels.size() > lastFocusedPosition + NUM_COLUMNS) {
                        requestFocusOnItem(lastFocusedPosition + NUM_COLUMNS);
                    } else {
                        requestFocusOnItem(lastFocusedPosition + 1);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While loading, every key-up is consumed, not only the D-pad.
        if (isLoading) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveCurrentFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, when the list may still be empty; in that case nothing is
        // focused.
        restoreFocusAfterLoading();
    }

    /**
     * Binds channels to livetv_item cards. It reads the list it was given directly, so it shows
     * whatever currentDisplayedChannels holds after each notify call.
     */
    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

        private List<Channel> channels;

        ChannelAdapter(List<Channel> channels) {
            this.channels = channels;
        }

        public ChannelAdapter() {
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livetv_item, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            Channel channel = channels.get(position);

            Picasso.get()
                    .load(channel.getThumbnailUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(holder.channelPoster);

            // A focused card is highlighted and its position saved, and near the end of the list
            // it asks for the next page, a second trigger besides the scroll listener.
            holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.movie_item_background);
                    lastFocusedPosition = holder.getAdapterPosition();
                    PreferenceUtils.saveLastFocusedPosition(LiveTVActivity.this, lastFocusedPosition);

                    // Near the end means one of the last three positions: with 21 items, positions
                    // 18 to 20. The loaders' own guards still stop a request once paging has
                    // ended.
                    if (position >= channels.size() - 3 && !isLoading) {
                        if (isSearching) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount);
                        } else {
                            if (currentCategory.equals("All")) {
                                pageCount++;
                                fetchTvData(pageCount);
                            } else {
                                pageCount++;
                                String catId = getCategoryIdForCurrentCategory();
                                if (!catId.isEmpty()) {
                                    fetchTvDataWithCategory(catId, pageCount);
                                }
                            }
                        }
                    }

                } else {
                    view.setBackground(null);
                }
            });

            // The badge reads "Premium" when isFree is "0" and the rental flag is 0, and "Rent"
            // for any non-zero rental flag whatever isFree is; otherwise the badge is hidden.
            if (channel.getisFree() != null && channel.getisFree().equalsIgnoreCase("0") && channel.getIsRental() == 0) {
                holder.videoBadge.setText("Premium");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else if (channel.getIsRental() != 0) {
                holder.videoBadge.setText("Rent");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {
            ImageView channelPoster;
            TextView videoBadge;
            View itemView;

            ChannelViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                channelPoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);
                itemView.setOnClickListener(view -> {
                    // Reads the position at click time, so it accounts for inserts made since the
                    // card was bound.
                    Channel channel = channels.get(getAdapterPosition());
                    openChannelDetails(channel);
                });
            }
        }
    }
}
