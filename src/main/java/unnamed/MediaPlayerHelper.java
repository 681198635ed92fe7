package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Creates the activity's own MediaPlayer when the device has audio output.
 */
public class MediaPlayerHelper {

    public static boolean isAvailable(Context context) {
        return context.getSystemService(Context.AUDIO_SERVICE) != null;
    }

    public static MediaPlayer create(Context context) {
        return new MediaPlayer();
    }
}
