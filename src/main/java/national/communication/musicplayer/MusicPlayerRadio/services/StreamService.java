/*
 * Plays one audio source at a time as a started service, keeping the MediaPlayer, wake lock,
 * current song, playback state and activity reference in static fields that the player screen
 * reads too. Commands arrive as a "cmd" extra in onStartCommand and go through handleCommand,
 * which either builds a new player and starts asynchronous preparation, or pauses, resumes or
 * stops the one in place. When preparation finishes, onPrepared takes a wake lock, starts
 * playback, tells the attached PlayerActivity and rebuilds the ongoing notification under id 13.
 * attachActivity has to run before any command that reaches onPrepared or the pause and stop
 * paths, because those call straight into playerActivity.
 */
package national.communication.musicplayer.MusicPlayerRadio.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.IOException;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

import unnamed.ImageLoader;
import unnamed.PlayerSettings;
import unnamed.SongItem;

@SuppressLint("NewApi")
public class StreamService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener
{

    /**
     * Shared with the activity; createMediaPlayer replaces it, and onDestroy, stopPlayback and
     * onError release it.
     */
    public static MediaPlayer mediaPlayer;
    public static PowerManager.WakeLock wakeLock;
    public static PlayerActivity playerActivity;
    /**
     * Read by handleCommand and both notification methods: when false, updates do nothing and
     * actionUpdate cancels the notification instead. Nothing in this class assigns it.
     */
    public static boolean notificationVisible;
    /**
     * The last "cmd" extra received; onError replays it once and then clears it.
     */
    public String lastCommand;

    //actions for notification ui
    public static String actionNext = "national.communication.musicplayer.MusicPlayerRadio.action.NEXT";
    public static String actionPause = "national.communication.musicplayer.MusicPlayerRadio.action.PAUSE";
    public static String actionPlay = "national.communication.musicplayer.MusicPlayerRadio.action.PLAY";
    public static String actionPrevious = "national.communication.musicplayer.MusicPlayerRadio.action.PREVIOUS";
    public static String actionStop = "national.communication.musicplayer.MusicPlayerRadio.action.STOP";
    public static String actionUpdate = "national.communication.musicplayer.MusicPlayerRadio.action.UPDATE";
    /**
     * Passed to PlayerActivity.setPlayIcon: playCommand after a pause or stop, stopCommand once
     * playback runs.
     */
    public static String pauseCommand = "pause";
    public static String playCommand = "play";
    public static String stopCommand = "stop";

    /**
     * Set in onCreate; onPrepared uses it to reach system services and resources.
     */
    public static StreamService instance = null;
    /**
     * Moves Retrieving or Stopped to Preparing in prepareTrack, Preparing to Playing in
     * onPrepared, and toggles Playing and Paused through pause and resume.
     */
    public static PlaybackState playbackState = PlaybackState.Retrieving;
    /**
     * Filled by attachActivity field by field; getAlbum holds the source given to setDataSource,
     * getPath is only used for album art.
     */
    public static SongItem currentSong = new SongItem();

    private Notification notification;
    private String notificationTitle = "Notification Player";
    private RemoteViews smallNotificationViews;
    private RemoteViews largeNotificationViews;
    private static String placeholderText = "";

    Handler handler = new Handler();

        @Override
        public void onCreate()
        {
            instance = this;
        }

    /**
     * Relies on attachActivity having set playerActivity.
     */
    public void showPlayIcon(ImageView imageView,String cmd){
        playerActivity.setPlayIcon(imageView,cmd);
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Binding is not offered; the service is only driven through startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            try
            {
                // Stored before handling so onError can replay the same command.
                this.lastCommand = intent.getStringExtra("cmd");

                if (lastCommand != null)
                {
                    handleCommand(lastCommand);
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // Any failure while handling also removes the notification.
                cancelNotification();
            }
        }
        // After a kill the system may restart the service with a null intent, which is why the
        // intent is checked above.
        return START_STICKY;
    }

    /**
     * Unknown strings, actionPrevious included, match no branch and do nothing. A null cmd throws
     * at the first equals and the catch below swallows it, so the call returns quietly.
     */
    public void handleCommand(String cmd)
    {
        try
        {
            if (cmd.equals(actionUpdate))
            {
                if (notificationVisible)
                    updateNotification();
                else
                    cancelNotification();
            }
            else if (cmd.equals(actionPlay))
            {
                System.out.println("ACTION_ PLAY Service");
                createMediaPlayer();
                prepareTrack();
            }
            else if (cmd.equals(actionStop))
            {
                System.out.println("ACTION_STOP Service");

                // Only a playing player is stopped; a paused or preparing one is left as it is.
                if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
                    stopPlayback(true);
                }

            }
            else if (cmd.equals(actionPause))
            {
                // Pause acts as a toggle: Paused resumes, Playing pauses, and any other state
                // (Retrieving, Stopped, Preparing) starts over with a new player, e.g. pressing it
                // right after stop reloads currentSong.
                if (playbackState.equals(PlaybackState.Paused))
                {
                    System.out.println("Music start");
                        resumePlayback();
                        if (notificationVisible) {
                            updateNotification();
                        } else {
                            cancelNotification();
                        }
                }
                else if (playbackState.equals(PlaybackState.Playing))
                {
                    System.out.println("Music Pause");
                        pausePlayback();
                        if (notificationVisible) {
                            updateNotification();
                        } else {
                            cancelNotification();
                        }
                }
                else
                {
                    System.out.println("music is restarted");
                    createMediaPlayer();
                    prepareTrack();
                }

            }
            else if (cmd.equals(actionNext))
            {
                // Reloads whatever currentSong holds at this moment; nothing here picks a
                // different song.
                createMediaPlayer();
                prepareTrack();
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Intercept the instance of an activity that receives commands sent by the service.
     * @param song the wrapper object of the song details
     * @param activity the activity to be intercepted
     */
    public static void attachActivity(SongItem song, Activity activity)
    {
        // The fields are copied into the shared object rather than keeping the caller's reference.
        currentSong.setId(song.getId());
        currentSong.setTitle(song.getTitle());
        currentSong.setArtist(song.getArtist());
        currentSong.setPath(song.getPath());
        currentSong.setAlbum(song.getAlbum());
        currentSong.setFavorite(song.isFavorite());
        // Throws ClassCastException unless the activity is a PlayerActivity.
        playerActivity = (PlayerActivity)activity;
    }

    /**
     * Releases the old player before replacing it, so at most one native player is held through
     * this field. No completion listener is set here; VisualizerView.linkPlayer installs its own.
     */
    void createMediaPlayer()
    {
        if (mediaPlayer != null) mediaPlayer.release();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    private void prepareTrack()
    {
        try
        {
            // reset puts the player back to its idle state so a fresh data source can be set.
            mediaPlayer.reset();
            // The album field carries the source; when it is empty no source is set, the
            // IllegalStateException from prepareAsync is caught below, and the state still becomes
            // Preparing.
            if(!currentSong.getAlbum().equals("")) {
                System.out.println(currentSong.getAlbum()); //This is path
                mediaPlayer.setDataSource(currentSong.getAlbum());
            }
        }
        catch (IllegalArgumentException e)
        {

        }
        catch (IllegalStateException e)
        {
        }
        catch (IOException e)
        {
        }
        try
        {
            mediaPlayer.prepareAsync();
        }
        catch (IllegalStateException e)
        {
        }
        // Playback continues asynchronously in onPrepared, or in onError if preparation fails.
        playbackState = PlaybackState.Preparing;
    }

    @Override
    public void onDestroy()
    {
        System.out.println("service is destroy");
        // The static field is nulled so later null checks see no player.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }

        cancelNotification();
    }

    @Override
    public void onCompletion(MediaPlayer streamMediaPlayer)
    {
    }

    @Override
    public void onPrepared(MediaPlayer streamMediaPlayer)
    {
        // instance is this same object once onCreate has run.
        PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
        // The lock has no timeout and keeps the screen on, dimmed, while playing. The previous
        // song's lock is released first; pause, stop, errors and onDestroy release it too.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, instance.getResources().getString(R.string.app_name));
        wakeLock.acquire();
        mediaPlayer.start();
        // The activity sets up its controls and visualizer against the player only after start has
        // been called.
        playerActivity.initMediaPlayer();
        playerActivity.initVisualizer();

        // Set before updateNotification so the notification shows the pause icon and this
        // song's duration, in milliseconds. MediaPlayer returns -1 when no duration is
        // available, as with live streams.
        playbackState = PlaybackState.Playing;
        playerActivity.duration = mediaPlayer.getDuration();
        updateNotification();
        System.out.println("Song Duration ="+playerActivity.duration);
        // While playing, both buttons get stopCommand.
        showPlayIcon(playerActivity.playBottomButton,stopCommand);
        showPlayIcon(playerActivity.playFullButton,stopCommand);
        // A failure in the activity's progress update is printed and does not undo the started
        // playback.
        try {
            playerActivity.updateProgress();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent){
    }

    @Override
    public boolean onError(MediaPlayer streamMediaPlayer, int what, int extra)
    {
        // The failed player is released before the replay builds a new one through
        // createMediaPlayer.
        mediaPlayer.release();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // Replays the last command once, which creates a new player for play, next and the
        // restart branch of pause. A second error in a row ends at the null command.
        String command = lastCommand;
        lastCommand = null;
        handleCommand(command);
        // Returning false tells MediaPlayer the error was not handled, so it also calls its
        // completion listener.
        return false;
    }

    /**
     * Acts only while Playing; the wake lock is dropped so the screen may sleep while paused. Only
     * the play/pause icon is swapped here; handleCommand then rebuilds or cancels the whole
     * notification.
     */
    public void pausePlayback()
    {
        if (playbackState.equals(PlaybackState.Playing))
        {
            mediaPlayer.pause();
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            playbackState = PlaybackState.Paused;
            this.updateNotificationPlayState();
            showPlayIcon(playerActivity.playBottomButton,playCommand);
            showPlayIcon(playerActivity.playFullButton,playCommand);
        }
    }

    public void resumePlayback()
    {
        // Skipped while the player is still being prepared or has never been prepared.
        if (!playbackState.equals(PlaybackState.Preparing) && !playbackState.equals(PlaybackState.Retrieving))
        {
            mediaPlayer.start();
            // Reuses the lock created in onPrepared, again with no timeout.
            if (wakeLock != null) wakeLock.acquire();
            playbackState = PlaybackState.Playing;
            this.updateNotificationPlayState();
            showPlayIcon(playerActivity.playBottomButton,stopCommand);
            showPlayIcon(playerActivity.playFullButton,stopCommand);
            try {
                playerActivity.updateProgress();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and frees the native player, drops the wake lock, marks Stopped and removes the
     * notification; the next play builds a new player.
     */
    private void stopPlayback(boolean shouldCancelSleepTimer)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            playbackState = PlaybackState.Stopped;
            showPlayIcon(playerActivity.playBottomButton,playCommand);
            showPlayIcon(playerActivity.playFullButton,playCommand);
            cancelNotification();

        }
    }


    /**
     * Rebuilds the whole notification on every call: fresh RemoteViews, pending intents and
     * builder, then posts it under id 13.
     */
    @SuppressWarnings("deprecation")
    public void updateNotification()
    {

        if (notificationVisible)
        {
            Log.d(notificationTitle, "updateNotification");

            // These fallbacks apply only when currentSong is null.
            String titleText = "Untitle";
            String artistText = "Untitle";
            if (currentSong != null)
            {
                artistText = currentSong.getArtist();
                titleText = currentSong.getTitle() ;

            }

            NotificationService.setPlayerActivity(playerActivity);
            // Every PendingIntent uses request code 0 but a different action, which keeps them
            // distinct; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent pendingIntentPrevious =
                    PendingIntent.getService(this, 0, new Intent(NotificationService.actionPrevious,null,this,NotificationService.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentPlayPause =
                    PendingIntent.getService(this, 0, new Intent(NotificationService.actionPlayPause, null, this, NotificationService.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntentNext =
                    PendingIntent.getService(this, 0, new Intent(NotificationService.actionNext,null,this,NotificationService.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            Intent i = new Intent(NotificationService.actionExit,null,this,NotificationService.class);
            PendingIntent pendingIntentExit = PendingIntent.getService(this,0,i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Jelly Bean and later get the notification_small layout, earlier versions the compat
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                smallNotificationViews = new RemoteViews(this.getPackageName(), R.layout.notification_small);
            }
            else
            {
                smallNotificationViews = new RemoteViews(this.getPackageName(), R.layout.notification_small_compat);
            }

            smallNotificationViews.setTextViewText(R.id.notification_small_textview, titleText);
            if (TextUtils.isEmpty(titleText))
                smallNotificationViews.setTextViewText(R.id.notification_small_textview2, artistText);
            else
                smallNotificationViews.setTextViewText(R.id.notification_small_textview2, artistText);

            // The pause icon shows while playing, so tapping it pauses; any other state shows
            // play.
            if (playbackState == PlaybackState.Playing)
                smallNotificationViews.setImageViewResource(R.id.notification_small_imageview_playpause, R.drawable.xml_btn_pause_selector);
            else
                smallNotificationViews.setImageViewResource(R.id.notification_small_imageview_playpause, R.drawable.xml_btn_play_selector);


            smallNotificationViews.setOnClickPendingIntent(R.id.notification_small_imageview_playpause, pendingIntentPlayPause);
            smallNotificationViews.setOnClickPendingIntent(R.id.notification_small_imageview_next, pendingIntentNext);
            smallNotificationViews.setOnClickPendingIntent(R.id.notification_small_imageview_exit, pendingIntentExit);

            // Ongoing keeps the user from swiping it away; the custom small view replaces the
            // standard content.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.placeholder)
                    .setContentTitle(titleText)
                    .setContentText("Content Name")
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContent(smallNotificationViews);

            Intent mainIntent = new Intent(this, PlayerActivity.class);

            // SINGLE_TOP reuses the player screen if it is already on top instead of stacking
            // another copy.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification = builder.build();

            // The expanded view is only built where bigContentView exists, from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                largeNotificationViews = new RemoteViews(this.getPackageName(), R.layout.notification_large);
                largeNotificationViews.setTextViewText(R.id.notification_large_textview, titleText);
                largeNotificationViews.setTextViewText(R.id.notification_large_textview2, artistText);
                // Shows playerActivity.duration, set in onPrepared before this method runs.
                largeNotificationViews.setTextViewText(R.id.notification_large_textview3, PlayerSettings.formatDuration(playerActivity.duration));
                if (playbackState == PlaybackState.Playing)
                    largeNotificationViews.setImageViewResource(R.id.notification_large_imageview_playpause, R.drawable.xml_btn_pause_selector);
                else
                    largeNotificationViews.setImageViewResource(R.id.notification_large_imageview_playpause, R.drawable.xml_btn_play_selector);

                largeNotificationViews.setOnClickPendingIntent(R.id.notification_large_imageview_previous, pendingIntentPrevious);
                largeNotificationViews.setOnClickPendingIntent(R.id.notification_large_imageview_playpause, pendingIntentPlayPause);
                largeNotificationViews.setOnClickPendingIntent(R.id.notification_large_imageview_next, pendingIntentNext);
                largeNotificationViews.setOnClickPendingIntent(R.id.notification_large_imageview_exit, pendingIntentExit);
                notification.bigContentView = largeNotificationViews;

                // The album art is loaded from the main looper into both views, with the same id
                // 13 and notification object that notify uses below.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadAlbumArtInto(StreamService.this.getApplicationContext(),
                                currentSong.getPath(),
                                smallNotificationViews, R.id.notification_small_imageview_albumart, 13, notification, 50, true);
                        loadAlbumArtInto(StreamService.this.getApplicationContext(),
                                currentSong.getPath(),
                                largeNotificationViews, R.id.notification_large_imageview_albumart, 13, notification, 50, true);
                    }
                });
            }

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again under id 13 replaces the shown notification; cancelNotification and
            // the image loaders use the same id.
            notificationManager.notify(13, notification);
        }
    }

    /**
     * Updates the playback state icon in the notification.
     */
    public void updateNotificationPlayState()
    {
        // Does nothing before the first updateNotification, since both views are still null then.
        if (notificationVisible)
        {
            Log.d(notificationTitle, "updateNotificationPlayState()");

            int playIconResId = R.drawable.xml_btn_play_selector;
            if (playbackState == PlaybackState.Playing)
                playIconResId = R.drawable.xml_btn_pause_selector;

            if (largeNotificationViews != null)
                loadIconInto(this.getApplicationContext(), playIconResId, largeNotificationViews, R.id.notification_large_imageview_playpause, 13, notification);

            if (smallNotificationViews != null)
                loadIconInto(this.getApplicationContext(), playIconResId, smallNotificationViews, R.id.notification_small_imageview_playpause, 13, notification);
        }
    }
    /**
     * Loads an icon with the image loader and places it into a RemoteViews instance.
     * @param context Application context
     * @param iconResId Drawable id of the icon
     * @param views RemoteViews that hosts the ImageView
     * @param viewId The ImageView Id of where the icon should be placed
     * @param notificationId The Id of the notification attached to the RemoteViews
     * @param notif The notification attached to the RemoteViews
     */
    public static void loadIconInto(Context context, int iconResId, RemoteViews views, int viewId, int notificationId, Notification notif)
    {
        ImageLoader.with(context)
                .loadResource(iconResId)   
                .into(views, viewId, notificationId, notif);
    }
    public static void loadAlbumArtInto(Context context, String path, RemoteViews views, int viewId, int notificationId, Notification notif, int size, boolean async)
    {
        // A null or empty path falls back to the placeholder drawable.
        if (path != null && !TextUtils.isEmpty(path))
        {
            ImageLoader
                    .with(context)
                    .load(path)
                    .placeholder(R.drawable.placeholder)
                    .into(views, viewId, notificationId, notif);
        }
        else
        {
            ImageLoader
                    .with(context)
                    .loadResource(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(views, viewId, notificationId, notif);
        }
    }

    /**
     * Cancels the current notification.
     */
    private void cancelNotification()
    {
        // Removes the notification posted under id 13.
        System.out.println("Notification go to idle state");
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(13);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app out of the recent tasks removes the notification.
        cancelNotification();
    }

    /**
     * Retrieving is the starting value, Preparing lasts from prepareTrack to onPrepared, and
     * Stopped follows stopPlayback.
     */
    public static enum PlaybackState
    {
        Retrieving, Stopped, Preparing, Playing, Paused
    }
}
