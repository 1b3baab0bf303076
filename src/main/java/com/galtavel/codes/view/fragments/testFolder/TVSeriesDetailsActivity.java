/*
 * Shows the details screen for one TV series, including its seasons, episodes, tags and related
 * shows, and starts playback of a chosen episode. The intent supplies the series id, thumbnail and
 * type. One asynchronous detail request fills the screen: text fields, tags, related shows, one
 * selectable view per season, and a horizontal episode row driven by the selected season. The
 * season views in serverList and the seasons list share the same indices, and
 * selectedSeasonPosition is the current index in both. Episode clicks decide between playing
 * directly, asking the user to log in, and showing the paid dialog, using the series free flag,
 * login state and the stored subscription status.
 */
package com.galtavel.codes.view.fragments.testFolder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.FavoriteModel;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.Video;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.movieDetails.Episode;
import com.galtavel.codes.model.movieDetails.RelatedMovie;
import com.galtavel.codes.model.movieDetails.Season;
import com.galtavel.codes.model.movieDetails.TVSeriesDetails;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.BlurTransformation;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.utils.parser.ApiErrorUtils;
import com.galtavel.codes.view.PlayerActivity;
import com.galtavel.codes.view.adapter.EpisodeAdapter;
import com.galtavel.codes.view.adapter.TVSeriesAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TVSeriesDetailsActivity extends BaseActivity implements TVSeriesAdapter.OnItemClickListener, EpisodeAdapter.OnEpisodeClickListener {
    /**
     * String form of the series free flag, for example "1" when the server value is 1; it is
     * passed to the episode adapter and to every PlaybackModel.
     */
    private String isFree = "";
    private int isRental = 0;
    private String thumbUrl;
    private String userId = "";
    private String type;
    private String videosId;
    private ImageView backgroundImage;
    private FrameLayout genreFrame;
    private ImageView ivFavorite;
    private ImageView ivMoviePoster;
    private RecyclerView rvRelatedMovies;
    private RecyclerView episodeRecyclerView;
    private LinearLayout serverList;
    private LinearLayout tagList;
    /**
     * Filled only when the detail request succeeds; onEpisodeClick reads it, so episode clicks
     * assume the fetch has finished.
     */
    private TVSeriesDetails movieDetails;
    final DatabaseHelper db = new DatabaseHelper(this);
    private TextView rating;
    private TextView runtime;
    private TextView tvMovieDescription;
    private TextView tvMovieTitle;
    private TextView tvReleaseYear;
    private Button playButton;
    private boolean favStatus = false;
    private EpisodeAdapter episodeAdapter;
    /**
     * Replaced by the server's season list on a successful fetch; its index order must match the
     * child order of serverList.
     */
    private List<Season> seasons = new ArrayList<>();
    /**
     * Flattened copies of every episode from every season, rebuilt on each successful fetch.
     */
    private List<Episode> allEpisodes = new ArrayList<>();
    /**
     * Index of the highlighted season, shared by the focus listeners, loadEpisodesForSeason and
     * createSeasonView.
     */
    private int selectedSeasonPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_details);

        // initialize views and setup UI

            initViews();
            setupUI();
            fetchMovieDetails();

    }

    private void initViews() {
        ivMoviePoster = findViewById(R.id.movie_poster);
        backgroundImage = findViewById(R.id.background_image);
        tvMovieTitle = findViewById(R.id.movie_title);
        tvMovieDescription = findViewById(R.id.movie_description);
        tvReleaseYear = findViewById(R.id.release_year);
        rating = findViewById(R.id.rating);
        runtime = findViewById(R.id.runtime);
        rvRelatedMovies = findViewById(R.id.related_list);
        episodeRecyclerView = findViewById(R.id.detail_list);
        ivFavorite = findViewById(R.id.favorite);
        tagList = findViewById(R.id.tag_list);
        serverList = findViewById(R.id.server_list);
        genreFrame = findViewById(R.id.genreFrameLayout);
        playButton = findViewById(R.id.playButton);

        // Gives the play button initial focus, so the white text set below matches its focused
        // state.
        playButton.requestFocus();
        playButton.setTextColor(getResources().getColor(R.color.white_color));

        // These three extras drive the whole screen: the id for the detail and favorite requests,
        // the thumbnail for both images, and the type copied onto the parsed details.
        videosId = getIntent().getStringExtra("videosId");
        thumbUrl = getIntent().getStringExtra("thumbImage");
        type = getIntent().getStringExtra("type");

        // Logged-in users also get their subscription status refreshed here, which the paid check
        // in onEpisodeClick later reads from the database; guests get the id "0", which other
        // checks treat as not logged in.
        if (PreferenceUtils.isLoggedIn(this)) {
            userId = PreferenceUtils.getUserId(this);
            PreferenceUtils.updateSubscriptionStatus(this);
        } else {
            userId = "0";
        }

        // White text while focused and primary color otherwise, which gives the focus feedback on
        // a TV remote.
        playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    playButton.setTextColor(getResources().getColor(R.color.white_color));
                } else {
                    playButton.setTextColor(getResources().getColor(R.color.primary_color));
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the first episode of the first season through the same path as a tapped
                // episode. Before the fetch completes, seasons is still the empty initial list, so
                // the press only shows an error toast.
                if (seasons != null && !seasons.isEmpty()) {
                    Season firstSeason = seasons.get(0);
                    if (firstSeason != null && firstSeason.getEpisodes() != null && !firstSeason.getEpisodes().isEmpty()) {
                        Episode firstEpisode = firstSeason.getEpisodes().get(0);
                        onEpisodeClick(firstEpisode);
                    } else {
                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconError("No episodes found in the first season.");
                    }
                } else {
                    new ToastMsg(TVSeriesDetailsActivity.this).toastIconError("Series data not available or no seasons found.");
                }
            }
        });
    }

    private void setupUI() {
        // The tag row is kept out of focus traversal so the remote skips over the genre chips.
        tagList.setFocusable(false);
        loadBackgroundImage();
        setupGenreFrame();
    }

    private void loadBackgroundImage() {
        // The thumbnail is blurred with radius 25 to serve as the backdrop. The poster placeholder
        // is shown while it loads and if loading fails.
        Picasso.get()
                .load(thumbUrl)
                .error(R.drawable.poster_placeholder)
                .placeholder(R.drawable.poster_placeholder)
                .transform(new BlurTransformation(this, 25))
                .into(backgroundImage);
    }

    private void setupGenreFrame() {
        // The frame background must be a GradientDrawable or this cast fails on the first focus
        // change. A 2px stroke in the primary color marks focus and a transparent stroke hides it.
        genreFrame.setOnFocusChangeListener((v, hasFocus) -> {
            GradientDrawable gradientDrawable = (GradientDrawable) genreFrame.getBackground();
            gradientDrawable.setStroke(2, ContextCompat.getColor(this, hasFocus
                    ? R.color.primary_color
                    : R.color.transparent));
        });
        // The frame works as the favorite toggle. The login preference and a non-"0" user id must
        // both hold, because addToFav reads stored user data without a null check.
        genreFrame.setOnClickListener(v -> {

                if (PreferenceUtils.isLoggedIn(this) && !userId.equals("0")) {
                    addToFav();
                } else {
                    showLoginDialog();
                }
        });
    }

    private void showLoginDialog() {
        final LoginAlertDialog alertDialog = new LoginAlertDialog(this);
        // The dialog window must exist for these calls. A transparent background and a full-screen
        // layout let the dialog layout draw its own frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        alertDialog.show();
    }

    private void fetchMovieDetails() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        // Builds the auth header only when stored user data, its user and its token all exist. For
        // example, a token " abc " becomes "Bearer abc". Otherwise an empty header is sent and the
        // server answers for the user id passed alongside.
        String apiKey = db.getUserData() != null && db.getUserData().getUser() != null && db.getUserData().getToken() != null
                ? "Bearer " + db.getUserData().getToken().trim()
                : "";
        Call<JsonObject> call = apiService.getTVSeriesDetail(apiKey,userId, videosId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                // Only HTTP 200 is treated as success. Any other code, or a network failure below,
                // shows a toast and closes the screen, because the layout has nothing to show
                // without details.
                if (response.code() == 200) {
                    // The data object is expected to hold a shows object plus related_tv_shows and
                    // video_tags arrays. Each array element is converted one by one with Gson.
                    JsonObject details = response.body().getAsJsonObject("data");
                    JsonObject shows = details.getAsJsonObject("shows");
                    JsonArray relatedTvShows = details.getAsJsonArray("related_tv_shows");
                    JsonArray videosTags = details.getAsJsonArray("video_tags");

                    Gson gson = new Gson();
                    movieDetails = gson.fromJson(shows, TVSeriesDetails.class);
                    List<RelatedMovie> relatedMovies = new ArrayList<>();
                    List<String> tags = new ArrayList<>();
                    for (JsonElement element : relatedTvShows) {
                        RelatedMovie relatedMovie = gson.fromJson(element, RelatedMovie.class);
                        relatedMovies.add(relatedMovie);
                    }
                    for (JsonElement element : videosTags) {
                        String tag = gson.fromJson(element, String.class);
                        tags.add(tag);
                    }

                    // The type from the intent overrides whatever the parsed details carry.
                    movieDetails.setVideoType(type);
                    isFree = String.valueOf(movieDetails.getisFree());
                    isRental = movieDetails.getIsRental();
                    // Text, tags and related shows are bound before the season and episode views
                    // are built below.
                    loadMovieDetails(tags);
                    loadRelatedContent(relatedMovies);


                    seasons = movieDetails.getSeasons();
                    allEpisodes.clear();
                    // Each copy keeps only id, name, season id, file source, file URL, video id,
                    // source type and stream key; other Episode fields stay at their defaults.
                    for (Season season : seasons) {
                        for (Episode episode : season.getEpisodes()) {
                            Episode episodeCopy = new Episode();
                            episodeCopy.setId(episode.getId());
                            episodeCopy.setEpisodeName(episode.getEpisodeName());
                            episodeCopy.setSeasonId(episode.getSeasonId());
                            episodeCopy.setFileSource(episode.getFileSource());
                            episodeCopy.setFileUrl(episode.getFileUrl());
                            episodeCopy.setVideoId(episode.getVideoId());
                            episodeCopy.setSourceType(episode.getSourceType());
                            episodeCopy.setStreamKey(episode.getStreamKey());
                            allEpisodes.add(episodeCopy);
                        }
                    }

                    // The adapter starts empty and is attached before addSeasons runs. That order
                    // matters because addSeasons focuses the first season view, whose focus
                    // listener calls loadEpisodesForSeason, and that method needs episodeAdapter
                    // to be non-null.
                    episodeAdapter = new EpisodeAdapter(isFree,isRental,new ArrayList<>(), TVSeriesDetailsActivity.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TVSeriesDetailsActivity.this, RecyclerView.HORIZONTAL, false);
                    episodeRecyclerView.setLayoutManager(layoutManager);
                    episodeRecyclerView.setAdapter(episodeAdapter);
                    addSeasons(seasons);
                    // Explicitly loads season 0 in case focusing the first season view did not
                    // already do so; loading it twice gives the same list.
                    if (!seasons.isEmpty()) {
                        loadEpisodesForSeason(0);
                    }




                } else {

                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconError("Failed to fetch details");

                    finish();
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {

                    new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(t.getMessage());

                finish();
            }
        });
    }

    // Appends a sample season with two sample episodes
    private void addTestServerAndEpisodes() {
        Season testSeason = new Season();
        testSeason.setTvShowId("1");
        testSeason.setSeasonName("Test Server");
        List<Episode> testEpisodes = new ArrayList<>();
        testEpisodes.add(createTestEpisode("test_ep_1", 1, "Test Episode 1", "Test Server", "1", "http://test.com/video1.mp4", "0"));
        testEpisodes.add(createTestEpisode("test_ep_2", 1, "Premium Test Episode", "Test Server", "2", "http://test.com/video2.mp4", "1"));
        testSeason.setEpisodes(testEpisodes);
        // Creates the list when it is absent so the sample season can still be appended.
        if (seasons == null) {
            seasons = new ArrayList<>();
        }
        seasons.add(testSeason);
        allEpisodes.addAll(testEpisodes);
    }

    /**
     * Only the id, name, season id, URL and a fixed "mp4" file source are stored on the episode.
     * The season name, episode number and free-flag arguments are not used.
     */
    private Episode createTestEpisode(String id, int seasonId, String name, String seasonName, String episodeNum, String videoUrl, String isFree) {
        Episode episode = new Episode();
        episode.setId(Integer.parseInt(id));
        episode.setEpisodeName(name);
        episode.setSeasonId(seasonId);
        episode.setFileSource("mp4");
        episode.setFileUrl(videoUrl);
        return episode;
    }

    private void loadEpisodesForSeason(int position) {
        selectedSeasonPosition = position;

        // Repaints every season view by index, giving white text and icon to the selected one and
        // black text with the secondary-color icon to the rest. This relies on child i of
        // serverList being season i.
        for (int i = 0; i < serverList.getChildCount(); i++) {
            View serverView = serverList.getChildAt(i);
            boolean isSelected = (i == position);
            serverView.setSelected(isSelected);
            TextView serverText = serverView.findViewById(R.id.server_text);
            ImageView playIcon = serverView.findViewById(R.id.play_icon);

            int textColor = isSelected ? Color.WHITE : Color.BLACK;
            serverText.setTextColor(textColor);
            int iconColorRes = isSelected ? R.color.white_color : R.color.secondary_color;
            playIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
        }

        // An out-of-range position only updates the highlights and leaves the episode row
        // unchanged.
        if (seasons != null && seasons.size() > position) {
            Season selectedSeason = seasons.get(position);
            List<Episode> selectedSeasonEpisodes = new ArrayList<>();
            // Collects episodes from every season whose name equals the selected season's name, so
            // seasons sharing a name are shown together. For example, names ["S1","S2","S1"] with
            // position 0 yield the episodes of seasons 0 and 2 in list order.
            for (int j = 0; j < seasons.size(); j++) {
                for (int i = 0; i < seasons.get(j).getEpisodes().size(); i++) {
                    if (seasons.get(j).getSeasonName().equals(selectedSeason.getSeasonName())) {
                        selectedSeasonEpisodes.add(seasons.get(j).getEpisodes().get(i));
                    }
                }
            }
            // An empty result clears the row and shows a toast instead of leaving the previous
            // season's episodes visible.
            if (!selectedSeasonEpisodes.isEmpty()) {
                episodeAdapter.updateEpisodes(selectedSeasonEpisodes);
            } else {
                new ToastMsg(TVSeriesDetailsActivity.this).toastIconError("No episodes found in this season");
                episodeAdapter.updateEpisodes(new ArrayList<>());
            }
        }
    }

    private View createSeasonView(String seasonName, final int position) {
        View serverView = LayoutInflater.from(this).inflate(R.layout.server_item, serverList, false);
        TextView serverText = serverView.findViewById(R.id.server_text);
        ImageView playIcon = serverView.findViewById(R.id.play_icon);

        // The view is drawn selected at creation when its index equals the current selection,
        // which addSeasons resets to 0 before building.
        boolean isSelected = (position == selectedSeasonPosition);
        serverText.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
        int iconColorRes = isSelected ? R.color.white_color : R.color.secondary_color;
        playIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
        serverView.setSelected(isSelected);

        serverText.setText(seasonName);

        // Moving focus onto a season selects it and loads its episodes. On losing focus, the
        // highlight is removed only from views that are no longer the selection, so the chosen
        // season stays highlighted when focus moves down into the episode row.
        serverView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                selectedSeasonPosition = position;
                serverText.setTextColor(Color.WHITE);
                playIcon.setColorFilter(ContextCompat.getColor(this, R.color.white_color));
                serverView.setSelected(true);
                loadEpisodesForSeason(position);
            } else if (position != selectedSeasonPosition) {
                serverText.setTextColor(Color.BLACK);
                playIcon.setColorFilter(ContextCompat.getColor(this, R.color.secondary_color));
                serverView.setSelected(false);
            }
        });

        // A click moves focus to the view and loads the season. If the focus change already loaded
        // it, loading again gives the same list.
        serverView.setOnClickListener(v -> {
            selectedSeasonPosition = position;
            serverView.requestFocus();
            loadEpisodesForSeason(position);
        });

        return serverView;
    }

    private void loadMovieDetails(List<String> tags) {
        if (movieDetails != null) {
            tvMovieTitle.setText(movieDetails.getTitle());
            tvMovieDescription.setText(movieDetails.getDescription());
            tvReleaseYear.setText(movieDetails.getRelease());
            rating.setText(movieDetails.imdbRating);
            // A missing runtime shows as an empty string instead of "null".
            runtime.setText(movieDetails.getRuntime() == null ? "" : movieDetails.getRuntime().toString());
            // Repeats the assignments made in the fetch callback from the same getters, so the
            // values agree.
            isFree = String.valueOf(movieDetails.getisFree());
            isRental = movieDetails.getIsRental();
            // The initial heart icon comes from the favorite flag in the detail response; no
            // separate status request is made here.
            favStatus = movieDetails.isFavorite();
            updateFavoriteIcon();
            addTags(tags);
            Picasso.get()
                    .load(thumbUrl)
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(ivMoviePoster);
        }
    }

    private void loadRelatedContent(List<RelatedMovie> relatedMovies) {
        // With no related shows the list keeps whatever adapter it already had, which is none on
        // first load.
        if (relatedMovies == null || relatedMovies.isEmpty()) return;
        // The adapter gets its own copy of the list and reports clicks back through onItemClick.
        TVSeriesAdapter adapter = new TVSeriesAdapter(new ArrayList<>(relatedMovies), TVSeriesDetailsActivity.this);
        rvRelatedMovies.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvRelatedMovies.setAdapter(adapter);
    }

    private void addSeasons(List<Season> seasons) {
        // Always clears old season views first, so an empty or null list leaves the row empty.
        serverList.removeAllViews();
        if (seasons == null || seasons.isEmpty()) return;
        // Reset before building so the first view is created in its selected state.
        selectedSeasonPosition = 0;
        for (int i = 0; i < seasons.size(); i++) {
            View seasonView = createSeasonView(seasons.get(i).getSeasonName(), i);
            serverList.addView(seasonView);
        }
        // Focusing the first season starts keyboard and remote navigation there and may trigger
        // its focus listener to load season 0.
        if (serverList.getChildCount() > 0) {
            serverList.getChildAt(0).requestFocus();
        }
    }

    private void addTags(List<String> genres) {
        // Old chips are removed first so repeated calls do not stack tags; each tag is inflated
        // from tag_item into its own TextView.
        tagList.removeAllViews();
        if (genres == null || genres.isEmpty()) return;
        for (int i = 0; i < genres.size(); i++) {
            TextView genreView = createTagView(genres.get(i));
            tagList.addView(genreView);
        }
    }

    private TextView createTagView(String genre) {
        TextView genreView = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_item, tagList, false);
        genreView.setText(genre);
        return genreView;
    }

    /**
     * Requires stored user data, since getUserData() is dereferenced directly. The caller only
     * reaches this after the login check.
     */
    private void addToFav() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        String token= db.getUserData().getToken() != null
                ? "Bearer " + db.getUserData().getToken().trim()
                : "";
        // The same request is used both to add and to remove. The server decides which, and the
        // reply message tells the client.
        Call<FavoriteModel> call = apiService.addToFavorite(token, "tv_show", videosId);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(@NotNull Call<FavoriteModel> call, @NotNull Response<FavoriteModel> response) {
                if (response.code() == 200) {
                    if (Objects.requireNonNull(response.body()).getStatus().equalsIgnoreCase("success")) {
                        // A success message containing "removed" means the show left the
                        // favorites; any other success message means it was added.
                        if (response.body().getMessage().contains("removed")) {
                            favStatus = false;
                            updateFavoriteIcon();
                        } else {
                            favStatus = true;
                            updateFavoriteIcon();
                        }
                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconSuccess(response.body().getMessage());
                    } else {
                        // A non-success status is reported as not logged in and clears the flag,
                        // without repainting the icon.
                        favStatus = false;
                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(getString(R.string.you_are_not_logged_in));
                    }
                } else {
                    favStatus = false;
                    // On non-200 codes, the error text is extracted from the response by
                    // ApiErrorUtils.
                    String errorMsg = ApiErrorUtils.getErrorMessage(response);
                    new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(errorMsg);
                }
            }

            @Override
            public void onFailure(@NotNull Call<FavoriteModel> call, @NotNull Throwable t) {
                new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(getString(R.string.error_toast));
            }
        });
    }

    private void getFavStatus() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<FavoriteModel> call = apiService.verifyFavoriteList(userId, videosId);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(@NotNull Call<FavoriteModel> call, @NotNull Response<FavoriteModel> response) {
                if (response.code() == 200) {
                    // A success status means the show is in the user's favorites; any other status
                    // means it is not. Non-200 responses leave the flag and icon unchanged.
                    if (Objects.requireNonNull(response.body()).getStatus().equalsIgnoreCase("success")) {
                        favStatus = true;
                    }
                    else {
                        favStatus = false;
                    }
                    updateFavoriteIcon();
                }
            }

            @Override
            public void onFailure(@NotNull Call<FavoriteModel> call, @NotNull Throwable t) {
                new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(getString(R.string.fetch_error));
            }
        });
    }

    private void removeFromFav() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        // Sent with the raw user id and no auth header, unlike addToFav.
        Call<FavoriteModel> call = apiService.removeFromFavorite(userId, videosId);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(@NotNull Call<FavoriteModel> call, @NotNull Response<FavoriteModel> response) {
                if (response.code() == 200) {
                    // Success clears the flag and repaints. Failure sets the flag back to true and
                    // shows the server message without repainting.
                    if (Objects.requireNonNull(response.body()).getStatus().equalsIgnoreCase("success")) {
                        favStatus = false;
                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconSuccess(response.body().getMessage());
                        updateFavoriteIcon();
                    } else {
                        favStatus = true;
                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<FavoriteModel> call, @NotNull Throwable t) {
                new ToastMsg(TVSeriesDetailsActivity.this).toastIconError(getString(R.string.fetch_error));
            }
        });
    }

    private void updateFavoriteIcon() {
        // The filled heart drawable marks a favorite and the white outline marks a show that is
        // not.
        ivFavorite.setImageResource(favStatus ? R.drawable.favourite_fill : R.drawable.ic_favorite_border_white_24dp);
    }

    @Override
    public void onItemClick(RelatedMovie movie) {
        // Opens another instance of this same screen for the related show, stacked on top of the
        // current one, with the type fixed to "tvseries".
        Intent intent = new Intent(TVSeriesDetailsActivity.this, TVSeriesDetailsActivity.class);
        intent.putExtra("videosId", String.valueOf(movie.getId()));
        intent.putExtra("type", "tvseries");
        intent.putExtra("thumbImage", movie.getThumbnail());
        startActivity(intent);
    }

    @Override
    public void onEpisodeClick(Episode episode) {
        // A non-zero series free flag skips both the login and subscription checks; a zero flag
        // sends the click through the login and active-subscription checks below.
        if( movieDetails.isFree!=0) {
            // In this branch the embed check reads the episode's source type, whereas the
            // subscribed branch below checks its file source.
            if(episode.getSourceType().equalsIgnoreCase("embed")){
                new ToastMsg(TVSeriesDetailsActivity.this).toastIconError("Video not supported");
            }
            else {
                PlaybackModel movie= new PlaybackModel();
                movie.setId(episode.getId());
                movie.setTitle(episode.getEpisodeName());
                // The description is built from the source type and episode name; no season name
                // is looked up.
                movie.setDescription("Seasson: " + episode.getSourceType() + "; Episode: " + episode.getEpisodeName());
                movie.setVideoType(episode.getSourceType());
                movie.setCategory("tvseries");
                movie.setVideoUrl(episode.getFileUrl());
                movie.setVideo(new Video());
                movie.setisFree(isFree);
                Intent intent = new Intent(TVSeriesDetailsActivity.this, PlayerActivity.class);
                // The playback model travels under a fixed extra key, with the series id as a
                // separate extra.
                intent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", movie);
                intent.putExtra("videosId", videosId);
                startActivity(intent);
            }
        } else {
            // Guests are shown the same full-screen login dialog as from the favorite toggle.
            if(!PreferenceUtils.isLoggedIn(this)){
                final LoginAlertDialog alertDialog = new LoginAlertDialog(this);
                Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
                alertDialog.show();
            } else {
                // A missing stored status counts as "inactive", so only a stored status equal to
                // "active" (ignoring case) reaches playback.
                if ((db.getActiveStatusData() != null ? db.getActiveStatusData().getStatus()
                        : "inactive")
                        .equalsIgnoreCase("active")) {
                    if(episode.getFileSource().equalsIgnoreCase("embed")){
                        new ToastMsg(TVSeriesDetailsActivity.this).toastIconError("Video not supported");
                    }
                    else{
                        PlaybackModel movie= new PlaybackModel();
                        movie.setId(episode.getId());
                        movie.setTitle(episode.getEpisodeName());
                        movie.setDescription("Seasson: " + episode.getSourceType() + "; Episode: " + episode.getEpisodeName());
                        movie.setVideoType(episode.getFileSource());
                        movie.setCategory("tvseries");
                        movie.setVideoUrl(episode.getFileUrl());
                        movie.setVideo(new Video());
                        // The file URL also fills the card and background image fields of the
                        // playback model.
                        movie.setCardImageUrl(episode.getFileUrl());
                        movie.setBgImageUrl(episode.getFileUrl());
                        movie.setisFree(isFree);
                        movie.setisFree(isFree);
                        Intent intent = new Intent(TVSeriesDetailsActivity.this, PlayerActivity.class);
                        intent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", movie);
                        intent.putExtra("videosId", videosId);
                        startActivity(intent);
                    }
                } else {
                    // Asks for a fresh subscription status before showing the paid dialog, so a
                    // later click can read an updated stored status.
                    PreferenceUtils.updateSubscriptionStatus(this);
                    final PaidDialog alertDialog = new PaidDialog(this);
                    Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
                    alertDialog.show();
                }
            }
        }
    }
}
