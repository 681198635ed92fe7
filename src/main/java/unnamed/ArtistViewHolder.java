/*
 * Holds the four views of one layout_artist_list row, looked up once when the holder is created so
 * binding a row needs no further lookups; ArtistAdapter fills nameText and albumCountText.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class ArtistViewHolder extends RecyclerView.ViewHolder {

    protected TextView albumCountText,nameText;
    protected ImageView artImage;
    protected RelativeLayout itemLayout;
    public ArtistViewHolder(View itemView) {


        super(itemView);
        artImage= (ImageView)itemView.findViewById(R.id.img_artist);
        nameText=(TextView)itemView.findViewById(R.id.txtArtistName);
        albumCountText= (TextView)itemView.findViewById(R.id.txtNoofAlbums);
        itemLayout=(RelativeLayout)itemView.findViewById(R.id.rippleArtistListItem);


    }

}
