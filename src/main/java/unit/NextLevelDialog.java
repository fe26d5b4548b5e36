/*
 * Full-screen dialog shown between puzzle levels. setNextLevel must be called before the dialog is
 * created, because onCreate picks the background from levels by that 1-based number. onCreate then
 * either plays the level-up voice clip from assets and advances when the clip completes, or waits
 * 1.5 seconds on an AsyncTask when no voice is set or the clip can't be opened. Both paths end in
 * nextLevel, which starts the activity's next-level animation and dismisses the dialog.
 */
package unit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ixtario.PuzzleActivity;
import com.ixtario.R;

import java.io.IOException;

public class NextLevelDialog extends Dialog {
	
	private PuzzleActivity mPuzzleActivity;
	private LinearLayout btnNextLevel;
	private int NextLevel;
	private Context context;
	private Bitmap bg;
	private MediaPlayer mp = null;
	/**
	 * Indexed by NextLevel-1, so valid level numbers are 1 to 11; any other value throws
	 * ArrayIndexOutOfBoundsException in onCreate.
	 */
	private final int[] levels = {R.drawable.level1,R.drawable.level2,R.drawable.level3,R.drawable.level4,
							 R.drawable.level5,R.drawable.level6,R.drawable.level7,R.drawable.level8,
							 R.drawable.level9,R.drawable.level10,R.drawable.level11};

	public NextLevelDialog(PuzzleActivity puzzleActivity, int theme, Context c) 
	{
		super(puzzleActivity, theme);
		context = c;
		mPuzzleActivity = puzzleActivity;
		// Stops the activity's current animal as soon as the dialog is built; any exception from
		// that is printed and swallowed so construction still completes.
		try{
		if(mPuzzleActivity.CurrentAnimal != null){
			mPuzzleActivity.CurrentAnimal.Stop();				
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.next_level_dialog);
		btnNextLevel = (LinearLayout) findViewById(R.id.btnNextLevel);		
		// Uses the loader's default settings; a null bitmap leaves the layout's own background in
		// place.
		bg = BitmapLoader.getBitmapFromDrawable(context, levels[NextLevel-1]);
		if (bg != null)
			if (!bg.isRecycled()) {
				Drawable d = new BitmapDrawable(bg);				
				btnNextLevel.setBackgroundDrawable(d);
			}
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setCancelable(true);
		// The voice "None" means no clip is played, and the timed delay advances the level
		// instead.
		String voiceName = Settings.voice();
		if(voiceName.equals("None"))
			new DelayedNextLevel().execute(" ");
		else{
		String sound = AnimalList.getLevelUpSound();		
		try
		{
			mp = new MediaPlayer();
			// The asset path is sounds/<language>/<voice>/<clip>. If opening or preparing the clip
			// fails, the code falls back to the delay and returns before start.
			AssetFileDescriptor afd = context.getAssets().openFd("sounds/" + Settings.language()+ "/" + voiceName + "/" +sound);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mp.prepare();						
			afd.close();
		}
		catch (IOException e) {							
			e.printStackTrace();
			new DelayedNextLevel().execute(" ");
			return;
		}
		mp.start();
		// Advances to the next level once playback finishes.
		OnCompletionListener ocl = new OnCompletionListener() {					
			@Override
			public void onCompletion(MediaPlayer arg0) {
				nextLevel();
				
			}
		};
		mp.setOnCompletionListener(ocl);		
		}
	
	}
	/**
	 * Swallowing the back key keeps the dialog from being skipped.
	 */
	@Override
	public void onBackPressed(){
		//do nothing
	}
	@Override
	public void onStop(){
		// Clears the background and releases the player. Setting mp to null means a second onStop
		// does not release it again.
		btnNextLevel.setBackgroundDrawable(null);
		if(mp!=null)
			mp.release();
		mp = null;
	}
	public void setNextLevel(int nextLevel)
	{
		NextLevel = nextLevel;
	}
		
	
	
	public void nextLevel() {
		// If the activity is already destroyed, nothing happens and the dialog is not dismissed
		// here.
		if(!mPuzzleActivity.isDestroyed){
			mPuzzleActivity.AnimationNextLevel(true);
			this.dismiss();
		}
		
	}
	
	/**
	 * Sleeps 1500 ms in doInBackground, then calls nextLevel from onPostExecute on the UI thread.
	 */
	class DelayedNextLevel extends AsyncTask<String,Integer,String> {  
	    @Override  
	    protected void onPreExecute() { 
	    	Thread.currentThread().setName("next level");
	    }  
	    @Override  
	    protected String doInBackground(String... params) {
	    	try{
	    	// An interrupt just ends the wait early, and the level still advances.
	    	Thread.sleep(1500);
	    	}catch(InterruptedException e){
	    		
	    	}
	         return "";  
	    }  
	    @Override  
	    protected void onPostExecute(String result) {
	    	nextLevel();
	    	
	    }  
	} 

}
