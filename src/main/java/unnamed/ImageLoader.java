package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.File;
import java.io.InputStream;

/**
 * Loads an image synchronously on the calling thread: ImageLoader.with(context).load(...)...into(view).
 */
public class ImageLoader {

    private final Context context;
    private String path;
    private int resourceId;
    private int placeholderId;
    private int errorId;
    private boolean centerCrop;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /**
     * A content: or file: URI, or else a file path.
     */
    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader load(File file) {
        this.path = file.getPath();
        return this;
    }

    public ImageLoader loadResource(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ImageLoader placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public ImageLoader error(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public ImageLoader centerCrop() {
        centerCrop = true;
        return this;
    }

    public void into(ImageView view) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Bitmap bitmap = decode();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(drawableId());
        }
    }

    /**
     * Sets the image on the notification's view and posts the notification again so it shows.
     */
    public void into(RemoteViews views, int viewId, int notificationId, Notification notification) {
        Bitmap bitmap = decode();
        if (bitmap != null) {
            views.setImageViewBitmap(viewId, bitmap);
        } else {
            views.setImageViewResource(viewId, drawableId());
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    /**
     * Null for a resource, when nothing was given and when loading fails.
     */
    private Bitmap decode() {
        if (path == null) {
            return null;
        }
        try {
            if (path.startsWith("content:") || path.startsWith("file:")) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The drawable shown when decode gives no bitmap: the loaded resource, the placeholder when
     * nothing was given, otherwise the error drawable or, without one, the placeholder.
     */
    private int drawableId() {
        if (resourceId != 0) {
            return resourceId;
        }
        return path == null || errorId == 0 ? placeholderId : errorId;
    }
}
