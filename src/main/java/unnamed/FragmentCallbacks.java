package unnamed;

/**
 * Drawer selections between NavigationDrawerFragment and its host activity. Each side implements
 * only the methods it needs: the drawer's adapter calls onNavigationDrawerItemSelected on the
 * fragment, and the fragment hands the choice to the activity's onDrawerItemSelected.
 */
public interface FragmentCallbacks {
    void onDrawerItemSelected(int position);

    default void onNavigationDrawerItemSelected(int position) {
    }

    default void onSectionAttached(int number) {
    }
}
