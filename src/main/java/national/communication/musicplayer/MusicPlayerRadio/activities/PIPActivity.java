/*
 * Builds a framed picture-in-picture image from the photo that PlayerActivity holds in
 * pickedImage. The photo sits in backImage, where the user can drag it. A frame graphic is drawn
 * on top of it. Behind it sits a blurred copy of either the photo or a chosen background resource,
 * cut to the frame's mask shape by applyMask. Two rows of cells built from the PlayerSettings
 * arrays pick the frame and the background. Save renders photoFrameLayout to a file, refreshes the
 * player's skin and closes. Several actions first show a loaded interstitial and run only after it
 * closes.
 */
package national.communication.musicplayer.MusicPlayerRadio.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import national.communication.musicplayer.MusicPlayerRadio.R;

import unnamed.AppUtils;
import unnamed.BlurHelper;
import unnamed.ImageSaver;
import unnamed.ImageTouchListener;
import unnamed.PlayerSettings;

public class PIPActivity extends ActionBarActivity {

    /**
     * backgroundImage shows the masked, blurred composite; backImage shows the unmodified picked
     * photo that the user drags.
     */
    ImageView backgroundImage, backImage;
    ImageView frameImage;
    Animation inAnimation, outAnimation;
    RelativeLayout scrollLayout, scrollLayout1, scrollLayout2;
    LinearLayout linearLayout, secondLinearLayout;
    ImageView pipCameraButton, buttonBackground;
    /**
     * frameBitmap is reused: it first holds the scaled frame art, then is overwritten with the
     * scaled mask that applyMask consumes.
     */
    Bitmap frameBitmap, maskBitmap, composedBitmap;
    View cellView, secondCellView;
    /**
     * loadBackground reads selectedFrameIndex, so a background choice keeps the last frame chosen.
     */
    int selectedFrameIndex = 0;
    int selectedBgIndex = 0;
    ImageSaver imageSaver;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RelativeLayout photoFrameLayout;
    RelativeLayout backImageLayout;
    /**
     * Screen size in pixels is filled in by initViews and read by scaleToFit, so it must be set
     * before any frame is loaded.
     */
    int screenWidth, screenHeight;
    /**
     * Only read once, in setupCells, to load frame 0 before any cell is tapped.
     */
    int selectedIndex = 0;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle b) {

        super.onCreate(b);
        // A window feature must be requested before setContentView, which is why the title is
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pip);
        // initViews must run before setupCells, because setupCells uses the views and the screen
        // size that initViews assigns.
        initViews();
        setupCells();
        loadBannerAd();
        loadInterstitialAd();
    }

    private void initViews() {
        scrollLayout = (RelativeLayout) findViewById(R.id.horizontalscroll);
        scrollLayout1 = (RelativeLayout) findViewById(R.id.horizontalscroll1);
        scrollLayout2 = (RelativeLayout) findViewById(R.id.horizontalscroll2);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.out);
        secondLinearLayout = (LinearLayout) findViewById(R.id._linearLayout1);
        buttonBackground = (ImageView) findViewById(R.id.btnbg);
        pipCameraButton = (ImageView) findViewById(R.id.btnpipcamera);
        linearLayout = (LinearLayout) findViewById(R.id._linearLayout);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.photoWithFrame);
        backImageLayout = (RelativeLayout) findViewById(R.id.backImgLayout);
        // The metrics are read here because setupCells calls loadFrame right after this method
        // returns, and scaleToFit needs these values.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        backgroundImage = (ImageView) findViewById(R.id.backgroundimage);
        backImage = (ImageView) findViewById(R.id.backimage);
        frameImage = (ImageView) findViewById(R.id.frame);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which just finishes
        // this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.PIPActivity));

    }

    private void setupCells() {

        backImage.setImageBitmap(PlayerActivity.pickedImage);
        backImage.setOnTouchListener(new ImageTouchListener());
        // Shows frame 0 straight away, so the composite exists before the user picks anything.
        loadFrame(selectedIndex);
        prefs = getSharedPreferences("JsonData", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Each frame id gets one cell, with its icon taken from cellIcons[i], so cellIcons needs
        // at least as many entries as frameIds.
        for (int i = 0; i < PlayerSettings.frameIds.length; i++) {
            cellView = this.getLayoutInflater().inflate(R.layout.layout_cell, null);
            final ImageView imageView = (ImageView) cellView.findViewById(R.id._image);
            // The index is kept only for the ad parity check. The tag set below carries the same
            // number as a string, and selectFrame reads it back; for example, the third cell gets
            // index 2 and tag "2", and tapping it shows an ad if one is loaded.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // even cells show a loaded interstitial before the choice is applied
                    if (index % 2 == 0) {
                        if (mInterstitialAd.isLoaded()) {
                            // The listener is replaced on each show so that closing the ad applies
                            // this cell's choice. A fresh interstitial is then requested, because
                            // a shown one is not shown again.
                            mInterstitialAd.setAdListener(new AdListener(){
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    loadInterstitialAd();
                                    selectFrame();
                                }
                            });
                            mInterstitialAd.show();
                        }else {
                            selectFrame();
                        }
                    }else {
                        selectFrame();
                    }
                }

                // Stores the parsed tag in selectedFrameIndex so later background choices reuse
                // it, then rebuilds the composite for that frame.
                final void selectFrame() {
                    int i = Integer.parseInt(imageView.getTag().toString());
                    selectedFrameIndex = i;
                    loadFrame(i);
                }
            });
            imageView.setTag("" + i);
            imageView.setImageResource(PlayerSettings.cellIcons[i]);
            linearLayout.addView(cellView);
        }
        // The row length comes from secondCellIcons, but the tag indexes backgroundIds, so that
        // array needs at least as many entries.
        for (int j = 0; j < PlayerSettings.secondCellIcons.length; j++) {
            secondCellView = this.getLayoutInflater().inflate(R.layout.layout_cell_1, null);
            final ImageView imageView = (ImageView) secondCellView.findViewById(R.id._image);
            final int index = j;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index % 2 == 0) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.setAdListener(new AdListener(){
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    loadInterstitialAd();
                                    selectBackground();
                                }
                            });
                            mInterstitialAd.show();
                        }else {
                            selectBackground();
                        }
                    }else {
                        selectBackground();
                    }
                }
                final void selectBackground() {
                    int i = Integer.parseInt(imageView.getTag().toString());
                    selectedBgIndex = i;
                    // Background 0 is just scaled, with no blur or mask, and the frame overlay is
                    // hidden. Every other index goes through loadBackground, which shows the frame
                    // again.
                    if (selectedBgIndex == 0) {
                        backgroundImage.setImageBitmap(scaleToFit(BitmapFactory.decodeResource(getResources(), PlayerSettings.backgroundIds[i])));
                        frameImage.setVisibility(View.GONE);
                    } else {
                        loadBackground(i);
                    }
                }
            });
            imageView.setTag("" + j);
            imageView.setImageResource(PlayerSettings.secondCellIcons[j]);
            secondLinearLayout.addView(secondCellView);
        }
        buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            togglePanel(v);
                        }
                    });
                    mInterstitialAd.show();
                }else {
                    togglePanel(v);
                }
            }

            final void togglePanel(View view) {
                // Opening the scrollLayout1 panel resets the other button's drawable.
                pipCameraButton.setBackgroundResource(R.drawable.btn_pip);
                // At most one of the three panels stays open: the others are hidden before this one
                // shows.
                if (scrollLayout.getVisibility() == View.VISIBLE) {
                    scrollLayout.setVisibility(View.GONE);
                } else if (scrollLayout2.getVisibility() == View.VISIBLE) {
                    scrollLayout2.setVisibility(View.GONE);
                }
                // The animation starts only when the panel was hidden, so tapping again while it
                // is open changes nothing.
                if (scrollLayout1.getVisibility() != View.VISIBLE) {
                    scrollLayout1.startAnimation(outAnimation);
                    scrollLayout1.setVisibility(View.VISIBLE);
                }
            }
        });
        // This button opens scrollLayout with no ad, and it resets the background button's
        // drawable.
        pipCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBackground.setBackgroundResource(R.drawable.btn_bg);
                if (scrollLayout1.getVisibility() == View.VISIBLE) {
                    scrollLayout1.setVisibility(View.GONE);
                } else if (scrollLayout2.getVisibility() == View.VISIBLE) {
                    scrollLayout2.setVisibility(View.GONE);
                }
                if (scrollLayout.getVisibility() != View.VISIBLE) {
                    scrollLayout.startAnimation(outAnimation);
                    scrollLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        // After the first layout pass, backImageLayout takes the measured size of backgroundImage,
        // so the draggable photo area matches the composite.
        ViewTreeObserver vto = backgroundImage.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed only on API 16 and above; below that it stays
                    // registered and resizes the layout on every pass.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            backgroundImage.getWidth(), backgroundImage.getHeight());
                    backImageLayout.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * On API 23 and above the write permission is checked at run time. When it is missing, only
     * the request (code 5) is made, and this call saves nothing. Older versions grant it at
     * install, so they save directly.
     */
    public void checkPermissionAndSave(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (photoFrameLayout != null)
                    saveImage();
            }else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        }else {
            if (photoFrameLayout != null)
                saveImage();
        }
    }

    /**
     * Captures photoFrameLayout exactly as it is drawn, frame, composite and dragged photo
     * together, through its drawing cache, and hands it to ImageSaver. The toast does not depend
     * on any result from saveBitmap.
     */
    public void saveImage() {
        imageSaver = new ImageSaver();
        photoFrameLayout.buildDrawingCache();
        Bitmap b = photoFrameLayout.getDrawingCache();
        imageSaver.saveBitmap(PIPActivity.this, b);
        Toast.makeText(getApplicationContext(), "Save successfully", Toast.LENGTH_SHORT).show();
        // The gallery is told about a fixed file named gallery.png inside a folder named after the
        // app on external storage.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name) + File.separator + "gallery.png";
        PlayerSettings.notifyGallery(PIPActivity.this, path);
        // Makes the player reload its skin background before this screen closes; this needs
        // PlayerActivity.instance to be set.
        PlayerActivity.instance.loadSkinBackground();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the up arrow, back starts a new PlayerActivity in a cleared task instead of
        // returning to the existing one.
        Intent intent = new Intent(PIPActivity.this, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void loadFrame(int frameIndex) {
        // Makes the frame visible again, undoing the hiding done by background 0.
        frameImage.setVisibility(View.VISIBLE);
        frameBitmap = scaleToFit(BitmapFactory.decodeResource(getResources(), PlayerSettings.frameIds[frameIndex]));
        maskBitmap = BitmapFactory.decodeResource(getResources(), PlayerSettings.frameMasks[frameIndex]);
        frameImage.setImageBitmap(frameBitmap);
        frameBitmap = scaleToFit(maskBitmap);
        // The source is the picked photo blurred with radius 15. applyMask then resizes it to the
        // scaled mask's size, so the composite is exactly the mask's dimensions.
        Bitmap blurredPhoto = BlurHelper.blur(getApplicationContext(), PlayerActivity.pickedImage, 15);
        composedBitmap = applyMask(blurredPhoto, frameBitmap);
        backgroundImage.setImageBitmap(composedBitmap);
    }

    /**
     * Same pipeline as loadFrame, except the blurred source is the chosen background. The frame
     * comes from the selectedFrameIndex field, while the parameter, which shares the other field's
     * name, picks the background.
     */
    public void loadBackground(int selectedBgIndex) {
        frameImage.setVisibility(View.VISIBLE);
        frameBitmap = scaleToFit(BitmapFactory.decodeResource(getResources(), PlayerSettings.frameIds[selectedFrameIndex]));
        maskBitmap = BitmapFactory.decodeResource(getResources(), PlayerSettings.frameMasks[selectedFrameIndex]);
        Bitmap bg = BitmapFactory.decodeResource(getResources(), PlayerSettings.backgroundIds[selectedBgIndex]);
        // Scaling happens before the blur; applyMask still resizes the result to the mask's size.
        bg = scaleToFit(bg);
        frameImage.setImageBitmap(frameBitmap);
        frameBitmap = scaleToFit(maskBitmap);
        Bitmap blurredBackground = BlurHelper.blur(getApplicationContext(), bg, 15);
        composedBitmap = applyMask(blurredBackground, frameBitmap);
        backgroundImage.setImageBitmap(composedBitmap);
    }

    // fits the bitmap to the screen width, or to the screen height less 120 px, keeping its aspect ratio
    public Bitmap scaleToFit(Bitmap bm) {
        float width = bm.getWidth();
        float height = bm.getHeight();
        float newwidth = screenWidth;
        float newheight = screenHeight - 120;
        float ratio = width / height;
        float newratio = height / width;
        if (width > newwidth) {
            newheight = newratio * newwidth;
        } else if (height > newheight) {
            newwidth = newheight * ratio;
        } else {
            newheight = newratio * newwidth;
        }
        return Bitmap.createScaledBitmap(bm, (int) newwidth, (int) newheight, false);
    }

    // keeps the photo only where the mask is opaque
    public Bitmap applyMask(Bitmap photo, Bitmap mask) {
        Bitmap scaledBmp = Bitmap.createScaledBitmap(photo, mask.getWidth(), mask.getHeight(), true);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledBmp, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each call replaces the previous interstitial with a new one. isLoaded stays false until its
     * load finishes, so taps in that gap run their action without an ad.
     */
    final void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(PIPActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest mAdRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(mAdRequest);
    }

    /**
     * A banner is requested only when AppUtils reports a connection; otherwise the view is hidden.
     */
    private void loadBannerAd(){
        mAdView = (AdView) findViewById(R.id.mAdView);
        if (AppUtils.isConnected(PIPActivity.this)){
            AdRequest mAdRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(mAdRequest);
        }else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // mAdView is assigned in onCreate, and the null checks here and below guard the lifecycle
        // calls that forward to it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.action_save:
                // Saving is gated on the interstitial in the same way as the cells: if an ad is
                // loaded, closing it triggers checkPermissionAndSave; otherwise the save runs at
                // once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            checkPermissionAndSave();
                        }
                    });
                    mInterstitialAd.show();
                }else {
                    checkPermissionAndSave();
                }

                break;

            case android.R.id.home:
                finish();
                break;

            default:
                // Items not handled here go to the superclass. The two handled cases fall through
                // to return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
