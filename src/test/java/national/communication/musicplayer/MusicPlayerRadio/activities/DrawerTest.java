/*
 * Robolectric tests of the player's navigation drawer, driven through the real PlayerActivity.
 * Each test opens the player with openPlayer and taps drawer rows by position. It then checks the
 * outcome: the fragment placed in the container, the intents started for the store rows, and the
 * visualizer dialog and shake switch on the screen behind row 6. Those settings must be stored and
 * shown again on a later visit. Drawer opening and closing is checked only after animate, because
 * the slide finishes only as frames are drawn.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import unnamed.PlayerSettings;
import unnamed.PlaylistFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends PlayerScreen {

    private static RecyclerView drawer(PlayerActivity player) {
        // The drawer list is the RecyclerView that find locates inside the navigationDrawer
        // fragment's view.
        return find(player.navigationDrawer.getView(), RecyclerView.class);
    }

    /**
     * Draws a second of frames, which is what moves the drawer.
     */
    private static void animate(PlayerActivity player) {
        View root = player.getWindow().getDecorView();
        // One bitmap of the window's size is reused for every frame; only the drawing matters, not
        // the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each advance the main looper clock by 960 ms, with one draw after
        // each step.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
        Device.settle();
    }

    @Test
    public void drawerTapOpensItsSectionAndTheDrawerStopsOpeningOnceOpenedByHand() {
        PlayerActivity player = openPlayer(0);
        // A first launch shows the drawer open.
        assertTrue(player.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Eleven rows. Position 4 opens the playlists section, 6 the settings screen, and 7 to 9
        // the store links, as the tests below rely on.
        assertEquals(11, drawer(player).getAdapter().getItemCount());
        tap(drawer(player), 4);
        animate(player);
        assertFalse(player.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaylistFragment);
        // Closing the drawer by a tap does not stop it opening, so a fresh player still starts
        // with it open.
        assertTrue(openPlayer(0).drawerLayout.isDrawerOpen(GravityCompat.START));

        // Opening it by hand and letting the slide finish is what makes the next launch start with
        // it closed.
        player.drawerLayout.openDrawer(GravityCompat.START);
        animate(player);
        assertTrue(player.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(openPlayer(0).drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void rateShareAndMoreAppsHandOnToTheStore() {
        PlayerActivity player = openPlayer(0);
        // label scrolls each row into view first, because rows off screen have no view to read.
        assertEquals(Arrays.asList("Rate Us", "Share", "More Apps"), Arrays.asList(label(player, 7), label(player, 8), label(player, 9)));
        tap(drawer(player), 7);
        Intent rate = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is a market: URI naming this app's own package.
        assertEquals("market://details?id=" + player.getPackageName(), rate.getDataString());
        tap(drawer(player), 8);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // ACTION_CHOOSER carries the actual send intent in EXTRA_INTENT; its text is the same
        // market link that Rate Us opens.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(rate.getDataString(), shared.getStringExtra(Intent.EXTRA_TEXT));
        tap(drawer(player), 9);
        Intent more = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the prefix is checked; the publisher after pub: is not part of the assertion.
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));
    }

    private static String label(PlayerActivity player, int position) {
        // findViewByPosition returns null for a row that is not laid out, so the list is scrolled
        // and settled before the lookup.
        drawer(player).scrollToPosition(position);
        Device.settle();
        return ((android.widget.TextView) drawer(player).getLayoutManager().findViewByPosition(position)).getText().toString();
    }

    @Test
    public void settingsSaveTheVisualizerPickAndPreselectItNextTime() {
        PlayerActivity player = openPlayer(0);
        tap(drawer(player), 6);
        player.findViewById(R.id.relChangePlayerVisualizer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Six entries, as many as PlayerSettings.visualizerNames, with the first checked while
        // nothing has been chosen yet.
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, PlayerSettings.visualizerMode);
        // The pick is stored in the pipmusicplayer preferences under visulaizerPosition, separate
        // from the JsonData file that PlayerSettings reads.
        assertEquals(2, player.getSharedPreferences("pipmusicplayer", Context.MODE_PRIVATE).getInt("visulaizerPosition", -1));

        // Resetting the in-memory mode shows that the next dialog takes its checked row from the
        // stored value, not from visualizerMode.
        PlayerSettings.visualizerMode = 0;
        player.findViewById(R.id.relChangePlayerVisualizer).performClick();
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void shakeSwitchShowsAndTogglesTheSetting() {
        PlayerActivity player = openPlayer(0);
        tap(drawer(player), 6);
        Switch shake = (Switch) player.findViewById(R.id.toggleButton);
        // Off at first, since isShakeEnabled reads false when nothing is stored.
        assertFalse(shake.isChecked());
        shake.performClick();
        assertTrue(PlayerSettings.isShakeEnabled(player));
        assertTrue(shake.isChecked());
        // Opening settings again must still show the switch checked, read back from the stored
        // setting.
        tap(drawer(player), 6);
        assertTrue(((Switch) player.findViewById(R.id.toggleButton)).isChecked());
        ((Switch) player.findViewById(R.id.toggleButton)).performClick();
        assertFalse(PlayerSettings.isShakeEnabled(player));
    }
}
