/*
 * Robolectric tests of playback through StreamService's static state. Most tests start a song by
 * tapping a row of the all-songs list. Each then drives the player by buttons, touches,
 * accelerometer events, broadcasts or NotificationService actions. The checks cover which song
 * plays, the playback state, the wake lock, the times shown and the notification. Songs progress
 * and end only as the main looper's clock moves, so wait advances it; the waits are sized from the
 * song lengths in the class comment.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.services.NotificationService;
import national.communication.musicplayer.MusicPlayerRadio.services.StreamService;
import unnamed.PlayerSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All songs lists Evening (5 s), Morning (3 s), Night (6 s) and Noon (4 s).
 */
public class PlaybackTest extends PlayerScreen {

    /**
     * Rows are in title order: 0 Evening, 1 Morning, 2 Night, 3 Noon.
     */
    private PlayerActivity playing(int position) {
        PlayerActivity player = openPlayer(0);
        tap(list(player), position);
        return player;
    }

    private static String title() {
        // Null while nothing plays, so a paused player, a stopped one and a finished list all read
        // the same.
        return StreamService.mediaPlayer.isPlaying() ? StreamService.currentSong.getTitle() : null;
    }

    /**
     * Lets time pass in small steps, so each started service runs soon after, as on a device.
     */
    private static void wait(int ms) {
        // Advances in 100 ms steps, so 1800 ms runs 18 steps; any ms from 1 to 100 still runs one
        // step.
        for (int step = 0; step < ms; step += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Device.settle();
        }
    }

    @Test
    public void tappedSongPlaysAndShowsItsProgress() {
        PlayerActivity player = playing(1);
        assertEquals("Morning", title());
        assertEquals("Morning", ((TextView) player.findViewById(R.id.txtSongTitleBottom)).getText().toString());
        // Morning's 3 s length, shown as minutes and seconds.
        assertEquals("0:03", ((TextView) player.findViewById(R.id.txtEndTime)).getText().toString());
        wait(1800);
        // Whole seconds only: 1800 ms reads 0:01.
        assertEquals("0:01", ((TextView) player.findViewById(R.id.txtStartTime)).getText().toString());
        assertTrue(player.seekBar.getProgress() > 0);
    }

    @Test
    public void playButtonPausesAndResumes() {
        PlayerActivity player = playing(1);
        // The bottom bar's button pauses and the full player's button resumes, so both bars act on
        // the same service state.
        player.playBottomButton.performClick();
        Device.settle();
        assertEquals(StreamService.PlaybackState.Paused, StreamService.playbackState);
        assertFalse(StreamService.mediaPlayer.isPlaying());
        // Pausing releases the wake lock, and resuming takes it again.
        assertFalse(StreamService.wakeLock.isHeld());
        player.playFullButton.performClick();
        Device.settle();
        assertEquals("Morning", title());
        assertTrue(StreamService.wakeLock.isHeld());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbours() {
        PlayerActivity player = playing(1);
        // The earlier lock is kept so that its release can be checked after StreamService.wakeLock
        // moves on with the next song.
        PowerManager.WakeLock first = StreamService.wakeLock;
        player.nextBottomButton.performClick();
        Device.settle();
        // Next from row 1 plays row 2, Night; previous then returns to Morning.
        assertEquals("Night", title());
        assertFalse(first.isHeld());
        player.previousFullButton.performClick();
        Device.settle();
        assertEquals("Morning", title());
    }

    @Test
    public void orderButtonCyclesThroughFourOrders() {
        PlayerActivity player = openPlayer(0);
        String[] toasts = {"Shuffle", "List cycle", "Single cycle", "Order"};
        // Expects playOrder to start sequential; each click moves one step, and its toast names
        // the order just chosen.
        int[] orders = {PlayerSettings.ORDER_SHUFFLE, PlayerSettings.ORDER_LIST_CYCLE,
                PlayerSettings.ORDER_SINGLE_CYCLE, PlayerSettings.ORDER_SEQUENTIAL};
        for (int i = 0; i < 4; i++) {
            player.playOrderButton.performClick();
            assertEquals(orders[i], PlayerSettings.playOrder);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void orderDecidesWhatPlaysWhenASongEnds() {
        playing(0);
        // Evening is 5 s long, so 5.5 s passes its end; in sequential order the next row, Morning,
        // plays.
        wait(5500);
        assertEquals("Morning", title());

        PlayerSettings.playOrder = PlayerSettings.ORDER_LIST_CYCLE;
        // Row 3, Noon (4 s), is the last; under list cycle its end wraps around to Evening, the
        // first row.
        tap(list(PlayerActivity.instance), 3);
        wait(4500);
        assertEquals("Evening", title());

        PlayerSettings.playOrder = PlayerSettings.ORDER_SEQUENTIAL;
        tap(list(PlayerActivity.instance), 3);
        wait(4500);
        // Under sequential order the last song's end stops playback.
        assertNull(title());
    }

    @Test
    public void oneProgressLoopAdvancesOnceAndEndsWithTheScreen() {
        // Built directly so that the test keeps the controller and can later pause, stop and
        // destroy the screen.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class).setup();
        Device.settle();
        tap(list(screen.get()), 0);
        screen.get().nextBottomButton.performClick();
        Device.settle();
        wait(4000);
        // Morning (3 s) ended within the 4 s wait and moved on by one song only; a second advance
        // would have gone past Night.
        assertEquals("Night", title());
        // After the screen is destroyed, Night (6 s) runs out within 6.5 s, yet it stays the
        // current song and nothing plays, so no advance happens once the screen is gone.
        screen.pause().stop().destroy();
        wait(6500);
        assertEquals("Night", StreamService.currentSong.getTitle());
        assertNull(title());
    }

    @Test
    public void aSongThatFailsIsRetriedOnceOnly() {
        // A 3 s file with no preparation delay, scheduled to report an unknown error 500 ms into
        // playback.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 0);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Registered under Morning's path, so only that song fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                new File(music, "Ann Ray/First Light/Morning.wav").getPath()), broken);
        playing(1);
        wait(1200);
        // By 1.2 s Morning has failed once and been retried; this is the retry's player.
        MediaPlayer retried = StreamService.mediaPlayer;
        wait(1500);
        // The retry fails as well, but no new player replaces it, and the wake lock is released.
        assertSame(retried, StreamService.mediaPlayer);
        assertFalse(StreamService.wakeLock.isHeld());
    }

    @Test
    public void queuePopupPlaysTheTappedSong() {
        PlayerActivity player = playing(1);
        player.playlistButton.performClick();
        // The queue holds all four songs; item 2 is Night.
        ListView queue = (ListView) player.playlistPopup.getContentView().findViewById(R.id.listView1);
        assertEquals(4, queue.getAdapter().getCount());
        // A null view is enough because the click reaches the item-click listener by position and
        // id.
        queue.performItemClick(null, 2, 2);
        Device.settle();
        assertEquals("Night", title());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        PlayerActivity player = playing(0);
        // Tapping the bottom bar opens the full player, where the seek bar can be touched.
        player.findViewById(R.id.relBottomPlayerBar).performClick();
        Device.settle();
        touch(player.seekBar, MotionEvent.ACTION_DOWN, player.seekBar.getWidth() / 2f, player.seekBar.getHeight() - 1);
        touch(player.seekBar, MotionEvent.ACTION_UP, player.seekBar.getWidth() / 2f, player.seekBar.getHeight() - 1);
        Device.settle();
        // Down and up at the middle of the bar give progress 50; Evening's 5000 ms then seeks to
        // 2500 ms, give or take 20.
        assertEquals(50, player.seekBar.getProgress());
        assertEquals(2500, StreamService.mediaPlayer.getCurrentPosition(), 20);
    }

    @Test
    public void swipeOnTheFullPlayerPlaysNextOrPrevious() {
        PlayerActivity player = playing(1);
        player.findViewById(R.id.relBottomPlayerBar).performClick();
        Device.settle();
        swipe(player.fullPlayer, 0.8f, 0.2f);
        // A right-to-left swipe over 60% of the width first shows the next title in the hint,
        // before the settle plays it.
        assertEquals(View.VISIBLE, player.swipeHintText.getVisibility());
        assertEquals("Night", player.swipeHintText.getText().toString());
        Device.settle();
        assertEquals("Night", title());
        // A left-to-right swipe goes back to the previous song.
        swipe(player.fullPlayer, 0.2f, 0.8f);
        Device.settle();
        assertEquals("Morning", title());
    }

    @Test
    public void shakeChangesTheSongOnlyWhenEnabled() {
        PlayerActivity player = playing(1);
        // Shake is off by default, so this swing changes nothing.
        shake(player, 15, 2);
        assertEquals("Morning", title());
        PlayerSettings.setShakeEnabled(player, true);
        // Right after enabling, a 2-to-15 swing leaves Morning playing; after that, 15-to-2 moves
        // to Night and 2-to-15 goes back to Morning.
        shake(player, 2, 15);
        assertEquals("Morning", title());
        shake(player, 15, 2);
        assertEquals("Night", title());
        shake(player, 2, 15);
        assertEquals("Morning", title());
    }

    @Test
    public void leavingWhilePlayingShowsANotificationWhoseButtonsWork() {
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class).setup();
        Device.settle();
        tap(list(screen.get()), 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaving the screen while a song plays posts exactly one notification, id 13, with an
        // expanded layout.
        screen.pause().stop();
        Device.settle();
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getNotification(13).bigContentView != null);

        // Each action is delivered by starting NotificationService with it; next and previous move
        // by one row.
        notificationButton(NotificationService.actionNext);
        assertEquals("Night", title());
        notificationButton(NotificationService.actionPrevious);
        assertEquals("Morning", title());
        // Play/pause toggles, so the first call pauses and the second resumes Morning.
        notificationButton(NotificationService.actionPlayPause);
        assertEquals(StreamService.PlaybackState.Paused, StreamService.playbackState);
        notificationButton(NotificationService.actionPlayPause);
        assertEquals("Morning", title());

        // Returning to the screen removes the notification; the screen is then left again before
        // Exit is sent.
        screen.start().resume();
        Device.settle();
        assertEquals(0, shadowOf(notifications).size());
        screen.pause().stop();
        Device.settle();
        notificationButton(NotificationService.actionExit);
        // Exit leaves StreamService.mediaPlayer null and clears the notification.
        assertNull(StreamService.mediaPlayer);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aCallPausesAndItsEndResumes() {
        playing(1);
        // Ringing pauses the song, and idle afterwards resumes the same one.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(StreamService.PlaybackState.Paused, StreamService.playbackState);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Morning", title());
    }

    private static void phoneState(String state) {
        // Sent app-wide with the phone state as an extra; settle then lets the receivers run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        Device.settle();
    }

    private static void notificationButton(String action) {
        Context context = RuntimeEnvironment.getApplication();
        // An explicit intent naming NotificationService, with the action and no data.
        context.startService(new Intent(action, null, context, NotificationService.class));
        Device.settle();
    }

    private static void shake(PlayerActivity player, float fromX, float toX) {
        // Sends two readings in a row, x at fromX and then toX, with y 0 and z 9.8 for gravity.
        SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[]{fromX, toX}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build());
        }
        Device.settle();
    }

    private static void swipe(View view, float fromX, float toX) {
        // Both touches use the same y, 15% down the view.
        float y = view.getHeight() * 0.15f;
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * fromX, y);
        // Only a down and an up are sent, with no move events between them.
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * toX, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // dispatchTouchEvent has already handled the event when it returns, so the event can go
        // back to the pool.
        event.recycle();
    }
}
