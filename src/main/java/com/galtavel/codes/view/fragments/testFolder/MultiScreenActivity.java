/*
 * Runs a four-screen live TV wall beside a search sidebar. MultiScreenAdapter keeps one ExoPlayer
 * for each cell of a 2 × 2 grid, and ChannelAdapter lists paged live_tv search results in a
 * horizontal row. Typing in the search field swaps the screen grid for the result row, fetches
 * pages through performSearch, and asks for the next page when the last result is fully visible. A
 * screen is filled by opening LiveTVActivity from its card and passing the returned stream to
 * setupPlayer in onActivityResult. Screen state is saved to SharedPreferences in onPause and read
 * back in onResume, and a custom focus-search handler drives D-pad movement across sidebar,
 * screens and buttons.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.Channel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.SavePlayerState;
import com.galtavel.codes.model.SearchResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.CustomFrameLayout;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.PlayerActivity;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onDestroy releases every player and cancels the clock timer, so no adapter call that reaches a
 * player may follow it.
 */
public class MultiScreenActivity extends BaseActivity {
    BrowseFrameLayout liveTVBrowseLayout ;
    /**
     * Name of the SharedPreferences file and the key under which the JSON list of screen states is
     * kept from onPause to onResume.
     */
    private static final String PREFS_NAME = "MultiScreenPrefs";
    private static final String PLAYER_STATES_KEY = "player_states";
    private CustomFrameLayout customFrameLayout;
    private VerticalGridView gridView;
    private TextView timeDisplay;
    private Timer timer;
    private FrameLayout wifiImageFrame;
    private FrameLayout infoImageFrame;
    private EditText searchText;
    /**
     * Tags a channel-picker launch from a screen card, so onActivityResult acts only on that
     * result.
     */
    public static final int SELECT_CHANNEL_REQUEST_CODE = 100; // New request code
    private static final int NUM_COLUMNS = 7;
    private RecyclerView channelGrid;
    private ChannelAdapter channelAdapter;
    /**
     * Page of the current query; set back to 1 on every text change and raised by one by the
     * scroll listener.
     */
    private int searchPageCount = 1;
    /**
     * True while the search field holds text and the result row is the active view; showSearchUI
     * also writes it.
     */
    private boolean isSearching = false;
    /**
     * False while a page request is waiting for results, and after a page came back empty; the
     * scroll listener asks for more only while this is true.
     */
    private boolean isSearchDataAvailable = true;
    /**
     * ChannelAdapter is built on this same list instance, so clearing or appending here changes
     * what the adapter shows, and each change must be followed by a notify call.
     */
    private List<Channel> currentChannels = new ArrayList<>();
    /**
     * Query text the scroll listener reuses when it asks for later pages.
     */
    private String currentQuery = "";
    BrowseFrameLayout multiScreenBrowseLayout;
    private MultiScreenAdapter multiScreenAdapter;
    private List<String> channelList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiscreen);

        customFrameLayout = findViewById(R.id.custom_frame_layout);
        liveTVBrowseLayout = findViewById(R.id.liveTvGrid);
        multiScreenBrowseLayout = findViewById(R.id.browse_frame_layout);
        channelGrid = findViewById(R.id.livetv_grid);
        channelAdapter = new ChannelAdapter(currentChannels);
        // Initialize views
        gridView = findViewById(R.id.item_grid);
        // Two columns put the four screens in a 2 × 2 layout: positions 0 and 1 form the top row,
        // 2 and 3 the bottom row, which the focus rules and margins rely on.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridView.setLayoutManager(gridLayoutManager);
        List<String> itemList = Arrays.asList("Add TV Channel 1", "Add TV Channel 2", "Add TV Channel 3", "Add TV Channel 4");
        channelList = Arrays.asList("Add TV Channel 1", "Add TV Channel 2", "Add TV Channel 3", "Add TV Channel 4");
        // itemList has exactly four names, so the adapter uses them as the titles of the empty
        // slots.
        multiScreenAdapter = new MultiScreenAdapter(itemList, this);
        gridView.setAdapter(multiScreenAdapter);
        // Posted so the request runs once the grid is attached; the second post further down moves
        // focus to the grid's first card after layout.
        gridView.post(() -> {
            gridView.requestFocus();
        });
        timeDisplay = findViewById(R.id.timeDisplay);
        searchText = findViewById(R.id.searchEditText);
        wifiImageFrame = findViewById(R.id.wifiFrameLayout);
        infoImageFrame = findViewById(R.id.infoFrameLayout);

        // Initialize border color for livetv
         setBorderColor("livetv");

        // Start time updater
        startTimeUpdater();

        // Set up click listener for search bar
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        wifiImageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiIconClicked(view);
            }
        });
        infoImageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent aboutIntent = new Intent(MultiScreenActivity.this, AboutUsActivity.class); //calling intent to AboutUsActivity
                startActivity(aboutIntent);
            }
        });
        // Set up CustomFrameLayout
        customFrameLayout = (CustomFrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // customFrameLayout was just replaced by the first child of the content view, so the cast
        // needs the layout's root to be a CustomFrameLayout; the focus hooks are attached to that
        // view.
        setupCustomFrameLayout();

        // Set initial focus to the first grid item after layout is ready
        gridView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the grid has laid out its children; if none exist yet, nothing is
                // focused.
                if (gridView.getChildCount() > 0) {
                    View itemView = gridView.getChildAt(0);
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                }
            }
        });
        NetworkInst networkInst = new NetworkInst(MultiScreenActivity.this);
        if (networkInst.isNetworkAvailable()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.commit();
        } else {
            Intent noNetworkIntent = new Intent(MultiScreenActivity.this, ErrorActivity.class);
            startActivity(noNetworkIntent);
            finish(); // Close the current activity if no network
        }
        // Set up RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        channelGrid.setLayoutManager(layoutManager);
        channelGrid.setAdapter(channelAdapter);
        
        // Implement custom scroll listener for infinite scroll
        channelGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging fires only while a query is active, the last page answered with results,
                // and the final item is fully visible. Example: with 20 results, reaching index 19
                // raises searchPageCount from 1 to 2 and asks for page 2; later scroll events are
                // ignored until that answer arrives.
                if (isSearching && isSearchDataAvailable && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == currentChannels.size() - 1) {
                    // No further page is asked for until this one is answered with results.
                    isSearchDataAvailable = false;
                    searchPageCount++;
                    performSearch(currentQuery, searchPageCount);
                }
            }
        });
        // Handle search editor actions
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // The IME search key only closes the keyboard and consumes the action; the search
            // itself is already driven by the text watcher below.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                return true;
            }
            return false;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts the query over at page 1 and re-enables paging; an emptied
                // field ends search mode and shows the screen grid again.
                currentQuery = s.toString();
                searchPageCount = 1;
                isSearching = !currentQuery.isEmpty();
                isSearchDataAvailable = true;
                if (isSearching) {
                    // Old results are cleared before page 1 is requested, so showSearchUI sees an
                    // empty list and keeps the screen grid visible until results arrive.
                    currentChannels.clear();
                    showSearchUI(true);
                    performSearch(currentQuery, searchPageCount);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    showSearchUI(false);
                    multiScreenAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the channel picker is handled. It carries screen_position
        // (read as -1 when absent) with stream_url, channel_name, poster_url and video_type; only
        // the poster may be null, and setupPlayer stores a null poster as empty.
        if (requestCode == SELECT_CHANNEL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Channel selected successfully
            int screenPosition = data.getIntExtra("screen_position", -1);
            String streamUrl = data.getStringExtra("stream_url");
            String channelName = data.getStringExtra("channel_name");
            String posterUrl = data.getStringExtra("poster_url");
            String videoType = data.getStringExtra("video_type");

            // Setup the selected channel on the appropriate player
            if (screenPosition != -1 && streamUrl != null && channelName != null && videoType != null
                    && multiScreenAdapter != null) {
                // Set up the player with the new channel
                multiScreenAdapter.setupPlayer(
                        screenPosition,
                        streamUrl,
                        posterUrl,
                        videoType,
                        channelName
                );

                // Set focus to the newly configured player
                gridView.post(() -> {
                    // Posted so the lookup happens after the rebind triggered by setupPlayer has
                    // been laid out; if the card has no attached view holder, focus is left alone.
                    RecyclerView.ViewHolder holder = gridView.findViewHolderForAdapterPosition(screenPosition);
                    if (holder != null && holder.itemView != null) {
                        holder.itemView.requestFocus();
                    }
                });
                return;
            }
            // Log error if data is missing
            Log.e("ActivityResult", "Missing data for setting up player. Position: " + screenPosition);
        }
    }

    /**
     * Hides the soft keyboard through the search field's window token; does nothing if the service
     * or the field is missing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchText != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }
    
    /**
     * Requests one page of live_tv matches for query and, on a successful answer, converts each
     * returned Movie into a Channel and merges them into currentChannels. Page 1 replaces the
     * list, later pages append, and an empty page turns paging off.
     */
    private void performSearch(String query, int page) {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.getSearchData(query, page, "live_tv");
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                // An unsuccessful answer or an empty body changes nothing, so
                // isSearchDataAvailable keeps the false set by the scroll listener and no further
                // page is requested until the text changes.
                if (response.isSuccessful() && response.body() != null) {
                    List<Channel> newChannels = new ArrayList<>();
                    Gson gson = new Gson();
                    // The body's data is serialised back to JSON and parsed again as
                    // SearchResponse, which turns the loosely typed data into the nested list of
                    // Movie objects.
                    for (Movie movie : gson.fromJson(gson.toJson(response.body().getData()), SearchResponse.class).getSearchedData().getData()) {
                        Channel channel = new Channel();
                        channel.setLiveTvId(movie.getVideosId());
                        channel.setTvName(movie.getTitle());
                        channel.setDescription(movie.getDescription());
                        channel.setStreamFrom(movie.getStreamFrom());
                        channel.setStreamUrl(movie.getStreamUrl());
                        channel.setPosterUrl(movie.getPosterUrl());
                        channel.setThumbnailUrl(movie.getThumbnailUrl());
                        // Channel keeps the free flag as a string, so the value is converted with
                        // String.valueOf; ChannelAdapter later compares it with "0".
                        channel.setisFree(String.valueOf(movie.getisFree()));
                        newChannels.add(channel);
                    }
                    
                    runOnUiThread(() -> {
                        // A page with no items ends paging for this query; a page with items lets
                        // the next scroll to the end ask for one more.
                        isSearchDataAvailable = !newChannels.isEmpty();
                        // Page 1 replaces whatever list was shown, including rows left from an
                        // earlier query.
                        if (page == 1) {
                            currentChannels.clear();
                            channelAdapter.notifyDataSetChanged();
                        }
                        if (!newChannels.isEmpty()) {
                            int previousSize = currentChannels.size();
                            currentChannels.addAll(newChannels);
                            // Only the new rows are announced: with 20 rows shown and 20 more
                            // arriving, rows 20 to 39 are inserted.
                            channelAdapter.notifyItemRangeInserted(previousSize, newChannels.size());
                        } else {
                            if (page == 1) {
                                Toast.makeText(MultiScreenActivity.this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Applied again after the list changes, because the choice between screen
                        // grid and result row depends on whether currentChannels is empty.
                        showSearchUI(true);
                    });
                }
            }
            
            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // A failed call only shows a toast; the paging flag stays as it was when the
                // request went out.
                runOnUiThread(() -> Toast.makeText(MultiScreenActivity.this, R.string.searcError_message, Toast.LENGTH_SHORT).show());
            }
        });
    }
    
    /**
     * Sets isSearching and picks the visible area: search on with at least one result shows the
     * live TV layout and the result row and hides the screen grid; search on with no results, or
     * search off, shows only the screen grid.
     */
    private void showSearchUI(boolean showSearch) {
        isSearching = showSearch;
        if (showSearch) {
            if (currentChannels.isEmpty()) {
                multiScreenBrowseLayout.setVisibility(View.VISIBLE);
                liveTVBrowseLayout.setVisibility(View.GONE);
                channelGrid.setVisibility(View.GONE);
            } else {
                multiScreenBrowseLayout.setVisibility(View.GONE);
                liveTVBrowseLayout.setVisibility(View.VISIBLE);
                channelGrid.setVisibility(View.VISIBLE);
            }
        } else {
            multiScreenBrowseLayout.setVisibility(View.VISIBLE);
            liveTVBrowseLayout.setVisibility(View.GONE);
            channelGrid.setVisibility(View.GONE);
        }
    }
    
    /**
     * Ticks at once and then every 1000 ms on the Timer's own thread; each tick moves to the UI
     * thread because views may only be changed there. The timer is cancelled in onDestroy.
     */
    private void startTimeUpdater() {
        // Initialize a Timer
        timer = new Timer();
        
        // Schedule a TimerTask to run every second
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTime();
                    }
                });
            }
        }, 0, 1000); // Initial delay: 0ms, Interval: 1000ms
    }
    
    private void updateTime() {
        // Get current time and format it
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, hh:mm:ss a", Locale.getDefault());
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        
        // Update the TextView
        timeDisplay.setText(currentTime);
    }
    
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    /**
     * Wires the root frame's focus hooks: focus entering the screen grid lands on the first
     * screen, focus entering the sidebar lands on the search field, and every D-pad focus search
     * goes through the listener below.
     */
    private void setupCustomFrameLayout() {
        customFrameLayout.setOnChildFocusListener(new CustomFrameLayout.OnChildFocusListener() {
            @Override
            public void onRequestChildFocus(View child, View focused) {
                // Entering the grid always lands on its first card and clears every sidebar
                // highlight.
                if (child.getId() == R.id.mainGrid) {
                    View targetView = gridView.getChildAt(0);
                    targetView.requestFocus();
                    setBorderColor("nothing");
                } else if (child.getId() == R.id.sidebar) {
                    searchText.requestFocus();
                }
            }
            
            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                return true;
            }
        });
        
        // Each handled case moves focus itself with requestFocus and returns the view that was
        // focused. Checks run in order: search field down to results, first result up to search,
        // buttons inside a screen, then sidebar and screen moves.
        customFrameLayout.setOnFocusSearchListener((focused, direction) -> {
            // Determine which GridView and player contain the focused view
            boolean isRecyclerViewFocused = false;
            int recyclerViewPosition = -1;
            // Find the player position that has focus
            for (int i = 0; i < gridView.getChildCount(); i++) {
                View child = gridView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder vh = gridView.getChildViewHolder(child);
                    if (vh instanceof MultiScreenAdapter.MultiScreenViewHolder) {
                        MultiScreenAdapter.MultiScreenViewHolder playerVh = (MultiScreenAdapter.MultiScreenViewHolder ) vh;
                        if (playerVh.btnPlayPause.hasFocus() ||
                                playerVh.btnVolume.hasFocus() ||
                                playerVh.btnReload.hasFocus() ||
                                playerVh.btnReplace.hasFocus()) {
                            isRecyclerViewFocused = true;
                            recyclerViewPosition = vh.getAdapterPosition();
                            break;
                        }
                    }
                }
            }
            
            // Check if the live TV search results are visible
            boolean isLiveTVVisible = liveTVBrowseLayout.getVisibility() == View.VISIBLE;
            
            // When navigating from search bar down to the channel results, focus on the first item
            if (focused == searchText && direction == View.FOCUS_DOWN && isLiveTVVisible) {
                if (channelGrid.getChildCount() > 0) {
                    View firstItem = channelGrid.getChildAt(0);
                    if (firstItem != null) {
                        return firstItem; // Focus on the first item of RecyclerView
                    }
                }
            }
            
            // Moving up from the first channel result returns to the search bar
            if (isLiveTVVisible && channelGrid.getChildCount() > 0) {
                View recyclerViewFirstItem = channelGrid.getChildAt(0); // First item in the RecyclerView
                
                if (focused == recyclerViewFirstItem && direction == View.FOCUS_UP) {
                    return searchText;
                }
            }
            
            if (isRecyclerViewFocused) {
                // Handle navigation within the RecyclerView
                View targetView = gridView.getChildAt(recyclerViewPosition);
                MultiScreenAdapter.MultiScreenViewHolder  holder = targetView != null ?
                        (MultiScreenAdapter.MultiScreenViewHolder ) gridView.getChildViewHolder(targetView) : null;
                if (holder != null) {
                    // Handle navigation within buttons
                    if (direction == View.FOCUS_RIGHT) {
                        // Inside a screen, right goes volume, play/pause, reload, and left goes
                        // back the same way. Right from reload or left from volume matches none of
                        // these and falls through to the sidebar and screen rules below; the
                        // replace button keeps focus on horizontal moves.
                        if (holder.btnVolume.hasFocus()) {
                            holder.btnPlayPause.requestFocus();
                            return focused;
                        } else if (holder.btnPlayPause.hasFocus()) {
                            holder.btnReload.requestFocus();
                            return focused;
                        } else if (holder.btnReplace.hasFocus()) {
                            holder.btnReplace.requestFocus();
                            return focused;
                        }
                    } else if (direction == View.FOCUS_LEFT) {
                        if (holder.btnPlayPause.hasFocus()) {
                            holder.btnVolume.requestFocus();
                            return focused;
                        } else if (holder.btnReload.hasFocus()) {
                            holder.btnPlayPause.requestFocus();
                            return focused;
                        } else if (holder.btnReplace.hasFocus()) {
                            holder.btnReplace.requestFocus();
                            return focused;
                        }
                    } else if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                        // Up or down from any button focuses the screen's own card, leaving its
                        // buttons.
                        gridView.getChildAt(recyclerViewPosition).requestFocus();
                        return focused;
                    }
                }
            }
            
            // When not in buttons, handle navigation between gridView items and sidebar elements
            if (direction == View.FOCUS_RIGHT) {
                // Rightward order is search field, Wi-Fi, info, then the first screen; only the
                // highlighted sidebar element gets the primary-colour stroke.
                if (searchText.hasFocus()) {
                    setBorderColor("wifi");
                    wifiImageFrame.requestFocus();
                    return focused;
                } else if (wifiImageFrame.hasFocus()) {
                    setBorderColor("info");
                    infoImageFrame.requestFocus();
                    return focused;
                } else if (infoImageFrame.hasFocus()) {
                    gridView.getChildAt(0).requestFocus();
                    setBorderColor("nothing");
                    return focused;
                } else if (gridView.getChildAt(1).hasFocus()) {
                    // Move on to the next player
                    gridView.getChildAt(2).requestFocus();
                    return focused;
                } else {
                    // Right from any other view, such as screens 0, 2 or 3, goes to the first
                    // screen.
                    gridView.getChildAt(0).requestFocus();
                    setBorderColor("nothing");
                    return focused;
                }
            } else if (direction == View.FOCUS_LEFT) {
                // Leftward order runs the other way: first screen to info, Wi-Fi, then search
                // field; left from the search field wraps to the first screen, and left from the
                // third screen goes to the second.
                if (searchText.hasFocus()) {
                    gridView.getChildAt(0).requestFocus();
                    setBorderColor("nothing");
                    return focused;
                } else if (gridView.getChildAt(0).hasFocus()) {
                    setBorderColor("info");
                    infoImageFrame.requestFocus();
                    return focused;
                } else if (infoImageFrame.hasFocus()) {
                    wifiImageFrame.requestFocus();
                    setBorderColor("wifi");
                    return focused;
                } else if (wifiImageFrame.hasFocus()) {
                    searchText.requestFocus();
                    setBorderColor("search");
                    return focused;
                } else if (gridView.getChildAt(2).hasFocus()) {
                    // Move back to the previous player
                    gridView.getChildAt(1).requestFocus();
                    return focused;
                } else {
                    gridView.getChildAt(0).requestFocus();
                    setBorderColor("nothing");
                    return focused;
                }
            } else if (direction == View.FOCUS_DOWN) {
                // Down from any sidebar element goes to the first screen; down from elsewhere
                // stays where it is.
                if (searchText.hasFocus() || wifiImageFrame.hasFocus() || infoImageFrame.hasFocus()) {
                    gridView.getChildAt(0).requestFocus();
                    setBorderColor("nothing");
                    return focused;
                }
            } else if (direction == View.FOCUS_UP) {
                // Handle navigation based on focus location
                if (gridView.getChildAt(0).hasFocus()) {
                    // Up from the top-left screen goes to the search field, and up from the
                    // top-right screen goes to the info icon.
                    searchText.requestFocus();
                    setBorderColor("search");
                    return focused;
                } else if (gridView.getChildAt(1).hasFocus()) {
                    infoImageFrame.requestFocus();
                    setBorderColor("info");
                    return focused;
                }
            }
            return focused;
        });
    }
    
    /**
     * Repaints the 2-pixel strokes of the Wi-Fi frame, the info frame and the search field. All
     * three are first reset to their normal colours, then the one named by item (case ignored)
     * gets the primary colour; any other name, such as "nothing", leaves all three normal. Each
     * background must be a GradientDrawable for the casts to succeed.
     */
    private void setBorderColor(String item) {
        // Reset the stroke colors of all sidebar elements
        GradientDrawable drawableWifi = (GradientDrawable) wifiImageFrame.getBackground();
        drawableWifi.setStroke(2, ContextCompat.getColor(this, R.color.grey_transparent)); // width in pixels, color resource
        
        GradientDrawable drawableInfo = (GradientDrawable) infoImageFrame.getBackground();
        drawableInfo.setStroke(2, ContextCompat.getColor(this, R.color.grey_90)); // width in pixels, color resource
        
        GradientDrawable drawableSearch = (GradientDrawable) searchText.getBackground();
        drawableSearch.setStroke(2, ContextCompat.getColor(this, R.color.grey_90)); // width in pixels, color resource

        if (item.equalsIgnoreCase("info")) {
            //Info logo set background on focused
            GradientDrawable drawableInfoFocused = (GradientDrawable) infoImageFrame.getBackground();
            if (drawableInfoFocused != null) {
                drawableInfoFocused.setStroke(2, ContextCompat.getColor(this, R.color.primary_color)); // width in pixels, color resource
            }
        }
        if (item.equalsIgnoreCase("wifi")) {
            //Wifi logo set background on focused
            GradientDrawable drawableWifiFocused = (GradientDrawable) wifiImageFrame.getBackground();
            if (drawableWifiFocused != null) {
                drawableWifiFocused.setStroke(2, ContextCompat.getColor(this, R.color.primary_color)); // width in pixels, color resource
            }
        }
        if (item.equalsIgnoreCase("search")) {
            //Search Bar set background on focused
            GradientDrawable drawableSearchFocused = (GradientDrawable) searchText.getBackground();
            if (drawableSearchFocused != null) {
                drawableSearchFocused.setStroke(2, ContextCompat.getColor(this, R.color.primary_color)); // width in pixels, color resource
            }
        }
    }

    /**
     * Opens the system Wi-Fi settings; some devices have no activity for that action, so the
     * lookup failure is caught and shown as a toast.
     */
    public void wifiIconClicked(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Wi-Fi settings not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serialises the adapter's configured slots to JSON and stores them under PLAYER_STATES_KEY;
     * apply writes in the background.
     */
    private void savePlayerStates() {
        if (multiScreenAdapter == null) return;

        List<SavePlayerState> states = multiScreenAdapter.getPlayerStates();
        Gson gson = new Gson();
        String json = gson.toJson(states);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putString(PLAYER_STATES_KEY, json).apply();
    }

    /**
     * Reads the saved JSON and hands the list to the adapter; with no saved value, or no adapter,
     * nothing happens.
     */
    private void restorePlayerStates() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String json = prefs.getString(PLAYER_STATES_KEY, null);

        if (json != null && multiScreenAdapter != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the List<SavePlayerState> element type, which Gson needs to
            // build SavePlayerState objects.
            Type type = new TypeToken<List<SavePlayerState>>(){}.getType();
            List<SavePlayerState> states = gson.fromJson(json, type);
            multiScreenAdapter.restorePlayerStates(states);
        }
    }

    /**
     * Restores first, so slots that are still empty get their saved channel 300 ms later, then
     * restarts the screens that onPause paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        restorePlayerStates();
        if (multiScreenAdapter != null) {
            multiScreenAdapter.resumeAllPlayers();
        }
    }

    /**
     * Saves before pausing, so each state records its playback position as it stands;
     * pauseAllPlayers leaves isPlaying set, which is how resumeAllPlayers knows which screens to
     * restart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlayerStates();
        if (multiScreenAdapter != null) {
            multiScreenAdapter.pauseAllPlayers();
        }
    }

    /**
     * The adapter stops its players, releases them and unregisters its network callback; the clock
     * timer is then cancelled so no more ticks are posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (multiScreenAdapter != null) {
            multiScreenAdapter.releaseAllPlayers();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Owns PLAYER_COUNT ExoPlayers, one per grid slot, and keeps per-slot state in parallel lists
     * indexed 0 to 3. A slot stays empty until setupPlayer configures it. activePlayerCount tracks
     * how many slots are set to play and feeds both decoder choice and quality caps, so each play
     * or pause path changes it by one.
     */
    public class MultiScreenAdapter extends RecyclerView.Adapter<MultiScreenAdapter.MultiScreenViewHolder> {

        private static final int PLAYER_COUNT = 4;
        /**
         * Index i of players and of each list below describes slot i; the state lists are
         * prefilled to four entries, while players and currentChannelNames are filled in the
         * constructor.
         */
        private final List<ExoPlayer> players = new ArrayList<>(PLAYER_COUNT);
        private final List<String> currentChannelNames = new ArrayList<>(PLAYER_COUNT);
        private final List<String> initialChannelNames;
        /**
         * True once a stream has been set for the slot; most methods return early for slots where
         * it is false.
         */
        private final List<Boolean> isConfigured = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, false));
        /**
         * The user's choice to play the slot; network loss and onPause change the player but not
         * this flag, which is how playback is brought back.
         */
        private final List<Boolean> isPlaying = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, false));
        private final List<String> streamUrls = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, null));
        private final List<String> posterUrls = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, null));
        private final List<String> videoTypes = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, null));
        /**
         * Drives the shimmer view: true while preparing, buffering or testing quality, false once
         * ready or once testing ends.
         */
        private final List<Boolean> isLoading = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, false));
        /**
         * Last quality level applied to each slot, one of the QUALITY_ constants.
         */
        private final List<Integer> currentQuality = new ArrayList<>(Collections.nCopies(PLAYER_COUNT, QUALITY_MEDIUM_HIGH));
        /**
         * Slot whose player has volume 1.0; every other player is muted. -1 means no slot is
         * audible.
         */
        private int activeAudioPlayerPosition = -1;
        /**
         * Number of slots currently set to play. Above 1 it makes video prefer software decoders,
         * and above MAX_HIGH_QUALITY_PLAYERS it caps quality at QUALITY_LOW.
         */
        private int activePlayerCount = 0;
        private static final int MAX_HIGH_QUALITY_PLAYERS = 2;
        private static final int LOW_QUALITY_HEIGHT = 240;
        /**
         * One handler shared by all four cards for hiding controls; clearing its messages cancels
         * a pending hide on every card, not only the focused one.
         */
        private Handler controlsHandler = new Handler();
        /**
         * The hosting activity; used for system services, layout density and starting the channel
         * picker for a result, which needs an Activity.
         */
        private Context context;
        /**
         * Posts to the main thread; used for network callbacks, error recovery and the
         * quality-test timeout.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Kept so releaseAllPlayers can unregister it.
         */
        private ConnectivityManager.NetworkCallback networkCallback;
        
        // Quality levels
        private static final int QUALITY_LOWEST = 0;
        /**
         * Levels are ordered integers, so Math.min picks the stricter cap and decrementing steps
         * down one level.
         */
        private static final int QUALITY_LOW = 1;
        private static final int QUALITY_MEDIUM = 2;
        private static final int QUALITY_MEDIUM_HIGH = 3;
        private static final int QUALITY_HIGH = 4;
        
        /**
         * Registers a default-network callback that pauses playing screens when the network is
         * lost, starts them again when one becomes available, and re-runs quality adaptation when
         * capabilities change.
         */
        private void setupNetworkMonitoring() {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager != null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // Posted to the main looper because this callback runs on a connectivity
                        // thread, while the players and adapter state are used from the main
                        // thread.
                        mainHandler.post(() -> {
                            // onLost leaves isPlaying set, so these are the screens it paused;
                            // screens the user paused stay paused.
                            for (int i = 0; i < PLAYER_COUNT; i++) {
                                if (isConfigured.get(i) && isPlaying.get(i)) {
                                    players.get(i).setPlayWhenReady(true);
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void onLost(Network network) {
                        mainHandler.post(() -> {
                            for (int i = 0; i < PLAYER_COUNT; i++) {
                                if (isConfigured.get(i) && isPlaying.get(i)) {
                                    players.get(i).setPlayWhenReady(false);
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        mainHandler.post(() -> {
                            for (int i = 0; i < PLAYER_COUNT; i++) {
                                if (isConfigured.get(i) && isPlaying.get(i)) {
                                    // Any capability change, such as a bandwidth change, re-runs
                                    // the quality test for every screen that is meant to be
                                    // playing.
                                    checkAndAdaptQuality(i);
                                }
                            }
                        });
                        super.onCapabilitiesChanged(network, networkCapabilities);
                    }
                };
                
                // registerDefaultNetworkCallback exists from API 24 (N); below that the callback
                // is built but never registered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                }
            }
        }

        /**
         * Builds one SavePlayerState per configured slot, in slot order, holding its stream,
         * poster, type, name, isPlaying flag and current playback position; empty slots are left
         * out.
         */
        public List<SavePlayerState> getPlayerStates() {
            List<SavePlayerState> states = new ArrayList<>();
            for (int i = 0; i < PLAYER_COUNT; i++) {
                if (isConfigured.get(i)) {
                    SavePlayerState state = new SavePlayerState();
                    state.setPosition(i);
                    state.setStreamUrl(streamUrls.get(i));
                    state.setPosterUrl(posterUrls.get(i));
                    state.setVideoType(videoTypes.get(i));
                    state.setChannelName(currentChannelNames.get(i));
                    state.setPlaying(isPlaying.get(i));
                    state.setPlaybackPosition(players.get(i).getCurrentPosition());
                    states.add(state);
                }
            }
            return states;
        }

        /**
         * Entries whose position is outside 0..PLAYER_COUNT-1 are skipped. Each restore runs 300
         * ms later through a Handler on the calling thread's looper. The seek is done after
         * setupPlayer has re-prepared the player. Slots already set up (kept while away, or just
         * chosen in the picker) are skipped too, so a resume never puts back an older channel.
         */
        public void restorePlayerStates(List<SavePlayerState> states) {
            if (states == null) return;

            for (SavePlayerState state : states) {
                if (state.getPosition() >= 0 && state.getPosition() < PLAYER_COUNT && !isConfigured.get(state.getPosition())) {
                    // Use a delayed call to ensure UI is ready
                    new Handler().postDelayed(() -> {
                        // Each setupPlayer makes its slot the audio source, so when several slots
                        // are restored the last in the list, the highest position, ends up
                        // audible.
                        setupPlayer(
                                state.getPosition(),
                                state.getStreamUrl(),
                                state.getPosterUrl(),
                                state.getVideoType(),
                                state.getChannelName()
                        );
                        if (state.isPlaying()) {
                            players.get(state.getPosition()).setPlayWhenReady(true);
                        }
                        players.get(state.getPosition()).seekTo(state.getPlaybackPosition());
                    }, 300);
                }
            }
        }

        private Runnable decoderRefreshRunnable;

        /**
         * Builds a slot's player with extension renderers preferred and a codec selector that
         * favours software decoders: always for audio when one exists, and for video while more
         * than one screen is active; otherwise the normal decoder list is used. Its listener
         * restarts ended streams, tracks buffering for the shimmer and recovers the slot on
         * errors.
         */
        private ExoPlayer createPlayer(int position) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    .setMediaCodecSelector(new MediaCodecSelector() {
                        @Override
                        public List<MediaCodecInfo> getDecoderInfos(
                                String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
                                throws MediaCodecUtil.DecoderQueryException {
                            
                            // Force software decoder for audio
                            if (mimeType.startsWith("audio/")) {
                                List<MediaCodecInfo> decoders = MediaCodecUtil.getDecoderInfos(
                                        mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                                List<MediaCodecInfo> filtered = new ArrayList<>();
                                for (MediaCodecInfo info : decoders) {
                                    if (info.softwareOnly) {
                                        filtered.add(info);
                                    }
                                }
                                // With no software decoder for the type the filtered list is
                                // empty, and the full list at the end is used instead.
                                if (!filtered.isEmpty()) return filtered;
                            }
                            
                            // Prefer software decoder if more than one stream is playing
                            if (mimeType.startsWith("video/") && activePlayerCount > 1) {
                                // activePlayerCount is read when the decoder is chosen, so a
                                // screen's choice depends on how many screens were playing at that
                                // moment.
                                List<MediaCodecInfo> decoders = MediaCodecUtil.getDecoderInfos(
                                        mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                                List<MediaCodecInfo> filtered = new ArrayList<>();
                                for (MediaCodecInfo info : decoders) {
                                    if (info.softwareOnly) {
                                        filtered.add(info);
                                    }
                                }
                                if (!filtered.isEmpty()) return filtered;
                            }
                            
                            return MediaCodecUtil.getDecoderInfos(
                                    mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                        }
                    });
            
            ExoPlayer player = new ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(new DefaultTrackSelector(context))
                    .build();
            
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("PlayerError", "Player error at position " + position, error);
                    // Decoder set-up failures wait 1000 ms on mainHandler before recoverPlayer
                    // rebuilds the player; any other error recovers at once.
                    if (error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
                            error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                        mainHandler.postDelayed(() -> recoverPlayer(position), 1000);
                    } else {
                        recoverPlayer(position);
                    }
                }
                
                @Override
                public void onPlaybackStateChanged(int state) {
                    // An ended stream starts again from position 0, so a finite source loops.
                    if (state == Player.STATE_ENDED) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }

                    // Add loading state handling
                    if (state == Player.STATE_READY) {
                        // Player is ready to play
                        isLoading.set(position, false);
                        // Each READY or BUFFERING change rebinds the card so the shimmer follows
                        // isLoading.
                        notifyItemChanged(position);
                    } else if (state == Player.STATE_BUFFERING) {
                        // Player is buffering
                        isLoading.set(position, true);
                        notifyItemChanged(position);
                    }
                }
            });
            
            return player;
        }


        /**
         * Copies the initial names for resetPlayerState and shows them when exactly four are
         * given, otherwise "Add Channel 1" to "Add Channel 4". All four players are created here,
         * before network monitoring starts.
         */
        public MultiScreenAdapter(List<String> initialNames, Context context) {
            this.initialChannelNames = new ArrayList<>(initialNames);
            this.context = context;
            if (initialNames.size() == PLAYER_COUNT) {
                currentChannelNames.addAll(initialNames);
            } else {
                for (int i = 0; i < PLAYER_COUNT; i++) {
                    currentChannelNames.add("Add Channel " + (i + 1));
                }
            }
            
            for (int i = 0; i < PLAYER_COUNT; i++) {
                players.add(createPlayer(i));
            }
            
            refreshAllActiveDecoders();
            setupNetworkMonitoring();
        }

        @Override
        public MultiScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.multiscreen_item, parent, false);
            return new MultiScreenViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MultiScreenViewHolder holder, int position) {
            // Binding reapplies the whole slot state each time notifyItemChanged runs: configured
            // slots show player, poster, controls and shimmer; empty slots show only the default
            // content, which opens the channel picker.
            holder.channelName.setText(currentChannelNames.get(position));
            ExoPlayer player = players.get(position);
            
            if (isConfigured.get(position)) {
                holder.defaultContent.setVisibility(View.GONE);
                holder.controlsOverlay.setVisibility(View.VISIBLE);
                holder.playerView.setVisibility(View.VISIBLE);
                // Rebinding attaches the slot's current player, so after recoverPlayer swaps in a
                // new ExoPlayer the view shows the new one.
                holder.playerView.setPlayer(player);
                // The built-in controller is off; the overlay buttons control playback instead.
                holder.playerView.setUseController(false);


                // Show/hide loading indicator based on state
                if (isLoading.get(position)) {
                    holder.shimmer_layout.setVisibility(View.VISIBLE);
                } else {
                    holder.shimmer_layout.setVisibility(View.GONE);
                }

                String posterUrl = posterUrls.get(position);
                // The poster sits behind the video; setupPlayer stores a missing poster as an
                // empty string, which hides the image.
                if (posterUrl != null && !posterUrl.isEmpty()) {
                    holder.posterBackground.setVisibility(View.VISIBLE);
                    Picasso.get().load(posterUrl)
                            .placeholder(R.drawable.poster_placeholder)
                            .error(R.drawable.poster_placeholder)
                            .into(holder.posterBackground);
                } else {
                    holder.posterBackground.setVisibility(View.GONE);
                }
                
                updatePlayPauseIcon(holder, position);
                updateVolumeButtonIcon(holder, position);
                
                // Configure button click handlers
                holder.btnPlayPause.setOnClickListener(v -> {
                    // These lambdas capture this bind's position; every notifyItemChanged rebinds
                    // the card and installs fresh listeners.
                    togglePlayback(position);
                    v.requestFocus();
                });

                holder.btnVolume.setOnClickListener(v -> {
                    // Pressing a screen's volume button makes it the only audible screen.
                    setActiveAudioPlayer(position);
                    v.requestFocus();
                });
                holder.btnReload.setOnClickListener(v -> {
                    reloadPlayer(position);
                    v.requestFocus();
                });
                holder.btnReplace.setOnClickListener(v -> {
                    // Replace and the empty-slot click both open LiveTVActivity with the slot
                    // index; onActivityResult reads it back as screen_position to pick which
                    // player to set up.
                    Intent intent = new Intent(context, LiveTVActivity.class);
                    intent.putExtra("screen_position", position);
                    ((Activity) context).startActivityForResult(intent, SELECT_CHANNEL_REQUEST_CODE);
                    v.requestFocus();
                });
                
                // Set up focus listeners for all buttons
                configureButtonFocus(holder.btnPlayPause, position);
                configureButtonFocus(holder.btnVolume, position);
                configureButtonFocus(holder.btnReload, position);
                configureButtonFocus(holder.btnReplace, position);
                
                // Handle player view click to show controls
                holder.playerView.setOnClickListener(v -> {
                    // Clicking the video or its card shows the controls, focuses play/pause and
                    // hides them 3000 ms later unless focus stays inside the card.
                    showControlsTemporarily(holder, position);
                });
                
                // Set up item click for the entire player area
                holder.itemView.setOnClickListener(v -> {
                    showControlsTemporarily(holder, position);
                });
            } else {
                holder.defaultContent.setVisibility(View.VISIBLE);
                holder.playerView.setVisibility(View.GONE);
                holder.controlsOverlay.setVisibility(View.GONE);
                holder.posterBackground.setVisibility(View.GONE);
                    holder.shimmer_layout.setVisibility(View.GONE);
                // Detaching the player from an empty slot's view keeps a recycled view from
                // showing another slot's video.
                holder.playerView.setPlayer(null);
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, LiveTVActivity.class);
                    intent.putExtra("screen_position", position);
                    ((Activity) context).startActivityForResult(intent, SELECT_CHANNEL_REQUEST_CODE);
                });
            }
            
            // Set up focus change listener for the item
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                // When a configured card gains focus, its controls appear and every pending hide
                // is cancelled; when it loses focus and none of its own buttons took focus, a hide
                // is scheduled.
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.card_focused_border);
                    if (isConfigured.get(position)) {
                        holder.controlsOverlay.setVisibility(View.VISIBLE);
                        // Remove any hide callbacks
                        controlsHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    v.setBackgroundResource(R.drawable.card_normal_border);
                    if (isConfigured.get(position)) {
                        // Hide controls after a delay if none of the buttons have focus
                        if (!holder.btnPlayPause.hasFocus() &&
                                !holder.btnVolume.hasFocus() &&
                                !holder.btnReload.hasFocus() &&
                                !holder.btnReplace.hasFocus()) {
                            hideControlsAfterDelay(holder, position);
                        }
                    }
                }
            });

            // Set margins
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Every card gets a 20-pixel bottom margin; cards 0 and 2, the left column, also get a
            // 10 dp end margin as the gap between columns.
            params.setMargins(0, 0, 0, 20);
            if (position == 0 || position == 2) {
                params.setMarginEnd(dpToPx(10, context));
            } else {
                params.setMarginEnd(0);
            }
            holder.itemView.setLayoutParams(params);
        }

        /**
         * Configures slot position with a stream and starts it: stores the details, marks the slot
         * configured and playing, replaces the player's media, prepares and plays, then starts
         * quality adaptation and makes this slot the audio source. Positions outside 0 to 3 are
         * ignored, and any exception resets the slot to empty.
         */
        public void setupPlayer(int position, String streamUrl, String posterUrl, String videoType, String channelName) {
            if (position < 0 || position >= PLAYER_COUNT) return;

            // Set loading state at start
            isLoading.set(position, true);
            notifyItemChanged(position);
            
            ExoPlayer player = players.get(position);
            // A slot set up again (replace, recovery) is counted active only if it was not already.
            boolean wasActive = isConfigured.get(position) && player.getPlayWhenReady();
            streamUrls.set(position, streamUrl);
            // A null poster is stored as empty so binding treats it as absent.
            posterUrls.set(position, posterUrl != null ? posterUrl : "");
            videoTypes.set(position, videoType);
            currentChannelNames.set(position, channelName);
            isConfigured.set(position, true);
            isPlaying.set(position, true);
            
            try {
                // Stopping and clearing first drops the previous channel before the new source is
                // set.
                player.stop();
                player.clearMediaItems();
                
                // Set initial quality to medium for adaptive selection
                currentQuality.set(position, QUALITY_MEDIUM);
                player.setMediaSource(buildAdaptiveMediaSource(Uri.parse(streamUrl), videoType));
                
                player.prepare();
                player.setPlayWhenReady(true);
                // Example: replacing the channel of a screen that is already playing leaves the
                // count unchanged; filling an empty slot, or one that was paused, adds one.
                if (!wasActive) {
                    activePlayerCount++;
                }
                
                // Start adaptive quality check
                checkAndAdaptQuality(position);
                
                // Make this player the audio source
                setActiveAudioPlayer(position);
                
                // Reschedule decoder refresh
                mainHandler.removeCallbacks(decoderRefreshRunnable);
                mainHandler.postDelayed(decoderRefreshRunnable, 600000); // 10 minutes
                
                notifyItemChanged(position);
            } catch (Exception e) {
                Log.e("MultiScreenAdapter", "Error setting up player", e);
                // On failure the slot returns to empty with its initial name, and the rebind shows
                // the default content.
                resetPlayerState(position);
                notifyItemChanged(position);
            }
        }

        /**
         * Picks the source from videoType, ignoring case: "hls" gets an HLS source, and anything
         * else, including null, gets a progressive source. Both read through a DefaultDataSource,
         * which handles http(s), file and content URIs.
         */
        private MediaSource buildAdaptiveMediaSource(Uri uri, String videoType) {
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
            MediaItem mediaItem = MediaItem.fromUri(uri);
            
            videoType = videoType == null ? "default" : videoType.toLowerCase();
            
            switch (videoType) {
                case "hls":
                    return new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaItem);
                default:
                    return new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaItem);
            }
        }

        /**
         * Works out the highest quality a configured slot may try, then starts a step-down test
         * from that level. Low memory caps it at QUALITY_MEDIUM; more than two active screens or a
         * mobile network caps it at QUALITY_LOW. Example: three screens active on Wi-Fi with
         * plenty of memory gives min(4, 1) = 1, so testing starts at 240p.
         */
        private void checkAndAdaptQuality(int position) {
            if (position < 0 || position >= PLAYER_COUNT || !isConfigured.get(position)) return;

            // Set loading state
            isLoading.set(position, true);
            notifyItemChanged(position);
            
            int maxQuality = QUALITY_HIGH;

            // Device capability checks
            if (isLowMemory()) {
                maxQuality = Math.min(maxQuality, QUALITY_MEDIUM);
            }

            // Network adaptation
            if (activePlayerCount > MAX_HIGH_QUALITY_PLAYERS) {
                maxQuality = Math.min(maxQuality, QUALITY_LOW);
            }
            
            if (getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                maxQuality = Math.min(maxQuality, QUALITY_LOW);
            }

            // Start with highest possible quality and test down if needed
            if (maxQuality > QUALITY_LOWEST) {
                testQualityProgressively(position, maxQuality);
            } else {
                setPlayerQuality(position, QUALITY_LOWEST);
            }
        }
        
        /**
         * Applies startQuality and watches the player: if reaching READY took over 10 s since the
         * last level change, or the last buffering began more than 3 s before READY, it drops one
         * level and restarts the clock; otherwise a READY after more than 3 s keeps the level. At
         * QUALITY_LOWEST it stops stepping, and a 20 s timer removes the listener in any case.
         */
        private void testQualityProgressively(int position, int startQuality) {
            // Single-element arrays let the listener change these values, since captured locals
            // must be effectively final.
            final int[] qualityToTest = {startQuality};
            final ExoPlayer player = players.get(position);
            final long[] startTime = {System.currentTimeMillis()};
            final long[] lastStallTime = {0};

            // Set loading state before testing
            isLoading.set(position, true);
            notifyItemChanged(position);

            setPlayerQuality(position, qualityToTest[0]);

            Player.Listener qualityTestListener = new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_BUFFERING) {
                        lastStallTime[0] = System.currentTimeMillis();
                    } else if (state == Player.STATE_READY) {
                        long now = System.currentTimeMillis();
                        long elapsed = now - startTime[0];

                        // A stall that happened more than 3 seconds ago
                        boolean hadEarlierStall = lastStallTime[0] > 0 &&
                                (now - lastStallTime[0]) > 3000;

                        // Testing took too long or stalled, try a lower quality
                        if (elapsed > 10000 || hadEarlierStall) {
                            // Example: buffering starts 5.0 s into the test and READY arrives at
                            // 8.5 s, so the stall lasted 3.5 s and the level drops; READY 2 s
                            // after buffering began, with 4 s elapsed, keeps the level as stable.
                            if (qualityToTest[0] > QUALITY_LOWEST) {
                                qualityToTest[0]--;
                                setPlayerQuality(position, qualityToTest[0]);
                                startTime[0] = System.currentTimeMillis();
                            } else {
                                // QUALITY_LOWEST is the floor, so testing ends there with that
                                // level recorded.
                                player.removeListener(this);
                                currentQuality.set(position, QUALITY_LOWEST);
                                isLoading.set(position, false); // Testing complete
                                notifyItemChanged(position);
                            }
                        }
                        // If we've been playing for at least 3 seconds, consider it stable
                        else if (elapsed > 3000) {
                            player.removeListener(this);
                            currentQuality.set(position, qualityToTest[0]);
                            isLoading.set(position, false); // Testing complete
                            notifyItemChanged(position);
                        }
                    }
                }
            };

            player.addListener(qualityTestListener);

            // Timeout after 20 seconds to prevent infinite testing
            mainHandler.postDelayed(() -> {
                // After 20 s the listener is removed whether or not testing settled, and a
                // lingering shimmer is cleared; the level last applied stays in effect. When
                // testing already finished, removing the listener again has no effect.
                player.removeListener(qualityTestListener);
                if (isLoading.get(position)) {
                    isLoading.set(position, false);
                    notifyItemChanged(position);
                }
            }, 20000);
        }

        /**
         * Maps a level to a maximum video size in the player's track-selection parameters: HIGH
         * removes the limit, then 1280×720, 854×480, 426×240 and 256×144. An unknown level leaves
         * the size limits as they were but is still recorded. Empty slots are ignored.
         */
        private void setPlayerQuality(int position, int qualityLevel) {
            if (position < 0 || position >= PLAYER_COUNT || !isConfigured.get(position)) return;
            
            ExoPlayer player = players.get(position);
            TrackSelectionParameters.Builder parametersBuilder = 
                    player.getTrackSelectionParameters().buildUpon();
            
            switch (qualityLevel) {
                case QUALITY_HIGH:
                    parametersBuilder.clearVideoSizeConstraints();
                    break;
                case QUALITY_MEDIUM_HIGH:
                    parametersBuilder.setMaxVideoSize(1280, 720); // 720p
                    break;
                case QUALITY_MEDIUM:
                    parametersBuilder.setMaxVideoSize(854, 480); // 480p
                    break;
                case QUALITY_LOW:
                    parametersBuilder.setMaxVideoSize(426, LOW_QUALITY_HEIGHT); // 240p
                    break;
                case QUALITY_LOWEST:
                    parametersBuilder.setMaxVideoSize(256, 144); // 144p
                    break;
            }
            
            player.setTrackSelectionParameters(parametersBuilder.build());
            currentQuality.set(position, qualityLevel);
            Log.d("AdaptiveQuality", "Setting player " + position + " to quality level " + qualityLevel);
        }

        /**
         * Returns the legacy ConnectivityManager type of the active network, such as TYPE_MOBILE
         * or TYPE_WIFI, or -1 when there is none.
         */
        private int getNetworkType() {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getType();
                }
            }
            return -1;
        }

        private boolean isLowMemory() {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                // Low means the system reports low memory or less than 200 MB is available (200 ×
                // 1024 × 1024 = 209,715,200 bytes).
                return memoryInfo.lowMemory || memoryInfo.availMem < (200 * 1024 * 1024); // 200MB
            }
            return false;
        }

        /**
         * Flips play-when-ready for a configured slot and mirrors it in isPlaying; starting adds
         * one to activePlayerCount and re-runs quality adaptation, pausing subtracts one. The
         * rebind updates the play/pause icon.
         */
        public void togglePlayback(int position) {
            if (position < 0 || position >= PLAYER_COUNT || !isConfigured.get(position)) return;
            
            ExoPlayer player = players.get(position);
            boolean shouldPlay = !player.getPlayWhenReady();
            player.setPlayWhenReady(shouldPlay);
            isPlaying.set(position, shouldPlay);
            
            if (shouldPlay) {
                activePlayerCount++;
                checkAndAdaptQuality(position);
            } else {
                activePlayerCount--;
            }
            
            notifyItemChanged(position);
        }

        /**
         * Makes one slot audible and mutes the rest; choosing the slot that is already audible
         * does nothing. Both the old and the new slot are rebound so their volume icons change.
         */
        public void setActiveAudioPlayer(int position) {
            if (position < 0 || position >= PLAYER_COUNT) return;
            
            int previousPosition = activeAudioPlayerPosition;
            // Only proceed if changing active player
            if (previousPosition != position) {
                activeAudioPlayerPosition = position;
                updateAllPlayersVolume();
                
                // Update only the changed items
                if (previousPosition != -1) {
                    notifyItemChanged(previousPosition);
                }
                notifyItemChanged(position);
            }
        }

        /**
         * Volume 1.0 for the active slot and 0.0 for every other player, including empty ones;
         * with activeAudioPlayerPosition at -1 every player is muted.
         */
        private void updateAllPlayersVolume() {
            for (int i = 0; i < PLAYER_COUNT; i++) {
                float volume = (i == activeAudioPlayerPosition) ? 1.0f : 0.0f;
                players.get(i).setVolume(volume);
            }
        }

        /**
         * Rebuilds the same stream on the existing player, keeping the playback position and the
         * isPlaying choice, then re-runs quality adaptation and volumes. Empty slots are ignored,
         * and an exception falls back to recoverPlayer, which replaces the player.
         */
        public void reloadPlayer(int position) {
            if (position < 0 || position >= PLAYER_COUNT || !isConfigured.get(position)) return;

            // Set loading state at start
            isLoading.set(position, true);
            notifyItemChanged(position);

            String streamUrl = streamUrls.get(position);
            String videoType = videoTypes.get(position);
            if (streamUrl == null || videoType == null) return;
            
            ExoPlayer player = players.get(position);
            boolean wasPlaying = isPlaying.get(position);
            long currentPosition = player.getCurrentPosition();
            
            try {
                player.stop();
                player.clearMediaItems();
                player.setMediaSource(buildAdaptiveMediaSource(Uri.parse(streamUrl), videoType));
                player.prepare();
                player.seekTo(currentPosition);
                player.setPlayWhenReady(wasPlaying);
                
                // Re-adapt quality
                checkAndAdaptQuality(position);
                
                updateAllPlayersVolume();
                notifyItemChanged(position);
            } catch (Exception e) {
                Log.e("MultiScreenAdapter", "Error reloading player", e);
                recoverPlayer(position);
            }
        }

        /**
         * Restarts the decoder of every configured slot that is meant to be playing.
         */
        private void refreshAllActiveDecoders() {
            for (int i = 0; i < PLAYER_COUNT; i++) {
                if (isConfigured.get(i) && isPlaying.get(i)) {
                    refreshDecoder(i);
                }
            }
        }

        /**
         * Works like reloadPlayer, but takes the play state from the player's play-when-ready
         * rather than isPlaying, so a screen paused by network loss or onPause stays paused after
         * the refresh.
         */
        private void refreshDecoder(int position) {
            if (position < 0 || position >= PLAYER_COUNT || !isConfigured.get(position)) return;

            // Set loading state at start
            isLoading.set(position, true);
            notifyItemChanged(position);

            ExoPlayer player = players.get(position);
            if (player == null) return;
            
            long currentPosition = player.getCurrentPosition();
            boolean wasPlaying = player.getPlayWhenReady();
            String streamUrl = streamUrls.get(position);
            String videoType = videoTypes.get(position);
            
            try {
                player.stop();
                player.clearMediaItems();
                player.setMediaSource(buildAdaptiveMediaSource(Uri.parse(streamUrl), videoType));
                player.prepare();
                player.seekTo(currentPosition);
                player.setPlayWhenReady(wasPlaying);
                
                // Re-adapt quality after decoder refresh
                checkAndAdaptQuality(position);
                
                Log.d("DecoderRefresh", "Refreshed decoder for player at position " + position);
            } catch (Exception e) {
                Log.e("DecoderRefresh", "Error refreshing decoder", e);
                recoverPlayer(position);
            }
        }

        /**
         * Replaces a slot's player with a newly built one and sets the same stream up on it; the
         * old player is released before the new one is created.
         */
        private void recoverPlayer(int position) {
            if (position < 0 || position >= PLAYER_COUNT || !isConfigured.get(position)) return;

            // Set loading state at start
            isLoading.set(position, true);
            notifyItemChanged(position);

            // The slot's details are read first because setupPlayer overwrites them, here with the
            // same values.
            String streamUrl = streamUrls.get(position);
            String posterUrl = posterUrls.get(position);
            String videoType = videoTypes.get(position);
            String channelName = currentChannelNames.get(position);
            
            ExoPlayer oldPlayer = players.get(position);
            if (oldPlayer != null) {
                try {
                    // The new player starts paused, so setupPlayer counts the slot again.
                    if (oldPlayer.getPlayWhenReady()) {
                        activePlayerCount--;
                    }
                    oldPlayer.release();
                } catch (Exception e) {
                    Log.e("RecoverPlayer", "Error releasing old player", e);
                }
            }
            
            // Create new player
            ExoPlayer newPlayer = createPlayer(position);
            // Storing the new player before setupPlayer means setupPlayer, its listeners and later
            // binds all use it; the next rebind attaches it to the PlayerView.
            players.set(position, newPlayer);
            
            // Setup with original parameters
            setupPlayer(position, streamUrl, posterUrl, videoType, channelName);
        }

        /**
         * Returns a slot to empty: stops the player and keeps it for reuse, clears the stored
         * details, restores the initial name and QUALITY_MEDIUM, and mutes every player if this
         * slot was the audible one.
         */
        private void resetPlayerState(int position) {
            if (position < 0 || position >= PLAYER_COUNT) return;
            
            if (isConfigured.get(position)) {
                activePlayerCount--;
            }
            
            ExoPlayer player = players.get(position);
            try {
                player.stop();
                player.clearMediaItems();
            } catch (Exception e) {
                Log.e("ResetPlayer", "Error resetting player", e);
            }
            
            isConfigured.set(position, false);
            isPlaying.set(position, false);
            isLoading.set(position, false);
            streamUrls.set(position, null);
            posterUrls.set(position, null);
            videoTypes.set(position, null);
            currentChannelNames.set(position, initialChannelNames.get(position));
            currentQuality.set(position, QUALITY_MEDIUM);
            
            if (activeAudioPlayerPosition == position) {
                activeAudioPlayerPosition = -1;
                updateAllPlayersVolume();
            }
        }

        /**
         * Pauses every configured slot that is set to play and lowers activePlayerCount for each;
         * isPlaying is left as it is so resumeAllPlayers restarts the same screens.
         */
        public void pauseAllPlayers() {
            for (int i = 0; i < PLAYER_COUNT; i++) {
                if (isConfigured.get(i) && players.get(i).getPlayWhenReady()) {
                    players.get(i).setPlayWhenReady(false);
                    activePlayerCount--;
                }
            }
        }

        /**
         * Each screen that was playing is counted active again and re-tests its quality, since
         * conditions may have changed while paused. A screen set up while away plays and is
         * counted already.
         */
        public void resumeAllPlayers() {
            for (int i = 0; i < PLAYER_COUNT; i++) {
                if (isConfigured.get(i) && isPlaying.get(i) && !players.get(i).getPlayWhenReady()) {
                    players.get(i).setPlayWhenReady(true);
                    activePlayerCount++;
                    checkAndAdaptQuality(i);
                }
            }
            // Volumes are applied again after resuming so only the audible slot is heard.
            updateAllPlayersVolume();
        }

        /**
         * Cancels the pending decoder-refresh callback, unregisters the network callback, stops
         * and releases every player and empties the players list. The adapter then holds no
         * players, so no slot method that reads players may be called after this.
         */
        public void releaseAllPlayers() {
            // Remove decoder refresh callbacks
            mainHandler.removeCallbacks(decoderRefreshRunnable);

            // Unregister network callback
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && networkCallback != null) {
                // unregisterNetworkCallback throws for a callback that was never registered, as on
                // API levels below N; the exception is logged.
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    Log.e("NetworkCallback", "Error unregistering network callback", e);
                }
            }
            
            // Release all players
            for (int i = 0; i < PLAYER_COUNT; i++) {
                if (players.get(i) != null) {
                    try {
                        players.get(i).stop();
                        players.get(i).release();
                    } catch (Exception e) {
                        Log.e("ReleasePlayer", "Error releasing player", e);
                    }
                }
            }
            players.clear();
        }

        /**
         * Pause icon while isPlaying is set, play icon otherwise.
         */
        private void updatePlayPauseIcon(MultiScreenViewHolder holder, int position) {
            holder.btnPlayPause.setImageResource(
                    isPlaying.get(position) ?
                            android.R.drawable.ic_media_pause :
                            android.R.drawable.ic_media_play
            );
        }

        /**
         * The volume icon marks the audible slot; every other slot shows the mute icon.
         */
        private void updateVolumeButtonIcon(MultiScreenViewHolder holder, int position) {
            holder.btnVolume.setImageResource(
                    (position == activeAudioPlayerPosition) ?
                            R.drawable.volume :
                            R.drawable.mute
            );
        }

        /**
         * Makes an overlay button focusable, tags it with its slot and highlights it while
         * focused; gaining focus also cancels any pending hide of the controls.
         */
        private void configureButtonFocus(View button, int position) {
            button.setFocusable(true);
            button.setTag(position);
            button.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.player_screen_item_cotroller);
                    // Keep controls visible when button has focus
                    controlsHandler.removeCallbacksAndMessages(null);
                } else {
                    v.setBackgroundResource(android.R.color.transparent);
                }
            });
        }

        /**
         * Ignored for empty slots; otherwise shows the overlay, focuses play/pause and schedules
         * the hide.
         */
        private void showControlsTemporarily(MultiScreenViewHolder holder, int position) {
            if (!isConfigured.get(position)) return;
            
            holder.controlsOverlay.setVisibility(View.VISIBLE);
            holder.btnPlayPause.requestFocus();
            hideControlsAfterDelay(holder, position);
        }

        /**
         * Replaces any pending hide with one that runs 3000 ms later and hides the overlay only if
         * the card is still attached and neither it nor any of its four buttons has focus.
         */
        private void hideControlsAfterDelay(MultiScreenViewHolder holder, int position) {
            controlsHandler.removeCallbacksAndMessages(null);
            controlsHandler.postDelayed(() -> {
                if (holder.itemView.isAttachedToWindow() &&
                        !holder.itemView.hasFocus() &&
                        !holder.btnPlayPause.hasFocus() &&
                        !holder.btnVolume.hasFocus() &&
                        !holder.btnReload.hasFocus() &&
                        !holder.btnReplace.hasFocus()) {
                    holder.controlsOverlay.setVisibility(View.GONE);
                }
            }, 3000);
        }

        /**
         * Converts dp to pixels with the display density, rounded: 10 dp at density 1.5 is 15 px,
         * and at 2.0 it is 20 px.
         */
        public static int dpToPx(int dp, Context context) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getItemCount() {
            // The grid always has four cards, one per player, whether or not they are configured.
            return PLAYER_COUNT;
        }

        /**
         * Holds the views of one multiscreen_item card: title, player view, empty-slot content,
         * control overlay with its four buttons, poster image and shimmer view.
         */
        static class MultiScreenViewHolder extends RecyclerView.ViewHolder {
            TextView channelName;
            PlayerView playerView;
            LinearLayout defaultContent;
            FrameLayout controlsOverlay;
            ImageButton btnVolume, btnReload, btnReplace, btnPlayPause;
            ImageView posterBackground;
            View shimmer_layout;
            public MultiScreenViewHolder(View itemView) {
                super(itemView);
                channelName = itemView.findViewById(R.id.tvChannelName);
                playerView = itemView.findViewById(R.id.player_view);
                defaultContent = itemView.findViewById(R.id.default_content);
                controlsOverlay = itemView.findViewById(R.id.controlsOverlay);
                btnVolume = itemView.findViewById(R.id.btnVolume);
                btnReload = itemView.findViewById(R.id.btnReload);
                btnReplace = itemView.findViewById(R.id.btnReplace);
                btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
                posterBackground = itemView.findViewById(R.id.posterBackground);
                shimmer_layout = itemView.findViewById(R.id.shimmer_layout);
            }
        }
    }
    /**
     * Shows search results as thumbnails with a Premium or Rent badge. A click opens
     * PlayerActivity at once for free channels; paid channels need a login and an active status,
     * and otherwise a login or payment dialog is shown.
     */
    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        private List<Channel> channels;
        
        ChannelAdapter(List<Channel> channels) {
            // Keeps the caller's list rather than a copy, so it sees every change made to
            // currentChannels.
            this.channels = channels;
        }
        
        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livetv_item, parent, false);
            return new ChannelViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            Channel channel = channels.get(position);
            // A failed thumbnail load shows the live TV icon and prints the exception.
            Picasso.get().load(channel.getThumbnailUrl())
                    .error(R.drawable.live_tv_icon)
                    .into(holder.channelPoster, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
            // A non-free channel that isn't a rental shows Premium, any rental shows Rent whatever
            // its free flag, and a free non-rental shows no badge. Example: free flag "0" with
            // rental 0 gives Premium; free flag "1" with rental 1 gives Rent.
            if ("0".equals(channel.getisFree()) && channel.getIsRental() == 0) {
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
            ChannelViewHolder(@NonNull View itemView) {
                super(itemView);
                channelPoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);
                // Set once per view holder; it reads the adapter position at click time, so it
                // follows rebinding.
                itemView.setOnClickListener(v -> {
                    DatabaseHelper databaseHelper = new DatabaseHelper(MultiScreenActivity.this);
                    // The status counts as inactive when the database returns no status record.
                    String activeStatusData = "inactive";
                    if (databaseHelper.getActiveStatusData() != null) {
                        activeStatusData = databaseHelper.getActiveStatusData().getStatus();
                    }
                    Channel selectedChannel = channels.get(getAdapterPosition());
					// Only a free flag of exactly "0" requires login and an active status; any
					// other value plays at once.
					if ("0".equals(selectedChannel.getisFree())) {
                        if (PreferenceUtils.isLoggedIn(MultiScreenActivity.this)) {
                            if (activeStatusData.equals("active")) {
                                PlaybackModel playbackModel = new PlaybackModel();
                                // The live TV id must parse as a long, or parseLong throws.
                                playbackModel.setId(Long.parseLong(selectedChannel.getLiveTvId()));
                                playbackModel.setTitle(selectedChannel.getTvName());
                                playbackModel.setDescription(selectedChannel.getDescription());
                                playbackModel.setVideoType(selectedChannel.getStreamFrom());
                                playbackModel.setCategory("tv");
                                playbackModel.setVideoUrl(selectedChannel.getStreamUrl());
                                playbackModel.setCardImageUrl(selectedChannel.getPosterUrl());
                                playbackModel.setBgImageUrl(selectedChannel.getThumbnailUrl());
                                playbackModel.setisFree(selectedChannel.getisFree());
                                Intent playIntent = new Intent(MultiScreenActivity.this, PlayerActivity.class);
                                // PlayerActivity receives the PlaybackModel under the
                                // recommendations extra key and the raw id as videosId; the
                                // channel's streamFrom becomes the video type and the category is
                                // always tv.
                                playIntent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", playbackModel);
                                playIntent.putExtra("videosId", selectedChannel.getLiveTvId());
                                startActivity(playIntent);
                            }else {
                                // PreferenceUtils.updateSubscriptionStatus runs, then the payment
                                // dialog is shown full screen over a transparent background.
                                PreferenceUtils.updateSubscriptionStatus(MultiScreenActivity.this);
                                PaidDialog paidDialog = new PaidDialog(MultiScreenActivity.this);
                                paidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                paidDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                paidDialog.show();
                            }
                        } else {
                            LoginAlertDialog loginAlertDialog = new LoginAlertDialog(MultiScreenActivity.this);
                            loginAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            loginAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            loginAlertDialog.show();
                            }
					} else {
                        PlaybackModel playbackModel = new PlaybackModel();
                        playbackModel.setId(Long.parseLong(selectedChannel.getLiveTvId()));
                        playbackModel.setTitle(selectedChannel.getTvName());
                        playbackModel.setDescription(selectedChannel.getDescription());
                        playbackModel.setVideoType(selectedChannel.getStreamFrom());
                        playbackModel.setCategory("tv");
                        playbackModel.setVideoUrl(selectedChannel.getStreamUrl());
                        playbackModel.setCardImageUrl(selectedChannel.getPosterUrl());
                        playbackModel.setBgImageUrl(selectedChannel.getThumbnailUrl());
                        playbackModel.setisFree(selectedChannel.getisFree());
                        Intent playIntent = new Intent(MultiScreenActivity.this, PlayerActivity.class);
                        playIntent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", playbackModel);
                        playIntent.putExtra("videosId", selectedChannel.getLiveTvId());
                        startActivity(playIntent);
                    }
                });
            }
        }
    }
}
