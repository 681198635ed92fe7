package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

/**
 * Row holder for layout_artist_list. The playlist adapter reuses it: the name shows the playlist,
 * and the album-count text is left empty.
 */
public class ArtistViewHolder2 extends RecyclerView.ViewHolder {
    protected ImageView artistImage;
    protected TextView nameText;
    protected TextView albumCountText;

    public ArtistViewHolder2(View itemView) {
        super(itemView);
        artistImage = (ImageView) itemView.findViewById(R.id.img_artist);
        nameText = (TextView) itemView.findViewById(R.id.txtArtistName);
        albumCountText = (TextView) itemView.findViewById(R.id.txtNoofAlbums);
    }
}
