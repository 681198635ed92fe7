/*
 * Runs as a JUnit test so that Robolectric can host the app. It picks or creates a music folder
 * and hands it to Device.install, then starts HomeActivity through its lifecycle. Device.settle is
 * called before anything is read from the screen. Only then is the view tree walked for texts and
 * drawn into a bitmap. The order matters: the folder is installed before the activity starts, so
 * the activity starts with it already in place.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import national.communication.musicplayer.MusicPlayerRadio.activities.HomeActivity;

/**
 * The start: runs HomeActivity under Robolectric with the device stand-ins, the media library
 * scanned from -Dmusic=FOLDER (or a small made-up one), prints the texts the screen shows and
 * writes its screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        // Without -Dmusic, two files are written under target/sample-music; a given folder is used
        // as it is, and nothing is written into it.
        File folder = music != null ? new File(music) : new File("target/sample-music");
        if (music == null) {
            Device.writeSong(new File(folder, "Sample Artist/Sample Album/First Song.wav"), 3);
            Device.writeSong(new File(folder, "Sample Artist/Sample Album/Second Song.wav"), 4);
        }
        Device.install(folder);
        // setup() runs create, start, postCreate, resume and visible, so the decor view is
        // attached and laid out before it is measured below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();
        View screen = home.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap matches the decor view's laid-out size; ARGB_8888 keeps an alpha channel for
        // the PNG.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first, in child order. A TextView prints only if isShown, which also requires every
     * ancestor to be visible. Buttons are TextViews, so their labels print too. Views that are
     * neither TextViews nor ViewGroups print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
