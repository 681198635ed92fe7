/*
 * Robolectric tests of the player's four library sections, opened with openPlayer at index 0
 * (songs), 1 (artists), 2 (albums) and 3 (folders) and read row by row with rows. The expected
 * texts follow from the music folder: Ann Ray has First Light (Morning, Noon) and Second Wind
 * (Evening), and Bo Lin has Blue Side (Night). Each test checks the listed texts, the search
 * filter, and tapping into the level below. Some also check that back returns to the list fragment
 * above.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.services.StreamService;
import unnamed.AlbumListFragment;
import unnamed.ArtistListFragment;
import unnamed.FolderListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends PlayerScreen {

    private static List<String> sorted(List<String> texts) {
        // Sorts in place and returns the same list, for checks that do not depend on row order.
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void allSongsWithSearchPlayTheFilteredRow() {
        PlayerActivity player = openPlayer(0);
        // Songs are in title order, and the artist column lines up with them row by row; for
        // example, Night is Bo Lin's.
        assertEquals(Arrays.asList("Evening", "Morning", "Night", "Noon"), rows(list(player), R.id.txtSongTitle));
        assertEquals(Arrays.asList("Ann Ray", "Ann Ray", "Bo Lin", "Ann Ray"), rows(list(player), R.id.txtArtistTitle));
        // Upper-case NO still finds Noon, so the match ignores case; no other title contains no.
        search(player, "NO");
        assertEquals(Arrays.asList("Noon"), rows(list(player), R.id.txtSongTitle));
        // Row 0 of the filtered list is Noon, not Evening, so a tap plays from the filtered rows.
        tap(list(player), 0);
        assertEquals("Noon", StreamService.currentSong.getTitle());
        search(player, "");
        // Clearing the search brings back all four songs.
        assertEquals(4, list(player).getAdapter().getItemCount());
    }

    @Test
    public void artistOpensItsAlbumsThenAnAlbumItsSongsAndBackReturns() {
        PlayerActivity player = openPlayer(1);
        assertEquals(Arrays.asList("Ann Ray", "Bo Lin"), rows(list(player), R.id.txtArtistName));
        // Ann Ray has two albums and Bo Lin one, and the word stays Albums for a count of 1.
        assertEquals(Arrays.asList("2 Albums", "1 Albums"), rows(list(player), R.id.txtNoofAlbums));
        search(player, "bo");
        assertEquals(Arrays.asList("Bo Lin"), rows(list(player), R.id.txtArtistName));
        search(player, "");
        tap(list(player), 0);
        // Albums of Ann Ray in name order; row 1, Second Wind, holds only Evening.
        assertEquals(Arrays.asList("First Light", "Second Wind"), rows(list(player), R.id.txtAlbumName));
        tap(list(player), 1);
        assertEquals(Arrays.asList("Evening"), rows(list(player), R.id.txtSongTitle));
        // Each back press goes up one level: songs to albums, then albums to artists.
        player.onBackPressed();
        Device.settle();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlbumListFragment);
        player.onBackPressed();
        Device.settle();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ArtistListFragment);
    }

    @Test
    public void albumsWithSearchOpenTheAlbumsSongs() {
        PlayerActivity player = openPlayer(2);
        assertEquals(Arrays.asList("Blue Side", "First Light", "Second Wind"), rows(list(player), R.id.txtAlbumName));
        assertEquals(Arrays.asList("Bo Lin", "Ann Ray", "Ann Ray"), rows(list(player), R.id.txtAlbumArtist));
        // First Light has two songs; the other two albums have one each.
        assertEquals(Arrays.asList("1 Songs", "2 Songs", "1 Songs"), rows(list(player), R.id.txtNoofSongs));
        search(player, "light");
        // light matches only First Light, so row 0 is that album, with Morning and Noon.
        tap(list(player), 0);
        assertEquals(Arrays.asList("Morning", "Noon"), rows(list(player), R.id.txtSongTitle));
    }

    @Test
    public void foldersComeFromTheSongsPathsAndOpenTheirFiles() {
        PlayerActivity player = openPlayer(3);
        // Folder rows show the album directory's name, and in the second text the path of its
        // artist directory, ending in a slash.
        assertEquals(Arrays.asList("Second Wind", "First Light", "Blue Side"), rows(list(player), R.id.txtArtistName));
        String annRay = new File(music, "Ann Ray").getPath() + "/";
        assertEquals(Arrays.asList(annRay, annRay, new File(music, "Bo Lin").getPath() + "/"),
                rows(list(player), R.id.txtNoofAlbums));
        tap(list(player), 1);
        // Inside a folder, rows show file names with their extensions.
        assertEquals(Arrays.asList("Morning.wav", "Noon.wav"), sorted(rows(list(player), R.id.txtSongTitle)));
        search(player, "noon");
        tap(list(player), 0);
        // For a song opened from a folder, getAlbum returns the file's full path.
        assertEquals(new File(music, "Ann Ray/First Light/Noon.wav").getPath(), StreamService.currentSong.getAlbum());
        player.onBackPressed();
        Device.settle();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FolderListFragment);
    }
}
