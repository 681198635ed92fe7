/*
 * Writes a bitmap as a lossless PNG into a folder named after the app on external storage, then
 * records that file as the player's skin path through PlayerSettings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import national.communication.musicplayer.MusicPlayerRadio.R;

/**
 * Saves the composed photo as the player's skin. Every save overwrites the same gallery.png.
 */
public class ImageSaver {

    public void saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        // The return value is not checked. If the folder is missing, the stream below throws
        // instead.
        dir.mkdirs();
        File file = new File(dir, "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Reached only when opening the file succeeds. If it throws, the stack trace is
            // printed and the stored skin path stays as it was.
            PlayerSettings.setSkinPath(context, file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
