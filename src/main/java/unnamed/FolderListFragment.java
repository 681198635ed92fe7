/*
 * Builds a list of folders that hold songs, shows it with a name search, and opens
 * FolderSongsFragment for a tapped folder. loadFolders asks MediaRepository for all songs, treats
 * each song's album field as a file path, and reduces those paths to distinct pairs of folder name
 * and parent path in folders. FolderAdapter keeps a full copy in allFolders, while filter rewrites
 * folders in place. Both the adapter and the click handler read folders, so tapped positions match
 * the rows shown.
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

public class FolderListFragment extends Fragment {

    ArrayList<SongItem>songs;
    /**
     * Starts empty and is never reassigned, so it is not null; the check in loadFolders keeps out
     * duplicates.
     */
    ArrayList<Folder>folders=new ArrayList<>();
    RecyclerView recyclerView;
    FolderAdapter adapter;
    EditText searchEditText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_folder,null);
        bindViews(view);

        loadFolders();


        return view;
    }

    private void loadFolders() {
        PlayerActivity.toolbar.setTitle(getResources().getString(R.string.folder));
        try {

            // On an exception the stack trace is printed, songs stays null and folders stays
            // empty, so an empty list is shown.
            songs=MediaRepository.getSongs(getActivity(),-1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (songs!=null&&songs.size()>0){

            // Collect each distinct containing folder name together with its parent path
            for (int i=0;i<songs.size();i++) {
                // The album field is treated as a file path. For "/storage/emulated/0/Music/a.mp3"
                // split gives 6 parts, so currentFolder is "Music" (index 4) and parentPath is
                // "/storage/emulated/0/".
                int folderCount=songs.get(i).getAlbum().split("/").length;

                // With a single part the path's only entry is used: "a.mp3" gives currentFolder
                // "a.mp3" and, in the else branch below, parentPath "a.mp3/".
                String currentFolder=songs.get(i).getAlbum().split("/")[folderCount>1?folderCount-2:0];
                String parentPath="";
                if (folderCount>1) {
                    // Joins every part before the folder's own, each followed by "/"; the empty
                    // first part of an absolute path supplies the leading slash.
                    for (int j=0;j<folderCount-2;j++){
                        parentPath+=songs.get(i).getAlbum().split("/")[j]+"/";
                    }
                }else{
                    parentPath=songs.get(i).getAlbum().split("/")[0]+"/";
                }
                System.out.println(parentPath);
                boolean exists=false;
                // Folders are deduplicated by name and parent path.
                for (int j=0;j<folders.size();j++){
                    // Both name and parent must match, so "Music" under "/a/" and "Music" under
                    // "/b/" are kept as two folders.
                    if (folders.get(j).getName().equals(currentFolder)&&folders.get(j).getPath().equals(parentPath)){
                        exists=true;
                        break;
                    }
                }
                if (exists==false){
                    folders.add(new Folder(currentFolder,parentPath));
                }


            }

        }
        // folders is never null here, so the adapter is created whenever none exists yet; a reused
        // adapter keeps its earlier allFolders snapshot.
        if (adapter==null&&folders!=null){
            adapter=new FolderAdapter(folders);
        }
        recyclerView.setAdapter(new RecyclerViewAdapterWrapper(new AdapterDecorator(adapter)));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openFolderSongs(position);
            }
            private void openFolderSongs(int position){
                Bundle bundle=new Bundle();
                // Rebuilds the full folder path, e.g. "/storage/emulated/0/" + "Music" + "/",
                // which FolderSongsFragment reads as folderPath and lists the files directly
                // inside.
                bundle.putString("folderpath",folders.get(position).getPath()+folders.get(position).getName()+"/");
                System.out.println(folders.get(position).getPath()+folders.get(position).getName()+"/");
                FolderSongsFragment fragment=new FolderSongsFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in,R.anim.slide_out)
                        .replace(R.id.container,fragment,"FolderMusicFragment")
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
                if (adapter!=null){
                    // The query is trimmed first; without an adapter typing has no effect.
                    adapter.filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    class FolderAdapter extends RecyclerView.Adapter{

        ArrayList<Folder>allFolders=new ArrayList<>();

        public FolderAdapter(ArrayList<Folder> folders) {
           // Copies the fragment's folders field, which loadFolders also passes as the argument,
           // so allFolders holds every folder found.
           allFolders.addAll(FolderListFragment.this.folders);
        }

        /**
         * Matches folder names only, not parent paths: "mus" keeps "Music" under any parent, while
         * "emulated" keeps no folder unless one is named that way.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            folders.clear();
            if (charText.length() == 0) {
                folders.addAll(allFolders);
            } else {
                for (Folder folder : allFolders) {
                    if (folder.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        folders.add(folder);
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
            bindItem((FolderViewHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            return folders!=null?folders.size():0;
        }
        public void bindItem(FolderViewHolder holder,int position){
            // Reuses the artist row layout: a fixed folder image replaces the art, the name field
            // shows the folder name and the album-count field shows the parent path.
            holder.artImage.setImageResource(R.drawable.blankart_folder);
            holder.nameText.setText(folders.get(position).getName());
            System.out.println(folders.get(position).getName());
            holder.albumCountText.setText(folders.get(position).getPath());


        }

        public FolderViewHolder createItem(ViewGroup parent,int viewType) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist_list,parent,false));
        }
    }

    private void bindViews(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.allFolderRecycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEditText=(EditText)view.findViewById(R.id.edtFolderSearch);

    }

    /**
     * Triggers the TextWatcher and so filters the list; valid only after onCreateView has run
     * bindViews.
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
