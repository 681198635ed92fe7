/*
 * Hosts the navigation drawer: an eleven-entry RecyclerView menu plus the toolbar toggle that
 * opens and closes the DrawerLayout. The host activity must implement FragmentCallbacks; a tapped
 * row comes back through the adapter to onNavigationDrawerItemSelected, then selectItem, which
 * records the position, closes the drawer, notifies the activity twice and highlights the row. The
 * selected position is kept across recreation in the instance-state bundle. Whether the user has
 * opened the drawer before is stored as a string preference, and the drawer opens by itself on
 * launch until then. setUp must be called with the activity's DrawerLayout before drawerToggle is
 * used.
 */
package national.communication.musicplayer.MusicPlayerRadio.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import national.communication.musicplayer.MusicPlayerRadio.R;

import unnamed.PlayerSettings;
import unnamed.NavigationDrawerAdapter;
import unnamed.FragmentCallbacks;
import unnamed.NavigationItem;

public class NavigationDrawerFragment extends Fragment implements FragmentCallbacks
{
    private FragmentCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private View drawerContainerView;
    /**
     * Starts from PlayerSettings.drawerPosition; onCreate replaces it with the saved value when
     * the fragment is restored.
     */
    private int currentSelectedPosition = PlayerSettings.drawerPosition;
    private boolean fromSavedInstanceState;
    /**
     * True once the drawer has been opened at least once, read from and written to the
     * "navigation_drawer_learned" preference.
     */
    private boolean userLearnedDrawer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(layoutManager);
        drawerList.setHasFixedSize(true);
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(getDrawerItems());
        // The adapter reports taps to this fragment, not straight to the activity, so each
        // selection goes through selectItem.
        adapter.setNavigationDrawerCallbacks(this);
        drawerList.setAdapter(adapter);
        // Runs before setUp in the normal order, so drawerLayout is still null here and selectItem
        // skips closing the drawer. Callbacks is already set by onAttach, so the activity still
        // hears about the first selection.
        selectItem(currentSelectedPosition);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The preference is stored as text; Boolean.valueOf gives true only for "true" (any case),
        // so a missing key with the "false" default gives false.
        userLearnedDrawer = Boolean.valueOf(readSharedPreference(getActivity(), "navigation_drawer_learned", "false"));

        if (savedInstanceState != null) {
            // Restores the row saved by onSaveInstanceState and marks the restore so setUp won't
            // force the drawer open again.
            currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            callbacks = (FragmentCallbacks) activity;
        } catch (ClassCastException e)
        {
            // Rethrown with a message so a host activity that does not implement the interface
            // fails at attach time.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar)
    {
        drawerContainerView = getActivity().findViewById(fragmentId);

        // When the fragment view sits inside a ScrimInsetsFrameLayout, that parent is the actual
        // drawer child of the DrawerLayout, so openDrawer and closeDrawer must target it.
        if (drawerContainerView.getParent() instanceof ScrimInsetsFrameLayout) {
            drawerContainerView = (View) drawerContainerView.getParent();
        }

        this.drawerLayout = drawerLayout;

        // color the status bar behind the drawer
        this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));

        //noinspection deprecation
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                NavigationDrawerFragment.this.drawerLayout,         /* DrawerLayout object */
                toolbar,             /* Toolbar */
                R.string.rateus,  /* "open drawer" description */
                R.string.decline  /* "close drawer" description */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // The toggle can outlive the fragment; once it is detached getActivity() has no
                // activity, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Written only on the first opening, so the preference is saved once, not on every
                // open.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    saveSharedPreference(getActivity(), "navigation_drawer_learned", "true");
                }
                getActivity().invalidateOptionsMenu();
            }
        };
        // Opens the drawer on a fresh first launch to show it exists. Both a learned user and a
        // restored instance skip this.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(drawerContainerView);
        }
        // Posted so the hamburger/arrow icon syncs after the DrawerLayout has laid out and
        // restored its open state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callbacks = null;
    }

    /**
     * The list order defines the positions passed to selectItem: 0 is all songs, 4 is playlists,
     * 10 is exit.
     */
    public List<NavigationItem> getDrawerItems()
    {
        List<NavigationItem> drawerItems = new ArrayList<NavigationItem>();
        drawerItems.add(new NavigationItem(getString(R.string.allSong), R.drawable.icon_music));
        drawerItems.add(new NavigationItem(getString(R.string.artist), R.drawable.icon_artist));
        drawerItems.add(new NavigationItem(getString(R.string.albums), R.drawable.icon_album));
        drawerItems.add(new NavigationItem(getString(R.string.folder), R.drawable.icon_folder));
        drawerItems.add(new NavigationItem(getString(R.string.playlist), R.drawable.icon_playlist));
        drawerItems.add(new NavigationItem(getString(R.string.skin), R.drawable.icon_skin));
        drawerItems.add(new NavigationItem(getString(R.string.setting), R.drawable.icon_setting));
        drawerItems.add(new NavigationItem(getString(R.string.rateus), R.drawable.icon_rateus));
        drawerItems.add(new NavigationItem(getString(R.string.share), R.drawable.icon_share));
        drawerItems.add(new NavigationItem(getString(R.string.moreapp), R.drawable.icon_moreapp));
        drawerItems.add(new NavigationItem(getString(R.string.exit), R.drawable.icon_exit));
        return drawerItems;
    }

    /**
     * Safe to call before setUp or after onDetach: the null checks skip closing the drawer or
     * notifying. It still needs drawerList, so it must follow onCreateView.
     */
    public void selectItem(int position)
    {
        currentSelectedPosition = position;

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainerView);
        }

        if (callbacks != null)
            callbacks.onDrawerItemSelected(position);

        // The activity gets both callback methods for the same position, one right after the
        // other.
        if (callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position);

        ((NavigationDrawerAdapter)drawerList.getAdapter()).selectPosition(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle exists only after setUp, so a configuration change before setUp has no
        // toggle to forward to.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    @Override
    public void onDrawerItemSelected(int position)
    {
    }

    public static void saveSharedPreference(Context context, String key, String value)
    {
        // apply() writes the preference in the background, while the in-memory value is visible to
        // reads at once.
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String readSharedPreference(Context context, String key, String defaultValue)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Entry point for adapter taps; routes into the same path as the initial selection.
        selectItem(position);
    }
}
