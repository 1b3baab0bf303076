/*
 * Plays either an ExoPlayer stream or a YouTube video, based on a PlaybackModel passed in the
 * launching Intent, and adds live-TV channel switching plus favorite handling. onCreate reads the
 * model and its extras, may redirect to the details screen, and calls initViews to wire the
 * controller buttons. It then starts either the YouTube view or initVideoPlayer, which builds a
 * MediaSource for the stream type and attaches it to a fresh player and track selector. The
 * settings, speed, audio-track, subtitle and server dialogs all act on the shared player,
 * trackSelector and mediaSource fields. Favorite state is read and changed through asynchronous
 * Retrofit calls, and the lifecycle callbacks pause playback, manage a screen wake lock and
 * release the player.
 */
package com.galtavel.codes.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.Channel;
import com.galtavel.codes.model.FavoriteModel;
import com.galtavel.codes.model.PlaybackModel;
import com.galtavel.codes.model.SettingItem;
import com.galtavel.codes.model.Video;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.movieDetails.Subtitle;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.LoginAlertDialog;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.utils.YouTubeUtil;
import com.galtavel.codes.utils.parser.LinkParser;
import com.galtavel.codes.utils.parser.LinkParserCallback;
import com.galtavel.codes.utils.parser.ParseStreamLink;
import com.galtavel.codes.utils.parser.Stream;
import com.galtavel.codes.view.adapter.ServerAdapter;
import com.galtavel.codes.view.adapter.SettingsAdapter;
import com.galtavel.codes.view.adapter.SubtitleListAdapter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launching Intent must carry the PlaybackModel extra, because onCreate, initViews and onStart
 * read the model field without checking it for null.
 */
public class PlayerActivity extends BaseActivity {

    private static final String TAG = "PlayerActivity";
    private static final String CLASS_NAME = "com.oxoo.cyrotix.ui.activity.PlayerActivity";
    private PlayerView exoPlayerView;
    private YouTubePlayerView youtubePlayerView;
    /**
     * Replaced on every initVideoPlayer call and set to null by releasePlayer, so the button,
     * dialog and lifecycle handlers check it for null before use; it stays null while a YouTube
     * video plays.
     */
    private ExoPlayer player;
    /**
     * Replaced in initViews by the model's video list for the movie category, so it can hold the
     * model's own list or be null after that point.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * The video being played, whose subtitle list feeds openSubtitleDialog; it stays null when the
     * model carries no video.
     */
    private Video video = null;
    private PlaybackModel model;
    private PowerManager.WakeLock wakeLock;
    private RelativeLayout rootLayout;
    /**
     * Set true only by the ExoPlayer listener on ready-and-playing, or by the YouTube listener on
     * PLAYING; every other reported state sets it false.
     */
    private boolean isPlaying;
    /**
     * The last source built by initVideoPlayer or handleEmbeddedVideo. It is the base that
     * setSelectedSubtitle merges a subtitle track into, and it is null when the type produced no
     * source.
     */
    private MediaSource mediaSource;
    private MediaSession session;
    private TextView movieTitleTV,liveTvTextInController;
    private ImageView posterImageView,posterImageViewForTV;
    /**
     * url and videoType start from the model and are overwritten by switchChannel, so they always
     * describe the stream currently loaded into the player.
     */
    private String url = "";
    private String videoType = "";
    /**
     * Compared case-insensitively against "tv", "movie" and "tvseries" to pick controller layout,
     * poster view, settings rows and the favorite type sent to the server.
     */
    private String category = "";
    private ImageButton favoriteButton;
    private ImageButton rewindButton, forwardButton, settingsButton, settingButtonOfLiveTv;
    private ImageButton fastForwardButton;
    /**
     * Mirrors the server's answer and changes only in the favorite response handlers; the favorite
     * button uses it to choose between removing and adding.
     */
    private boolean isFavorite = false;
    /**
     * userId is "0" for a logged-out user. videosId comes from the "videosId" Intent extra and is
     * null when that extra is absent.
     */
    private String userId = "", videosId = "";
    /**
     * The last controller visibility reported to the listener set in initVideoPlayer. Its initial
     * 0 equals View.VISIBLE, so onBackPressed treats the controller as shown until a callback
     * arrives.
     */
    private int visible;
    /**
     * The start position in milliseconds, or -1 when the Intent gave none; seekToStartPosition
     * uses it for ExoPlayer, and the YouTube onReady handler uses it only when it is above 0.
     */
    private long mStartingPosition;
    /**
     * -1 when the Intent has no channel id; only a value of 0 or more enables the subscription
     * check in onCreate.
     */
    private long mChannelId;
    private boolean isYouTubeVideo = false;
    private String youtubeVideoId;
    LinearLayout durationLayout;
    private RelativeLayout seekBarLayout;
    /**
     * Recreated together with each new player in initVideoPlayer; the settings and audio-track
     * dialogs refuse to run while it is null.
     */
    private DefaultTrackSelector trackSelector;
    private List<Channel> channelList = new ArrayList<>();
    /**
     * Position of the playing channel in channelList, or -1 when the model's id matched no
     * channel, which makes switchChannel do nothing.
     */
    private int currentChannelIndex = -1;
    // Whether playback was on when the activity last left the foreground.
    private boolean playingBeforePause = true;

    /**
     * Created in the constructor with the activity as context; onCreate reads the subscription
     * status from it and addToFav reads the user token from it.
     */
    DatabaseHelper db;
    /**
     * Set by handleBackPress and cleared by a delayed task 2,000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    public PlayerActivity() {
        db = new DatabaseHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Callers must put the PlaybackModel under this same key; the cast requires the extra to
        // be a PlaybackModel.
        model = (PlaybackModel) getIntent().getSerializableExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE");

        // Only a model that carries a channel list enables channel switching; otherwise
        // channelList stays empty and currentChannelIndex stays -1.
        if (model != null && model.getChannelList() != null) {
            channelList = model.getChannelList();
            // Find current channel index
            for (int i = 0; i < channelList.size(); i++) {
                // Each channel's live TV id string is compared with the model's id turned into a
                // string; for example, an id of 42 matches the channel whose id is "42". The first
                // match wins, and with no match the index stays -1.
                if (channelList.get(i).getLiveTvId().equals(String.valueOf(model.getId()))) {
                    currentChannelIndex = i;
                    break;
                }
            }
        }
        // Initialize Activity for Android TV Channel Launch
        mChannelId = getIntent().getLongExtra("com.cyrotix.flixootv.recommendations.extra.CHANNEL_ID", -1);
        // Both extras default to -1, meaning no channel launch and no start position.
        mStartingPosition = getIntent().getLongExtra("com.cyrotix.flixootv.recommendations.extra.POSITION", -1);

        // These reads dereference model, so a missing extra stops onCreate here with an exception.
        url = model.getVideoUrl();
        videoType = model.getVideoType();
        category = model.getCategory();

        if (model.getVideo() != null) {
            video = model.getVideo();
        }

        // Only a movie opened with a channel id goes through the subscription check; activeStatus
        // falls back to "inactive" when the database returns no status record.
        if (model.getCategory().equals("movie") && mChannelId > -1) {
            String activeStatus = db.getActiveStatusData() != null ? db.getActiveStatusData().getStatus() : "inactive";
            // A movie whose isFree flag is "1" and which has no active subscription opens the
            // details screen instead, carrying the category, movie id and card image. finish()
            // only schedules the close, so the rest of onCreate still runs.
            if (model.getisFree().equals("1") && !activeStatus.equals("active")) {
                // Close current activity
                Intent detailsIntent = new Intent(PlayerActivity.this, VideoDetailsActivity.class);
                detailsIntent.putExtra("type", model.getCategory());
                detailsIntent.putExtra("videosId", model.getMovieId());
                detailsIntent.putExtra("thumbImage", model.getCardImageUrl());
                startActivity(detailsIntent, null);
                finish();
            }
        }
        // initViews has to run before either player branch, because both branches use the player
        // views it looks up.
        initViews();

        // A YouTube link goes to the YouTube player. If no video id can be extracted, neither
        // view's visibility is changed and no player is started.
        if (url != null && YouTubeUtil.isYouTubeUrl(url)) {
            isYouTubeVideo = true;
            youtubeVideoId = YouTubeUtil.extractYouTubeId(url);
            if (youtubeVideoId != null) {
                exoPlayerView.setVisibility(View.GONE);
                youtubePlayerView.setVisibility(View.VISIBLE);
                initYouTubePlayer(youtubeVideoId);
            }
        } else {

            exoPlayerView.setVisibility(View.VISIBLE);
            youtubePlayerView.setVisibility(View.GONE);
            // Any non-YouTube URL, including an empty one, goes to ExoPlayer with the model's
            // video type.
            initVideoPlayer(url, videoType);
        }

    }

    /**
     * Looks up the views and the videosId extra, starts the favorite-status request for logged-in
     * users, and attaches the controller click handlers. Finally it adjusts the controller layout
     * by category; it needs model and category set by onCreate.
     */
    private void initViews() {
        exoPlayerView = findViewById(R.id.player_view);
        youtubePlayerView = findViewById(R.id.youtube_player_view);
        videosId = getIntent().getStringExtra("videosId");
        rootLayout = findViewById(R.id.root_layout);
        movieTitleTV = findViewById(R.id.movie_title);
        posterImageView = findViewById(R.id.poster_image_view);
        posterImageViewForTV = findViewById(R.id.poster_image_view_for_tv);
        liveTvTextInController = findViewById(R.id.live_tv);
        seekBarLayout = findViewById(R.id.seekbar_layout);

        // These buttons live inside the PlayerView controller layout, so they are looked up on
        // exoPlayerView and can be null; the click wiring below checks each one.
        rewindButton = exoPlayerView.findViewById(R.id.exo_rew_10s);
        forwardButton = exoPlayerView.findViewById(R.id.exo_ffwd_10s);
        favoriteButton = exoPlayerView.findViewById(R.id.button_favorite);
        settingsButton = exoPlayerView.findViewById(R.id.button_settings);
        settingButtonOfLiveTv = exoPlayerView.findViewById(R.id.button_settings_of_live_tv);
        durationLayout = exoPlayerView.findViewById(R.id.duration_layout);

        // A logged-in user gets their stored id, a subscription refresh and an asynchronous
        // getFavStatus call. Anyone else gets the id "0", which the favorite button treats as
        // logged out.
        if (PreferenceUtils.isLoggedIn(PlayerActivity.this)) {
            userId = PreferenceUtils.getUserId(this);
            PreferenceUtils.updateSubscriptionStatus(PlayerActivity.this);
            getFavStatus();
        } else {
            userId = "0";
        }

        if (rewindButton != null) {
            rewindButton.setOnClickListener(v -> {
                if (player != null) {
                    // Seeks back 10,000 ms, clamped at 0; at 4,000 ms the target is max(0, -6,000)
                    // = 0.
                    long seekBackTime = 10000;
                    player.seekTo(Math.max(0, player.getCurrentPosition() - seekBackTime));
                }
            });
        }
        if (forwardButton != null) {
            forwardButton.setOnClickListener(v -> {
                if (player != null) {
                    long seekForwardTime = 10000;
                    long duration = player.getDuration();
                    // With a known duration the target is clamped to it: at 95,000 ms of a 100,000
                    // ms stream, min(100,000, 105,000) gives 100,000. When the duration is unset,
                    // as for a live stream, the 10,000 ms offset is applied without a bound.
                    if (duration != C.TIME_UNSET) {
                        player.seekTo(Math.min(duration, player.getCurrentPosition() + seekForwardTime));
                    } else {
                        player.seekTo(player.getCurrentPosition() + seekForwardTime);
                    }
                }
            });
        }

        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(v -> {
                // Needs both a logged-in session and a real user id. The choice between remove and
                // add follows the last server-confirmed isFavorite, so a click made before
                // getFavStatus answers acts on the default false.
                if (PreferenceUtils.isLoggedIn(PlayerActivity.this) && !userId.equals("0")) {
                    if (isFavorite) {
                        removeFromFav();
                    } else {
                        addToFav();
                    }
                } else {
                    showLoginDialog();
                }

            });
        }

        // Movies and series open the settings popup from this button, and live TV opens it from
        // its own button below; both lead to the same dialog.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(v -> {
                showSettingsDialog();
            });
        }

        if (settingButtonOfLiveTv != null) {
            settingButtonOfLiveTv.setOnClickListener(v -> {
                showSettingsDialog();
            });
        }

        // Live TV hides the seek buttons, duration, movie settings button and movie poster, and
        // shows the live label, its own settings button, the favorite button and the TV poster.
        if (category.equalsIgnoreCase("tv")) {
            liveTvTextInController.setVisibility(View.VISIBLE);
            settingButtonOfLiveTv.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            posterImageView.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            rewindButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            posterImageViewForTV.setVisibility(View.VISIBLE);
            durationLayout.setVisibility(View.GONE);
        }

        if (category.equalsIgnoreCase("tvseries")) {

        }

        // For movies, videos is replaced by the model's video list, so after this block it may be
        // null.
        if (category.equalsIgnoreCase("movie")) {
            if (model.getVideoList() != null) {
                videos.clear();
            }
            videos = model.getVideoList();
            if (!(video == null) && video.getSubtitle() != null) {
                if (!(video.getSubtitle().isEmpty())) {

                }
            }
            if (!(videos == null)) {
                if (!(videos.size() <= 1)) {

                }
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new wake lock object is created on every start. onResume acquires it with a timeout
        // and onPause releases it, so it is held only while the activity is in the foreground.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag:");

        // The title always comes from the launching model; switchChannel later overwrites the text
        // for each new channel.
        movieTitleTV.setText(model.getTitle());

        // Live TV shows the card image in the TV poster view, while everything else shows the
        // background image in the main poster view. Both use the placeholder while loading and on
        // error.
        if (category.equalsIgnoreCase("tv")) {
            Picasso.get()
                    .load(model.getCardImageUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(posterImageViewForTV);
        } else {
            Picasso.get()
                    .load(model.getBgImageUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .error(R.drawable.poster_placeholder)
                    .into(posterImageView);
        }

    }

    /**
     * Shows the filled or outlined heart for the current isFavorite. It is called by getFavStatus
     * after any 200 response and by the add and remove handlers only on success.
     */
    private void updateFavoriteButtonIcon() {
        if (favoriteButton != null) { // Ensure the button is initialized
            if (isFavorite) {
                favoriteButton.setImageResource(R.drawable.favourite_fill);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            }
        }
    }

    /**
     * Needs a built ExoPlayer and track selector, so during YouTube playback, or after the player
     * was released, it shows a toast and returns.
     */
    private void showSettingsDialog() {
        if (player == null || trackSelector == null) {
            Toast.makeText(this, "Player not ready", Toast.LENGTH_SHORT).show();
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.settings_popup, null);

        ListView listView = popupView.findViewById(R.id.settings_list_view);
        List<SettingItem> settingItems = new ArrayList<>();
        // Live TV gets no Speed row, so its list holds only Subtitle. Row positions therefore
        // differ by category, which is why the click handler dispatches on the title and not on
        // the position.
        if (!category.equalsIgnoreCase("tv")) {
            settingItems.add(new SettingItem(R.drawable.speed, "Speed", "Normal"));
        }
        settingItems.add(new SettingItem(R.drawable.ic_subtitles_white_24dp, "Subtitle", "English"));
        SettingsAdapter adapter = new SettingsAdapter(this, settingItems);
        listView.setAdapter(adapter);

        // A focusable popup takes key input for the list; the transparent background keeps the
        // look to the inflated layout.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setElevation(20);

        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the position math below needs.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();

        int[] location = new int[2];
        // The popup is always placed against settingsButton, whichever of the two buttons opened
        // it.
        settingsButton.getLocationOnScreen(location);
        int buttonX = location[0];
        int buttonY = location[1];

        // Centres the popup on the button and puts its bottom at the button's top. For example, a
        // button at x 800 and 60 wide with a 300-wide popup gives x = 800 + 30 - 150 = 680, and a
        // button at y 900 with a 400-tall popup gives y = 500.
        int x = buttonX + (settingsButton.getWidth() / 2) - (popupWidth / 2);
        int y = buttonY - popupHeight;

        popupWindow.showAtLocation(settingsButton, Gravity.NO_GRAVITY, x, y);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            SettingItem clickedItem = adapter.getItem(position);
            if (clickedItem != null) {
                String title = clickedItem.getTitle();
                if ("Speed".equals(title)) {
                    showPlaybackSpeedDialog();
                } else if ("Subtitle".equals(title)) {
                    openSubtitleDialog();
                }
            }
            // The popup closes on any row click, after the chosen dialog has been opened.
            popupWindow.dismiss();
        });
    }

    private void showPlaybackSpeedDialog() {
        // The two arrays are parallel: a label and its speed share the same index.
        final String[] speedOptions = {"0.5x", "0.75x", "1x (Normal)", "1.25x", "1.5x", "2x"};
        final float[] speedValues = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

        // Find the current speed to mark the correct radio button
        float currentSpeed = player != null ? player.getPlaybackParameters().speed : 1.0f;
        int currentSpeedIndex = -1;
        for (int i = 0; i < speedValues.length; i++) {
            if (speedValues[i] == currentSpeed) {
                currentSpeedIndex = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Playback Speed");
        // which is the clicked row, so row 3 applies 1.25x; the dialog closes after every choice.
        builder.setSingleChoiceItems(speedOptions, currentSpeedIndex, (dialog, which) -> {
            if (player != null) {
                player.setPlaybackParameters(new PlaybackParameters(speedValues[which]));
            }
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Builds a list of the audio tracks of the current stream and applies the chosen one as a
     * track-selector override; it needs the player, the selector and mapped track info.
     */
    private void showAudioTrackDialog() {
        if (player == null || trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Toast.makeText(this, "Cannot get track info", Toast.LENGTH_SHORT).show();
            return;
        }

        // Find the audio renderer index
        Integer audioRendererIndex = null;
        // The renderer search uses IntStream, available from API 24; on older versions the index
        // stays null and the method stops with a toast. When no renderer reports an audio type,
        // orElse(0) falls back to renderer 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audioRendererIndex = IntStream.range(0, mappedTrackInfo.getRendererCount())
                    .filter(i -> player.getRendererType(i) == C.TRACK_TYPE_AUDIO)
                    .findFirst()
                    .orElse(0);
        }

        if (audioRendererIndex == null) {
            Toast.makeText(this, "No audio renderer found", Toast.LENGTH_SHORT).show();
            return;
        }

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(audioRendererIndex);
        // A renderer with no track groups has nothing to choose from, so the dialog is not shown.
        if (trackGroups.length == 0) {
            Toast.makeText(this, "No audio tracks available", Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> trackNames = new ArrayList<>();
        List<Integer> trackIndices = new ArrayList<>(); // To map list position to selection override track index
        DefaultTrackSelector.Parameters currentParams = trackSelector.getParameters();
        int currentSelectedTrackIndex = -1;

        // Iterate through audio tracks
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                Format format = group.getFormat(trackIndex);
                // The row label is the track's label, else its language, else "Track n" with its
                // index inside the group, so two groups can each show a "Track 0".
                String trackName = format.label != null ? format.label : (format.language != null ? format.language : "Track " + trackIndex);
                trackNames.add(trackName);
                trackIndices.add(trackIndex); // Store the actual track index within the group
                // The override stored for this renderer and track group array is looked up per
                // track; a track it contains becomes the checked row, and a later match replaces
                // an earlier one.
                DefaultTrackSelector.SelectionOverride override = currentParams.getSelectionOverride(audioRendererIndex, trackGroups);
                if (override != null && override.containsTrack(trackIndex)) {
                    currentSelectedTrackIndex = trackNames.size() - 1;

                } else if (currentSelectedTrackIndex == -1 && mappedTrackInfo.getTrackSupport(audioRendererIndex, groupIndex, trackIndex) == RendererCapabilities.FORMAT_HANDLED) {
                    currentSelectedTrackIndex = trackNames.size() - 1;
                }
            }
        }

        final int finalAudioRendererIndex = audioRendererIndex;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Audio Track");
        builder.setSingleChoiceItems(trackNames.toArray(new String[0]), currentSelectedTrackIndex, (dialog, which) -> {
            // 'which' is the index in 'trackNames' list, need to map back to actual groupIndex and trackIndex

            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters()
                    .clearSelectionOverrides(finalAudioRendererIndex) // Clear previous overrides for this renderer
                    .setRendererDisabled(finalAudioRendererIndex, false); // Ensure renderer is enabled

            // Find the corresponding TrackGroup and actual track index
            int tracksBefore = 0;
            int selectedGroupIndex = -1;
            int selectedTrackInGroupIndex = -1;
            for (int g = 0; g < trackGroups.length; g++) {
                TrackGroup currentGroup = trackGroups.get(g);
                // Calculate how many tracks are in this group and before
                if (which < tracksBefore + currentGroup.length) {
                    selectedGroupIndex = g;
                    selectedTrackInGroupIndex = which - tracksBefore;
                    break;
                }
                tracksBefore += currentGroup.length;
            }

            if (selectedGroupIndex != -1 && selectedTrackInGroupIndex != -1) {
                TrackGroup selectedGroup = trackGroups.get(selectedGroupIndex);
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(selectedTrackInGroupIndex);
                parametersBuilder.setSelectionOverride(finalAudioRendererIndex, trackGroups, override);
                // Passing the builder applies the new parameters, and the player then reselects
                // its tracks with the override.
                trackSelector.setParameters(parametersBuilder);

            } else {
                Toast.makeText(this, "Error selecting track", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * direction is +1 for the next channel and -1 for the previous one. The index wraps at both
     * ends, so with 5 channels, index 4 plus 1 gives 5 and wraps to 0, and index 0 minus 1 wraps
     * to 4. It needs a known current index.
     */
    private void switchChannel(int direction) {
        if (channelList.isEmpty() || currentChannelIndex == -1) return;

        int newIndex = currentChannelIndex + direction;
        if (newIndex < 0) {
            newIndex = channelList.size() - 1; // Go to last channel
        } else if (newIndex >= channelList.size()) {
            newIndex = 0; // Go to first channel
        }

        Channel newChannel = channelList.get(newIndex);
        currentChannelIndex = newIndex;

        // Update UI and player with new channel
        url = newChannel.getStreamUrl();
        videoType = newChannel.getStreamFrom();

        movieTitleTV.setText(newChannel.getTvName());
        // Update poster for TV category
        Picasso.get()
                .load(newChannel.getPosterUrl())
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into(posterImageViewForTV);

        // Release current player and init new one
        releasePlayer();
        initVideoPlayer(url, videoType);

        // Show toast notification
        Toast.makeText(this, newChannel.getTvName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.e("RemoteKey", "DPAD_HOME");
        super.onUserLeaveHint();
    }

    /**
     * Returning false leaves each event unconsumed, and only the two channel-switch cases return
     * true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.e("RemoteKey", "DPAD_BACK");
                // BACK while the controller is shown finishes the activity; while it is hidden,
                // the press only reveals the controller.
                if (exoPlayerView.isControllerVisible()) {
                    exoPlayerView.hideController();
                    finish();
                } else {
                    exoPlayerView.showController();
                }
                break;

            case KeyEvent.KEYCODE_ESCAPE:
                Log.e("RemoteKey", "DPAD_ESCAPE");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // On live TV with a channel list, down moves to the next channel and up to the
                // previous one; the event is consumed and the controller is not shown.
                if (category.equalsIgnoreCase("tv") && !channelList.isEmpty()) {
                    switchChannel(1);
                    return true;
                }
                if (!exoPlayerView.isControllerVisible()) {
                    exoPlayerView.showController();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (category.equalsIgnoreCase("tv") && !channelList.isEmpty()) {
                    switchChannel(-1);
                    return true;

                }
                if (!exoPlayerView.isControllerVisible()) {
                    exoPlayerView.showController();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.e("RemoteKey", "DPAD_LEFT");
                if (!exoPlayerView.isControllerVisible()) {
                    exoPlayerView.showController();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.e("RemoteKey", "DPAD_RIGHT");
                if (!exoPlayerView.isControllerVisible()) {
                    exoPlayerView.showController();
                }

                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.e("RemoteKey", "DPAD_CENTER");
                if (!exoPlayerView.isControllerVisible()) {
                    exoPlayerView.showController();
                }

                break;

        }
        return false;
    }

    /**
     * Arms the double-press flag and shows a hint toast. A Handler on the current thread's looper
     * clears the flag 2,000 ms later.
     */
    private void handleBackPress() {
        doubleBackToExitPressedOnce = true;
        ToastMsg toastMsg = new ToastMsg(this);
        toastMsg.toastIconSuccess("Please click BACK again to exit.");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Offers the given videos other than those of file type "embed". Picking one restarts this
     * activity with a new model built from the current one, and a null list only shows a toast.
     */
    private void openServerDialog(List<Video> videoList) {
        if (videoList != null) {
            List<Video> filterList = new ArrayList<>();
            filterList.clear();
            for (Video video : videoList) {
                if (!video.getFileType().equalsIgnoreCase("embed")) {
                    filterList.add(video);
                }
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View server_popup = inflater.inflate(R.layout.layout_server_tv, null);
            RecyclerView serverRecycler = server_popup.findViewById(R.id.serverRv);
            ServerAdapter serverAdapter = new ServerAdapter(this, filterList, "movie");
            serverRecycler.setLayoutManager(new LinearLayoutManager(this));
            serverRecycler.setHasFixedSize(true);
            serverRecycler.setAdapter(serverAdapter);
            Button close = server_popup.findViewById(R.id.close_bt);
            alert.setView(server_popup);
            final AlertDialog alertDialog = alert.create();
            alertDialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            serverAdapter.setOnItemClickListener(new ServerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, Video obj, int position, ServerAdapter.OriginalViewHolder holder) {
                    // The new model copies the shared fields from the current model and takes the
                    // picked video's URL and file type, with category forced to movie. No channel
                    // id or position extra is passed, so the new instance skips the subscription
                    // redirect and the start seek.
                    Intent in = new Intent(PlayerActivity.this, PlayerActivity.class);
                    PlaybackModel model = new PlaybackModel();
                    model.setId(PlayerActivity.this.model.getId());
                    model.setTitle(PlayerActivity.this.model.getTitle());
                    model.setDescription(PlayerActivity.this.model.getDescription());
                    model.setCategory("movie");
                    model.setVideo(obj);
                    model.setVideoList(PlayerActivity.this.model.getVideoList());
                    model.setVideoUrl(obj.getFileUrl());
                    model.setVideoType(obj.getFileType());
                    model.setBgImageUrl(PlayerActivity.this.model.getBgImageUrl());
                    model.setCardImageUrl(PlayerActivity.this.model.getCardImageUrl());
                    model.setisFree(PlayerActivity.this.model.getisFree());
                    in.putExtra("com.cyrotix.flixootv.recommendations.extra.MOVIE", model);
                    startActivity(in);
                    alertDialog.dismiss();
                    // Finishing after startActivity leaves only the new player instance on the
                    // back stack.
                    finish();
                }
            });


        } else {
            ToastMsg toastMsg = new ToastMsg(this);
            toastMsg.toastIconError(getString(R.string.no_other_server_found));
        }

    }

    /**
     * Offers the current video's subtitles. A null video and an empty subtitle list both lead to
     * the same "no subtitle" toast.
     */
    private void openSubtitleDialog() {
        if (video != null) {
            if (!(video.getSubtitle().isEmpty())) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View subtitlePopup = inflater.inflate(R.layout.layout_subtitle_dialog, null);
                RecyclerView subtitleRecycler = subtitlePopup.findViewById(R.id.serverRv);
                SubtitleListAdapter subtitleAdapter = new SubtitleListAdapter(this, video.getSubtitle());
                subtitleRecycler.setLayoutManager(new LinearLayoutManager(this));
                subtitleRecycler.setHasFixedSize(true);
                subtitleRecycler.setAdapter(subtitleAdapter);
                Button close = subtitlePopup.findViewById(R.id.close_bt);
                alert.setView(subtitlePopup);
                final AlertDialog alertDialog = alert.create();
                alertDialog.show();
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                subtitleAdapter.setListener(new SubtitleListAdapter.OnSubtitleItemClickListener() {
                    @Override
                    public void onSubtitleItemClick(View view, Subtitle subtitle, int position, SubtitleListAdapter.SubtitleViewHolder viewHolder) {
                        // The chosen subtitle is merged with the current mediaSource and the
                        // player is prepared again with the merged source.
                        setSelectedSubtitle(mediaSource, subtitle.getUrl(), getApplicationContext());
                        alertDialog.dismiss();
                    }
                });


            } else {
                new ToastMsg(this).toastIconError(getResources().getString(R.string.no_subtitle_found));
            }
        } else {
            new ToastMsg(this).toastIconError(getResources().getString(R.string.no_subtitle_found));
        }
    }

    /**
     * Builds a side-loaded subtitle source from the URL with an unset duration and merges it with
     * the given source. The MIME type is fixed, so the file must be WebVTT. setMediaSource
     * replaces the player's media and resets it to the default position, and the method needs a
     * non-null player.
     */
    public void setSelectedSubtitle(MediaSource originalMediaSource, String subtitleUrl, Context context) {
        if (subtitleUrl != null) {
            Uri subtitleUri = Uri.parse(subtitleUrl);
            Format subtitleFormat = new Format.Builder()
                    .setSampleMimeType(MimeTypes.TEXT_VTT)
                    .setLanguage("en")
                    .build();

            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
            // Create a MediaSource for the subtitle
            MediaItem subtitleMediaItem = MediaItem.fromUri(subtitleUri);

            MediaItem.SubtitleConfiguration subtitleConfiguration = new MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .build();

            SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(subtitleConfiguration, C.TIME_UNSET);

            // Merge the original media source with the subtitle source
            MediaSource mergedSource = new MergingMediaSource(originalMediaSource, subtitleSource);

            // Set the merged media source on the player on screen
            player.setMediaSource(mergedSource);
            player.prepare();
            player.setPlayWhenReady(true);

        } else {
            Toast.makeText(context, "There is no subtitle", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call releases any previous player and creates a new player and track selector. It then
     * picks a MediaSource builder by type, prepares the source when one exists, and attaches the
     * poster and controller listeners.
     */
    @SuppressLint("SetTextI18n")
    public void initVideoPlayer(String url, String type) {
        if (player != null) {
            player.release();
        }
        trackSelector = new DefaultTrackSelector(getApplicationContext());

        player = new ExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
        exoPlayerView.setPlayer(player);
        // FILL stretches the video surface to the view's bounds, and the scaling mode asks the
        // renderer to scale the video to fit with cropping.
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // The controller hides after 5,000 ms without interaction.
        exoPlayerView.setControllerShowTimeoutMs(5000);
        player.setPlayWhenReady(true);
        Uri videoUri = Uri.parse(url);
        // A link that gives no source leaves mediaSource null, never the previous one.
        mediaSource = null;
        // type chooses the source builder and must not be null, since a switch on a null String
        // throws.
        switch (type) {
            case "hls":
                mediaSource = hlsMediaSource(videoUri, this);
                break;
            case "dash":
                mediaSource = dashMediaSource(videoUri, this);
                break;
            case "rtmp":
                mediaSource = rtmpMediaSource(videoUri);
                break;
            case "embed":
                // handleEmbeddedVideo assigns mediaSource and prepares the player itself when the
                // text holds an iframe.
                handleEmbeddedVideo(videoUri.toString());
                break;
            case "gdrive":
                // For gdrive, a file id extracted from the link is turned into a direct download
                // URL; when no id is found, the original URL is used as a progressive source.
                String fileId = new LinkParser().extractGoogleDriveFileId(url);
                if (fileId != null) {
                    String downloadUrl = "https://drive.google.com/uc?export=download&id=" + fileId;
                    Uri downloadUri = Uri.parse(downloadUrl);
                    mediaSource = createRegularMediaSource(downloadUri, this);

                } else {
                    mediaSource = createRegularMediaSource(Uri.parse(url), this);
                }
                break;
            default:
                // Any other type goes to ParseStreamLink, which resolves the link and calls back.
                // The first stream in the result is used, as HLS when its extension is m3u8 and as
                // a progressive source otherwise.
                new ParseStreamLink(this, url, type, new LinkParserCallback() {
                    @Override
                    public void onSuccess(List<Stream> streamList) {
                        if (streamList.get(0).getExtension().equalsIgnoreCase("m3u8")) {
                            mediaSource = hlsMediaSource(Uri.parse(streamList.get(0).getUrl()), PlayerActivity.this);
                        } else {
                            mediaSource = mediaSource(Uri.parse(streamList.get(0).getUrl()), PlayerActivity.this);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "onError: " + error);
                        ToastMsg toastMsg = new ToastMsg(PlayerActivity.this);
                        toastMsg.toastIconError(error);
                    }
                }).parseLink();
        }

        // Any type containing "youtube" skips this setup, because that video is handled by
        // YouTubePlayerView instead. With no source (an error was shown) nothing is prepared.
        if (!type.contains("youtube") && mediaSource != null) {
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        }
        // Runs after prepare and acts only when a start position was passed and playWhenReady is
        // on, which the earlier setPlayWhenReady(true) ensures.
        seekToStartPosition();
        // Toggle the poster image with the playback state
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The poster hides only once the player is ready and set to play. Buffering,
                // ended, idle, or ready while paused all show it again and clear isPlaying.
                if (playbackState == ExoPlayer.STATE_READY && player.getPlayWhenReady()) {
                    isPlaying = true;
                    if (category.equalsIgnoreCase("tv")) {
                        posterImageViewForTV.setVisibility(View.GONE);
                    } else {
                        posterImageView.setVisibility(View.GONE);
                    }
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    isPlaying = false;
                    if (category.equalsIgnoreCase("tv")) {
                        posterImageViewForTV.setVisibility(View.VISIBLE);
                    } else {
                        posterImageView.setVisibility(View.VISIBLE);
                    }
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    isPlaying = false;
                    if (category.equalsIgnoreCase("tv")) {
                        posterImageViewForTV.setVisibility(View.VISIBLE);
                    } else {
                        posterImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    isPlaying = false;
                    if (category.equalsIgnoreCase("tv")) {
                        posterImageViewForTV.setVisibility(View.VISIBLE);
                    } else {
                        posterImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Records the controller visibility so that onBackPressed can decide between revealing the
        // controller and leaving.
        exoPlayerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                visible = i;
            }
        });
    }

    /**
     * The position is in milliseconds; -1 means none was passed, and 0 seeks to the start.
     */
    private void seekToStartPosition() {
        if (mStartingPosition > -1 && player.getPlayWhenReady()) {
            Log.d("VideoFragment", "Is prepped, seeking to " + mStartingPosition);
            player.seekTo(mStartingPosition);
        }
    }

    /**
     * Plain progressive source over the default data source, which handles both network and local
     * URIs.
     */
    private MediaSource mp3MediaSource(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(getApplicationContext());

        ProgressiveMediaSource.Factory videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return videoSource.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Same progressive source as mp3MediaSource; the ParseStreamLink callback and
     * handleEmbeddedVideo use it for non-HLS links.
     */
    private MediaSource mediaSource(Uri uri, PlayerActivity playerActivity) {
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(getApplicationContext());

        ProgressiveMediaSource.Factory videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return videoSource.createMediaSource(MediaItem.fromUri(uri));
    }

    // Creates a progressive MediaSource for regular URLs
    private MediaSource createRegularMediaSource(Uri uri, Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                .setInitialBitrateEstimate(1, 1)
                .build();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "oxoo"), bandwidthMeter);
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
    }

    private MediaSource dashMediaSource(Uri uri, Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                .build();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "oxoo"), bandwidthMeter);
        // The DASH chunk source factory fetches media segments, and the second factory loads the
        // manifest, both over the same data source.
        return new DashMediaSource.Factory(
                new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Takes the text after the first src=" and cuts it at the next double quote, so <iframe
     * src="X"> yields X, which is then played as a progressive source. Text without an iframe only
     * shows a toast.
     */
    private void handleEmbeddedVideo(String embedCode) {
        if (embedCode.contains("iframe")) {
            // Extract the src URL from the iframe
            String srcUrl = embedCode.substring(embedCode.indexOf("src=\"") + 5);
            srcUrl = srcUrl.substring(0, srcUrl.indexOf("\""));

            // Create a media source from the extracted URL
            mediaSource = mediaSource(Uri.parse(srcUrl), this);

            // Prepare the player with the new media source
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        } else {
            Toast.makeText(this, "Unsupported embedded video format", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The RTMP data source feeds a progressive source, whose extractors read the container
     * delivered over the RTMP connection.
     */
    private MediaSource rtmpMediaSource(Uri uri) {
        RtmpDataSource.Factory rtmpDataSourceFactory = new RtmpDataSource.Factory();
        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource.Factory videoSource = new ProgressiveMediaSource.Factory(rtmpDataSourceFactory);
        return videoSource.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Used for the hls type and for resolved links ending in m3u8; the playlist and its segments
     * are fetched through the same data source.
     */
    private MediaSource hlsMediaSource(Uri uri, Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                .setInitialBitrateEstimate(1, 1)
                .build();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "oxoo"), bandwidthMeter);
        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Registering the view as a lifecycle observer lets it follow the activity's lifecycle. The
     * listener then loads the video once the player reports ready, and an empty or null id only
     * shows a toast.
     */
    private void initYouTubePlayer(String videoId) {
        if (videoId != null && !videoId.isEmpty()) {
            getLifecycle().addObserver(youtubePlayerView);
            youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    // Load the video with specific start position if available
                    youTubePlayer.loadVideo(videoId, 0f);

                    if (mStartingPosition > 0) {
                        youTubePlayer.seekTo(mStartingPosition / 1000f);
                    }

                    // Hide poster image when video is ready
                    if (category.equalsIgnoreCase("tv")) {
                        posterImageViewForTV.setVisibility(View.GONE);
                    } else {
                        posterImageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                    super.onStateChange(youTubePlayer, state);

                    // Update isPlaying flag based on player state
                    isPlaying = (state == PlayerConstants.PlayerState.PLAYING);

                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        if (category.equalsIgnoreCase("tv")) {
                            posterImageViewForTV.setVisibility(View.GONE);
                        } else {
                            posterImageView.setVisibility(View.GONE);
                        }
                    } else if (state == PlayerConstants.PlayerState.BUFFERING) {
                        // Show buffering indicator or loading spinner if needed
                    }
                }
            });
        } else {
            Toast.makeText(this, "Invalid YouTube video ID", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored token as a Bearer header, or an empty string when there is none. The
     * category tvseries is sent as "tv_show" and other categories unchanged, and getUserData()
     * must return a record.
     */
    private void addToFav() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        String token = (db.getUserData().getToken() != null) ? "Bearer " + db.getUserData().getToken().trim() : "";
        Call<FavoriteModel> call = apiService.addToFavorite(token, category.equalsIgnoreCase("tvseries") ? "tv_show" : category, videosId);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {
                // Only a 200 response with status "success" marks the item favorite and refreshes
                // the icon; every other outcome clears the flag and shows a toast without touching
                // the icon.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        isFavorite = true;
                        new ToastMsg(PlayerActivity.this).toastIconSuccess(response.body().getMessage());
                        updateFavoriteButtonIcon();
                    } else {
                        isFavorite = false;
                        new ToastMsg(PlayerActivity.this).toastIconError("Its not movie");
                    }
                } else {
                    isFavorite = false;
                    new ToastMsg(PlayerActivity.this).toastIconError(response.message());
                }
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable t) {
                new ToastMsg(PlayerActivity.this).toastIconError(getString(R.string.error_toast));
            }
        });

    }

    /**
     * Asks the server whether this user has videosId among their favorites. Any 200 response sets
     * the flag from its status and refreshes the icon, other codes change nothing, and a network
     * failure shows a toast.
     */
    private void getFavStatus() {

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<FavoriteModel> call = apiService.verifyFavoriteList(userId, videosId);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        isFavorite = true;
                    } else {
                        isFavorite = false;
                    }
                    updateFavoriteButtonIcon();
                }
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable t) {
                new ToastMsg(PlayerActivity.this).toastIconError(getString(R.string.fetch_error));
            }
        });

    }

    /**
     * Identifies the user by id rather than by token, unlike addToFav. A 200 response with any
     * status other than "success" keeps the item marked favorite, and non-200 codes are ignored.
     */
    private void removeFromFav() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<FavoriteModel> call = apiService.removeFromFavorite(userId, videosId);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        isFavorite = false;
                        new ToastMsg(PlayerActivity.this).toastIconSuccess(response.body().getMessage());
                        updateFavoriteButtonIcon();
                    } else {
                        isFavorite = true;
                        new ToastMsg(PlayerActivity.this).toastIconError(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable t) {
                new ToastMsg(PlayerActivity.this).toastIconError(getString(R.string.fetch_error));
            }
        });
    }

    private void showLoginDialog() {
        LoginAlertDialog dialog = new LoginAlertDialog(this);
        // The transparent background and the match-parent layout let the dialog's own layout fill
        // the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // A press while the controller is hidden only reveals it. Otherwise the player is released
        // before the default back handling finishes the activity.
        if (visible == View.GONE) {
            exoPlayerView.showController();
        } else {
            releasePlayer();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both players here, whatever path led to destruction, and the wake lock if
        // onPause has not already done so.
        releasePlayer();
        // A lock that lapsed on its own, or was released at pause, is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    @Override
    protected void onPause() {
        // Playback is paused whenever the activity leaves the foreground, and goes on in
        // onResume if it was on; the player is released in onDestroy.
        super.onPause();
        if (player != null) {
            // Remembers whether playback was requested so onResume can restore it. Source and
            // position are kept, because the player is only paused, not released.
            playingBeforePause = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Volume keys adjust the music stream while this activity is in the foreground.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // playingBeforePause starts true, so the first resume after onCreate sets playWhenReady
        // again, matching what initVideoPlayer already set.
        if (player != null && playingBeforePause) {
            player.setPlayWhenReady(true);
        }
        // The timeout is 10 × 60 × 1000 = 600,000 ms, so the lock lapses on its own if it is never
        // released; onPause releases it.
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
    }

    /**
     * Nulling the field makes every later null check see the release. The YouTube view is released
     * whenever it exists, and a call with nothing active does nothing harmful.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (youtubePlayerView != null) {
            youtubePlayerView.release();
        }
    }
}
