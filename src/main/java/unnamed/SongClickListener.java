/*
 * Handles taps on rows of PlaylistSongsFragment's list. A tap at an even position first shows the
 * fragment's interstitial when one has loaded, and PlaySongAfterAd plays the song once it closes;
 * any other tap plays at once. Playing hands the row position and the fragment's song list to
 * static player state and then calls the activity to play.
 */
package unnamed;

import android.view.View;

import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

class SongClickListener implements RecyclerItemClickListener.OnItemClickListener {

    final PlaylistSongsFragment playlistSongsFragment;

    SongClickListener(PlaylistSongsFragment playlistSongsFragment) {
        this.playlistSongsFragment = playlistSongsFragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The interstitial is only offered for even positions.
        if (position % 2 == 0) {
            if (playlistSongsFragment.interstitialAd.isLoaded()) {
                playlistSongsFragment.interstitialAd.setAdListener(new PlaySongAfterAd(this, position));
                playlistSongsFragment.interstitialAd.show();

            } else {
                playSong(position);
            }
        } else {
            playSong(position);
        }
    }

    void playSong(int position) {

        // The index and the list stay paired: position 3 points at the fourth entry of the same
        // list handed over as PlayerSettings.songs.
        PlayerActivity.currentSongIndex = position;
        PlayerSettings.songs = playlistSongsFragment.songs;
        PlayerActivity.playState = "specific";
        PlayerActivity.instance.playCurrent();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
