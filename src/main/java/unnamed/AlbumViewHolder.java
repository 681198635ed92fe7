/*
 * Holds the views of one album row, looked up by id once when the holder is created, so
 * AlbumAdapter can set the name, artist and song count on each rebind without searching the row
 * again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    protected ImageView albumArt;
    protected TextView albumName;
    protected TextView albumArtist;
    protected TextView songCount;
    protected RelativeLayout rippleLayout;

    public AlbumViewHolder(View v) {
        super(v);
        albumArt = (ImageView) v.findViewById(R.id.img_albums);
        albumName = (TextView) v.findViewById(R.id.txtAlbumName);
        albumArtist = (TextView) v.findViewById(R.id.txtAlbumArtist);
        songCount = (TextView) v.findViewById(R.id.txtNoofSongs);
        rippleLayout = (RelativeLayout) v.findViewById(R.id.rippleAlbumList);
    }
}
