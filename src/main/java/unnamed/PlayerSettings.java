package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import national.communication.musicplayer.MusicPlayerRadio.R;

/**
 * State shared by the player's screens and services: the play queue, the play order, the
 * visualizer choice, the photo frame resources and the stored preferences.
 */
public class PlayerSettings {

    /**
     * The play order button steps a value v to the constant it lists for v, so these values make
     * it run sequential, shuffle, list cycle, single cycle and back to sequential.
     */
    public static final int ORDER_SINGLE_CYCLE = 0;
    public static final int ORDER_SEQUENTIAL = 1;
    public static final int ORDER_SHUFFLE = 2;
    public static final int ORDER_LIST_CYCLE = 3;

    public static ArrayList<SongItem> songs = new ArrayList<SongItem>();
    public static int playOrder = ORDER_SEQUENTIAL;
    public static int playlistId;
    public static int visualizerMode;
    public static int drawerPosition = 0;
    public static int defaultSection = 0;
    public static String[] visualizerNames = {"Bar", "Wave", "Circle", "Dual Line", "All", "None"};

    public static int[] frameIds = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    public static int[] frameMasks = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3};
    public static int[] cellIcons = {R.drawable.cell_frame_1, R.drawable.cell_frame_2, R.drawable.cell_frame_3};
    public static int[] backgroundIds = {R.drawable.background_1, R.drawable.background_2, R.drawable.background_3};
    public static int[] secondCellIcons = {R.drawable.cell_background_1, R.drawable.cell_background_2, R.drawable.cell_background_3};

    public static String skinDir = Environment.getExternalStorageDirectory() + File.separator
            + "MusicPlayerRadio" + File.separator + "skin" + File.separator;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("JsonData", Context.MODE_PRIVATE);
    }

    public static String getSkinPath(Context context) {
        return prefs(context).getString("skinPath", null);
    }

    public static void setSkinPath(Context context, String path) {
        prefs(context).edit().putString("skinPath", path).commit();
    }

    public static boolean isShakeEnabled(Context context) {
        return prefs(context).getBoolean("shake", false);
    }

    public static void setShakeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("shake", enabled).commit();
    }

    public static String getListMode(Context context) {
        return prefs(context).getString("listMode", null);
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Minutes and seconds, e.g. 125000 ms gives "2:05"; an unknown (negative) time gives "0:00".
     */
    public static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(int ms) {
        return formatTime(ms);
    }

    public static void notifyGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
