/*
 * Shows the saved playlists in a searchable list and lets the user open, create, rename or delete
 * them. onCreateView binds the views, loads the list from MediaRepository, wires the listeners and
 * then loads an interstitial ad. Several actions are gated by that ad: when one has loaded, it is
 * shown first and the action runs from its close callback after a new ad is started; otherwise the
 * action runs at once. Create, rename and delete end, whether the repository call returns or
 * throws an Exception, by replacing the container with a new PlaylistFragment, which reloads the
 * list. The playlists field is shared by the adapter, the search filter and the click handlers, so
 * a row position always indexes the filtered list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class PlaylistFragment extends Fragment {
    RecyclerView recyclerView;
    PlaylistAdapter adapter;
    /**
     * The list the rows show, rebuilt in place by filterPlaylists; it stays null when loading
     * throws.
     */
    ArrayList<PlaylistItem> playlists;

    ImageView addButton;

    EditText searchEdit;
    int index = 0;

    /**
     * Replaced by every initAd call; the gated handlers read this field when they run, so they
     * always see the newest instance.
     */
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the listeners because initListeners uses recyclerView, addButton
        // and searchEdit. The ad is requested last, and the handlers only read interstitialAd once
        // the user acts.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_play_list, null);

        bindViews(v);
        initListeners();

        initAd();
        return v;
    }

    private void initListeners() {
        PlayerActivity.toolbar.setTitle(getResources().getString(R.string.playlist));

        // If loading fails, the user is told. playlists then stays null and no adapter is built.
        try {
            playlists = MediaRepository.getPlaylists(getActivity());
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(getActivity(), "Playlists could not be loaded", Toast.LENGTH_SHORT).show();
        }

        // The adapter is built only when none exists yet and a list was loaded; it copies the list
        // as its unfiltered snapshot.
        if (adapter == null) {
            if (playlists != null)
                adapter = new PlaylistAdapter(playlists);
        }
        // The recycler gets the wrapped adapter, while the search watcher below calls
        // filterPlaylists on the unwrapped adapter field.
        recyclerView.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(adapter)));


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPlaylistClicked();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {

                // A long press opens the options dialog for that row, after the interstitial when
                // one has loaded; the close callback looks the row up again by the captured
                // position.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            initAd();
                            // Playlist ids are stored as strings; Integer.parseInt throws
                            // NumberFormatException if an id is not a decimal integer.
                            showPlaylistOptions(playlists.get(position).getName(), Integer.parseInt(playlists.get(position).getId()));
                        }
                    });
                    interstitialAd.show();
                } else {
                    showPlaylistOptions(playlists.get(position).getName(), Integer.parseInt(playlists.get(position).getId()));
                }

            }

            @Override
            public void onItemClick(View view, int position) {

                // The id goes both to the static PlayerSettings.playlistId and, under
                // "playlistid", to PlaylistSongsFragment, whose loadSongs reads that key with -1
                // as its default.
                PlayerSettings.playlistId = Integer.parseInt(playlists.get(position).getId());

                Fragment fragment = new PlaylistSongsFragment();
                Bundle args = new Bundle();
                args.putInt("playlistid", Integer.parseInt(playlists.get(position).getId()));
                System.out.println("Play list Id " + playlists.get(position).getId());
                fragment.setArguments(args);
                // No addToBackStack call is made, so this transaction is not recorded on the back
                // stack.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.container, fragment, "PlaylistMusicFragment")
                        .commit();
            }
        }));


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null when loading failed, so typing then filters nothing. Trimming
                // means " Rock " searches for "rock" after the adapter lowercases it.
                if (adapter != null) {
                    adapter.filterPlaylists(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Offers add, rename and remove for the long-pressed playlist. The picked row is mapped back
     * by comparing its text with options, so the labels added to the adapter and the branch order
     * must stay in step.
     */
    void showPlaylistOptions(final String title, final int playlistId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        final String[] options = {"Add Playlist", "Rename list", "Remove list"};

        // The single-choice row layout is used, but no row is preselected, because items come
        // through setAdapter.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(options[0]);
        arrayAdapter.add(options[1]);
        arrayAdapter.add(options[2]);


        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                final String strName = arrayAdapter.getItem(which);
                // Matching by label: tapping "Rename list" equals options[1] and reaches
                // renamePlaylist with the id and current title.
                if (strName.equals(options[0])) {
                    onAddPlaylistClicked();
                } else if (strName.equals(options[1])) {
                    // renamePlaylist is itself ad-gated, so a second interstitial can appear if
                    // the long-press ad has reloaded by now.
                    renamePlaylist(playlistId, title);
                } else if (strName.equals(options[2])) {

                    // Removal asks for confirmation; this dialog shows the chosen label as its
                    // message and the question as its title.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(strName);
                    builder.setTitle("Are you sure to delete playlist?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();

                            try {
                                // Delete errors are shown. The list below is rebuilt either way.
                                MediaRepository.deletePlaylist(getActivity(), playlistId);

                            } catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(getActivity(), "Playlist could not be deleted", Toast.LENGTH_SHORT).show();
                            }

                            // A fresh fragment is shown even when deletion threw, so the list is
                            // reloaded from the repository in both cases.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, new PlaylistFragment(), "PlaylistFragment")
                                    .commit();

                        }
                    });
                    builder.show();
                }

            }
        });
        builder.show();
    }

    /**
     * A RecyclerView lays out no rows until it has a layout manager, so one is set as soon as the
     * view is found.
     */
    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.playlistcRecycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addButton = (ImageView) v.findViewById(R.id.addPlaylist);
        searchEdit = (EditText) v.findViewById(R.id.edtPlaylistSearch);
    }


    /**
     * Reached from the add button and from the options dialog. When an ad has loaded, the add
     * dialog opens only after that ad is closed; otherwise it opens at once.
     */
    @SuppressLint("RestrictedApi")
    void onAddPlaylistClicked() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    initAd();
                    showAddPlaylistDialog();
                }
            });
            interstitialAd.show();
        } else {
            showAddPlaylistDialog();
        }
    }

    /**
     * The support AlertDialog.Builder setView overload that takes spacing is restricted to its
     * library group, which is why lint's RestrictedApi check is suppressed here.
     */
    @SuppressLint("RestrictedApi")
    private void showAddPlaylistDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Add Playlist");
        builder.setMessage("Enter Playlist Name");

        final EditText editText = new EditText(getActivity());
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT));
        editText.setHint("Playlist name");

        // The spacing values are dp scaled by screen density and truncated: at density 2.0, left,
        // top, right and bottom become 38, 10, 28 and 10 px; at 1.5 they become 28, 7, 21 and 7.
        final float scale = getResources().getDisplayMetrics().density;
        builder.setView(editText, (int) (19 * scale), (int) (5 * scale), (int) (14 * scale), (int) (5 * scale));

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String inputName = editText.getText().toString();
                        // Only an exactly empty string is refused, with a toast, and the dialog
                        // still closes. Text made only of spaces is passed on as a name.
                        if (inputName.equals("")) {
                            Toast.makeText(getActivity(), "Enter Playlist Name", Toast.LENGTH_SHORT).show();
                        } else {

                            try {
                                MediaRepository.createPlaylist(getActivity(), inputName, null);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(getActivity(), "Playlist could not be created", Toast.LENGTH_SHORT).show();

                            } finally {
                                // The refresh sits in finally, so the list is rebuilt whether
                                // creation returns or throws.
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, new PlaylistFragment(), "PlaylistFragment")
                                        .commit();
                            }
                        }

                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }


    /**
     * Keeps allPlaylists as an unfiltered snapshot and shows the fragment's playlists list, which
     * filterPlaylists refills in place.
     */
    class PlaylistAdapter extends RecyclerView.Adapter {
        private ArrayList<PlaylistItem> allPlaylists = new ArrayList<PlaylistItem>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPlaylistItem((PlaylistViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlaylistViewHolder(parent, viewType);
        }

        /**
         * Copies the fragment's playlists field into allPlaylists; in initListeners, that field is
         * also the list passed in.
         */
        public PlaylistAdapter(ArrayList<PlaylistItem> playlists) {
            this.allPlaylists.addAll(PlaylistFragment.this.playlists);
        }


        /**
         * Case-insensitive substring filter over the snapshot. With names Rock, Pop and Road, the
         * text "ro" leaves [Rock, Road], so a tap on position 1 opens Road.
         */
        public void filterPlaylists(String text) {
            String textToSearch = text.toLowerCase(Locale.getDefault());
            // Clearing and refilling the same list object lets getItemCount, binding and the click
            // handlers see the filtered result without being handed a new list.
            PlaylistFragment.this.playlists.clear();

            if (textToSearch.length() == 0) {
                PlaylistFragment.this.playlists.addAll(allPlaylists);
            } else {

                for (PlaylistItem vo : allPlaylists) {
                    if (vo.getName().toLowerCase(Locale.getDefault())
                            .contains(textToSearch)) {
                        PlaylistFragment.this.playlists.add(vo);
                    }
                }
            }

            // All rows are redrawn, because the filtered list can change anywhere.
            this.notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            // Gives 0 rows when loading failed and playlists is null.
            return PlaylistFragment.this.playlists != null ? PlaylistFragment.this.playlists.size() : 0;
        }


        public void bindPlaylistItem(PlaylistViewHolder holder, int position) {
            // Every row gets the same blank art, and the count text is cleared, so a recycled row
            // shows no leftover text.
            holder.artImage.setImageResource(R.drawable.blankart_playlist);
            holder.nameText.setText(PlaylistFragment.this.playlists.get(position).getName());
            holder.albumCountText.setText("");
        }


        /**
         * attachToRoot is false because the RecyclerView attaches the row view itself.
         */
        public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist_list, parent, false));
        }
    }

    /**
     * Same ad gating as onAddPlaylistClicked: the rename dialog opens after the ad closes when one
     * is shown, or at once otherwise.
     */
    @SuppressLint("RestrictedApi")
    void renamePlaylist(final int playlistId, final String playlistName) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    initAd();
                    showRenameDialog(playlistId, playlistName);
                }
            });
            interstitialAd.show();
        } else {
            showRenameDialog(playlistId, playlistName);
        }
    }

    @SuppressLint("RestrictedApi")
    private void showRenameDialog(final int playlistId, String playlistName) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Rename Playlist");
        builder.setMessage("Enter New Playlist Name");
        final EditText editText = new EditText(getActivity());
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT));
        // The field starts with the current name, and setSelection at its length puts the cursor
        // after it; for an empty name, that is position 0.
        editText.setText(playlistName);
        editText.setSelection(playlistName.length());
        editText.setHint("Playlist name");

        final float scale = getResources().getDisplayMetrics().density;
        builder.setView(editText, (int) (19 * scale), (int) (5 * scale), (int) (14 * scale), (int) (5 * scale));

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String inputName = editText.getText().toString();
                        // As in the add dialog, only an exactly empty string is refused.
                        if (inputName.equals("")) {
                            Toast.makeText(getActivity(),
                                    "Enter Playlist Name", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            try {
                                MediaRepository.renamePlaylist(getActivity(), playlistId, inputName);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(getActivity(), "Playlist could not be renamed", Toast.LENGTH_SHORT).show();
                            }
                            // The list is rebuilt even when renaming threw, so it reflects what
                            // the repository now holds.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, new PlaylistFragment(), "PlaylistFragment")
                                    .commit();
                        }

                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Setting the text fires the TextWatcher in initListeners, so the list is filtered as though
     * the text had been typed.
     */
    public void setSearchText(String searchText) {
        searchEdit.setText(searchText);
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
     * Creates a new ad object with the unit id from resources and starts loading it; isLoaded
     * stays false until that load completes, so the gated actions run directly until then.
     */
    private void initAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
