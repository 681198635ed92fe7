/*
 * Lists the songs of one playlist and lets the user search them, tap one to play it, or move to
 * AddSongToPlaylistFragment. onCreateView binds the views, then loadSongs reads the "playlistid"
 * argument, fetches the songs from MediaRepository and wires the listeners, and finally an
 * interstitial ad is loaded. The songs and interstitialAd fields are read by SongClickListener,
 * and initAd is also called by PlaySongAfterAd, which is why those members are not private.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class PlaylistSongsFragment extends Fragment {
    RecyclerView recyclerView;
    SongListAdapter songAdapter;
    EditText searchEdit;
    ArrayList<SongItem> songs;
    int playlistId;
    InterstitialAd interstitialAd;

    ImageView addToPlaylistButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_allmusic, null);
        bindViews(v);
        loadSongs();
        initAd();
        return v;
    }

    private void loadSongs() {
        // -1 marks that no playlist was given; it stays so when there are no arguments or the key
        // is absent.
        playlistId = -1;
        Bundle args = getArguments();
        // The all-songs title is the default and is replaced only when a real playlist id arrived.
        PlayerActivity.toolbar.setTitle(getResources().getString(R.string.allSong));
        if (args != null) {
            playlistId = args.getInt("playlistid", -1);
            if (playlistId != -1) {
                PlayerActivity.toolbar.setTitle("Playlist Songs");
            }
        }
        System.out.println("Play list Id +" + playlistId);
        // The repository is called even with playlistId -1.
        try {
            // On failure the exception is printed and the list is empty.
            songs = MediaRepository.getPlaylistSongs(getActivity(), playlistId);
        } catch (Exception exception) {
            exception.printStackTrace();
            songs = new ArrayList<SongItem>();
        }
        // The adapter is created once per fragment instance, from the list just loaded.
        if (songAdapter == null) {
            if (songs != null)
                songAdapter = new SongListAdapter(getActivity(), songs);
        }
        recyclerView.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(songAdapter)));

        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddSongFragment();

            }

            private void openAddSongFragment() {

                // Collects the ids of the songs now in songs, in order: songs with ids 7 and 12
                // give [7, 12], passed with the playlist id under "songids".
                int[] songIds = new int[songs.size()];

                for (int i = 0; i < songs.size(); i++) {

                    songIds[i] = songs.get(i).getId();
                }

                Fragment fragment = new AddSongToPlaylistFragment();
                Bundle args = new Bundle();
                args.putInt("playlistid", playlistId);
                args.putIntArray("songids", songIds);

                fragment.setArguments(args);
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.container, fragment, "AddSongToPlaylistFragment")
                        .commit();
            }
        });

        // Taps are handled by SongClickListener, which reads this fragment's songs and
        // interstitialAd when a row is tapped.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new SongClickListener(PlaylistSongsFragment.this)));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (songAdapter != null) {
                    // Skipped when no adapter exists; the text is trimmed before filtering.
                    songAdapter.filterSongs(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void bindViews(View v) {
        addToPlaylistButton = (ImageView) v.findViewById(R.id.addSongToPlaylist);
        // The add-to-playlist button is made visible here, since this screen offers adding songs.
        addToPlaylistButton.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) v.findViewById(R.id.allMusicRecycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEdit = (EditText) v.findViewById(R.id.edtAllMusicSearch);
    }

    public void setSearchText(String searchText) {
        searchEdit.setText(searchText);
    }

    /**
     * Each call replaces the ad object and starts a new load; SongClickListener and
     * PlaySongAfterAd depend on this after an ad is shown.
     */
    final void initAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
