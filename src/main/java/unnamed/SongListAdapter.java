/*
 * Adapter that shows song titles and artists and filters them by title. It keeps a snapshot of the
 * list taken at construction and refills the shared list from that snapshot on each filter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class SongListAdapter extends RecyclerView.Adapter {

    ArrayList<SongItem> songs;
    /**
     * Snapshot taken at construction; songs added to the shared list afterwards are dropped by the
     * next filter.
     */
    ArrayList<SongItem> allSongs = new ArrayList<SongItem>();
    Context context;

    public SongListAdapter(Context context, ArrayList<SongItem> songList) {
        this.context = context;
        // The list is shared, not copied. AllMusicFragment also stores it as
        // PlayerSettings.songs, so filtering changes the queue's contents too.
        this.songs = songList;
        this.allSongs.addAll(songs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongViewHolder((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    /**
     * Case-insensitive substring match on the title in the default locale; for example, "lo" keeps
     * "Hello" and "Lonely", and empty text restores the full snapshot. The list is cleared and
     * refilled, and then every row is redrawn.
     */
    public void filterSongs(String filterText) {
        filterText = filterText.toLowerCase(Locale.getDefault());
        songs.clear();
        if (filterText.length() == 0) {
            songs.addAll(allSongs);
        } else {
            for (SongItem song : allSongs) {
                if (song.getTitle().toLowerCase(Locale.getDefault()).contains(filterText)) {
                    songs.add(song);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    public void bindSongViewHolder(SongViewHolder holder, int position) {
        holder.titleText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_song_list, parent, false);
        return new SongViewHolder(itemView);
    }
}
