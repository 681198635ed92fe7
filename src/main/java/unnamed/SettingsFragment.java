/*
 * Settings screen with two controls: a visualizer picker and a shake on/off switch. onCreateView
 * binds the views and sets the switch from the stored shake setting, wires the click handlers, and
 * loads an interstitial ad. Each control shows the ad first when one has loaded and applies its
 * change from the ad's close callback after starting a new ad; otherwise the change applies at
 * once. The visualizer choice lives in PlayerSettings.visualizerMode and is saved as an int in the
 * "pipmusicplayer" preferences. The fragment also hides the search menu item.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import national.communication.musicplayer.MusicPlayerRadio.R;
import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;

public class SettingsFragment extends Fragment {
    RelativeLayout visualizerLayout;
    RelativeLayout shakeLayout;
    Switch shakeSwitch;

    int index = 0;
    /**
     * Replaced by every initAd call; the click handlers read this field when tapped, so they check
     * the newest ad.
     */
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the listeners because setClickListeners uses visualizerLayout and
        // shakeSwitch; the ad is requested last, before any tap can read it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting, null);
        bindViews(v);
        setClickListeners();
        initAd();
        return v;
    }

    private void setClickListeners() {
        visualizerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a loaded ad, the dialog opens only after the ad closes; the close callback
                // first starts a new ad so that later taps can be gated again.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            initAd();
                            showVisualizerDialog();
                        }
                    });
                    interstitialAd.show();
                } else {
                    showVisualizerDialog();
                }
            }
        });

        shakeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the switch flips the stored shake setting, after the ad when one is
                // shown.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            initAd();
                            // The new value is taken from the stored setting, not from the switch,
                            // and setChecked then shows it: stored true becomes false and the
                            // switch is unchecked.
                            if (PlayerSettings.isShakeEnabled(getActivity())) {
                                PlayerSettings.setShakeEnabled(getActivity(), false);
                                shakeSwitch.setChecked(false);
                            } else {
                                PlayerSettings.setShakeEnabled(getActivity(), true);
                                shakeSwitch.setChecked(true);
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    // Same flip without an ad; in both branches, the switch ends showing the newly
                    // stored value.
                    if (PlayerSettings.isShakeEnabled(getActivity())) {
                        PlayerSettings.setShakeEnabled(getActivity(), false);
                        shakeSwitch.setChecked(false);
                    } else {
                        PlayerSettings.setShakeEnabled(getActivity(), true);
                        shakeSwitch.setChecked(true);
                    }
                }
            }
        });
    }

    void bindViews(View v) {
        visualizerLayout = (RelativeLayout) v.findViewById(R.id.relChangePlayerVisualizer);
        shakeLayout = (RelativeLayout) v.findViewById(R.id.relChangeShakeSetting);
        shakeSwitch = (Switch) v.findViewById(R.id.toggleButton);

        // The switch starts out matching the stored shake setting each time the view is built.
        if (PlayerSettings.isShakeEnabled(getActivity()))
            shakeSwitch.setChecked(true);
        else
            shakeSwitch.setChecked(false);
    }

    /**
     * Single-choice dialog over six visualizer names. The picked index, 0 to 5, goes to
     * PlayerSettings.visualizerMode and is saved in the "pipmusicplayer" preferences.
     */
    public void showVisualizerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Visualizer");
        // The six entries are added in index order, so row n shows visualizerNames[n].
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(PlayerSettings.visualizerNames[0]);
        arrayAdapter.add(PlayerSettings.visualizerNames[1]);
        arrayAdapter.add(PlayerSettings.visualizerNames[2]);
        arrayAdapter.add(PlayerSettings.visualizerNames[3]);
        arrayAdapter.add(PlayerSettings.visualizerNames[4]);
        arrayAdapter.add(PlayerSettings.visualizerNames[5]);


        // Maps the picked row's text back to its index by comparing names: row 3 shows
        // visualizerNames[3], so the mode becomes 3 and is saved under "visulaizerPosition". If
        // two names were equal, the lower index would win.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                String strName = arrayAdapter.getItem(which);
                if (strName.equals(PlayerSettings.visualizerNames[0])) {
                    PlayerSettings.visualizerMode = 0;
                } else if (strName.equals(PlayerSettings.visualizerNames[1])) {
                    PlayerSettings.visualizerMode = 1;
                } else if (strName.equals(PlayerSettings.visualizerNames[2])) {
                    PlayerSettings.visualizerMode = 2;
                } else if (strName.equals(PlayerSettings.visualizerNames[3])) {
                    PlayerSettings.visualizerMode = 3;
                } else if (strName.equals(PlayerSettings.visualizerNames[4])) {
                    PlayerSettings.visualizerMode = 4;
                } else if (strName.equals(PlayerSettings.visualizerNames[5])) {
                    PlayerSettings.visualizerMode = 5;
                }
                savePrefInt("pipmusicplayer", "visulaizerPosition", PlayerSettings.visualizerMode);
            }
        };
        // Loads the saved choice into PlayerSettings.visualizerMode before the dialog shows;
        // getPrefInt gives 0 when nothing was saved, so entry 0 is preselected the first time.
        PlayerSettings.visualizerMode = getPrefInt("pipmusicplayer", "visulaizerPosition");
        // Preselects the saved row. A stored value outside 0 to 5 matches no branch, so
        // setSingleChoiceItems is not called.
        if (PlayerSettings.visualizerMode == 0) {
            builder.setSingleChoiceItems(arrayAdapter, 0, listener);
        } else if (PlayerSettings.visualizerMode == 1) {
            builder.setSingleChoiceItems(arrayAdapter, 1, listener);
        } else if (PlayerSettings.visualizerMode == 2) {
            builder.setSingleChoiceItems(arrayAdapter, 2, listener);
        } else if (PlayerSettings.visualizerMode == 3) {
            builder.setSingleChoiceItems(arrayAdapter, 3, listener);
        } else if (PlayerSettings.visualizerMode == 4) {
            builder.setSingleChoiceItems(arrayAdapter, 4, listener);
        } else if (PlayerSettings.visualizerMode == 5) {
            builder.setSingleChoiceItems(arrayAdapter, 5, listener);
        }

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        // This listener maps and saves the pick the same way as the listener above, so either
        // gives the same stored result.
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                final String strName = arrayAdapter.getItem(which);

                if (strName.equals(PlayerSettings.visualizerNames[0])) {
                    PlayerSettings.visualizerMode = 0;
                } else if (strName.equals(PlayerSettings.visualizerNames[1])) {
                    PlayerSettings.visualizerMode = 1;
                } else if (strName.equals(PlayerSettings.visualizerNames[2])) {
                    PlayerSettings.visualizerMode = 2;
                } else if (strName.equals(PlayerSettings.visualizerNames[3])) {
                    PlayerSettings.visualizerMode = 3;
                } else if (strName.equals(PlayerSettings.visualizerNames[4])) {
                    PlayerSettings.visualizerMode = 4;
                } else if (strName.equals(PlayerSettings.visualizerNames[5])) {
                    PlayerSettings.visualizerMode = 5;
                }
                savePrefInt("pipmusicplayer", "visulaizerPosition", PlayerSettings.visualizerMode);
            }
        });
        builder.show();
    }

    /**
     * Reads from the application context of the static PlayerActivity.instance rather than from
     * this fragment's activity; a missing key gives 0.
     */
    private int getPrefInt(String prefName, String key) {
        SharedPreferences prefs = PlayerActivity.instance.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    private void savePrefInt(String pref, String key, int value) {
        SharedPreferences prefs = PlayerActivity.instance.getApplicationContext().getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search action while this screen is shown, because there is nothing to search
        // here.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Creates a new ad object with the unit id from resources and starts loading it; until it
     * loads, isLoaded is false and the controls act at once.
     */
    private void initAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
