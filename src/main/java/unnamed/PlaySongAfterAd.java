/*
 * Ad listener used by SongClickListener: when the interstitial closes, it starts loading a fresh
 * ad on the songs fragment, then plays the stored row position through the click listener.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

class PlaySongAfterAd extends AdListener {
    private final SongClickListener clickListener;
    private final int position;

    PlaySongAfterAd(SongClickListener songClickListener, int position) {

        this.clickListener = songClickListener;
        this.position = position;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        clickListener.playlistSongsFragment.initAd();
        clickListener.playSong(position);
    }
}
