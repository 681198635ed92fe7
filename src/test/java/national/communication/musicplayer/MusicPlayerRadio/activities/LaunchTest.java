/*
 * Follows the path from the home screen into the player. Clicking a home button starts
 * PlayerActivity with an intent, which is captured. That same intent, given to a new
 * PlayerActivity, opens the chosen section. Here it shows the same three folder rows that
 * LibraryTest expects from section 3.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends PlayerScreen {

    @Test
    public void theChosenSectionOpensWithTheDevicesSongs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home layout's root is the first child of the content frame; the click goes to that
        // root's fourth child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());

        // Under Robolectric the started intent is only recorded, so it is replayed into a
        // PlayerActivity built here.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
        Device.settle();
        assertEquals(Arrays.asList("Second Wind", "First Light", "Blue Side"), rows(list(player), R.id.txtArtistName));
    }
}
