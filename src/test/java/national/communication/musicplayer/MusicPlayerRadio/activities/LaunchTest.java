package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import national.communication.musicplayer.MusicPlayerRadio.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends PlayerScreen {

    @Test
    public void chosenSectionOpensWithTheDevicesSongs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
        device.Device.settle();
        View root = player.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/player.png"));
        assertEquals(Arrays.asList("Second Wind", "First Light", "Blue Side"), rows(list(player), R.id.txtArtistName));
    }
}
