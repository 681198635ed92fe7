/*
 * Lists the audio files found directly in one folder, whose path arrives in the "folderpath"
 * argument, and plays a tapped file through PlayerActivity. initList reads the argument, builds
 * songs with loadSongs, wraps a SongListAdapter and attaches the click and search listeners.
 * loadAd creates a new interstitial and starts loading it, once when the view is created and again
 * after each shown ad is closed, so taps on even positions can show an ad before playback.
 * Playback hands the songs list and the tapped index to PlayerActivity's static fields before
 * calling playCurrent.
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

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class FolderSongsFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<SongItem>songs;
    EditText searchEditText;
    SongListAdapter adapter;
    String folderPath;
    int itemIndex=0;
    /**
     * Replaced by each loadAd call; onItemClick works with whichever instance is current at tap
     * time.
     */
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_allmusic,null);
        bindViews(view);
        initList();
        loadAd();
        return view;
    }

    private void initList() {

        PlayerActivity.toolbar.setTitle("Folder Songs");
        Bundle bundle=getArguments();
        if (bundle!=null){
            // Without arguments folderPath stays null and loadSongs returns an empty list.
            folderPath=bundle.getString("folderpath");
        }
        PlayerActivity.toolbar.setTitle("Folder Songs");
        songs=loadSongs();
        try {

            MediaRepository.getSongs(getActivity(), -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadSongs never returns null, so the adapter is built unless one already exists.
        if (adapter==null&&songs!=null){
            adapter=new SongListAdapter(getActivity(),songs);
        }
        recyclerView.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(adapter)));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Even positions show a loaded interstitial first and play once it is closed
                if (position%2==0){
                    // If the ad has not finished loading, the song plays at once with no ad;
                    // positions 0, 2 and 4 try an ad, while 1, 3 and 5 never do.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // Requests the next ad, replacing interstitialAd, before playback
                                // starts.
                                loadAd();
                                playSong(position);
                            }
                        });
                        interstitialAd.show();
                    }else{
                        playSong(position);
                    }
                }else{
                    playSong(position);
                }

            }
            // position indexes songs, and that same list object becomes PlayerSettings.songs;
            // playState "specific" is set before playCurrent is called.
            final void playSong(int position){
                PlayerActivity.currentSongIndex=position;
                PlayerSettings.songs =songs;
                PlayerActivity.playState="specific";
                PlayerActivity.instance.playCurrent();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter!=null){
                    adapter.filterSongs(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    private void bindViews(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.allMusicRecycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEditText=(EditText)view.findViewById(R.id.edtAllMusicSearch);
    }

    /**
     * Lists the folder's audio files as songs, with no descent into subfolders; the title is the
     * file name, and artist and album both hold the absolute path.
     */
    ArrayList<SongItem> loadSongs() {
        ArrayList<SongItem> songsList = new ArrayList<SongItem>();
        // A null or empty path gives an empty list rather than an error.
        if (folderPath==null||folderPath.equals("")){return songsList;}

        File home = new File(folderPath);

        if (home.exists()){
            if (home.isDirectory()){
                File[] listFile = home.listFiles();
                // listFiles returns null when the directory cannot be read, which also yields an
                // empty list.
                if (listFile == null) return songsList;

                for (int j = 0; j < listFile.length; j++) {
                    // The type is guessed from the file name alone, so a file is kept only if its
                    // name maps to an "audio/" type; names that map to no type give null and are
                    // skipped, as are subfolders.
                    String type = URLConnection.guessContentTypeFromName(listFile[j].getName());
                    if (!listFile[j].isFile() || type == null || !type.startsWith("audio/")) continue;
                    SongItem customItem=new SongItem();
                    customItem.setTitle(listFile[j].getName());
                    customItem.setArtist(listFile[j].getAbsolutePath());
                    customItem.setAlbum(listFile[j].getAbsolutePath());
                    songsList.add(customItem);
                }
            }
        }
        return songsList;
    }
    /**
     * Fires the TextWatcher, which calls filterSongs; searchEditText is null until onCreateView
     * has run.
     */
    public void setSearchText(String key){
        searchEditText.setText(key);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final void loadAd(){
        // The fragment must be attached, since both getActivity and getResources depend on its
        // activity.
        interstitialAd =new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        final AdRequest adRequest=new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }
}
