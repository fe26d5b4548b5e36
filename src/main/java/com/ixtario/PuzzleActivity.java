/*
 * A picture-matching round: each round shows Level+1 animal tiles picked at random from the shared
 * animal list, plays one animal's sound, and waits for the player to tap the matching tile. A
 * touch runs from onTouch to actionClick. A right tile goes to GoodAnswer, then after two seconds
 * to autoNextPuzzle, which either opens the next-level dialog or slides in a freshly built round
 * through AnimationNextLevel and nextPuzzle. A wrong tile goes to WrongAnswer, which costs a star
 * and turns the tile red for two seconds. Level, score, step, lives and the chosen animal indexes
 * are saved to the Bundle and read back in onCreate, while the static AnimationFlag and
 * NextLevelDialogFlag carry input blocking and a pending dialog across instances. Every bitmap
 * drawn for tiles and labels is collected in bitmapAnimalList and recycled in nextPuzzle and
 * onDestroy.
 */
package com.ixtario;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.acra.ACRA;

import unit.AdsClass;
import unit.Animal;
import unit.AnimalList;
import unit.AnimationClass;
import unit.AssetsClass;
import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.NextLevelDialog;
import unit.OrientationManager;
import unit.Settings;
import unit.Stroke;
import unit.cDialog;

/**
 * Receives every tile's touch events itself, since addItemsToView registers this activity as each
 * tile's OnTouchListener.
 */
public class PuzzleActivity extends Activity implements OnTouchListener {
	/**
	 * Set in onDestroy and read by the delayed task of autoNextPuzzle and by checkPuzzleOnLevel,
	 * so neither of them builds a round or shows a dialog on a destroyed screen.
	 */
	public boolean isDestroyed = false;
	/**
	 * Animals of the current round; a tile's view id equals its index here, so CurrentAnimalIndex
	 * == view id identifies the right tile.
	 */
	private ArrayList<Animal> CurrentLevelAnimalList = new ArrayList<Animal>();
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Animal whose sound is playing and must be found; Play and Stop are called on it across the
	 * lifecycle methods.
	 */
	public Animal CurrentAnimal = null;
	/**
	 * Position in the full animal list of the previous target, compared in RandomAnimals so the
	 * same target is not drawn twice in a row.
	 */
	private int PrevAnimalIndex = -1;
	private int CurrentAnimalIndex;   //Index aktualnego zwierzatka
	/**
	 * Holds 1 for each tile tapped wrongly in this round; addItemsToView redraws those tiles red
	 * and nextPuzzle resets every slot to 0.
	 */
	private int[] CurrentWrongAnswers = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};  //000000000000  - 12 - maksymalna ilosc odpowiedzi
	/**
	 * Ids of animals with conflicts that were already picked this round; its first
	 * cCurrentConflictList slots are valid, and at most 12 of the 20 slots are ever filled.
	 */
	private int[] CurrentConflictList = new int[20];
	/**
	 * Indexes into AnimalList.getAnimals(true) for the round's animals, in pick order; saved to
	 * the Bundle so getAnimalFromArrayIndex can rebuild the round.
	 */
	private int[] CurrentAnimalsLevel;
	private int cCurrentConflictList = 0;
	/**
	 * 1-based level; the per-level arrays below are read at Level-1, so it stays within 1..11.
	 */
	private int Level = 1;
	private int Score = 0;
	/**
	 * Correct answers on the current level; reaching 10 ends the level in checkPuzzleOnLevel.
	 */
	private int StepOnLevel = 0;
	/**
	 * Current run of correct answers without a wrong tap; each one adds 5 to a round's score.
	 */
	private int GoodOneByOne = 0;
	/**
	 * Wrong taps in the current round, subtracted from that round's score and cleared after a
	 * correct answer.
	 */
	private int WrongInStep = 0;
	/**
	 * Stars left, from 0 to 5; the star views at index numberOfLife and above are hidden, and
	 * reaching 0 ends the game.
	 */
	private int numberOfLife = 5;
	private int AnimalListCount;
	private LinearLayout newLinearLayout = null;
	private ArrayList<ImageView> ivLifes = new ArrayList<ImageView>();
	private ArrayList<Bitmap> bLifes = new ArrayList<Bitmap>();
	private ArrayList<ImageView> ivAnimalList = new ArrayList<ImageView>();
	private ArrayList<Bitmap> bitmapAnimalList = new ArrayList<Bitmap>();
	private ArrayList<LinearLayout> Slides = new ArrayList<LinearLayout>();
	private ViewAnimator va;   //przelaczanie miedzy dwoma layoutami
	private Random Random = new Random();   
	/**
	 * 4 while the pressed pointer is still inside its tile, 0 once the gesture is cancelled; only
	 * a release in mode 4 counts as a tap.
	 */
	private int mMode = 0;
	private float mStartX;
    private float mStartY;
	
	/**
	 * Tiles per grid row for each level, read at Level-1.
	 */
	private int[] ElementsOnRow = {3, 3, 2, 3, 3, 3, 3, 3, 4, 4, 4};
	/**
	 * Always Level+1, matching the number of animals RandomAnimals picks.
	 */
	private int[] ElementsOnLevel = {2,3,4,5,6,7,8,9,10,11,12};   // Ile na danym levelu ma byc puzzelkow
	/**
	 * Grid slots per level; the slots past the real tiles are filled with invisible placeholders
	 * so the rows keep an even layout. For example, level 4 has 5 tiles in rows of 3, which gives
	 * 2 rows and 1 placeholder.
	 */
	private int[] MaxElementsOnLevel = {2,3,4,6,6,9,9,9,12,12,12};
	private LinearLayout lifeContainer;
	private RelativeLayout backgroundLayout;
	
	/**
	 * One-permit lock taken on the UI thread around the end-of-round step in autoNextPuzzle.
	 */
	private Semaphore  lock    = new Semaphore  (1);
	/**
	 * Index of the last good-answer sound, so GoodAnswer draws a different one when more than one
	 * exists.
	 */
	private int PrevRandMusic = -1;
	/**
	 * Plays the answer voice clips; it is released and set to null when the voice setting is
	 * "None", so every use checks it for null first.
	 */
	private MediaPlayer answerPlayer;
	/**
	 * When true, the answer clip's completion listener restarts the animal sound; it is cleared
	 * before a correct answer and before leaving the screen.
	 */
	private boolean ReturnAnimalSound = false;
	
	private boolean isClick = true;
	/**
	 * Static press state, 2 = enabled and 1 = disabled; it is shared by all tiles, so while one
	 * tile is held, another pressed tile is not drawn blue.
	 */
	private static int mClick = 2; 

	
	private cDialog mDialog;
	private Toast toast;

	/**
	 * Static; while true, actionClick ignores taps and the startup thread in onCreate leaves
	 * rotation locked. It is cleared in onStart and by WrongAnswer's delayed task.
	 */
	public static boolean AnimationFlag;
	/**
	 * Static, so it survives recreation; while true, onCreate does not build a round and onResume
	 * shows the next-level dialog again.
	 */
	public static boolean NextLevelDialogFlag = false;
	private PuzzleActivity app;
	private NextLevelDialog nextLevelDialog;
	/**
	 * Index 0 or 1 into Slides of the slide that addItemsToView fills and nextPuzzle clears.
	 */
	private int CurrentSlide;
	
	/**
	 * Last decoded icon; drawBitmap recycles it before decoding the next one.
	 */
	private Bitmap AnimalBitmap = null;
	private Bitmap BgAnimalBitmap = null;
	private Bitmap newBitmap = null;
	private Bitmap tmpBitmap1, tmpBitmap2, tmpBitmap3, tmpBitmap4;
	private Bitmap background;
	
	/**
	 * Display size in pixels; the width scales the answer toast text.
	 */
	private int ScreenWidth, ScreenHeight;
	
	
	IInAppBillingService mService;

	/**
	 * Keeps mService pointing to the billing interface while the service is connected and sets it
	 * to null when the connection drops.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	/**
	 * Removes and then re-puts the key, so crash reports carry this activity's name as their
	 * current-activity value.
	 */
	public void setAcraVariables() {
	    	ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
			ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "PuzzleActivity");
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setAcraVariables();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		app = this;
		Settings.Prepare(app);
		// Rotation stays locked while the screen starts; the thread below unlocks it after 2.2
		// seconds unless a transition is running.
		OrientationManager.orientationChangeDisable(this);
	
		Thread thread  = new Thread() {
	        @Override
	        public void run() {
	        	Thread.currentThread().setName("CHANGE ORIENTATION IN PUZZLE ACTIVITY");
	            try {
	                sleep(2200);
	                if(!AnimationFlag)
	                	OrientationManager.orientationChangeEnable(app);
	                
	            } catch (InterruptedException e) {	
	                e.printStackTrace();
	            }
	        }
	    };
	    try{
	    	thread.start();
	    }catch(SecurityException e1)
		{
			// If the thread cannot be started, playback is stopped and the main screen is opened
			// instead.
			ReturnAnimalSound = false;
			try{CurrentAnimal.Stop();}catch(Exception e){e1.printStackTrace();}
			
			Intent MainIntent = new Intent(PuzzleActivity.this, IxtaRioActivity.class);
			startActivity(MainIntent);  		
			finish();
		}
	    
		// Registers this screen in the shared list of active activities; onDestroy removes it
		// again.
		Settings.ActiveActivities.add(this);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_activity);

        SettingsActivity.setLocal(this);     
        
        backgroundLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
    	 
		background = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_learn);
		Drawable drawable = new BitmapDrawable(background);
		backgroundLayout.setBackgroundDrawable(drawable);
    
		
		// Width and height are read once here; the answer toasts size their text from this width.
		Display display = getWindowManager().getDefaultDisplay();  
		ScreenWidth = display.getWidth();  
		ScreenHeight = display.getHeight();		
		
		
	    va = (ViewAnimator)findViewById(R.id.CurrentLevel);
	    LinearLayout slide1 = (LinearLayout)va.findViewById(R.id.slide1);
	    LinearLayout slide2 = (LinearLayout)va.findViewById(R.id.slide2);
	    Slides.add(0, slide1);
	    Slides.add(1, slide2);
	    // The first round is built into slide 0.
	    setCurrentSlide(0);
	 
	    toast = new Toast(getApplicationContext());       

	    // The animal list is read from XML only when it is empty, so a list loaded by an earlier
	    // screen is reused.
	    if(AnimalList.getAnimals(true).isEmpty())
			AnimalList.ReadXml(this);
		
		// Upper bound for the random picks in RandomAnimals.
		AnimalListCount = AnimalList.getAnimals(true).size();
		
		// The keys here must match the ones written in onSaveInstanceState.
		if(savedInstanceState != null)
		{
			CurrentAnimalIndex = savedInstanceState.getInt("CurrentAnimalLevel", -1);
			CurrentAnimalsLevel = savedInstanceState.getIntArray("CurrentAnimalsLevel");
			Score = savedInstanceState.getInt("CurrentScore", 0);
			Level = savedInstanceState.getInt("CurrentLevel", 0);
			StepOnLevel = savedInstanceState.getInt("CurrentStep", 0);
			CurrentWrongAnswers = savedInstanceState.getIntArray("CurrentWrongAnswers");
			GoodOneByOne = savedInstanceState.getInt("GoodOneByOne", 0);
			WrongInStep = savedInstanceState.getInt("WrongInStep", 0);
			numberOfLife = savedInstanceState.getInt("NumberOfLife", 5);
			// While the next-level dialog is pending, the round stays empty and CurrentAnimal
			// stays null, so onResume plays nothing and shows the dialog again.
			if(!NextLevelDialogFlag)
			{
				// Rebuilds the round from the saved indexes; the saved target index must lie
				// within 0..Level.
				getAnimalFromArrayIndex(); 
				CurrentAnimal = CurrentLevelAnimalList.get(CurrentAnimalIndex);
			}
		}else
			RandomAnimals();
		
		lifeContainer = (LinearLayout) findViewById(R.id.Life);
		Bitmap tmpbLife;
        // Builds five star views; those at index numberOfLife and above start hidden, so for
        // example 3 lives hides stars 3 and 4.
        for(int i = 0; i < 5; i++)
		{
        	ImageView tmpLife = new ImageView(this);
        	imageViewList.add(tmpLife);
			tmpbLife = BitmapLoader.getBitmapFromDrawable(this, R.drawable.star, Bitmap.Config.ARGB_8888);
			if ((tmpbLife != null) && (!tmpbLife.isRecycled()))
			{
				tmpLife.setImageBitmap(tmpbLife);	
			}
			if ((tmpbLife != null) && (!tmpbLife.isRecycled()))
			{
				tmpLife.setMaxHeight(32);
				tmpLife.setMaxWidth(32);	
			}
			
			if(i >= numberOfLife)
				tmpLife.setVisibility(View.INVISIBLE);
			ivLifes.add(tmpLife);
			bLifes.add(tmpbLife);
			lifeContainer.addView(tmpLife);
		}
        
		// When the dialog is pending, drawing the round is left to the level transition.
		if(!NextLevelDialogFlag)
		{
	        LevelInfo();
			ScoreInfo();
			addItemsToView();
			if(savedInstanceState != null)
			{
				// On recreation the shared animal player is restarted from position 0 instead of
				// loading the sound again through Play.
				Animal.mpPlayer.pause();
				Animal.mpPlayer.seekTo(0);
				Animal.Stop = false;
				Animal.mpPlayer.start();
			}else CurrentAnimal.Play(getAssets(),1,true);
		}
		answerPlayer = new MediaPlayer();
		
		AdView adView = (AdView)findViewById(R.id.puzzle_ad_view);  
		AdsClass.initAd(adView);				
	}
	
	/**
	 * Appends Level+1 animals (i runs from 0 to Level inclusive) without clearing the list, so it
	 * must run on an empty list with CurrentAnimalsLevel holding at least Level+1 entries.
	 */
	private void getAnimalFromArrayIndex() 
	{
		for(int i = 0; i <= Level; i++)
			CurrentLevelAnimalList.add(AnimalList.getAnimals(true).get(CurrentAnimalsLevel[i]));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{ 
		// Writes the round state under the same keys that onCreate reads.
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("CurrentAnimalLevel", CurrentAnimalIndex); 
		savedInstanceState.putIntArray("CurrentAnimalsLevel", CurrentAnimalsLevel);
		savedInstanceState.putInt("CurrentScore", Score); 
		savedInstanceState.putInt("CurrentLevel", Level); 
		savedInstanceState.putInt("CurrentStep", StepOnLevel); 
		savedInstanceState.putIntArray("CurrentWrongAnswers", CurrentWrongAnswers);	
		savedInstanceState.putInt("GoodOneByOne", GoodOneByOne);
		savedInstanceState.putInt("WrongInStep", WrongInStep);
		savedInstanceState.putInt("NumberOfLife", numberOfLife);
		// The open dialog is dismissed; because NextLevelDialogFlag is static, onResume of the new
		// instance creates a fresh one.
		if(nextLevelDialog != null)
		{
			try{
				nextLevelDialog.dismiss();
			}catch(IllegalArgumentException e){}
		}
	}
	
	
	
	/**
	 * Renders the "Level N" text into a bitmap and replaces what InfoLevel shows. The view is put
	 * in ivAnimalList so nextPuzzle and onDestroy detach its bitmap.
	 */
	private void LevelInfo()
	{
		LinearLayout InfoLevel = (LinearLayout)findViewById(R.id.InfoLevel);  
		InfoLevel.removeAllViews();
		
		Stroke Label2 = new Stroke (this, AnimalList.getLevelString() + " " + Level, true);
		Label2.setTextSize(30); 
		Label2.setScreenDisplay(250, 150);
	      
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 150, 1.0f);
		Label2.setLayoutParams(lp); 
		
		ImageView TitleBitmap2 = new ImageView(this);
		ivAnimalList.add(TitleBitmap2);
		tmpBitmap3 = Label2.getBitmap();
		
		if((tmpBitmap3 != null) && (!tmpBitmap3.isRecycled()))
		{
			TitleBitmap2.setImageBitmap(tmpBitmap3);
			ivAnimalList.add(TitleBitmap2);
		}
		
		InfoLevel.addView(TitleBitmap2);
	}

	/**
	 * Same as LevelInfo but for the score; it is called again after every correct answer so the
	 * total stays current.
	 */
	private void ScoreInfo()
	{
		LinearLayout ScoreInfo = (LinearLayout)findViewById(R.id.ScoreInfo);
		ScoreInfo.removeAllViews();
		Stroke Label = new Stroke (this, AnimalList.getScoreString() + " " + Score, true);
		Label.setTextSize(30); 
		Label.setScreenDisplay(250, 150);
	      
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 150, 1.0f);
		Label.setLayoutParams(lp); 

		tmpBitmap4 = Label.getBitmap();

		if ((tmpBitmap4 != null) && (!tmpBitmap4.isRecycled())) 
		{   
			ImageView TitleBitmap = new ImageView(this);
			ivAnimalList.add(TitleBitmap);
			
			TitleBitmap.setImageBitmap(tmpBitmap4);
			ScoreInfo.addView(TitleBitmap);
		}
	}

	/**
	 * Builds the round's grid on the current slide, one row per ElementsOnRow tiles, each row with
	 * weight 1 out of a weight sum equal to the row count. Level 3, for example, has 4 tiles in
	 * rows of 2, giving 2 rows.
	 */
	public void addItemsToView() 
	{
		int Rows = (int) Math.ceil((double)ElementsOnLevel[Level-1] / (double)ElementsOnRow[Level-1]);
		Slides.get(getCurrentSlide()).setWeightSum(Rows);
		for(int i = 0; i < ElementsOnLevel[Level-1]; i++)
		{
			// A new row starts at every multiple of the row length; later tiles are added to
			// newLinearLayout, which holds the latest row.
			if(i%ElementsOnRow[Level-1] == 0) 
			{
				newLinearLayout = new LinearLayout(this);      
				newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);          
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
				newLinearLayout.setLayoutParams(lp);
				newLinearLayout.setGravity(Gravity.CENTER);
				newLinearLayout.setTag("Row");
				
				Slides.get(getCurrentSlide()).addView(newLinearLayout);
			}                            
			LinearLayout colLinearLayout = new LinearLayout(this);      
			colLinearLayout.setOrientation(LinearLayout.VERTICAL);   
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
			colLinearLayout.setLayoutParams(lp);
			colLinearLayout.setGravity(Gravity.CENTER);
			colLinearLayout.setTag("Col");
			  
			// Converts 222 dp to pixels; at density 1.5, for example, this gives 333 px.
			final Float density = getResources().getDisplayMetrics().density;
			colLinearLayout.setMinimumWidth((int)(222.0f * density));
			colLinearLayout.setMinimumHeight((int)(222.0f * density));
			
			ImageView imageView = new ImageView(this);
			ivAnimalList.add(imageView);
			
			LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			t.setMargins(3, 3, 3, 3);
			imageView.setLayoutParams(t);
			imageView.setTag("Puzzle");
			
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			 
			// The tile's view id is its index in CurrentLevelAnimalList, and its tag "Puzzle"
			// marks it as tappable for actionClick.
			Bitmap tmp = drawBitmap(i, 1);

			bitmapAnimalList.add(tmp);
			
			if ((tmp != null) && (!tmp.isRecycled()))
			{
				imageView.setImageBitmap(tmp);
				ivAnimalList.add(imageView);
			}
			tmp = null;
			imageView.setId(i);                                
			imageView.setOnTouchListener(this);
			
			imageView.setAdjustViewBounds(true);
			imageView.setMinimumWidth((int)(222.0f * density));
			imageView.setMinimumHeight((int)(222.0f * density));
			imageView.setMaxWidth((int)(222.0f * density));
			imageView.setMaxHeight((int)(222.0f * density));
			
			colLinearLayout.addView(imageView);     
			newLinearLayout.addView(colLinearLayout);   
			    
			// After the last real tile, the row is padded with invisible placeholder tiles up to
			// MaxElementsOnLevel.
			if(ElementsOnLevel[Level-1] == i+1)
				for(int a = i+1; a < MaxElementsOnLevel[Level-1]; a++)
				{
					LinearLayout colLinearLayout1 = new LinearLayout(this);      
					colLinearLayout1.setOrientation(LinearLayout.VERTICAL);   
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
					colLinearLayout1.setLayoutParams(lp2);
					colLinearLayout1.setGravity(Gravity.CENTER);
					colLinearLayout1.setTag("Col");
					
					colLinearLayout1.setMinimumWidth((int)(222.0f * density));
					colLinearLayout1.setMinimumHeight((int)(222.0f * density));
					
					imageView = new ImageView(this);
					ivAnimalList.add(imageView);
					
					LinearLayout.LayoutParams t1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					t1.setMargins(3, 3, 3, 3);
					imageView.setLayoutParams(t1);
					imageView.setTag("Puzzle");
					
					imageView.setScaleType(ScaleType.CENTER_INSIDE);
					imageView.setAdjustViewBounds(true);
					imageView.setMinimumWidth((int)(222.0f * density));
					imageView.setMinimumHeight((int)(222.0f * density));
					imageView.setMaxWidth((int)(222.0f * density));
					imageView.setMaxHeight((int)(222.0f * density));
					
					Bitmap tmp2 = drawBitmap(i, 1);
					bitmapAnimalList.add(tmp2);
					if ((tmp2 != null) && (!tmp2.isRecycled()))
					{
						imageView.setImageBitmap(tmp2);
						ivAnimalList.add(imageView);
					}
					imageView.setVisibility(View.INVISIBLE);
					colLinearLayout1.addView(imageView);     
					newLinearLayout.addView(colLinearLayout1);   
					 
				}

			// For a slot marked in CurrentWrongAnswers, the red version is drawn into imageView
			// and its tag becomes "dPuzzle", which actionClick does not accept as a tile.
			if(CurrentWrongAnswers[i] == 1)
			{
				Bitmap btn = drawBitmap(i, 4);
				bitmapAnimalList.add(tmp);
				if ((btn != null) && (!btn.isRecycled()))
				{
					imageView.setImageBitmap(btn);
					ivAnimalList.add(imageView);
				}
				imageView.setTag("dPuzzle");
			}
		}
	}

	/**
	 * Returns the animal icon centred on a coloured tile background: type 1 neutral, 2 blue for a
	 * pressed tile, 3 green for a correct one, 4 red for a wrong one. Any other type returns the
	 * bare icon. If both bitmap configs run out of memory, the bare icon is returned as well.
	 */
	private Bitmap drawBitmap(int AnimalId, int type)
	{
		int tmp, bgBitmapId;

		if(AnimalBitmap != null)
		{
			AnimalBitmap.recycle();
			AnimalBitmap = null;
		}
		// BitmapLoader's shared mode is switched to 0 for this decode and put back afterwards, so
		// other users see their mode unchanged.
		tmp = BitmapLoader.mode;
		try {
			BitmapLoader.setMode(0);
			AnimalBitmap = BitmapLoader.getBitmapFromInputStream(this, AssetsClass.getInputStream(CurrentLevelAnimalList.get(AnimalId).getIcon(), getAssets()));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		BitmapLoader.setMode(tmp);
			
		switch(type)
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

		tmp = BitmapLoader.mode;
		BitmapLoader.setMode(0);
		BgAnimalBitmap = BitmapLoader.getBitmapFromDrawable(this, bgBitmapId);
		BitmapLoader.setMode(tmp);
		
		
		// Tries ARGB_8888 first and falls back to RGB_565 if memory runs out.
		try{
			newBitmap = Bitmap.createBitmap(BgAnimalBitmap.getWidth(), BgAnimalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError oom1)
		{
			try{
				newBitmap = Bitmap.createBitmap(BgAnimalBitmap.getWidth(), BgAnimalBitmap.getHeight(), Bitmap.Config.RGB_565);
			}catch(OutOfMemoryError oom2)
			{
				return AnimalBitmap;
			}
		}
		if((newBitmap != null) && (!newBitmap.isRecycled()))
		{
		
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(BgAnimalBitmap, new Matrix(), new Paint());
			
			if((AnimalBitmap != null) && (!AnimalBitmap.isRecycled()))
			{
				if(canvas != null)
				{
					Matrix m = new Matrix();
										  
					float[] values = new float[9];
					m.getValues(values);
					final Float sx = 1.0f;
					final Float sy = 1.0f;
					values[Matrix.MSCALE_X] = sx;
				    values[Matrix.MSCALE_Y] = sy;
				    // With a scale of 1 the icon keeps its size and is centred; for example, a
				    // 300x300 background and a 200x180 icon give an offset of (50, 60). The half
				    // background width uses integer division.
				    values[Matrix.MTRANS_X] = BgAnimalBitmap.getWidth()/2-((float)AnimalBitmap.getWidth()*sx)/2;
				    values[Matrix.MTRANS_Y] = BgAnimalBitmap.getHeight()/2 - ((float)AnimalBitmap.getHeight()*sy)/2;
				    m.setValues(values);
				      
					canvas.drawBitmap(AnimalBitmap, m, new Paint());
				}
			}
			
			return newBitmap;
		}
		return AnimalBitmap;
	}

	/**
	 * Draws distinct random animals until the round holds Level+1 of them, skipping any animal one
	 * of whose conflict values matches the id of an animal with conflicts already chosen. The
	 * caller must clear CurrentLevelAnimalList first.
	 */
	private void RandomAnimals() 
	{
		int Random1, animalConflictCount;
		boolean isConflict;
		
		cCurrentConflictList = 0;
		CurrentConflictList = new int[20];
		CurrentAnimalsLevel = new int[Level+1];
		
		int i = 0;
		while(CurrentLevelAnimalList.size() < Level+1)
		{
			Random1 = Random.nextInt(AnimalListCount);    
			
			if(CurrentLevelAnimalList.indexOf(AnimalList.getAnimals(true).get(Random1)) < 0)    //jesli zwierzak nie jest jeszcze na liscie			
			{
				//jesli nie ma konfliktow jest dodawany, jesli jest konflikt trzeba jeszcze sprawdzić czy nie ma otagowanego zwierzata w tablicy konfliktów
				animalConflictCount = AnimalList.getAnimals(true).get(Random1).getConflictsCount();
				if(animalConflictCount > 0)
				{
					isConflict = false;
					for(int c = 0; c < animalConflictCount; c++)
					{
						int animalConflict = AnimalList.getAnimals(true).get(Random1).getConflict(c);
						for(int j = 0; j < cCurrentConflictList; j++)
							if(animalConflict == CurrentConflictList[j])
							{
								isConflict = true;
							}
					}
					
					if(isConflict)
						continue;     //przejdz do nastepnego losowania
					// An accepted animal with conflicts records its own id, so later picks that
					// list it as a conflict are rejected.
					CurrentConflictList[cCurrentConflictList] = AnimalList.getAnimals(true).get(Random1).getId();
					cCurrentConflictList++;
				}
				
				CurrentLevelAnimalList.add(AnimalList.getAnimals(true).get(Random1));
				// i tracks how many animals were accepted, which keeps CurrentAnimalsLevel in the
				// same order as the list.
				CurrentAnimalsLevel[i] = Random1;
				i++;
			}
		}
		CurrentAnimalIndex = 0;     //aktualne zwierzatko ktorego nalezy szukac
		// CurrentAnimal still holds the previous round's target here; the draw repeats while it
		// picks that same animal again. With two tiles and the old target at index 0, for example,
		// drawing 0 repeats and drawing 1 is accepted.
		if(CurrentAnimal != null)
		{
			do					
				CurrentAnimalIndex = Random.nextInt(Level+1);
			while((CurrentLevelAnimalList.get(CurrentAnimalIndex) == CurrentAnimal) && (AnimalList.getAnimals(true).indexOf(CurrentLevelAnimalList.get(CurrentAnimalIndex)) == PrevAnimalIndex));
		}else CurrentAnimalIndex = Random.nextInt(Level+1);
		PrevAnimalIndex = AnimalList.getAnimals(true).indexOf(CurrentLevelAnimalList.get(CurrentAnimalIndex));
		CurrentAnimal = CurrentLevelAnimalList.get(CurrentAnimalIndex);   
	}
	
	
	/**
	 * Replaces the current round: clears the slide, resets the wrong marks, stops the sound, and
	 * detaches the bitmaps from their views before recycling them, because a view must not draw a
	 * recycled bitmap. It then picks and draws a new round and plays its target.
	 */
	public void nextPuzzle()
	{
		Slides.get(getCurrentSlide()).removeAllViews();
		
		int c = CurrentWrongAnswers.length;
		for (int i = 0; i < c; i++) 
			CurrentWrongAnswers[i] = 0;
			
		try{if(CurrentAnimal != null) CurrentAnimal.Stop();}catch(Exception e){;e.printStackTrace();}
			
		int count1 = ivAnimalList.size();
		for(int i = 0; i < count1; i++)
		{
			if(ivAnimalList.get(i) != null)
				ivAnimalList.get(i).setImageBitmap(null);
		}
		ivAnimalList.clear();
		
		int count11 = bitmapAnimalList.size();
		for(int i = 0; i < count11; i++)
		{
			if((bitmapAnimalList.get(i) != null) && (!bitmapAnimalList.get(i).isRecycled()))
			{
				bitmapAnimalList.get(i).recycle();
			}
		}
		
		bitmapAnimalList.clear();
		CurrentLevelAnimalList.clear();
		
		RandomAnimals();
		
		addItemsToView();

		CurrentAnimal.Play(getAssets(),1,true);
		LevelInfo();
		ScoreInfo();
	}
	

	/**
	 * Counts one correct step and returns true when the level ended, so autoNextPuzzle skips the
	 * slide change. Levels 1-10 move to the next level through the dialog; finishing level 11
	 * opens FinishGameActivity with the score.
	 */
	public boolean checkPuzzleOnLevel()
	{
		boolean levelDone = false;
		StepOnLevel++;
		if(StepOnLevel == 10)
		{
			if(Level != 11)
			{
				StepOnLevel = 0;
				Level++;
				
				// Finishing a level gives one star back, capped at 5. For example, 3 lives become
				// 4 and star 3 is shown again; 5 lives stay 5.
				numberOfLife++;
				if(numberOfLife > 5)
					numberOfLife = 5;
				ivLifes.get(numberOfLife - 1).setVisibility(View.VISIBLE);
				
				NextLevelDialogFlag = true;
				OrientationManager.orientationChangeDisable(app);
				nextLevelDialog = new NextLevelDialog(this, R.style.full_screen_dialog, this);
				nextLevelDialog.setNextLevel(Level);
				if(!isDestroyed)
					nextLevelDialog.show();
				levelDone = true;
			}else{
				StepOnLevel = 0;
				Level = 1;
				
				Intent FinishGameIntent = new Intent(PuzzleActivity.this, FinishGameActivity.class);
				FinishGameIntent.putExtra("Score", Score);
				startActivity(FinishGameIntent); 
				finish();
				levelDone = true;
			}
		}
		return levelDone;
	}
	
	/**
	 * Same answer handling as actionClick, except that the round score is clamped at zero. For
	 * example, Level 2 with a run of 1 and 3 wrong taps adds 20 + 5 - 3 = 22.
	 */
	public void onClick(View v) 
	{
   		if(!AnimationFlag)
   		{
   			int id = v.getId();
   			
   			if((((String)v.getTag()).equals("Puzzle")))
   			{
   				if(CurrentAnimalIndex == id)
   				{
  	    				// The round score is Level*10, plus 5 per answer in the current correct
  	    				// run, minus the wrong taps of this round.
  	    				int levelScore = Level*10 + GoodOneByOne*5 - WrongInStep;
  	    				if(levelScore < 0)
  	    					levelScore = 0;
  	    				Score += levelScore;
  	    					
  	    				Bitmap t = drawBitmap(id, 3);
  	    				bitmapAnimalList.add(t);
  						if ((t != null) && (!t.isRecycled()))
  						{
  				    			((ImageView) v).setImageBitmap(t);
  							ivAnimalList.add((ImageView) v);
  						}

  						AnimationFlag = true;
  	    				try{
  	    					CurrentAnimal.Stop();
  	    					GoodAnswer();
  	    				}catch(Exception e){e.printStackTrace();}
  	    				WrongInStep = 0;
  		      	
  	    				ScoreInfo();
   				}
   				else
   				{
   					WrongInStep++;
   					Animal.mpPlayer.pause();
   					try{
   						WrongAnswer((ImageView) v);
   						CurrentAnimal.Stop();
   						Bitmap t = drawBitmap(id, 4);
   						bitmapAnimalList.add(t);
   						if ((t != null) && (!t.isRecycled()))
   						{
   				    			((ImageView) v).setImageBitmap(t);
   							ivAnimalList.add((ImageView) v);
   						}
   					}catch(Exception e){e.printStackTrace();}
   				}
   			} 
   		}
	}


	/**
	 * Records a wrong tap: it ends the streak, marks the tile, and takes a star; the last star
	 * lost opens FinishGameActivity with Lose set. Otherwise it plays a random wrong-answer clip
	 * with the matching text toast and restores the tile after two seconds.
	 */
	private void WrongAnswer(final ImageView v) throws IllegalArgumentException, IllegalStateException, IOException 
	{
		GoodOneByOne = 0;
		CurrentWrongAnswers[v.getId()] = 1;
		numberOfLife--;
		if(numberOfLife <= 0)
		{
			Intent FinishGameIntent = new Intent(PuzzleActivity.this, FinishGameActivity.class);
  			FinishGameIntent.putExtra("Score", Score);
  			FinishGameIntent.putExtra("Lose", true);
  			startActivity(FinishGameIntent); 
			finish();
		}else{
			// After the decrement numberOfLife is the index of the star to hide; 5 lives becoming
			// 4, for example, hides star 4.
			ivLifes.get(numberOfLife).setVisibility(View.INVISIBLE);

    		int RandMusic = -1;
  			String voiceName = Settings.voice();
  			if(!voiceName.equals("None"))
  			{
				int c = 0;
				if( AnimalList.getWrongAnswerSound() != null)
					c = AnimalList.getWrongAnswerSound().size() ;
				// The same random index later picks the toast text, so the spoken clip and the
				// shown text belong together.
				if(c > 0)		
  					RandMusic = Random.nextInt(c);
				
  				if (answerPlayer != null) 
  				{
  					if (answerPlayer.isPlaying()) 
  					{
  						ReturnAnimalSound = false;
  						answerPlayer.stop();
  					}
  					answerPlayer.reset(); 
  				}
	 
  				try {
	 	    		AssetFileDescriptor afd = getAssets().openFd("animalAnswerSounds/" + Settings.language() + "/" + voiceName + "/" + AnimalList.getWrongAnswerSound().get(RandMusic));
	 	    		answerPlayer.setDataSource(          
	 	    				afd.getFileDescriptor(),
	 	    				afd.getStartOffset(),
	 	    				afd.getLength());
	 	    		afd.close();
	 	    		answerPlayer.prepare();     
	 	    	} catch (Exception e1) {
	 	    	}
		    	
				OnCompletionListener ocl = new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						// Restarts the animal's sound after the clip only if this wrong answer set
						// ReturnAnimalSound and nothing cleared it in the meantime.
						if(ReturnAnimalSound)
						{
							try{
								Animal.mpPlayer.seekTo(0);
					    		Animal.Stop = false;
					    		Animal.mpPlayer.start();
							}catch(Exception e){;}
						}
					}
				};
				answerPlayer.setOnCompletionListener(ocl);
			 
  			} else {
  				if (answerPlayer != null) answerPlayer.release();
  				answerPlayer = null;
  			}
			
  			String ToastString;
  			if(RandMusic > -1)    //jesli znaleziono odpowiedz na wylosowaną muzyczkę
  				ToastString = AnimalList.getWrongAnswerText().get(RandMusic);
  			else
  			{	
  				// Without a chosen clip the text is drawn on its own; an empty text list makes
  				// nextInt throw, which the callers' catch blocks absorb.
  				int c = 0;
				if( AnimalList.getWrongAnswerText() != null)
					c = AnimalList.getWrongAnswerText().size() ;
  				RandMusic = Random.nextInt(c);
  				ToastString = AnimalList.getWrongAnswerText().get(RandMusic);
  			}

			LayoutInflater inflater = getLayoutInflater();
	 
			View layout = inflater.inflate(R.layout.answer_toast,                
	                               (ViewGroup) findViewById(R.id.toast_layout_root));
			LinearLayout AnswerToastRoot = (LinearLayout) layout.findViewById(R.id.toast_layout_root);
		   
			Stroke Label = new Stroke (this, ToastString);
			Label.setStrokeInWeight(24);
			Label.setStrokeOutWeight(28);
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// Text size follows the screen width: in landscape 130 * W / 1280 (W = 1920 gives
				// 195), in portrait 75 * W / 800 (W = 1080 gives 101).
				Label.setTextSize((int) (130 * ((float) ScreenWidth / 1280)));
			} else
			{
				Label.setTextSize((int) (75 * ((float) ScreenWidth / 800)));
			}			
			Label.setScreenDisplay(ScreenWidth, 200);	 
			tmpBitmap1 = Label.getBitmap();
			bitmapAnimalList.add(tmpBitmap1);
			if ((tmpBitmap1 != null) && (!tmpBitmap1.isRecycled())) 
			{
				ImageView TitleBitmap = new ImageView(this);
				ivAnimalList.add(TitleBitmap);
				TitleBitmap.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
				TitleBitmap.setImageBitmap(tmpBitmap1);
				TitleBitmap.setScaleType(ScaleType.FIT_CENTER); 
				AnswerToastRoot.addView(TitleBitmap);
			}

			 
			toast.setGravity(
					Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL, 0,0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
	
			if (answerPlayer != null) 
			{
				try{
					ReturnAnimalSound = true;
					answerPlayer.start();
				}
				catch(Exception e)
				{
					ReturnAnimalSound = true;
				}
			}
			
			// The Handler is created on the UI thread, so the delayed task runs there two seconds
			// later. It re-enables taps and redraws the tile in its neutral colour.
			Handler h = new Handler();
			h.postDelayed(new Runnable() 
			{		
				@Override
				public void run() 
				{
					runOnUiThread(new Runnable() 
					{						
						@Override
						public void run() 
						{
							AnimationFlag = false;
							Bitmap t = drawBitmap(v.getId(), 1);
							bitmapAnimalList.add(t);
							if ((t != null) && (!t.isRecycled()))
							{
					    			v.setImageBitmap(t);
								ivAnimalList.add(v);
							}
						}
					});
				}
			}, 2000);
		}
	}

	/**
	 * Handles a correct answer: rotation is locked, the streak grows, a good-answer clip is picked
	 * (different from the previous one when more than one exists), the text toast is shown, and
	 * autoNextPuzzle is started. ReturnAnimalSound is cleared so the animal's sound does not
	 * resume.
	 */
	private void GoodAnswer() throws IllegalArgumentException, IllegalStateException, IOException 
	{
		OrientationManager.orientationChangeDisable(this);
		GoodOneByOne++;
   				
		if (answerPlayer != null) 
		{
			if (answerPlayer.isPlaying()) 
			{
				ReturnAnimalSound = false;
				answerPlayer.stop();
			}
			 
			answerPlayer.reset();
		}
			
		String voiceName = Settings.voice();
		int RandMusic = -1;
		if(!voiceName.equals(("None")))
		{
    		// When the list is empty, nextInt(0) throws and the exception is swallowed, leaving
    		// RandMusic at -1; the loop then exits because the size check fails.
    		do{	
    			int c = 0;
    			if(AnimalList.getGoodAnswerSound() != null)
    			{
        			if( AnimalList.getGoodAnswerSound().size() > 0)
        				c = AnimalList.getGoodAnswerSound().size();
    			}
    			try{
    				RandMusic = Random.nextInt(c);      //java.lang.IllegalArgumentException
    			}catch(IllegalArgumentException e){;}
    		}while(RandMusic == PrevRandMusic && AnimalList.getGoodAnswerSound() != null && AnimalList.getGoodAnswerSound().size() > 1);
    		PrevRandMusic = RandMusic; 
    				
    		try {
				AssetFileDescriptor afd = getAssets().openFd("animalAnswerSounds/" + Settings.language() +"/" + voiceName + "/" + AnimalList.getGoodAnswerSound().get(RandMusic));
				answerPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(),
							afd.getLength());
				afd.close();
				answerPlayer.prepare();
			} catch (Exception e) {}
			
		}else {
			if (answerPlayer != null) answerPlayer.release();
			answerPlayer = null;
		}
		String ToastString;
		// The text shares the clip's index; when there is no clip, a random text is chosen
		// instead.
		if(RandMusic > -1)
			ToastString = AnimalList.getGoodAnswerText().get(RandMusic);
		else{
			int c = 0;
			if( AnimalList.getGoodAnswerText() != null)
				c = AnimalList.getGoodAnswerText().size();
			RandMusic = Random.nextInt(c);
			ToastString = AnimalList.getGoodAnswerText().get(RandMusic);
		}
		
		   LayoutInflater inflater = getLayoutInflater();

		   View layout = inflater.inflate(R.layout.answer_toast,
		                                  (ViewGroup) findViewById(R.id.toast_layout_root));
		   toast.setGravity(
					Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL, 0,0);
			toast.setDuration(Toast.LENGTH_SHORT);	   
		   toast.setView(layout); 
			 
		   LinearLayout AnswerToastRoot = (LinearLayout) layout.findViewById(R.id.toast_layout_root);

		   Stroke Label = new Stroke (this, ToastString, true);
			Label.setStrokeInWeight(24);
			Label.setStrokeOutWeight(28);
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				Label.setTextSize((int) (130 * ((float) ScreenWidth / 1280)));
			} else
			{
				Label.setTextSize((int) (75 * ((float) ScreenWidth / 800)));
			}
			
			Label.setScreenDisplay(ScreenWidth, 150);
		   tmpBitmap2 = Label.getBitmap();
		   bitmapAnimalList.add(tmpBitmap2);
		   if ((tmpBitmap2 != null) && (!tmpBitmap2.isRecycled())) 
		   {
			   ImageView TitleBitmap = new ImageView(this);
			   ivAnimalList.add(TitleBitmap);
			   TitleBitmap.setImageBitmap(tmpBitmap2);
			   TitleBitmap.setScaleType(ScaleType.FIT_CENTER);       
			   AnswerToastRoot.addView(TitleBitmap);
		   }
		   
		   toast.show();
		  
		   ReturnAnimalSound = false;
		   	
			   if (answerPlayer != null)
				   answerPlayer.start();
		   
			autoNextPuzzle();				   
	}
	 
	/**
	 * Waits two seconds on a background thread, then runs the end-of-round step on the UI thread
	 * under the lock. It cancels the toast and, if the screen still exists and the level did not
	 * end, animates to a new round.
	 */
	private void autoNextPuzzle() 
	{
 		new Thread(new Runnable() 
		{  		            
			public void run() 
			{     	
				Thread.currentThread().setName("Next Puzzle");
				try 
				{        
					Thread.sleep(2000);
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
				        	try {
								lock.acquire();
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							toast.cancel();		 					
							if(!isDestroyed)
							{
								if(!checkPuzzleOnLevel())
									AnimationNextLevel(true);
							}
							lock.release();
						}								
					}); 
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}catch(SecurityException e1)
				{
					// If the UI task cannot be posted, playback stops and the main screen opens.
					ReturnAnimalSound = false;
					try{CurrentAnimal.Stop();}catch(Exception e){Thread.currentThread().interrupt();}
					
					Intent MainIntent = new Intent(PuzzleActivity.this, IxtaRioActivity.class);
					startActivity(MainIntent);  		
					finish();
				}
				Thread.currentThread().interrupt();
			}
		}).start();		
 	}


	/**
	 * Switches between the two slides: the tag of the shown child, "0" or "1", is used as its
	 * index in Slides, and the other slide receives the new round. It does nothing when Animation
	 * is false.
	 */
	public void AnimationNextLevel(boolean Animation) 
	{
		int Current = Integer.parseInt((String) va.getCurrentView().getTag());
		int Next = 1;
		if(Current == 0) Next = 1;
		else if(Current == 1) Next = 0;
		
			  				 
		if(Animation)
		{
			AnimationFlag = true;
			NextLevelDialogFlag = false;
			AnimationClass Animator = new AnimationClass();
			Animator.setActivity(app);
			Slides.get(Current).setAnimation(Animator.outToLeftAnimation(200));  
			Slides.get(Next).setAnimation(Animator.inFromRightAnimation(200));  
			// CurrentSlide must point to the incoming slide before nextPuzzle, because nextPuzzle
			// clears that slide and builds into it.
			setCurrentSlide(Next);
			nextPuzzle();
			try{ 
				// The outgoing slide is emptied after the new round is built, and then the
				// animator flips to the new slide.
				Slides.get(Current).removeAllViews();
			}catch(Exception e){;}
			va.showNext();
		}
	}
	
	/**
	 * Chooses which slide addItemsToView and nextPuzzle work on.
	 */
	public void setCurrentSlide(int currentSlide) {
		CurrentSlide = currentSlide;
	}

	public int getCurrentSlide() {
		return CurrentSlide;
	}

	/**
	 * Back asks for confirmation instead of leaving straight away.
	 */
	@Override
	public void onBackPressed() 
	{
		createExitDialog();
	}
	
	
	/**
	 * Confirmation dialog: "yes" stops the animal's sound and returns to IxtaRioActivity, "no"
	 * only dismisses the dialog. The font is loaded from the assets on every call.
	 */
	public void createExitDialog()
	{
		mDialog = new cDialog(this);
		

		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/segoeprb.ttf");

		mDialog.setInformation(R.string.exitPuzzle, tf);
		
		mDialog.setFirstButton (R.string.yes, tf);
		mDialog.setSecondButton(R.string.no, tf);
		
		mDialog.getFirstButton().setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ReturnAnimalSound = false;
				try{CurrentAnimal.Stop();}catch(Exception e){e.printStackTrace();}
				
				Intent MainIntent = new Intent(PuzzleActivity.this, IxtaRioActivity.class);
				startActivity(MainIntent);  
				finish();
			}
		});

		mDialog.getSecondButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(mDialog != null)
				{
					try{
						mDialog.dismiss();	
					}catch(IllegalArgumentException e)
					{}
				}
			}
		});
		 
		mDialog.show();		
	}
	
	
	/**
	 * Clearing the static flag here lets taps work again after the screen returns to the
	 * foreground.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AnimationFlag = false;		
	}
	
	/**
	 * Re-enables presses, replays the target sound, and shows the next-level dialog again if it
	 * was pending before the pause or recreation.
	 */
	@Override
    protected void onResume() {
            super.onResume();   
            PuzzleActivity.enableClick();
            if(CurrentAnimal != null)
            	CurrentAnimal.Play(getAssets(),1,true);

            if(NextLevelDialogFlag)
            {
            	OrientationManager.orientationChangeDisable(app);
            	nextLevelDialog = new NextLevelDialog(this, R.style.full_screen_dialog, this);
				nextLevelDialog.setNextLevel(Level);
    			nextLevelDialog.show();
            }
    }
    
	/**
	 * Stops the animal's sound whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if(CurrentAnimal != null)
		{
			try{CurrentAnimal.Stop();}catch(Exception e){e.printStackTrace();}
		}
		if(Animal.mpPlayer != null)
		{
			Animal.mpPlayer.stop();
			Animal.Stop = false;
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(CurrentAnimal != null)
		{
			try{CurrentAnimal.Stop();}catch(Exception e){e.printStackTrace();}
		}
		if(Animal.mpPlayer != null)
		{
			Animal.mpPlayer.stop();
			Animal.Stop = false;
		}
		super.onStop();
	}

	/**
	 * Cleanup order: the dialog is dismissed, isDestroyed is set so a pending autoNextPuzzle task
	 * skips its work, sounds are stopped and released, views drop their bitmaps, and then the
	 * bitmaps are recycled.
	 */
	@Override
	protected void onDestroy() {     
		BackgroundMusic.BackgroundMusicStop(this);
		if (mDialog != null) 
		{
			if (mDialog.isShowing()) 
			{
				try{
					mDialog.dismiss();
				}catch(IllegalArgumentException e){;}
			}
		}
		mDialog = null;
		isDestroyed = true;
		if(CurrentAnimal != null)
		{
			try{CurrentAnimal.Stop();}catch(Exception e){e.printStackTrace();}
		}
		if(Animal.mpPlayer != null)
		{
			Animal.mpPlayer.stop();
			Animal.Stop = false;
		}
		if (answerPlayer != null) answerPlayer.release();
		answerPlayer = null;
		
		int size = imageViewList.size();
		for(int i = size - 1; i >= 0; i--)
		{
			if(imageViewList.get(i) != null)
				imageViewList.get(i).setImageBitmap(null);
		}
		imageViewList.clear();
		
		int count1 = ivAnimalList.size();
		for(int i = 0; i < count1; i++)
		{
			if(ivAnimalList.get(i) != null)
				ivAnimalList.get(i).setImageBitmap(null);
		}
		ivAnimalList.clear();	
		
		count1 = bitmapAnimalList.size();
		for(int i = 0; i < count1; i++)
		{
			if((bitmapAnimalList.get(i) != null) && (!bitmapAnimalList.get(i).isRecycled()))
			{
				bitmapAnimalList.get(i).recycle();
			}
		}
		bitmapAnimalList.clear();
		 
		ivLifes.clear();
		for(int i = 0; i < bLifes.size(); i++)
			if((bLifes.get(i) != null) && (!bLifes.get(i).isRecycled())) 
			{
				bLifes.get(i).recycle();
			}
		bLifes.clear();
		          
		Settings.ActiveActivities.remove(this);
		
		
		if ((background != null) && (!background.isRecycled()))
		{
			background.recycle();
		}
		background = null;
		
		if((AnimalBitmap != null) && (!AnimalBitmap.isRecycled()))
		{
			AnimalBitmap.recycle();
			AnimalBitmap = null;
		}
			
		if((BgAnimalBitmap != null) && (!BgAnimalBitmap.isRecycled()))
		{
			BgAnimalBitmap.recycle();
			BgAnimalBitmap = null;
		}	
		
		if((newBitmap != null) && (!newBitmap.isRecycled()))
		{
			newBitmap.recycle(); 
			newBitmap = null;
		}
		
		if ((tmpBitmap1 != null) && (!tmpBitmap1.isRecycled()))
		{
			tmpBitmap1.recycle();
			tmpBitmap1 = null;
		}
				
		if ((tmpBitmap2 != null) && (!tmpBitmap2.isRecycled()))
		{
			tmpBitmap2.recycle();
			tmpBitmap2 = null;
		}
				
		if ((tmpBitmap3 != null) && (!tmpBitmap3.isRecycled()))
		{
			tmpBitmap3.recycle();
			tmpBitmap3 = null;
		}
				
		if ((tmpBitmap4 != null) && (!tmpBitmap4.isRecycled()))
		{
			tmpBitmap4.recycle();
			tmpBitmap4 = null;
		}
		
		super.onDestroy();
	}


	/**
	 * A tap counts only when the finger goes down and comes up inside the same tile with a single
	 * pointer. Returning true consumes the gesture, so this view keeps receiving the MOVE and UP
	 * events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		int id = v.getId();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
        case MotionEvent.ACTION_DOWN:
        	mStartX = event.getX();
            mStartY = event.getY();

            // The pressed (blue) look is drawn only when presses are enabled, so a second finger
            // on another tile does not highlight it.
            if(mClick == 2)
            {
	    			Bitmap t = drawBitmap(id, 2);
	    			bitmapAnimalList.add(t);
	    			if ((t != null) && (!t.isRecycled()))
	    			{
    		    			((ImageView) v).setImageBitmap(t);
	    				ivAnimalList.add((ImageView) v);
	    			}
            }
            disableClick();
            mMode = 4;
            break;
        case MotionEvent.ACTION_MOVE: 
            if(mMode != 0)
            {
            	final float CurrentX = event.getX();
                final float CurrentY = event.getY();


                // Bounds are strict: leaving the tile, or touching its exact edge, cancels the tap
                // for the rest of the gesture.
                if((CurrentX > 0) && (CurrentX < v.getWidth()) && (CurrentY > 0) && (CurrentY < v.getHeight()))
                	mMode = 4;
                else 
                	mMode = 0;
            }
            break;
            case MotionEvent.ACTION_UP:           	 
	            {
	            	// On release the tile goes back to its neutral colour before the tap is
	            	// handled, and actionClick may then draw it green or red.
	            	Bitmap tb1 = drawBitmap(id, 1);
	            	bitmapAnimalList.add(tb1);
	            	if ((tb1 != null) && (!tb1.isRecycled()))
	    			{
	    				((ImageView) v).setImageBitmap(tb1);
		    			ivAnimalList.add((ImageView) v);
	    			}
	            			
	                if(mMode == 4)
	                {
	                	mMode = 0;
	                	actionClick(v);
	                }else enableClick();
	                  
	                mMode = 0;
	                break;
	           	} 
            // A second pointer cancels the tap.
            case MotionEvent.ACTION_POINTER_DOWN:
                mMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mMode = 0;
                break;
        }
        return true;
	}
	
	
	/**
	 * Static, so it applies to every tile at once.
	 */
	public static void disableClick()
	{
		mClick = 1;
	}
	
	public static void enableClick()
	{
		mClick = 2;
	}
	
	/**
	 * Handles a confirmed tap on a tile tagged "Puzzle" while no transition runs. It sets
	 * AnimationFlag before either branch, so further taps are ignored until the flag is cleared.
	 * Unlike onClick, it does not clamp the score at zero.
	 */
	private void actionClick(View v)
	{
		if(!AnimationFlag)
   		{
   			int id = v.getId();
   			
   			if((((String)v.getTag()).equals("Puzzle")))
   			{
   				AnimationFlag = true;
   				if(CurrentAnimalIndex == id)
    				{
  						Score += Level*10 + GoodOneByOne*5 - WrongInStep;

  						Bitmap t1 = drawBitmap(id, 3);
  						bitmapAnimalList.add(t1);
  						if ((t1 != null) && (!t1.isRecycled()))
  						{
  				    		((ImageView) v).setImageBitmap(t1);
  						  	ivAnimalList.add((ImageView) v);
  						}
  	    				try{
  	    					CurrentAnimal.Stop();
  	    					GoodAnswer();
  	    				}catch(Exception e){e.printStackTrace();}
  	    				WrongInStep = 0;
  	    				ScoreInfo();
    				}
    				else
    				{
    					WrongInStep++;
    					try{
    						// The animal's sound is paused before WrongAnswer, whose clip may
    						// restart it on completion.
    						Animal.mpPlayer.pause();
    					}catch(Exception e){}
    					try{
    						WrongAnswer((ImageView) v);
    						CurrentAnimal.Stop();

    						Bitmap tb = drawBitmap(id, 4);
  							bitmapAnimalList.add(tb);
  							if ((tb != null) && (!tb.isRecycled()))
  							{
  				    			((ImageView) v).setImageBitmap(tb);
  	  							ivAnimalList.add((ImageView) v);
  							}
    					}catch(Exception e){e.printStackTrace();}
    				}
   			}
   			// Presses are re-enabled once a tap has been handled.
   			PuzzleActivity.enableClick();
		}
	}
}
