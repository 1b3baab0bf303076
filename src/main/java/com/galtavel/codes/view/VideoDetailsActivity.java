/*
 * Shows the detail screen for one title, driven by a TV remote. onCreate reads the id, type and
 * thumbnail from the launching intent, shows a shimmer placeholder and sends one details request.
 * Its callback on the main thread fills the text, favourite icon, tags, server entries, poster,
 * related row and the cast, director and writer lists. Four tab buttons switch a four-column grid
 * between a fixed image list and those people lists as focus moves across them. Choosing a server
 * builds a PlaybackModel and either starts PlayerActivity or shows a login or paid dialog. A heart
 * frame toggles the favourite on the server and redraws its icon from favStatus.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.FavoriteModel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.Video;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.movieDetails.Cast;
import com.galtavel.codes.model.movieDetails.Director;
import com.galtavel.codes.model.movieDetails.MovieSingleDetails;
import com.galtavel.codes.model.movieDetails.RelatedMovie;
import com.galtavel.codes.model.movieDetails.Writer;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.BlurTransformation;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.view.adapter.MovieAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements MovieAdapter.OnItemClickListener so that picking a related title, or a Movie item,
 * opens another instance of this same screen for that title; the current screen stays on the back
 * stack instead of being reloaded.
 */
public class VideoDetailsActivity extends BaseActivity implements MovieAdapter.OnItemClickListener {
    /**
     * Local database consulted for the auth token sent with each API call and for the cached
     * subscription status that openPlayer checks before paid playback; it is built in the field
     * initializer with the activity as its context.
     */
    DatabaseHelper db = new DatabaseHelper(this);
    private ImageView ivMoviePoster;
    private TextView tvMovieTitle;
    private TextView tvMovieDescription;
    private TextView tvReleaseYear;
    private TextView runtime;
    private TextView rating;
    /**
     * One manager is shared by every tab of the detail grid; setAdapter reattaches this same
     * instance on each tab switch instead of building a new one.
     */
    GridLayoutManager gridLayoutManager;
    private RecyclerView rvRelatedMovies;
    private ImageAdapter imageAdapter;
    private DirectorCastWriterAdapter directorCastWriterAdapter;
    private MovieAdapter movieAdapter;
    Button imageBtn, directorBtn, castBtn, writerBtn;
    private List<ImageModel> imageList;
    /**
     * These converted people lists stay null until a details response carries a non-empty array
     * for that role; DirectorCastWriterAdapter reports zero items for a null list, so the grid
     * shows empty rather than failing.
     */
    private List<DirectorCastWriterModel> convertedCastList;
    private List<DirectorCastWriterModel> convertedDirectorList;
    private List<DirectorCastWriterModel> convertedWriterList;
    private VerticalGridView verticalGridView;
    private List<Cast> cast;
    private ImageView backgroundImage;
    private boolean isFavorite = false;
    private ImageView ivFavorite;
    /**
     * Thumbnail URL from the intent, used only for the blurred background, which therefore appears
     * before the details response arrives.
     */
    private String thumbUrl;
    /**
     * Id from the intent, kept as text; it goes into the details, favourite and playback calls,
     * and openPlayer parses it as a long, so it must be numeric by then.
     */
    private String videosId;
    private MovieSingleDetails movieDetails;
    private LinearLayout tagList, serverList;
    /**
     * Type from the intent. It is not part of the details request; it is copied onto the parsed
     * details and becomes the playback model's category.
     */
    private String videoType;
    private View shimmerLayout;
    private LinearLayout noDataLayout;
    private ScrollView mainContentLayout;
    /**
     * Empty only until onCreate runs; it then holds the stored user id, or "0" for guests, and the
     * favourite click treats "0" like a guest.
     */
    private String userId = "";
    /**
     * Free flag from the details as text; openPlayer reads the flag from movieDetails directly
     * rather than from this field.
     */
    private String isFree = "";
    /**
     * Single source for the heart icon: the details payload and every favourite response set it,
     * and updateFavoriteIcon draws from it. It starts false.
     */
    private boolean favStatus = false;
    /**
     * Focusable frame around the heart; both its focus border and its click are wired in onCreate.
     */
    FrameLayout genreFrame;

    ConstraintLayout movieInfo, moviesDetails;

    // Search related functionality
    private List<Movie> searchResults = new ArrayList<>();
    /**
     * Set by showSearchUI; while true, setupRelatedMoviesRecyclerView leaves the related row
     * exactly as it is.
     */
    private boolean isSearching = false;
    private int searchPageCount = 1;
    private MovieAdapter searchResultsAdapter;
    private RecyclerView searchResultsRecyclerView;
    private LinearLayout searchResultsLayout;
    private String currentSearchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        backgroundImage = findViewById(R.id.background_image);
        moviesDetails = findViewById(R.id.movie_details);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        noDataLayout = findViewById(R.id.no_data_layout);
        mainContentLayout = findViewById(R.id.main_content_layout);
        // Needs the three state views looked up just above, so it cannot move earlier; it runs
        // before the request is sent so the shimmer covers the screen until a response or failure
        // switches state.
        showLoadingState();
        movieInfo = findViewById(R.id.movies_info);
        thumbUrl = getIntent().getStringExtra("thumbImage");
        videosId = getIntent().getStringExtra("videosId");
        videoType = getIntent().getStringExtra("type");
        directorBtn = findViewById(R.id.director);
        imageBtn = findViewById(R.id.gallery);
        castBtn = findViewById(R.id.cast);
        writerBtn = findViewById(R.id.writer);

        // The image tab must be focusable because it receives the initial focus request further
        // down.
        imageBtn.setFocusable(true);

        ivMoviePoster = findViewById(R.id.movie_poster);
        tvMovieTitle = findViewById(R.id.movie_title);
        tvMovieDescription = findViewById(R.id.movie_description);
        tvReleaseYear = findViewById(R.id.release_year);
        rating = findViewById(R.id.rating);
        runtime = findViewById(R.id.runtime);
        rvRelatedMovies = findViewById(R.id.related_list);
        ivFavorite = findViewById(R.id.favorite);
        tagList = findViewById(R.id.tag_list);
        genreFrame = findViewById(R.id.genreFrameLayout);
        serverList = findViewById(R.id.server_list);

        // Logged-in users send their stored id and trigger a subscription refresh; guests send "0"
        // in every user-scoped call.
        if (PreferenceUtils.isLoggedIn(this)) {
            userId = PreferenceUtils.getUserId(this);
            // Check subscription status
            PreferenceUtils.updateSubscriptionStatus(this);
        } else {
            userId = "0";
        }
        // The intent thumbnail is loaded through BlurTransformation into the background; a failed
        // load keeps the placeholder and only prints the stack trace.
        Picasso.get()
                .load(thumbUrl)
                .error(R.drawable.poster_placeholder)
                .placeholder(R.drawable.poster_placeholder)
                .transform(new BlurTransformation(this, 25))
                .into(backgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });


        // Focuses the first server entry if the layout already holds one; addServers repeats the
        // same step once the response has inflated the real entries.
        if (serverList.getChildCount() > 0) {
            View firstServerView = serverList.getChildAt(0);
            firstServerView.setFocusable(true);
            firstServerView.setFocusableInTouchMode(true);
            firstServerView.requestFocus();
        }

        // Draws a 2px border in the primary color on the favourite frame while it has focus and a
        // transparent one otherwise; the cast assumes the frame's background is a
        // GradientDrawable.
        genreFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            GradientDrawable drawable;

            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // The stroke is reset to transparent first, so each branch below starts from a
                // cleared border.
                drawable = (GradientDrawable) genreFrame.getBackground();
                drawable.setStroke(2, ContextCompat.getColor(VideoDetailsActivity.this, R.color.transparent));

                drawable = (GradientDrawable) genreFrame.getBackground();
                // Update the border of the GradientDrawable
                if (isFocus) {
                    if (drawable != null) {
                        drawable.setStroke(2, ContextCompat.getColor(VideoDetailsActivity.this, R.color.primary_color));
                    }
                } else {
                    // Remove the border
                    drawable.setStroke(2, ContextCompat.getColor(VideoDetailsActivity.this, R.color.transparent));
                }
            }
        });

        // Logged-in users with a real id toggle the favourite on the server; anyone else,
        // including a login whose stored id is "0", gets the full-screen login dialog.
        genreFrame.setOnClickListener(v -> {
            if (PreferenceUtils.isLoggedIn(this) && !userId.equals("0")) {
                addToFav();
            } else {
                LoginAlertDialog loginAlertDialog = new LoginAlertDialog(this);
                // The window is made transparent and full-screen before show, so the dialog's own
                // layout covers the whole screen.
                loginAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loginAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                loginAlertDialog.show();
            }
        });


        // get id of the VerticalGridView
        verticalGridView = findViewById(R.id.detail_list);

        // create object of GridLayoutManager and pass parameter
        // as context and span count
        gridLayoutManager = new GridLayoutManager(this, calculateSpanCount());
        // set gridLayoutManager into VERTICAL
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // set span count
        gridLayoutManager.setSpanCount(calculateSpanCount());

        // Fills the grid with the image tab and selects its button by hand, because the focus
        // listener that normally does both is attached only after the focus request below and so
        // never sees that first focus.
        setAdapter("image");
        imageBtn.setSelected(true);
        imageBtn.requestFocus();
        // Shared by the four tab buttons. Gaining focus marks that button selected, clears the
        // other three and rebuilds the grid for its tab, so moving across the tabs with the remote
        // switches content without a click.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.setSelected(true);
                    if (view == imageBtn) {
                        imageBtn.setSelected(true);
                        castBtn.setSelected(false);
                        directorBtn.setSelected(false);
                        writerBtn.setSelected(false);
                        setAdapter("image");
                    } else if (view == castBtn) {
                        imageBtn.setSelected(false);
                        castBtn.setSelected(true);
                        directorBtn.setSelected(false);
                        writerBtn.setSelected(false);
                        setAdapter("cast");
                    } else if (view == directorBtn) {
                        imageBtn.setSelected(false);
                        castBtn.setSelected(false);
                        directorBtn.setSelected(true);
                        writerBtn.setSelected(false);
                        setAdapter("director");
                    } else if (view == writerBtn) {
                        imageBtn.setSelected(false);
                        castBtn.setSelected(false);
                        directorBtn.setSelected(false);
                        writerBtn.setSelected(true);
                        setAdapter("writer");
                    }
                } else {
                    // Losing focus leaves the button selected; its mark is cleared only when
                    // another tab gains focus, so the current tab stays highlighted while focus is
                    // down in the grid.
                    view.setSelected(true);
                }
            }
        };
        imageBtn.setOnFocusChangeListener(listener);
        castBtn.setOnFocusChangeListener(listener);
        directorBtn.setOnFocusChangeListener(listener);
        writerBtn.setOnFocusChangeListener(listener);

        // Pressing Down moves focus straight to the grid's first attached child. The event is
        // consumed only on the key press with a child present; an empty grid, the key release or
        // any other key returns false so normal focus search runs.
        imageBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle Down key
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Find the first item in the RecyclerView and set its focus
                        if (verticalGridView.getChildCount() > 0) {
                            View firstItem = verticalGridView.getChildAt(0);
                            firstItem.setFocusable(true);
                            firstItem.setFocusableInTouchMode(true);
                            firstItem.requestFocus();
                            return true;
                        }
                    }
                }

                return false; // Return false for other keys
            }
        });

        // Same Down-key handling as the image tab, for the cast tab.
        castBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle Down key
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Find the first item in the RecyclerView and set its focus
                        if (verticalGridView.getChildCount() > 0) {
                            View firstItem = verticalGridView.getChildAt(0);
                            firstItem.setFocusable(true);
                            firstItem.setFocusableInTouchMode(true);
                            firstItem.requestFocus();
                            return true;
                        }
                    }
                }

                return false; // Return false for other keys
            }
        });

        // Same Down-key handling as the image tab, for the director tab.
        directorBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle Down key
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Find the first item in the RecyclerView and set its focus
                        if (verticalGridView.getChildCount() > 0) {
                            View firstItem = verticalGridView.getChildAt(0);
                            firstItem.setFocusable(true);
                            firstItem.setFocusableInTouchMode(true);
                            firstItem.requestFocus();
                            return true;
                        }
                    }
                }

                return false; // Return false for other keys
            }
        });

        // Same Down-key handling as the image tab, for the writer tab.
        writerBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle Down key
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Find the first item in the RecyclerView and set its focus
                        if (verticalGridView.getChildCount() > 0) {
                            View firstItem = verticalGridView.getChildAt(0);
                            firstItem.setFocusable(true);
                            firstItem.setFocusableInTouchMode(true);
                            firstItem.requestFocus();
                            return true;
                        }
                    }
                }

                return false; // Return false for other keys
            }
        });

        // Fetch movie details
        if (videosId != null && videoType != null) {
            fetchMovieDetails(videoType, videosId);
        } else {
            showErrorState("Invalid video ID or type");
            finish();  // Close the activity if essential data is missing
        }


        // The related row's adapter is created after the request is enqueued. This order still
        // works because Retrofit delivers the callback on the main thread, which cannot run it
        // until onCreate returns.
        rvRelatedMovies = findViewById(R.id.related_list);
        // Initialize MovieAdapter with an empty list
        movieAdapter = new MovieAdapter(new ArrayList<>(), this);
        rvRelatedMovies.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvRelatedMovies.setAdapter(movieAdapter);

    }

    // Toggle between showing Related Movies and Search Results
    private void showSearchUI(boolean showSearch) {
        // Both branches keep the related label and row visible; search mode hides the info and
        // details blocks, and normal mode brings them and the grid back.
        isSearching = showSearch;

        if (showSearch) {
            // Show search results, hide other sections
            findViewById(R.id.related_label).setVisibility(View.VISIBLE);
            rvRelatedMovies.setVisibility(View.VISIBLE);

            movieInfo.setVisibility(View.GONE);
            moviesDetails.setVisibility(View.GONE);
        } else {
            // Hide search results, show other sections
            movieInfo.setVisibility(View.VISIBLE);
            moviesDetails.setVisibility(View.VISIBLE);
            findViewById(R.id.related_label).setVisibility(View.VISIBLE);
            rvRelatedMovies.setVisibility(View.VISIBLE);
            verticalGridView.setVisibility(View.VISIBLE);
        }
    }

    // Switch the grid between images, cast, directors and writers
    void setAdapter(String type) {
        // Each call builds a fresh adapter for the chosen tab and reattaches the shared grid
        // manager. Matching ignores case, and any other type string leaves the grid unchanged.
        if (type.equalsIgnoreCase("image")) {
            // Initialize list and adapter
            imageList = new ArrayList<>();
            imageAdapter = new ImageAdapter(imageList);

            // Set layout manager and adapter to VerticalGridView
            verticalGridView.setLayoutManager(gridLayoutManager);
            // The list is filled after the adapter is attached; that works because the adapter
            // holds this same list reference and the notify call below refreshes the grid.
            verticalGridView.setAdapter(imageAdapter);

            // Add sample data
            imageList.add(new ImageModel("Poor Things", "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTFYqoKTu_o3Zns2yExbst2Co84Gpc2Q1RJbA&s", "Poor Things"));
            imageList.add(new ImageModel("Fallen Leaves", "https://letsenhance.io/static/73136da51c245e80edc6ccfe44888a99/1015f/MainBefore.jpg", "Fallen Leaves"));
            imageList.add(new ImageModel("Anatomy of a Fall", "https://cdn.pixabay.com/photo/2015/04/23/22/00/tree-736885_1280.jpg", "Anatomy of a Fall"));

            // Notify the adapter that data has changed
            imageAdapter.notifyDataSetChanged();

        } else if (type.equalsIgnoreCase("cast")) {
            // Initialize adapter
            directorCastWriterAdapter = new DirectorCastWriterAdapter(convertedCastList);

            // Set layout manager and adapter to VerticalGridView
            verticalGridView.setLayoutManager(gridLayoutManager);
            // The adapter keeps the list reference convertedCastList has at this moment; when
            // setupCastView later assigns a new list, the grid shows it only after this tab gains
            // focus again.
            verticalGridView.setAdapter(directorCastWriterAdapter);
            directorCastWriterAdapter.notifyDataSetChanged();
        } else if (type.equalsIgnoreCase("director")) {
            // Initialize adapter
            directorCastWriterAdapter = new DirectorCastWriterAdapter(convertedDirectorList);

            // Set layout manager and adapter to VerticalGridView
            verticalGridView.setLayoutManager(gridLayoutManager);
            // Same as the cast branch: the grid shows the director list as it stood at this call.
            verticalGridView.setAdapter(directorCastWriterAdapter);
            directorCastWriterAdapter.notifyDataSetChanged();
        } else if (type.equalsIgnoreCase("writer")) {
            // Initialize adapter
            directorCastWriterAdapter = new DirectorCastWriterAdapter(convertedWriterList);

            // Set layout manager and adapter to VerticalGridView
            verticalGridView.setLayoutManager(gridLayoutManager);
            // Same as the cast branch: the grid shows the writer list as it stood at this call.
            verticalGridView.setAdapter(directorCastWriterAdapter);
            directorCastWriterAdapter.notifyDataSetChanged();
        }
    }

    private void addTags(List<String> tags) {
        // Rebuilding from scratch means repeated calls never duplicate tags; a null or empty list
        // leaves the row empty.
        tagList.removeAllViews();  // Clear existing tags
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                TextView tagView = createTagView(tags.get(i));
                tagList.addView(tagView);
            }
        }
    }

    /**
     * One inflated entry per Video, in response order. After filling, focus lands on the first
     * entry so the remote can start playback with one press; null or empty input leaves the row
     * empty and focus where it was.
     */
    private void addServers(List<Video> serverLists) {
        serverList.removeAllViews();  // Clear existing servers
        if (serverLists != null && !serverLists.isEmpty()) {
            for (Video video : serverLists) {
                View serverView = createServerView(video);
                serverList.addView(serverView);
            }

            // Set focus to the first server item if available
            if (serverList.getChildCount() > 0) {
                View firstServerView = serverList.getChildAt(0);
                firstServerView.setFocusable(true);
                firstServerView.setFocusableInTouchMode(true);
                firstServerView.requestFocus();
            }
        }
    }

    private TextView createTagView(String tagText) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The row is passed as parent with attachToRoot false so its layout params apply, while
        // addTags does the actual attaching.
        TextView tagView = (TextView) inflater.inflate(R.layout.tag_item, tagList, false);
        tagView.setText(tagText);
        return tagView;
    }

    private View createServerView(Video video) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each entry captures its own Video in the click listener below, so pressing it opens the
        // player with that source.
        View serverView = inflater.inflate(R.layout.server_item, serverList, false);

        TextView serverTextView = serverView.findViewById(R.id.server_text);
        ImageView playIcon = serverView.findViewById(R.id.play_icon);

        // Set text (Server name)
        if (video.getLabel() != null && !video.getLabel().isEmpty()) {
            // For example the label "hd" shows as "Hd"; a null or empty label falls through to the
            // default text.
            serverTextView.setText(capitalizeFirstLetter(video.getLabel()));  // Capitalize first letter
        } else {
            serverTextView.setText("Server");  // Default name if empty or null
        }

        // These starting colors match the unfocused branch of the focus listener below, so an
        // entry looks the same before and after it first loses focus.
        serverTextView.setTextColor(Color.BLACK);
        playIcon.setColorFilter(ContextCompat.getColor(this, R.color.secondary_color));
        // Set click listener
        serverView.setOnClickListener(v -> openPlayer(video));

        // Set focus change listener
        serverView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When focused, change text and icon color
                    serverTextView.setTextColor(Color.WHITE);
                    // Focused entries switch to white text and a white icon; unfocused ones go
                    // back to black text and the secondary-colored icon.
                    playIcon.setColorFilter(ContextCompat.getColor(VideoDetailsActivity.this, R.color.white_color));
                } else {
                    // When unfocused, revert text and icon color
                    serverTextView.setTextColor(Color.BLACK);
                    playIcon.setColorFilter(ContextCompat.getColor(VideoDetailsActivity.this, R.color.secondary_color));
                }
            }
        });

        return serverView;
    }

    /**
     * Upper-cases only the first character, using the default locale, and keeps the rest: "server
     * 1" becomes "Server 1". Null and empty strings come back as given.
     */
    private String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private void openPlayer(Video video) {
        // Returns silently until the details have loaded, because the title, images and free flag
        // all come from movieDetails.
        if (movieDetails == null) return;

        PlaybackModel mMovie = new PlaybackModel();
        // videosId must be a numeric string here; parseLong throws on anything else.
        mMovie.setId(Long.parseLong(videosId));
        mMovie.setTitle(movieDetails.getTitle());
        mMovie.setDescription(movieDetails.getDescription());
        mMovie.setCategory(videoType);
        mMovie.setVideo(video);

        // The video list holds only the chosen source, so the player receives exactly one entry.
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);
        mMovie.setVideoList(videos);

        mMovie.setVideoUrl(video.getFileUrl());
        mMovie.setVideoType(video.getSourceType());
        mMovie.setBgImageUrl(movieDetails.getPosterUrl());
        mMovie.setCardImageUrl(movieDetails.getThumbnailUrl());
        // The free flag is turned into text, so the check below compares strings rather than
        // numbers.
        mMovie.setisFree(String.valueOf(movieDetails.getisFree()));

        // No cached status row counts as "inactive", which sends a logged-in user to the paid
        // dialog for a title that is not free.
        String subscriptionStatus = "";
        if (db.getActiveStatusData() != null) {
            subscriptionStatus = db.getActiveStatusData().getStatus();
        } else {
            subscriptionStatus = "inactive";
        }

        // Only a flag of exactly "0" gates playback; any other value, such as "1", skips every
        // check and starts the player. Gated titles need a login and a cached status of exactly
        // "active".
        if (mMovie.getisFree() != null && mMovie.getisFree().equals("0")) {
            if (PreferenceUtils.isLoggedIn(this)) {
                if (subscriptionStatus.equals("active")) {
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", mMovie);
                    intent.putExtra("videosId", videosId);
                    startActivity(intent);
                } else {
                    // Check subscription status
                    PreferenceUtils.updateSubscriptionStatus(this);

                    // The paid dialog is shown whatever the refresh above returns; it does not
                    // wait for it.
                    PaidDialog paidDialog = new PaidDialog(this);
                    paidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    paidDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    paidDialog.show();
                }
            } else {
                // Guests get the login dialog for gated titles instead of the player.
                LoginAlertDialog loginAlertDialog = new LoginAlertDialog(this);
                loginAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loginAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                loginAlertDialog.show();
            }
        } else {
            // Free titles start the player with the same extras as the subscribed path.
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", mMovie);
            intent.putExtra("videosId", videosId);
            startActivity(intent);
        }
    }


    private void loadMovieDetails(List<Cast> cast, List<Director> director, List<Writer> writer, List<RelatedMovie> relatedMovie, List<String> videoTags, List<Video> servers) {
        // Does nothing when movieDetails is null, so calling it on the error path changes no view.
        if (movieDetails != null) {
            tvMovieTitle.setText(movieDetails.getTitle());
            tvMovieDescription.setText(movieDetails.getDescription());
            tvReleaseYear.setText(movieDetails.getRelease());
            rating.setText(movieDetails.getImdbRating());
            runtime.setText(movieDetails.getRuntime());
            isFree = String.valueOf(movieDetails.getisFree());
            // The payload's favourite flag replaces whatever favStatus held, and the icon is
            // redrawn straight away.
            favStatus = movieDetails.isFavorite();
            updateFavoriteIcon();
            addTags(videoTags);
            // Adding the servers also moves focus to the first one, so focus leaves the tab
            // buttons once details arrive.
            addServers(servers);


            // The poster comes from the details, not the intent thumbnail; a failed load keeps the
            // placeholder.
            Picasso.get()
                    .load(movieDetails.getPosterUrl())
                    .error(R.drawable.poster_placeholder)
                    .placeholder(R.drawable.poster_placeholder)
                    .into(ivMoviePoster, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });


            // Setup Related Movies RecyclerView
            setupRelatedMoviesRecyclerView(relatedMovie);
            // The people lists are converted last; the grid picks them up only when setAdapter
            // runs for their tab.
            setupCastView(cast);
            setupDirectorView(director);
            setupWriterView(writer);


        }
    }

    private void setupRelatedMoviesRecyclerView(List<RelatedMovie> relatedMoviesList) {
        // Label and row are shown or hidden together, so no empty header is left when there are no
        // related titles; while search mode is on, the row is left untouched.
        if (isSearching) return; // Don't update related movies if we're showing search results

        if (relatedMoviesList != null && !relatedMoviesList.isEmpty()) {
            // Only the existing adapter's data is replaced; the layout manager and adapter set in
            // onCreate stay attached.
            movieAdapter.setRelatedMovies(relatedMoviesList);
            findViewById(R.id.related_label).setVisibility(View.VISIBLE); // Show label for related movies
            rvRelatedMovies.setVisibility(View.VISIBLE); // Show related movies RecyclerView
        } else {
            findViewById(R.id.related_label).setVisibility(View.GONE); // Hide label if no related movies
            rvRelatedMovies.setVisibility(View.GONE); // Hide related movies RecyclerView
        }
    }


    @Override
    public void onItemClick(RelatedMovie relatedMovie) {
        // Opens a new details screen for the related title; the id is passed as text, and a null
        // video type defaults to "movie".
        Intent intent = new Intent(this, VideoDetailsActivity.class);
        intent.putExtra("videosId", String.valueOf(relatedMovie.getId()));
        intent.putExtra("type", relatedMovie.getVideoType() == null ? "movie" : relatedMovie.getVideoType());
        intent.putExtra("thumbImage", relatedMovie.getThumbnail());
        startActivity(intent);
    }

    @Override
    public void onItemClick(Movie movie) {
        // Movie items always open as type "movie", whatever kind of title they hold.
        Intent intent = new Intent(this, VideoDetailsActivity.class);
        intent.putExtra("videosId", movie.getVideosId());
        intent.putExtra("type", "movie");
        intent.putExtra("thumbImage", movie.getThumbnailUrl());
        startActivity(intent);
    }


    private void setupCastView(List<Cast> cast) {
        // Maps each Cast to the grid model with the name as title, the image as imageUrl and the
        // star type as description. Null or empty input keeps the previous list. The adapter made
        // here is not set on any view; setAdapter builds the one the grid shows.
        if (cast != null && !cast.isEmpty()) {
            convertedCastList = new ArrayList<>();
            for (Cast cast1 : cast) {
                convertedCastList.add(new DirectorCastWriterModel(
                        cast1.getStarName(),
                        cast1.getStarImage(),
                        cast1.getStarType()
                ));
            }
            directorCastWriterAdapter = new DirectorCastWriterAdapter(convertedCastList);
            directorCastWriterAdapter.notifyDataSetChanged();
        }
    }

    private void setupDirectorView(List<Director> director) {
        // Same mapping and rules as setupCastView, for directors.
        if (director != null && !director.isEmpty()) {
            convertedDirectorList = new ArrayList<>();
            for (Director director1 : director) {
                convertedDirectorList.add(new DirectorCastWriterModel(
                        director1.getStarName(),
                        director1.getStarImage(),
                        director1.getStarType()
                ));
            }
            directorCastWriterAdapter = new DirectorCastWriterAdapter(convertedDirectorList);
            directorCastWriterAdapter.notifyDataSetChanged();
        }
    }

    private void setupWriterView(List<Writer> writer) {
        // Same mapping and rules as setupCastView, for writers.
        if (writer != null && !writer.isEmpty()) {
            convertedWriterList = new ArrayList<>();
            for (Writer writer1 : writer) {
                convertedWriterList.add(new DirectorCastWriterModel(
                        writer1.getStarName(),
                        writer1.getStarImage(),
                        writer1.getStarType()
                ));
            }
            directorCastWriterAdapter = new DirectorCastWriterAdapter(convertedWriterList);
            directorCastWriterAdapter.notifyDataSetChanged();
        }
    }

    private void fetchMovieDetails(String type, String movieSlug) {
        // Sends the movie id with the user id and, when a stored user with a token exists, a
        // Bearer header; otherwise the header is an empty string. The type argument is not sent.
        // Every outcome, response or failure, ends the loading state.
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        // A stored token " abc " becomes "Bearer abc": trimming removes stray spaces before the
        // prefix is added.
        Call<JsonObject> call = apiService.getSingleDetail(db.getUserData() != null && db.getUserData().getUser() != null && db.getUserData().getToken() != null ? ("Bearer " + db.getUserData().getToken().trim()) : "", userId, movieSlug);

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only HTTP 200 is parsed. The body must hold a "data" object whose "details" is
                // an object (null or missing gives the error state) and whose "cast", "writer",
                // "director", "related_movie", "video_tags" and "server" are arrays.
                // getAsJsonArray returns null for a missing key, and iterating it then throws.
                if (response.code() == 200) {
                    // Extract the data object from the response
                    JsonObject dataObject = response.body().getAsJsonObject("data");

                    JsonElement details = dataObject.get("details");
                    JsonArray cast = dataObject.getAsJsonArray("cast");
                    JsonArray writer = dataObject.getAsJsonArray("writer");
                    JsonArray director = dataObject.getAsJsonArray("director");
                    JsonArray relatedMovie = dataObject.getAsJsonArray("related_movie");
                    JsonArray videoTags = dataObject.getAsJsonArray("video_tags");
                    JsonArray server = dataObject.getAsJsonArray("server");


                    // One Gson instance parses the details and every array element; elements are
                    // converted one at a time, so each list keeps the server's order.
                    Gson gson = new Gson();
                    movieDetails = gson.fromJson(details, MovieSingleDetails.class);
                    // The type from the intent overrides whatever the details payload carried, so
                    // the player gets the category this screen was opened with. Null details are
                    // shown as the error state below.
                    if (movieDetails != null) {
                        movieDetails.setVideoType(videoType);
                    }

                    // The lists start empty, so a role with an empty array reaches
                    // loadMovieDetails as an empty list rather than null.
                    List<Cast> castList = new ArrayList<>();
                    List<Writer> writerList = new ArrayList<>();
                    List<Director> directorList = new ArrayList<>();
                    List<RelatedMovie> relatedMovieList = new ArrayList<>();
                    List<String> videoTagList = new ArrayList<>();
                    List<Video> videoList = new ArrayList<>();


                    for (JsonElement jsonElement : cast) {
                        castList.add(gson.fromJson(jsonElement, Cast.class));
                    }

                    for (JsonElement jsonElement : writer) {
                        writerList.add(gson.fromJson(jsonElement, Writer.class));
                    }

                    for (JsonElement jsonElement : director) {
                        directorList.add(gson.fromJson(jsonElement, Director.class));
                    }

                    for (JsonElement jsonElement : relatedMovie) {
                        relatedMovieList.add(gson.fromJson(jsonElement, RelatedMovie.class));
                    }

                    for (JsonElement jsonElement : videoTags) {
                        // Tags arrive as plain JSON strings and are parsed straight to String.
                        videoTagList.add(gson.fromJson(jsonElement, String.class));
                    }

                    for (JsonElement jsonElement : server) {
                        videoList.add(gson.fromJson(jsonElement, Video.class));
                    }


                    // With details present the content appears; without them loadMovieDetails
                    // changes nothing because it checks movieDetails itself, and the error layout
                    // is shown instead.
                    if (movieDetails != null) {
                        loadMovieDetails(castList, directorList, writerList, relatedMovieList, videoTagList, videoList);
                        showContentState();
                    } else {
                        loadMovieDetails(castList, directorList, writerList, relatedMovieList, videoTagList, videoList);
                        showErrorState("Failed to fetch movie details");

                    }
                } else {
                    // Any status other than 200 shows the error layout without reading the body.
                    showErrorState("Failed to fetch movie details");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or parse failures show the error layout with the throwable's message
                // appended after "Error: ".
                showErrorState("Error: " + t.getMessage());
            }
        });
    }


    // Method to show the loading state
    private void showLoadingState() {
        // Each of these three state methods leaves exactly one of shimmer, no-data layout and main
        // content visible.
        shimmerLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        mainContentLayout.setVisibility(View.GONE);
    }

    // Method to show the content state
    private void showContentState() {
        shimmerLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        mainContentLayout.setVisibility(View.VISIBLE);
    }

    // Method to show the error state
    private void showErrorState(String errorMessage) {
        // The toast still appears when finish follows, as on onCreate's missing-extras path.
        shimmerLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        mainContentLayout.setVisibility(View.GONE);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * One call toggles the favourite: a "success" status whose message contains "removed" means
     * the title left the favourites, and any other success message means it was added. The type
     * sent is always "movie", whatever videoType holds.
     */
    private void addToFav() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<FavoriteModel> call;
        call = apiService.addToFavorite(db.getUserData().getToken() != null ? ("Bearer " + db.getUserData().getToken().trim()) : "", "movie", videosId);

        call.enqueue(new retrofit2.Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {

                // A 200 with a non-success status is reported as not logged in; any other HTTP
                // status shows the response's status message.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        if (response.body().getMessage().contains("removed")) {
                            favStatus = false;
                            updateFavoriteIcon();
                        } else {
                            favStatus = true;
                            updateFavoriteIcon();
                        }
                        ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                        toastMsg.toastIconSuccess(response.body().getMessage());
                    } else {
                        favStatus = false;
                        ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                        toastMsg.toastIconError(getString(R.string.you_are_not_logged_in));
                    }
                } else {
                    favStatus = false;
                    ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                    toastMsg.toastIconError(response.message());
                }
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable throwable) {
                ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                toastMsg.toastIconError(getString(R.string.error_toast));
            }
        });
    }

    private void getFavStatus() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<FavoriteModel> call;
        call = apiService.verifyFavoriteList(userId, videosId);

        call.enqueue(new retrofit2.Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {

                // Asks whether this user has the title as a favourite: a "success" status means
                // yes and anything else means no, and the icon follows either way. Non-200
                // responses change nothing.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        favStatus = true;
                        updateFavoriteIcon();
                    } else {
                        favStatus = false;
                        updateFavoriteIcon();
                    }
                }
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable throwable) {
                ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                toastMsg.toastIconError(getString(R.string.fetch_error));
            }
        });
    }

    private void removeFromFav() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<FavoriteModel> call;
        call = apiService.removeFromFavorite(userId, videosId);

        call.enqueue(new retrofit2.Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {

                // Removal is keyed by user id rather than token. Success clears favStatus and
                // redraws the icon; a non-success status sets favStatus true and shows the
                // server's message.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        favStatus = false;
                        ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                        toastMsg.toastIconSuccess(response.body().getMessage());
                        updateFavoriteIcon();
                    } else {
                        favStatus = true;
                        ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                        toastMsg.toastIconError(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable throwable) {
                ToastMsg toastMsg = new ToastMsg(VideoDetailsActivity.this);
                toastMsg.toastIconError(getString(R.string.fetch_error));
            }
        });
    }

    /**
     * Filled heart when favStatus is true, outlined heart otherwise; callers set favStatus before
     * calling.
     */
    private void updateFavoriteIcon() {
        if (favStatus) {
            ivFavorite.setImageResource(R.drawable.favourite_fill);
        } else {
            ivFavorite.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
    }


    /**
     * Fixed at four columns and used both in the GridLayoutManager constructor and in the
     * setSpanCount call in onCreate; for example, the three image entries fill three of the four
     * cells in one row.
     */
    private int calculateSpanCount() {
        return 4;
    }


    // Model class for Details
    private static class ImageModel {
        String imageUrl;
        String title;
        String description;

        /**
         * The constructor takes the title first and the URL second, unlike the field order;
         * ImageAdapter reads only imageUrl.
         */
        ImageModel(String title, String imageUrl, String description) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
        }
    }

    // Adapter for VerticalGridView
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.DetailsViewHolder> {
        /**
         * Holds the same reference as imageList, so entries added after construction show up once
         * notifyDataSetChanged runs.
         */
        private List<ImageModel> details;

        ImageAdapter(List<ImageModel> details) {
            this.details = details;
        }

        @Override
        public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            return new DetailsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailsViewHolder holder, int position) {
            // Only the image URL is bound; a failed load keeps the placeholder and prints the
            // stack trace.
            ImageModel details = this.details.get(position);

            // Load image with Picasso
            Picasso.get()
                    .load(details.imageUrl)
                    .error(R.drawable.poster_placeholder)
                    .placeholder(R.drawable.poster_placeholder)
                    .into(holder.moviePoster, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return details.size();
        }

        // ViewHolder for each item
        class DetailsViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;

            DetailsViewHolder(View itemView) {
                super(itemView);
                moviePoster = itemView.findViewById(R.id.movie_poster);
            }
        }
    }


    /**
     * One person in the grid: title holds the name, imageUrl the picture and description the role
     * text; the constructor order is title, URL, description.
     */
    private static class DirectorCastWriterModel {
        String imageUrl;
        String title;
        String description;

        DirectorCastWriterModel(String title, String imageUrl, String description) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
        }
    }


    // Adapter for VerticalGridView
    private class DirectorCastWriterAdapter extends RecyclerView.Adapter<DirectorCastWriterAdapter.DetailsViewHolder> {
        /**
         * May be null when the tab is chosen before the details response has a list for it.
         */
        private List<DirectorCastWriterModel> details;

        DirectorCastWriterAdapter(List<DirectorCastWriterModel> details) {
            this.details = details;
        }

        @Override
        public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_director_cast_writer, parent, false);
            return new DetailsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailsViewHolder holder, int position) {
            DirectorCastWriterModel details = this.details.get(position);

            // Load image with Picasso

            if (holder.moviePoster != null) { // Check if moviePoster is not null
                // Image loading is skipped when the inflated layout has no picture view, and the
                // text is still bound below.
                Picasso.get()
                        .load(details.imageUrl)
                        .error(R.drawable.poster_placeholder)
                        .placeholder(R.drawable.poster_placeholder)
                        .into(holder.moviePoster, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Image loaded successfully
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
            }

            // The title view gets the role text and the name view gets the person's name, crossing
            // over the model's field names.
            holder.title.setText(details.description);
            holder.name.setText(details.title);
        }

        @Override
        public int getItemCount() {
            // The list stays null until details with cast, directors or writers arrive
            return details == null ? 0 : details.size();
        }

        // ViewHolder for each item
        class DetailsViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView name, title;

            DetailsViewHolder(View itemView) {
                super(itemView);
                // All three views come from item_director_cast_writer; a missing id leaves that
                // field null.
                moviePoster = itemView.findViewById(R.id.director_writer_cast_img);
                name = itemView.findViewById(R.id.nameTextView);
                title = itemView.findViewById(R.id.titleTextView);
            }
        }
    }

}
