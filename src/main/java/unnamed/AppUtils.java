/*
 * Helpers that open the store page, share a store link as plain text, or search the store for the
 * publisher's apps. isConnected checks for an active, connected network, and shouldShowAds relies
 * on that check alone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Store links, sharing and the network check that decides whether banners load.
 */
public class AppUtils {
    /**
     * Used as the publisher term in the store search query.
     */
    private static final String PUBLISHER = "National Communication";

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, storePage(activity)));
    }

    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, storePage(activity).toString());
        activity.startActivity(Intent.createChooser(share, "Share"));
    }

    public static void moreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER)));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which gives false.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Banners load only when a network is connected.
     */
    public static boolean shouldShowAds(Context context) {
        return isConnected(context);
    }

    /**
     * Built from the running app's package name, so the rate and share actions point at this app's
     * own store page.
     */
    private static Uri storePage(Activity activity) {
        return Uri.parse("market://details?id=" + activity.getPackageName());
    }
}
