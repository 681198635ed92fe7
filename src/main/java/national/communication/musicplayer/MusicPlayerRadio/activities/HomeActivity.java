/*
 * Builds the launcher's buttons in code, one per entry of SECTION_TITLES, in a vertical layout.
 * Tapping a button stores its index in the static selectedSection and starts PlayerActivity, which
 * reads that field to pick the section.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import national.communication.musicplayer.MusicPlayerRadio.R;

import unnamed.PlayerSettings;

/**
 * Launcher: one button for each section PlayerActivity.showSection opens; the chosen one is
 * kept in selectedSection for PlayerActivity to open.
 */
public class HomeActivity extends Activity {

    /**
     * Shared with PlayerActivity through this static field; until a button is tapped it holds
     * PlayerSettings.defaultSection.
     */
    public static int selectedSection = PlayerSettings.defaultSection;

    /**
     * A title's index in this array is the section number stored on tap, so the order must match
     * the sections PlayerActivity.showSection opens (for example, the third button stores 2).
     */
    private static final int[] SECTION_TITLES = {R.string.allSong, R.string.artist, R.string.albums,
            R.string.folder, R.string.playlist, R.string.skin};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < SECTION_TITLES.length; i++) {
            // A final copy of the loop index, so each listener keeps its own button's index.
            final int section = i;
            Button button = new Button(this);
            button.setText(SECTION_TITLES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedSection = section;
                    // This screen is not finished, so going back from the player returns here.
                    startActivity(new Intent(HomeActivity.this, PlayerActivity.class));
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
