package device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for what a device does around the app under Robolectric: its media provider filled by
 * a scan of a folder, its mounted storage, decoding audio (the player is given each file's real
 * duration), its accelerometer, running started services and background tasks, and the image
 * picker answering with a picture.
 */
public class Device {
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /**
     * Registers the media provider, scans the folder into it and lets the player open its files,
     * each with the duration the scan read from it.
     */
    public static void install(File musicFolder) {
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Background work runs at once on the calling thread, so a test sees its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MediaStoreProvider.scan(app, musicFolder);
        Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (songs.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(songs.getInt(1), 0));
        }
        songs.close();
    }

    /**
     * Runs the main looper's due tasks and hands every service start and stop to the real
     * service, until nothing is left.
     */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = app.getNextStartedService();
            Intent stopped = app.getNextStoppedService();
            if (started == null && stopped == null) {
                return;
            }
            if (started != null) {
                service(started).onStartCommand(started, 0, ++startId);
            }
            if (stopped != null) {
                ServiceController<? extends Service> controller = services.remove(serviceClass(stopped));
                if (controller != null) {
                    controller.destroy();
                }
            }
        }
    }

    /**
     * Answers the activity's pending picker request with the given picture.
     */
    public static void pick(Activity activity, File picture) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.fromFile(picture), new FileInputStream(picture));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Writes a silent 8 kHz WAV file of the given length, as a song for the scan to find.
     */
    public static File writeSong(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] silence = new byte[8000 * seconds];
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    private static Service service(Intent intent) {
        Class<? extends Service> type = serviceClass(intent);
        if (!services.containsKey(type)) {
            services.put(type, Robolectric.buildService(type, intent).create());
        }
        return services.get(type).get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
