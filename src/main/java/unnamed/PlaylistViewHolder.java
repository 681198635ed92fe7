package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

/**
 * Row holder for the playlist list, which reuses layout_artist_list: the name shows the playlist,
 * and the album-count text is left empty.
 */
public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    protected ImageView artImage;
    protected TextView nameText;
    protected TextView albumCountText;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        artImage = (ImageView) itemView.findViewById(R.id.img_artist);
        nameText = (TextView) itemView.findViewById(R.id.txtArtistName);
        albumCountText = (TextView) itemView.findViewById(R.id.txtNoofAlbums);
    }
}
