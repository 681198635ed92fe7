/*
 * Shows the bitmap held in PlayerActivity.pickedImage, so that field must be set before this
 * screen starts. The done button opens PIPActivity and finishes this screen, so going back from
 * there skips it.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import national.communication.musicplayer.MusicPlayerRadio.R;

/**
 * Shows the picked picture (PlayerActivity.pickedImage); confirming opens the frame screen.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(PlayerActivity.pickedImage);
        findViewById(R.id.cropDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CropActivity.this, PIPActivity.class));
                finish();
            }
        });
    }
}
