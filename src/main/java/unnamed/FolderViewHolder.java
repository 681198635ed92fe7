/*
 * Holds the four views of one layout_artist_list row, with the same ids ArtistViewHolder uses,
 * found once per holder; FolderAdapter puts the folder image, name and path into them.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class FolderViewHolder extends RecyclerView.ViewHolder {

    protected TextView albumCountText,nameText;
    protected ImageView artImage;
    protected RelativeLayout itemLayout;
    public FolderViewHolder(View itemView) {


        super(itemView);
        artImage= (ImageView)itemView.findViewById(R.id.img_artist);
        nameText=(TextView)itemView.findViewById(R.id.txtArtistName);
        albumCountText= (TextView)itemView.findViewById(R.id.txtNoofAlbums);
        itemLayout=(RelativeLayout)itemView.findViewById(R.id.rippleArtistListItem);


    }

}
