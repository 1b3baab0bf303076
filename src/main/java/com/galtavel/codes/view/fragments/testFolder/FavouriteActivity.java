/*
 * Shows the signed-in user's favourites as three rows of cards (live TV, movies and TV series),
 * filled from one favourites API call and switched by a four-button tab bar. onCreate gives each
 * RecyclerView an adapter that holds the same list object the activity later appends to, then
 * builds the tabs and starts the fetch. The network callback fills those lists and calls
 * notifyDataSetChanged. Focusing a tab shows one row as a seven-column grid, or all rows as
 * horizontal strips. Tapping a card opens a details screen, or for live TV starts playback after a
 * subscription check.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.MovieListParsed;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.TVShowListParsed;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.subscription.ActiveStatus;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.PlayerActivity;
import com.galtavel.codes.view.VideoDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteActivity extends BaseActivity {
    private RecyclerView liveTvRecyclerView;
    private RecyclerView moviesRecyclerView;
    private RecyclerView tvSeriesRecyclerView;
    private TextView loginMessage;
    private TextView tv_series_text;
    private TextView movie_text;
    private TextView favourite_text;
    private int pageCount = 1;
    /**
     * Set to false only when a successful response leaves all three lists empty, and nothing sets
     * it back to true.
     */
    private boolean dataAvailable = true;
    /**
     * These three lists go to the adapters in onCreate by reference, so the response callback must
     * append to them rather than replace them for the adapters to see new items.
     */
    private List<Movie> movies = new ArrayList<>();
    private List<Movie> tvSeries = new ArrayList<>();
    private List<Movie> liveTV = new ArrayList<>();
    private LiveTVAdapter liveTvAdapter;
    private MovieAdapter movieAdapter;
    private TvSeriesAdapter tvSeriesAdapter;
    private LinearLayout tabBarLayout;

    /**
     * Each tab position equals the index of its label in setupTabs and the tag stored on its
     * button, so reordering the labels means changing these constants too.
     */
    private static final int ALL_TAB_POSITION = 0;
    private static final int MOVIES_TAB_POSITION = 1;
    private static final int TV_TAB_POSITION = 2;
    private static final int TV_SERIES_TAB_POSITION = 3;

    private int currentTabPosition = ALL_TAB_POSITION;
    /**
     * Re-entry guard: it is set while a tab change is being applied, so a focus event fired during
     * that work is ignored instead of being handled recursively.
     */
    private boolean isTabFocusChangeHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        liveTvRecyclerView = findViewById(R.id.liveTvRecyclerView);
        moviesRecyclerView = findViewById(R.id.moviesRecyclerView);
        tvSeriesRecyclerView = findViewById(R.id.tvSeriesRecyclerView);
        loginMessage = findViewById(R.id.loginMessage);
        tv_series_text = findViewById(R.id.tv_series_text);
        movie_text = findViewById(R.id.movie_text);
        favourite_text = findViewById(R.id.favourite_text);

        // Hidden at first; fetchFavouriteData shows it again only for a signed-out user.
        loginMessage.setVisibility(View.GONE);

        // Every row starts as a horizontal strip; the single-category tabs later swap in a grid,
        // and showAll puts these managers back.
        liveTvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moviesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tvSeriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        liveTvAdapter = new LiveTVAdapter(liveTV);
        movieAdapter = new MovieAdapter(movies);
        tvSeriesAdapter = new TvSeriesAdapter(tvSeries);

        liveTvRecyclerView.setAdapter(liveTvAdapter);
        moviesRecyclerView.setAdapter(movieAdapter);
        tvSeriesRecyclerView.setAdapter(tvSeriesAdapter);

        // Tabs are built before the fetch, and if the first tab takes focus its listener runs
        // showAll, so the layout sits in its All state while data loads.
        setupTabs();

        fetchFavouriteData();
    }

    /**
     * Checks connectivity, then sign-in, then requests the favourites and appends them to the
     * shared lists. Nothing here clears the lists, so each call adds to what they already hold.
     */
    public void fetchFavouriteData() {
        DatabaseHelper db = new DatabaseHelper(this);
        NetworkInst networkInst = new NetworkInst(this);

        // Without a network the activity hands over to ErrorActivity and closes itself, so nothing
        // below runs.
        if (!networkInst.isNetworkAvailable()) {
            startActivity(new Intent(FavouriteActivity.this, ErrorActivity.class));
            finish();
            return;
        }

        // A signed-out user gets a toast and the login message, with every row and header hidden,
        // and no request is made.
        if (!PreferenceUtils.isLoggedIn(this)) {
            Toast.makeText(this, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
            loginMessage.setVisibility(View.VISIBLE);
            liveTvRecyclerView.setVisibility(View.GONE);
            moviesRecyclerView.setVisibility(View.GONE);
            tvSeriesRecyclerView.setVisibility(View.GONE);
            movie_text.setVisibility(View.GONE);
            favourite_text.setVisibility(View.GONE);
            tv_series_text.setVisibility(View.GONE);
            return;
        } else {
            // Signed in: undoes any hiding left by an earlier signed-out pass.
            loginMessage.setVisibility(View.GONE);
            liveTvRecyclerView.setVisibility(View.VISIBLE);
            moviesRecyclerView.setVisibility(View.VISIBLE);
            tvSeriesRecyclerView.setVisibility(View.VISIBLE);
            favourite_text.setVisibility(View.VISIBLE);
            tv_series_text.setVisibility(View.VISIBLE);
            movie_text.setVisibility(View.VISIBLE);
        }


        PreferenceUtils.getUserId(this);
        ApiService apiInterface = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        // The header value is "Bearer " plus the trimmed stored token, or an empty string when
        // that token is null.
        Call<ParsedResponse> call = apiInterface.getFavoriteList(db.getUserData().getToken() != null ? "Bearer " + db.getUserData().getToken().trim() : "");
        Log.d("API Request", "URL: " + call.request().url());
        // Only header names are logged so the bearer token stays out of the log
        Log.d("API Request", "Headers: " + call.request().headers().names());

        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                // Only HTTP 200 is handled; any other status leaves the lists and UI unchanged and
                // shows no message.
                if (response.code() == 200) {
                    MovieListParsed mData = new MovieListParsed();
                    TVShowListParsed tvseriesData = new TVShowListParsed();
                    Gson gson = new Gson();
                    // The body's data is turned into a JSON tree so its keys can be tested before
                    // choosing which typed model to parse it into.
                    JsonElement jsonElement = gson.toJsonTree(response.body().getData());

                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // For movies and tv_shows the whole data object is serialized again and
                        // parsed into the list model, while live_tv is parsed straight from its
                        // own array. For example, data with movies and live_tv but no tv_shows
                        // leaves tvseriesData as the fresh model built above.
                        if (jsonObject.has("movies")) {
                            String jsonStr = gson.toJson(response.body().getData());
                            mData = gson.fromJson(jsonStr, MovieListParsed.class);
                        }
                        if (jsonObject.has("tv_shows")) {
                            String jsonStr = gson.toJson(response.body().getData());
                            tvseriesData = gson.fromJson(jsonStr, TVShowListParsed.class);
                        }
                        if (jsonObject.has("live_tv")) {
                            liveTV.addAll(Arrays.asList(gson.fromJson(jsonObject.get("live_tv"), Movie[].class)));
                        }
                    }

                    List<Movie> newMovies = mData.getMovies();
                    // This local tvSeries shadows the field of the same name, which is why the
                    // field is reached as FavouriteActivity.this.tvSeries below.
                    List<Movie> tvSeries = tvseriesData.getTVShows();

                    if (newMovies != null && !newMovies.isEmpty()) {
                        movies.addAll(newMovies);
                    }
                    if (tvSeries != null && !tvSeries.isEmpty()) {
                        FavouriteActivity.this.tvSeries.addAll(tvSeries);
                    }

                    // All three adapters are refreshed together when any list has items; only when
                    // all three are empty does the screen report no data.
                    if (!movies.isEmpty() || !FavouriteActivity.this.tvSeries.isEmpty() || !liveTV.isEmpty()) {
                        liveTvAdapter.notifyDataSetChanged();
                        movieAdapter.notifyDataSetChanged();
                        tvSeriesAdapter.notifyDataSetChanged();
                    } else {
                        dataAvailable = false;
                        Toast.makeText(FavouriteActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // On a request or conversion failure this only logs and shows the throwable's
                // message, and the lists keep whatever they held.
                Log.e("PreferenceUtils", "onFailure: " + t.getLocalizedMessage());
                t.printStackTrace();
                Toast.makeText(FavouriteActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds one Button per label from tab_item and tags it with its index. Only focus gains, not
     * losses, go to handleTabFocusChange, so tabs switch on focus rather than on click.
     */
    private void setupTabs() {
        tabBarLayout = findViewById(R.id.tabBarLayout);
        String[] tabs = {"All", "Movies", "TV", "TV Series"};
        for (int i = 0; i < tabs.length; i++) {
            Button tabButton = (Button) LayoutInflater.from(this)
                    .inflate(R.layout.tab_item, tabBarLayout, false);
            tabButton.setText(tabs[i]);
            tabButton.setTag(i); // Set tag to identify tab position
            final int position = i;
            tabButton.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    handleTabFocusChange(position);
                }
            });
            tabBarLayout.addView(tabButton);
        }
        // Set up focus request after tabs are added
        if (tabBarLayout.getChildCount() > 0) {
            // Giving the first tab focus fires its listener, which selects the All tab.
            View firstTab = tabBarLayout.getChildAt(0);
            firstTab.setFocusable(true);
            firstTab.setFocusableInTouchMode(true);
            firstTab.requestFocus();
        }
    }

    /**
     * Records the new tab, refreshes the highlight, then shows the matching rows; any position
     * outside 1 to 3 falls back to showAll. The finally block clears the guard even if a show
     * method throws, so later focus changes are not ignored for good.
     */
    private void handleTabFocusChange(int newPosition) {
        if (isTabFocusChangeHandled) {
            return;
        }
        try {
            isTabFocusChangeHandled = true;
            currentTabPosition = newPosition;
            highlightCurrentTab();
            switch (newPosition) {
                case MOVIES_TAB_POSITION:
                    showMovies();
                    break;
                case TV_TAB_POSITION:
                    showLiveTV();
                    break;
                case TV_SERIES_TAB_POSITION:
                    showTVSeries();
                    break;
                case ALL_TAB_POSITION:
                default:
                    showAll();
                    break;
            }
        } finally {
            isTabFocusChangeHandled = false;
        }
    }

    /**
     * Marks the button whose tag equals currentTabPosition as selected and clears the others,
     * while a focused button is kept selected even when it is not the current tab. The int cast
     * unboxes the Integer stored by setTag(i).
     */
    private void highlightCurrentTab() {
        if (tabBarLayout != null) {
            for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
                View child = tabBarLayout.getChildAt(i);
                if (child instanceof Button && child.getTag() != null) {
                    child.setSelected(((int) child.getTag()) == currentTabPosition);
                    if (child.isFocused()) {
                        child.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Shows every row and header again and puts back horizontal LinearLayoutManagers, because the
     * single-category tabs replace a row's manager with a grid that would otherwise stay.
     */
    private void showAll() {
        liveTvRecyclerView.setVisibility(View.VISIBLE);
        moviesRecyclerView.setVisibility(View.VISIBLE);
        tvSeriesRecyclerView.setVisibility(View.VISIBLE);
        tv_series_text.setVisibility(View.VISIBLE);
        movie_text.setVisibility(View.VISIBLE);
        favourite_text.setVisibility(View.VISIBLE);
        liveTvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moviesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tvSeriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        removeMargins();
    }

    /**
     * Shows only the movie row and its header, laid out as a seven-column grid; the adapter is
     * notified so items rebind for the new layout.
     */
    private void showMovies() {
        liveTvRecyclerView.setVisibility(View.GONE);
        tvSeriesRecyclerView.setVisibility(View.GONE);
        moviesRecyclerView.setVisibility(View.VISIBLE);
        tv_series_text.setVisibility(View.GONE);
        favourite_text.setVisibility(View.GONE);
        movie_text.setVisibility(View.VISIBLE);
        moviesRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        movieAdapter.notifyDataSetChanged();
        removeMargins();
    }

    /**
     * The live TV row goes with the favourite_text header, which is why that header stays visible
     * here but is hidden on the movie and series tabs.
     */
    private void showLiveTV() {
        moviesRecyclerView.setVisibility(View.GONE);
        tvSeriesRecyclerView.setVisibility(View.GONE);
        liveTvRecyclerView.setVisibility(View.VISIBLE);
        favourite_text.setVisibility(View.VISIBLE);
        movie_text.setVisibility(View.GONE);
        tv_series_text.setVisibility(View.GONE);
        liveTvRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        liveTvAdapter.notifyDataSetChanged();
        removeMargins();
    }

    private void showTVSeries() {
        liveTvRecyclerView.setVisibility(View.GONE);
        tvSeriesRecyclerView.setVisibility(View.VISIBLE);
        moviesRecyclerView.setVisibility(View.GONE);
        tv_series_text.setVisibility(View.VISIBLE);
        favourite_text.setVisibility(View.GONE);
        movie_text.setVisibility(View.GONE);
        tvSeriesRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        tvSeriesAdapter.notifyDataSetChanged();
        removeMargins();
    }

    /**
     * Sets the top margin of all three rows to zero. The casts require each RecyclerView's parent
     * to be a ConstraintLayout; any other parent would throw ClassCastException.
     */
    private void removeMargins() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) liveTvRecyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        liveTvRecyclerView.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) moviesRecyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        moviesRecyclerView.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) tvSeriesRecyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        tvSeriesRecyclerView.setLayoutParams(layoutParams);
    }


    /**
     * Binds TV series cards with tv_series_item and, on tap, opens TVSeriesDetailsActivity with
     * type tvseries. Its badge sits in top_right_text, unlike the other two adapters.
     */
    private class TvSeriesAdapter extends RecyclerView.Adapter<TvSeriesAdapter.MovieViewHolder> {
        /**
         * The same list object as the activity's tvSeries field, so appended items appear after
         * notifyDataSetChanged.
         */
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
            Picasso.get().load(movie.getPosterUrl()).error(R.drawable.poster_placeholder).placeholder(R.drawable.poster_placeholder).into(holder.moviePoster);
            // Badge rule: a card that is neither free nor rental shows Premium, any non-zero
            // rental flag shows Rent, and any other card hides the badge. For example, isFree 0
            // with isRental 1 shows Rent, and isFree 1 with isRental 0 hides it. Every branch sets
            // visibility because holders are recycled and would otherwise keep an earlier item's
            // badge.
            if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                holder.videoBadge.setText("Premium");
                holder.videoBadge.setVisibility(View.VISIBLE);

            } else if (movie.getIsRental() != 0) {
                holder.videoBadge.setVisibility(View.VISIBLE);
                holder.videoBadge.setText("Rent");
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }
            // The listener captures this position's movie, so it is replaced on every bind along
            // with the poster.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(FavouriteActivity.this, TVSeriesDetailsActivity.class);
                intent.putExtra("videosId", movie.getVideosId());
                intent.putExtra("type", "tvseries");
                intent.putExtra("thumbImage", movie.getThumbnailUrl());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        class MovieViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView videoBadge;
            MovieViewHolder(@NonNull View itemView) {
                super(itemView);
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_right_text);
            }
        }
    }

    /**
     * Binds movie cards with movie_item, with the badge in top_left_text, and opens
     * VideoDetailsActivity with type movie on tap.
     */
    private class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
        private List<Movie> movies;

        MovieAdapter(List<Movie> movies) {
            this.movies = movies;
        }

        @NonNull
        @Override
        public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
            Movie movie = movies.get(position);
            Picasso.get().load(movie.getPosterUrl()).error(R.drawable.poster_placeholder).placeholder(R.drawable.poster_placeholder).into(holder.moviePoster);
            // Same badge rule as the series adapter: Premium when neither free nor rental, Rent
            // when rental, hidden otherwise.
            if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                holder.videoBadge.setText("Premium");
                holder.videoBadge.setVisibility(View.VISIBLE);

            } else if (movie.getIsRental() != 0) {
                holder.videoBadge.setText("Rent");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(FavouriteActivity.this, VideoDetailsActivity.class);
                intent.putExtra("videosId", movie.getVideosId());
                intent.putExtra("type", "movie");
                intent.putExtra("thumbImage", movie.getThumbnailUrl());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        class MovieViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView videoBadge;
            MovieViewHolder(@NonNull View itemView) {
                super(itemView);
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);
            }
        }
    }

    /**
     * Binds the live TV row with the livetv_item layout. A click plays the channel as the Live TV
     * screen does; a premium one needs an active subscription.
     */
    private class LiveTVAdapter extends RecyclerView.Adapter<LiveTVAdapter.MovieViewHolder> {
        private List<Movie> movies;

        LiveTVAdapter(List<Movie> movies) {
            this.movies = movies;
        }

        @NonNull
        @Override
        public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livetv_item, parent, false);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
            Movie movie = movies.get(position);
            Picasso.get().load(movie.getPosterUrl()).error(R.drawable.poster_placeholder).placeholder(R.drawable.poster_placeholder).into(holder.moviePoster);
            if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                holder.videoBadge.setText("Premium");
                holder.videoBadge.setVisibility(View.VISIBLE);

            } else if (movie.getIsRental() != 0) {
                holder.videoBadge.setText("Rent");
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                // The subscription status is read from the local database at tap time, so a change
                // made after binding is still seen.
                ActiveStatus status = new DatabaseHelper(FavouriteActivity.this).getActiveStatusData();
                // Any channel whose free flag is 0 needs status "active", and a missing status
                // counts as inactive and opens the paid dialog. The rental flag is not checked
                // here, so a rental channel that is not free is gated the same way.
                if (movie.getisFree() == 0 && (status == null || !"active".equals(status.getStatus()))) {
                    new PaidDialog(FavouriteActivity.this).show();
                    return;
                }
                PlaybackModel model = new PlaybackModel();
                // videosId must be a numeric string, because Long.parseLong throws
                // NumberFormatException otherwise and the tap would end in an exception.
                model.setId(Long.parseLong(movie.getVideosId()));
                model.setTitle(movie.getTitle());
                model.setDescription(movie.getDescription());
                model.setVideoType(movie.getStreamFrom());
                model.setCategory("tv");
                model.setVideoUrl(movie.getStreamUrl());
                model.setCardImageUrl(movie.getPosterUrl());
                model.setBgImageUrl(movie.getThumbnailUrl());
                model.setisFree(String.valueOf(movie.getisFree()));
                Intent intent = new Intent(FavouriteActivity.this, PlayerActivity.class);
                // The playback model travels under this extra key, with the raw videosId added as
                // a separate extra.
                intent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", model);
                intent.putExtra("videosId", movie.getVideosId());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        class MovieViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView videoBadge;
            MovieViewHolder(@NonNull View itemView) {
                super(itemView);
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);
            }
        }
    }
}
