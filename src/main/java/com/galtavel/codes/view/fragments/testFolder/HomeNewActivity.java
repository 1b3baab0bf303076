/*
 * Runs a TV home screen. The header shows the signed-in user's name, contact and subscription from
 * the local DatabaseHelper, a per-second clock and the app version, while tiles, a sidebar and
 * header icons open other activities or dialogs. A typed or spoken query goes to the search API,
 * and its results are split into live channels, movies and series, shown in three horizontal lists
 * in place of the tiles. The inner adapters share their lists with the activity, and four search
 * fields decide when scrolling or focus near a list's end asks for the next page. D-pad moves are
 * routed by hand through CustomFrameLayout's focus-search callback, which repaints highlights via
 * setBorderColor.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.transition.ChangeBounds;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.Channel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.SearchResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.subscription.ActiveStatus;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.DataProvider;
import com.galtavel.codes.utils.ExitDialogue;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.PaidDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.utils.parser.ApiErrorUtils;
import com.galtavel.codes.view.CustomFrameLayout;
import com.galtavel.codes.view.ErrorActivity;
import com.galtavel.codes.view.PlayerActivity;
import com.galtavel.codes.view.VideoDetailsActivity;
import com.google.gson.Gson;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen state lives in fields because the click, scroll, focus and editor listeners, the Retrofit
 * callback and the three inner adapters all read and write the same query, page counter and result
 * lists.
 */
public class HomeNewActivity extends BaseActivity {
    public final static String INTENT_EXTRA_VIDEO = "intentExtraVideo";
    private static final int NUM_COLUMNS = 7;
    private static final int REQUEST_SPEECH = 16;  // Constant for voice recognition request code
    /**
     * Request code for the RECORD_AUDIO prompt, matched in onRequestPermissionsResult. It is a
     * separate channel from REQUEST_SPEECH, which comes back through onActivityResult instead.
     */
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;
    private EditText searchText;
    private LinearLayout userImageFrame;
    private FrameLayout wifiImageFrame, infoImageFrame, movie, tvSeries;
    private Button multiScreen, genre, favourite;
    private FrameLayout settingFrameLayout, liveTv;
    private ImageView profileImage;
    private TextView userName, userPhone, timeDisplay, softwareVersion, softwareVersionText;
    private TextView liveTvLabel, moviesLabel, tvSeriesLabel;
    private TextView packageTitleTv, expireDateTv, validTillText, activePackageText;
    private GridLayout gridLayout;
    private LinearLayout bottomNav;
    private FrameLayout sidebar;
    private RecyclerView channelGrid, movieGrid, tvSeriesGrid;
    private ChannelAdapter channelAdapter;
    private MovieAdapter movieAdapter;
    private TVSeriesAdapter tvSeriesAdapter;
    /**
     * Created by startTimeUpdater in onCreate, then cancelled and cleared in onDestroy. Its
     * background thread fires once a second and hands each tick to the UI thread.
     */
    private Timer timer;
    private CompositeDisposable disposable;
    private DatabaseHelper db;
    /**
     * Page number of the last search request. One counter serves all three lists because a single
     * call returns channels, movies and series together, so scrolling any list advances it. New
     * queries reset it to 1, and each paging trigger increments it just before calling
     * performSearch.
     */
    private int searchPageCount = 1;
    /**
     * True while search results replace the tile grid. The editor action and showSearchUI set it,
     * and every paging trigger in the scroll and focus listeners requires it.
     */
    private boolean isSearching = false;
    /**
     * Cleared when a response page contains no items of any type, which stops all further paging.
     * The editor action sets it back to true for each new query.
     */
    private boolean isSearchDataAvailable = true;
    /**
     * This exact list object is handed to ChannelAdapter, so performSearch mutates it in place and
     * then notifies the adapter. Assigning a new list here would leave the adapter showing the old
     * one. The same holds for movies and tvSeriesList below.
     */
    private List<Channel> currentChannels = new ArrayList<>();
    private String currentQuery = "";
    private int currentCategoryPosition = 0;
    private List<Movie> movies = new ArrayList<>();
    private List<Movie> tvSeriesList = new ArrayList<>();
    /**
     * In-flight guard for search requests. performSearch sets it before enqueueing and both
     * Retrofit callbacks clear it, so the scroll and focus triggers do not fire while a request is
     * pending.
     */
    private boolean isLoadingMore = false;
    private CustomFrameLayout customFrameLayout;
    /**
     * Containers around the three result lists. showSearchUI and showOriginalLayout toggle them
     * together with the lists and their labels.
     */
    BrowseFrameLayout movieBrowseLayout, tvSeriesBrowseLayout, liveTVBrowseLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        // Found by id here and replaced further down by the first child of the content root.
        // setupCustomFrameLayout installs its listeners on that later value.
        customFrameLayout = findViewById(R.id.custom_frame_layout);

        // Initialize BrowseFrameLayout Instances
        movieBrowseLayout = findViewById(R.id.movie_item_grid);
        tvSeriesBrowseLayout = findViewById(R.id.tvSeriesGrid);
        liveTVBrowseLayout = findViewById(R.id.liveTvGrid);


        //Layout views
        gridLayout = findViewById(R.id.mainGrid);
        bottomNav = findViewById(R.id.bottomNav);
        // find sidebar
        sidebar=findViewById(R.id.sidebar);


        //sidebar Items
        multiScreen=findViewById(R.id.multiScreen);
        genre=findViewById(R.id.genre);
        favourite=findViewById(R.id.favourite);


        //name labels
        moviesLabel=findViewById(R.id.moviesLabel);
        liveTvLabel=findViewById(R.id.liveTvLabel);
        tvSeriesLabel=findViewById(R.id.tvSeriesLabel);

        //recyclerView

        channelGrid=findViewById(R.id.tvseries_grid);
        // Each adapter receives the activity's list by reference rather than a copy. That is what
        // lets search responses update the rows by changing the list and calling the notify
        // methods.
        channelAdapter =new ChannelAdapter(currentChannels);

        movieGrid = findViewById(R.id.movie_grid);
        movieAdapter = new MovieAdapter(movies);

        tvSeriesGrid = findViewById(R.id.tv_series_recycler);
        tvSeriesAdapter = new TVSeriesAdapter(tvSeriesList);

        //hide name labels
        tvSeriesLabel.setVisibility(View.GONE);
        liveTvLabel.setVisibility(View.GONE);
        moviesLabel.setVisibility(View.GONE);



        timeDisplay = findViewById(R.id.timeDisplay);
        searchText = findViewById(R.id.searchEditText);
        userImageFrame = findViewById(R.id.userFrameLayout);
        wifiImageFrame = findViewById(R.id.wifiFrameLayout);
        infoImageFrame = findViewById(R.id.infoFrameLayout);
        settingFrameLayout = findViewById(R.id.settingFrameLayout);
        liveTv = findViewById(R.id.live_tv);
        movie = findViewById(R.id.movie);
        tvSeries = findViewById(R.id.tvSeries);
        // Focus goes to the grid and then to its live_tv tile, so the D-pad starts on the first
        // tile. The stroke colors change only through setBorderColor, so the matching highlight is
        // painted by hand right after.
        gridLayout.requestFocus();
        View root = gridLayout.getRootView();
        root.findViewById(R.id.live_tv).requestFocus();
        setBorderColor("livetv");

        // timeDisplay must already be found at this point, because the first tick is scheduled
        // with zero delay.
        startTimeUpdater();
        packageTitleTv = findViewById(R.id.packageTypeId);
        expireDateTv = findViewById(R.id.validUntilTextView);
        userName = findViewById(R.id.userName);
        userPhone = findViewById(R.id.userPhone);
        profileImage = findViewById(R.id.user_img);
        softwareVersion = findViewById(R.id.softwareVersionTextView);
        activePackageText = findViewById(R.id.activePackageText);
        validTillText = findViewById(R.id.validTillText);
        softwareVersionText = findViewById(R.id.softwareVersionText);

        // Shown as name and code joined by a space. A package lookup failure yields "Unknown" and
        // -1, and devices below API 28 report 0 as the code.
        String version = getVersionName(HomeNewActivity.this);
        int versionCode = getVersionCode(HomeNewActivity.this);
        softwareVersion.setText(version+" "+versionCode);


        db = new DatabaseHelper(HomeNewActivity.this);
        // Profile values come from the local database, not the network. refreshHomeData repeats
        // this block on every resume with slightly different rules for the package rows.
        if (PreferenceUtils.isLoggedIn(HomeNewActivity.this)) {
            ActiveStatus activeStatus = db.getActiveStatusData();
            // Name rule: use the full name when present. Otherwise join first and last name with
            // no separator, so "Ann" and "Lee" display as "AnnLee". If either part is missing,
            // only the first name is used.
            if (db.getUserData().getUser().getName() == null) {
                if (db.getUserData().getUser().getFirstName() != null && db.getUserData().getUser().getLastName() != null) {
                    userName.setText(db.getUserData().getUser().getFirstName() + db.getUserData().getUser().getLastName());
                } else {
                    userName.setText(db.getUserData().getUser().getFirstName());
                }
            } else {
                userName.setText(db.getUserData().getUser().getName());
            }
            // The contact line falls back to the email when no phone number is stored.
            if (db.getUserData().getUser().getPhone() == null) {
                userPhone.setText(db.getUserData().getUser().getEmail());
            } else {
                userPhone.setText(db.getUserData().getUser().getPhone());
            }
            // Picasso is always given a non-null string. When it cannot load it, the error
            // drawable user_img ends up in profileImage.
            String image = db.getUserData().getUser().getImageUrl() == null ? "nothing" : db.getUserData().getUser().getImageUrl();
            // Package title and expiry appear only when a status row exists and has an expiry
            // date; otherwise both are blanked. The "valid till" and "active package" captions
            // below are made visible either way.
            if (activeStatus != null && activeStatus.getExpireDate() != null) {
                packageTitleTv.setText(activeStatus.getPackageTitle());
                expireDateTv.setText(activeStatus.getExpireDate() != null ? activeStatus.getExpireDate() : "");
            } else {
                packageTitleTv.setText("");
                expireDateTv.setText("");

            }
            validTillText.setVisibility(View.VISIBLE);
            activePackageText.setVisibility(View.VISIBLE);
            // you can display an image on it too
            Picasso.get().load(image).error(R.drawable.user_img).placeholder(R.drawable.user_img).into(profileImage);
            // Get the LayoutParams of softwareVersionText
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) softwareVersionText.getLayoutParams();

            // Set the desired margin start
            layoutParams.setMarginStart(1050); // Adjust as needed

            // Apply the updated LayoutParams back to softwareVersionText
            softwareVersionText.setLayoutParams(layoutParams);


        } else {
            // Logged-out state: a sign-in prompt replaces the name, and the contact and package
            // rows are emptied. The package captions and title are removed from layout with GONE.
            userName.setText(R.string.login_account);
            userPhone.setText("");
            expireDateTv.setText("");
            packageTitleTv.setText("");
            activePackageText.setVisibility(View.GONE);
            validTillText.setVisibility(View.GONE);
            packageTitleTv.setVisibility(View.GONE);

            // Get the LayoutParams of softwareVersionText
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) softwareVersionText.getLayoutParams();

            // Set the desired margin start
            layoutParams.setMarginStart(1450); // Adjust as needed

            // Apply the updated LayoutParams back to softwareVersionText
            softwareVersionText.setLayoutParams(layoutParams);
        }


        // The sidebar and tile clicks only start other activities and expect no result back.
        // Anything shown here is reloaded by onResume when the user returns.
        multiScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeNewActivity.this, MultiScreenActivity.class);
                startActivity(i);
            }
        });

        genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeNewActivity.this, GenreActivity.class);
                startActivity(i);
            }
        });

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeNewActivity.this, FavouriteActivity.class);
                startActivity(i);
            }
        });

        liveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeNewActivity.this, LiveTVActivity.class);
                startActivity(i);
            }
        });

        movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeNewActivity.this, MovieActivity.class);
                startActivity(i);
            }
        });

        tvSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeNewActivity.this, TvSeriesActivity.class);
                startActivity(i);
            }
        });

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showKeyboard(view);
            }
        });


        // The login check is made at click time, so signing in elsewhere takes effect without
        // recreating this screen. The dialog window is made transparent and full-screen before
        // show.
        userImageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreferenceUtils.isLoggedIn(HomeNewActivity.this)) {
                    // User is logged in, open the ProfileNewActivity
                    Intent intent = new Intent(HomeNewActivity.this, ProfileNewActivity.class);
                    startActivity(intent);
                } else {
                    // User is not logged in, show the login dialog
                    LoginAlertDialog loginDialog = new LoginAlertDialog(HomeNewActivity.this);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                    loginDialog.show();
                }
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
                Intent intent = new Intent(HomeNewActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        settingFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeNewActivity.this, SettingsActivity.class);
                    startActivity(intent);
            }
        });

        // requestFocus fails on a view that is not focusable. So every tile is made focusable, in
        // touch mode too, before the focus-search listener starts moving focus between them.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            child.setFocusable(true);
            child.setFocusableInTouchMode(true);
        }

        // One CompositeDisposable is shared by the DataProvider here and the one in
        // refreshHomeData. onPause clears it (onResume's refreshHomeData loads again) and
        // onDestroy disposes it.
        disposable = new CompositeDisposable();

        DataProvider myDataProvider = new DataProvider(HomeNewActivity.this, disposable);

        // Call your asynchronous methods using the Handler.post method
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                myDataProvider.getMoviesFromServer(HomeNewActivity.this);
                myDataProvider.getTvSeriesDataFromServer(HomeNewActivity.this);
                myDataProvider.getLiveTvDataFromServer(HomeNewActivity.this);
            }
        });


        PreferenceUtils.updateSubscriptionStatus(HomeNewActivity.this);
        // Get the root view of the activity's layout
        ViewGroup rootView = findViewById(android.R.id.content);

        // Assuming your root view only contains one child (CustomFrameLayout)
        customFrameLayout = (CustomFrameLayout) rootView.getChildAt(0);


        // Must run after the views above are found, since the focus listeners it installs read
        // gridLayout, sidebar, searchText and the header frames.
        setupCustomFrameLayout();

        // Check for an active internet connection
        NetworkInst networkInst = new NetworkInst(HomeNewActivity.this);
        // With a network, an empty fragment transaction is committed. Without one, ErrorActivity
        // starts and finish() is called. finish() does not return, so the adapters and listeners
        // below are still set up while the activity closes.
        if (networkInst.isNetworkAvailable()) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.commit();
        } else {
            // Redirect to ErrorActivity if there is no active internet connection
            startActivity(new Intent(HomeNewActivity.this, ErrorActivity.class));
            finish(); // Optional: Finish the current activity to prevent the user from going back
        }

        //set layout manager and adapter for movie grid
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        movieGrid.setLayoutManager(layoutManager);
        movieGrid.setAdapter(movieAdapter);

        //set layout manager and adapter for channel grid
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        channelGrid.setLayoutManager(layoutManager);
        channelGrid.setAdapter(channelAdapter);

        //set layout manager and adapter for tv series grid
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tvSeriesGrid.setLayoutManager(layoutManager);
        tvSeriesGrid.setAdapter(tvSeriesAdapter);


//for channel search

        channelGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isSearching && isSearchDataAvailable && !isLoadingMore && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == currentChannels.size() - 1) {
                    searchPageCount++;
                    performSearch(currentQuery, searchPageCount);
                }
            }
        });

        //for movie search
        movieGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isSearching && isSearchDataAvailable && !isLoadingMore && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == movies.size() - 1) {
                    searchPageCount++;
                    performSearch(currentQuery, searchPageCount);
                }
            }
        });

        //for tv series search
        tvSeriesGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isSearching && isSearchDataAvailable && !isLoadingMore && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == tvSeriesList.size() - 1) {
                    searchPageCount++;
                    performSearch(currentQuery, searchPageCount);
                }
            }
        });


        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                return true;
            }
            return false;
        });

        // A non-empty query starts a fresh search: the counter returns to 1, paging is re-enabled
        // and all three lists are emptied. showSearchUI runs while the lists are still empty, so
        // every section starts hidden and the response shows the ones that got results. The notify
        // calls after performSearch reflect the cleared lists, since the request answers later. An
        // empty query restores the tile grid instead.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentQuery = searchText.getText().toString();
                    searchPageCount = 1;
                    isSearching = currentQuery.length() > 0;
                    isSearchDataAvailable = true;
                    if (isSearching) {
                        currentChannels.clear();
                        movies.clear();
                        tvSeriesList.clear();
                        showSearchUI(true); // Show all data initially
                        performSearch(currentQuery, searchPageCount);
                        channelAdapter.notifyDataSetChanged();
                        movieAdapter.notifyDataSetChanged();
                        tvSeriesAdapter.notifyDataSetChanged();
                    } else {
                        showSearchUI(false);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Requests RECORD_AUDIO when it has not been granted yet; once it is, starts the speech
     * recognizer for REQUEST_SPEECH, whose result onActivityResult handles.
     */
    private void startVoiceRecognition() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSION_REQUEST_RECORD_AUDIO);
        } else {
            // The free-form model lets the recognizer return any phrase. Candidate transcriptions
            // come back in EXTRA_RESULTS, best match first.
            startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), REQUEST_SPEECH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant, startVoiceRecognition is called again, now passes its permission check and
        // launches the recognizer. An empty grantResults array, as when the prompt is interrupted,
        // counts as a denial.
        if (requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            } else {
                startVoiceRecognition();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first candidate is used. This path sets the query and page but not isSearching
        // or isSearchDataAvailable. isSearching becomes true when the page-1 response calls
        // showSearchUI(true), and that response also empties the old lists before adding new ones.
        if (requestCode == REQUEST_SPEECH) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && !results.isEmpty()) {
                    String spokenText = results.get(0);
                    searchText.setText(spokenText);  // Update the search text with spoken result
                    // Also trigger search
                    currentQuery = spokenText;
                    searchPageCount = 1;
                    performSearch(spokenText, 1);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Each resume reloads the profile rows from the database and asks again for movies and
        // series. The network check here mirrors the one in onCreate.
        super.onResume();
        refreshHomeData();


        // Check for an active internet connection
        NetworkInst networkInst = new NetworkInst(HomeNewActivity.this);
        if (!networkInst.isNetworkAvailable()) {
            // Redirect to ErrorActivity if there is no active internet connection
            startActivity(new Intent(HomeNewActivity.this, ErrorActivity.class));
            finish(); // Optional: Finish the current activity to prevent the user from going back
        }
    }

    /**
     * Uses searchText's window token. The null checks let it run even if the service or the field
     * is unavailable.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchText != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }


    /**
     * Mirrors the profile block in onCreate with different rules. Package rows appear whenever a
     * status row exists, even without an expiry date, and a missing status hides the captions and
     * title. The logged-out branch sets the default avatar directly. At the end it requests movies
     * and series through a new DataProvider that shares the activity's disposable.
     */
    public void refreshHomeData() {

        if (PreferenceUtils.isLoggedIn(HomeNewActivity.this)) {
            ActiveStatus activeStatus = db.getActiveStatusData();
            // You can use the activeStatus object here as needed

            if (db.getUserData().getUser().getName() == null) {
                if (db.getUserData().getUser().getFirstName() != null && db.getUserData().getUser().getLastName() != null) {
                    userName.setText(db.getUserData().getUser().getFirstName() + db.getUserData().getUser().getLastName());
                } else {
                    userName.setText(db.getUserData().getUser().getFirstName());
                }
            } else {
                userName.setText(db.getUserData().getUser().getName());
            }
            if (db.getUserData().getUser().getPhone() == null) {
                userPhone.setText(db.getUserData().getUser().getEmail());
            } else {
                userPhone.setText(db.getUserData().getUser().getPhone());
            }
            String image = db.getUserData().getUser().getImageUrl() == null ? "nothing" : db.getUserData().getUser().getImageUrl();

            if (activeStatus != null) {
                packageTitleTv.setText(activeStatus.getPackageTitle());
                expireDateTv.setText(activeStatus.getExpireDate()); // Convert to string if needed
                // Get the LayoutParams of softwareVersionText
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) softwareVersionText.getLayoutParams();

                // Set the desired margin start
                layoutParams.setMarginStart(1050); // Adjust as needed

                // Apply the updated LayoutParams back to softwareVersionText
                softwareVersionText.setLayoutParams(layoutParams);
            } else {
                packageTitleTv.setText("");
                expireDateTv.setText("");
                expireDateTv.setText("");
                packageTitleTv.setText("");
                activePackageText.setVisibility(View.GONE);
                validTillText.setVisibility(View.GONE);
                packageTitleTv.setVisibility(View.GONE);

                // Get the LayoutParams of softwareVersionText
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) softwareVersionText.getLayoutParams();

                // Set the desired margin start
                layoutParams.setMarginStart(1450); // Adjust as needed

                // Apply the updated LayoutParams back to softwareVersionText
                softwareVersionText.setLayoutParams(layoutParams);            }
            // you can display an image on it too
            Picasso.get().load(image).placeholder(R.drawable.user_img).into(profileImage);
        } else {
            userName.setText(getString(R.string.login_account));
            userPhone.setText("");
            expireDateTv.setText("");
            packageTitleTv.setText("");
            activePackageText.setVisibility(View.GONE);
            validTillText.setVisibility(View.GONE);
            packageTitleTv.setVisibility(View.GONE);

            // Get the LayoutParams of softwareVersionText
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) softwareVersionText.getLayoutParams();

            // Set the desired margin start
            layoutParams.setMarginStart(1450); // Adjust as needed

            // Apply the updated LayoutParams back to softwareVersionText
            softwareVersionText.setLayoutParams(layoutParams);

            // Logged out: the default avatar is set directly rather than loaded through Picasso.
            profileImage.setImageResource(R.drawable.user_img);

        }

        DataProvider myDataProvider = new DataProvider(HomeNewActivity.this, disposable);
        myDataProvider.getMoviesFromServer(HomeNewActivity.this);
        myDataProvider.getTvSeriesDataFromServer(HomeNewActivity.this);

    }


    /**
     * Sends one page of results for query and merges it into the three shared lists on the UI
     * thread: page 1 replaces their contents, later pages append. The activity's counter and flags
     * decide when it is called, and it relies on isLoadingMore to drop calls made while another
     * request is pending.
     */
    private void performSearch(String query, int page) {
        if (isLoadingMore) return; // Prevent multiple simultaneous requests
        isLoadingMore = true;

        // A new ApiService is created from the shared Retrofit instance on each call.
        Retrofit retrofitClient = RetrofitClient.getRetrofitInstance();
        ApiService apiService = retrofitClient.create(ApiService.class);

        Call<ParsedResponse> api = apiService.getSearchData(query, page, "");
        api.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(@NonNull Call<ParsedResponse> call, @NonNull Response<ParsedResponse> response) {
                // Only an HTTP 200 with a body counts as success. Any other status, including
                // other 2xx codes, goes to the error toast below.
                if (response.code() == 200 && response.isSuccessful() && response.body() != null) {
                    // The body's data field is serialized back to JSON and parsed as
                    // SearchResponse, so the nested searched-data list can be read with typed
                    // getters.
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body().getData());
                    SearchResponse searchResponse = gson.fromJson(json, SearchResponse.class);

                    // These locals shadow the fields. The local movies is why the UI code below
                    // names the field as HomeNewActivity.this.movies.
                    List<Channel> channels = new ArrayList<>();
                    List<Movie> movies = new ArrayList<>();
                    List<Movie> tvSeries = new ArrayList<>();

                    // Each item is routed by the text of its type: one containing "tvshow" goes to
                    // series, one containing "live_tv" is converted to a Channel, and anything
                    // else goes to movies. Because contains is used and "tvshow" is tested first,
                    // a type holding both words counts as series.
                    for (int i = 0; i < searchResponse.getSearchedData().getData().size(); i++) {
                        if (searchResponse.getSearchedData().getData().get(i).getType().contains("tvshow")) {
                            tvSeries.add(searchResponse.getSearchedData().getData().get(i));
                        } else if (searchResponse.getSearchedData().getData().get(i).getType().contains("live_tv")) {
                            List<Movie> data = searchResponse.getSearchedData().getData();

                            // Copies the fields a channel row and the click handler need. isFree
                            // becomes a string, so 0 turns into "0", the exact value
                            // ChannelAdapter compares for its badge and its premium checks.
                            Channel channel = new Channel();
                            channel.setLiveTvId(data.get(i).getVideosId());
                            channel.setDescription(data.get(i).getDescription());
                            channel.setSlug(data.get(i).getSlug());
                            channel.setPosterUrl(data.get(i).getPosterUrl());
                            channel.setStreamFrom(data.get(i).getStreamFrom());
                            channel.setStreamUrl(data.get(i).getStreamUrl());
                            channel.setisFree(String.valueOf(data.get(i).getisFree()));
                            channel.setThumbnailUrl(data.get(i).getThumbnailUrl());
                            channel.setTvName(data.get(i).getTitle());
                            channel.setVideoType(data.get(i).getVideoType());
                            channel.setStreamLabel(data.get(i).getStreamLabel());

                            channels.add(channel);
                        } else {
                            movies.add(searchResponse.getSearchedData().getData().get(i));
                        }
                    }
                    // A page with no items is past the last one: no further page is asked for.
                    isSearchDataAvailable = !searchResponse.getSearchedData().getData().isEmpty();


                    // Effectively final alias used inside the lambda below.
                    List<Movie> finalMovies = movies;
                    // List changes and adapter notifications run on the UI thread, since the lists
                    // back RecyclerViews.
                    runOnUiThread(() -> {
                        // On page 1 the old results are dropped first, so page 1 replaces whatever
                        // the previous query left.
                        if (page == 1) {
                            currentChannels.clear();
                            channelAdapter.notifyDataSetChanged();
                        }

                        if (!channels.isEmpty()) {
                            // Appended rows are announced as a range starting at the old size.
                            // Example: 20 channels plus 5 new ones give startPosition 20 and a
                            // range of 5, covering positions 20 to 24. Page 1 uses
                            // notifyDataSetChanged instead.
                            int startPosition = currentChannels.size();
                            currentChannels.addAll(channels);
                            if (page > 1) {
                                channelAdapter.notifyItemRangeInserted(startPosition, channels.size());
                            } else {
                                channelAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The "not found" toasts appear only for the first page, so an empty
                            // later page stays silent.
                            if (page == 1) {
                                Toast.makeText(HomeNewActivity.this, "No Channel Found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (page == 1) {
                            HomeNewActivity.this.movies.clear();
                            movieAdapter.notifyDataSetChanged();
                        }

                        // Same page-1 clear and append rule as for channels, applied to movies.
                        if (finalMovies != null && !finalMovies.isEmpty()) {
                            int startPosition = HomeNewActivity.this.movies.size();
                            HomeNewActivity.this.movies.addAll(finalMovies);

                            // Use notifyItemRangeInserted for efficient updates
                            if (page > 1) {
                                movieAdapter.notifyItemRangeInserted(startPosition, finalMovies.size());
                            } else {
                                movieAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (page == 1) {
                                Toast.makeText(HomeNewActivity.this, "No Movie Found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (page == 1) {
                            HomeNewActivity.this.tvSeriesList.clear();
                            tvSeriesAdapter.notifyDataSetChanged();
                        }

                        // The same rule once more for series.
                        if (tvSeries != null && !tvSeries.isEmpty()) {
                            int startPosition = HomeNewActivity.this.tvSeriesList.size();
                            HomeNewActivity.this.tvSeriesList.addAll(tvSeries);

                            // Use notifyItemRangeInserted for efficient updates
                            if (page > 1) {
                                tvSeriesAdapter.notifyItemRangeInserted(startPosition, tvSeries.size());
                            } else {
                                tvSeriesAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (page == 1) {
                                Toast.makeText(HomeNewActivity.this, "No TV Series Found", Toast.LENGTH_SHORT).show();
                            }
                        }


                        // Recomputes which sections are visible now that the lists hold this
                        // page's results.
                        showSearchUI(true); // Show all data initially

                    });
                } else {
                    // The error text comes from ApiErrorUtils and is shown with ToastMsg; the
                    // lists are left as they were.
                    String errorMessage = ApiErrorUtils.getErrorMessage(response);
                    new ToastMsg(HomeNewActivity.this).toastIconError(errorMessage);

                }
                // Cleared after both success and error responses, so the next trigger can send a
                // request.
                isLoadingMore = false;
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // On a transport failure only a toast is shown. The lists and every flag except
                // isLoadingMore are unchanged.
                runOnUiThread(() -> {
                    Toast.makeText(HomeNewActivity.this, R.string.searcError_message, Toast.LENGTH_SHORT).show();

                });
                isLoadingMore = false;
            }
        });
    }

    /**
     * The argument also becomes isSearching, so showSearchUI(false) ends search mode and restores
     * the tile grid. In search mode the tile grid and bottomNav are hidden, and bottomNav's top
     * constraint is moved under tvSeriesGrid while it is hidden.
     */
    private void showSearchUI(boolean isShowingAll) {
        isSearching = isShowingAll;
        if (isSearching) {
            gridLayout.setVisibility(View.GONE);

            // Change bottomNav constraints to attach to tvSeriesGrid
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomNav.getLayoutParams();
            params.topToBottom = R.id.tvSeriesGrid;  // Attach bottomNav to tvSeriesGrid
            bottomNav.setLayoutParams(params);

            // Hide bottomNav
            bottomNav.setVisibility(View.GONE);

            // Show data based on availability
            if (!currentChannels.isEmpty()) {
                liveTVBrowseLayout.setVisibility(View.VISIBLE);
                channelGrid.setVisibility(View.VISIBLE);
                liveTvLabel.setVisibility(View.VISIBLE);
            } else {
                liveTVBrowseLayout.setVisibility(View.GONE);
                channelGrid.setVisibility(View.GONE);
                liveTvLabel.setVisibility(View.GONE);
            }
            if (!movies.isEmpty()) {
                movieBrowseLayout.setVisibility(View.VISIBLE);
                movieGrid.setVisibility(View.VISIBLE);
                moviesLabel.setVisibility(View.VISIBLE);
            } else {
                movieBrowseLayout.setVisibility(View.GONE);
                movieGrid.setVisibility(View.GONE);
                moviesLabel.setVisibility(View.GONE);
            }

            if (!tvSeriesList.isEmpty()) {
                tvSeriesBrowseLayout.setVisibility(View.VISIBLE);
                tvSeriesGrid.setVisibility(View.VISIBLE);
                tvSeriesLabel.setVisibility(View.VISIBLE);

            } else {
                tvSeriesBrowseLayout.setVisibility(View.GONE);
                tvSeriesGrid.setVisibility(View.GONE);
                tvSeriesLabel.setVisibility(View.GONE);
            }

        } else {
            showOriginalLayout();
        }
    }

    /**
     * Restores normal view state and layout.
     */
    public void showOriginalLayout() {
        // Show normal GridLayout
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomNav.getLayoutParams();
        params.topToBottom = R.id.mainGrid; // Attach bottomNav back to mainGrid
        bottomNav.setLayoutParams(params);
        // Hide search RecyclerViews
        channelGrid.setVisibility(View.GONE);
        movieGrid.setVisibility(View.GONE);
        liveTVBrowseLayout.setVisibility(View.GONE);
        movieBrowseLayout.setVisibility(View.GONE);
        tvSeriesLabel.setVisibility(View.GONE);
        liveTvLabel.setVisibility(View.GONE);
        moviesLabel.setVisibility(View.GONE);
        gridLayout.setVisibility(View.VISIBLE);
        tvSeriesBrowseLayout.setVisibility(View.GONE);
        tvSeriesGrid.setVisibility(View.GONE);
    }

    /**
     * Adapter over the activity's currentChannels list. Rows are bound only by index, so new pages
     * appear once the list grows and the adapter is notified.
     */
    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        private List<Channel> channels;

        ChannelAdapter(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Channel rows use livetv_item, which must contain the movie_poster and top_left_text
            // ids the holder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livetv_item, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        // The bind() method sets the actual values in the appropriate views
        public void onBindViewHolder(@NonNull final ChannelViewHolder holder, int position) {
            // Positions outside the list are ignored rather than bound.
            if (position >= 0 && position < channels.size()){
                Channel channel = channels.get(position);
                // When the thumbnail fails to load, poster_placeholder stays in the view; the
                // callback only prints the error.
                Picasso.get().load(channel.getThumbnailUrl())
                        .error(R.drawable.poster_placeholder)
                        .placeholder(R.drawable.poster_placeholder)
                        .into(holder.channelPoster, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });

                // Badge rule: isFree equal to "0" with no rental shows "Premium", any nonzero
                // rental flag shows "Rent", and anything else hides the badge. Example: isFree "1"
                // with rental 0 gives no badge, and isFree "0" with rental 1 gives "Rent".
                if (channel.getisFree() != null && "0".equals(channel.getisFree()) && channel.getIsRental() == 0) {
                    holder.videoBadge.setText("Premium");
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else if (channel.getIsRental() != 0) {
                    holder.videoBadge.setText("Rent");
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.videoBadge.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            if (channels!=null){
                return channels.size();
            }
            return 0;
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {
            ImageView channelPoster;
            TextView videoBadge;

            ChannelViewHolder(View itemView) {
                super(itemView);
                channelPoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);
                // Focus paging rule: when one of the last three rows gains focus during an active
                // search, the next page is requested. Example: with 20 channels, focusing position
                // 17, 18 or 19 triggers it, since each is at least 20 - 3.
                itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        int position = getAdapterPosition();
                        if (position >= channels.size() - 3 && isSearching && isSearchDataAvailable && !isLoadingMore) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount); // Now reuse the search query
                        }
                    }
                });
                // getAdapterPosition can be NO_POSITION while the list is being updated. The click
                // is ignored then, and also when the index is past the list's end.
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < channels.size()) {

                        // The package status defaults to "inactive" when no status row is stored.
                        // Premium playback needs a status of exactly "active".
                        DatabaseHelper db = new DatabaseHelper(HomeNewActivity.this);
                        String typeOfPackage = "inactive";
                        if (db.getActiveStatusData() != null) {
                            ActiveStatus activeStatus = db.getActiveStatusData();
                            typeOfPackage = activeStatus.getStatus();
                        }

                        // Only an isFree of exactly "0" (premium) goes through the login and
                        // subscription checks. Any other value, including null, plays at once.
                        Channel channel = channels.get(position);

                        // Handle premium channels
                        if (channel.getisFree() != null && channel.getisFree().equals("0")) {
                            // Check if user is logged in
                            if (PreferenceUtils.isLoggedIn(HomeNewActivity.this)) {
                                // Check if user has active subscription
                                if (typeOfPackage.equals("active")) {
                                    // Play premium content
                                    PlaybackModel playbackModel = new PlaybackModel();
                                    // getLiveTvId must hold a decimal number that fits in a long;
                                    // Long.parseLong throws NumberFormatException otherwise.
                                    playbackModel.setId(Long.parseLong(channel.getLiveTvId()));
                                    playbackModel.setTitle(channel.getTvName());
                                    playbackModel.setDescription(channel.getDescription());
                                    playbackModel.setVideoType(channel.getStreamFrom());
                                    playbackModel.setCategory("tv");
                                    playbackModel.setVideoUrl(channel.getStreamUrl());
                                    playbackModel.setCardImageUrl(channel.getPosterUrl());
                                    playbackModel.setBgImageUrl(channel.getThumbnailUrl());
                                    playbackModel.setisFree(channel.getisFree());

                                    Intent playIntent = new Intent(HomeNewActivity.this, PlayerActivity.class);
                                    // The player receives the PlaybackModel under this key, plus
                                    // the raw id under "videosId".
                                    playIntent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", playbackModel);
                                    playIntent.putExtra("videosId", channel.getLiveTvId());  // Directly sending video ID
                                    startActivity(playIntent);
                                } else {
                                    // User doesn't have active subscription, show paid dialog
                                    PreferenceUtils.updateSubscriptionStatus(HomeNewActivity.this);
                                    PaidDialog paidDialog = new PaidDialog(HomeNewActivity.this);
                                    paidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    paidDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    paidDialog.show();
                                }
                            } else {
                                // User not logged in, show login dialog
                                LoginAlertDialog loginDialog = new LoginAlertDialog(HomeNewActivity.this);
                                loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                loginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                loginDialog.show();
                            }
                        } else {
                            // Handle non-premium channels
                            PlaybackModel playbackModel = new PlaybackModel();
                            playbackModel.setId(Long.parseLong(channel.getLiveTvId()));
                            playbackModel.setTitle(channel.getTvName());
                            playbackModel.setDescription(channel.getDescription());
                            playbackModel.setVideoType(channel.getStreamFrom());
                            playbackModel.setCategory("tv");
                            playbackModel.setVideoUrl(channel.getStreamUrl());
                            playbackModel.setCardImageUrl(channel.getPosterUrl());
                            playbackModel.setBgImageUrl(channel.getThumbnailUrl());
                            playbackModel.setisFree(channel.getisFree());

                            Intent playIntent = new Intent(HomeNewActivity.this, PlayerActivity.class);
                            playIntent.putExtra("videosId", channel.getLiveTvId());  // Directly sending video ID
                            playIntent.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", playbackModel);
                            startActivity(playIntent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same structure as ChannelAdapter, over the activity's movies list. isFree is an int here, so
     * the badge compares with 0 rather than "0".
     */
    private class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
        private List<Movie> movies;

        MovieAdapter(List<Movie> movies) {
            this.movies = movies;
        }

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Movie rows use movie_item, whose movie_poster and top_left_text ids the view holder
            // looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
            return new MovieViewHolder(view);
        }

        // The bind() method sets the actual values in the appropriate views
        @Override
        public void onBindViewHolder(@NonNull final MovieViewHolder holder, int position) {
            if (position >= 0 && position < movies.size()) {

                Movie movie = movies.get(position);
                // Load movie thumbnail using Picasso
                Picasso.get()
                        .load(movie.getThumbnailUrl())
                        .placeholder(R.drawable.poster_placeholder)
                        .error(R.drawable.poster_placeholder)
                        .into(holder.moviePoster);

                // Handle premium/rental badges
                if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                    holder.videoBadge.setText("Premium");
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else if (movie.getIsRental() != 0) {
                    holder.videoBadge.setText("Rent");
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.videoBadge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            if(movies != null){
                return movies.size();
            }
            return 0;
        }

        class MovieViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView videoBadge;

            MovieViewHolder(View itemView) {
                super(itemView);
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);
                // Same last-three-rows paging trigger as the channel rows, measured against the
                // movie list.
                itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        int position = getAdapterPosition();
                        if (position >= movies.size() - 3 && isSearching && isSearchDataAvailable && !isLoadingMore) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount); // Now reuse the search query
                        }
                    }
                });
                // Opens VideoDetailsActivity with the id, a "movie" type and the thumbnail URL.
                // The ChangeBounds transition is set on this window first; setResizeClip(false)
                // makes it animate the view's size rather than its clip bounds.
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < movies.size()) {
                        Movie movie = movies.get(position);
                        Intent intent = new Intent(HomeNewActivity.this, VideoDetailsActivity.class);
                        intent.putExtra("videosId", movie.getVideosId());
                        intent.putExtra("type", "movie");
                        intent.putExtra("thumbImage", movie.getThumbnailUrl());
                        ChangeBounds changeBounds = new ChangeBounds();
                        changeBounds.setResizeClip(false);
                        getWindow().setSharedElementEnterTransition(changeBounds);
                        getWindow().setSharedElementReturnTransition(changeBounds);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Same as MovieAdapter over tvSeriesList, except that clicks open TVSeriesDetailsActivity with
     * type "tvseries".
     */
    private class TVSeriesAdapter extends RecyclerView.Adapter<TVSeriesAdapter.TVSeriesViewHolder> {
        private List<Movie> movies;

        TVSeriesAdapter(List<Movie> movies) {
            this.movies = movies;
        }

        @Override
        public TVSeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Series rows reuse the movie_item layout, so they share its poster and badge ids.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
            return new TVSeriesViewHolder(view);
        }

        // The bind() method sets the actual values in the appropriate views
        @Override
        public void onBindViewHolder(@NonNull final TVSeriesViewHolder holder, int position) {
            if (position >= 0 && position < movies.size()) {

                Movie movie = movies.get(position);
                Picasso.get().load(movie.getThumbnailUrl())
                        .placeholder(R.drawable.poster_placeholder)
                        .error(R.drawable.poster_placeholder).into(holder.moviePoster);

                if (movie.getisFree() == 0 && movie.getIsRental() == 0) {
                    holder.videoBadge.setText("Premium");
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else if (movie.getIsRental() != 0) {
                    holder.videoBadge.setText("Rent");
                    holder.videoBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.videoBadge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            if(movies != null){
                return movies.size();
            }
            return 0;
        }

        class TVSeriesViewHolder extends RecyclerView.ViewHolder {
            ImageView moviePoster;
            TextView videoBadge;

            TVSeriesViewHolder(View itemView) {
                super(itemView);
                moviePoster = itemView.findViewById(R.id.movie_poster);
                videoBadge = itemView.findViewById(R.id.top_left_text);

                itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        int position = getAdapterPosition();
                        if (position >= movies.size() - 3 && isSearching && isSearchDataAvailable && !isLoadingMore) {
                            searchPageCount++;
                            performSearch(currentQuery, searchPageCount); // Now reuse the search query
                        }
                    }
                });
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < movies.size()) {
                        Movie movie = movies.get(position);
                        Intent intent = new Intent(HomeNewActivity.this, TVSeriesDetailsActivity.class);
                        intent.putExtra("videosId", movie.getVideosId());
                        intent.putExtra("type", "tvseries");
                        intent.putExtra("thumbImage", movie.getThumbnailUrl());
                        ChangeBounds changeBounds = new ChangeBounds();
                        changeBounds.setResizeClip(false);
                        getWindow().setSharedElementEnterTransition(changeBounds);
                        getWindow().setSharedElementReturnTransition(changeBounds);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * The Timer runs on its own thread, so each tick posts updateTime to the UI thread, where
     * views may be changed. The task starts at once and repeats with a 1000 ms delay between runs
     * until onDestroy cancels the timer.
     */
    private void startTimeUpdater() {
        timer = new Timer();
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
        }, 0, 1000); // Update every 1000ms (1 second)
    }

    /**
     * The pattern gives day of month, abbreviated month name, 12-hour time with seconds and the
     * AM/PM marker, in the device locale. A new formatter is created on each tick.
     */
    private void updateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, hh:mm:ss a", Locale.getDefault());
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        timeDisplay.setText(currentTime);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a non-explicit request. Voice recognition starts
     * right after, so one click on the search field can open both the keyboard and the recognizer
     * or its permission prompt.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            // Ask for the microphone permission used by voice search
            startVoiceRecognition();
        }
    }


    /**
     * Reads the installed package's versionName. On NameNotFoundException it logs and returns
     * "Unknown".
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Unknown";
    }


    /**
     * On API 28 and later the long version code is cast to int, which keeps its low 32 bits.
     * Earlier releases get 0, and a failed package lookup gives -1.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) packageInfo.getLongVersionCode();
            } else {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Installs two callbacks on CustomFrameLayout: one decides where focus lands when the layout
     * or a child asks for it, and the other replaces the default D-pad search with the fixed
     * routes below. findViewById on getRootView() searches the whole window, so the gridLayout or
     * sidebar prefix does not limit which view is found.
     */
    private void setupCustomFrameLayout() {
        customFrameLayout.setOnChildFocusListener(new CustomFrameLayout.OnChildFocusListener() {
            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                gridLayout.getRootView().findViewById(R.id.live_tv).requestFocus();
                return true;
            }

            @Override
            public void onRequestChildFocus(View child, View focused) {
                int childId = child.getId();
                if (childId == R.id.mainGrid) {
                    gridLayout.requestFocus();
                    gridLayout.getRootView().findViewById(R.id.live_tv).requestFocus();
                } else if (childId == R.id.sidebar) {
                    sidebar.requestFocus();
                }
            }
        });
        customFrameLayout.setOnFocusSearchListener(new CustomFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // RIGHT walks a fixed ring: live_tv, movie, tvSeries, multiScreen, genre,
                // favourite, search field, wifi, info, setting, user, then back to live_tv. Any
                // view not in the ring, such as a result list, also goes to live_tv. Each step
                // calls requestFocus itself, paints the new highlight and returns the previously
                // focused view.
                if (direction == View.FOCUS_RIGHT) {
                    if (gridLayout.hasFocus() && gridLayout.getRootView().findViewById(R.id.live_tv).hasFocus()) {
                        setBorderColor("movie");
                        gridLayout.getRootView().findViewById(R.id.movie).requestFocus();
                        return focused;
                    } else if (gridLayout.hasFocus() && gridLayout.getRootView().findViewById(R.id.movie).hasFocus()) {
                        setBorderColor("tvseries");
                        gridLayout.getRootView().findViewById(R.id.tvSeries).requestFocus();
                        return focused;
                    }
                    else if (gridLayout.hasFocus() && gridLayout.getRootView().findViewById(R.id.tvSeries).hasFocus()) {
                        setBorderColor("multiscreen");
                        sidebar.requestFocus();
                        sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                        return focused;
                    }
                    else if (sidebar.hasFocus() && sidebar.getRootView().findViewById(R.id.multiScreen).hasFocus()) {
                        setBorderColor("genre");
                        sidebar.getRootView().findViewById(R.id.genre).requestFocus();
                        return focused;
                    } else if (sidebar.hasFocus() && sidebar.getRootView().findViewById(R.id.genre).hasFocus()) {
                        setBorderColor("favorite");
                        sidebar.getRootView().findViewById(R.id.favourite).requestFocus();
                        return focused;
                    } else if (sidebar.hasFocus() && sidebar.getRootView().findViewById(R.id.favourite).hasFocus()) {
                        setBorderColor("search");
                        searchText.requestFocus();
                        return focused;
                    } else if (searchText.hasFocus()) {
                        setBorderColor("wifi");
                        wifiImageFrame.requestFocus();
                        return focused;
                    } else if (wifiImageFrame.hasFocus()) {
                        setBorderColor("info");
                        infoImageFrame.requestFocus();
                        return focused;
                    }else if (infoImageFrame.hasFocus()) {
                        settingFrameLayout.requestFocus();
                        setBorderColor("setting");
                        return focused;
                    }
                    else if (settingFrameLayout.hasFocus()) {
                        userImageFrame.requestFocus();
                        setBorderColor("user");
                        return focused;
                    } else if (userImageFrame.hasFocus()) {
                        gridLayout.requestFocus();
                        setBorderColor("livetv");
                        gridLayout.getRootView().findViewById(R.id.live_tv).requestFocus();
                        return focused;
                    } else {
                        gridLayout.requestFocus();
                        setBorderColor("livetv");
                        gridLayout.getRootView().findViewById(R.id.live_tv).requestFocus();
                        return focused;
                    }



                } else if (direction == View.FOCUS_LEFT) {
                    // LEFT walks the same ring backwards: live_tv, user, setting, info, wifi,
                    // search, favourite, genre, multiScreen, tvSeries, movie, live_tv. Anything
                    // not in the ring goes to the search field.
                    if (gridLayout.hasFocus() && gridLayout.getRootView().findViewById(R.id.live_tv).hasFocus()) {
                        userImageFrame.requestFocus();
                        setBorderColor("user");
                        return focused;
                    } else if (userImageFrame.hasFocus()) {
                        settingFrameLayout.requestFocus();
                        setBorderColor("setting");
                        return focused;
                    }  else if (settingFrameLayout.hasFocus()) {
                        infoImageFrame.requestFocus();
                        setBorderColor("info");
                        return focused;
                    }else if (infoImageFrame.hasFocus()) {
                        wifiImageFrame.requestFocus();
                        setBorderColor("wifi");
                        return focused;
                    } else if (wifiImageFrame.hasFocus()) {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    } else if (searchText.hasFocus()) {
                        sidebar.requestFocus();
                        sidebar.getRootView().findViewById(R.id.favourite).requestFocus();
                        setBorderColor("favorite");
                        return focused;
                    } else if (sidebar.getRootView().findViewById(R.id.favourite).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.genre).requestFocus();
                        setBorderColor("genre");
                        return focused;
                    }else if (sidebar.getRootView().findViewById(R.id.genre).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                        setBorderColor("multiscreen");
                        return focused;
                    }else if (sidebar.getRootView().findViewById(R.id.multiScreen).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.tvSeries).requestFocus();
                        setBorderColor("tvseries");
                        return focused;
                    } else if (sidebar.getRootView().findViewById(R.id.tvSeries).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.movie).requestFocus();
                        setBorderColor("movie");
                        return focused;
                    } else if (sidebar.getRootView().findViewById(R.id.movie).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.live_tv).requestFocus();
                        setBorderColor("livetv");
                        return focused;
                    } else {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    }
                } else if (direction == View.FOCUS_DOWN) {

                    // DOWN sends any tile to multiScreen, then steps multiScreen, genre, favourite
                    // and the search field. From the search field it enters the first visible
                    // non-empty result list in the order movies, channels, series, or returns to
                    // live_tv when none has items. Setting, info and wifi go to the user frame,
                    // and the user frame goes to multiScreen.
                    if (gridLayout.getRootView().findViewById(R.id.live_tv).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                        setBorderColor("multiscreen");
                        return focused;
                    } else if (gridLayout.getRootView().findViewById(R.id.movie).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                        setBorderColor("multiscreen");
                        return focused;
                    } else if (gridLayout.getRootView().findViewById(R.id.tvSeries).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                        setBorderColor("multiscreen");
                        return focused;
                    } else if (sidebar.getRootView().findViewById(R.id.multiScreen).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.genre).requestFocus();
                        setBorderColor("genre");
                        return focused;
                    } else if (sidebar.getRootView().findViewById(R.id.genre).hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.favourite).requestFocus();
                        setBorderColor("favorite");
                        return focused;
                    } else if (sidebar.getRootView().findViewById(R.id.favourite).hasFocus()) {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    } else if (searchText.hasFocus()) {
                        // Determine if there are any items in the search results
                        if (movieGrid.getVisibility() == View.VISIBLE && movieAdapter.getItemCount() > 0) {
                            movieGrid.requestFocus();
                            setBorderColor("");
                            return movieGrid;
                        } else if (channelGrid.getVisibility() == View.VISIBLE && channelAdapter.getItemCount() > 0) {
                            channelGrid.requestFocus();
                            setBorderColor("");
                            return channelGrid;
                        } else if (tvSeriesGrid.getVisibility() == View.VISIBLE && tvSeriesAdapter.getItemCount() > 0) {
                            tvSeriesGrid.requestFocus();
                            setBorderColor("");
                            return tvSeriesGrid;
                        } else {
                            gridLayout.getRootView().findViewById(R.id.live_tv).requestFocus();
                            setBorderColor("livetv");
                            return focused;
                        }

                    } else if (movieGrid.hasFocus() && channelGrid.getVisibility() == View.VISIBLE && channelAdapter.getItemCount() > 0) {
                        channelGrid.requestFocus();
                        setBorderColor("");
                        return channelGrid;
                    } else if (channelGrid.hasFocus() && tvSeriesGrid.getVisibility() == View.VISIBLE && tvSeriesAdapter.getItemCount() > 0) {
                        tvSeriesGrid.requestFocus();
                        setBorderColor("");
                        return tvSeriesGrid;
                    }else if(settingFrameLayout.hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.userFrameLayout).requestFocus();
                        setBorderColor("user");
                        return focused;
                    }else if(infoImageFrame.hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.userFrameLayout).requestFocus();
                        setBorderColor("user");
                        return focused;
                    }else if(wifiImageFrame.hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.userFrameLayout).requestFocus();
                        setBorderColor("user");
                        return focused;
                    }else if(userImageFrame.hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                        setBorderColor("multiscreen");
                        return focused;
                    }
                } else if (direction == View.FOCUS_UP) {
                    // Determine if there are any items in the search results
                    if (tvSeriesGrid.getVisibility() == View.VISIBLE && tvSeriesAdapter.getItemCount() > 0) {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    } else if (channelGrid.getVisibility() == View.VISIBLE && channelAdapter.getItemCount() > 0) {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    }else if (movieGrid.getVisibility() == View.VISIBLE && movieAdapter.getItemCount() > 0) {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    } else if (userImageFrame.hasFocus()) {
                        settingFrameLayout.requestFocus();
                        setBorderColor("setting");
                        return focused;
                    } else if (sidebar.hasFocus()) {
                        gridLayout.getRootView().findViewById(R.id.tvSeries).requestFocus();
                        setBorderColor("tvseries");
                        return focused;
                    } else if (searchText.hasFocus()) {
                        sidebar.getRootView().findViewById(R.id.favourite).requestFocus();
                        setBorderColor("favorite");
                        return focused;
                    } else if (gridLayout.hasFocus()) {
                        searchText.requestFocus();
                        setBorderColor("search");
                        return focused;
                    }
                } else {
                    // Any other direction moves to the sidebar
                    sidebar.requestFocus();
                    sidebar.getRootView().findViewById(R.id.multiScreen).requestFocus();
                    setBorderColor("multiscreen");
                    return focused;
                }
                // Reached when a DOWN or UP press matches no route. Nothing is focused here, so
                // the caller gets the current view back.
                return focused;
            }
        });
    }

    /**
     * Resets every highlightable background to its resting stroke, then paints only the named one
     * with primary_color; all strokes are 2 pixels wide. Resting colors differ: grey_transparent
     * for wifi, grey_90 for info, setting and the search field, and transparent for the rest.
     * Names match case-insensitively, and an unknown name or "" leaves nothing highlighted. Every
     * background must be a GradientDrawable, or the cast throws ClassCastException.
     */
    private void  setBorderColor(String toBeSelected){
        GradientDrawable wifiBackground = (GradientDrawable) wifiImageFrame.getBackground();
        wifiBackground.setStroke(2, ContextCompat.getColor(this, R.color.grey_transparent));

        GradientDrawable userBackground = (GradientDrawable) userImageFrame.getBackground();
        userBackground.setStroke(2, ContextCompat.getColor(this, R.color.transparent));

        GradientDrawable infoBackground = (GradientDrawable) infoImageFrame.getBackground();
        infoBackground.setStroke(2, ContextCompat.getColor(this, R.color.grey_90));

        GradientDrawable settingBackground = (GradientDrawable) settingFrameLayout.getBackground();
        settingBackground.setStroke(2, ContextCompat.getColor(this, R.color.grey_90));

        GradientDrawable multiScreenBackground = (GradientDrawable) multiScreen.getBackground();
        multiScreenBackground.setStroke(2, ContextCompat.getColor(this,R.color.transparent));

        GradientDrawable genreBackground = (GradientDrawable) genre.getBackground();
        genreBackground.setStroke(2, ContextCompat.getColor(this, R.color.transparent));

        GradientDrawable favouriteBackground = (GradientDrawable) favourite.getBackground();
        favouriteBackground.setStroke(2, ContextCompat.getColor(this, R.color.transparent));

        GradientDrawable liveTvBackground = (GradientDrawable) liveTv.getBackground();
        liveTvBackground.setStroke(2, ContextCompat.getColor(this,R.color.transparent));

        GradientDrawable movieBackground = (GradientDrawable) movie.getBackground();
        movieBackground.setStroke(2, ContextCompat.getColor(this,R.color.transparent));

        GradientDrawable tvSeriesBackground = (GradientDrawable) tvSeries.getBackground();
        tvSeriesBackground.setStroke(2, ContextCompat.getColor(this,R.color.transparent));

        GradientDrawable searchBackground = (GradientDrawable) searchText.getBackground();
        searchBackground.setStroke(2, ContextCompat.getColor(this,R.color.grey_90));

        // At most one branch matches, so at most one frame is highlighted per call.
        if(toBeSelected.equalsIgnoreCase("info")) {
            GradientDrawable gradientDrawable = (GradientDrawable) infoImageFrame.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }
        else if(toBeSelected.equalsIgnoreCase("setting")) {
            GradientDrawable gradientDrawable = (GradientDrawable) settingFrameLayout.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }

        else if(toBeSelected.equalsIgnoreCase("wifi")) {
            GradientDrawable gradientDrawable = (GradientDrawable) wifiImageFrame.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }

        else if(toBeSelected.equalsIgnoreCase("user")) {
            GradientDrawable gradientDrawable = (GradientDrawable) userImageFrame.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }

        else if(toBeSelected.equalsIgnoreCase("multiscreen")) {
            GradientDrawable gradientDrawable = (GradientDrawable) multiScreen.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }

        else if(toBeSelected.equalsIgnoreCase("genre")) {
            GradientDrawable gradientDrawable = (GradientDrawable) genre.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }

        else if(toBeSelected.equalsIgnoreCase("favorite")) {
            GradientDrawable gradientDrawable = (GradientDrawable) favourite.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }

        else if(toBeSelected.equalsIgnoreCase("livetv")) {
            GradientDrawable gradientDrawable = (GradientDrawable) liveTv.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }
        else if(toBeSelected.equalsIgnoreCase("movie")) {
            GradientDrawable gradientDrawable = (GradientDrawable) movie.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }
        else if(toBeSelected.equalsIgnoreCase("tvseries")) {
            GradientDrawable gradientDrawable = (GradientDrawable) tvSeries.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }
        else if(toBeSelected.equalsIgnoreCase("search")) {
            GradientDrawable gradientDrawable = (GradientDrawable) searchText.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this,R.color.primary_color));
            }

        }
    }

    /**
     * Opens the system Wi-Fi settings in a new task. Devices without that screen throw
     * ActivityNotFoundException, which is turned into a toast.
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

    @Override
    protected void onPause() {
        super.onPause();
        disposable.clear();
         }

    @Override
    public void onBackPressed() {
        // Back with a non-empty query clears the text and restores the tiles without leaving the
        // screen. Otherwise an exit dialog is shown. If its window cannot be added,
        // BadTokenException leads to finishAffinity, which closes this activity and those below it
        // in the task with the same affinity. When the activity is already finishing, the default
        // back handling runs.
        if(searchText.getText().length() != 0) {
            searchText.setText("");
            showOriginalLayout();
        } else {
            if (!isFinishing()) {
                ExitDialogue exitDialogue = new ExitDialogue(this);
                try {
                    exitDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    exitDialogue.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    exitDialogue.show();
                } catch (WindowManager.BadTokenException e) {
                    finishAffinity();
                }
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // onPause only clears it; it is disposed here.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
         }

        // Without cancel, a java.util.Timer thread keeps running after the activity is gone and
        // keeps posting updates for its views.
        if (timer != null) {
            timer.cancel(); // Cancel the timer
            timer = null;
        }

        super.onDestroy();
    }

}
