/*
 * Static MediaStore queries through the context's content resolver. Song lists come back as
 * SongItems built by readSongs, whether from the media table or from a playlist's members. Album,
 * artist and playlist lists map fixed projection columns by position. Playlist edits go through
 * the playlists table and each playlist's members URI. countMembers is shared by listing and
 * appending, so a new member's play order follows the current member count.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Reads the device's songs, albums, artists and playlists from MediaStore, and edits playlists.
 * An id of -1 means "all".
 */
public class MediaRepository {

    /**
     * Selection that matches one playlist row by its id, used by rename and delete.
     */
    private static final String BY_ID = MediaStore.Audio.Playlists._ID + " = ?";

    public static ArrayList<SongItem> getSongs(Context context, int albumId) {
        // Keeps only music files, so other audio such as ringtones is left out. With albumId -1
        // there is no album filter.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] selectionArgs = null;
        if (albumId != -1) {
            selection += " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
            selectionArgs = new String[]{String.valueOf(albumId)};
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
        // The media table's own _ID becomes the song id here, sorted by title.
        return readSongs(cursor, MediaStore.Audio.Media._ID);
    }

    public static ArrayList<Album> getAlbums(Context context, int artistId) {
        // -1 lists every album; any other id lists only that artist's albums.
        Uri uri = artistId == -1 ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI : MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
        ArrayList<Album> albums = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The column indexes follow the projection order: id, album, artist, song count.
            albums.add(new Album(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        }
        cursor.close();
        return albums;
    }

    public static ArrayList<MediaItem> getArtists(Context context) {
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Artists.ARTIST + " ASC");
        ArrayList<MediaItem> artists = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Each artist's album count is read from NUMBER_OF_ALBUMS.
            artists.add(new MediaItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), null));
        }
        cursor.close();
        return artists;
    }

    public static ArrayList<PlaylistItem> getPlaylists(Context context) {
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Playlists.NAME + " ASC");
        ArrayList<PlaylistItem> playlists = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            // Each playlist's id is passed as a string, and its size is found with one extra count
            // query per playlist.
            playlists.add(new PlaylistItem(String.valueOf(id), cursor.getString(1), countMembers(context, id)));
        }
        cursor.close();
        return playlists;
    }

    /**
     * songs may be null for an empty playlist.
     */
    public static void createPlaylist(Context context, String name, ArrayList<SongItem> songs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // DATE_ADDED is stored in seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (songs != null) {
            // The new playlist's id is read from the end of the URI that the insert returns.
            int playlistId = (int) ContentUris.parseId(uri);
            for (SongItem song : songs) {
                // Each append counts the current members again, so songs added to a new playlist
                // get play orders 1, 2, 3 and so on, in list order.
                addSongToPlaylist(context, playlistId, String.valueOf(song.getId()));
            }
        }
    }

    public static void renamePlaylist(Context context, int playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Changes only the name of the row whose id matches; its members are left untouched.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, BY_ID, new String[]{String.valueOf(playlistId)});
    }

    public static void deletePlaylist(Context context, int playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, BY_ID, new String[]{String.valueOf(playlistId)});
    }

    /**
     * Appends the song after the playlist's current members.
     */
    public static void addSongToPlaylist(Context context, int playlistId, String songId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        // One more than the current member count. For example, a playlist with 4 members gives the
        // new song play order 5.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, countMembers(context, playlistId) + 1);
        context.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), values);
    }

    public static ArrayList<SongItem> getPlaylistSongs(Context context, int playlistId) {
        // -1 stands for all songs, the same list getSongs returns with no album filter.
        if (playlistId == -1) {
            return getSongs(context, -1);
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        // Uses AUDIO_ID as the id column, so each SongItem carries the song's media id and not the
        // id of its membership row.
        return readSongs(cursor, MediaStore.Audio.Playlists.Members.AUDIO_ID);
    }

    private static int countMembers(Context context, int playlistId) {
        // Only the _ID column is asked for, because the row count is all that is used.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Builds one SongItem per row, as AddSongToPlaylistFragment does: the title is the display
     * name less its extension, and the album field holds the file path. Closes the cursor.
     */
    private static ArrayList<SongItem> readSongs(Cursor cursor, String idColumn) {
        ArrayList<SongItem> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            int lastDotIndex = displayName.lastIndexOf('.');
            // A dot at index 0 or no dot keeps the whole name. For example, "track.mp3" becomes
            // "track" and ".hidden" stays as it is.
            if (lastDotIndex > 0) {
                displayName = displayName.substring(0, lastDotIndex);
            }
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            songs.add(new SongItem(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)),
                    displayName,
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                    "content://media/external/audio/albumart/" + albumId,
                    false));
        }
        cursor.close();
        return songs;
    }
}
