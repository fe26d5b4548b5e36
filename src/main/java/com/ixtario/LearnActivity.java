/*
 * Shows the animal catalogue as a paged grid of up to nine tiles per page, inside a ViewAnimator
 * that rotates through three identical slide layouts. onCreate loads the shared animal list, works
 * out the last page index and renders the current page through showAnimals and drawBitmap into the
 * buttons of the current slide. onTouch tells a tap from a horizontal swipe. A tap on a free tile
 * opens AnimalActivity, and a tap on empty slide area returns to IxtaRioActivity. A swipe calls
 * aSlideToLeft or aSlideToRight, which move the page with wrap-around, render it on the incoming
 * slide and animate. The static mClick flag, the one-second timer thread and mLock gate input
 * while the screen settles, and onDestroy releases bitmaps and view references.
 */
package com.ixtario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.acra.ACRA;

import unit.AdsClass;
import unit.Animal;
import unit.AnimalList;
import unit.AnimationClass;
import unit.AssetsClass;
import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;

public class LearnActivity extends Activity implements View.OnTouchListener {

	/**
	 * One-shot timer started in onCreate: after one second it re-enables orientation changes and
	 * sets mLock to 2, which unlocks the back button.
	 */
	private Thread thread;
	
	/**
	 * Static, so it is shared by every instance; onCreate assigns the application context rather
	 * than the activity.
	 */
	public static Context AppContext;
	public int ScreenHeight;
	public int ScreenWidth;
	private RelativeLayout learnBackground;
	/**
	 * Static input gate: 2 accepts taps and swipes, 1 blocks them; only disableClick and
	 * enableClick change it, and within this class enableClick runs only in onCreate.
	 */
	private static int mClick = 2;
	/**
	 * Index of the last page, not a page count: 20 animals give ceil(20/9) - 1 = 2, and an empty
	 * list gives -1.
	 */
	private int Pages;
	/**
	 * Zero-based; onCreate uses -1 as a sentinel meaning no page has been restored yet.
	 */
	private int CurrentPage;
	private int AnimalListCount;
	/**
	 * Slide index (0 to 2) that was shown before the latest swipe; clearBitmap uses it to pick
	 * which of bList1, bList2 or bList3 to recycle.
	 */
	private int PrevSlide;
	/**
	 * Index into Slides of the slide now bound to btnSound; initBtnSound and showAnimals both read
	 * it, so it must be updated before they run.
	 */
	private int CurrentSlide;
	private Bitmap bLearnBackground;
	/**
	 * Collects every ImageView that received a bitmap, duplicates included, so onDestroy can
	 * detach all images.
	 */
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Nine tile buttons of the current slide; position j matches the tile's place on the page and
	 * is rebuilt on every page change by clearBtnSound followed by initBtnSound.
	 */
	private ArrayList<ImageView> btnSound = new ArrayList<ImageView>();
	//Liczba zwierzat wyswietlanych na jednej stronie
	private int btnOnPage = 9;
    /**
     * Button ids in grid order; its length must match btnOnPage, because initBtnSound indexes it
     * up to btnOnPage.
     */
    private final int btns[] = {R.id.sound1, R.id.sound2, R.id.sound3, R.id.sound4, R.id.sound5, R.id.sound6,R.id.sound7,R.id.sound8,R.id.sound9};
    /**
     * Animals of the page being shown, in grid order; the number after the underscore in a button
     * tag is used as an index into this list by drawBitmap and aClick.
     */
    private ArrayList<Animal> CurrentPageAnimalList = new ArrayList<Animal>();
    
    /**
     * Taken from the SHUFFLE_ANIMALS extra, or from saved state on recreation.
     */
    private boolean shuffleAnimals = false;
	
	/**
	 * The three slide containers that the ViewAnimator cycles through; each holds its own inflated
	 * copy of the learn layout.
	 */
	private ArrayList<LinearLayout> Slides = new ArrayList<LinearLayout>();
	/**
	 * Composite tile bitmaps rendered onto slide 0; bList2 and bList3 do the same for slides 1 and
	 * 2.
	 */
	private ArrayList<Bitmap> bList1 = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> bList2 = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> bList3 = new ArrayList<Bitmap>();
	private ArrayList<TextView> text = new ArrayList<TextView>();
	/**
	 * Tile under the finger, set on ACTION_DOWN and cleared on ACTION_UP; while it is non-null,
	 * any further ACTION_DOWN is rejected.
	 */
	private ImageView clickBtn = null;
	private ViewAnimator va;
	private LearnActivity app;
	/**
	 * 1 when the finger moved right (go to the previous page), 2 when it moved left (go to the
	 * next page).
	 */
	private int mSlideMode;
	private LinearLayout advContainer = null;
	
	//Rozpoczecie palcem
	private float mStartX;
    private float mStartY;

	//Tryb dotyku
	private int mMode = 0;
	/**
	 * 1 until the timer thread sets it to 2; onBackPressed does nothing while it is 1.
	 */
	private int mLock = 1;
	
	//Domyslna wielkość textu
	private int baseTextSize = 36;
	    
    /**
     * Replaces the crash-report custom field so reports raised from here name this screen.
     */
    public void setAcraVariables()
    {
    	ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
        ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "LearnActivity");
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {	
		
		// Nearly all setup runs in this try, so a NullPointerException anywhere in it leads to the
		// error report and the exit dialog instead of a crash.
		try
		{		
			setAcraVariables();
			
			//Enable sound music volume control
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// Kept so the anonymous timer thread can reach the activity.
			app = this;
			
			Settings.Prepare(app);
			
			// Orientation stays locked until the timer thread re-enables it one second later.
			OrientationManager.orientationChangeDisable(this);

			//Licznik
			thread = new Thread()
			{
				 @Override
				 public void run() {
					 try {
						 // If the sleep is interrupted, the catch skips both the orientation
						 // unlock and the mLock change, so back navigation stays blocked.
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
		
	        // Registered so the crash dialog can finish every open activity; onDestroy removes it.
	        Settings.ActiveActivities.add(this);
	        
	        super.onCreate(savedInstanceState);
	        
	        Bundle bundle = getIntent().getExtras();
	        if(bundle != null)
	        	shuffleAnimals = bundle.getBoolean("SHUFFLE_ANIMALS", false);
	        
	        // Page priority: saved state first, then the CURRENT_PAGE extra (defaulting to 0),
	        // otherwise -1 remains and showAnimals treats it like page 0, since Start only moves
	        // for pages above zero.
	        setCurrentPage(-1);    
	        
	        //Przywracanie aktywnosci z onSaveInstanceState
	        if(savedInstanceState != null)
	        {
	        	// The key is spelled SchuffleAnimals to match what onSaveInstanceState writes.
	        	shuffleAnimals = savedInstanceState.getBoolean("SchuffleAnimals", false);
	        	setCurrentPage(savedInstanceState.getInt("CurrentPage", 0));
	        }
	        
	        //Zresetowanie strony przy przejsciu z animal activity
	        if(bundle!=null && this.getCurrentPage()==-1)
	        {
	        	setCurrentPage(bundle.getInt("CURRENT_PAGE", -1));	
	        	if(this.getCurrentPage()==-1) this.setCurrentPage(0);
	        }
	        
	        if(bundle != null)
	        	bundle.clear();
            
	        SettingsActivity.setLocal(this);
	
	        setContentView(R.layout.container);
	        
	        Display display = getWindowManager().getDefaultDisplay(); 
	        ScreenWidth = display.getWidth();
	        ScreenHeight = display.getHeight();
	        learnBackground = (RelativeLayout)findViewById(R.id.learnBackground);
	        // Kept in a field so onDestroy can recycle it explicitly on old SDK levels.
	        bLearnBackground = BitmapLoader.getBitmapFromDrawable(LearnActivity.this, R.drawable.bg_learn);
	        Drawable drawable = new BitmapDrawable(bLearnBackground);
	        learnBackground.setBackgroundDrawable(drawable);
	        
	        enableClick();
	        
	        
	        va = (ViewAnimator)findViewById(R.id.LearnAnimator);
	        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Each slide gets its own inflation of learn_activity, so the same button and text ids
	        // exist three times; lookups must therefore be scoped to one slide, as they are here
	        // and in initBtnSound.
	        LinearLayout slide1 = (LinearLayout)va.findViewById(R.id.slide1);
	        slide1.addView(mInflater.inflate(R.layout.learn_activity, slide1,false));
	        LinearLayout slide2 = (LinearLayout)va.findViewById(R.id.slide2);
	        slide2.addView(mInflater.inflate(R.layout.learn_activity, slide2,false));
	        LinearLayout slide3 = (LinearLayout)va.findViewById(R.id.slide3);
	        slide3.addView(mInflater.inflate(R.layout.learn_activity, slide3,false));
	        Slides.add(0, slide1);
	        Slides.add(1, slide2);
	        Slides.add(2, slide3);
	 
	        // Slides listen too, so touches outside any tile still reach onTouch, with clickBtn
	        // left null; that enables swiping and tap-to-exit.
	        Slides.get(0).setOnTouchListener(this);
	        Slides.get(1).setOnTouchListener(this);
	        Slides.get(2).setOnTouchListener(this);
	
	        text.add(0, (TextView)slide1.findViewById(R.id.text));
	        text.add(1, (TextView)slide2.findViewById(R.id.text));
	        text.add(2, (TextView)slide3.findViewById(R.id.text));
	        
	        setCurrentSlide(0);
		    AppContext = getApplicationContext(); 
		    
            initBtnSound();
            
            // The shared list is read from XML only when it is still empty, so returning to this
            // screen reuses what was loaded before.
            if(AnimalList.getAnimals(false).isEmpty()) 
            	AnimalList.ReadXml(this);
                        
            if(shuffleAnimals)
                AnimalList.shuffle();
            
            AnimalListCount = AnimalList.getAnimals(false).size();    
            // Example: 20 animals, 9 per page: ceil(2.22) = 3, minus 1 gives Pages = 2, so the
            // pages run 0 to 2.
            setPages((int)Math.ceil((double)AnimalListCount / btnOnPage) - 1);
            clearBtnSound();
            initBtnSound(); 
            
            showAnimals();
		}
		catch(NullPointerException e)
		{
			 // Turns the stack trace into a string and passes it to Settings.sendRequest before
			 // showing the dialog.
			 Log.d("test","SendError");
			 //Wysylanie bledu na serwer
			 StringWriter sw = new StringWriter();
		     PrintWriter pw = new PrintWriter(sw);
		     e.printStackTrace(pw);
		     Settings.sendRequest(sw.toString());
		     
			 //Komunikat do usera
	   		 ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.popup_theme );
		     AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			 builder.setMessage(this.getResources().getString(R.string.crash_toast_text));
			 builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	// Both the Exit button and cancelling the dialog finish every registered
			        	// activity; the size is read once before the loop.
			        	int countActiveActivities = Settings.ActiveActivities.size();
			   			for(int i= 0; i < countActiveActivities; i++) {
			   			   	Settings.ActiveActivities.get(i).finish();
			   			}
			           }
			       });
			 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
						@Override
						public void onCancel(DialogInterface dialog) {
							int countActiveActivities = Settings.ActiveActivities.size();
				   			for(int i= 0; i < countActiveActivities; i++) {
				   			   	Settings.ActiveActivities.get(i).finish();
				   			}
						}
			        	   
			       });
			 builder.create();
			 builder.show();
		}
		
		//Ads
        AdView adView = (AdView) this.findViewById(R.id.learn_ad_view);
        // Runs outside the try, so the ad is set up on the error path as well.
        AdsClass.initAd(adView);
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		
		savedInstanceState.putInt("CurrentPage", CurrentPage);
		// The shuffle flag is always stored as false, so a recreated instance does not shuffle the
		// list again in onCreate.
		savedInstanceState.putBoolean("SchuffleAnimals", false);

		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Looks up the nine buttons inside the current slide, appends them to btnSound and hides them;
	 * showAnimals later reveals the filled ones. btnSound must be empty first, or indices 0 to 8
	 * would still point at older buttons.
	 */
	private void initBtnSound()
    {
        for(int i=0;i<this.btnOnPage;i++)
        {
        	btnSound.add((ImageView) Slides.get(this.getCurrentSlide()).findViewById(btns[i]));
        	imageViewList.add(btnSound.get(i));
            btnSound.get(i).setVisibility(ImageView.INVISIBLE);
        }
    }
	
	/**
	 * Recycles the tile bitmaps of the slide given by PrevSlide, then empties that list. A list
	 * shorter than nine (for example three entries on a two-animal last page) ends the loop
	 * through the swallowed IndexOutOfBoundsException.
	 */
	public void clearBitmap()
	{	
		 try
		 {
			//Clear all animals bitmaps
			for(int i=0;i<this.btnOnPage;i++)
	        {
					Bitmap b = null;
	        		if(PrevSlide==0)
	        			b = bList1.get(i);
	        		else if(PrevSlide==1)
	        			b = bList2.get(i);
	        		else if(PrevSlide==2)
	        			b = bList3.get(i);
	        			

		            if ((b!= null) && !b.isRecycled())
		            {
		                b.recycle();
		            }  
	        }
		 }
		 catch(IndexOutOfBoundsException e)
 	 	 {}
			
		//delete animals
        if(PrevSlide==0)
        {
        	bList1.clear();
        }
        else if(PrevSlide==1)
        {
        	bList2.clear();
        }
        else if(PrevSlide==2)
        {
        	bList3.clear();
        }	

	}
	
	/**
	 * Resets the per-page button and animal lists; the bList bitmap lists are not touched here.
	 */
	private void clearBtnSound()
    {
		
        btnSound.clear();
        this.CurrentPageAnimalList.clear();
        
    }
	
	/**
	 * Renders the current page onto btnSound. Example with 20 animals on page 2: Start = 18, and
	 * since 20 - 18 = 2 < 9, Stop = 20, so j ends at 2. The padding loop then fills j = 2 to
	 * finish the row, and positions 3 to 8 are hidden.
	 */
	private void showAnimals()
	{
		Log.d("LearnActivity", "showAnimals");
		
       int j=0;
       int Start=0;
       int Stop;
       Bitmap tmp;
       
       //Licznik strony
       if(this.getCurrentPage()>0)
           Start = this.getCurrentPage() * this.btnOnPage;
       if(this.AnimalListCount-Start<this.btnOnPage)
           Stop = this.AnimalListCount;
       else
           Stop = Start + this.btnOnPage;
       
        //pobieranie listy zwierzat do skopiowania
        for(int i=Start;i<Stop;i++,j++)
        {

            // The animal must be added before drawBitmap, which looks it up by index in this list;
            // indexOf returns j when the animal occurs once on the page.
            CurrentPageAnimalList.add(AnimalList.getAnimals(false).get(i));
            
            btnSound.get(j).setVisibility(View.VISIBLE);
                      
            tmp = drawBitmap(CurrentPageAnimalList.indexOf(AnimalList.getAnimals(false).get(i)), 1);
            
            // Animals that are not free are drawn grayscale and lose the tile touch listener, so
            // they cannot be opened.
            if(!AnimalList.getAnimals(false).get(i).getIsFree())
            {
            	tmp = toGrayscale(tmp);
                btnSound.get(j).setOnTouchListener(null);
            }
            else
            {
                btnSound.get(j).setOnTouchListener(this);
            }
                
            if ((tmp != null) && !tmp.isRecycled())
            {           	
            	btnSound.get(j).setImageBitmap(tmp);	
 	            imageViewList.add(btnSound.get(j));
            }
            
            // Minimum size is 222 dp converted to pixels: a density of 2.0 gives 444 px.
            Float density = getResources().getDisplayMetrics().density;
            btnSound.get(j).setMinimumWidth((int)(222f * density));
            btnSound.get(j).setMinimumHeight((int)(222f * density));
            
            // Stored per slide so clearBitmap can later recycle exactly the bitmaps of the slide
            // that left the screen.
            if(this.CurrentSlide==0)
            {
            	bList1.add(tmp);
            }
            else if(this.CurrentSlide==1)
            {
            	bList2.add(tmp);
            }
            else if(this.CurrentSlide==2)
            {
            	bList3.add(tmp);
            }

        }
        

        // Pads a partial row to a multiple of three with invisible copies of the page's first
        // tile, which keeps the grid row full.
        while(j%3!=0)	//Jesli nie mamy pelnego wiersza
        {  
            
            btnSound.get(j).setVisibility(View.INVISIBLE);           
            tmp = drawBitmap(CurrentPageAnimalList.indexOf(AnimalList.getAnimals(false).get(Start)), 1);
            
            if ((tmp != null) && !tmp.isRecycled())
            {            	
            	btnSound.get(j).setImageBitmap(tmp);	
 	            imageViewList.add(btnSound.get(j));
            }
            
            if(this.CurrentSlide==0)
            {
            	bList1.add(tmp);
            }
            else if(this.CurrentSlide==1)
            {
            	bList2.add(tmp);
            }
            else if(this.CurrentSlide==2)
            {
            	bList3.add(tmp);
            }            

            j++;        
        }
        
        // Leftover positions collapse (GONE) unless Settings.APP_FULL_VERSION is set, in which
        // case they keep their space (INVISIBLE).
        for(int i=j;i<9;i++)
        {
        	if (!Settings.APP_FULL_VERSION)
        		btnSound.get(i).setVisibility(View.GONE);
        	else
        		btnSound.get(i).setVisibility(View.INVISIBLE);
        }
	}
	
	 /**
	  * Expects a non-null bitmap. Draws it through a zero-saturation colour matrix onto a new
	  * bitmap, trying ARGB_8888 first and then RGB_565 on OutOfMemoryError. If both allocations
	  * fail, the coloured original is returned, and the original is never recycled here.
	  */
	 public Bitmap toGrayscale( Bitmap bmpOriginal )
	 {        
	     int height = bmpOriginal.getHeight();
	     int width = bmpOriginal.getWidth();    
	     Bitmap bmpGrayscale = null;
	     
	     try
	     {
	    	 bmpGrayscale= Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	     }
	     catch (OutOfMemoryError e1) 
		 {
			 try
			 {
				 bmpGrayscale= Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
			 }
			 catch (OutOfMemoryError e2) 
			 {
				bmpGrayscale = null;
			 }
		 } 
	     
	     if(bmpGrayscale!=null)
	     {
		     Canvas c = new Canvas(bmpGrayscale); 
		     Paint paint = new Paint(); 
		     ColorMatrix cm = new ColorMatrix(); 
		     cm.setSaturation(0); 
		     ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm); 
		     paint.setColorFilter(f); 
		     c.drawColor(Color.TRANSPARENT);
		     
		     if ((bmpGrayscale != null)&&!bmpGrayscale.isRecycled())
		    	 c.drawBitmap(bmpOriginal, 0, 0, paint); 
		     	
		     return bmpGrayscale;
	     }
	     else
	    	 return bmpOriginal;
	 }
		
	/**
	 * Accepts -1, which onCreate uses to mean no page has been chosen yet.
	 */
	public void setCurrentPage(int currentPage) {
		CurrentPage = currentPage;
	}
	
	public void setPages(int pages) {
		Pages = pages;
	}

	public void setCurrentSlide(int currentSlide) {
		CurrentSlide = currentSlide;
	}
	
	public int getCurrentPage() {
		return CurrentPage;
	}
	
	public int getPages() {
		return Pages;
	}

	public int getCurrentSlide() {
		return CurrentSlide;
	}

	public boolean onTouch(View v, MotionEvent event) { 
		
		// Masking removes the pointer index, so the second-finger down and up events match their
		// cases.
		final int action = event.getAction();	//Rodzaj akcji (Touch, up itp)

        switch (action & MotionEvent.ACTION_MASK)
        {
			case MotionEvent.ACTION_DOWN:
				
				// Returning false rejects a new press while another tile is still held.
				if(clickBtn!=null)
					return false;
				
				// When input is gated (mClick is 1), mMode becomes 0, so the MOVE and UP handling
				// ignore the whole gesture.
				if(mClick == 2)
				{
					try{
						// The cast fails for a slide container and is swallowed, leaving clickBtn
						// null; only tile presses set it.
						clickBtn = (ImageView)v;
						imageViewList.add(clickBtn);
					}
					catch(Exception e)
					{}
					
					//Podswietlenie klikniętego
	                String[] btnTags2 = ((String) v.getTag()).split("_");

	                //Sound
	                if(btnTags2[0].equals("Sound") && clickBtn != null && btnTags2.length == 2)
	                {
	                	Bitmap d = drawBitmap(Integer.parseInt(btnTags2[1]),2);
						if (d != null && !d.isRecycled())
						{
							clickBtn.setImageBitmap(d);
							imageViewList.add(clickBtn);
						}
	                }

					//Zapisywanie poczatku kliku
					mStartX = event.getX();
					mStartY = event.getY();
					// Start as a tentative tap; ACTION_MOVE can turn it into a swipe.
					mMode = 4;
				}
				else
					mMode = 0;

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger cancels the gesture.
				mMode = 0;
				break;

			case MotionEvent.ACTION_POINTER_UP:

			    mMode = 0;
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				if(mMode == 0)
					return true;

				float CurrentX, CurrentY, DifferenceX, DifferenceY;

				//Pobieranie aktualnych wspolrzednych
				CurrentX = event.getX();
				CurrentY = event.getY();

				//Ustawianie róznic miedzy startowymi a aktualnymi wspolrzednymi
				DifferenceX = Math.abs(mStartX - CurrentX);
				DifferenceY = Math.abs(mStartY - CurrentY);
				
				// Movement of up to 10 px on both axes still counts as a tap.
				if (DifferenceX <= 10 && DifferenceY <= 10)
				{
					mMode = 4;
				}
				// jesli ruszylismy sie w osi X
				else if(DifferenceX > 10 )
					{
						if(clickBtn == null)
						{
							mMode = 3;			//ZMIANA STRONY
							if (mStartX > CurrentX)
								mSlideMode = 2; //PRAWO
							else
								mSlideMode = 1; //LEWO
						}
						else if((CurrentY<0 || CurrentY > clickBtn.getHeight())||(CurrentX<0 || CurrentX > clickBtn.getWidth()))
							{
							
								mMode = 3;			//ZMIANA STRONY
								if (mStartX > CurrentX)
									mSlideMode = 2; //PRAWO
								else
									mSlideMode = 1; //LEWO	
							}
							else
								mMode = 4;   //KLIK
				}
				
				break;

			case MotionEvent.ACTION_UP:
				
				// A tap on empty slide area goes back to the main screen; the rest of this case
				// still runs afterwards.
				if(clickBtn == null && mMode == 4)
				{
					 //Powrót do MainActivity
			         Intent MainIntent = new Intent(LearnActivity.this, IxtaRioActivity.class);
			         startActivity(MainIntent);
			         // zakończenie aktywności i zwolnienie zasoboów
			         finish();
				}
				
				if(mMode == 5)
				{
					mMode = 0;
				}

				//usunac podswietlenie jesli bylo
				String[] btnTags = null;
				
				// Restores the normal background of the released tile; btnTags is only assigned in
				// this branch, which the mMode 4 path below relies on.
				if(mMode != 0)
				{
					btnTags = ((String) v.getTag()).split("_");

					if(clickBtn != null && btnTags.length == 2)
					{
						Bitmap d = drawBitmap(Integer.parseInt(btnTags[1]),1);
						if (d != null && !d.isRecycled())
						{
							clickBtn.setImageBitmap(d);
							imageViewList.add(clickBtn);
						}
						clickBtn = null;
					}
				}
				
				//Klik
				if(mMode == 4)
				{
				    // mClick is checked again because it may have been disabled between press and
				    // release; input is then blocked before the animal screen opens.
				    if(mClick==2)
				        if(btnTags[0].equals("Sound"))
				        {  
				            disableClick();
				            aClick(Integer.parseInt(btnTags[1]));
				        }
				            
				}
				//Sliding
				else if(mMode == 3)
				{
				    // Finger moved right, so the previous page is shown.
				    if(mSlideMode==1)
				    {
		                disableClick();
		                aSlideToRight();
				    }
				    else if(mSlideMode==2)
				    {
		                disableClick();
		            	aSlideToLeft();
		            }
				}
				
				mMode = 0;
				
				// Covers releases where mMode was 0 and the block above was skipped, so a
				// highlighted tile is still restored.
				btnTags = ((String) v.getTag()).split("_");
				if(clickBtn != null && btnTags.length == 2)
				{
					Bitmap d = drawBitmap(Integer.parseInt(btnTags[1]),1);
					if (d != null && !d.isRecycled())
					{
						clickBtn.setImageBitmap(d);
						imageViewList.add(clickBtn);
					}
					clickBtn = null;
				}
				
				break;
		}
		
		return true;
	}

	/**
	 * Opens the animal at this page position, passing its id minus one and the current page.
	 * CURRENT_PAGE is the extra onCreate reads to restore the page when this screen is started
	 * again. An index past the page list is ignored.
	 */
	private void aClick(int index)
	{ 
		try
		{
			Intent AnimalIntent = new Intent(LearnActivity.this, AnimalActivity.class);

			Bundle bundle = new Bundle();
			
		    bundle.putInt("AnimalId", CurrentPageAnimalList.get(index).getId() - 1);    
		    
		    bundle.putInt("CURRENT_PAGE", getCurrentPage());	//Put current page to bundle	
		    
		    AnimalIntent.putExtras(bundle);
		
			this.finish();
	
			startActivity(AnimalIntent);

		}
		catch (IndexOutOfBoundsException e) { }
		catch (NullPointerException e) { e.printStackTrace(); }
	}
	
	private void aSlideToRight()
	{

        // Slide order steps back cyclically (0 to 2, 1 to 0, 2 to 1) to match showPrevious, and
        // the page wraps from 0 to Pages; with Pages = 2, page 0 becomes page 2.
        int Current = getCurrentSlide();
        int Prev = 2;
        try
        {
        if(Current == 0)
            Prev = 2;
        else if(Current == 1)
            Prev = 0;
        else if(Current == 2)
            Prev = 1;
        
	    AnimationClass Animator = new AnimationClass();
        OrientationManager.orientationChangeDisable(this);
        
        // Records the outgoing slide, which clearBitmap uses.
        PrevSlide = Current;
                
    	Animator.setLearnActivity(this);
		
		Animator.flagClickLearnEnable();
        Slides.get(Current).setAnimation(Animator.outToRightAnimation(200));
        Slides.get(Prev).setAnimation(Animator.inFromLeftAnimation(200));
        
    	Animator.setActivity(this);
        
        // The slide must change before rebinding, since initBtnSound and showAnimals work on the
        // current slide; the page is rendered before showPrevious reveals it.
        setCurrentSlide(Prev);
        if(getCurrentPage()==0)
            setCurrentPage(getPages());
        else
            setCurrentPage(getCurrentPage()-1);
        
        clearBtnSound();
        initBtnSound(); 
        showAnimals();

        va.showPrevious();
        }
        catch(NullPointerException e)
        {}
        
	}
	
	private void aSlideToLeft()
	{
        // Mirror of aSlideToRight: the slide steps forward (0 to 1, 1 to 2, 2 to 0) to match
        // showNext, and the page wraps from Pages back to 0.
        int Current = getCurrentSlide();
        int Next = 1;
        if(Current == 0)
            Next = 1;
        else if(Current == 1)
            Next = 2;
        else if(Current == 2)
            Next = 0;
 
    	AnimationClass Animator = new AnimationClass();
        OrientationManager.orientationChangeDisable(this);
        
        PrevSlide = Current;
    		
    	Animator.setLearnActivity(this);
		
		Animator.flagClickLearnEnable();
        try
        {
        Slides.get(Current).setAnimation(Animator.outToLeftAnimation(200));
        Slides.get(Next).setAnimation(Animator.inFromRightAnimation(200));
        
    	Animator.setActivity(this);
    	
        // Updated before clearBtnSound, initBtnSound and showAnimals so the next page is drawn
        // onto the incoming slide before showNext.
        setCurrentSlide(Next);
        if(getCurrentPage()==getPages())
            setCurrentPage(0);
        else
            setCurrentPage(getCurrentPage()+1);
        
        clearBtnSound();
        initBtnSound(); 
        showAnimals();
        
        va.showNext();
        }
        catch(NullPointerException e)
        {}
	}

	public static void disableClick()
	{
		mClick = 1;
	}
	
	public static void enableClick()
	{
		mClick = 2;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
    @Override
    public void onPause()
    {
    	// Music pauses with the screen; onDestroy stops it.
    	BackgroundMusic.BackgroundMusicPause(this);
    	super.onPause();
    }
    
	@Override
	public void onStop()
	{
		super.onStop();
	}
 
	@Override
	public void onDestroy()	
	{
        BackgroundMusic.BackgroundMusicStop(this);
        
        this.thread = null;
        
		 //Wyczyszczenie listy z referencjami do bitmap
		int size = imageViewList.size();		
        // Detaches the bitmap of every ImageView that ever received one before the view tree is
        // dismantled.
        for(int i = size - 1; i >= 0; i--)
        {	  
        	if(imageViewList.get(i)!=null)
        	{
            	imageViewList.get(i).setImageBitmap(null);
        	}
        }  
        imageViewList.clear();	
		
		// Bitmaps are recycled explicitly only when Settings.SDK is CUPCAKE or lower; later levels
		// rely on detaching references alone.
		if (Settings.SDK <= Build.VERSION_CODES.CUPCAKE)
		{
	        this.clearBitmap();
	        learnBackground.setBackgroundDrawable(null);
	        if(bLearnBackground!=null)
	        {
	        	bLearnBackground.recycle();
	        }
	        bLearnBackground = null;
		}
		
        //CLASS OBJECTS TO NULL
        objectToNull();

		
        //Zwolnienie referencji do kontekstu
        unbindDrawables(this.findViewById(R.id.RootView));
        
        // Unregisters so the crash dialog no longer tries to finish this instance.
        Settings.ActiveActivities.remove(this);
        System.gc();
        super.onDestroy();
		
	} 
	
	//Zwalnianie referencji
	private void unbindDrawables(View view) {
	    // Recursively clears background callbacks and ImageView bitmaps, then removes all
	    // children. A child with id Adv is not walked into, but removeAllViews still detaches it
	    // from its parent.
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ImageView) {
	    	ImageView iv = (ImageView)view;
	    	iv.setImageBitmap(null);
	    }
	    if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	      {
	    	if(((ViewGroup) view).getChildAt(i).getId()!= R.id.Adv)
	    	{
	    		unbindDrawables(((ViewGroup) view).getChildAt(i));
	    	}
	      }
	      ((ViewGroup) view).removeAllViews();
	    }
	}
	
	//Wyzerowanie pol obiektu zeby obciac powiazania
	private void objectToNull()
	{
		 // Runs after the loops that still need these fields; after this, touch and slide code can
		 // no longer run safely.
		 advContainer = null;
		 btnSound = null;
		 CurrentPageAnimalList = null;
		 Slides = null;
		 va = null;
		 clickBtn = null;	
	}
	
	@Override
	public void onBackPressed() {
		
		// Back is ignored for the first second, until the timer thread sets mLock to 2.
		if(mLock == 1) //jesli odliczanie działa to cofnięcie niemozliwe
			return;
		
		Intent MainIntent = new Intent(LearnActivity.this, IxtaRioActivity.class);
        startActivity(MainIntent);
        // zakończenie aktywności i zwolnienie zasoboów
        finish();
		
	}
	
	//Metoda rysująca obrazek na podstawie danych par: AnimalId i color
    private Bitmap drawBitmap(int AnimalId,int color)
    {
        // Builds a tile: a background picked by colour code (1 plain, 2 blue, 3 green, 4 red), an
        // optional new-animal badge, and the icon of CurrentPageAnimalList[AnimalId] centred on
        // top. An AnimalId of -1 or out of range gives the background only, and an unknown colour
        // returns the bare icon, which may be null.
        Bitmap AnimalBitmap = null;
        
        Bitmap BgAnimalBitmap = null;
        
        Animal tAnimal = null;
        
        Bitmap newBitmap = null;
        
        //Poprawne zwierze
        if(AnimalId!=-1&&AnimalId<this.CurrentPageAnimalList.size())
        {         
        	
	        // BitmapLoader.mode is static shared state, so it is set to 0 only for this load and
	        // restored in finally.
	        int tmp = BitmapLoader.mode;
	        try {      	      
	        	BitmapLoader.setMode(0);
	        	AnimalBitmap = BitmapLoader.getBitmapFromInputStream(this, AssetsClass.getInputStream(CurrentPageAnimalList.get(AnimalId).getIcon(), getAssets()), Bitmap.Config.ARGB_8888);	         
	        	tAnimal = CurrentPageAnimalList.get(AnimalId);
	        	          
	        } 
	        catch (IOException e1) {e1.printStackTrace();}
			catch (NullPointerException e2) {return newBitmap;}
			finally {BitmapLoader.setMode(tmp);}
        }
        
        //Tlo
        int bgBitmapId = 0;
        switch (color)
        {
			case 1:
                    bgBitmapId = R.drawable.bg_animal;
                    break;
                    
            case 2:
                    bgBitmapId = R.drawable.bg_animal_blue;
                    break;
                    
            case 3:
                    bgBitmapId = R.drawable.bg_animal_green;
                    break;
                    
            case 4:
                    bgBitmapId = R.drawable.bg_animal_red;
                    break;
                  
            default:
                    return AnimalBitmap;
        }
                
        //Nowy obrazek
        int tmp = BitmapLoader.mode;
    	BitmapLoader.setMode(0);
    	BgAnimalBitmap = BitmapLoader.getBitmapFromDrawable(this, bgBitmapId);
        BitmapLoader.setMode(tmp);
        // Without a background there is nothing to compose onto, so the bare icon is returned.
        if(BgAnimalBitmap == null)
        	return AnimalBitmap;
        
        //Zwykly try catch nie wylapie MemoryError
 	     try
 	     {
     		 newBitmap = Bitmap.createBitmap(BgAnimalBitmap.getWidth(), BgAnimalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
 	     }
 	     catch (java.lang.OutOfMemoryError e1) 
 		 {
 			 try
 			 {
 				newBitmap = Bitmap.createBitmap(BgAnimalBitmap.getWidth(), BgAnimalBitmap.getHeight(), Bitmap.Config.RGB_565);
 			 }
 			 catch (OutOfMemoryError e2) 
 			 {
 				 return AnimalBitmap;
 			 }
 		 } 
        
        //Nalepka
        Bitmap newAnimal = null;
        if(tAnimal!=null)
        {
            PackageInfo pInfo = null;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            if(pInfo!=null) //protection
            {  
	            int version = pInfo.versionCode;	                
		            
		        //Jesli rowna sie versionAdded
		        if(tAnimal.getVersionAdded()==version)
		        {
			          // The badge appears only when the animal's versionAdded equals this app's
			          // versionCode and the NewAnimalsDisplayed preference has no true flag under
			          // "AnimalId" plus its id.
			          SharedPreferences newAnimalsDisplayed = getSharedPreferences("NewAnimalsDisplayed", Context.MODE_PRIVATE);
			          Boolean Displayed = newAnimalsDisplayed.getBoolean("AnimalId"+tAnimal.getId(), false);
			          
			          if(!Displayed)
			          {
			        	   newAnimal = BitmapLoader.getBitmapFromDrawable(this, R.drawable.new_animal);  
			          }
		        }
             }
        }

        Canvas canvas = new Canvas(newBitmap);
        Matrix tm = new Matrix();
        Paint tp = new Paint();
        
        if((BgAnimalBitmap!=null)&&!BgAnimalBitmap.isRecycled())
        	canvas.drawBitmap(BgAnimalBitmap, tm ,tp);
        
        if((newAnimal!=null)&&!newAnimal.isRecycled())
        	canvas.drawBitmap(newAnimal,tm ,tp);

        //Center animal to background
        Matrix m = new Matrix();
		if((AnimalBitmap!=null)&&!AnimalBitmap.isRecycled())
		{
			Float scale = 1f;

	        float[] values = new float[9];
	        m.getValues(values);

	        values[Matrix.MSCALE_X] = scale;
	        values[Matrix.MSCALE_Y] = scale;
	       

	        // Centres the icon at scale 1: a 300x300 background and a 200x150 icon give a
	        // translation of (50, 75).
	        values[Matrix.MTRANS_X] = BgAnimalBitmap.getWidth() / 2 - AnimalBitmap.getWidth() * scale / 2f;
	        values[Matrix.MTRANS_Y] = BgAnimalBitmap.getHeight() / 2 - AnimalBitmap.getHeight() * scale / 2f;
	      
	        m.setValues(values);

	        if(!AnimalBitmap.isRecycled())
	            canvas.drawBitmap(AnimalBitmap, m, new Paint());                   
	           
		}
		
        // On CUPCAKE or older, the background, badge and icon are recycled here, since only the
        // composite newBitmap is kept.
        if(Settings.SDK <= Build.VERSION_CODES.CUPCAKE)
        {
        	if(newAnimal!=null&&!newAnimal.isRecycled())
        	{
        		newAnimal.recycle();
        	}
        	
        	if(!BgAnimalBitmap.isRecycled())
        	{
	        	BgAnimalBitmap.recycle();
        	}
        	
        	if(AnimalBitmap!=null&&!AnimalBitmap.isRecycled())
        	{
	        	AnimalBitmap.recycle();
        	}
        }
        return newBitmap;
        
    }
}
