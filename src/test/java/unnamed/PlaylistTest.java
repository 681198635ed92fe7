/*
 * Tests the playlist screen, which section 4 shows. Playlists are created through MediaRepository
 * before the player opens, and the player is then driven the way a person would. Adding a playlist
 * goes through the interstitial. The InterstitialAd shown here counts as loaded after loadAd, and
 * its show() clears that flag and calls onAdClosed at once, so the name dialog follows straight
 * away. The other tests cover refusing an empty name, renaming and deleting from a long-press
 * menu, playing a playlist's songs, and adding ticked songs.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerScreen;
import national.communication.musicplayer.MusicPlayerRadio.services.StreamService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends PlayerScreen {

    private static Fragment shown(PlayerActivity player) {
        return player.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static EditText nameField(android.app.Dialog dialog) {
        // The first EditText in the dialog's window is taken as its name field.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Types the name in the latest name dialog and presses OK.
     */
    private static void enterName(String name) {
        // The latest dialog must be the support AlertDialog, or this cast fails.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        nameField(dialog).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    private PlayerActivity playlists(String... names) {
        for (String name : names) {
            // The playlists are created with a null song list and before openPlayer, so the first
            // load lists them.
            MediaRepository.createPlaylist(RuntimeEnvironment.getApplication(), name, null);
        }
        // Section 4 opens the player with a PlaylistFragment in its container, as the casts below
        // rely on.
        return openPlayer(4);
    }

    @Test
    public void addButtonOpensTheNameDialogAfterTheAdClosesAndAddsThePlaylist() {
        PlayerActivity player = playlists();
        PlaylistFragment fragment = (PlaylistFragment) shown(player);
        InterstitialAd ad = fragment.interstitialAd;
        assertTrue(ad.isLoaded());
        fragment.addButton.performClick();
        assertFalse(ad.isLoaded());
        // Showing the ad clears its loaded flag, and the fragment then holds a new InterstitialAd
        // in its place.
        assertNotSame(ad, fragment.interstitialAd);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterName("Road trip");
        assertEquals(Arrays.asList("Road trip"), rows(list(player), R.id.txtArtistName));
    }

    @Test
    public void anEmptyNameIsRefused() {
        PlayerActivity player = playlists();
        ((PlaylistFragment) shown(player)).addButton.performClick();
        enterName("");
        // An empty name gives this toast and creates no playlist.
        assertEquals("Enter Playlist Name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MediaRepository.getPlaylists(player).size());
    }

    @Test
    public void longPressRenamesAPlaylistFromItsCurrentName() {
        PlayerActivity player = playlists("Road", "Home");
        // The "ro" search leaves Road at position 0 for the long press.
        search(player, "ro");
        longPress(list(player), 0);
        // Menu item 1 is rename, and its dialog opens with the current name filled in.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.settle();
        assertEquals("Road", nameField(ShadowDialog.getLatestDialog()).getText().toString());
        enterName("Highway");
        // After the rename, both playlists are listed again.
        assertEquals(Arrays.asList("Highway", "Home"), rows(list(player), R.id.txtArtistName));
    }

    @Test
    public void removeAsksToConfirmThenDeletes() {
        PlayerActivity player = playlists("Road", "Home");
        // Position 1 holds Road, since Home is what remains once the deletion is confirmed with
        // menu item 2.
        longPress(list(player), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Device.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(Arrays.asList("Home"), rows(list(player), R.id.txtArtistName));
    }

    @Test
    public void aPlaylistShowsItsOwnSongsWhichPlay() {
        ArrayList<SongItem> songs = MediaRepository.getSongs(RuntimeEnvironment.getApplication(), -1);
        MediaRepository.createPlaylist(RuntimeEnvironment.getApplication(), "Night drive",
                new ArrayList<SongItem>(Arrays.asList(songs.get(3), songs.get(2))));
        PlayerActivity player = playlists("Empty");
        // Night drive sits at row 1, after Empty, and its rows keep the order the songs were given
        // in.
        tap(list(player), 1);
        assertEquals(Arrays.asList("Noon", "Night"), rows(list(player), R.id.txtSongTitle));
        tap(list(player), 1);
        assertEquals("Night", StreamService.currentSong.getTitle());
        assertTrue(StreamService.mediaPlayer.isPlaying());
    }

    @Test
    public void tickedSongsAreAddedToThePlaylist() {
        PlayerActivity player = playlists("Road");
        tap(list(player), 0);
        player.findViewById(R.id.addSongToPlaylist).performClick();
        Device.settle();
        // The picker lists all four songs, whichever playlist is open.
        assertEquals(Arrays.asList("Evening", "Morning", "Night", "Noon"), rows(list(player), R.id.txtSongTitle));
        View done = player.findViewById(R.id.rippleDone);
        tap(list(player), 1);
        assertTrue(((CheckBox) list(player).getChildAt(1).findViewById(R.id.imgAddSongToList)).isChecked());
        assertEquals(View.VISIBLE, list(player).getChildAt(1).findViewById(R.id.selected_overlay).getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        // Tapping a row again unticks it, and done hides once nothing is ticked.
        tap(list(player), 1);
        assertEquals(View.GONE, done.getVisibility());
        tap(list(player), 3);
        tap(list(player), 0);
        done.performClick();
        Device.settle();
        assertTrue(shown(player) instanceof PlaylistSongsFragment);
        // Noon was tapped before Evening, yet the playlist holds them in the picker's order.
        assertEquals(Arrays.asList("Evening", "Noon"), rows(list(player), R.id.txtSongTitle));

        player.findViewById(R.id.addSongToPlaylist).performClick();
        Device.settle();
        tap(list(player), 0);
        tap(list(player), 1);
        player.findViewById(R.id.rippleDone).performClick();
        Device.settle();
        // Rows 0 and 1 are Evening and Morning, and Morning is appended while Evening appears only
        // once.
        assertEquals(Arrays.asList("Evening", "Noon", "Morning"), rows(list(player), R.id.txtSongTitle));
    }
}
