/*
 * Shows the end-of-game screen: the "Lose" extra picks the game-over or win layout and background,
 * and the stored high-score table in shared preferences decides whether the score qualifies for
 * entry. A qualifying score shows the name field and Save button; otherwise only the High score
 * button is shown. A result sound plays, then a high-score sound if the score qualifies, then
 * background music. A polling thread enables Save once the name is longer than two characters.
 * Saving merges, sorts and trims the table to seven entries, writes it back as JSON and opens
 * HighScoreActivity; onDestroy recycles every bitmap and may release the shared player.
 */
package com.ixtario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import unit.AnimalList;
import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;
import unit.UserScore;

public class FinishGameActivity extends Activity implements OnClickListener, OnEditorActionListener{
	private RelativeLayout MainView;
	/**
	 * Static, so shared by every instance: true once the sound chain has finished and background
	 * music has started. onResume restarts music only when this is set, and leaving the screen
	 * resets it to false.
	 */
	protected static boolean BackgroundMusicPlayed = false;
	/**
	 * Set when the user leaves through Back, Save or High score, so that onDestroy stops and
	 * releases the static player; otherwise the player is kept.
	 */
	protected static boolean BackgroundMusicRemove = false;
	/**
	 * True while the typed name has more than two characters; onClick ignores Save while it is
	 * false.
	 */
	private boolean isName = false;
	private int Score;
	public EditText fieldUserName = null;
	private String UserName;
	private Bitmap bMainView, bSave, bSaveDisable, bSavePressed, bHighScore, bHighScorePressed, bInput;
	private ImageView btnSave, btnHighScore, label;
	private LinearLayout advContainer;
	private Thread saveThread;	
	/**
	 * Whether this score qualifies for the high-score table; chosen in onCreate and used to pick
	 * the visible controls and whether the high-score sound follows the result sound.
	 */
	private boolean saveScore = false;
	private int soundType;					//1 - win sound 2 - losee sound
	/**
	 * Table size limit; removeOverMaxUserScore trims the sorted list to this many entries.
	 */
	private int MaxUserScore = 7;
	/**
	 * Static, so it outlives this instance; playSound and playHighScore build a new player only
	 * while this is null.
	 */
	private static MediaPlayer mp = null;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private FinishGameActivity app;
	/**
	 * Entries loaded from preferences in stored key order USER0, USER1, and so on; the new score
	 * is added here on save.
	 */
	private ArrayList<UserScore> UserScore = new ArrayList <UserScore>();
	/**
	 * Image views whose bitmaps are detached in onDestroy before the bitmaps are recycled.
	 */
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	
	@SuppressWarnings("static-access")
	public void setAcraVariables() {
		// Remove and then put, so error reports name this activity as the current one.
		ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
		ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "FinishGameActivity");	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		setAcraVariables();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		app = this;
		Settings.Prepare(app);
		// Orientation stays locked while the screen is built; a helper thread unlocks it after one
		// second.
		OrientationManager.orientationChangeDisable(this);
		Thread thread = new Thread(){
			@Override
			public void run(){
				try{
					sleep(1000);
					OrientationManager.orientationChangeEnable(app);
				}
				catch (InterruptedException e){
					Thread.currentThread().interrupt();	
				}
				Thread.currentThread().interrupt();	
			}
		};
		thread.start();
		Settings.ActiveActivities.add(this);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so callers must pass "Lose" and
        // "Score".
        if (extras.getBoolean("Lose")){
        	soundType = 2;
        	setContentView(R.layout.game_over_dialog);
        }
        else{
        	soundType = 1;
    		setContentView(R.layout.finish_game_dialog);
        }
		MainView = (RelativeLayout) findViewById(R.id.finish);
		if (extras.getBoolean("Lose")){
			bMainView = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_game_over);
		}
		else{
			bMainView = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_win);
		}
		if (bMainView != null && !bMainView.isRecycled()) {
	    	Drawable d = new BitmapDrawable(bMainView);
	    	MainView.setBackgroundDrawable(d);
	    }
		Score = extras.getInt("Score");
		preferences = getSharedPreferences("PuzzleUserScore", Context.MODE_PRIVATE);
		btnSave = (ImageView) findViewById(R.id.btnSave);
		bSave = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_save);
		bSavePressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_save_pressed);
		bSaveDisable = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_save_disable);
		// Save starts with the disabled image; it switches to the normal one below if a stored
		// name is long enough.
		btnSave.setImageBitmap(bSaveDisable);
		btnSave.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	if (!isName){
				    	if(event.getAction() == MotionEvent.ACTION_DOWN){
				    		btnSave.setImageBitmap(bSavePressed);
				    	}
				    	else if(event.getAction() == MotionEvent.ACTION_UP){
				    		btnSave.setImageBitmap(bSave);
				    	}
				    	else if(event.getAction() == MotionEvent.ACTION_MOVE){
				    		// A move outside the button's bounds shows the unpressed image, and a
				    		// move back inside shows the pressed one.
				    		if(event.getX() < 0 || event.getX() > btnSave.getWidth() || event.getY() < 0 || event.getY() > btnSave.getHeight()){
				    			btnSave.setImageBitmap(bSave);
				    		}
				    		else{
				    			btnSave.setImageBitmap(bSavePressed);
				    		}
			    		}
		    		}
		        // Returning false leaves the event unconsumed, so the click listener still
		        // receives the click.
		        return false;
		    }
		});
		imageViewList.add(btnSave);
		btnSave.setOnClickListener(this);
		btnHighScore = (ImageView) findViewById(R.id.btnHighScore);
		imageViewList.add(btnHighScore);
		btnHighScore.setOnClickListener(this);
		bHighScore = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_high_score_blue);
		bHighScorePressed = BitmapLoader.getBitmapFromDrawable(this, R.drawable.btn_high_score_blue_pressed);
		btnHighScore.setImageBitmap(bHighScore);
		btnHighScore.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
			    	if(event.getAction() == MotionEvent.ACTION_DOWN){
			    		btnHighScore.setImageBitmap(bHighScorePressed);
			    	}
			    	else if(event.getAction() == MotionEvent.ACTION_UP){
			    		btnHighScore.setImageBitmap(bHighScore);
			    	}
			    	else if(event.getAction() == MotionEvent.ACTION_MOVE){
			    		if(event.getX() < 0 || event.getX() > btnHighScore.getWidth() || event.getY() < 0 || event.getY() > btnHighScore.getHeight()){
			    			btnHighScore.setImageBitmap(bHighScore);
			    		}
			    		else{
			    			btnHighScore.setImageBitmap(bHighScorePressed);
			    		}
		    		}
	    		return false;
		    }
		});
        label = (ImageView) findViewById(R.id.border);
        imageViewList.add(label);
        
        fieldUserName = (EditText) findViewById(R.id.UserName);
		bInput = BitmapLoader.getBitmapFromDrawable(this, R.drawable.bg_input);
		if (bInput != null && !bInput.isRecycled()) {
	    	Drawable d = new BitmapDrawable(bInput);
	    	fieldUserName.setBackgroundDrawable(d);
	    }
        fieldUserName.setOnEditorActionListener(this);
        fieldUserName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        fieldUserName.setImeOptions(EditorInfo.IME_ACTION_GO);
	    String tmpName = preferences.getString("DefaultUserName", "");
	    // A remembered name of three or more characters makes Save usable at once.
	    if (tmpName.length() > 2){
	    	isName = true;
	    	btnSave.setImageBitmap(bSave);
	    }
	    fieldUserName.setText(tmpName);
		// Stored format: keys USER0 to USER(n-1), each holding NAME and SCORE with the score as a
		// string. On save each entry is put as a nested object, and getString returns its JSON
		// text, which is parsed again below.
		String JUsersScore = preferences.getString("UsersScore", "");
		if (JUsersScore.length() > 0){
			JSONObject usersScoreJson = null;
			try{
				usersScoreJson = new JSONObject (JUsersScore);
		    }
			catch (JSONException e){
				e.printStackTrace();
			}
			int UserCount = usersScoreJson.length();
			// The score qualifies if it is non-zero and the table has fewer than seven entries, or
			// if it beats any stored entry. For example, a full table whose lowest score is 120
			// admits 150 but not 100.
			if (UserCount < MaxUserScore){
				if (Score != 0){
					saveScore = true;
				}
			}
			for (int i = 0; i < UserCount; i++){
				UserScore entry;
				try{
					String userJsonText = usersScoreJson.getString("USER" + i);
					JSONObject userJson = new JSONObject (userJsonText);
					String Name = userJson.getString("NAME");
					// This local shadows the field; this.Score is the player's score.
					int Score = Integer.parseInt(userJson.getString("SCORE"));
					if (this.Score > Score){
						if (!saveScore){
							if (this.Score != 0){
								saveScore = true;
							}
						}
					}
					entry = new UserScore(Name, Score);
					UserScore.add(entry);
				}
				catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
		else{
			// With no stored table, any positive score qualifies.
			if (Score > 0){
				saveScore = true;
			}
		}
		playSound();
		// A qualifying score hides the High score button; otherwise the label, name field and Save
		// are hidden, so only High score remains.
		if (saveScore){
			btnHighScore.setVisibility(View.INVISIBLE);
		}
		else{
			label.setVisibility(View.INVISIBLE);
			fieldUserName.setVisibility(View.INVISIBLE);
			btnSave.setVisibility(View.INVISIBLE);
		};
        advContainer = (LinearLayout) this.findViewById(R.id.Adv);		
	    // Every 200 ms, posts a UI-thread check of the name length that sets isName and the Save
	    // image. Interrupting this thread during its sleep throws InterruptedException, which ends
	    // the loop.
	    saveThread = new Thread (new Runnable() {
	        public void run() {
	        	Thread.currentThread().setName("save btn");
	        	try {
	        		while(!saveThread.isInterrupted()) {
		        		Thread.sleep(200);
	                    app.runOnUiThread(new Runnable() {
			    	        public void run() {
			    	        	try{
					            	String UserName = fieldUserName.getText().toString();
					            	if (UserName.length() > 2){
					            		isName = true;
						            	btnSave.setImageBitmap(bSave);
					            	}
					            	else{
					            		isName = false;
						            	btnSave.setImageBitmap(bSaveDisable);
					            	}
			    	        	}
			    	        	catch (NullPointerException e){
			    	        		// A null field after onDestroy throws here, and the thread
			    	        		// stops itself.
			    	        		saveThread.interrupt();
			    	        	}
			    	        }
			    	    });
	        		}
	        	}
	        	catch (InterruptedException e){
	        		Thread.currentThread().interrupt();
	        	}
	        	Thread.currentThread().interrupt();
	        }
	    });
	    saveThread.start();
	}
	
	/**
	 * Second step of the sound chain, used when the score qualifies: plays the high-score sound,
	 * and when it completes, releases the player, marks the chain finished and starts background
	 * music. If the sound name is null, nothing plays.
	 */
	private void playHighScore(){
		if (!BackgroundMusicPlayed){
			if (mp == null){
				try {
					String voiceName = Settings.voice();
					String sound = AnimalList.getHighScoreSound();
					if (sound != null){
						AssetFileDescriptor afd;
						afd = getAssets().openFd("sounds/" + Settings.language() + "/" + voiceName + "/" + sound);
						mp = new MediaPlayer();
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						mp.prepare();
						afd.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					if (mp != null) mp.release();
					mp = null;
				}
			}
			// A player that is already playing is neither restarted nor given a new completion
			// listener.
			if (mp != null && !mp.isPlaying()){			
				mp.start();
				OnCompletionListener completionListener = new OnCompletionListener() {					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The parameter shadows the static field, so the static reference is
						// cleared explicitly.
						mp.release();
						FinishGameActivity.mp = null;
						BackgroundMusicPlayed = true;
						BackgroundMusic.BackgroundMusicStart(app);
					}
				};
				mp.setOnCompletionListener(completionListener);
			}
		}
	};
	
	/**
	 * First step of the sound chain: plays the win or lose sound chosen by soundType. With no
	 * sound for that type, it goes straight to the high-score sound or to background music.
	 */
	private void playSound(){
		if (!BackgroundMusicPlayed){			
			if (mp == null){
				try {
					String voiceName = Settings.voice();
					String sound;
					if (soundType == 1){
						sound = AnimalList.getFinishGameSound();
					}
					else {
						sound = AnimalList.getGameOverSound();
					}
					if (sound != null){
						AssetFileDescriptor afd;
						afd = getAssets().openFd("sounds/" + Settings.language() + "/" + voiceName + "/" + sound);
						mp = new MediaPlayer();
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						mp.prepare();
						afd.close();
					}
					else{
						if (saveScore){
							playHighScore();
						}
						else{
							BackgroundMusicPlayed = true;
							BackgroundMusic.BackgroundMusicStart(app);
						}
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					if (mp != null) mp.release();
					mp = null;
				}
			}
			if (mp != null && !mp.isPlaying()){			
				mp.start();
				OnCompletionListener completionListener = new OnCompletionListener() {					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						FinishGameActivity.mp = null;
						// After the result sound, a qualifying score moves on to the high-score
						// sound; otherwise background music starts.
						if (saveScore){
							playHighScore();
						}
						else{
							BackgroundMusicPlayed = true;
							BackgroundMusic.BackgroundMusicStart(app);
						}
					}
				};
				mp.setOnCompletionListener(completionListener);
			}
		}
	};	
	
	/**
	 * Back behaves like the High score button: it stops any sound, marks the player for release,
	 * opens the high-score screen and closes this one.
	 */
	public void onBackPressed(){
		if (mp != null && mp.isPlaying()){
			mp.stop();
		}
    	BackgroundMusicRemove = true;
    	BackgroundMusicPlayed = false;
    	Intent highScoreIntent = new Intent(this, HighScoreActivity.class);
		startActivity(highScoreIntent);
		finish();
	}

    @Override
    public void onResume() {
    	// Background music resumes only after the sound chain has finished, so it does not overlap
    	// a result sound.
    	if (BackgroundMusicPlayed){
    		BackgroundMusic.BackgroundMusicStart(this);
    	}
    	super.onResume();
    }

    @Override
    public void onPause() {
    	BackgroundMusic.BackgroundMusicPause(this);
        super.onPause();
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave){
			// Save does nothing until the name has more than two characters.
			if (!isName) return;
			// Stops the poller so it cannot change the button image while the screen is closing.
			saveThread.interrupt();
			UserName = fieldUserName.getText().toString();
			editor = preferences.edit();
			// The saved name becomes the default text in the name field next time.
			editor.putString("DefaultUserName", UserName);
			UserScore newUserScore = new UserScore (UserName, Score);
			UserScore.add(newUserScore);	
			// Sorts with the UserScore comparator and then keeps the first seven entries.
			Collections.sort(UserScore, new UserScore ());
			removeOverMaxUserScore();
			// Entries are written again from index 0, so the keys stay contiguous from USER0 up.
			// Scores are stored as strings to match the parseInt used when loading.
			JSONObject JsonUsersScore = new JSONObject();			
			int count = UserScore.size();
			for (int i = 0; i < count; i++){			
				JSONObject JsonUserScore = new JSONObject();
				try {
					JsonUserScore.put("NAME", UserScore.get(i).Name);
					JsonUserScore.put("SCORE", "" + UserScore.get(i).Score);
					JsonUsersScore.put("USER" + i, JsonUserScore);
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			editor.putString("UsersScore", JsonUsersScore.toString());
			// commit writes synchronously before the next screen opens.
			editor.commit();
			if (mp != null && mp.isPlaying()){
				mp.stop();
			}
	    	BackgroundMusicRemove = true;
	    	BackgroundMusicPlayed = false;
			Intent highScoreIntent = new Intent(this, HighScoreActivity.class);
			startActivity(highScoreIntent);
			finish();
		}
		if (v.getId() == R.id.btnHighScore){
			if (mp != null && mp.isPlaying()){
				mp.stop();
			}
	    	BackgroundMusicRemove = true;
	    	BackgroundMusicPlayed = false;
			Intent highScoreIntent = new Intent(this, HighScoreActivity.class);
			startActivity(highScoreIntent);
			finish();
		}		
	}
	
	/**
	 * Removes entries from the end down to index MaxUserScore, so indices stay valid while
	 * removing. For example, 9 entries lose indices 8 and 7, leaving 7.
	 */
	private void removeOverMaxUserScore(){
		int count = UserScore.size();
		for (int i = count - 1; i > MaxUserScore - 1; i--){
			UserScore.remove(i);
		}
	}
	
	@Override
	public void onDestroy(){
		// Tasks already posted by the poller may still run; they meet the nulled field and
		// interrupt again.
		saveThread.interrupt();
		BackgroundMusic.BackgroundMusicStop(this);
		// The static player is released only when leaving through navigation; otherwise it
		// survives for a new instance.
		if (BackgroundMusicRemove){
			if (mp != null){
				if (mp.isPlaying()){
					mp.stop();
				}
				mp.release();
			}
			mp = null;
			BackgroundMusicRemove = false;
		}
		// Views drop their bitmaps first, so no view draws a recycled bitmap.
		for (int i = imageViewList.size() - 1; i >= 0; i--){
			if (imageViewList.get(i) != null){
				imageViewList.get(i).setImageBitmap(null);
			}
		}
		imageViewList.clear();
		// The background drawable is detached before bMainView is recycled, for the same reason.
		MainView.setBackgroundDrawable(null);
		if (bMainView != null){
			bMainView.recycle();
		}
		bMainView = null;
		if (bSave != null){
			bSave.recycle();
		}
		bSave = null;
		if (bSavePressed != null){
			bSavePressed.recycle();
		}
		bSavePressed = null;
		if (bSaveDisable != null){
			bSaveDisable.recycle();
		}
		bSaveDisable = null;
		if (bHighScore != null){
			bHighScore.recycle();
		}
		bHighScore = null;
		if (bHighScorePressed != null){
			bHighScorePressed.recycle();
		}
		bHighScorePressed = null;
		if (bInput != null){
			bInput.recycle();
		}
		bInput = null;
		MainView = null;
		btnSave = null;
		btnHighScore = null;
		label = null;
		fieldUserName = null;
		UserName = null;
		UserScore = null;
		Settings.ActiveActivities.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v.getId() == R.id.UserName){
			String UserName = v.getText().toString();
			if (UserName.length() <= 10){
				if (UserName.length() > 2){
					isName = true;
	            	btnSave.setImageBitmap(bSave);
				}
				else{
					isName = false;
	            	btnSave.setImageBitmap(bSaveDisable);
				}
			}
		}
		return false;
	}
}
