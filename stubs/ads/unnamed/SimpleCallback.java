package unnamed;

/**
 * Stand-in for the ad SDK's listener; the app subclasses it to act once an ad is closed.
 */
public class SimpleCallback {
    public void onAdClosed() {
    }
}
