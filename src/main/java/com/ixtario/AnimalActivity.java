/*
 * Shows one animal as a two-slide photo carousel, with its name drawn as a bitmap and its sound
 * played, and returns to LearnActivity on a touch or a back press. onCreate reads the animal and
 * page from the intent or saved state, marks the animal as seen, and builds two TouchImageViews
 * inside Slide1 and Slide2. A layout listener then sizes them inside the border and loads the
 * first photo. animationPrev and animationNext swap the slides and wrap the photo index while
 * holding a one-permit semaphore that reloadCurrentBitmap releases. onDestroy detaches bitmaps and
 * nulls references.
 */
package com.ixtario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.acra.ACRA;

import unit.AdsClass;
import unit.Animal;
import unit.AnimalList;
import unit.AnimationClass;
import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;
import unit.Stroke;
import unit.TouchImageView;

public class AnimalActivity extends Activity {

    /**
     * Root layout. Its touch listener leaves for the menu, and its background is the bg_learn
     * bitmap held in bMainView.
     */
    private RelativeLayout MainView;
    /**
     * Slide containers at index 0 and 1, kept in the same order as ImageZoom so CurrentSlidePhoto
     * picks a container and its image view together.
     */
    private ArrayList<LinearLayout> Slides = new ArrayList<LinearLayout>();
    /**
     * Filled in onCreate with the values bimg1 and bimg2 had at that moment, both null; later
     * assignments to those fields do not change these entries.
     */
    private ArrayList<Bitmap> bSlides = new ArrayList<Bitmap>();
    private ViewAnimator photoAnimator;
    private LinearLayout Slide1;
    private LinearLayout Slide2;
    private TouchImageView img1;
    private TouchImageView img2;
    private ImageView border;

    private ArrayList<TouchImageView> ImageZoom = new ArrayList<TouchImageView>();

    public Animal Animal;
    /**
     * Public and static. A swap sets it true, and no new swap starts while it stays true; onCreate
     * resets it to false.
     */
    public static boolean isAnimation = false;

    /**
     * Zero-based: an Animal matches when its getId() minus one equals this value.
     */
    public int AnimalId;
    private int PrevSlidePhoto;
    private int NextSlidePhoto;
    /**
     * Which slide, 0 or 1, is on screen; every swap flips it to the other one.
     */
    private int CurrentSlidePhoto = 0;
    /**
     * Index into the animal's photos, wrapping at both ends; it is saved and restored with the
     * instance state so recreation keeps the same photo.
     */
    private int CurrentAnimalPhoto = 0;

    /**
     * Only used in onCreate to render the name bitmap, then set to null.
     */
    public Stroke Label;
    private Bitmap Signature;

    public static int dispWidth;
    public static int dispHeight;



    private LinearLayout advContainer = null;


  /**
   * Removes and then re-adds the custom field so crash reports name this activity as the current
   * one.
   */
  public void setAcraVariables()
  {
    ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
    ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "AnimalActivity");
  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("AnimalActivity","onCreate");

    setAcraVariables();

        //add to change hardware volume controls behaviour
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The anonymous thread and runnables below reach the activity through app, so it must be
        // set before the thread starts.
        app = this;


      //prepare Shared Preferences
        Settings.Prepare(app);


            // Orientation is locked and mLock stays 1 for the first second, so taps and back
            // presses are ignored until the thread below sets mLock to 2 and unlocks rotation.
            OrientationManager.orientationChangeDisable(this);

            // re-enable orientation changes and unlock going back after a second
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1000);
                        OrientationManager.orientationChangeEnable(app);
                        mLock = 2;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    Thread.currentThread().interrupt();
                }
            };
            thread.start();



      //Keep used activities...
        Settings.ActiveActivities.add(this);

        //check if there was a change in language by returning to settings windows
        SettingsActivity.setLocal(this);

        super.onCreate(savedInstanceState);

        TouchImageView.enableClick();

      setContentView(R.layout.big_photo_dialog);

        photoAnimator = (ImageSwitcher) findViewById(R.id.bigPhotoAnimator);

        MainView = (RelativeLayout) findViewById(R.id.MainView);


        // Any touch on the root view leaves once mLock is unlocked; returning false does not
        // consume the event.
        MainView.setOnTouchListener(new View.OnTouchListener() {
          @SuppressLint("ClickableViewAccessibility")
          @Override
          public boolean onTouch(View v, MotionEvent event) {

            if ( mLock != 1 ) backToMenu();

            return false;
          }
        });

        // The decoded background is kept in bMainView so recycle can free it.
        bMainView = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_learn);
        Drawable d = new BitmapDrawable(bMainView);
        MainView.setBackgroundDrawable(d);




       border = (ImageView) findViewById(R.id.border);
        imageViewList.add(border);
        bborder = BitmapLoader.getBitmapFromDrawable(this, R.drawable.xborder_animal_dialog);

        Display display = getWindowManager().getDefaultDisplay();

        dispWidth = display.getWidth();
        dispHeight = display.getHeight();


        Slide1 = (LinearLayout) findViewById(R.id.Slide1);
        Slide2 = (LinearLayout) findViewById(R.id.Slide2);


        Bundle extras = getIntent().getExtras();




        // CurrentPage is sent back unchanged as CURRENT_PAGE in backToMenu.
        CurrentPage = extras.getInt("CURRENT_PAGE", 0);

        AnimalId = extras.getInt("AnimalId", 0);

        // On recreation the saved id is used only when the intent gave 0. The photo index comes
        // from saved state, otherwise it starts at 0.
        if (savedInstanceState != null)
        {
            if (AnimalId == 0) AnimalId = savedInstanceState.getInt("AnimalId");

            CurrentAnimalPhoto = savedInstanceState.getInt("CurrentAnimalPhoto");
        }
        else {

            CurrentAnimalPhoto = 0;
        }


        extras.clear();

        // The animal list is read from XML only when it is still empty, so an already loaded list
        // is reused.
        if (AnimalList.getAnimals(false).isEmpty()) AnimalList.ReadXml(this);


        int CountAnimal = AnimalList.getAnimals(false).size();
        // Linear scan where the last match wins. If no animal matches, Animal stays null and the
        // preference write below throws.
        for (int i = 0; i < CountAnimal; i++) {
            if ((AnimalList.getAnimals(false).get(i).getId()-1) == AnimalId) {
                Animal = AnimalList.getAnimals(false).get(i);
            }
        }

        // Records under the key AnimalId plus the one-based id that this animal has been shown;
        // commit writes synchronously.
        SharedPreferences newAnimalsDisplayed = this.getSharedPreferences("NewAnimalsDisplayed", Context.MODE_PRIVATE);
        SharedPreferences.Editor newAnimalsDisplayedEditor = newAnimalsDisplayed.edit();

        newAnimalsDisplayedEditor.putBoolean("AnimalId" + Animal.getId(), true);
        newAnimalsDisplayedEditor.commit();


        LinearLayout AnimalName = (LinearLayout) findViewById(R.id.AnimalName);

        Label = new Stroke(this, Animal.getName());
        Label.setScreenDisplay(dispWidth, dispHeight);
        // On narrow screens the text size scales 50 by the width over a reference width: a 400 px
        // portrait width gives 50*400/800 = 25, and a 400 px landscape width gives 50*400/1280 =
        // 15.6, truncated to 15. Wider screens keep the Stroke's own size.
        if (dispWidth < 450) {
          if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            Label.setTextSize((int) (50 * ((float) dispWidth / 1280)));
          else
            Label.setTextSize((int) (50 * ((float) dispWidth / 800)));

        }


        ImageView TitleBitmap = new ImageView(this);

        if(!Settings.signatures())
            TitleBitmap.setVisibility(View.INVISIBLE);

        imageViewList.add(TitleBitmap);

        // The name bitmap is taken before Label is dropped, and the view is added only when that
        // bitmap exists and is not recycled.
        Signature = Label.getBitmap();
        Label = null;
        if(Signature!=null && !Signature.isRecycled()){
            TitleBitmap.setImageBitmap(Signature);
            AnimalName.addView(TitleBitmap);
        }






        // pamietaj, ze .getWidth potrzebuje aby View zostal wyrysowany
        ViewTreeObserver vto = border.getViewTreeObserver();
        // View sizes are known only after a layout pass, so photo setup waits for this callback.
        // firstRunDialog makes it run once even though the listener stays registered.
        OnGlobalLayoutListener listener = new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(firstRunDialog) prepareAnimalPhoto(); // operuj na View !!
            }
        };
        vto.addOnGlobalLayoutListener(listener);

       img1 = new TouchImageView(this);
        imageViewList.add(img1);
        img1.setScaleType(ImageView.ScaleType.CENTER_CROP);

        img1.setAnimalName(Animal.getName());

       img2 = new TouchImageView(this);
        imageViewList.add(img2);
        img2.setScaleType(ImageView.ScaleType.CENTER_CROP);

        img2.setAnimalName(Animal.getName());


        // Both slide bitmaps start empty; bimg1 is filled later in prepareAnimalPhoto.
        bimg1 = null;
        bimg2 = null;
        bSlides.add(bimg1);
        bSlides.add(bimg2);

        Slide1.addView(img1);
        Slide2.addView(img2);

        // Index 0 and 1 line up with Slides, matching the slide order both swap methods rely on.
        getImageZoom().add(0, img1);
        getImageZoom().add(1, img2);

        Slides.add(0, Slide1);
        Slides.add(1, Slide2);


       getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts this animal's playback. Every swap stops and restarts it, and onPause and onStop
        // stop it.
        Animal.Play(getAssets(), 2, false);
        // Allows swaps on this new screen.
        isAnimation = false;



      this.advContainer = (LinearLayout) findViewById(R.id.Adv);

      //Run Garbage Collector
      System.gc();
      System.gc();
    }

  /**
   * Called from onStart, so the ad is initialised each time the activity becomes visible.
   */
  public void showAds(){

    AdView mAdView = (AdView) findViewById(R.id.big_photo_dialog_ad_view);

    AdsClass.initAd(mAdView);

  }


      /**
       * 1 means locked: backToMenu and the root touch listener do nothing until the startup thread
       * sets it to 2.
       */
      private int mLock = 1;
      /**
       * One permit guards photo swaps. A swap takes it with tryAcquire, so extra taps fail at
       * once; it comes back in reloadCurrentBitmap, or immediately when the swap is refused.
       */
      private Semaphore sem = new Semaphore(1);

        /**
         * Set true at the start of onDestroy.
         */
        public boolean destroyed = false;
        private Bitmap bMainView;
        private Bitmap bborder;

        private Bitmap bimg1;
        private Bitmap bimg2;


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      // The photo index and animal id let onCreate restore the same photo after recreation.
      savedInstanceState.putInt("CurrentAnimalPhoto", CurrentAnimalPhoto);
      savedInstanceState.putInt("AnimalId", AnimalId);
      super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        backToMenu();
    }




  private AnimalActivity app;

    /**
     * Stops the sound, logging any error so navigation still happens, then opens LearnActivity on
     * the saved page without shuffling and finishes this one.
     */
    public void backToMenu() {
        if (mLock != 1)
        {
            try {
                Animal.Stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent LearnIntent = new Intent(this, LearnActivity.class);

            Bundle extras2 = new Bundle();
            extras2.putInt("CURRENT_PAGE", CurrentPage);
            extras2.putBoolean("SHUFFLE_ANIMALS", false);
            LearnIntent.putExtras(extras2);
            this.startActivity(LearnIntent);
            finish();
        }
    }

    /**
     * Frees the bitmaps this activity decoded itself and dismisses any open Zoom on either image
     * view; onDestroy calls it only on the oldest SDK levels.
     */
    public void recycle() {

        if (bMainView != null)
            bMainView.recycle();
        bMainView = null;

        if (bborder != null)
            bborder.recycle();
        bborder = null;


        if (bimg1 != null) {
           bimg1.recycle();
            bimg1 =null;
        }

        if (bimg2 != null) {
           bimg2.recycle();
            bimg2 = null;
        }

       // The views drop their bitmaps so none keeps drawing one that was just recycled.
       img1.setImageBitmap(null);
       img2.setImageBitmap(null);

        if (img1.Zoom != null) img1.Zoom.dismiss();
        if (img2.Zoom != null) img2.Zoom.dismiss();

        img1 = null;
        img2 = null;
        System.gc();
        java.lang.Runtime.getRuntime().gc();

    }

    /**
     * Shows the previous photo. The slide that is off screen becomes current, the photo index
     * steps back with wrap-around, the new photo is loaded with the current orientation's
     * translation, and the switcher animates back. With 4 photos, index 0 becomes 3.
     */
    public void animationPrev() {

        if(sem.tryAcquire()) {             // block multi clicks
            // The short-argument decodes below are bracketed by saving and restoring
            // BitmapLoader's static mode and scale. The restore sits inside the try, so an
            // IOException skips it.
            int ModeSaved = BitmapLoader.mode;
            int ScaleSaved = BitmapLoader.scale;

            // Refused when the animal has one photo or a swap is running; the permit is then
            // returned at once.
            if (Animal.getCountPhotos() != 1 && !isAnimation) {

                isAnimation = true;
                TouchImageView.disableClick();
                OrientationManager.orientationChangeDisable(this);

                if (CurrentSlidePhoto == 0)
                    PrevSlidePhoto = 1;
                else
                    PrevSlidePhoto = 0;

                AnimationClass Animator = new AnimationClass();
                Animator.setImageViewToClear(getImageZoom().get(CurrentSlidePhoto));


                // Redecodes the outgoing photo with the short argument and shows it on the leaving
                // slide before it animates out.
                try {
                    InputStream fPrev = getAssets().open(Animal.getSlidePhoto(CurrentAnimalPhoto));

                    Bitmap tmpPrev = BitmapLoader.getBitmapFromInputStream(this, fPrev, (short) 4);
                    fPrev.close();
                    if (tmpPrev != null && !tmpPrev.isRecycled())
                        getImageZoom().get(CurrentSlidePhoto).setImageBitmap(tmpPrev);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                Animator.setBitmapToReload(this);
                Animator.setBitmapToClear(bSlides.get(CurrentSlidePhoto));
                // The current slide moves out to the right while the other comes in from the left,
                // both over 200 ms.
                Slides.get(CurrentSlidePhoto).setAnimation(Animator.outToRightAnimation(200));
                Slides.get(PrevSlidePhoto).setAnimation(Animator.inFromLeftAnimation(200));
                CurrentSlidePhoto = PrevSlidePhoto;
                if (CurrentAnimalPhoto == 0)
                    CurrentAnimalPhoto = Animal.getCountPhotos() - 1;
                else
                    CurrentAnimalPhoto -= 1;

                try {

                    InputStream f = getAssets().open(Animal.getSlidePhoto(CurrentAnimalPhoto));


                    // Translation for the new photo comes from the landscape or portrait set of
                    // the animal's values, matching the current orientation.
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        getImageZoom().get(CurrentSlidePhoto).setTranslation(Animal.getLandTranslation(CurrentAnimalPhoto), Animal.getLandTranslationValue(CurrentAnimalPhoto));
                        getImageZoom().get(CurrentSlidePhoto).setMTranslation(Animal.getLandMTranslation(CurrentAnimalPhoto), Animal.getLandMTranslationValue(CurrentAnimalPhoto));
                    } else {
                        getImageZoom().get(CurrentSlidePhoto).setTranslation(Animal.getPortTranslation(CurrentAnimalPhoto), Animal.getPortTranslationValue(CurrentAnimalPhoto));
                        getImageZoom().get(CurrentSlidePhoto).setMTranslation(Animal.getPortMTranslation(CurrentAnimalPhoto), Animal.getPortMTranslationValue(CurrentAnimalPhoto));
                    }



                    System.gc();
                    final Bitmap tmp = BitmapLoader.getBitmapFromInputStream(this, f, (short) 4);

                      if (tmp != null && !tmp.isRecycled())
                          getImageZoom().get(CurrentSlidePhoto).setImageBitmap(tmp);

                        BitmapLoader.setMode(ModeSaved);
                        BitmapLoader.setScale(ScaleSaved);

                f.close();

                  } catch (IOException e1) {
                      e1.printStackTrace();
                    }

                  // Sound is stopped and restarted for the new photo; Stop errors are only logged.
                  try {
                      Animal.Stop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Animal.Play(getAssets(), 2, false);
                // The permit is not returned here; only reloadCurrentBitmap or the refused branch
                // release it.
                photoAnimator.showPrevious();
            } else { sem.release(); TouchImageView.enableClick(); }
        }
    }

    /**
     * Mirror of animationPrev. The photo index steps forward and wraps, so with 4 photos index 3
     * becomes 0, and the slides move left.
     */
    public void animationNext() {

        if(sem.tryAcquire()) {             // block multi clicks

            int ModeSaved = BitmapLoader.mode;
            int ScaleSaved = BitmapLoader.scale;


            if (Animal.getCountPhotos() != 1 && !isAnimation) {
                isAnimation = true;
                TouchImageView.disableClick();
                OrientationManager.orientationChangeDisable(this);

                // Picks the slide that is not showing: 0 gives 1, and 1 gives 0.
                if (CurrentSlidePhoto < 1)
                    NextSlidePhoto = 1;
                else
                    NextSlidePhoto = 0;

                AnimationClass Animator = new AnimationClass();
                Animator.setImageViewToClear(getImageZoom().get(CurrentSlidePhoto));



                Animator.setBitmapToReload(this);

                try {
                    InputStream fPrev = getAssets().open(Animal.getSlidePhoto(CurrentAnimalPhoto));
                    Bitmap tmpPrev = BitmapLoader.getBitmapFromInputStream(this, fPrev, (short) 4);
                    fPrev.close();

                    if (tmpPrev != null && !tmpPrev.isRecycled())
                       getImageZoom().get(CurrentSlidePhoto).setImageBitmap(tmpPrev);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                Animator.setBitmapToClear(bSlides.get(CurrentSlidePhoto));
                Slides.get(CurrentSlidePhoto).setAnimation(Animator.outToLeftAnimation(200));
                Slides.get(NextSlidePhoto).setAnimation(Animator.inFromRightAnimation(200));
                CurrentSlidePhoto = NextSlidePhoto;
                if (CurrentAnimalPhoto == Animal.getCountPhotos() - 1)
                    CurrentAnimalPhoto = 0;
                else
                    CurrentAnimalPhoto += 1;

                try {
                    InputStream f = getAssets().open(Animal.getSlidePhoto(CurrentAnimalPhoto));
                    // The result of this first decode is discarded; reset rewinds f so the decode
                    // below starts at the beginning of the asset.
                    BitmapLoader.getBitmapFromInputStream(this, f);
                    f.reset();

                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //landscape setting
                        getImageZoom().get(CurrentSlidePhoto).setTranslation(Animal.getLandTranslation(CurrentAnimalPhoto), Animal.getLandTranslationValue(CurrentAnimalPhoto));
                        getImageZoom().get(CurrentSlidePhoto).setMTranslation(Animal.getLandMTranslation(CurrentAnimalPhoto), Animal.getLandMTranslationValue(CurrentAnimalPhoto));
                    }else {
                        //portret setting
                        getImageZoom().get(CurrentSlidePhoto).setTranslation(Animal.getPortTranslation(CurrentAnimalPhoto), Animal.getPortTranslationValue(CurrentAnimalPhoto));
                        getImageZoom().get(CurrentSlidePhoto).setMTranslation(Animal.getPortMTranslation(CurrentAnimalPhoto), Animal.getPortMTranslationValue(CurrentAnimalPhoto));
                    }



                    System.gc();

                    final Bitmap tmp = BitmapLoader.getBitmapFromInputStream(this, f, (short) 4);

                    if(tmp!=null && !tmp.isRecycled())
                    getImageZoom().get(CurrentSlidePhoto).setImageBitmap(tmp);

                    BitmapLoader.setMode(ModeSaved);
                    BitmapLoader.setScale(ScaleSaved);
                    f.close();

                  } catch (IOException e1) {
                      e1.printStackTrace();
                }

                try {
                    Animal.Stop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Animal.Play(getAssets(), 2, false);
                photoAnimator.showNext();
            } else { sem.release(); TouchImageView.enableClick(); }
        }
    }

    /**
     * Finishes a swap. After a 150 ms wait on a background thread, the UI thread decodes the
     * current photo with the default overload and shows it on the current slide. It then
     * re-enables clicks, returns the swap permit and hands orientation back to the sensor.
     */
    public void reloadCurrentBitmap() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                TouchImageView.disableClick();
                Thread.currentThread().setName("reloadCurrentBitmap");

                try {
                    Thread.sleep(150);


                    runOnUiThread(new Runnable()

                    {
                        @Override
                        public void run() {
                            try {
                                InputStream f = app.getAssets().open(Animal.getSlidePhoto(CurrentAnimalPhoto));

                                Bitmap tmp = BitmapLoader.getBitmapFromInputStream(app, f);
                                f.close();

                                  if(tmp!=null && !tmp.isRecycled())
                                    getImageZoom().get(CurrentSlidePhoto).setImageBitmap(tmp);

                              } catch (IOException e1) {

                              e1.printStackTrace();

                            } catch (NullPointerException e1) {
                               // Animal and ImageZoom are nulled in onDestroy, so a reload that
                               // runs after destruction can end here.
                               e1.printStackTrace();
                            }
                            // These run whether or not loading succeeded, so a failed load still
                            // frees the next swap.
                            TouchImageView.enableClick();
                            sem.release();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    });
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        }
                Thread.currentThread().interrupt();
    }
    }).

    start();

}

    public ArrayList<TouchImageView> getImageZoom() {
        return ImageZoom;
    }



  /**
   * Sizes both image views to fit inside the border frame and loads the current photo into img1.
   * The border drawable's size is read without decoding its pixels, and fixed inset constants are
   * scaled by view size over drawable size. For example, a 380 px border view over a 760 px
   * drawable gives scaleW 0.5, a landscape side inset of 38*0.5 = 19, and an image width of 380 -
   * 2*19 = 342.
   */
  private void prepareAnimalPhoto() {
    int defaultWidth, border_default_width, defaultHeight, border_default_height;

    // Pobierz wymiary mask
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(this.getResources(), R.drawable.xborder_animal_dialog, opts);

    // oblicz wspolczynnik skalowania aby dopasowac je do ekranu

    float scaleH, scaleW;

    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      defaultWidth = opts.outWidth;
      border_default_width = 38;
      defaultHeight = opts.outHeight;
      border_default_height = 30;

      scaleW = (float) border.getWidth() / defaultWidth;
      scaleH = (float) border.getHeight() / defaultHeight;

      border_default_width = (int) (border_default_width * scaleW);
      border_default_height = (int) (border_default_height * scaleH);
    } else {
      defaultWidth = opts.outWidth;
      border_default_width = 30;
      defaultHeight = opts.outHeight;
      border_default_height = 35;

      scaleW = (float) border.getWidth() / defaultWidth;
      scaleH = (float) border.getHeight() / defaultHeight;

      border_default_width = (int) (border_default_width * scaleW);
      border_default_height = (int) (border_default_height * scaleH);
    }

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(border.getWidth() - (border_default_width * 2), border.getHeight() - (border_default_height * 2));
    // Only a top margin is set, equal to the scaled vertical inset.
    layoutParams.setMargins(0, border_default_height, 0, 0);
    img1.setLayoutParams(layoutParams);
    img2.setLayoutParams(layoutParams);

    try {
      InputStream f = getAssets().open(Animal.getSlidePhoto(CurrentAnimalPhoto));
      // The decoded photo is kept in bimg1 so recycle can free it.
      bimg1 = BitmapLoader.getBitmapFromInputStream(this, f);

      int orientation = this.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        //landscape settings
        img1.setTranslation(Animal.getLandTranslation(CurrentAnimalPhoto), Animal.getLandTranslationValue(CurrentAnimalPhoto));
        img1.setMTranslation(Animal.getLandMTranslation(CurrentAnimalPhoto), Animal.getLandMTranslationValue(CurrentAnimalPhoto));
      }else {
        //portret settings
        img1.setTranslation(Animal.getPortTranslation(CurrentAnimalPhoto), Animal.getPortTranslationValue(CurrentAnimalPhoto));
        img1.setMTranslation(Animal.getPortMTranslation(CurrentAnimalPhoto), Animal.getPortMTranslationValue(CurrentAnimalPhoto));
      }


      f.close();

      if(bimg1!=null && !bimg1.isRecycled())
      img1.setImageBitmap(bimg1);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Cleared even when loading failed, so later layout passes never repeat this setup.
    firstRunDialog = false;
  }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {

        super.onStart();
        showAds();
    }


    /**
     * Sound is stopped in both onPause and onStop; errors are logged so the call still reaches
     * super.
     */
    @Override
        protected void onPause() {
        try {
            Animal.Stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            Animal.Stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
            super.onStop();
        }



    /**
     * Teardown order: views drop their bitmaps, the background is removed, owned bitmaps are
     * recycled on old SDKs, fields are nulled, the view tree is detached, and the activity leaves
     * ActiveActivities.
     */
    @Override
    public void onDestroy() {
        destroyed = true;

        //try to stop ambient music
        BackgroundMusic.BackgroundMusicStop(this);

        int s = imageViewList.size();

        // Walks backwards over every tracked ImageView, skipping nulls.
        for(int i=s-1; i>=0; i--)
        {
            if(imageViewList.get(i)!=null)
                imageViewList.get(i).setImageBitmap(null);
        }
        imageViewList.clear();
        MainView.setBackgroundDrawable(null);

        if (Settings.SDK <= Build.VERSION_CODES.CUPCAKE)
            recycle();

        objectToNull();

        unbindDrawables(findViewById(R.id.MainView));

        //Remove this activity from ActiveActivities stack.
        Settings.ActiveActivities.remove(this);

        super.onDestroy();
    }

    /**
     * Depth-first: clears each background's callback and recurses into children except the Adv
     * container, then removes all children, Adv included.
     */
    private void unbindDrawables(View view) {

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
              if (((ViewGroup) view).getChildAt(i).getId() != R.id.Adv) unbindDrawables(((ViewGroup) view).getChildAt(i));

            }
            ((ViewGroup) view).removeAllViews();
        }
    }


    /**
     * Leaves img1, img2, MainView and imageViewList set. After this call Animal, Slides and
     * ImageZoom are null, so swap and reload code must not run.
     */
    private void objectToNull() {
        Label = null;
        Slide1 = null;
        Slide2 = null;
        photoAnimator = null;
        border = null;
        Signature = null;
        Animal = null;
        Slides = null;
        bSlides = null;
        ImageZoom = null;
    }

      /**
       * Guards prepareAnimalPhoto so it runs on the first layout pass only.
       */
      private boolean firstRunDialog = true;
      private int CurrentPage;

      /**
       * Every ImageView this activity fills, so that onDestroy can clear their bitmaps.
       */
      private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
}
