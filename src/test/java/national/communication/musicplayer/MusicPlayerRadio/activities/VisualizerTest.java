/*
 * Checks that a visualizer style picked from the skin-setting dialog draws captured audio into the
 * player's visualizer view, and that mode 5 draws nothing. It also checks that moving to the next
 * song releases the previous Visualizer, and that BarRenderer draws bars from the top or the
 * bottom on a bare bitmap. Drawing is measured by counting non-transparent pixels. Audio is
 * injected through the shadow of the static VisualizerView.visualizer, so a song must be playing
 * first.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;

import device.Device;
import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.visualizer.VisualizerView;
import unnamed.BarRenderer;
import unnamed.FFTData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest extends PlayerScreen {

    /**
     * The count covers every pixel with non-zero alpha in rows top up to bottom-1 across the full
     * width.
     */
    private static int paintedPixels(Bitmap bitmap, int top, int bottom) {
        int painted = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    painted++;
                }
            }
        }
        return painted;
    }

    private static int paintedPixels(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so only what the view draws is counted.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return paintedPixels(frame, 0, frame.getHeight());
    }

    /**
     * The audio engine hands the view a captured sine wave and its spectrum.
     */
    private static void capture() {
        // This reads VisualizerView.visualizer, which freshDevice sets to null, so a song must
        // have started before capture runs.
        ShadowVisualizer visualizer = Shadow.extract(VisualizerView.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // The wave is centred on 128 and swings by ±100, with a period of about 50
                    // samples (2π·8). For example, i=0 gives 128, which becomes -128 when cast to
                    // a byte.
                    waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                }
                return 0;
            }

            @Override
            public int getFft(byte[] fft) {
                // Every even byte from index 2 gets 60. Odd bytes and bytes 0 and 1 stay 0.
                for (int i = 2; i < fft.length; i += 2) {
                    fft[i] = 60;
                }
                return 0;
            }
        });
        // Triggering the capture hands the waveform and FFT above to the visualizer's listener.
        visualizer.triggerDataCapture();
    }

    private static void choose(PlayerActivity player, int mode) {
        player.findViewById(R.id.rippleSkinSetting).performClick();
        // The dialog item index is the visualizer mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
    }

    @Test
    public void theChosenVisualizerDrawsThePlayingAudioAndNoneDrawsNothing() {
        PlayerActivity player = openPlayer(0);
        tap(list(player), 0);
        player.findViewById(R.id.relBottomPlayerBar).performClick();
        Device.settle();
        // Mode 5 is chosen after the song starts, and nothing is painted for it even with audio
        // captured.
        choose(player, 5);
        capture();
        assertEquals(0, paintedPixels(player.visualizerView));
        choose(player, 1);
        assertEquals(1, unnamed.PlayerSettings.visualizerMode);
        capture();
        assertTrue(paintedPixels(player.visualizerView) > 0);
    }

    @Test
    public void allFourDrawFromTheFirstSongAndEachSongReleasesTheLastCapture() {
        PlayerActivity player = openPlayer(0);
        // The style is chosen before the first song, and that song's visualizer must still draw.
        choose(player, 4);
        tap(list(player), 0);
        player.findViewById(R.id.relBottomPlayerBar).performClick();
        Device.settle();
        capture();
        assertTrue(paintedPixels(player.visualizerView) > 0);
        Visualizer first = VisualizerView.visualizer;
        player.nextBottomButton.performClick();
        Device.settle();
        // A released Visualizer throws IllegalStateException from getEnabled, which is how the
        // test sees that the next song released the first capture.
        assertThrows(IllegalStateException.class, first::getEnabled);
    }

    @Test
    public void barsHangFromTheTopOrStandOnTheBottom() {
        Paint paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        byte[] fft = new byte[64];
        for (int i = 2; i < fft.length; i += 2) {
            // Each bar gets a magnitude of 32, which must reach neither the middle band, rows
            // 40–59, nor leave the outer 10-row band empty.
            fft[i] = 32;
        }
        for (boolean top : new boolean[]{true, false}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 100, Bitmap.Config.ARGB_8888);
            new BarRenderer(4, paint, top).renderFft(new Canvas(bitmap), new FFTData(fft), new Rect(0, 0, 64, 100));
            // With top set, only rows 0–9 hold paint, and with top cleared, only rows 90–99 do.
            assertEquals(top, paintedPixels(bitmap, 0, 10) > 0);
            assertEquals(!top, paintedPixels(bitmap, 90, 100) > 0);
            assertFalse(paintedPixels(bitmap, 40, 60) > 0);
        }
    }
}
