/*
 * Plays one looping background track through a single static MediaPlayer shared by every screen.
 * Starting is refused while the keyguard is up or music is blocked; a polling thread then waits
 * for unlock and tries the start again. Pausing is delayed 500 ms on its own thread, so a start
 * from the next screen in that window clears isPaused and the pause is skipped. Stopping releases
 * the player only when ForegroundCheckTask reports the app is not in the foreground.
 */
package unit;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.ixtario.R;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class BackgroundMusic {

	/**
	 * Created lazily on the first allowed start; null again after any release.
	 */
	private static MediaPlayer mp;
	/**
	 * Each public call overwrites this, and the delayed pause thread reads it after sleeping, so
	 * it uses whichever context was passed most recently.
	 */
	private static Context mContext;
	/**
	 * Volatile because the UI thread writes it while the polling thread reads it in its loop
	 * condition.
	 */
	public static volatile boolean checking = false;
	public static Thread checkingThread;
	private static boolean isPaused = false;
	private static boolean isBlocked = false;
	
	public static void checkIfUnlock(final Context c)
	{
		// Polls every 100 ms while checking stays true; once the screen is unlocked and music is
		// not blocked, it calls start and exits. A pause clears checking, which ends the loop.
		checkingThread = new Thread("Waiting for unlock"){
			public void run(){
				while(checking)
				{
					Log.d("TAG", "waiting");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					KeyguardManager kgMgr = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
				    boolean locked = kgMgr.inKeyguardRestrictedInputMode();
					if( !locked && isBlocked == false)
					{
						Log.d("TAG", "resuming");
						BackgroundMusicStart(c);
						checkingThread = null;
						break;
					}
				}
			}
		};
		checkingThread.start();
	}
	
	
	public static void BackgroundMusicStart(final Context c)
	{
		Log.d("BackgroundMusic", "BackgroundMusicStart");
		
		if ( Settings.backgroundMusic() )
		{
			mContext = c;
			Log.d("TAG", c.getClass().getName());
			KeyguardManager kgMgr = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
		    boolean locked = kgMgr.inKeyguardRestrictedInputMode();
			// When locked or blocked, the player is paused and polling begins, so the music
			// resumes on its own after unlock.
			if ( !locked && isBlocked == false)
			{
				if( mp == null)
				{
					try {
						mp = new MediaPlayer();
						AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.background_music);
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setLooping(true);
						// Prepared synchronously; on failure the player is released and nulled, so
						// the next start call tries again from scratch.
						mp.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mp.release();
						mp = null;
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
						mp = null;
					}
				}
				if ( mp != null && !mp.isPlaying() && isBlocked == false)
				{
					mp.start();
				}
				isPaused = false;
			}
			else
			{
				Log.d("TAG", "onResume stop");
				BackgroundMusicPauseWithOutCheck(c);		
				// Must be set before the thread starts, or its while loop would exit at once.
				checking = true;
				checkIfUnlock(c);
			}
		}
	}
	
	public static void BackgroundMusicStop(Context c)
	{
		Log.d("BackgroundMusic", "BackgroundMusicStop");
		if ( Settings.backgroundMusic() )
		{
			mContext = c;
			// checkForeground blocks until its task returns, so the player is kept when another
			// screen of the app is still showing.
			if ( mp != null && !checkForeground())
			{
				if ( mp.isPlaying())
				{
					mp.stop();
				}
				mp.release();
				mp = null;
			}
		}
	}
	
	public static void BackgroundMusicPause(final Context c)
	{
		Log.d("BackgroundMusic", "BackgroundMusicPause");
		
		if ( Settings.backgroundMusic() )
		{
			mContext = c;
			isPaused = true;
			// Stopping the poll and joining the thread, which can take up to one 100 ms sleep,
			// keeps it from restarting music after this pause.
			checking = false;
			if ( checkingThread != null)
			{
				try {
					checkingThread.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				checkingThread = null;
			}
			if ( mp != null)
			{
				c.getPackageName();
				
				Thread t = new Thread(){
					public void run(){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// isPaused is still false only if a start ran during the delay; the music then
					// keeps playing if the screen is on, unlocked and not blocked.
					if ( isPaused == false )
					{
						KeyguardManager kgMgr = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
					    boolean locked = kgMgr.inKeyguardRestrictedInputMode();
					    PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
					    boolean isScreenOn;
					    // isInteractive exists from API 20 on; older devices fall back to
					    // isScreenOn.
					    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH )
						    isScreenOn = pm.isInteractive();
					    else
					    	isScreenOn = pm.isScreenOn();
					    if( locked )
					    	Log.d("TAG", "Locked");
					    if ( isScreenOn )
					    	Log.d("TAG", "ScreenOn");
					    // Still in the foreground and visible: keep the music playing
					    if ( !locked && isScreenOn && !isBlocked)
					    {
							return;
						}
					}
					Log.d("BackgroundMusic", "Background Music stop");
					BackgroundMusicPauseWithOutCheck(mContext);
					}
				};
				t.start();
			}
		}
	}
	
	public static void BackgroundMusicPauseWithOutCheck(Context c)
	{
		Log.d("BackgroundMusic", "BackgroundMusicPauseWithOutCheck");
		mContext = c;
		if ( mp != null && mp.isPlaying())
		{
			mp.pause();
		}
	}
	
	public static void BackgroundMusicStopWithOutCheck(Context c)
	{
		Log.d("BackgroundMusic", "BackgroundMusicStopWithOutCheck");
		mContext = c;
		if ( mp != null )
		{
			if( mp.isPlaying())
			{
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * The calling thread waits on get() for the background task; if it is interrupted or fails,
	 * foreground stays false and the player may be released.
	 */
	public static boolean checkForeground()
	{
		Log.d("BackgroundMusic", "checkForeground");
		boolean foreground = false;
		try {
			foreground = new ForegroundCheckTask().execute(mContext).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		if ( foreground )
		{
			Log.d("BackgroundMusic", "foreground true");
			return true;
		}
		else
		{
			Log.d("BackgroundMusic", "foreground false");
			return false;
		}
	}
	
	/**
	 * Start, the polling thread and the delayed pause all check isBlocked. unblock only clears it
	 * and does not resume playback.
	 */
	public static void block()
	{
		Log.d("BackgroundMusic", "block");
		isBlocked = true;
		if ( mp != null && mp.isPlaying())
		{
			mp.pause();
		}
	}
	public static void unblock()
	{
		Log.d("BackgroundMusic", "unblock");
		isBlocked = false;
	}
}
