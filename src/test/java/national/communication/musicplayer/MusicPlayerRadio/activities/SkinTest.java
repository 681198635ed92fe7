/*
 * Drives the player-background flow end to end. A drawer item starts an image picker, and the
 * picked image goes to CropActivity. From there it goes to PIPActivity, where a frame and a
 * background are chosen. Saving writes gallery.png to external storage, records its path as the
 * skin and puts it on the player held in PlayerActivity.instance. Two further tests cover a
 * cancelled or unreadable pick and a save made without the storage permission.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import unnamed.PlayerSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest extends PlayerScreen {

    private File picture() throws Exception {
        // The red 200×150 photo is small enough that the 1000 width checked later cannot be its
        // own size.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = temp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File gallery() {
        // This is where a save is expected to land, and what getSkinPath should then return.
        return new File(Environment.getExternalStorageDirectory(), "Music Player/gallery.png");
    }

    @Test
    public void aPickedPhotoIsFramedAndSavedAsThePlayersBackground() throws Exception {
        PlayerActivity player = openPlayer(0);
        RecyclerView drawer = find(player.navigationDrawer.getView(), RecyclerView.class);
        // Drawer item 5 starts an activity for result, and Device.pick answers that pending
        // request.
        tap(drawer, 5);
        Device.pick(player, picture());
        // The picked image is expected 1000 wide although the photo is 200 wide. The player
        // finishes once it has handed the image on.
        assertEquals(1000, PlayerActivity.pickedImage.getWidth());
        assertTrue(player.isFinishing());

        // The intent the player started is passed as-is to the crop screen, which must show the
        // picked image.
        Intent crop = shadowOf(player).getNextStartedActivity();
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        assertTrue(((ImageView) cropScreen.findViewById(R.id.cropImage)).getDrawable() instanceof BitmapDrawable);
        cropScreen.findViewById(R.id.cropDone).performClick();
        assertTrue(cropScreen.isFinishing());

        Intent frame = shadowOf(cropScreen).getNextStartedActivity();
        PIPActivity pip = Robolectric.buildActivity(PIPActivity.class, frame).setup().get();
        Device.settle();
        assertTrue(pip.backgroundImage.getDrawable() instanceof BitmapDrawable);
        // The first background bitmap is kept so the test can check that choosing a background
        // replaces it.
        Bitmap firstFrame = ((BitmapDrawable) pip.backgroundImage.getDrawable()).getBitmap();
        ((LinearLayout) pip.findViewById(R.id._linearLayout)).getChildAt(1).findViewById(R.id._image).performClick();
        assertEquals(1, pip.selectedFrameIndex);
        ((LinearLayout) pip.findViewById(R.id._linearLayout1)).getChildAt(2).findViewById(R.id._image).performClick();
        assertEquals(2, pip.selectedBgIndex);
        assertFalse(firstFrame.sameAs(((BitmapDrawable) pip.backgroundImage.getDrawable()).getBitmap()));
        assertEquals(View.VISIBLE, pip.frameImage.getVisibility());

        // The permission is granted before the save. Without it, the save takes the path of the
        // last test in this class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(pip).clickMenuItem(R.id.action_save);
        Device.settle();
        assertTrue(gallery().exists());
        assertEquals(gallery().getPath(), PlayerSettings.getSkinPath(pip));
        assertTrue(pip.isFinishing());
        // The result is read from the static PlayerActivity.instance, so the saved skin must reach
        // the player held there.
        Bitmap skin = ((BitmapDrawable) PlayerActivity.instance.skinBackground.getDrawable()).getBitmap();
        assertEquals(pip.photoFrameLayout.getWidth(), skin.getWidth());
    }

    @Test
    public void aCancelledOrUnreadablePickLeavesThePlayerAsItWas() throws Exception {
        PlayerActivity player = openPlayer(0);
        RecyclerView drawer = find(player.navigationDrawer.getView(), RecyclerView.class);
        tap(drawer, 5);
        // A cancelled result carries no data intent.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Opening the full player and pressing back collapses it to GONE rather than finishing,
        // which shows that the player still behaves as before.
        player.findViewById(R.id.relBottomPlayerBar).performClick();
        player.onBackPressed();
        assertEquals(View.GONE, player.fullPlayer.getVisibility());
        assertFalse(player.isFinishing());

        tap(drawer, 5);
        File notes = temp.newFile("notes.txt");
        // The text bytes cannot be decoded as an image, so pickedImage stays null and the player
        // stays open.
        Files.write(notes.toPath(), "not a picture".getBytes());
        Device.pick(player, notes);
        assertNull(PlayerActivity.pickedImage);
        assertFalse(player.isFinishing());
    }

    @Test
    public void withoutTheStoragePermissionSaveAsksForItAndSavesNothing() throws Exception {
        openPlayer(0);
        // The static image is set before PIPActivity is built, so the frame screen has an image
        // without going through the picker and crop screens.
        PlayerActivity.pickedImage = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        PIPActivity pip = Robolectric.buildActivity(PIPActivity.class).setup().get();
        ((LinearLayout) pip.findViewById(R.id._linearLayout1)).getChildAt(0).findViewById(R.id._image).performClick();
        assertEquals(View.GONE, pip.frameImage.getVisibility());
        // The current path is kept so the test can check that the refused save leaves it
        // unchanged.
        String skin = PlayerSettings.getSkinPath(pip);
        shadowOf(pip).clickMenuItem(R.id.action_save);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(pip).getLastRequestedPermission().requestedPermissions);
        assertFalse(gallery().exists());
        assertEquals(skin, PlayerSettings.getSkinPath(pip));
        pip.onBackPressed();
        // Back from the frame screen starts PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(pip).getNextStartedActivity().getComponent().getClassName());
    }
}
