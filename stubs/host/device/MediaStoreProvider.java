// Stands in for the device's media provider, which Robolectric lacks. The tests and the start
// register it for the authority "media"; the app's manifest does not.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * An in-memory MediaStore for audio: songs per volume, albums and artists grouped from them,
 * and playlists with their members.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(".wav", ".mp3", ".ogg", ".m4a", ".flac");

    private static final int MEDIA = 0, MEMBERS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/albums", 1);
        MATCHER.addURI("media", "*/audio/artists", 2);
        MATCHER.addURI("media", "*/audio/artists/#/albums", 3);
        MATCHER.addURI("media", "*/audio/playlists", 4);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    /**
     * Per match code: the table, and the column its URI fixes ("volume" takes the URI's first
     * segment, the others the id in its fourth).
     */
    private static final String[][] TARGETS = {
            {"audio", "volume"},
            {"albums", "volume"},
            {"artists", "volume"},
            {"albums", "artist_id"},
            {"playlists", null},
            {"members", "playlist_id"}
    };

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, _display_name TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, _data TEXT, is_music INTEGER, duration INTEGER)",
            "CREATE VIEW albums AS SELECT album_id AS _id, volume, album, artist, artist_id, COUNT(*) AS numsongs FROM audio GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, volume, artist, COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, date_added INTEGER)",
            "CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW member_songs AS SELECT m._id AS _id, audio_id, playlist_id, play_order, title, _display_name, artist, album, album_id, _data FROM members m JOIN audio a ON a._id = m.audio_id"
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * The value the URI gives the match's fixed column.
     */
    private static String key(Uri uri, int match) {
        return uri.getPathSegments().get("volume".equals(TARGETS[match][1]) ? 0 : 3);
    }

    /**
     * The caller's selection and arguments, narrowed to the rows the URI names.
     */
    private static String where(int match, String selection) {
        String column = TARGETS[match][1];
        return column == null ? selection : DatabaseUtils.concatenateWhere(selection, column + " = ?");
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        return TARGETS[match][1] == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{key(uri, match)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        String table = match == MEMBERS ? "member_songs" : TARGETS[match][0];
        return helper.getReadableDatabase().query(table, projection, where(match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
    }

    /**
     * Songs without an artist_id or album_id get one per distinct artist, and per distinct
     * artist and album, within their volume.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        if (TARGETS[match][1] != null) {
            row.put(TARGETS[match][1], key(uri, match));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow(TARGETS[match][0], null, row);
        if (match == MEDIA) {
            db.execSQL("UPDATE audio SET artist_id = (SELECT MIN(_id) FROM audio b WHERE b.volume = audio.volume AND b.artist IS audio.artist) WHERE artist_id IS NULL");
            db.execSQL("UPDATE audio SET album_id = (SELECT MIN(_id) FROM audio b WHERE b.volume = audio.volume AND b.artist IS audio.artist AND b.album IS audio.album) WHERE album_id IS NULL");
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return helper.getWritableDatabase().update(TARGETS[match][0], values, where(match, selection), args(uri, match, selectionArgs));
    }

    /**
     * Deleting a playlist also deletes its members.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(TARGETS[match][0], where(match, selection), args(uri, match, selectionArgs));
        db.delete("members", "playlist_id NOT IN (SELECT _id FROM playlists)", null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Adds every audio file under folder to the external volume, as the device's scanner would:
     * the file's folder names its album and the folder above that its artist.
     */
    public static void scan(Context context, File folder) {
        folder = folder.getAbsoluteFile();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isDirectory()) {
                scan(context, file);
            } else if (dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot).toLowerCase(Locale.ROOT))) {
                ContentValues values = new ContentValues();
                values.put("_display_name", name);
                values.put("title", name.substring(0, dot));
                values.put("_data", file.getPath());
                values.put("album", folder.getName());
                values.put("artist", folder.getParentFile().getName());
                values.put("is_music", 1);
                values.put("duration", duration(file));
                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /**
     * In milliseconds, or 0 for a format javax.sound cannot read.
     */
    private static long duration(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return Math.max(0, (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()));
        } catch (Exception e) {
            return 0;
        }
    }
}
