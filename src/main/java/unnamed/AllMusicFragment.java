/*
 * Lists songs, either all of them or one album's when an album id is passed, with a search box
 * that filters by title. loadSongs fetches the list, may seed PlayerSettings.songs with it, and
 * attaches a SongListAdapter that filters this same list in place. A tap hands the list and the
 * tapped position to PlayerActivity and starts playback. On even positions, a loaded interstitial
 * is shown first.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class AllMusicFragment extends Fragment {
    RecyclerView songRecycler;
    EditText searchEdit;

    SongListAdapter songAdapter;
    /**
     * Same list object as the adapter's, so filtering changes it and tapped positions index the
     * visible songs.
     */
    ArrayList<SongItem> songs;
    int selectedIndex = 0;

    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_allmusic, null);
        bindViews(view);

        loadSongs();
        setupAd();
        return view;
    }

    private void loadSongs() {
        final Bundle arguments = this.getArguments();
        PlayerActivity.toolbar.setTitle(getResources().getString(R.string.allSong));

        // -1 is passed to getSongs when no album id is given.
        int albumId = -1;
        if (arguments != null) {
            albumId = arguments.getInt("albumid", -1);
            if (albumId != -1) {
                PlayerActivity.toolbar.setTitle("Album Songs");
            }
        }
        try {
            songs = MediaRepository.getSongs(getActivity(), albumId);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty list keeps the adapter and the play path working after a failed fetch.
            songs = new ArrayList<SongItem>();
        }
        // Seeds the player's queue only when it exists and is empty, so opening this screen does
        // not replace an existing queue.
        if (PlayerSettings.songs != null && PlayerSettings.songs.size() == 0) {
            PlayerSettings.songs = songs;
        }

        if (songAdapter == null && songs != null) {
            songAdapter = new SongListAdapter(getActivity(), songs);
        }

        songRecycler.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(songAdapter)));

        songRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), songRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // even positions show a loaded interstitial before playing
                if (position % 2 == 0) {
                    // When an ad is ready, playback waits for onAdClosed; even positions with no
                    // ad ready play at once, just like odd positions.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // Requests the next ad before playing, so a later even tap can
                                // show one.
                                setupAd();
                                // Index and list are assigned together, so the index points into
                                // the list just handed over, which is the filtered one if a search
                                // is active.
                                PlayerActivity.currentSongIndex = position;
                                PlayerSettings.songs = songs;
                                PlayerActivity.playState = "specific";
                                PlayerActivity.instance.playCurrent();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        PlayerActivity.currentSongIndex = position;
                        PlayerSettings.songs = songs;
                        PlayerActivity.playState = "specific";
                        PlayerActivity.instance.playCurrent();
                    }
                } else {
                    PlayerActivity.currentSongIndex = position;
                    PlayerSettings.songs = songs;
                    PlayerActivity.playState = "specific";
                    PlayerActivity.instance.playCurrent();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (songAdapter != null)
                    songAdapter.filterSongs(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindViews(View view) {
        songRecycler = (RecyclerView) view.findViewById(R.id.allMusicRecycler_view);
        songRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEdit = (EditText) view.findViewById(R.id.edtAllMusicSearch);
    }

    public void setSearchText(String text) {
        searchEdit.setText(text);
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
     * Creates a new ad object on each call; it is called on creation and after every ad close.
     */
    final void setupAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
