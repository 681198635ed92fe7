/*
 * Hosts the music library and the player controls: a container swapped between list fragments, a
 * bottom bar, a full-screen player, a navigation drawer, a search box, a visualizer, and banner
 * and interstitial ads. Playback itself runs in StreamService, which this activity drives by
 * sending it command intents. The queue and its position live in the static PlayerSettings.songs
 * and currentSongIndex, which other classes share. Controls, swipes, shakes and the playlist popup
 * move currentSongIndex where needed, set playState and call playCurrent, which shows the song and
 * then picks a service command in sendPlayCommand. updateProgress polls the service's MediaPlayer
 * every 900 ms to move the seek bar and start the next song near the end.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.navigation.NavigationDrawerFragment;
import national.communication.musicplayer.MusicPlayerRadio.services.CircularSeekBar;
import national.communication.musicplayer.MusicPlayerRadio.services.StreamService;
import national.communication.musicplayer.MusicPlayerRadio.visualizer.VisualizerView;

import unnamed.ImageLoader;
import unnamed.PlayerSettings;
import unnamed.GestureListener;
import unnamed.AddSongToPlaylistFragment;
import unnamed.AlbumListFragment;
import unnamed.AllMusicFragment;
import unnamed.ArtistListFragment;
import unnamed.FolderListFragment;
import unnamed.FolderSongsFragment;
import unnamed.PlaylistFragment;
import unnamed.PlaylistSongsFragment;
import unnamed.SettingsFragment;
import unnamed.SongItem;
import unnamed.FragmentCallbacks;
import unnamed.AppUtils;
import unnamed.MediaPlayerHelper;
import unnamed.BarRenderer;
import unnamed.LineRenderer;
import unnamed.WaveRenderer;
import unnamed.DualLineRenderer;

/**
 * Acts as its own click, sensor and search listener, so one onClick dispatches on view id, and
 * sensor readings arrive here while the accelerometer is registered.
 */
public class PlayerActivity extends ActionBarActivity implements FragmentCallbacks
        , SensorEventListener, SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Static and public. setTitle writes section titles to it and checks it for null first, and
     * the full player hides it while shown.
     */
    public static Toolbar toolbar;
    /**
     * Holds one of the action strings declared below. sendPlayCommand compares it with equals to
     * choose the command sent to StreamService. It starts out empty, which falls through to the
     * plain play branch.
     */
    public static String playState = "";
    /**
     * Index into PlayerSettings.songs, kept static so it outlives this activity. initViews treats
     * -1 as no song, and playCurrent resets any index outside the queue to 0 unless the order is
     * single cycle.
     */
    public static int currentSongIndex = 0;
    /**
     * Set in initViews before setSongData first runs. setSongData, sendPlayCommand and the
     * preference helpers call through it rather than through this.
     */
    public static PlayerActivity instance;
    /**
     * Carries the picked and scaled background image from onActivityResult to CropActivity, which
     * is started right after it is set.
     */
    public static Bitmap pickedImage;


    NavigationDrawerFragment navigationDrawer;
    DrawerLayout drawerLayout;
    /**
     * Last section number opened. handleBack compares it with the fragment in the container to
     * decide which parent list Back returns to.
     */
    int currentSection;

    SensorManager sensorManager;
    /**
     * False until the first accelerometer reading is stored in lastX, lastY and lastZ.
     * onSensorChanged only compares readings after that.
     */
    boolean sensorReady;
    float lastX;
    float lastY;
    float lastZ;
    Sensor accelerometer;
    MediaPlayer mediaPlayer;
    VisualizerView visualizerView;
    /**
     * In milliseconds. updateProgress fills it only while it is 0 or less and the player is
     * playing, and the seek bar listener scales drags by it.
     */
    public int duration; // To calculate finished percentage
    /**
     * The pending progress tick. It is kept so updateProgress and onDestroy can remove it from
     * handler before another is posted.
     */
    Runnable progressRunnable;
    ImageView skinBackground;
    /**
     * The popup from the last tap on the playlist button. It is kept so hideFullPlayer and a row
     * tap can dismiss it.
     */
    PopupWindow playlistPopup;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    RelativeLayout bottomPlayerBar;
    RelativeLayout fullPlayer;


    public ImageView nextBottomButton;
    public ImageView playBottomButton;
    public ImageView previousBottomButton;
    public ImageView albumArtBottom;
    ImageView skinSettingButton;

    TextView titleBottomText;
    TextView artistBottomText;

    TextView swipeHintText;

    TextView titlePlayerText;
    TextView artistPlayerText;

    CircularSeekBar seekBar;
    TextView startTimeText;
    TextView endTimeText;

    public ImageView playOrderButton;
    public ImageView nextFullButton;
    public ImageView playFullButton;
    public ImageView previousFullButton;
    public ImageView playlistButton;
    ImageView hidePlayerButton;
    int tabIndex = 0;
    /**
     * 1 while the image picker is open and 0 otherwise. onBackPressed uses the default Back
     * behaviour only while it is 1.
     */
    public int pickingImage = 0;

    // Services Actions;
    public String actionNext = "next";
    /**
     * These are values of playState, not StreamService commands. sendPlayCommand maps each one to
     * a service command, and next, previous and specific all map to StreamService.actionNext.
     */
    public String actionPlayPause = "play_pause";
    public String actionPrevious = "previous";
    public String actionPlayStop = "play_stop";
    public String actionSpecific = "specific";
    AdView adView;

    /**
     * Replaced by loadInterstitialAd on creation and after each close. Callers check isLoaded
     * before showing it and otherwise act at once.
     */
    InterstitialAd interstitialAd;

    /**
     * Created with the activity on the main thread, so progress ticks posted to it run on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so the window is set up
        // before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        // initViews must run first, because initListeners attaches listeners to the views it
        // finds. interstitialAd stays null until loadInterstitialAd runs two lines later.
        initViews();
        initListeners();
        loadAds();
        loadInterstitialAd();
    }

    private void initListeners() {
        setClickListeners();

        // The drawer is looked up through the framework fragment manager, while the content
        // container uses the support manager.
        navigationDrawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // The drawer is given the toolbar for its toggle. Drawer item taps come back through
        // onDrawerItemSelected.
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);

        prefs = getSharedPreferences("JsonData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                System.out.println("onStopTrackingTouch:" + seekBar.getProgress());
                int progress = seekBar.getProgress();
                // Progress runs from 0 to 100, and integer division happens first. For a duration
                // of 245,678 ms and progress 50, this gives 2456 * 50 = 122,800 ms.
                int progrssValue = duration / 100 * progress;  // 100 is no of steps

                // This seeks the service's player, not the mediaPlayer field. With no service
                // player, the drag only moves the bar.
                MediaPlayer player = StreamService.mediaPlayer;
                if (player != null) {
                    player.seekTo(progrssValue);
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int i, boolean b) {

            }
        });
        fullPlayer.setOnTouchListener(new GestureListener() {
            @Override
            public boolean onDown() {
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                // A right swipe plays the previous song and a left swipe the next. Either one then
                // flashes swipeHintText, which setSongData has just set to the title now showing.
                playPrevious();
                Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fadein);
                Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fadeout);
                swipeHintText.setAnimation(animationFadeIn);
                swipeHintText.setVisibility(View.VISIBLE);
                // When the fade-in ends, the hint is hidden with the fade-out animation attached,
                // so it shows once per swipe.
                animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        swipeHintText.setAnimation(animationFadeOut);
                        swipeHintText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                playNext();
                Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fadein);
                Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fadeout);
                swipeHintText.setAnimation(animationFadeIn);
                swipeHintText.setVisibility(View.VISIBLE);
                animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        swipeHintText.setAnimation(animationFadeOut);
                        swipeHintText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return true;
            }

            @Override
            public boolean onUp() {
                return true;
            }
        });
        try {
            prefs = getSharedPreferences("JsonData", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            String ads = prefs.getString("ads1", "");
            if (ads.equals("ads1")) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        copySkinAsset();

        // HomeActivity.selectedSection picks the first screen. Sections 0 to 4 replace the
        // container with a list, and 5 opens the image picker instead.
        showSection(HomeActivity.selectedSection);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Each edit in the search view reaches onQueryTextChange, which forwards the text to the
        // fragment in the container.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each control except the hide button routes to onClick and then onControlClicked, which
     * switches on view id. The hide button gets its own listener.
     */
    private void setClickListeners() {
        bottomPlayerBar.setOnClickListener(this);
        previousBottomButton.setOnClickListener(this);
        previousFullButton.setOnClickListener(this);
        playBottomButton.setOnClickListener(this);
        playFullButton.setOnClickListener(this);
        nextBottomButton.setOnClickListener(this);
        nextFullButton.setOnClickListener(this);
        playOrderButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        hidePlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFullPlayer();
            }
        });
    }


    void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Sets the action bar title for the default section. setSectionTitle ignores numbers
        // outside 0 to 4.
        setSectionTitle(PlayerSettings.defaultSection);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        instance = this;

        sensorReady = false;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer listener is registered here and again in each onResume, and it is
        // released in onPause.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        skinBackground = (ImageView) findViewById(R.id.playerSkinBg);
        skinSettingButton = (ImageView) findViewById(R.id.rippleSkinSetting);
        // If an interstitial is loaded, it is shown first and the visualizer dialog opens after it
        // closes; otherwise the dialog opens at once. onCreate sets interstitialAd right after
        // initViews returns.
        skinSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            showVisualizerDialog();
                        }
                    });
                    interstitialAd.show();
                } else {
                    showVisualizerDialog();
                }
            }
        });
        // Bottom Bar Controls
        initBottomViews();

        // Full Player Controls
        initFullPlayerViews();

        // Choose play order button
        if (PlayerSettings.playOrder == PlayerSettings.ORDER_SHUFFLE) {
            playOrderButton.setImageResource(R.drawable.list_shuffle);
        } else if (PlayerSettings.playOrder == PlayerSettings.ORDER_SEQUENTIAL) {
            playOrderButton.setImageResource(R.drawable.list_order);
        } else if (PlayerSettings.playOrder == PlayerSettings.ORDER_SINGLE_CYCLE) {
            playOrderButton.setImageResource(R.drawable.list_singlecycle);
        } else if (PlayerSettings.playOrder == PlayerSettings.ORDER_LIST_CYCLE) {
            playOrderButton.setImageResource(R.drawable.list_cycle);
        }

        // Because currentSongIndex is static, a song from an earlier visit is restored into the
        // bottom bar and player. If the service is still playing, pause icons are shown and the
        // progress loop restarts.
        if (currentSongIndex != -1 && PlayerSettings.songs != null &&
                currentSongIndex < PlayerSettings.songs.size()) {
            SongItem songData = PlayerSettings.songs.get(currentSongIndex);
            setSongData(songData);

            if (StreamService.mediaPlayer != null && StreamService.mediaPlayer.isPlaying()) {
                setPlayIcon(playBottomButton, StreamService.stopCommand);
                setPlayIcon(playFullButton, StreamService.stopCommand);
                try {
                    updateProgress();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The numbers match showSection's cases 0 to 4. Any other value leaves the title unchanged.
     */
    private void setSectionTitle(int section) {
        switch (section) {
            case 0:
                getSupportActionBar().setTitle(getString(R.string.allSong));
                break;
            case 1:
                getSupportActionBar().setTitle(getString(R.string.artist));
                break;
            case 2:
                getSupportActionBar().setTitle(getString(R.string.albums));
                break;
            case 3:
                getSupportActionBar().setTitle(getString(R.string.folder));
                break;
            case 4:
                getSupportActionBar().setTitle(getString(R.string.playlist));
                break;
            default:
                break;
        }
    }

    /**
     * Only looks views up. Their listeners are attached later by setClickListeners.
     */
    void initBottomViews() {
        bottomPlayerBar = (RelativeLayout) findViewById(R.id.relBottomPlayerBar);
        albumArtBottom = (ImageView) findViewById(R.id.imgSongAlbumArtBottom);
        titleBottomText = (TextView) findViewById(R.id.txtSongTitleBottom);
        artistBottomText = (TextView) findViewById(R.id.txtSongArtistBottom);
        previousBottomButton = (ImageView) findViewById(R.id.imgpreviousBottom);
        playBottomButton = (ImageView) findViewById(R.id.imgPlayBottom);
        nextBottomButton = (ImageView) findViewById(R.id.imgNextBottom);

    }

    /**
     * Must run after initBottomViews, because its last lines mark the bottom texts as selected
     * too.
     */
    void initFullPlayerViews() {
        fullPlayer = (RelativeLayout) findViewById(R.id.reltiveFullPlayer);
        titlePlayerText = (TextView) findViewById(R.id.txtSongTitlePlayer);
        artistPlayerText = (TextView) findViewById(R.id.txtSongArtistPlayer);
        hidePlayerButton = (ImageView) findViewById(R.id.ripple_hidePlayer);
        seekBar = (CircularSeekBar) findViewById(R.id.seekbarProgress);
        startTimeText = (TextView) findViewById(R.id.txtStartTime);
        endTimeText = (TextView) findViewById(R.id.txtEndTime);
        playOrderButton = (ImageView) findViewById(R.id.imgPlayOrder);
        previousFullButton = (ImageView) findViewById(R.id.imgpreviousFullplayer);
        playFullButton = (ImageView) findViewById(R.id.imgPlayFullplayer);
        nextFullButton = (ImageView) findViewById(R.id.imgNextFullplayer);
        playlistButton = (ImageView) findViewById(R.id.imgPlaylist);
        swipeHintText = (TextView) findViewById(R.id.txtSwipText);

        // Mark scroll able
        titlePlayerText.setSelected(true);
        artistPlayerText.setSelected(true);
        titleBottomText.setSelected(true);
        artistBottomText.setSelected(true);
    }


    /**
     * Unlike openSectionFromDrawer, this shows no ads and has no settings, rate, share, more-apps
     * or exit cases. Numbers above 5 only clear the back stack and update currentSection.
     */
    public void showSection(int section) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The back stack is cleared before each replace, so the new top-level list starts with no
        // stacked entries.
        clearBackStack();
        currentSection = section;
        switch (section) {
            case 0: // All songs
                setTitle(R.string.allSong);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new AllMusicFragment(), "AllMusicFragment")
                        .commit();
                break;
            case 1: // Artist
                setTitle(R.string.artist);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ArtistListFragment(), "ArtistFragment")
                        .commit();
                break;
            case 2: //Album
                setTitle(R.string.albums);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new AlbumListFragment(), "AlbumFragment")
                        .commit();
                break;
            case 3: //Folder
                setTitle(R.string.folder);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new FolderListFragment(), "FolderFragment")
                        .commit();
                break;
            case 4: //playlist
                setTitle(R.string.playlist);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new PlaylistFragment(), "PlaylistFragment")
                        .commit();
                break;
            case 5: // Pick background
                pickImage();
                break;

        }
    }

    /**
     * For sections 0 to 4 and 6, a loaded interstitial is shown but the fragment is replaced at
     * once behind it; the ad's close only loads the next ad. Section 5 waits for the close before
     * opening the picker.
     */
    public void openSectionFromDrawer(int section) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        clearBackStack();
        currentSection = section;
        switch (section) {
            case 0: // All songs
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                }
                setTitle(R.string.allSong);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new AllMusicFragment(), "AllMusicFragment")
                        .commit();
                break;
            case 1: // Artist
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                }
                setTitle(R.string.artist);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ArtistListFragment(), "ArtistFragment")
                        .commit();
                break;
            case 2: //Album
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                }
                setTitle(R.string.albums);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new AlbumListFragment(), "AlbumFragment")
                        .commit();
                break;
            case 3: //Folder
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                }
                setTitle(R.string.folder);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new FolderListFragment(), "FolderFragment")
                        .commit();
                break;
            case 4: //playlist
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                }
                setTitle(R.string.playlist);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new PlaylistFragment(), "PlaylistFragment")
                        .commit();
                break;
            case 5: // Pick background
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            pickImage();
                        }
                    });
                    interstitialAd.show();
                } else {
                    pickImage();
                }
                break;
            case 6: //setting

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                }
                setTitle(R.string.setting);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new SettingsFragment(), "SettingFragment")
                        .commit();
                break;

            // Rate, share and more apps leave the back stack cleared and currentSection set to the
            // item number, but the container is not replaced.
            case 7://rate app
                AppUtils.rateApp(this);
                break;
            case 8://share to
                AppUtils.shareApp(this);
                break;
            case 9://more apps
                AppUtils.moreApps(this);
                break;
            case 10://exit

                // finishAffinity exists from API 16. On older versions only this activity is
                // finished before the process exits.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }

                finish();
                // System.exit ends the process right away, so the break below is never reached.
                System.exit(0);
                break;
        }
    }

    /**
     * Overrides the Activity method so titles go to the toolbar. With a null toolbar, the title is
     * dropped.
     */
    @Override
    public void setTitle(int resourceId) {
        String title = getResources().getString(resourceId);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }

    }


    @Override
    public void onSectionAttached(int number) {

    }

    /**
     * popBackStack is asynchronous, so the count stays the same during the loop and one pop is
     * queued per entry. Any exception is printed and ignored.
     */
    public void clearBackStack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * While the picker flag is 1, Back takes the default path; otherwise handleBack decides what
     * Back does.
     */
    @Override
    public void onBackPressed() {
        if (pickingImage == 1) {
            super.onBackPressed();
        } else {
            handleBack();
        }

    }

    /**
     * With no back-stack entries, Back first closes the full player, then steps from a drill-down
     * list to its parent, and only then leaves the activity. With entries, it closes the full
     * player or pops one entry.
     */
    public void handleBack() {
        System.out.println("Back stack Entry count " + getSupportFragmentManager().getBackStackEntryCount());
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (fullPlayer.getVisibility() == View.VISIBLE) {
                hideFullPlayer();
            } else {
                // With currentSection 2, an AllMusicFragment in the container is replaced by
                // AlbumListFragment. With currentSection 1, an AlbumListFragment is replaced by
                // ArtistListFragment. The back_slide animations mark these as backward moves.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // Go back from a drill-down list to its parent list
                if (currentFragment instanceof AllMusicFragment && currentSection != 0) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
                            .replace(R.id.container, new AlbumListFragment(), "AlbumFragment")
                            .commit();
                } else if (currentFragment instanceof AlbumListFragment && currentSection != 2) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
                            .replace(R.id.container, new ArtistListFragment(), "ArtistFragment")
                            .commit();
                } else if (currentFragment instanceof FolderSongsFragment) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
                            .replace(R.id.container, new FolderListFragment(), "FolderFragment")
                            .commit();
                } else if (currentFragment instanceof PlaylistSongsFragment) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
                            .replace(R.id.container, new PlaylistFragment(), "PlaylistFragment")
                            .commit();
                } else if (currentFragment instanceof AddSongToPlaylistFragment) {
                    // Rebuilds the song list for PlayerSettings.playlistId, passed as the
                    // playlistid argument, under its own tag.
                    PlaylistSongsFragment songsFragment = new PlaylistSongsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("playlistid", PlayerSettings.playlistId);
                    songsFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
                            .replace(R.id.container, songsFragment, "PlaylistMusicFragment")
                            .commit();
                } else {
                    // At a top-level list, a playing player gets notificationVisible set and an
                    // update command before the activity closes. All three branches end in the
                    // default Back.
                    if (StreamService.mediaPlayer != null) {
                        if (StreamService.mediaPlayer.isPlaying()) {
                            try {
                                StreamService.notificationVisible = true;
                                Intent intent = new Intent(this, StreamService.class);
                                intent.putExtra("cmd", StreamService.actionUpdate);
                                startService(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            super.onBackPressed();
                        } else {
                            super.onBackPressed();
                        }
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        } else {
            if (fullPlayer.getVisibility() == View.VISIBLE) {
                hideFullPlayer();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }

    }

    /**
     * Does the same hand-off as handleBack whenever the activity stops while the service is
     * playing. onResume clears the flag again.
     */
    @Override
    protected void onStop() {
        if (StreamService.mediaPlayer != null) {
            if (StreamService.mediaPlayer.isPlaying()) {
                try {
                    StreamService.notificationVisible = true;
                    Intent intent = new Intent(this, StreamService.class);
                    intent.putExtra("cmd", StreamService.actionUpdate);
                    startService(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        super.onStop();
    }


    /**
     * Returns null when the asset can't be opened or BitmapFactory can't decode it. The stream is
     * closed after decoding.
     */
    public Bitmap loadAsset(String assetName) {
        Bitmap bm = null;
        InputStream stream = null;
        try {
            stream = getAssets().open(assetName);
            bm = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (IOException ex) {
            // A missing asset yields null
        }
        return bm;
    }


    @Override
    public void onClick(View view) {
        onControlClicked(view);
    }

    /**
     * Bottom and full-player buttons share cases, so both bars act on the same currentSongIndex
     * and playState.
     */
    private void onControlClicked(View control) {
        switch (control.getId()) {
            case R.id.relBottomPlayerBar:
                showFullPlayer();
                break;
            case R.id.imgpreviousBottom:
            case R.id.imgpreviousFullplayer:
                playPrevious();
                break;
            case R.id.imgPlayBottom:
            case R.id.imgPlayFullplayer:
                // Check if there are songs in play list
                // If any, take currently a song from play song list
                if (PlayerSettings.songs != null &&
                        currentSongIndex >= 0 &&
                        currentSongIndex <= (PlayerSettings.songs.size() - 1)) {
                    // If this song is playing already exists in player then only pause, other wise start new
                    if (StreamService.mediaPlayer != null && StreamService.currentSong != null &&
                            (StreamService.currentSong.getId() == PlayerSettings.songs.get(currentSongIndex).getId())) {
                        // The same id means the service already holds this song, so play_pause
                        // makes sendPlayCommand send a pause. Otherwise play_stop stops a playing
                        // player or starts the song.
                        playState = actionPlayPause;
                    } else {
                        // Player state is not equal to the play list state, so start a new one
                        playState = actionPlayStop;
                    }
                } else {
                    // Player state is not equal to the play list state, so start a new one
                    playState = actionPlayStop;

                }
                // playCurrent resets an out-of-range index, refreshes the song views and sends the
                // command chosen above.
                playCurrent();

                if (StreamService.mediaPlayer != null && StreamService.mediaPlayer.isPlaying()) {

                }
                break;
            case R.id.imgNextBottom:
            case R.id.imgNextFullplayer:
                playNext();
                break;
            case R.id.imgPlayOrder:
                // Tapping steps playOrder to the next order, and ORDER_LIST_CYCLE back to
                // ORDER_SINGLE_CYCLE. Any other value is left unchanged.
                switch (PlayerSettings.playOrder) {
                    case PlayerSettings.ORDER_SINGLE_CYCLE:
                        // Leaving single cycle or shuffle waits for a loaded interstitial to close
                        // before switching, so the old order stays in force until then. The other
                        // two steps apply at once.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    loadInterstitialAd();
                                    PlayerSettings.playOrder = PlayerSettings.ORDER_SEQUENTIAL;
                                    playOrderButton.setImageResource(R.drawable.list_order);
                                    showToast("Order");
                                }
                            });
                            interstitialAd.show();
                        } else {
                            PlayerSettings.playOrder = PlayerSettings.ORDER_SEQUENTIAL;
                            playOrderButton.setImageResource(R.drawable.list_order);
                            showToast("Order");
                        }
                        break;
                    case PlayerSettings.ORDER_SEQUENTIAL:
                        PlayerSettings.playOrder = PlayerSettings.ORDER_SHUFFLE;
                        playOrderButton.setImageResource(R.drawable.list_shuffle);
                        showToast("Shuffle");
                        break;
                    case PlayerSettings.ORDER_SHUFFLE:
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    loadInterstitialAd();
                                    PlayerSettings.playOrder = PlayerSettings.ORDER_LIST_CYCLE;
                                    playOrderButton.setImageResource(R.drawable.list_cycle);
                                    showToast("List cycle");
                                }
                            });
                            interstitialAd.show();
                        } else {
                            PlayerSettings.playOrder = PlayerSettings.ORDER_LIST_CYCLE;
                            playOrderButton.setImageResource(R.drawable.list_cycle);
                            showToast("List cycle");
                        }
                        break;
                    case PlayerSettings.ORDER_LIST_CYCLE:
                        PlayerSettings.playOrder = PlayerSettings.ORDER_SINGLE_CYCLE;
                        playOrderButton.setImageResource(R.drawable.list_singlecycle);
                        showToast("Single cycle");
                        break;
                }
                break;
            case R.id.imgPlaylist:
                // A new popup is built on each tap, so it lists the queue as it is now. It drops
                // down below the button, shifted 5 px left.
                playlistPopup = buildPlaylistPopup();
                playlistPopup.showAsDropDown(control, -5, 0);
                break;
            default:
                break;
        }
    }

    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always hides the toolbar. Only when the player isn't visible yet does it slide the player in
     * and lock the drawer closed through setDrawerLocked(false).
     */
    void showFullPlayer() {
        toolbar.setVisibility(View.GONE);
        if (fullPlayer.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            fullPlayer.setVisibility(View.VISIBLE);
            fullPlayer.setAnimation(animation);
            setDrawerLocked(false);
        }
    }

    /**
     * Runs the slide-out even when the player is already hidden, and reopens the drawer through
     * setDrawerLocked(true). It also closes the playlist popup, which is anchored to a button in
     * this player.
     */
    void hideFullPlayer() {
        toolbar.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        fullPlayer.setVisibility(View.GONE);
        fullPlayer.setAnimation(animation);
        setDrawerLocked(true);
        // Hide the popup if visible
        if (playlistPopup != null && playlistPopup.isShowing()) {
            playlistPopup.dismiss();
        }
    }

    /**
     * The argument reads inversely: true unlocks the drawer and false locks it closed.
     * showFullPlayer passes false and hideFullPlayer passes true.
     */
    public void setDrawerLocked(boolean lock) {
        if (lock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Reschedules itself every 900 ms through handler while the service player is playing. Each
     * call refreshes the times and seek bar and, near the end of a song, starts the next one
     * according to playOrder.
     */
    public void updateProgress() {
        if (StreamService.mediaPlayer != null) {
            // Duration is read lazily. While it is still 0 or less and the player isn't playing,
            // nothing is read.
            if (duration <= 0) {
                if (StreamService.mediaPlayer.isPlaying()) // Duration is only available once playback has started
                    duration = StreamService.mediaPlayer.getDuration();
            }
            int progress = 0;
            // 100 here is number of steps visually
            if (StreamService.mediaPlayer != null) {
                // For example, position 61,000 ms of duration 244,000 ms gives 0.25 * 100 = 25 out
                // of 100 steps.
                progress = (int) ((float) StreamService.mediaPlayer.getCurrentPosition() / duration * 100);
            }

            endTimeText.setText(PlayerSettings.formatTime(duration));
            // The end test below treats any position past duration - 5 ms as finished. For 244,000
            // ms, that means 243,996 ms or more.
            startTimeText.setText(PlayerSettings.formatTime(StreamService.mediaPlayer.getCurrentPosition()));

            // Play next song
            if (StreamService.mediaPlayer.getCurrentPosition() > duration - 5) {
                // On song finished
                setPlayIcon(playBottomButton, StreamService.playCommand);
                setPlayIcon(playFullButton, StreamService.playCommand);
                // Check order list
                if (PlayerSettings.playOrder == PlayerSettings.ORDER_SHUFFLE) {
                    Random rand = new Random();
                    // nextInt gives 0 to size - 1, and the + 1 shifts that to 1 to size.
                    // playCurrent sends an index equal to size back to 0 unless the order is
                    // single cycle. The guard keeps nextInt's bound positive.
                    int i = rand.nextInt(PlayerSettings.songs.size() <= 0 ? 1 : PlayerSettings.songs.size()) + 1;
                    playSongAt(i);
                } else if (PlayerSettings.playOrder == PlayerSettings.ORDER_LIST_CYCLE) {
                    // List cycle wraps around. With 5 songs, index 4 goes back to 0, and any lower
                    // index goes to the next one.
                    if (currentSongIndex == PlayerSettings.songs.size() - 1) {
                        currentSongIndex = 0;
                        playSongAt(currentSongIndex);
                    } else {
                        playSongAt(currentSongIndex + 1);
                    }
                } else if (currentSongIndex < PlayerSettings.songs.size() - 1) {
                    playSongAt(currentSongIndex + 1);
                }
            }
            seekBar.setProgress(progress);
            if (StreamService.mediaPlayer.isPlaying()) {
                setPlayIcon(playBottomButton, StreamService.stopCommand);
                setPlayIcon(playFullButton, StreamService.stopCommand);
                handler.removeCallbacks(progressRunnable);
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A tick that throws before reposting is printed, and the loop then stops
                        // because no new tick is queued.
                        try {
                            updateProgress();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                // Each tick posts a new Runnable on the activity's handler in place of any still
                // pending, so one loop runs, and only while the player is playing.
                handler.postDelayed(progressRunnable, 900);
            } else {
                // A pause keeps the bar where it stopped. Any other non-playing state resets the
                // bar to 0 and shows play icons.
                if (StreamService.playbackState != StreamService.PlaybackState.Paused) {
                    seekBar.setProgress(0);
                    setPlayIcon(playBottomButton, StreamService.playCommand);
                    setPlayIcon(playFullButton, StreamService.playCommand);
                }
            }
        }
    }

    /**
     * The command string is compared by reference, so callers must pass StreamService's own
     * constants. Stop and pause both show the pause icon, and any other string changes nothing.
     */
    public void setPlayIcon(ImageView button, String playing) {
        if (button != null) {
            if (playing == StreamService.playCommand) {
                button.setBackgroundResource(R.drawable.xml_btn_play_selector);
            } else if (playing == StreamService.stopCommand) {
                button.setBackgroundResource(R.drawable.xml_btn_pause_selector);
            } else if (playing == StreamService.pauseCommand) {
                button.setBackgroundResource(R.drawable.xml_btn_pause_selector);
            }
        }
    }

    /**
     * Marks the service state as Retrieving and uses actionSpecific, which makes sendPlayCommand
     * send actionNext even when nothing is playing.
     */
    public void playSongAt(int position) {
        StreamService.playbackState = StreamService.PlaybackState.Retrieving;
        playState = actionSpecific;
        currentSongIndex = position;
        playCurrent();
    }

    /**
     * Runs only when currentSongIndex is below the queue size. Outside shuffle it stops at the
     * last song: with 10 songs, index 9 returns without sending anything.
     */
    public void playNext() {
        if (PlayerSettings.songs != null && PlayerSettings.songs
                .size() > currentSongIndex) {
            // Select as shuffle mode
            if (PlayerSettings.playOrder == PlayerSettings.ORDER_SHUFFLE) {
                Random rand = new Random();
                // Shuffle draws the new index the same way updateProgress does.
                int i = rand.nextInt(PlayerSettings.songs.size() <= 0 ? 1 : PlayerSettings.songs.size()) + 1;
                currentSongIndex = i;
            } else {
                if (currentSongIndex == PlayerSettings.songs.size() - 1) {
                    // Reached in bottom, return;
                    return;
                }
                // Increase index
                currentSongIndex += 1;
            }

            StreamService.playbackState = StreamService.PlaybackState.Retrieving;
            // actionNext only reaches the service when its player is playing. Otherwise
            // playCurrent just shows the new song.
            playState = actionNext;
            playCurrent();
        }
    }

    /**
     * Writes the title and artist to both players and the swipe hint, loads the album art from the
     * song's path, and then hands the song and this activity to StreamService.attachActivity. A
     * null song is logged and ignored.
     */
    public void setSongData(SongItem songData) {
        if (songData == null) {
            System.out.println("Song Item is Null setSongDataToPlayer");
            return;
        }
        System.out.println("Song Item" + songData.getAlbum());
        titleBottomText.setText(songData.getTitle());
        artistBottomText.setText(songData.getArtist());
        titlePlayerText.setText(songData.getTitle());
        artistPlayerText.setText(songData.getArtist());
        swipeHintText.setText(songData.getTitle());

        // An empty path gets only the placeholder image. getPath must not return null here,
        // because equals is called on it.
        if (songData.getPath().equals("")) {
            ImageLoader.with(instance).
                    placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .into(albumArtBottom);
        } else {
            ImageLoader.with(instance)
                    .load(songData.getPath())
                    .error(R.drawable.placeholder)
                    .into(albumArtBottom);
        }
        StreamService.attachActivity(songData, instance);
    }

    /**
     * A null or empty skin path leaves the current background as it is. Otherwise the file is
     * loaded, center-cropped, into skinBackground.
     */
    public void loadSkinBackground() {
        if (PlayerSettings.getSkinPath(this) == null ||
                PlayerSettings.getSkinPath(this).equals("")) {

        } else {
            Log.d("loadplayer", PlayerSettings.getSkinPath(this));
            ImageLoader.with(this).load(new File(PlayerSettings.getSkinPath(this)))
                    .centerCrop()
                    .into(skinBackground);
        }
    }


    /**
     * The shared last step of each song change: it fixes the index, shows the song, then sends the
     * command for playState. A null or empty queue does nothing. With 3 songs, index 3 becomes 0,
     * except in single cycle, where the call returns.
     */
    public void playCurrent() {
        if (PlayerSettings.songs != null && PlayerSettings.songs.size() > 0) {
            if (currentSongIndex < 0 || currentSongIndex >= PlayerSettings.songs.size()) {
                if (PlayerSettings.playOrder == PlayerSettings.ORDER_SINGLE_CYCLE) {
                    return;
                } else {
                    currentSongIndex = 0;
                }
            }
            System.out.println("SIZE OF PLAY LIST :" + PlayerSettings.songs.size());
            SongItem songData = PlayerSettings.songs.get(currentSongIndex);
            setSongData(songData);

            sendPlayCommand();
        }
    }


    /**
     * At index 0 or below nothing happens, so there is no wrap to the last song.
     */
    public void playPrevious() {
        if (currentSongIndex > 0) {
            currentSongIndex -= 1;
            playState = actionPrevious;
            StreamService.playbackState = StreamService.PlaybackState.Retrieving;
            playCurrent();
        }
    }

    void sendPlayCommand() {
        // Runs before every command and needs both a service player and a view. The saved
        // preference keeps 4, so the dialog still preselects that mode.
        if (StreamService.mediaPlayer != null && visualizerView != null) {
            if (PlayerSettings.visualizerMode == 4) { // If Full, Then change to Line one it self
                PlayerSettings.visualizerMode = 3;
                visualizerView.clearRenderers();
                setDualVisualizer();
            }
        }
        System.out.println("Play Status " + playState);
        // Each playState value ends in one StreamService command, sent through startService.
        if (playState.equals(actionPlayStop)) {
            if (StreamService.mediaPlayer != null) {
                if (StreamService.mediaPlayer.isPlaying()) {
                    // Do stop
                    Intent intent = new Intent(this, StreamService.class);
                    intent.putExtra("cmd", StreamService.actionStop);
                    instance.startService(intent);
                } else {
                    // Do Start
                    Intent intent = new Intent(this, StreamService.class);
                    intent.putExtra("cmd", StreamService.actionPlay);
                    instance.startService(intent);
                }
            } else {
                // Do Start
                Intent intent = new Intent(this, StreamService.class);
                intent.putExtra("cmd", StreamService.actionPlay);
                instance.startService(intent);
            }
        } else if (playState.equals(actionPlayPause)) {
            // Pause
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.actionPause);
            instance.startService(intent);
        } else if (playState.equals(actionNext) || playState.equals(actionPrevious)) {
            if (StreamService.mediaPlayer != null) {
                if (StreamService.mediaPlayer.isPlaying()) {
                    Intent intent = new Intent(this, StreamService.class);
                    intent.putExtra("cmd", StreamService.actionNext);
                    instance.startService(intent);
                    System.out.println("Next Previous Specific");
                }
            }
        } else if (playState.equals(actionSpecific)) {
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.actionNext);
            instance.startService(intent);
            System.out.println("Play Specific");
        } else {
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.actionPlay);
            instance.startService(intent);
        }
    }


    /**
     * Lists each queued song's title, scrolls to the current song, and on a tap plays the chosen
     * index with actionSpecific.
     */
    public PopupWindow buildPlaylistPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.layout_popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        ListView popupList = (ListView) layout.findViewById(R.id.listView1);
        // Build list of playlist
        String[] list = new String[PlayerSettings.songs.size()];
        for (int i = 0; i < PlayerSettings.songs.size(); ++i) {
            list[i] = PlayerSettings.songs.get(i).getTitle();
        }
        popupList.setAdapter(createPopupAdapter(list));
        // Here move to Item if current index is available
        if (currentSongIndex < 0 || currentSongIndex >= PlayerSettings.songs.size()) {
            // Do Nothing
        } else {
            popupList.setSelection(currentSongIndex);
            popupList.setSelected(true);
        }
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses through the field, which onControlClicked set to this same popup
                // before showing it.
                if (playlistPopup != null && playlistPopup.isShowing()) {
                    playlistPopup.dismiss();
                }
                currentSongIndex = i;
                playState = actionSpecific;
                playCurrent();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(this.getResources().getDimensionPixelOffset(R.dimen.twozerozero));
        popupWindow.setHeight(this.getResources().getDimensionPixelOffset(R.dimen.threetwozero));
        popupWindow.setContentView(layout);
        return popupWindow;
    }

    /**
     * getView builds a fresh TextView for each row rather than reusing convertView. The current
     * song's row is white with black text, and all other rows keep white text.
     */
    private ArrayAdapter<String> createPopupAdapter(String[] list) {
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this
                , android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String item = getItem(position);

                TextView text = new TextView(PlayerActivity.this);
                text.setText(item);
                text.setTag(position);
                text.setTextSize(12);
                text.setSingleLine();
                text.setPadding(10, 10, 10, 10);
                text.setTextColor(Color.WHITE);
                if (currentSongIndex < 0 || currentSongIndex >= PlayerSettings.songs.size()) {
                    // Do Nothing
                } else {
                    if (currentSongIndex == position) {
                        text.setBackgroundColor(Color.WHITE);
                        text.setTextColor(Color.BLACK);
                    }
                }
                return text;
            }
        };
        return listAdapter;
    }


    /**
     * A change of more than 10 in the X reading since the last stored reading counts as a shake: a
     * drop plays the next song, a rise the previous one. For example, last X 3 and new X -8 gives
     * 11, so playNext runs; new X 14 gives -11, so playPrevious runs.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float curX = event.values[0];
        float curY = event.values[1];
        float curZ = event.values[2];
        float shakeThreshold = 2;
        if (!sensorReady) {
            lastX = curX;
            lastY = curY;
            lastZ = curZ;
            sensorReady = true;
        } else {
            float diffX = Math.abs(lastX - curX);
            float diffY = Math.abs(lastY - curY);
            float diffZ = Math.abs(lastZ - curZ);
            // Changes under 2 are zeroed, so small jitter on either axis can't win the diffX >
            // diffY test.
            if (diffX < shakeThreshold)
                diffX = 0;
            if (diffY < shakeThreshold)
                diffY = 0;

            // With shake turned off, the stored reading isn't updated, so the first comparison
            // after it is turned on uses an older reading.
            if (PlayerSettings.isShakeEnabled(this)) {
                // Only shakes stronger along X than along Y count. The Z change is not part of the
                // test.
                if (diffX > diffY) { // Shaking in X axis

                    if (lastX - curX > 10) {
                        playNext();
                        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        swipeHintText.setAnimation(animationFadeIn);
                        swipeHintText.setVisibility(View.VISIBLE);
                        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeHintText.setAnimation(animationFadeOut);
                                swipeHintText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    } else if (lastX - curX < -10) {
                        playPrevious();
                        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        swipeHintText.setAnimation(animationFadeIn);
                        swipeHintText.setVisibility(View.VISIBLE);
                        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeHintText.setAnimation(animationFadeOut);
                                swipeHintText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }

                lastX = curX;
                lastY = curY;
                lastZ = curZ;
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Exceptions from opening a section are printed, so a failing drawer item doesn't end the app.
     */
    @Override
    public void onDrawerItemSelected(int pos) {
        try {
            openSectionFromDrawer(pos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returning false leaves submit to the SearchView's default handling. Filtering happens as the
     * text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Sends each change to the fragment now in the container. Fragment types not listed here get
     * no search text.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AllMusicFragment) {
            ((AllMusicFragment) fragment).setSearchText(query);
        } else if (fragment instanceof AlbumListFragment) {
            ((AlbumListFragment) fragment).setSearchText(query);
        } else if (fragment instanceof ArtistListFragment) {
            ((ArtistListFragment) fragment).setSearchText(query);
        } else if (fragment instanceof FolderSongsFragment) {
            ((FolderSongsFragment) fragment).setSearchText(query);
        } else if (fragment instanceof FolderListFragment) {
            ((FolderListFragment) fragment).setSearchText(query);
        } else if (fragment instanceof PlaylistFragment) {
            ((PlaylistFragment) fragment).setSearchText(query);
        } else if (fragment instanceof PlaylistSongsFragment) {
            ((PlaylistSongsFragment) fragment).setSearchText(query);
        }
        return false;
    }

    /**
     * Writes each bundled skin image from assets/skin to PlayerSettings.skinDir once, creating the
     * folder if needed. It then either stores the default skin path or shows the saved one.
     */
    void copySkinAsset() {
        String[] skins = new String[]{"bg.png"};
        for (int i = 0; i < skins.length; ++i) {
            // Create folders
            File pckDir = new File(PlayerSettings.skinDir);
            if (!pckDir.exists()) {
                pckDir.mkdirs();
            }

            File file = new File(pckDir, skins[i]);

            if (!file.exists()) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    Bitmap bm = loadAsset("skin/" + skins[i]);
                    // Re-encodes the decoded asset as PNG. PNG is lossless, so the quality value
                    // of 85 is ignored.
                    bm.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // On the first run only the path is stored, so this call doesn't show the copied image.
        // Later runs load the saved path.
        if (PlayerSettings.getSkinPath(this) == null) {
            PlayerSettings.setSkinPath(this, PlayerSettings.skinDir + "bg.png");
        } else {
            loadSkinBackground();
        }
    }

    /**
     * Offers the six names from PlayerSettings.visualizerNames and preselects the saved mode. A
     * choice sets visualizerMode, rebuilds the renderers when both a player and a view exist, and
     * saves the mode.
     */
    public void showVisualizerDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Visualizer");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(PlayerSettings.visualizerNames[0]);
        arrayAdapter.add(PlayerSettings.visualizerNames[1]);
        arrayAdapter.add(PlayerSettings.visualizerNames[2]);
        arrayAdapter.add(PlayerSettings.visualizerNames[3]);
        arrayAdapter.add(PlayerSettings.visualizerNames[4]);
        arrayAdapter.add(PlayerSettings.visualizerNames[5]);
        // Maps the chosen name back to its mode number: 0 bar, 1 wave, 2 circle, 3 dual line, 4
        // all four stacked, 5 none.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                String strName = arrayAdapter.getItem(i);
                if (strName.equals(PlayerSettings.visualizerNames[0])) {
                    PlayerSettings.visualizerMode = 0;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setBarVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[1])) {
                    PlayerSettings.visualizerMode = 1;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setWaveVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[2])) {
                    PlayerSettings.visualizerMode = 2;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setCircleVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[3])) {
                    PlayerSettings.visualizerMode = 3;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setDualVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[4])) {
                    PlayerSettings.visualizerMode = 4;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setBarVisualizer();
                        setDualVisualizer();
                        setWaveVisualizer();
                        setCircleVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[5])) {
                    PlayerSettings.visualizerMode = 5;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                    }
                }
                // Saves the mode whether or not renderers were rebuilt, so initVisualizer and this
                // dialog use it next time.
                savePref("pipmusicplayer", "visulaizerPosition", PlayerSettings.visualizerMode);
            }
        };
        // Preselect the saved visualizer

        PlayerSettings.visualizerMode = readPref("pipmusicplayer", "visulaizerPosition");
        // The saved mode, or 0 if none was saved, becomes visualizerMode before the dialog opens
        // and decides the checked row. A value outside 0 to 5 preselects no row.
        if (PlayerSettings.visualizerMode == 0)
            builderSingle.setSingleChoiceItems(arrayAdapter, 0, listener);
        else if (PlayerSettings.visualizerMode == 1)
            builderSingle.setSingleChoiceItems(arrayAdapter, 1, listener);
        else if (PlayerSettings.visualizerMode == 2)
            builderSingle.setSingleChoiceItems(arrayAdapter, 2, listener);
        else if (PlayerSettings.visualizerMode == 3)
            builderSingle.setSingleChoiceItems(arrayAdapter, 3, listener);
        else if (PlayerSettings.visualizerMode == 4)
            builderSingle.setSingleChoiceItems(arrayAdapter, 4, listener);
        else if (PlayerSettings.visualizerMode == 5)
            builderSingle.setSingleChoiceItems(arrayAdapter, 5, listener);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // setAdapter is given the same adapter, with a listener that repeats the mapping above.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String strName = arrayAdapter.getItem(which);
                if (strName.equals(PlayerSettings.visualizerNames[0])) {
                    PlayerSettings.visualizerMode = 0;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setBarVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[1])) {
                    PlayerSettings.visualizerMode = 1;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setWaveVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[2])) {
                    PlayerSettings.visualizerMode = 2;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setCircleVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[3])) {
                    PlayerSettings.visualizerMode = 3;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setDualVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[4])) {
                    PlayerSettings.visualizerMode = 4;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                        setBarVisualizer();
                        setDualVisualizer();
                        setWaveVisualizer();
                        setCircleVisualizer();
                    }
                } else if (strName.equals(PlayerSettings.visualizerNames[5])) {
                    PlayerSettings.visualizerMode = 5;
                    if (StreamService.mediaPlayer != null && visualizerView != null) {
                        visualizerView.clearRenderers();
                    }
                }
                savePref("pipmusicplayer", "visulaizerPosition", PlayerSettings.visualizerMode);
            }
        });
        builderSingle.show();
    }

    /**
     * Stacks two bar renderers, a wide blue one and a thin purple one, both with alpha 200 of 255
     * so they blend where they overlap.
     */
    private void setBarVisualizer() {
        // Bar Visualizer
        Paint paint = new Paint();
        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 56, 138, 252));
        BarRenderer barRenderer = new BarRenderer(16, paint, false);
        visualizerView.addRenderer(barRenderer);

        // Bar Visualizer
        Paint paint2 = new Paint();
        paint2.setStrokeWidth(12f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(200, 181, 111, 233));
        BarRenderer barRenderer2 = new BarRenderer(4, paint2, true);
        visualizerView.addRenderer(barRenderer2);
    }

    /**
     * Writes an int into the named preferences file through the application context. commit writes
     * it synchronously.
     */
    private void savePref(String KEY, String idString, int value) {
        SharedPreferences prefs = instance.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(idString, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key has never been saved, which makes the bar visualizer the default.
     */
    private int readPref(String KEY, String idString) {
        SharedPreferences prefs = instance.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return prefs.getInt(idString, 0); //0 is the default value if not exist
    }


    /**
     * LIGHTEN keeps the lighter of the stroke and whatever is already drawn, so this renderer
     * blends over the others in mode 4.
     */
    private void setCircleVisualizer() {
        // Circle Visualizer
        Paint circleRendererPaint = new Paint();
        circleRendererPaint.setStrokeWidth(8f);
        circleRendererPaint.setAntiAlias(true);
        circleRendererPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        circleRendererPaint.setColor(Color.argb(255, 222, 92, 143));
        LineRenderer circleRenderer = new LineRenderer(circleRendererPaint, 32, true);
        visualizerView.addRenderer(circleRenderer);
    }

    private void setWaveVisualizer() {
        // Wave visualizer
        Paint waveRendererPaint = new Paint();
        waveRendererPaint.setStrokeWidth(3f);
        waveRendererPaint.setAntiAlias(true);
        waveRendererPaint.setColor(Color.argb(255, 222, 92, 143));
        WaveRenderer waveRenderer = new WaveRenderer(waveRendererPaint, true);
        visualizerView.addRenderer(waveRenderer);
    }

    /**
     * One renderer gets two paints: a 1 px translucent blue at alpha 88 and a 5 px near-opaque
     * white at alpha 188.
     */
    private void setDualVisualizer() {
        // Dual Visualizer
        Paint userShapeRendererPaint = new Paint();
        userShapeRendererPaint.setStrokeWidth(1f);
        userShapeRendererPaint.setAntiAlias(true);
        userShapeRendererPaint.setColor(Color.argb(88, 0, 128, 255));

        Paint upUserShapeRendererPaint = new Paint();
        upUserShapeRendererPaint.setStrokeWidth(5f);
        upUserShapeRendererPaint.setAntiAlias(true);
        upUserShapeRendererPaint.setColor(Color.argb(188, 255, 255, 255));

        // Linear
        DualLineRenderer userShapeRenderer = new DualLineRenderer(userShapeRendererPaint, upUserShapeRendererPaint, true);
        visualizerView.addRenderer(userShapeRenderer);
    }

    /**
     * Fills the field only when MediaPlayerHelper.isAvailable reports true. Otherwise the field
     * keeps its earlier value.
     */
    public void initMediaPlayer() {
        if (MediaPlayerHelper.isAvailable(instance)) {
            mediaPlayer = MediaPlayerHelper.create(instance);
        }
    }

    /**
     * Links the view to the service's player and replaces its renderers with those of the current
     * mode; mode 4 adds all four. With no service player, the view is found but not linked.
     */
    public void initVisualizer() {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        if (StreamService.mediaPlayer != null) {
            visualizerView.linkPlayer(StreamService.mediaPlayer);
            visualizerView.clearRenderers();
            // Initialize with current mode of player
            switch (PlayerSettings.visualizerMode) {
                case 0:
                    // Bar
                    setBarVisualizer();
                    return;
                case 1:
                    // Wave
                    setWaveVisualizer();
                    return;
                case 2:
                    // Circle
                    setCircleVisualizer();
                    return;
                case 3:
                    // Dual Line
                    setDualVisualizer();
                    return;
                case 4:
                    setBarVisualizer();
                    setDualVisualizer();
                    setWaveVisualizer();
                    setCircleVisualizer();
                    return;
                default:
                    break;
            }
            // Reached only for modes other than 0 to 4, such as 5, and leaves the view with no
            // renderers.
            visualizerView.clearRenderers();
        }
    }


    /**
     * Request code 1 is the one onActivityResult handles. pickingImage is set first, so Back
     * during the pick uses the default behaviour.
     */
    private void pickImage() {
        pickingImage = 1;
        Intent pickBgIntent = new Intent(Intent.ACTION_PICK);
        pickBgIntent.setType("image/*");
        startActivityForResult(pickBgIntent, 1);
    }

    /**
     * Only a successful pick with request code 1 is handled, and an image that can't be read is
     * dropped. The image is scaled to 1000 x 1000 without keeping its aspect ratio, passed to
     * CropActivity through the static pickedImage, and this activity then finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset whatever the result, so later Back presses go through handleBack again.
        pickingImage = 0;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // For an OK result, data must be non-null, because getData is called on it.
                    Uri imageUri = data.getData();
                    pickedImage = null;
                    try {
                        pickedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (pickedImage == null) break;
                    pickedImage = Bitmap.createScaledBitmap(pickedImage, 1000, 1000, false);
                    startActivity(new Intent(this, CropActivity.class));
                    finish();
                    break;
            }
        }
    }

    /**
     * The accelerometer is released while the activity is in the background and registered again
     * in onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Clears notificationVisible and sends actionUpdate, undoing what onStop and handleBack set
     * while playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        try {
            StreamService.notificationVisible = false;
            Intent intent = new Intent(this, StreamService.class);
            intent.putExtra("cmd", StreamService.actionUpdate);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            super.onResume();
        }
    }

    /**
     * Builds a new InterstitialAd with the unit id from resources and starts loading it. isLoaded
     * stays false until loading finishes, so callers fall back to acting at once.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequestNew = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequestNew);
    }

    /**
     * The banner loads only when AppUtils.shouldShowAds allows it and is hidden otherwise.
     * onPause, onResume and onDestroy still pause, resume and destroy it either way.
     */
    private void loadAds() {
        adView = (AdView) findViewById(R.id.mAdView);
        if (AppUtils.shouldShowAds(this)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the progress loop first, so no tick touches views after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressRunnable);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
