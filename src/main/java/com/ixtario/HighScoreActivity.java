/*
 * Shows the high-score screen: it sets a background bitmap, waits for the first layout pass with a
 * nonzero height, then places seven name and score rows and fills them from JSON kept in shared
 * preferences. A one-shot high-score sound plays through a static MediaPlayer, and when it
 * completes, or when no sound exists, shared background music takes over. Taps return to the main
 * activity once a one-second lock clears, while back returns at any time. The static flags
 * BackgroundMusicPlayed and BackgroundMusicRemove carry music state across instances, and
 * onDestroy releases the player only after the leave path has set the remove flag.
 */
package com.ixtario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import unit.AdsClass;
import unit.AnimalList;
import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;
import unit.UserScore;

public class HighScoreActivity extends Activity {
	/**
	 * Static, so the player outlives an activity instance that is recreated. It is released only
	 * when playback completes or when onDestroy runs after startMainActivity.
	 */
	private static MediaPlayer mp;
	
	private HighScoreActivity app;
	private RelativeLayout MainView;
	private Bitmap bMainView;
	
	private RelativeLayout scoreLayout;
	
	private float PixWidthRatio;
	private float PixHeightRatio;
	
	private TextView[] names;
	private TextView[] scores;
	private ArrayList<UserScore> UserScore = new ArrayList<UserScore>();
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	
	/**
	 * Becomes true once the high-score sound has finished or there was none, and onResume then
	 * restarts background music. Leaving resets it so the next visit plays the sound again.
	 */
	protected static boolean BackgroundMusicPlayed = false;
	protected static boolean BackgroundMusicRemove = false;
	
	private boolean lockStartMainActivity = false;
	/**
	 * Starts true and is cleared by the delayed thread in onCreate, so taps in the first second
	 * are ignored.
	 */
	private boolean lockClick = true;
	/**
	 * Reference size of the background art in portrait. onCreate swaps the two values for
	 * landscape.
	 */
	private float baseHeightPix = 1280;
	private float baseWidthPix = 800;
	
	private float currentHeightPix;
	private float currentWidthPix;
	private int baseTextSize = 24;
	
 	/**
 	 * Replaces the "CURRENT ACTIVITY" custom field so that crash reports name this screen.
 	 */
 	public void setAcraVariables() {
		ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
		ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "HighScoreActivity");
	}
	
    @Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
    	setAcraVariables();  
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	app = this;
    	Settings.Prepare(app);
    	OrientationManager.orientationChangeDisable(this);
    	// Keeps orientation locked and taps blocked for one second, then lifts both from this
    	// background thread.
    	Thread thread = new Thread() {
    		@Override
    		public void run() {
    			try {
    		        sleep(1000);
    		        OrientationManager.orientationChangeEnable(app);
    		        lockClick = false;
    		     } catch (InterruptedException e) {
    		         Thread.currentThread().interrupt();
    		     }
    		     Thread.currentThread().interrupt();
    		     
    		  }
    	};
    	thread.start(); 
    	
    	Settings.ActiveActivities.add(this);
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.high_score_activity);
        
        MainView = (RelativeLayout) findViewById(R.id.Highscore_layout);
        scoreLayout = (RelativeLayout) findViewById(R.id.scoreLayout);
		
		bMainView = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_highscore);
		if (bMainView!=null && !bMainView.isRecycled()) {
			Drawable drawable = new BitmapDrawable(bMainView);
			if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				MainView.setBackgroundDrawable(drawable);
			} else {
				scoreLayout.setBackgroundDrawable(drawable);
			}
		}
    		
		// Global layout callbacks repeat. firstRun makes prepare run once, and only after MainView
		// reports a nonzero height. Example: a 1080x1920 portrait view gives PixHeightRatio
		// 1920/1280 = 1.5 and PixWidthRatio 1080/800 = 1.35.
		ViewTreeObserver.OnGlobalLayoutListener vo = new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean firstRun=true;
			 @Override
			 public void onGlobalLayout() {
				 if (firstRun) {
					 currentHeightPix = MainView.getHeight();
					 currentWidthPix = MainView.getWidth();
					 if (currentHeightPix!=0) {
						 firstRun = false;
						 PixHeightRatio = currentHeightPix / baseHeightPix;
						 PixWidthRatio = currentWidthPix / baseWidthPix;

						 prepare();
					 }
				 }
	        } 
		}; 
		MainView.getViewTreeObserver().addOnGlobalLayoutListener(vo);
		
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!lockClick) startMainActivity();
			}
		};
		MainView.setOnClickListener(ocl);
		
		// This runs before the layout callback fires, so the ratios are computed against the
		// swapped landscape base.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			baseHeightPix = 800;
			baseWidthPix = 1280;
		}
		// The animal list is loaded here, before playHighScore asks it for the high-score sound.
		if (AnimalList.getAnimals(false).isEmpty()) {
			AnimalList.ReadXml(this);
		}
		playHighScore();
		
		AdView adView = (AdView)findViewById(R.id.high_score_ad_view);
		AdsClass.initAd(adView);
    }

    /**
     * Builds the player once from the asset path sounds/<language>/<voice>/<sound>. When there is
     * no sound, it marks music as played and starts background music directly. On IOException the
     * player is released and nulled, so nothing plays. The isPlaying check stops a player that a
     * recreated activity inherits from being restarted.
     */
    private void playHighScore() {
		if (!BackgroundMusicPlayed) {
			if (mp == null) {
				try {
					String voiceName = Settings.voice();
					String sound = AnimalList.getHighScoreSound();
					
					if (sound!=null) {
						
						AssetFileDescriptor afd = getAssets().openFd("sounds/" + Settings.language() + "/" + voiceName + "/" + sound);
						mp = new MediaPlayer();
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						mp.prepare();
						afd.close();
					} else {
						BackgroundMusicPlayed = true;
						BackgroundMusic.BackgroundMusicStart(app);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					if (mp != null) mp.release();
					mp = null;
				}
			}
			
			if (mp!=null && !mp.isPlaying()) {
				mp.start();
				
				// On completion the player is released and nulled, and background music starts.
				OnCompletionListener ocl = new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
						mp = null;
						BackgroundMusicPlayed = true;
						BackgroundMusic.BackgroundMusicStart(app);
					}
				};
				mp.setOnCompletionListener(ocl);
			}
		}
	}

	/**
	 * lockStartMainActivity makes this run once even if a tap and back both arrive. Setting
	 * BackgroundMusicRemove tells onDestroy to release the static player.
	 */
	protected void startMainActivity() {
    	if (!lockStartMainActivity) {
    		lockStartMainActivity = true;
    		if (mp!=null) {
	    		if (mp.isPlaying()) mp.stop();
	    	}
    		
    		BackgroundMusicRemove = true;
			BackgroundMusicPlayed = false;
			Intent mainIntent = new Intent(this, IxtaRioActivity.class);
    		startActivity(mainIntent);
			finish();
		}
	}

	/**
	 * Runs once from the layout callback, after currentWidthPix and currentHeightPix hold the real
	 * view size.
	 */
	private void prepare() {
    	names = new TextView[7];
    	names[0] = (TextView) findViewById(R.id.name_1);
    	names[1] = (TextView) findViewById(R.id.name_2);
    	names[2] = (TextView) findViewById(R.id.name_3);
    	names[3] = (TextView) findViewById(R.id.name_4);
    	names[4] = (TextView) findViewById(R.id.name_5);
    	names[5] = (TextView) findViewById(R.id.name_6);
    	names[6] = (TextView) findViewById(R.id.name_7);
    	
    	scores = new TextView[7];
    	scores[0] = (TextView) findViewById(R.id.score_1);
    	scores[1] = (TextView) findViewById(R.id.score_2);
    	scores[2] = (TextView) findViewById(R.id.score_3);
    	scores[3] = (TextView) findViewById(R.id.score_4);
    	scores[4] = (TextView) findViewById(R.id.score_5);
    	scores[5] = (TextView) findViewById(R.id.score_6);
    	scores[6] = (TextView) findViewById(R.id.score_7);
    	
    	Float density = getResources().getDisplayMetrics().density;
    	// Example: ratio 1.5 at density 3 gives 1 - (-0.5 / 0.5) = 2.
    	PixHeightRatio = 1 - (float) ((1f - PixHeightRatio) / (1.5/density)); 
    	
    	
    	for (int i=0; i<7; i++) {
    		Log.d("HS", ""+app.getResources().getDimension(R.dimen.highscore_font_size));
        	names[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, app.getResources().getDimension(R.dimen.highscore_font_size));
        	scores[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, app.getResources().getDimension(R.dimen.highscore_font_size));
    	}
    	
    	// Positions are in the reference pixels of the background art. Each is scaled by current
    	// size over base size. Example: a portrait left margin of 170 at width 1080 gives (int)
    	// (170*1080/800) = 229.
    	float[] landTopMargines = new float[] {280, 345, 406, 459, 520, 580, 640};
    	float[] portTopMargines = new float[] {545, 612, 677, 742, 807, 872, 937};
    	
    	float landLeftMargin = 395;
    	float landRightMargin = 728;
    	float portLeftMargin = 170;
    	float portRightMargin = 490;
    	
    	float leftMargin;
    	float rightMargin;
    	float[] topMargines;
    	float baseWidth;
    	float baseHeight;
    	
    	// This chooses the layout by configuration orientation, while the background view was
    	// chosen by comparing display width and height.
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		leftMargin = portLeftMargin;
    		rightMargin = portRightMargin;
    		topMargines = portTopMargines;
    		baseWidth = 800;
    		baseHeight = 1280;
    	} else {
    		leftMargin = landLeftMargin;
    		rightMargin = landRightMargin;
    		topMargines = landTopMargines;
    		baseWidth = 1280;
    		baseHeight = 800;
    	}
    	
    	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/highscores.ttf");
    	for (int i=0; i<7; i++) {
    		TextView text = names[i];
    		text.setTypeface(font);
    		
    		RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		l1.setMargins((int) (leftMargin * currentWidthPix / baseWidth), (int) (topMargines[i] * currentHeightPix / baseHeight), 0, 0);
    		text.setLayoutParams(l1);
    		
    		text = scores[i];
    		text.setTypeface(font);
    		
    		RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		l2.setMargins((int) (rightMargin * currentWidthPix / baseWidth), (int) (topMargines[i] * currentHeightPix / baseHeight), 0, 0);
    		text.setLayoutParams(l2);
    	}
    	
    	// Expected form: an object with keys USER0 to USER(n-1). Each value is a string holding an
    	// object with NAME and a SCORE string parsed to int. If the outer JSON fails to parse, the
    	// count is 0 and no rows are filled.
    	SharedPreferences prefs = getSharedPreferences("PuzzleUserScore", MODE_PRIVATE);
		String usersScoreJson = prefs.getString("UsersScore", "");
		if (usersScoreJson.length()>0) {
			JSONObject usersObj = null;
			try {
				usersObj = new JSONObject(usersScoreJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int userCount = usersObj != null ? usersObj.length() : 0;

			// Keys are assumed to run contiguously from USER0. A missing or malformed entry throws
			// JSONException, and that entry is skipped.
			for (int i = 0; i<userCount; i++) {
				try {
					String userJson = usersObj.getString("USER"+i);
					JSONObject userObj = new JSONObject(userJson);
					String name = userObj.getString("NAME");
					int score = Integer.parseInt(userObj.getString("SCORE"));
					UserScore us = new UserScore(name, score);
					UserScore.add(us);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		// The order comes from the comparator that a default UserScore instance supplies.
		Collections.sort(UserScore, new UserScore());
    	
		int count = UserScore.size();
		// At most seven rows are shown. Rows past the count keep their layout text.
		if (count>7) count = 7;
		for(int i = 0; i < count; i++) {
			TextView text = names[i];
			// The length filter caps each displayed name at seven characters when setText runs.
			text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
			text.setText(UserScore.get(i).Name);
			
			text = scores[i];
			text.setText(UserScore.get(i).Score+"");
			
		}
    	
    }

    /**
     * Unlike a tap, back is not blocked by lockClick.
     */
    @Override
    public void onBackPressed() {
    	if (mp!=null) {
    		if (mp.isPlaying()) mp.stop();
    	}
    	startMainActivity();
    }
    
    @Override
    public void onPause() {
    	// Background music is paused along with the screen.
    	BackgroundMusic.BackgroundMusicPause(this);
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// Music resumes only after the high-score sound has finished, so it does not play over
    	// that sound.
    	if (BackgroundMusicPlayed) BackgroundMusic.BackgroundMusicStart(this);
    	super.onResume();
    }
    
    
    @Override
    protected void onStop() {
		super.onStop();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    /**
     * When BackgroundMusicRemove is false, as on a recreation, the static player survives for the
     * next instance. The background is detached from the same view chosen in onCreate before the
     * bitmap is recycled, so the view never draws a recycled bitmap.
     */
    @Override
    protected void onDestroy() {
    	BackgroundMusic.BackgroundMusicStop(this);
    	
    	if (BackgroundMusicRemove) {
    		if (mp!=null) {
	    		if (mp.isPlaying()) mp.stop();
	    		mp.release();
	    	}
    		mp = null;
    		BackgroundMusicRemove = false;
    	}
    	
    	if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
    		MainView.setBackgroundDrawable(null);
    	} else {
    		scoreLayout.setBackgroundDrawable(null);
    	}
    	if (bMainView!=null) bMainView.recycle();
    	
    	bMainView=null;
    	
		MainView=null;
		
		Settings.ActiveActivities.remove(this);
		
    	super.onDestroy();
    }
    
    /**
     * Returns square when width equals height. Otherwise it returns portrait or landscape by
     * comparing the two.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int orientation;
        if(display.getWidth() == display.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{ 
            if(display.getWidth() < display.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else { 
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }
}
