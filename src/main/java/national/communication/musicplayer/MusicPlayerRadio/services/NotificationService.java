/*
 * Handles the notification's button intents by their action string. Previous, play/pause and next
 * each call PlayerActivity.onClick with the matching bottom button, on the activity stored through
 * setPlayerActivity. Exit stops StreamService. Each start stops the service again and returns
 * START_NOT_STICKY, so the system does not restart it.
 */
package national.communication.musicplayer.MusicPlayerRadio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

/**
 * Started by the notification's buttons. Previous, play/pause and next act through the player as
 * its own buttons do; exit stops the stream service, which stops playback and removes the
 * notification.
 */
public class NotificationService extends Service {
    public static final String actionPrevious = "national.communication.musicplayer.MusicPlayerRadio.notification.PREVIOUS";
    public static final String actionPlayPause = "national.communication.musicplayer.MusicPlayerRadio.notification.PLAY_PAUSE";
    public static final String actionNext = "national.communication.musicplayer.MusicPlayerRadio.notification.NEXT";
    public static final String actionExit = "national.communication.musicplayer.MusicPlayerRadio.notification.EXIT";

    /**
     * Static, so it is shared across starts. It must be set before a previous, play/pause or next
     * intent arrives.
     */
    private static PlayerActivity playerActivity;

    public static void setPlayerActivity(PlayerActivity activity) {
        playerActivity = activity;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no action, and the service only stops itself.
        String action = intent == null ? null : intent.getAction();
        if (actionPrevious.equals(action)) {
            playerActivity.onClick(playerActivity.previousBottomButton);
        } else if (actionPlayPause.equals(action)) {
            playerActivity.onClick(playerActivity.playBottomButton);
        } else if (actionNext.equals(action)) {
            playerActivity.onClick(playerActivity.nextBottomButton);
        } else if (actionExit.equals(action)) {
            stopService(new Intent(this, StreamService.class));
        }
        // Stops the service only if no later start has arrived since this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
