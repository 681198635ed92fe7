/*
 * Shows the device's artists in a RecyclerView with a live name search, and opens an
 * AlbumListFragment for a tapped artist. onCreateView finds the views, then loadArtists fetches
 * artists from MediaRepository, builds the ArtistAdapter and attaches the click and text
 * listeners. The artists list is shared: the adapter draws rows from it, filter rewrites it in
 * place, and the click handler indexes it, so a tapped position refers to the row on screen.
 * ArtistAdapter keeps its own full copy, allArtists, to rebuild the list from whenever the query
 * changes.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class ArtistListFragment extends Fragment {

    /**
     * Rows currently shown, possibly filtered; null until getArtists returns.
     */
    ArrayList<MediaItem>artists;
    RecyclerView recyclerView;
    ArtistAdapter adapter;
    EditText searchEditText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_artist,null);
        // bindViews must run before loadArtists, which uses recyclerView and searchEditText.
        bindViews(view);

        loadArtists();


        return view;
    }

    /**
     * Loads artists and wires up the list and the search box. If getArtists throws, the user is
     * told, artists stays null and no ArtistAdapter is created.
     */
    private void loadArtists() {
        PlayerActivity.toolbar.setTitle(getResources().getString(R.string.artist));
        try {

            artists=MediaRepository.getArtists(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Artists could not be loaded", Toast.LENGTH_SHORT).show();
        }
        // The adapter is built only once; if the view is created again, the existing adapter is
        // reused with its earlier allArtists snapshot.
        if (adapter==null&&artists!=null){
            adapter=new ArtistAdapter(artists);
        }
        recyclerView.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(adapter)));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openAlbums(position);
            }
            private void openAlbums(int position){
                Bundle bundle=new Bundle();
                // Because filter keeps artists in step with the display, the id belongs to the
                // tapped row even after a search, and it is passed on under the key "artistid".
                bundle.putInt("artistid",artists.get(position).getId());
                AlbumListFragment fragment=new AlbumListFragment();
                fragment.setArguments(bundle);
                // Replaces whatever fragment is in R.id.container, and the transaction is not
                // added to the back stack.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in,R.anim.slide_out)
                        .replace(R.id.container,fragment,"AlbumFragment")
                        .commit();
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
                // When loading failed, adapter is null and typing does nothing; the query is
                // trimmed, so "  ab " filters the same as "ab".
                if (adapter!=null){
                    adapter.filter(s.toString().trim());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    class ArtistAdapter extends RecyclerView.Adapter{

        public ArtistAdapter(ArrayList<MediaItem> allArtists) {
           // Copies from the fragment's artists field, not the allArtists parameter; loadArtists
           // passes artists, so both are the same list.
           this.allArtists.addAll(artists);
        }
        ArrayList<MediaItem>allArtists=new ArrayList<>();
        /**
         * Rebuilds artists from allArtists: an empty query restores every artist, otherwise names
         * containing the query are kept, compared in lower case in the default locale, e.g. "BE"
         * keeps "The Beatles"; notifyDataSetChanged then redraws all rows.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            artists.clear();
            if (charText.length() == 0) {
                artists.addAll(allArtists);
            } else {
                for (MediaItem artist : allArtists) {
                    if (artist.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        artists.add(artist);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ArtistViewHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            return artists!=null?artists.size():0;
        }
        public void bindItem(ArtistViewHolder holder,int position){
            holder.nameText.setText(artists.get(position).getName());
            // getCount is shown as an album count, e.g. 3 becomes "3 Albums".
            holder.albumCountText.setText(artists.get(position).getCount()+" Albums");

        }

        public ArtistViewHolder createItem(ViewGroup parent,int viewType) {
            return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist_list,parent,false));
        }
    }

    private void bindViews(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.allArtistRecycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEditText=(EditText)view.findViewById(R.id.edtArtistSearch);

    }

    /**
     * Setting the text fires the TextWatcher from loadArtists and so filters the list;
     * searchEditText is null until onCreateView has run.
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
}
