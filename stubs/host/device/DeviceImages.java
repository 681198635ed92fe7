package device;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the device's image decoding of a picked picture: decodes what the content resolver
 * returns for it, where Robolectric answers with a blank bitmap for any address. A file that isn't
 * a picture gives null, as on a device.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
