/*
 * Runs the phone live-TV screen. It shows either a channel list with an EPG panel beside an
 * ExoPlayer view, or the player alone with an overlay control bar. Channels are read from Realm
 * through RealmController, by category, by a saved group's channel names, or by search text. A
 * chosen channel passes adult and lock checks, which may open a PIN dialog, before
 * playSelectedChannel builds its URL and playVideo creates a new player. The shared fields
 * category_pos, channel_pos, epgChannels, selectedChannel and stream_id tie these paths together.
 * One Handler drives two self-posting tickers, one that fetches the short EPG and one that hides
 * the overlay.
 */
package com.braveren.player.activities.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.R;
import com.braveren.player.activities.CatchUpActivity;
import com.braveren.player.activities.SearchActivity;
import com.braveren.player.adapter.EpgRecyclerAdapter;
import com.braveren.player.adapter.RecyclerLiveChannelAdapter;
import com.braveren.player.apps.Constants;
import com.braveren.player.apps.LTVApp;
import com.braveren.player.dlgfragment.LiveSearchDlgFragment;
import com.braveren.player.dlgfragment.LockDlgFragment;
import com.braveren.player.helper.GetSharedInfo;
import com.braveren.player.helper.PreferenceHelper;
import com.braveren.player.helper.RealmController;
import com.braveren.player.models.CatchUpEpg;
import com.braveren.player.models.CatchUpEpgResponse;
import com.braveren.player.models.CategoryModel;
import com.braveren.player.models.EPGChannel;
import com.braveren.player.models.WordModels;
import com.braveren.player.remote.RetroClass;
import com.braveren.player.utils.DemoUtil;
import com.braveren.player.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveChannelMobileActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by playVideo and reset to null by releaseMediaPlayer. onResume treats null as "no player
     * yet" and rebuilds it.
     */
    public ExoPlayer player;
    public StyledPlayerView playerView;

    /**
     * Built once in onCreate and applied to every new player. Text tracks are disabled unless the
     * subtitle preference is on.
     */
    public TrackSelectionParameters trackSelectionParameters;

    public String channel_name;
    /**
     * Set by playSelectedChannel to the URL last handed to playVideo. onResume and
     * PlayerEventListener replay this same URL when they restart playback.
     */
    public String content_url;
    /**
     * Starts empty, so the first list click never matches it. A click on the channel whose stream
     * id equals this value enters full screen instead of restarting playback.
     */
    public String stream_id = "";

    /**
     * category_pos indexes categoryModels and channel_pos indexes epgChannels for the playing
     * channel. pre_channel_pos is the last position the list adapter reported, and focus-only
     * events set it too.
     */
    public int category_pos = 0;
    public int channel_pos = 0;
    public int pre_channel_pos = 0;
    /**
     * Counts consecutive playback errors other than behind-live-window. STATE_READY resets it to
     * 0. Errors seen at counts 0 through 3 each retry, so the fifth error in a row stops playback.
     */
    public int error_count = 0;
    /**
     * Read by setFull to choose between the full-screen layout and the list layout. It also
     * decides what a list click or a tap on the video does.
     */
    public boolean is_full = false;

    public ConstraintLayout main_lay;
    public TextView txt_home, txt_live, txt_movie, txt_series, txt_back, txt_name;
    public EditText et_search;

    public RecyclerView recycler_channel, recycler_epg;
    public ConstraintLayout ly_surface;

    public Button btn_fav, btn_catch_up, btn_search;

    public ConstraintLayout ly_control;
    public SeekBar seekBar;

    public TextView txt_current_time, txt_current_program, txt_next_time, txt_next_program, txt_group, txt_channel_name;
    public ImageView channel_image, image_def;
    public ImageButton btn_full_epg, btn_back, btn_full_fav, btn_full_search, btn_lock, btn_next, btn_play, btn_previous;
    public ImageButton btn_resolution;
    public TextView txt_resolution;
    public View view_click;

    /**
     * Created during construction, so it posts to the looper of the constructing thread. Both
     * tickers run on it.
     */
    public Handler handler = new Handler();
    /**
     * Replaced on every epgTimer call. Callers remove the pending post before replacing it,
     * because once the field changes the old runnable can no longer be removed.
     */
    public Runnable epgTicker;
    public Runnable hideInfoTicker;

    /**
     * Counts half-second ticks before the short EPG fetch. epgTimer sets it to 1: the first run
     * decrements it to 0 and reposts, and the run about 500 ms later calls getShortEpg once.
     */
    public int epgTime;
    /**
     * This is the remaining count of 1-second ticks before ly_control hides. hideInfoTimer starts
     * it at 10, so the overlay hides after roughly 10 seconds.
     */
    public int hide_time;

    public RecyclerLiveChannelAdapter channelAdapter;
    public EpgRecyclerAdapter epgAdapter;

    public String categoryName = "";


    /**
     * Comes from LTVApp.live_categories_filter. Positions from 5 up to 4 plus the number of saved
     * group names are treated as user groups whose channels are looked up by name.
     */
    public List<CategoryModel> categoryModels;
    public WordModels wordModels;

    /**
     * The Realm result currently shown in the list. It is replaced by a category reload, a search,
     * or a favourite or lock refresh, and channel_pos must stay a valid index into it.
     */
    public RealmResults<EPGChannel> epgChannels;
    public List<CatchUpEpg> epgEventList;
    public EPGChannel selectedChannel;
    public PreferenceHelper preferenceHelper;
    public LiveSearchDlgFragment searchDlgFragment;
    public LockDlgFragment lockDlgFragment;

    public SeekBar volume_seekbar, bright_seekbar;
    public AudioManager audioManager;
    public DataSource.Factory dataSourceFactory;
    public int volumeLevel;

    /**
     * Set once the write-settings screen has been opened, so later brightness drags do not open it
     * again in this activity instance.
     */
    public boolean is_system_setting = false;

    /**
     * Registered as a field initializer, since registerForActivityResult must be called before the
     * activity starts. Results from the search and catch-up screens both arrive in onSearchResult
     * through LiveChannelMobileActivityCallbacks.
     */
    public ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new LiveChannelMobileActivityCallbacks(this));

    /**
     * Handles only RESULT_OK with data. For "from_search" it re-reads the category and channel
     * positions saved in preferences, reloads that category, goes full screen and refreshes the
     * info. For any such result it then replays selectedChannel, because both launches released
     * the player first.
     */
    void onSearchResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK){
            Intent intent = result.getData();
            if (intent != null){
                if (intent.getStringExtra("is_changed").equalsIgnoreCase("from_search")){
                    is_full = true;
                    setFull();
                    category_pos = preferenceHelper.getSharedPreferenceCategoryPos();
                    channel_pos = preferenceHelper.getSharedPreferenceChannelPos();
                    categoryName = categoryModels.get(category_pos).getName();
                    epgChannels =
                            RealmController.with().getLiveChannelsByCategory(
                                    categoryModels.get(category_pos),
                                    "",
                                    preferenceHelper.getSharedPreferenceISM3U(),
                                    preferenceHelper.getSharedPreferenceLiveOrder()
                            );
                    // Clamps a stale saved position; for example, position 12 in a list of 10
                    // channels becomes 0.
                    if (channel_pos > epgChannels.size()-1){
                        channel_pos = 0;
                    }
                    channelAdapter.updateData(epgChannels, channel_pos);
                    selectedChannel = epgChannels.get(channel_pos);

                    // For M3U sources no EPG is requested, and the panel is reset to the "no
                    // information" text.
                    if (!preferenceHelper.getSharedPreferenceISM3U()){
                        handler.removeCallbacks(epgTicker);
                        epgTimer(selectedChannel.getStream_id());
                    }else {
                        showEpgInfo(null);
                    }

                    channel_name = selectedChannel.getName();
                    txt_name.setText(channel_name);
                    showFavImageIcon(selectedChannel.is_favorite());
                    changeChannelInfo(channel_pos);
                }
                // playSelectedChannel does nothing when selectedChannel is null, so a result from
                // the catch-up screen before any channel has played starts nothing.
                playSelectedChannel(selectedChannel);
                recycler_channel.requestFocus();
                recycler_channel.scrollToPosition(channel_pos);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_channel_mobile);
        Utils.FullScreenCall(this);
        preferenceHelper = new PreferenceHelper(this);
        wordModels = GetSharedInfo.getWordModel(this);
        // Must follow the creation of preferenceHelper and wordModels, because initView reads
        // subtitle colours, sizes and label texts from them.
        initView();

        dataSourceFactory = DemoUtil.getDataSourceFactory(this, preferenceHelper.getSharedPreferenceIsProtocol());

        trackSelectionParameters = new TrackSelectionParameters.Builder(/* context= */ this)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !preferenceHelper.getSharedPreferenceSubtitleEnable())
                .build();

        is_full = getIntent().getBooleanExtra("is_full", false);

        // Called before LTVApp.live_categories_filter is read on the next line, with the
        // hidden-category preference passed in.
        Constants.getLiveGroupModels(preferenceHelper.getSharedPreferenceInvisibleLiveCategories(), this);
        categoryModels = LTVApp.live_categories_filter;

        category_pos = preferenceHelper.getSharedPreferenceCategoryPos();
        // A saved position beyond the list falls back to 1, not 0. For example, a saved 8 with 6
        // categories gives 1.
        if (category_pos > categoryModels.size()-1){
            category_pos = 1;
        }
        categoryName = categoryModels.get(category_pos).getName();

        // Group positions map to group index category_pos - 5. With two saved groups, positions 5
        // and 6 load groups 0 and 1 by channel-name list. Any other position queries the category
        // with the saved sort order.
        if (category_pos > 4 && category_pos < preferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
            if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                String myGroupName = preferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                List<String> names = preferenceHelper.getSharedPreferenceMyGroupChannels(myGroupName);
                epgChannels =
                        RealmController.with().getEpgChannelsByNameArray(names, "");
            }
        }else {
            epgChannels =
                    RealmController.with().getLiveChannelsByCategory(
                            categoryModels.get(category_pos),
                            "",
                            preferenceHelper.getSharedPreferenceISM3U(),
                            preferenceHelper.getSharedPreferenceLiveOrder()
                    );
        }
        // Playback on entry always starts from the first channel of the category; the saved
        // channel position is not used here.
        channel_pos = 0;

        // The callback separates three events: a click, a long click that toggles the favourite,
        // and any other event, which refreshes the info panel in list mode without playing.
        channelAdapter = new RecyclerLiveChannelAdapter(this, epgChannels, 0, (epgChannel, pos, isClick, isLongClick) -> {
            pre_channel_pos = pos;
            if (isClick){
                if (!is_full){
                    // Clicking the channel that is already playing switches to full screen. In the
                    // "resume_id" category this also resets channel_pos to 0.
                    if (stream_id.equalsIgnoreCase(epgChannel.getStream_id())){
                        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id")){
                            channel_pos = 0;
                        }
                        is_full = true;
                        setFull();
                    }else if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id")
                            && isAdultChannel(epgChannel.getCategory_id(), epgChannel.getCategory_name())){
                        showChannelLockDlgFragment(epgChannel, pos, 0);
                    }else if (!isAdultChannel(epgChannel.getCategory_id(),epgChannel.getCategory_name())
                            && !categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id")
                            && epgChannel.is_locked()){
                        showChannelLockDlgFragment(epgChannel, pos, 0);
                    }else {
                        channel_pos = pos;
                        playSelectedChannel(epgChannel);
                        if (!preferenceHelper.getSharedPreferenceISM3U()){
                            handler.removeCallbacks(epgTicker);
                            epgTimer(epgChannel.getStream_id());
                        }else {
                            showEpgInfo(null);
                        }

                        channel_name = epgChannel.getName();
                        txt_name.setText(channel_name);
                        showFavImageIcon(epgChannel.is_favorite());
                        changeChannelInfo(channel_pos);
                    }
                }
            }else {
                if (isLongClick){
                    controlFav(epgChannel, pos);
                    showFavImageIcon(epgChannel.is_favorite());
                }else {
                    // Highlight-only events update the EPG and info for the highlighted row
                    // through pre_channel_pos, so channel_pos keeps pointing at the playing
                    // channel.
                    if (!is_full){
                        if (!preferenceHelper.getSharedPreferenceISM3U()){
                            handler.removeCallbacks(epgTicker);
                            epgTimer(epgChannel.getStream_id());
                        }else {
                            showEpgInfo(null);
                        }
                        channel_name = epgChannel.getName();
                        txt_name.setText(channel_name);
                        showFavImageIcon(epgChannel.is_favorite());
                        changeChannelInfo(pre_channel_pos);
                    }
                }
            }
            return null;
        });
        recycler_channel.setLayoutManager(new LinearLayoutManager(this));
        recycler_channel.setAdapter(channelAdapter);
        recycler_channel.requestFocus();
        recycler_channel.scrollToPosition(channel_pos);

        epgAdapter = new EpgRecyclerAdapter(this, new ArrayList<>());
        recycler_epg.setLayoutManager(new LinearLayoutManager(this));
        recycler_epg.setAdapter(epgAdapter);
        recycler_epg.setFocusable(false);

        // With an empty list nothing plays and setFull is not called, so content_url stays null
        // and onResume also starts nothing.
        if (epgChannels.size() > 0){
            // Applies the layout for the is_full value taken from the launching intent.
            setFull();

            if (isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())){
                channel_pos = 0;
            }

            // A locked first channel goes through the PIN dialog with state 3, which plays it once
            // the PIN is correct.
            if (!categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id")
                    && epgChannels.get(channel_pos).is_locked()){
                showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 3);
            }else {
                playSelectedChannel(epgChannels.get(channel_pos));
                stream_id = epgChannels.get(channel_pos).getStream_id();
                if (!preferenceHelper.getSharedPreferenceISM3U()){
                    handler.removeCallbacks(epgTicker);
                    epgTimer(stream_id);
                }else {
                    showEpgInfo(null);
                }

                channel_name = epgChannels.get(channel_pos).getName();
                txt_name.setText(channel_name);
                showFavImageIcon(epgChannels.get(channel_pos).is_favorite());
                changeChannelInfo(channel_pos);
            }
        }
    }

    /**
     * The player is released in onPause only on API 23 and below, and in onStop above that. This
     * matches multi-window behaviour, where an activity can stay visible while paused. onResume
     * rebuilds it for the last played url.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public void onResume() {
        // Rebuilds only when no player exists and a URL has already been chosen, for example after
        // onStop released it.
        super.onResume();
        if (player == null && content_url != null) {
            playVideo(content_url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the overlay countdown from reposting itself after the activity is gone.
        handler.removeCallbacks(hideInfoTicker);
    }

    private void initView() {
        main_lay = findViewById(R.id.fullContainer);
        playerView = findViewById(R.id.player_view);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        SubtitleView subtitleView = playerView.getSubtitleView();
        subtitleView.setApplyEmbeddedStyles(false);
        // Embedded styles are ignored so that the saved text and background colours apply. Both
        // preference values must be strings that Color.parseColor accepts, such as "#RRGGBB".
        CaptionStyleCompat captionStyleCompat=new CaptionStyleCompat(Color.parseColor(preferenceHelper.getSharedPreferenceSubtitleColor()),Color.parseColor(preferenceHelper.getSharedPreferenceSubtitleBgColor()), Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT,  null);
        // The preference size is applied in points, not in scaled pixels.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_PT, preferenceHelper.getSharedPreferenceSubtitleSize());
        subtitleView.setStyle(captionStyleCompat);


        txt_home = findViewById(R.id.txt_home);
        txt_live = findViewById(R.id.txt_live);
        txt_movie = findViewById(R.id.txt_movie);
        txt_series = findViewById(R.id.txt_series);
        txt_back = findViewById(R.id.txt_back);
        txt_name = findViewById(R.id.txt_name);
        et_search = findViewById(R.id.et_search);
        recycler_channel = findViewById(R.id.recycler_channel);
        ly_surface = findViewById(R.id.ly_surface);
        recycler_epg = findViewById(R.id.recycler_epg);
        btn_fav = findViewById(R.id.btn_fav);
        btn_catch_up = findViewById(R.id.btn_catch_up);
        btn_search = findViewById(R.id.btn_search);

        txt_home.setText(wordModels.getHome());
        txt_live.setText(wordModels.getLive_tv());
        txt_movie.setText(wordModels.getMovies());
        txt_series.setText(wordModels.getSeries());
        txt_back.setText(wordModels.getBack());
        btn_catch_up.setText(wordModels.getCatch_up());
        btn_search.setText(wordModels.getSearch());
        btn_fav.setText(wordModels.getAdd_to_favorite());

        ly_control = findViewById(R.id.ly_control);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(100);
        txt_current_time = findViewById(R.id.txt_current_time);
        txt_current_program = findViewById(R.id.txt_current_program);
        txt_next_time = findViewById(R.id.txt_next_time);
        txt_next_program = findViewById(R.id.txt_next_program);
        txt_group = findViewById(R.id.txt_group);
        txt_channel_name = findViewById(R.id.txt_channel_name);
        channel_image = findViewById(R.id.channel_image);
        image_def = findViewById(R.id.image_def);
        btn_full_epg = findViewById(R.id.btn_full_catch);
        btn_back = findViewById(R.id.btn_back);
        btn_full_fav = findViewById(R.id.btn_full_fav);
        btn_full_search = findViewById(R.id.btn_full_search);
        btn_lock = findViewById(R.id.btn_lock);

        btn_resolution = findViewById(R.id.btn_resolution);
        txt_resolution = findViewById(R.id.txt_resolution);

        view_click = findViewById(R.id.view_click);
        btn_next = findViewById(R.id.btn_next);
        btn_play = findViewById(R.id.btn_play);
        btn_previous = findViewById(R.id.btn_previous);

        volume_seekbar = findViewById(R.id.volume_seekbar);
        bright_seekbar = findViewById(R.id.bright_seekbar);
        volume_seekbar.setOnSeekBarChangeListener(this);
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        volume_seekbar.setMax(100);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The float cast avoids integer division to 0. For example, level 7 of a maximum of 15
        // gives 46.67, which truncates to 46 percent.
        int volume_percent = (int) (((float) volumeLevel / maxVolume) * 100);
        volume_seekbar.setProgress(volume_percent);

        bright_seekbar.setOnSeekBarChangeListener(this);
        // Matches the 0–255 range of Settings.System.SCREEN_BRIGHTNESS. The value read defaults to
        // 0 when the setting is missing.
        bright_seekbar.setMax(255);
        int current_bright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        bright_seekbar.setProgress(current_bright);

        ly_surface.setOnClickListener(this);
        txt_live.setOnClickListener(this);
        txt_home.setOnClickListener(this);
        txt_series.setOnClickListener(this);
        txt_movie.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_catch_up.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        txt_back.setOnClickListener(this);
        btn_lock.setOnClickListener(this);
        btn_full_epg.setOnClickListener(this);
        btn_full_search.setOnClickListener(this);
        btn_full_fav.setOnClickListener(this);
        btn_resolution.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_previous.setOnClickListener(this);
        view_click.setOnClickListener(this);

        // Each edit re-queries the current category with the typed text through
        // searchChannelsInCategory, including the clear done by onSearchChannelSelected.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchChannelsInCategory(s.toString());
            }
        });

        // In full screen, a tap shows the hidden overlay and restarts its 10-second countdown. In
        // list mode, a tap switches to full screen.
        playerView.getVideoSurfaceView().setOnClickListener(view -> {
            if (is_full){
                if (ly_control.getVisibility() == View.GONE){
                    ly_control.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
            }else {
                is_full = true;
                setFull();
            }
        });
    }

    /**
     * M3U sources have no server category ids, so the category name is matched against the
     * keywords of Constants.isAdultCategoryName. Other sources are matched by id against
     * Constants.xxx_live_categories.
     */
    private boolean isAdultChannel(String category_id, String category_name){
        if (preferenceHelper.getSharedPreferenceISM3U()){
           return Constants.isAdultCategoryName(category_name);
        }else {
           return Constants.xxx_live_categories.contains(category_id);
        }
    }

    /**
     * Runs as the Realm callback after a lock toggle. Outside "lock_id" only the row is redrawn.
     * Inside it, the list is reloaded, since membership may have changed, with position 0
     * selected. The lock names are then saved to preferences.
     */
    private void onLockChannelChanged(int pos) {
        if (!categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id")) {
            channelAdapter.notifyItemChanged(pos);
        }else {
            epgChannels = RealmController.with()
                    .getLiveChannelsByCategory(
                            categoryModels.get(category_pos),
                            "",
                            preferenceHelper.getSharedPreferenceISM3U(),
                            preferenceHelper.getSharedPreferenceLiveOrder()
                    );
            channelAdapter.updateData(epgChannels, 0);
        }
        preferenceHelper.setSharedPreferenceLiveLockChannels(RealmController.with().getLockChannelNames());
    }

    /**
     * Mirrors onLockChannelChanged for favourites. Inside "fav_id" the list is reloaded and the
     * adapter gets -1 instead of 0. The favourite names are saved to preferences afterwards.
     */
    private void onFavChannelChanged(int pos) {
        if (!categoryModels.get(category_pos).getId().equalsIgnoreCase("fav_id")) {
            channelAdapter.notifyItemChanged(pos);
        }else {
            epgChannels = RealmController.with()
                    .getLiveChannelsByCategory(
                            categoryModels.get(category_pos),
                            "",
                            preferenceHelper.getSharedPreferenceISM3U(),
                            preferenceHelper.getSharedPreferenceLiveOrder()
                    );
            channelAdapter.updateData(epgChannels, -1);

        }
        preferenceHelper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
    }

    /**
     * Called through onItemChanged once addToRecentChannels in playSelectedChannel reports a
     * change. Only in "resume_id" does it redraw every row and move both the selection and
     * channel_pos to 0.
     */
    void resetToFirstChannel(){
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id")){
            channelAdapter.notifyDataSetChanged();
            channelAdapter.setSelectedPosition(0);
            recycler_channel.scrollToPosition(0);
            channel_pos = 0;
        }
    }

    /**
     * The ticker fetches once per epgTimer call and does not repost after the fetch, so the EPG is
     * not refreshed on a timer.
     */
    private void onEpgTick(String strStreamId){
        if (epgTime == 0){
            getShortEpg(strStreamId);
        }else {
            runNextEpgTicker();
        }
    }

    /**
     * Reposts itself every second even after the overlay is hidden, and hide_time keeps falling
     * below 0. Only the tick at exactly 0 hides the overlay, so each showing needs hideInfoTimer
     * to reset the count.
     */
    private void onHideInfoTick(){
        if (hide_time == 0){
            if (ly_control.getVisibility() == View.VISIBLE){
                ly_control.setVisibility(View.GONE);
            }
        }
        runNextHideTicker();
    }

    /**
     * A null channel is ignored. The method saves both positions to preferences and updates the
     * shared state and icons. It builds the URL: M3U channels use their stored URL, and others go
     * through GetSharedInfo.getLiveChannelUrl with the server, credentials, stream id and format.
     * It then releases the old player and starts a new one.
     */
    private void playSelectedChannel(EPGChannel channel) {
        if (channel != null){
            preferenceHelper.setSharedPreferenceCategoryPos(category_pos);
            preferenceHelper.setSharedPreferenceChannelPos(channel_pos);

            selectedChannel = channel;
            stream_id = selectedChannel.getStream_id();
            channel_name = selectedChannel.getName();
            showFavImageIcon(selectedChannel.is_favorite());
            showLockImageIcon(channel.is_locked());

            if (preferenceHelper.getSharedPreferenceISM3U()){
                content_url = selectedChannel.getUrl();
            } else {
                content_url =
                        GetSharedInfo.getLiveChannelUrl(
                                preferenceHelper.getSharedPreferenceServerUrl(),
                                preferenceHelper.getSharedPreferenceUsername(),
                                preferenceHelper.getSharedPreferencePassword(),
                                stream_id,
                                preferenceHelper.getSharedPreferenceLiveStreamFormat()
                        );
            }

            // The channel joins the recent list only when neither the current category nor the
            // channel's own category is adult. Otherwise the lock icon is forced on.
            if (!Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId())
                    && !isAdultChannel(selectedChannel.getCategory_id(),selectedChannel.getCategory_name())){
                RealmController.with().addToRecentChannels(selectedChannel.getName(), true,
                        new LiveChannelMobileActivityCallbacks(this));
            }else {
                showLockImageIcon(true);
            }
            // playVideo also releases an existing player, but this call also stops it, sets the
            // field to null and detaches the view first.
            releaseMediaPlayer();
            playVideo(content_url);
        }
    }

    /**
     * Builds a new player for each URL. Util.inferContentType gets an empty override extension, so
     * the type comes from the URI. For example, ".m3u8" maps to HLS and its adaptive MIME type,
     * while ".ts" gives a null MIME type and ExoPlayer detects the format itself.
     */
    private void playVideo(String url) {
        if (player != null) {
            player.release();
        }
        // Hides the fallback image that onPlayerError shows after repeated failures.
        if (image_def.getVisibility() == View.VISIBLE){
            image_def.setVisibility(View.GONE);
        }

        Uri uri = Uri.parse(url);
        int content_type = Util.inferContentType(uri, "");
        String mime_type = Util.getAdaptiveMimeTypeForContentType(content_type);
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder
                .setUri(uri)
                .setMediaMetadata(
                        new MediaMetadata.Builder()
                                .setTitle("title")
                                .build())
                .setMimeType(mime_type);
        MediaItem mediaItem = mediaItemBuilder.build();

        ExoPlayer.Builder playerBuilder =
                new ExoPlayer.Builder(this)
                        .setMediaSourceFactory(createMediaSourceFactory());
        // Passes true, so the renderers factory prefers extension decoders.
        setRenderersFactory(playerBuilder, true);
        player = playerBuilder.build();

        player.setTrackSelectionParameters(trackSelectionParameters);

        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoSizeChanged(@NonNull EventTime eventTime, @NonNull VideoSize videoSize) {
                // Shows the decoded size, for example "1920x1080", each time it changes.
                txt_resolution.setText(videoSize.width + "x" + videoSize.height);
                AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
            }
        });
        player.addListener(new PlayerEventListener());
        player.addAnalyticsListener(new EventLogger());
        // Passing true lets ExoPlayer manage audio focus, so it reacts when another app takes
        // focus.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);

        playerView.setPlayer(player);

        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * DRM license requests use an HTTP data source built with the same protocol preference. Media
     * loading uses the dataSourceFactory built in onCreate.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        DefaultDrmSessionManagerProvider drmSessionManagerProvider =
                new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(
                        DemoUtil.getHttpDataSourceFactory(this, preferenceHelper.getSharedPreferenceIsProtocol()));

        return new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(dataSourceFactory)
                .setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    private void setRenderersFactory(
            ExoPlayer.Builder playerBuilder, boolean preferExtensionDecoders) {
        RenderersFactory renderersFactory =
                DemoUtil.buildRenderersFactory(this, preferExtensionDecoders);
        playerBuilder.setRenderersFactory(renderersFactory);
    }

    /**
     * Returns immediately when no player exists, so callers can run it before every restart or
     * exit. The view is detached after release.
     */
    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
        playerView.setPlayer(null);
    }

    /**
     * Runs the first tick at once on the caller's thread instead of posting it.
     */
    private void epgTimer(String streamId) {
        epgTime = 1;
        epgTicker = () -> onEpgTick(streamId);
        epgTicker.run();
    }

    private void hideInfoTimer() {
        // Starts at 10 and ticks every second, so the overlay hides on the tick about 10 seconds
        // later.
        hide_time = 10;
        hideInfoTicker = this::onHideInfoTick;
        hideInfoTicker.run();
    }

    /**
     * Copies the Realm result and matches by name, ignoring case. It returns 0 when no name
     * matches, for example when the channel is absent from a reloaded group.
     */
    private int getRealChannelPosition(EPGChannel channel){
        List<EPGChannel> channelList = new ArrayList<>(epgChannels);
        for (int i = 0; i < channelList.size(); i++){
            if (channelList.get(i).getName().equalsIgnoreCase(channel.getName())){
                return i;
            }
        }
        return 0;
    }

    private void runNextEpgTicker() {
        epgTime--;
        // Posting at uptime plus 500 ms is the same as a 500 ms delay from now.
        handler.postAtTime(epgTicker, SystemClock.uptimeMillis() + 500);
    }

    private void runNextHideTicker() {
        hide_time--;
        handler.postAtTime(hideInfoTicker, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * Asks the server for the stream's short EPG asynchronously. A response with at least one
     * listing fills the panel. An empty or missing body, a network failure, or an exception while
     * building the call all reset the panel to "no information".
     */
    private void getShortEpg(String streamId) {
        Call<CatchUpEpgResponse> call;
        try {
            call =
                    RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl())
                            .get_short_epg(
                                    preferenceHelper.getSharedPreferenceUsername(),
                                    preferenceHelper.getSharedPreferencePassword(),
                                    streamId);

            call.enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(@NonNull Call<CatchUpEpgResponse> call, @NonNull Response<CatchUpEpgResponse> response) {
                    if (response.body() != null && response.body().getEpg_listings() != null
                            && response.body().getEpg_listings().size() > 0) {
                        showEpgInfo(response.body().getEpg_listings());
                        epgEventList = response.body().getEpg_listings();
                    }else {
                        showEpgInfo(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CatchUpEpgResponse> call, @NonNull Throwable t) {
                    showEpgInfo(null);
                }
            });
        } catch (Exception e) {
            showEpgInfo(null);
        }
    }

    /**
     * Does nothing for a null channel or inside an adult category. Otherwise it flips the lock
     * flag in Realm, which then calls onLockChannelChanged.
     */
    private void controlLock(EPGChannel channel, int pos) {
        if (channel != null && !Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId())) {
            RealmController.with().addToLockChannels(channel.getName(), !channel.is_locked(),
                    () -> onLockChannelChanged(pos));
        }
    }

    /**
     * Same guard as controlLock. It flips the favourite flag in Realm, which then calls
     * onFavChannelChanged.
     */
    private void controlFav(EPGChannel channel, int pos) {
        if (channel != null && !Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId())) {
            RealmController.with().addToFavChannels(channel.getName(), !channel.is_favorite(),
                    () -> onFavChannelChanged(pos));
        }
    }

    /**
     * Wraps from the last channel to the first; in a list of 5, position 4 moves to 0. The same
     * PIN rules as a list click apply, using dialog state 1.
     */
    private void playNextChannel(){
        if (channel_pos < epgChannels.size() - 1) {
            channel_pos = channel_pos + 1;
        } else {
            channel_pos = 0;
        }

        // Guards against an empty list, where the wrapped position would not index anything.
        if (epgChannels.size() > 0 && channel_pos < epgChannels.size()) {
            if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id")
                    && isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())){
                showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
            }else if (!isAdultChannel(epgChannels.get(channel_pos).getCategory_id(),epgChannels.get(channel_pos).getCategory_name())
                    && !categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id")
                    && epgChannels.get(channel_pos).is_locked()){
                showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
            }else {
                playSelectedChannel(epgChannels.get(channel_pos));
                if (!preferenceHelper.getSharedPreferenceISM3U()){
                    handler.removeCallbacks(epgTicker);
                    // stream_id has already been updated by playSelectedChannel on the line above,
                    // so it is the new channel's id.
                    epgTimer(stream_id);
                }else {
                    showEpgInfo(null);
                }

                changeChannelInfo(channel_pos);
                if (ly_control.getVisibility() == View.GONE){
                    ly_control.setVisibility(View.VISIBLE);
                }
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
                txt_name.setText(channel_name);
                recycler_channel.scrollToPosition(channel_pos);
            }
        }
    }

    /**
     * Wraps from the first channel to the last; in a list of 5, position 0 moves to 4. An empty
     * list gives -1, which the size check below rejects.
     */
    private void playPreviousChannel(){
        if (channel_pos > 0) {
            channel_pos = channel_pos - 1;
        } else {
            channel_pos = epgChannels.size() - 1;
        }

        if (epgChannels.size() > 0 && channel_pos < epgChannels.size()) {
            if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id")
                    && isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())){
                showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
            }else if (!isAdultChannel(epgChannels.get(channel_pos).getCategory_id(),epgChannels.get(channel_pos).getCategory_name())
                    && !categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id")
                    && epgChannels.get(channel_pos).is_locked()){
                showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
            }else {
                playSelectedChannel(epgChannels.get(channel_pos));
                if (!preferenceHelper.getSharedPreferenceISM3U()){
                    handler.removeCallbacks(epgTicker);
                    epgTimer(stream_id);
                }else {
                    showEpgInfo(null);
                }

                changeChannelInfo(channel_pos);
                txt_name.setText(channel_name);
                if (ly_control.getVisibility() == View.GONE){
                    ly_control.setVisibility(View.VISIBLE);
                }
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
                recycler_channel.scrollToPosition(channel_pos);
            }
        }
    }

    /**
     * Finds selectedChannel's position in the unfiltered category query by name, ignoring case,
     * and saves it. For example, a channel at index 3 saves 3. A missing name saves 0.
     */
    private void saveCategoryAndChannelPosition() {
        RealmResults<EPGChannel> single_channel_list =
                RealmController.with().getLiveChannelsByCategory(
                        categoryModels.get(category_pos),
                        "",
                        preferenceHelper.getSharedPreferenceISM3U(),
                        preferenceHelper.getSharedPreferenceLiveOrder()
                );

        int pos = 0;
        for (int i = 0; i < single_channel_list.size(); i++) {
            if (selectedChannel.getName().equalsIgnoreCase(single_channel_list.get(i).getName())) {
                pos = i;
                break;
            }
        }

        preferenceHelper.setSharedPreferenceChannelPos(pos);
    }

    /**
     * Handles a channel picked in the search dialog. With text in the search box, the unfiltered
     * list is reloaded first so positions match. Clearing the box then fires the TextWatcher,
     * which reloads the list once more through searchChannelsInCategory with the saved sort order.
     */
    void onSearchChannelSelected(EPGChannel channel) {
        releaseMediaPlayer();

        if (!et_search.getText().toString().isEmpty()){
            if (category_pos > 4 && category_pos < preferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
                if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                    String myGroupName = preferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                    List<String> names = preferenceHelper.getSharedPreferenceMyGroupChannels(myGroupName);
                    epgChannels =
                            RealmController.with().getEpgChannelsByNameArray(names, "");
                }
            }else {
                epgChannels =
                        RealmController.with().getLiveChannelsByCategory(
                                categoryModels.get(category_pos),
                                "",
                                preferenceHelper.getSharedPreferenceISM3U(),
                                0
                        );
            }
            et_search.setText("");
        }

        // Looks up the channel by name in the current epgChannels; if the name is absent, the
        // position is 0.
        channel_pos = getRealChannelPosition(channel);
        recycler_channel.scrollToPosition(channel_pos);
        playSelectedChannel(channel);
        if (preferenceHelper.getSharedPreferenceISM3U()){
            showEpgInfo(null);
        }else {
            // Fetches the EPG immediately instead of through epgTimer.
            getShortEpg(stream_id);
        }
        changeChannelInfo(channel_pos);
        showFavImageIcon(selectedChannel.is_favorite());
        ly_control.setVisibility(View.VISIBLE);

        handler.removeCallbacks(hideInfoTicker);
        hideInfoTimer();
    }

    /**
     * Uses the same group-or-category rule as onCreate with the query as filter. The adapter gets
     * -1 instead of a position, and the list scrolls back to the top.
     */
    private void searchChannelsInCategory(String query) {
        if (category_pos > 4 && category_pos < preferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
            if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                String myGroupName = preferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                List<String> names = preferenceHelper.getSharedPreferenceMyGroupChannels(myGroupName);
                epgChannels =
                        RealmController.with().getEpgChannelsByNameArray(names, query);
            }
        }else {
            epgChannels =
                    RealmController.with().getLiveChannelsByCategory(
                            categoryModels.get(category_pos),
                            query,
                            preferenceHelper.getSharedPreferenceISM3U(),
                            preferenceHelper.getSharedPreferenceLiveOrder()
                    );
        }
        channelAdapter.updateData(epgChannels, -1);
        recycler_channel.scrollToPosition(0);
    }

    /**
     * pos must index epgChannels. The label is the number and name, for example "12 News". An
     * empty or missing icon URL loads the fallback drawable.
     */
    private void changeChannelInfo(int pos) {
        txt_group.setText(categoryName);
        txt_channel_name.setText(epgChannels.get(pos).getNum() + " " + epgChannels.get(pos).getName());
        String image_url = epgChannels.get(pos).getStream_icon();
        if (image_url != null && !image_url.isEmpty()){
            Glide.with(this).load(image_url).error(androidx.leanback.R.drawable.lb_ic_thumb_down).into(channel_image);
        }else {
            Glide.with(this).load(androidx.leanback.R.drawable.lb_ic_thumb_down).error(androidx.leanback.R.drawable.lb_ic_thumb_down).into(channel_image);
        }
    }

    /**
     * In "resume_id", the channel's position in the category is saved before leaving. The caller
     * receives RESULT_OK with "is_changed" set to "movie".
     */
    private void goToVodActivity() {
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id") && selectedChannel != null) {
            saveCategoryAndChannelPosition();
        }
        releaseMediaPlayer();
        Intent intent = new Intent();
        intent.putExtra("is_changed", "movie");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Same as goToVodActivity, with "series" as the result.
     */
    private void goToSeriesActivity() {
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id") && selectedChannel != null) {
            saveCategoryAndChannelPosition();
        }
        releaseMediaPlayer();
        Intent intent = new Intent();
        intent.putExtra("is_changed", "series");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * M3U sources only show a toast. Otherwise the channel name is passed to CatchUpActivity
     * through the static LTVApp.channelName, and the player is released before the launch.
     */
    private void goToCatchupActivity(){
        if (preferenceHelper.getSharedPreferenceISM3U()){
            Toast.makeText(this, wordModels.getNo_epg_avaliable(), Toast.LENGTH_SHORT).show();
        }else {
            if (selectedChannel != null){
                releaseMediaPlayer();
                LTVApp.channelName = selectedChannel.getName();
                Intent intent = new Intent(this, CatchUpActivity.class);
                someActivityResultLauncher.launch(intent);
            }
        }
    }

    /**
     * Releases the player, and its result comes back through onSearchResult with "is_live" set.
     */
    private void goToSearchActivity(){
        releaseMediaPlayer();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("is_live",true);
        someActivityResultLauncher.launch(intent);
    }

    /**
     * Full mode hides the list and buttons, shows the overlay and restarts its countdown. List
     * mode shows them, stops the countdown and highlights channel_pos. Both modes then move the
     * layout guidelines: to 0, 0 and 1 in full mode, and to 0.5, 0.1 and 0.6 otherwise.
     */
    private void setFull(){
        if (is_full){
            btn_catch_up.setVisibility(View.GONE);
            btn_fav.setVisibility(View.GONE);
            btn_search.setVisibility(View.GONE);
            recycler_channel.setVisibility(View.GONE);

            if (ly_control.getVisibility() == View.GONE){
                ly_control.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();
        }else {
            btn_catch_up.setVisibility(View.VISIBLE);
            btn_fav.setVisibility(View.VISIBLE);
            btn_search.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            ly_control.setVisibility(View.GONE);
            recycler_channel.setVisibility(View.VISIBLE);
            channelAdapter.setSelectedPosition(channel_pos);
            recycler_channel.requestFocus();
        }
        // The constraints are cloned from main_lay so that only the three guidelines change when
        // the set is applied.
        ConstraintSet set = new ConstraintSet();
        set.clone(main_lay);
        if (is_full){
            set.setGuidelinePercent(R.id.vertical_line2, 0);
            set.setGuidelinePercent(R.id.horizontal_line1, 0);
            set.setGuidelinePercent(R.id.horizontal_line2, 1);
        }else {
            set.setGuidelinePercent(R.id.vertical_line2, 0.5f);
            set.setGuidelinePercent(R.id.horizontal_line1, 0.1f);
            set.setGuidelinePercent(R.id.horizontal_line2, 0.6f);
        }
        set.applyTo(main_lay);
    }

    /**
     * Null and empty input both become an empty list, which clears the adapter and sets the labels
     * to the "no information" texts.
     */
    private void showEpgInfo(List<CatchUpEpg> epgListings) {
        if (epgListings != null && epgListings.size() != 0) {
            epgAdapter.setEpgList(epgListings);
            setCurrentEpgEvent(epgListings);
        }else {
            epgAdapter.setEpgList(new ArrayList<>());
            setCurrentEpgEvent(new ArrayList<>());
        }
    }

    /**
     * The first listing is treated as the current programme and the second as the next. Progress
     * is set as given on the seekBar, whose maximum is 100.
     */
    private void setCurrentEpgEvent(List<CatchUpEpg> epgs) {
        if (epgs != null && epgs.size() > 0) {
            txt_current_program.setText(Utils.decode64String(epgs.get(0).getTitle()));
            // The start time is parsed as "yyyy-MM-dd HH:mm:ss" and shifted by LTVApp.SERVER_OFFSET
            // milliseconds before formatting. Titles are Base64-decoded.
            txt_current_time.setText(Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epgs.get(0).getStart()).getTime() + LTVApp.SERVER_OFFSET));
            seekBar.setProgress(epgs.get(0).getProgress());

            if (epgs.size() > 1) {
                txt_next_program.setText(Utils.decode64String(epgs.get(1).getTitle()));
                txt_next_time.setText(Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epgs.get(1).getStart()).getTime() + LTVApp.SERVER_OFFSET));
            } else {
                txt_next_time.setText("");
                txt_next_program.setText(wordModels.getNo_information());
            }
        } else {
            txt_current_time.setText(wordModels.getNo_information());
            txt_current_program.setText("");
            seekBar.setProgress(0);
            txt_next_time.setText("");
            txt_next_program.setText(wordModels.getNo_information());
        }
    }

    /**
     * The locked and unlocked drawables are the only two states.
     */
    private void showLockImageIcon(boolean is_lock) {
        if (is_lock) {
            btn_lock.setImageResource(R.drawable.ic_locked);
        } else {
            btn_lock.setImageResource(R.drawable.ic_lock);
        }
    }


    /**
     * A favourite gets the "remove" label and a yellow tint on the full-screen button; otherwise
     * it gets the "add" label and a white tint.
     */
    private void showFavImageIcon(boolean is_fav) {
        if (is_fav) {
            btn_fav.setText(wordModels.getRemove_favorites());
            btn_full_fav.setColorFilter(getResources().getColor(R.color.yellow));
        } else {
            btn_fav.setText(wordModels.getAdd_to_favorite());
            btn_full_fav.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    /**
     * Acts as a toggle. If a dialog with the tag exists, it is removed and no new one is shown. A
     * channel picked in the dialog returns through onSearchChannelSelected.
     */
    private void showSearchDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
            return;
        }
        searchDlgFragment = LiveSearchDlgFragment.newInstance(this, categoryModels.get(category_pos), category_pos, preferenceHelper.getSharedPreferenceISM3U());
        searchDlgFragment.setSelectCurrentChannelListener(new LiveChannelMobileActivityCallbacks(this));
        searchDlgFragment.show(fm, "fragment_search");
    }

    /**
     * Also a toggle keyed by tag. The fragment checks the PIN against the saved parent password.
     * state_pos chooses the action on a correct PIN: 0 for a list click, 1 for next or previous, 3
     * for the first channel at start, and 4 for unlocking.
     */
    private void showChannelLockDlgFragment(EPGChannel channel, int position, int state_pos) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_channel_lock");
        if (prev != null) {

            ft.remove(prev);
            ft.commit();
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(preferenceHelper.getSharedPreferenceParentPassword());
        lockDlgFragment.setOnPinEventListener(new LockDlgFragment.OnPinEventListener() {
            @Override
            public void OnPinCorrect() {
                switch (state_pos) {
                    case 0:     //lock channel click
                        channel_pos = position;
                        playSelectedChannel(channel);
                        if (!preferenceHelper.getSharedPreferenceISM3U()){
                            handler.removeCallbacks(epgTicker);
                            epgTimer(channel.getStream_id());
                        }else {
                            showEpgInfo(null);
                        }
                        channel_name = channel.getName();
                        txt_name.setText(channel_name);
                        showFavImageIcon(channel.is_favorite());
                        changeChannelInfo(channel_pos);
                        break;
                    case 1:     //lock play next or previous
                        // Plays the channel at channel_pos, which playNextChannel or
                        // playPreviousChannel has already moved.
                        playSelectedChannel(epgChannels.get(channel_pos));
                        if (!preferenceHelper.getSharedPreferenceISM3U()){
                            handler.removeCallbacks(epgTicker);
                            epgTimer(stream_id);
                        }else {
                            showEpgInfo(null);
                        }
                        changeChannelInfo(channel_pos);
                        txt_name.setText(channel_name);
                        if (ly_control.getVisibility() == View.GONE){
                            ly_control.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        recycler_channel.scrollToPosition(channel_pos);
                        break;
                    case 2:
                        playSelectedChannel(channel);
                        recycler_channel.scrollToPosition(channel_pos);

                        // Removes any pending EPG tick, then fetches directly instead of
                        // restarting the timer.
                        handler.removeCallbacks(epgTicker);
                        getShortEpg(stream_id);
                        changeChannelInfo(channel_pos);
                        if (ly_control.getVisibility() == View.GONE && is_full) {
                            ly_control.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        break;
                    case 3:     //lock first channel on start
                        playSelectedChannel(epgChannels.get(channel_pos));
                        stream_id = epgChannels.get(channel_pos).getStream_id();
                        if (!preferenceHelper.getSharedPreferenceISM3U()){
                            handler.removeCallbacks(epgTicker);
                            epgTimer(stream_id);
                        }else {
                            showEpgInfo(null);
                        }

                        txt_name.setText(channel_name);
                        changeChannelInfo(channel_pos);
                        recycler_channel.requestFocus();
                        recycler_channel.scrollToPosition(channel_pos);
                        break;
                    case 4:     //lock channel
                        controlLock(channel, position);
                        // The icon and the message both follow the inverse of is_locked(): a
                        // locked channel shows the open-lock icon and the "unlocked" message.
                        showLockImageIcon(!channel.is_locked());
                        if (channel.is_locked()){
                            Toast.makeText(LiveChannelMobileActivity.this, wordModels.getChannel_unlocked(), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(LiveChannelMobileActivity.this, wordModels.getChannel_locked(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void OnPinIncorrect() {
                Toast.makeText(LiveChannelMobileActivity.this, wordModels.getPin_incorrect(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnPutPinCode() {
                Toast.makeText(LiveChannelMobileActivity.this, wordModels.getPut_pin_code(), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_channel_lock");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_catch_up:
            case R.id.btn_full_catch:
                goToCatchupActivity();
                break;
            case R.id.btn_search:
                goToSearchActivity();
                break;
            // Adult channels cannot be toggled and only show a toast. Unlocking a locked channel
            // needs the PIN (state 4), while locking needs none.
            case R.id.btn_lock:
                if (selectedChannel != null){
                    if (isAdultChannel(selectedChannel.getCategory_id(), selectedChannel.getCategory_name())){
                        Toast.makeText(this, wordModels.getChannel_locked_default(), Toast.LENGTH_SHORT).show();
                    }else {
                        if (selectedChannel.is_locked()) {
                            showChannelLockDlgFragment(selectedChannel, channel_pos, 4);
                        } else {
                            controlLock(selectedChannel, channel_pos);
                            showLockImageIcon(!selectedChannel.is_locked());
                            if (selectedChannel.is_locked()){
                                Toast.makeText(this, wordModels.getChannel_unlocked(), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(this, wordModels.getChannel_locked(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_fav:
            case R.id.btn_full_fav:
                // As with the lock, the icon and message follow the inverse of is_favorite() as
                // read right after controlFav.
                if (selectedChannel != null) {
                    controlFav(selectedChannel, channel_pos);
                    showFavImageIcon(!selectedChannel.is_favorite());
                    if (selectedChannel.is_favorite()) {
                        Toast.makeText(this, wordModels.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, wordModels.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_full_search:
                ly_control.setVisibility(View.GONE);
                showSearchDlgFragment();
                break;
            case R.id.btn_back:
                // Leaves full screen without stopping playback.
                is_full = false;
                setFull();
                break;
            case R.id.txt_back:
            case R.id.txt_live:
                // Finishes without setResult, so the caller gets RESULT_CANCELED. The player is
                // released by onPause or onStop.
                if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id") && selectedChannel != null) {
                    saveCategoryAndChannelPosition();
                }
                finish();
                break;
            case R.id.txt_home:
                releaseMediaPlayer();
                if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id") && selectedChannel != null) {
                    saveCategoryAndChannelPosition();
                }
                // Returns RESULT_OK with "is_changed" set to "home", after releasing the player.
                Intent intent = new Intent();
                intent.putExtra("is_changed", "home");
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.txt_movie:
                goToVodActivity();
                break;
            case R.id.txt_series:
                goToSeriesActivity();
                break;
            case R.id.btn_resolution:
                // Switches between FILL and FIT only while playWhenReady is true.
                if (player != null){
                    if (player.getPlayWhenReady()){
                        if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL){
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        }else {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        }
                    }
                }
                break;
            case R.id.view_click:
                // Hides the overlay at once and stops its countdown.
                if (ly_control.getVisibility() == View.VISIBLE){
                    handler.removeCallbacks(hideInfoTicker);
                    ly_control.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_next:
                playNextChannel();
                break;
            case R.id.btn_previous:
                playPreviousChannel();
                break;
            case R.id.btn_play:
                // Toggles playWhenReady and swaps the icon. The player is kept, so resuming
                // continues the same stream.
                if (player != null){
                    if (player.getPlayWhenReady()){
                        player.setPlayWhenReady(false);
                        btn_play.setImageResource(R.drawable.ic_play);
                    }else {
                        player.setPlayWhenReady(true);
                        btn_play.setImageResource(R.drawable.ic_pause);
                    }
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so the setProgress calls in initView change nothing.
        if (fromUser){
            switch (seekBar.getId()){
                case R.id.volume_seekbar:
                    // Converts a percentage to a stream level; for example, 50 with a maximum of
                    // 15 gives 750 / 100 = 7.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                    break;
                case R.id.bright_seekbar:
                    // On API 23 and above, writing system settings needs user permission. Without
                    // it, the permission screen opens once. With it, the code switches to manual
                    // brightness, writes the value, and sets the window brightness to progress /
                    // 255, so 128 gives about 0.50.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.System.canWrite(this)) {
                            if (!is_system_setting){
                                is_system_setting = true;
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }else {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                            Window controlWindow = getWindow();
                            WindowManager.LayoutParams layoutParams = controlWindow.getAttributes();
                            layoutParams.screenBrightness = progress / 255f;
                            controlWindow.setAttributes(layoutParams);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Keeps live playback going: an ended stream restarts the same URL, and STATE_READY clears the
     * error count.
     */
    public class PlayerEventListener implements Player.Listener {

        private PlayerEventListener() {
        }

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            if (playbackState == ExoPlayer.STATE_ENDED) {
                releaseMediaPlayer();
                playVideo(content_url);
            } else if (playbackState == ExoPlayer.STATE_READY) {
                error_count = 0;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Falling behind the live window restarts without counting as an error.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releaseMediaPlayer();
                playVideo(content_url);
            } else {
                // At most four counted retries in a row. After that the player stays released and
                // the fallback image shows until the next playVideo.
                if (error_count > 3) {
                    releaseMediaPlayer();
                    image_def.setVisibility(View.VISIBLE);
                } else {
                    error_count++;
                    releaseMediaPlayer();
                    playVideo(content_url);
                }
            }
        }
    }
}
