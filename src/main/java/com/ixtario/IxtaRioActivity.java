/*
 * Runs the app's main menu screen. onCreate first decides whether the full version is active,
 * using stored preferences, the package name and a stored license result, and records
 * first-install data. It then builds the menu buttons with pressed-state images, a click sound, a
 * market connection and an ad view. Because the layout choice depends on the full-version flags,
 * those checks must come before setContentView. Each button click opens another activity, and a
 * shared `click` flag holds back further clicks until onResume clears it. Back opens an exit
 * dialog that can finish every activity in Settings.ActiveActivities, and onDestroy releases the
 * sound, dialog, market connection and images.
 */
package com.ixtario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import licensing.BaseLicensing;

import org.acra.ACRA;

import payments.BaseMarket;

import unit.AdsClass;
import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;
import unit.cDialog;

/**
 * Registered as the click listener of every menu button, so onClick switches on the view id to
 * pick the target.
 */
public class IxtaRioActivity extends Activity implements OnClickListener {

    public static boolean showLauncher = true;
    // Thread re-enabling orientation changes shortly after start
    private Thread thread;
    /**
     * Holds this same instance and is set first in onCreate, so anonymous listeners and the
     * orientation thread reach the activity through it.
     */
    private IxtaRioActivity Menu;
    /**
     * The one custom dialog currently on screen. Each create*Dialog call replaces it, and Cancel
     * buttons or onDestroy dismiss it and set it to null.
     */
    private cDialog mDialog;
    // variables for layout
    private Bitmap background;
    // buttons
    private ImageView btnPuzzle;
    private ImageView btnLearn;
    private ImageView btnHighScore;
    private ImageView btnBuyFullVersion;
    private ImageView btnSetting;
    private ImageView Logo;
    /**
     * Each button keeps a normal and a pressed bitmap, and its touch listener swaps between the
     * two. freeImages recycles them on old SDKs.
     */
    private Bitmap bLogo;
    private Bitmap bPuzzle;
    private Bitmap bPuzzlePressed;
    private Bitmap bLearn;
    private Bitmap bLearnPressed;
    private Bitmap bHighScore;
    private Bitmap bHighScorePressed;
    private Bitmap bBuyFullVersion;
    private Bitmap bBuyFullVersionPressed;
    private Bitmap bSetting;
    private Bitmap bSettingPressed;
    //General
    private boolean click = false;
    // sound
    private MediaPlayer clickSound = new MediaPlayer();
    // Market
    private BaseMarket MarketUi;
    /**
     * Last toast made by buyResult, kept so onDestroy can cancel it if it is still showing.
     */
    private Toast MarketInfo;
    /**
     * Root layout of the menu, whose background drawable onDestroy clears.
     */
    private RelativeLayout backgroundLayout;
    /**
     * Collects every ImageView set up in onCreate, so onDestroy can detach all their bitmaps in
     * one loop.
     */
    private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
    /**
     * Static so the count survives the activity relaunches made on OutOfMemoryError. After three
     * relaunches, an error dialog is shown instead.
     */
    private static int OutOfMemoryCount = 0;
    
    /**
     * Removes the custom crash-report key and adds it back, so reports name this activity as
     * current instead of whatever activity set the key last.
     */
    public void setAcraVariables()
    {
        ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
        ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "IxtaRioActivity");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before anything else, so a crash later in onCreate is reported under this
        // activity's name.
        setAcraVariables();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Menu = this;
        // The static package name must be set before Settings.Prepare and before the full-package
        // comparison further down, which both read it.
        Settings.APP_PACKAGE_NAME = Menu.getPackageName();
        Settings.Prepare(Menu);
        // Orientation changes are locked at start, and the thread below unlocks them about one
        // second later from a background thread.
        OrientationManager.orientationChangeDisable(this);
        // Re-enable orientation changes after a short delay
        thread = new Thread() {

            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the enable call is skipped and orientation
                    // stays locked.
                    sleep(1000);
                    OrientationManager.orientationChangeEnable(Menu);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Thread.currentThread().interrupt();
            }
        };

        thread.start();

        String android_id = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The device's ANDROID_ID is stored in a static setting where other code can read it.
        Settings.APP_DEVICE_ID = android_id;

        // Registered in the shared list so the exit buttons can finish every open activity.
        // onDestroy removes it again.
        Settings.ActiveActivities.add(this);

        SettingsActivity.setLocal(this);

        super.onCreate(savedInstanceState);
        
        //load full version flag from preferences
        SharedPreferences example = getSharedPreferences("AppFullVersion", Context.MODE_PRIVATE);
        String HASH_CONTROL = example.getString("HASH_CONTROL", "");
        Boolean FULL_VERSION = example.getBoolean("FULL_VERSION", false);
        // Full version counts only when the stored flag is true and the stored hash equals
        // Settings.APP_FULL_VERSION_HASH. A flag without a matching hash leaves the free-version
        // settings as they are.
        if(FULL_VERSION && Settings.APP_FULL_VERSION_HASH.equals(HASH_CONTROL)) {
            Settings.APP_SHOW_SHOP = false; 
            Settings.APP_FULL_VERSION = true;
            Settings.AD_MOB_DISABLED = true;
        } 
        
        // for animal riddles if package is from full version
        if(Settings.APP_PACKAGE_NAME.equals(Settings.APP_PACKAGE_NAME_FULL))
        {
        	// When the app runs under the full-version package name, it is treated as full version
        	// whatever the stored flag says.
        	Settings.APP_SHOW_SHOP = false; 
            Settings.APP_FULL_VERSION = true;
            Settings.AD_MOB_DISABLED = true;
        }

        /* if the license was checked and failed, fall back to the free version with ads */
        SharedPreferences setting = getSharedPreferences("Licensing", Context.MODE_PRIVATE);
        // The stored license outcome runs last, so a check that ran and failed overrides both
        // blocks above. Example: FULL_VERSION true with a matching hash, LicenseCheck true and
        // LicenseResult false ends with the shop shown, the free version set and ads enabled.
        BaseLicensing.BASE_LICENSING_CHEKED = setting.getBoolean("LicenseCheck", false);
        BaseLicensing.BASE_LICENSING_RESULT = setting.getBoolean("LicenseResult", false);
        if (BaseLicensing.BASE_LICENSING_CHEKED && !BaseLicensing.BASE_LICENSING_RESULT) {
            Settings.APP_SHOW_SHOP = true; 
            Settings.APP_FULL_VERSION = false;
            Settings.AD_MOB_DISABLED = false;
        }

        /* store the version code and time of the first installation */
        PackageInfo pInfo = null;
        // Stays -1 if the package info lookup throws.
        int version  = -1;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo != null)
        {
            version = pInfo.versionCode;
        }
        
        SharedPreferences InstalationInfo = getSharedPreferences("InstalationInfo", Context.MODE_PRIVATE);
        int getVer = InstalationInfo.getInt("FIRST_INSTALATION_CODE_VERSION", -1);
        // Written only while nothing is stored yet (the read default is -1), so the first run's
        // version code and time are kept across later starts. If the lookup above failed, -1 is
        // stored and this block runs again on the next start.
        if(getVer < 0)
        {
            Log.d("TEST", "ZAPISUJE DANE");
            SharedPreferences.Editor InstalationInfoEdit = InstalationInfo.edit();
            long currentTime = System.currentTimeMillis();
            InstalationInfoEdit.putInt("FIRST_INSTALATION_CODE_VERSION", version);
            InstalationInfoEdit.putLong("FIRST_INSTALATION_TIME", currentTime);
           
            // commit writes synchronously, so the values are on disk before the layout is built.
            InstalationInfoEdit.commit();
        }
        
        try {
            // Picks the layout from the full-version flag settled above. Moving the flag checks
            // after this line would show the wrong layout.
            if (Settings.APP_FULL_VERSION) {
                setContentView(R.layout.what_animals_do_activity_full);
            } else {
                setContentView(R.layout.what_animals_do_activity);
            }
        } catch (OutOfMemoryError e) {
            // The first three failures request a GC, then finish and relaunch this activity; the
            // static counter carries across relaunches. A fourth failure shows a dialog whose
            // button finishes every registered activity.
            if (OutOfMemoryCount < 3) {
                System.gc();
                OutOfMemoryCount += 1;
                this.finish();
                Intent MainIntent = new Intent(Menu, IxtaRioActivity.class);
                startActivity(MainIntent);
            } else {

                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popup_theme);

                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setMessage(getResources().getString(R.string.outofmemoryerror));
                builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int countActiveActivities = Settings.ActiveActivities.size();
                        for (int i = 0; i < countActiveActivities; i++) {
                            Settings.ActiveActivities.get(i).finish();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
            // Returns in both branches, so none of the view setup below runs when the layout could
            // not be inflated.
            return;
        }

        backgroundLayout = (RelativeLayout) findViewById(R.id.RootMainManu);

        // The background is loaded as a bitmap in code and wrapped in a drawable. It is kept in
        // `background` so freeImages can recycle it.
        background = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_menu);
        
        Drawable drawable = new BitmapDrawable(background);
        backgroundLayout.setBackgroundDrawable(drawable); 

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnPuzzle = (ImageView) findViewById(R.id.puzzleGame);
        imageViewList.add(btnPuzzle);
        btnPuzzle.setOnClickListener(Menu);

        bPuzzle = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_play_game);
        bPuzzlePressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_play_game_pressed);
        btnPuzzle.setImageBitmap(bPuzzle);
        // Shows the pressed image on down and the normal one on up. During a move it shows pressed
        // only while the finger is inside the view. Returning false lets the event go on to the
        // click listener, which opens the game.
        btnPuzzle.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnPuzzle.setImageBitmap(bPuzzlePressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnPuzzle.setImageBitmap(bPuzzle);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Example for a 200 px wide button: a move to x = -5 or x = 230 restores the
                    // normal image, and a move back to x = 120 shows pressed again.
                    if (event.getX() < 0 || event.getX() > btnPuzzle.getWidth() || event.getY() < 0 || event.getY() > btnPuzzle.getHeight()) {
                        btnPuzzle.setImageBitmap(bPuzzle);
                    } else {
                        btnPuzzle.setImageBitmap(bPuzzlePressed);
                    }
                }
                return false;
            }
        });

        btnLearn = (ImageView) findViewById(R.id.learnGame);
        imageViewList.add(btnLearn);
        btnLearn.setOnClickListener(Menu);

        bLearn = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_learn_sounds);
        bLearnPressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_learn_sounds_pressed);
        btnLearn.setImageBitmap(bLearn);
        // Same pressed-image handling as the play button, with the learn bitmaps.
        btnLearn.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnLearn.setImageBitmap(bLearnPressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnLearn.setImageBitmap(bLearn);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0 || event.getX() > btnLearn.getWidth() || event.getY() < 0 || event.getY() > btnLearn.getHeight()) {
                        btnLearn.setImageBitmap(bLearn);
                    } else {
                        btnLearn.setImageBitmap(bLearnPressed);
                    }
                }
                return false;
            }
        });

        btnHighScore = (ImageView) findViewById(R.id.highScore);
        imageViewList.add(btnHighScore);
        btnHighScore.setOnClickListener(Menu);
        
        bHighScore = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_high_score);
        bHighScorePressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_high_score_pressed);
        btnHighScore.setImageBitmap(bHighScore);
        // Same pressed-image handling, with the high score bitmaps.
        btnHighScore.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnHighScore.setImageBitmap(bHighScorePressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnHighScore.setImageBitmap(bHighScore);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0 || event.getX() > btnHighScore.getWidth() || event.getY() < 0 || event.getY() > btnHighScore.getHeight()) {
                        btnHighScore.setImageBitmap(bHighScore);
                    } else {
                        btnHighScore.setImageBitmap(bHighScorePressed);
                    }
                }
                return false;
            }
        });


        btnSetting = (ImageView) findViewById(R.id.applicationSettings);
        imageViewList.add(btnSetting);
        btnSetting.setOnClickListener(Menu);
        
        bSetting = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_settings_blue);
        bSettingPressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_settings_blue_pressed);    
        btnSetting.setImageBitmap(bSetting);
        // Same pressed-image handling, with the settings bitmaps.
        btnSetting.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSetting.setImageBitmap(bSettingPressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSetting.setImageBitmap(bSetting);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0 || event.getX() > btnSetting.getWidth() || event.getY() < 0 || event.getY() > btnSetting.getHeight()) {
                        btnSetting.setImageBitmap(bSetting);
                    } else {
                        btnSetting.setImageBitmap(bSettingPressed);
                    }
                }
                return false;
            }
        });

        Logo = (ImageView) findViewById(R.id.logo);
        imageViewList.add(Logo);
        bLogo = BitmapLoader.getBitmapFromDrawable(this, R.drawable.logo, android.graphics.Bitmap.Config.ARGB_8888);
        // The logo is decoded as ARGB_8888 and set only when the loader returned a bitmap that is
        // not recycled.
        if(bLogo != null && bLogo.isRecycled() == false)
            Logo.setImageBitmap(bLogo);

        btnBuyFullVersion = (ImageView) findViewById(R.id.buyFullVersion);
        imageViewList.add(btnBuyFullVersion);
        
        //layout fix for tablet
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the logo is capped at half the display height; for example, an 800 px
            // tall display gives a 400 px maximum.
            int dispHeight = getWindowManager().getDefaultDisplay().getHeight();
            Logo.setMaxHeight((int) (dispHeight * 0.5f));
        }

        // In the full version the buy button never gets a listener. Landscape hides the two spacer
        // views and removes the button from layout with GONE, while portrait keeps its space with
        // INVISIBLE.
        if (Settings.APP_FULL_VERSION) {
            //set space
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View leftSpace = findViewById(R.id.leftSpace);
                View rightSpace = findViewById(R.id.rightSpace);
                leftSpace.setVisibility(View.INVISIBLE);
                rightSpace.setVisibility(View.INVISIBLE);
            }
            //hiden button
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                btnBuyFullVersion.setVisibility(View.GONE);
            } else {
                btnBuyFullVersion.setVisibility(View.INVISIBLE);
            }
        } else {
            // Free version only: the buy button gets its click handler, its two images and
            // pressed-image touch handling.
            btnBuyFullVersion.setOnClickListener(Menu);
            
            bBuyFullVersion = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_buy_full_version);
            bBuyFullVersionPressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_buy_full_version_pressed);
            btnBuyFullVersion.setImageBitmap(bBuyFullVersion);

            btnBuyFullVersion.setOnTouchListener(new OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnBuyFullVersion.setImageBitmap(bBuyFullVersionPressed);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        btnBuyFullVersion.setImageBitmap(bBuyFullVersion);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() < 0 || event.getX() > btnBuyFullVersion.getWidth() || event.getY() < 0 || event.getY() > btnBuyFullVersion.getHeight()) {
                            btnBuyFullVersion.setImageBitmap(bBuyFullVersion);
                        } else {
                            btnBuyFullVersion.setImageBitmap(bBuyFullVersionPressed);
                        }
                    }
                    return false;
                }
            });
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //click
        AssetFileDescriptor descriptor;
        try {
            // The click sound is read from an asset through its descriptor. The descriptor may be
            // closed once setDataSource has returned, so it is closed before prepare. A failure is
            // only logged.
            descriptor = getAssets().openFd(Settings.clickSound);
            descriptor.getLength();
            clickSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
            clickSound.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getLength());
            descriptor.close();
            clickSound.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Completion needs no action, because a completed player starts again from the beginning
        // on the next click.
        OnCompletionListener ocl = new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        };
        clickSound.setOnCompletionListener(ocl);

        /* wymagane dla Market */
        if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
            // A market object is made only when purchases happen on this screen rather than a
            // separate buy screen. onStart also creates one if it is still missing.
            MarketUi = new BaseMarket(Menu);
        }
        //set ad
        AdsClass.initAd((AdView) findViewById(R.id.main_menu_ad_view));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the market object first. Request code 1001 with RESULT_OK also
        // triggers onPurchaseSuccess.
        MarketUi.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                MarketUi.onPurchaseSuccess();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the first click passes until onResume clears the flag, so a double tap cannot start
        // two activities. The in-place buy path clears the flag at once because the menu stays on
        // screen.
        if (click == false) {
            click = true;
            Intent gameIntent;

            switch (v.getId()) {
                case R.id.buyFullVersion:
                    Log.d("Market", "Click in button");
                    // For in-place purchases, an active purchase lock opens the child-lock dialog;
                    // otherwise the market purchase starts.
                    if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
                            if (Settings.lockpurcharse()) {
                            this.createChildLockDialog();
                        } else {
                            MarketUi.buy();
                        }
                        click = false;
                    } else {
                        // With a separate buy screen, this opens it and finishes the menu.
                        clickSound.start();
                        Intent BuyFullVersion = new Intent(this, BuyFullVersionActivity.class);
                        startActivity(BuyFullVersion);
                        this.finish();
                    }
                    break;
                case R.id.learnGame:
                    clickSound.start();
                    gameIntent = new Intent(this, LearnActivity.class);
                    Bundle bundle = new Bundle();
                    // The learn screen receives SHUFFLE_ANIMALS set to true in its extras.
                    bundle.putBoolean("SHUFFLE_ANIMALS", true);
                    gameIntent.putExtras(bundle);
                    this.finish();
                    startActivity(gameIntent);
                    break;
                case R.id.puzzleGame:
                    clickSound.start();
                    // Clears every stored PuzzleActivity preference, so the puzzle screen starts
                    // with none of its saved values.
                    SharedPreferences puzzlePreferences = getSharedPreferences("PuzzleActivity", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = puzzlePreferences.edit();
                    edit.clear();
                    edit.commit();                        
                    gameIntent = new Intent(this, PuzzleActivity.class);
                    startActivity(gameIntent);
                    this.finish();
                    break;
                case R.id.highScore:
                    clickSound.start();
                    gameIntent = new Intent(this, HighScoreActivity.class);
                    startActivity(gameIntent);
                    this.finish();
                    break;
                case R.id.applicationSettings:
                    clickSound.start();
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    startActivity(settingsIntent);
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the market's result code to feedback. Code 1 shows MARKET_STRINGS[1] and code 2 shows
     * MARKET_STRINGS[0], both as short toasts. Code 11 restarts the menu so onCreate runs the
     * full-version checks again. Any other code does nothing.
     */
    public void buyResult() {

        int ret = MarketUi.buyResult();
        if (ret == 1) {
            MarketInfo = Toast.makeText(this, "", Toast.LENGTH_LONG);
            MarketInfo.setText(Settings.MARKET_STRINGS[1]);
            MarketInfo.setDuration(Toast.LENGTH_SHORT);
            MarketInfo.show();
        } else if (ret == 2) {
            MarketInfo = Toast.makeText(this, "", Toast.LENGTH_LONG);
            MarketInfo.setText(Settings.MARKET_STRINGS[0]);
            MarketInfo.setDuration(Toast.LENGTH_SHORT);
            MarketInfo.show();
        } else if (ret == 11) {
            startMainActivity();
        }
    }
    
    /**
     * Starts a fresh instance of this menu and finishes the current one, so flags, layout and
     * buttons are built again from scratch.
     */
    public void startMainActivity()
    {
        Intent MainIntent = new Intent(this, IxtaRioActivity.class);
        startActivity(MainIntent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the menu directly; it always goes through the exit dialog.
        createExitDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start, creating the market object if it is missing. In this class,
        // only onDestroy disconnects.
        if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
            if (MarketUi == null) {
                MarketUi = new BaseMarket(Menu);
            }
            MarketUi.connect(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music starts on each resume and pauses in onPause. Clearing `click` here lets the
        // buttons react again after returning to the menu.
        BackgroundMusic.BackgroundMusicStart(this);
        click = false;
    }

    @Override
    public void onPause() {
        BackgroundMusic.BackgroundMusicPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate acquired: music, dialog, toast, market connection, background, click
     * sound and button images. It then unregisters the activity before the framework teardown.
     */
    @Override
    public void onDestroy() {
        BackgroundMusic.BackgroundMusicStop(this);

        thread = null;

        // An IllegalArgumentException from dismiss is ignored, so the rest of the teardown still
        // runs.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
        mDialog = null;

        // Toast and market exist only for in-place purchases, so they are released only in that
        // mode.
        if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {

            // Toast
            if (MarketInfo != null) {
                MarketInfo.cancel();
            }
            MarketInfo = null;
            if (MarketUi != null) {
                MarketUi.disconnect();
                MarketUi = null;
            }
        }

        if (backgroundLayout != null)
            backgroundLayout.setBackgroundDrawable(null);

        // After reset and release the field is set to null, so nothing may touch clickSound past
        // this point.
        clickSound.reset();
        clickSound.release();
        clickSound = null;

        int size = imageViewList.size();
        // Detaching each bitmap first means no view still shows a bitmap when freeImages recycles
        // it.
        for (int i = size-1; i >=0; i--) {
            if (imageViewList.get(i) != null) {
                imageViewList.get(i).setImageBitmap(null);
            }
        }
        imageViewList.clear();
        
        // recycle bitmaps manually on old SDKs
        if(Settings.SDK <= Build.VERSION_CODES.CUPCAKE) {
            freeImages();
        }
        btnPuzzle = null;
        btnLearn = null;
        btnHighScore = null;
        btnBuyFullVersion = null;
        btnSetting = null;
        Logo = null;

        // Removed from the shared list so later exit loops no longer reach this finished instance.
        Settings.ActiveActivities.remove(this);

        super.onDestroy();
        System.gc();
    }
    
    /**
     * Recycles each bitmap that is still set and clears its field. The logo and background also
     * check isRecycled first. It must run only after the views have dropped these bitmaps, as
     * onDestroy ensures.
     */
    protected void freeImages()
    {
        if(bLogo != null && bLogo.isRecycled() == false) {
            bLogo.recycle();
            bLogo = null;
        }
        if(background != null && background.isRecycled() == false) {
            background.recycle();
            background = null;
        }
        
        if (bPuzzle != null) {
            bPuzzle.recycle();
            bPuzzle = null;
        }
        if (bPuzzlePressed != null) {
            bPuzzlePressed.recycle();
            bPuzzlePressed = null;
        }
        if (bHighScore != null) {
            bHighScore.recycle();
            bHighScore = null;
        }
        if (bHighScorePressed != null) {
            bHighScorePressed.recycle();
            bHighScorePressed = null;
        }
        if (bBuyFullVersion != null) {
            bBuyFullVersion.recycle();
            bBuyFullVersion = null;
        }
        if (bBuyFullVersionPressed != null) {
            bBuyFullVersionPressed.recycle();
            bBuyFullVersionPressed = null;
        }
        if (bSetting != null) {
            bSetting.recycle();
            bSetting = null;
        }
        if (bSettingPressed != null) {
            bSettingPressed.recycle();
            bSettingPressed = null;
        }
        if (bLearn != null) {
            bLearn.recycle();
            bLearn = null;
        }
        if (bLearnPressed != null) {
            bLearnPressed.recycle();
            bLearnPressed = null;
        }
    }

    /**
     * Once the user has tapped Rate and CLICK_RATE is stored as true, back shows the plain
     * yes/cancel dialog. Until then it shows the rate / full version / exit dialog.
     */
    public void createExitDialog() {
        SharedPreferences settings = getSharedPreferences("ExitDialog", MODE_PRIVATE);
        Boolean clickRate = settings.getBoolean("CLICK_RATE", false);

        if (clickRate) {
            createConfirmExitDialog();
        } else {
            mDialog = new cDialog(this);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoeprb.ttf");
            mDialog.setInformation(R.string.exit_info,tf);
            mDialog.setFirstButton(R.string.rate, tf);
            // The full-version button text is set only in the free version.
            if(!Settings.APP_FULL_VERSION) mDialog.setSecondButton(R.string.full_version, tf);
            mDialog.setThirdButton(R.string.exit, tf);

            mDialog.getFirstButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag is stored before the market page opens, so later back presses skip
                    // this dialog. If no activity can handle the first link, the second link is
                    // tried.
                    SharedPreferences exitDialogPreferences = getSharedPreferences("ExitDialog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = exitDialogPreferences.edit();
                    editor.putBoolean("CLICK_RATE", true);
                    editor.commit();
                    try {
                        clickSound.start();
                        Intent market;
                        market = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_STRINGS[3]));
                        startActivity(market);
                    } catch (ActivityNotFoundException e) {
                        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_STRINGS[4]));
                        startActivity(market);
                    }

                }
            });

            mDialog.getSecondButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickSound.start();
                    // The same purchase-lock check as the buy button: locked purchases open the
                    // child-lock dialog, and this replaces mDialog.
                    if (Settings.lockpurcharse()) {
                        createChildLockDialog();
                    } else {
                        MarketUi.buy();
                    }
                }
            });
            mDialog.getThirdButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickSound.start();
                    // Finishes every registered activity. Each one removes itself from the list in
                    // its own later onDestroy, so the count taken before the loop stays valid
                    // while it runs.
                    int countActiveActivities = Settings.ActiveActivities.size();
                    for (int i = 0; i < countActiveActivities; i++) {
                        Settings.ActiveActivities.get(i).finish();
                    }

                }
            });
            mDialog.show();
        }
    }

    /**
     * Two-button exit confirmation: Yes finishes every registered activity, and Cancel dismisses
     * the dialog and clears mDialog.
     */
    public void createConfirmExitDialog() {
        mDialog = new cDialog(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoeprb.ttf");
        mDialog.setInformation(R.string.exitAnimalRiddles,tf);
        mDialog.setFirstButton(R.string.yes, tf);
        mDialog.setSecondButton(R.string.cancel, tf);

        mDialog.getFirstButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int countActiveActivities = Settings.ActiveActivities.size();
                for (int i = 0; i < countActiveActivities; i++) {
                    Settings.ActiveActivities.get(i).finish();
                }
            }
        });

        mDialog.getSecondButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any IllegalArgumentException from dismiss is ignored, and the field is cleared
                // either way.
                if (mDialog != null) {
                    try {
                        mDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
                mDialog = null;
            }
        });
        mDialog.show();
    }

    /**
     * Shown when purchases are locked. The first button opens SettingsActivity and finishes this
     * menu, and the second only closes the dialog.
     */
    public void createChildLockDialog() {
        mDialog = new cDialog(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoeprb.ttf");
        mDialog.setInformation(R.string.lockPurcharseAlert,tf);
        // The information text size comes from a dimension resource used only by this dialog.
        mDialog.getInformation().setTextSize(Menu.getResources().getDimension(R.dimen.information_childlock_fontsize));
        mDialog.setFirstButton(R.string.settings, tf);
        mDialog.setSecondButton(R.string.cancel, tf);

        mDialog.getFirstButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inside this method the local variable named Settings hides the Settings class.
                Intent Settings = new Intent(Menu, SettingsActivity.class);
                startActivity(Settings);
                Menu.finish();
            }
        });

        mDialog.getSecondButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses and clears mDialog, ignoring an IllegalArgumentException from dismiss.
                if (mDialog != null) {
                    try {
                        mDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
                mDialog = null;
            }
        });
        mDialog.show();
    }
}
