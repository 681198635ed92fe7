/*
 * Shows the device's albums, or one artist's albums when an artist id is passed, in a list with a
 * search box. setupAlbums fetches the albums through MediaRepository and wraps an AlbumAdapter
 * around them. Depending on the list-mode setting, it either wires up taps and filtering or leaves
 * both inert. Tapping an album opens AllMusicFragment for that album, and typing filters the same
 * albums list that taps index into.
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

import java.util.ArrayList;
import java.util.Locale;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class AlbumListFragment extends Fragment {
    RecyclerView albumRecycler;
    EditText searchEdit;
    AlbumAdapter albumAdapter;
    /**
     * Shared with AlbumAdapter: filterAlbums rewrites this list in place, so a tapped position
     * points at the visible, filtered entry.
     */
    ArrayList<Album> albums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_album, null);
        bindViews(view);

        setupAlbums();
        return view;
    }

    private void setupAlbums() {
        final Bundle arguments = this.getArguments();
        PlayerActivity.toolbar.setTitle(getResources().getString(R.string.albums));
        // -1 is passed on when no artist id is given, and the generic title stays.
        int artistId = -1;
        if (arguments != null) {
            artistId = arguments.getInt("artistid", -1);
            if (artistId != -1) {
                PlayerActivity.toolbar.setTitle("Artist Albums");
            }
        }
        // A failed fetch is only logged; albums then stays null and no adapter is built.
        try {
            albums = MediaRepository.getAlbums(getActivity(), artistId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is built only once, so a later setupAlbums call keeps the first adapter and
        // its unfiltered snapshot.
        if (albumAdapter == null && albums != null) {
            albumAdapter = new AlbumAdapter(albums);
        }
        albumRecycler.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(albumAdapter)));
        // The null check keeps equals from running on a null mode; only an empty mode string takes
        // this branch.
        if (PlayerSettings.getListMode(getActivity()) != null && PlayerSettings.getListMode(getActivity()).equals("")) {
            // no item clicks and no filtering in this mode
            albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), albumRecycler, null));
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), albumRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openAlbumSongs(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }

                private void openAlbumSongs(final int position) {
                    final Bundle arguments = new Bundle();
                    // Reads from the possibly filtered albums list, so the id matches the row the
                    // user tapped.
                    arguments.putInt("albumid", albums.get(position).getId());
                    AllMusicFragment allMusicFragment = new AllMusicFragment();
                    allMusicFragment.setArguments(arguments);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                            .replace(R.id.container, allMusicFragment, "AllMusicFragment")
                            .commit();
                }
            }));
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text is trimmed, so leading or trailing spaces do not change the result.
                    if (albumAdapter != null)
                        albumAdapter.filterAlbums(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void bindViews(View view) {
        albumRecycler = (RecyclerView) view.findViewById(R.id.allAlbumeRecycler_view);
        albumRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEdit = (EditText) view.findViewById(R.id.edtAlbumSearch);
    }

    /**
     * The change goes through the TextWatcher, so in filtering mode it also filters the list.
     */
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

    class AlbumAdapter extends RecyclerView.Adapter {
        /**
         * Unfiltered snapshot that every filter starts from.
         */
        ArrayList<Album> allAlbums = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAlbumViewHolder((AlbumViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAlbumViewHolder(parent, viewType);
        }

        public AlbumAdapter(ArrayList<Album> albums) {
            // Copies the fragment's albums field, which here is the same list that was passed as
            // the argument.
            allAlbums.addAll(AlbumListFragment.this.albums);
        }

        /**
         * Matching is a case-insensitive substring test in the default locale. For example, with
         * "Blue Train" and "Red", the filter "TRA" keeps only "Blue Train", and empty text
         * restores every album.
         */
        public void filterAlbums(String filterText) {
            filterText = filterText.toLowerCase(Locale.getDefault());
            albums.clear();
            if (filterText.length() == 0) {
                albums.addAll(allAlbums);
            } else {
                for (Album album : allAlbums) {
                    if (album.getName().toLowerCase(Locale.getDefault()).contains(filterText)) {
                        albums.add(album);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return albums != null ? albums.size() : 0;
        }

        public void bindAlbumViewHolder(AlbumViewHolder holder, int position) {

            holder.albumName.setText(albums.get(position).getName());
            holder.albumArtist.setText(albums.get(position).getArtist());
            // The count is followed by " Songs", for example "12 Songs".
            holder.songCount.setText(albums.get(position).getSongCount() + " Songs");
        }

        public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_list, parent, false);
            return new AlbumViewHolder(itemView);
        }
    }
}
