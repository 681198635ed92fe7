/*
 * Lets the user pick songs from the device's audio library and adds them to a playlist. On
 * creation it reads the playlist id and the ids already in that playlist from the arguments,
 * starts an ad load, and runs LoadSongsTask, which fills songs from the media store in the
 * background and then attaches an AddSongAdapter. A tap on a row toggles that position in the
 * adapter's selection and sets the song's favorite flag to match. The done button copies the
 * selection into the favorite flags and runs AddSongsTask, which inserts the flagged songs and
 * then swaps in PlaylistSongsFragment for the playlist.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import national.communication.musicplayer.MusicPlayerRadio.R;

public class AddSongToPlaylistFragment extends Fragment {

    ImageView doneButton;
    AddSongAdapter selectAdapter;

    /**
     * Filled once by loadSongsFromMediaStore, with external rows first; adapter positions index
     * straight into this list, and each song's favorite flag is what insertSelectedSongs reads.
     */
    ArrayList<SongItem> songs = new ArrayList<>();
    RecyclerView songRecycler;
    /**
     * Stays 0 when no arguments bundle is given, and becomes -1 when the bundle has no
     * "playlistid".
     */
    int playlistId;
    /**
     * Ids already in the playlist, used only to skip duplicates; when null, no flagged song is
     * skipped.
     */
    int[] songIds;
    /**
     * Scratch fields written by the internal-storage loop; after loading they hold the values of
     * the last internal row.
     */
    private long songId;
    private long albumId;
    private String artist;
    private String filePath;
    private Uri albumArtUri;

    /**
     * setupAd replaces this on creation and after every ad close, so each done-button press sees a
     * newly requested ad.
     */
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_song_to_play_list, null);
        bindViews(view);
        // initialize needs the views from bindViews, because it attaches the done listener and
        // LoadSongsTask later sets the adapter on songRecycler.
        initialize();

        setupAd();
        return view;
    }

    private void initialize() {
        prepareData();
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            songIds = arguments.getIntArray("songids");
            playlistId = arguments.getInt("playlistid", -1);
        }

        // Runs asynchronously, so selectAdapter is assigned only later, in onSongsLoaded.
        new LoadSongsTask().execute();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an ad loaded, saving waits for onAdClosed, so songs are added only after
                // the user dismisses the ad; otherwise they are saved at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Requests the next ad before saving, so a later press can show one
                            // again.
                            setupAd();
                            // With nothing selected, the press does nothing and the fragment stays
                            // open.
                            if (selectAdapter.getSelectedCount() > 0) {
                                // Sets every song's flag from the selection and clears the flags
                                // of unselected positions, so insertSelectedSongs sees exactly the
                                // selected positions.
                                for (int i = 0; i < songs.size(); i++)
                                    songs.get(i).setFavorite(selectAdapter.isSelected(i));
                                new AddSongsTask().execute();
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    if (selectAdapter.getSelectedCount() > 0) {
                        for (int i = 0; i < songs.size(); i++)
                            songs.get(i).setFavorite(selectAdapter.isSelected(i));
                        new AddSongsTask().execute();
                    }
                }
            }
        });
    }

    private void bindViews(View view) {
        songRecycler = (RecyclerView) view.findViewById(R.id.allAudioSongRecycler_view);
        songRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        doneButton = (ImageView) view.findViewById(R.id.rippleDone);
    }

    private void prepareData() {

    }

    /**
     * Adapter over the fragment's songs that keeps the chosen positions in a SparseBooleanArray. A
     * position is either present with true or absent, so the array's size is the selection count.
     */
    class AddSongAdapter extends RecyclerView.Adapter {
        private SparseBooleanArray selectedIds = new SparseBooleanArray();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSongViewHolder((SelectSongViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createSongViewHolder(parent, viewType);
        }

        /**
         * Builds the full key list on every call, so each check takes time linear in the number of
         * selections.
         */
        public boolean isSelected(int position) {
            return getSelectedIds().contains(position);
        }

        /**
         * Keeps selectedIds and the song's favorite flag in step, then rebinds only that row so
         * its checkbox and overlay update. Example: tapping position 3 twice adds key 3 and then
         * removes it, leaving the count where it started.
         */
        public void toggleSelection(int position) {
            if (selectedIds.get(position, false)) {
                selectedIds.delete(position);
                songs.get(position).setFavorite(false);
            } else {
                selectedIds.put(position, true);
                songs.get(position).setFavorite(true);
            }
            notifyItemChanged(position);
        }

        public List<Integer> getSelectedIds() {
            List<Integer> selection = new ArrayList<Integer>(selectedIds.size());
            for (int i = 0; i < selectedIds.size(); i++) {
                selection.add(selectedIds.keyAt(i));
            }
            return selection;
        }

        public int getSelectedCount() {
            return selectedIds.size();
        }

        @Override
        public int getItemCount() {
            return songs != null ? songs.size() : 0;
        }

        public void bindSongViewHolder(SelectSongViewHolder holder, final int position) {

            // The checkbox mirrors the favorite flag, which toggleSelection and the done button
            // keep equal to the selection.
            if (songs.get(position).isFavorite()) {
                holder.selectCheckBox.setChecked(true);
            } else {
                holder.selectCheckBox.setChecked(false);
            }
            // An empty path shows the blank art directly; otherwise ImageLoader loads the path and
            // uses the same blank art while loading and on error.
            if (songs.get(position).getPath().equals("")) {
                holder.songArt.setImageResource(R.drawable.blankart_songs);
            } else {
                ImageLoader.with(getActivity()).load(songs.get(position).getPath()).placeholder(R.drawable.blankart_songs).error(R.drawable.blankart_songs).into(holder.songArt);
            }
            holder.titleText.setText(songs.get(position).getTitle());
            holder.artistText.setText(songs.get(position).getArtist());
            holder.selectCheckBox.setChecked(songs.get(position).isFavorite());
            // INVISIBLE rather than GONE, so the row keeps the overlay's space whether or not it
            // is selected.
            holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleSelection(position);
                }

                // The done button is shown only while at least one song is selected, so it hides
                // again when the last selection is cleared.
                private void handleSelection(int position) {
                    toggleSelection(position);
                    if (selectAdapter.getSelectedCount() > 0) {
                        doneButton.setVisibility(View.VISIBLE);
                    } else {
                        doneButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        public SelectSongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_song, parent, false);
            return new SelectSongViewHolder(itemView);
        }
    }

    /**
     * Loads songs off the main thread behind a progress dialog, then attaches the adapter.
     */
    class LoadSongsTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Wait...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // false marks a failed load; songs keeps any rows added before the exception.
            boolean retorno = true;
            try {
                loadSongsFromMediaStore();
            } catch (Exception e) {
                e.printStackTrace();
                retorno = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onSongsLoaded(aBoolean);
        }

        /**
         * The result is not checked: the adapter is created after both success and failure and
         * lists whatever songs reached the list.
         */
        protected void onSongsLoaded(Boolean songsLoadedResult) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // selectAdapter exists only from this point, so the done button and row taps depend on
            // this having run.
            selectAdapter = new AddSongAdapter();
            songRecycler.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(selectAdapter)));
        }
    }

    /**
     * Adds every song whose favorite flag is set to playlistId, passing its id as a string. Songs
     * already among songIds are skipped.
     */
    private void insertSelectedSongs() {
        // Holds the result of the id search for the current song; it is reset to false before each
        // search.
        boolean isExist = false;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).isFavorite() == true) {
                if (songIds != null) {
                    isExist = false;
                    for (int j = 0; j < songIds.length; j++) {
                        // Compares the int-cast id with the stored ids; for example, a song with
                        // id 42 is skipped when songIds is {7, 42}.
                        if (songs.get(i).getId() == songIds[j]) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (isExist) continue;
                // A failed insert is logged, and the loop moves on to the next flagged song.
                try {
                    MediaRepository.addSongToPlaylist(getActivity(), playlistId, String.valueOf(songs.get(i).getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set in loadSongsFromMediaStore; selectionArgs stays null because the filter has no
     * placeholders.
     */
    String selection = null;
    String[] selectionArgs = null;


    private void loadSongsFromMediaStore() {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA
        };

        // Keeps only rows the media store marks as music and leaves out other audio.
        selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        // External storage is read only when PlayerSettings reports an SD card. The internal query
        // below runs in either case, so the list holds external rows and then internal rows, each
        // block sorted by display name.
        if (PlayerSettings.isSdCardAvailable())
        {
            System.out.println("Sd Card is available");        //external storage
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

            System.out.println("Songs List " + cursor.getCount() + "External Storage");
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                System.out.println(id);

                long songAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                String songArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String songPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), songAlbumId);

                // Strips the extension: "track.mp3" becomes "track" and "a.b.mp3" becomes "a.b",
                // while ".mp3" stays whole because its dot is at index 0.
                int lastDotIndex = displayName.lastIndexOf('.');
                if (lastDotIndex > 0) {
                    displayName = displayName.substring(0, lastDotIndex);
                }
                // The long id is cast to int, which keeps its low 32 bits; every song starts with
                // its flag cleared.
                songs.add(new SongItem(((int) id), displayName, songArtist, songPath, artUri.toString(), false));
            }
            cursor.close();
        } else {
            System.out.println("Sd card is not available");
        }

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");    //internal storage

        System.out.println("Songs List " + cursor.getCount() + "External Storage");
        while (cursor.moveToNext()) {
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            System.out.println(songId);

            albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // Same URI form, built on the internal volume's album-art base.
            albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/internal/audio/albumart"), albumId);

            int lastDotIndex = displayName.lastIndexOf('.');
            if (lastDotIndex > 0) {
                displayName = displayName.substring(0, lastDotIndex);
            }
            songs.add(new SongItem(((int) songId), displayName, artist, filePath, albumArtUri.toString(), false));
        }
        cursor.close();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search action while songs are being picked.
        menu.findItem(R.id.action_search).setVisible(false);

    }

    /**
     * Inserts the flagged songs in the background, then opens the playlist's song list.
     */
    class AddSongsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Exceptions are logged and swallowed, so the switch to the playlist still happens
            // even if inserting stopped partway.
            try {
                insertSelectedSongs();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSongsAdded(aVoid);
        }

        protected void onSongsAdded(Void addSongsResult) {
            super.onPostExecute(addSongsResult);
            // Passes the same playlist id under "playlistid", so PlaylistSongsFragment shows the
            // playlist that was just changed.
            final Bundle arguments = new Bundle();
            arguments.putInt("playlistid", playlistId);
            PlaylistSongsFragment playlistSongsFragment = new PlaylistSongsFragment();
            playlistSongsFragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                    .replace(R.id.container, playlistSongsFragment, "PlaylistMusicFragment")
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Creates a new ad object on each call and starts its load; isLoaded stays false until that
     * load finishes.
     */
    private void setupAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
