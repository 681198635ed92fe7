/*
 * Holds one song row's art, title and artist views, looked up once so SongListAdapter can set the
 * text on each rebind without searching the row again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class SongViewHolder extends RecyclerView.ViewHolder {
    protected ImageView songArt;
    protected TextView titleText;
    protected TextView artistText;

    public SongViewHolder(View v) {
        super(v);
        songArt = (ImageView) v.findViewById(R.id.img_list_all);
        titleText = (TextView) v.findViewById(R.id.txtSongTitle);
        artistText = (TextView) v.findViewById(R.id.txtArtistTitle);
    }
}
