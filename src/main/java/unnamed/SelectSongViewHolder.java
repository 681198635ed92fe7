/*
 * Holds the views of one selectable song row, looked up once at creation, so AddSongAdapter can
 * set the art, title, artist, checkbox and the overlay shown while the row is selected.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class SelectSongViewHolder extends RecyclerView.ViewHolder {
    protected View selectedOverlay;
    protected ImageView songArt;
    protected TextView titleText;
    protected TextView artistText;
    protected CheckBox selectCheckBox;

    public SelectSongViewHolder(View v) {
        super(v);
        // After super(v), itemView is the same view as v, so this lookup searches the same row.
        selectedOverlay = itemView.findViewById(R.id.selected_overlay);
        songArt = (ImageView) v.findViewById(R.id.img_list_all);
        titleText = (TextView) v.findViewById(R.id.txtSongTitle);
        artistText = (TextView) v.findViewById(R.id.txtArtistTitle);
        selectCheckBox = (CheckBox) v.findViewById(R.id.imgAddSongToList);
    }
}
