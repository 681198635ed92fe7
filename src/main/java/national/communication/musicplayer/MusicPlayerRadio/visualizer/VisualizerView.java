/*
 * Draws audio visualizations for a MediaPlayer into an offscreen bitmap that fades a little on
 * each frame. linkPlayer attaches an android Visualizer to the player's audio session; its
 * waveform and FFT callbacks store the latest bytes and invalidate the view. onDraw then wraps
 * those bytes in AudioData and FFTData, hands them to every registered Renderer, applies the fade
 * and copies the buffer to the screen. The Visualizer sits in a static field, so linking any
 * instance releases the one linked before.
 */
package national.communication.musicplayer.MusicPlayerRadio.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import unnamed.AudioData;
import unnamed.FFTData;
import unnamed.Renderer;

/**
 * A class that draws visualizations of data received from a
 * {@link Visualizer.OnDataCaptureListener#onWaveFormDataCapture } and
 * {@link Visualizer.OnDataCaptureListener#onFftDataCapture }
 */
public class VisualizerView extends View {
    /**
     * The latest captures, null until the first callback; each callback replaces the array.
     */
    private byte[] mBytes;
    private byte[] mFFTBytes;
    private Rect mRect = new Rect();

    private Set<Renderer> mRenderers;
    /**
     * Created on the first draw at the canvas size and kept for later frames, so drawings
     * accumulate.
     */
    Bitmap bufferBitmap;
    Canvas bufferCanvas;

    private Paint mFlashPaint = new Paint();
    private Paint mFadePaint = new Paint();
    public static Visualizer visualizer;

    /**
     * When true, the next draw lays the flash paint once and resets it.
     */
    boolean mFlash = false;

    public VisualizerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context)
    {
        this(context, null, 0);
    }

    private void init() {
        mBytes = null;
        mFFTBytes = null;

        // White at alpha 122 of 255, about half strength.
        mFlashPaint.setColor(Color.argb(122, 255, 255, 255));
        mFadePaint.setColor(Color.argb(238, 255, 255, 255)); // Adjust alpha to
        // change how
        // quickly
        // previously
        // rendered content
        // fades
        mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // A HashSet keeps a renderer added twice only once, and its iteration order is not
        // defined.
        mRenderers = new HashSet<Renderer>();
    }
    /**
     * Links the visualizer to a player
     * @param player - MediaPlayer instance to link to
     */
    public void linkPlayer(MediaPlayer player) {
        // A null player only prints a stack trace; nothing gets linked.
        if(player==null) {
            try {
                throw new NullPointerException("Cannot link to null MediaPlayer");
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Create the Visualizer object and attach it to our media player, releasing the one
            // linked before.
            if (visualizer != null) visualizer.release();
            visualizer = new Visualizer(player.getAudioSessionId());
            // Index 1 of the range is the largest capture size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Captures at half the maximum rate, with both waveform and FFT turned on.
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        @Override
                        public void onWaveFormDataCapture(Visualizer visualizer,
                                                          byte[] bytes, int samplingRate) {
                            setWaveform(bytes);
                        }

                        @Override
                        public void onFftDataCapture(Visualizer visualizer,
                                                     byte[] bytes, int samplingRate) {
                            setFft(bytes);
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, true);
            visualizer.setEnabled(true);

            // Replaces any completion listener already on the player, so capture stops when the
            // track ends.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener () {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    visualizer.setEnabled(false);
                }
            });
        }
    }
    public void addRenderer(Renderer renderer) {
        // Null renderers are ignored.
        if (renderer != null)
            mRenderers.add(renderer);
    }
    public void clearRenderers() {
        mRenderers.clear();
    }

    /**
     * Pass data to the visualizer. Typically this will be obtained from the
     * Android Visualizer.OnDataCaptureListener call back. See
     * {@link Visualizer.OnDataCaptureListener#onWaveFormDataCapture }
     */
    public void setWaveform(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    /**
     * Pass FFT data to the visualizer. Typically this will be obtained from the
     * Android Visualizer.OnDataCaptureListener call back. See
     * {@link Visualizer.OnDataCaptureListener#onFftDataCapture }
     */
    public void setFft(byte[] bytes)
    {
        mFFTBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Renderers draw into the view's current bounds.
        mRect.set(0, 0, getWidth(), getHeight());
        if(bufferBitmap==null)
            bufferBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        if(bufferCanvas==null)
            bufferCanvas = new Canvas(bufferBitmap);

        if (mBytes != null)
        {
            AudioData rawAudio = new AudioData(mBytes);
            for (Renderer r : mRenderers) {
                r.renderWaveform(bufferCanvas, rawAudio, mRect);
            }
        }

        if (mFFTBytes != null)
        {
            FFTData fftAudio = new FFTData(mFFTBytes);
            for (Renderer r : mRenderers)
                r.renderFft(bufferCanvas, fftAudio, mRect);
        }

        // The fade comes after the renderers, so each new frame is already dimmed once and older
        // frames keep darkening.
        bufferCanvas.drawPaint(mFadePaint);
        if (mFlash)
        {
            mFlash = false;
            bufferCanvas.drawPaint(mFlashPaint);
        }

        // An identity matrix draws the buffer at the origin, unscaled.
        canvas.drawBitmap(bufferBitmap, new Matrix(), null);
    }

}
