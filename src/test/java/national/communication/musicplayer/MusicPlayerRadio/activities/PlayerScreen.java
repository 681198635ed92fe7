/*
 * Gives each player test a freshly installed device and the gestures a person makes on the
 * player's lists. Before every test, freshDevice clears the static state the app shares between
 * screens, writes four short WAV songs into a per-test folder and installs them through Device. A
 * test then opens the player on a section and drives it with search, tap and longPress, reading
 * back rows. Each of these waits on Device.settle, so looper tasks and service starts have run
 * before the test looks.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.services.StreamService;
import national.communication.musicplayer.MusicPlayerRadio.visualizer.VisualizerView;
import unnamed.PlayerSettings;
import unnamed.SongItem;

/**
 * Test helper: a fresh device with four songs (two artists, three albums, three folders), the
 * app's shared state reset, and the gestures a person makes on the player's lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerScreen {
    /**
     * JUnit creates this folder anew for each test and deletes it afterwards, so songs and
     * pictures never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File music;

    @Before
    public void freshDevice() throws Exception {
        // The app keeps this state in static fields, and each is set back here so that no test
        // depends on what an earlier one left.
        PlayerSettings.songs = new ArrayList<SongItem>();
        PlayerSettings.playOrder = PlayerSettings.ORDER_SEQUENTIAL;
        PlayerSettings.visualizerMode = 0;
        PlayerActivity.currentSongIndex = 0;
        PlayerActivity.playState = "";
        PlayerActivity.instance = null;
        PlayerActivity.pickedImage = null;
        StreamService.mediaPlayer = null;
        StreamService.playbackState = StreamService.PlaybackState.Retrieving;
        StreamService.notificationVisible = false;
        StreamService.currentSong = new SongItem();
        VisualizerView.visualizer = null;
        HomeActivity.selectedSection = PlayerSettings.defaultSection;
        // The layout is artist/album/file, giving two artists, three albums and songs of 3 to 6
        // seconds. Device.install must come after the writes because it scans the folder.
        music = temp.newFolder("music");
        Device.writeSong(new File(music, "Ann Ray/First Light/Morning.wav"), 3);
        Device.writeSong(new File(music, "Ann Ray/First Light/Noon.wav"), 4);
        Device.writeSong(new File(music, "Ann Ray/Second Wind/Evening.wav"), 5);
        Device.writeSong(new File(music, "Bo Lin/Blue Side/Night.wav"), 6);
        Device.install(music);
    }

    /**
     * The section must be set before the activity is built, since setup() runs its creation and
     * first resume.
     */
    protected PlayerActivity openPlayer(int section) {
        HomeActivity.selectedSection = section;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Device.settle();
        return player;
    }

    protected static void search(PlayerActivity player, String text) {
        // The SearchView is reached through the static toolbar's menu, so the player must already
        // be built. Submit is false, so only the text-change path runs.
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                PlayerActivity.toolbar.getMenu().findItem(R.id.action_search));
        search.setQuery(text, false);
        Device.settle();
    }

    protected RecyclerView list(PlayerActivity player) {
        return find(player.findViewById(R.id.container), RecyclerView.class);
    }

    /**
     * The first view of the given type in the tree under view.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and checks the view itself before its children. It returns
        // null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the given view id in each row the list shows.
     */
    protected List<String> rows(RecyclerView list, int textId) {
        // Only rows currently laid out are children, so off-screen items are missing. Every row
        // must hold a TextView with textId.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected void tap(RecyclerView list, int position) {
        View row = scrollTo(list, position);
        touch(list, row, MotionEvent.ACTION_DOWN);
        touch(list, row, MotionEvent.ACTION_UP);
        Device.settle();
    }

    protected void longPress(RecyclerView list, int position) {
        View row = scrollTo(list, position);
        touch(list, row, MotionEvent.ACTION_DOWN);
        // Idling the main looper past the long-press timeout between down and up lets the
        // long-press callback fire before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(list, row, MotionEvent.ACTION_UP);
        Device.settle();
    }

    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Device.settle();
        // This is null when the position is not laid out after the scroll, and touch then fails on
        // it.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void touch(RecyclerView list, View row, int action) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, and the point is the row's centre. The
        // row's x and y are relative to its parent, the list, which is where the event is
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        // Each event goes back to the pool once dispatched and is not used again.
        event.recycle();
    }
}
