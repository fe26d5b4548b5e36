/*
 * Builds horizontal slide animations for Android views and attaches a cleanup routine that runs
 * when each one ends. A caller first registers targets through the setters: an image view, a
 * bitmap, an activity, a learn screen and an animal screen. It then asks for an animation, and the
 * listener reads those fields only when the animation finishes. The two entering slides run the
 * full cleanup: clear the view, recycle the bitmap, reset the static animation flags, restore
 * sensor orientation, re-enable learn clicks, release the semaphore and reload a bitmap. The two
 * leaving slides only clear the view and bitmap and reset the flags.
 */
package unit;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixtario.AnimalActivity;
import com.ixtario.LearnActivity;
import com.ixtario.PuzzleActivity;

import java.util.concurrent.Semaphore;

/**
 * One instance holds a single set of cleanup targets shared by every animation it creates, so two
 * animations from the same instance act on the same view and bitmap.
 */
public class AnimationClass {
	private ImageView ClearImageView = null;
	private Bitmap ClearBitmap = null;
	private boolean mClickEnable = false;
	private boolean mClickEnableLearn = false;
	private Activity mContext = null;
	/**
	 * When non-null, gets one permit back each time an entering slide finishes, letting a thread
	 * blocked on acquire continue once the slide is done.
	 */
	private Semaphore mSem;
	private LearnActivity learnActivity;
	private AnimalActivity appAnimal;
	
	public Animation inFromRightAnimation(int Duration) 
	{
		
		// Offsets are fractions of the parent's width: for a parent 800 px wide the view starts
		// 800 px to the right and ends at its own position, with no vertical movement.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(Duration);
		AccelerateInterpolator ai = new AccelerateInterpolator();
		// The motion starts slowly and speeds up toward the end, so the view arrives at full
		// speed.
		inFromRight.setInterpolator(ai);

		AnimationListener aal = new AnimationListener()  {			
			@Override
			public void onAnimationEnd(Animation animation) {
				if ( ClearImageView != null ){
					// The view is emptied before the bitmap is recycled, because drawing a
					// recycled bitmap throws.
					ClearImageView.setImageBitmap(null);
					ClearImageView.invalidate();
				}
				if ( ClearBitmap != null ){
					ClearBitmap.recycle();
					// Nulling the field means a second animation from this instance that ends
					// later skips the recycle instead of recycling the same bitmap twice.
					ClearBitmap = null;
				}
				PuzzleActivity.AnimationFlag = false;
				AnimalActivity.isAnimation = false;
				// Orientation control goes back to the device sensor only when an activity was
				// registered and the sensor setting is on.
				if ( mContext != null && Settings.SCREEN_ORIENTATION_SENSOR )
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if ( learnActivity != null )
					learnActivity.clearBitmap();
				if ( mClickEnable )
				{
				}
				// The flag is only ever set to true through flagClickLearnEnable and nothing here
				// resets it, so once set, every later entering slide from this instance re-enables
				// learn clicks.
				if ( mClickEnableLearn )
				{
					LearnActivity.enableClick();
				}
				
				if ( mSem != null)
					mSem.release();
				
				
				// The reload runs last, after the flags are reset and the old bitmap has been
				// recycled.
				if ( appAnimal != null )
					appAnimal.reloadCurrentBitmap();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		inFromRight.setAnimationListener(aal);
		return inFromRight;
	}
	/**
	 * Moves the view from its own position to one parent width left, e.g. to -800 px in an 800 px
	 * parent. Its listener skips orientation, semaphore, learn and reload handling.
	 */
	public Animation outToLeftAnimation(int Duration) 
	{
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(Duration);
		AccelerateInterpolator ai = new AccelerateInterpolator();
		outtoLeft.setInterpolator(ai);
		AnimationListener aal = new AnimationListener()  {			
			@Override
			public void onAnimationEnd(Animation animation) {
				if ( ClearImageView != null ){
					ClearImageView.setImageBitmap(null);
					ClearImageView.invalidate();
				}
				if ( ClearBitmap != null ){
					ClearBitmap.recycle();
					ClearBitmap = null;
				}
				PuzzleActivity.AnimationFlag = false;
				AnimalActivity.isAnimation = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		outtoLeft.setAnimationListener(aal);
		return outtoLeft;
	}
	/**
	 * Mirror of the from-right slide: starts one parent width to the left, at -1.0, and ends at 0,
	 * with the same full cleanup on end.
	 */
	public Animation inFromLeftAnimation(int Duration) 
	{
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(Duration);
		AccelerateInterpolator ai = new AccelerateInterpolator();
		inFromLeft.setInterpolator(ai);
		AnimationListener aal = new AnimationListener()  {			
			@Override
			public void onAnimationEnd(Animation animation) {
				if ( ClearImageView != null ){
					ClearImageView.setImageBitmap(null);
					ClearImageView.invalidate();
				}
				
				if ( ClearBitmap != null ){
					ClearBitmap.recycle();
					ClearBitmap = null;
				}

				PuzzleActivity.AnimationFlag = false;
				AnimalActivity.isAnimation = false;
				if ( mContext != null && Settings.SCREEN_ORIENTATION_SENSOR )
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if ( learnActivity != null )
					learnActivity.clearBitmap();
				if ( mClickEnable )
				{
				}
				if ( mClickEnableLearn )
				{
					LearnActivity.enableClick();
				}
				
				if ( mSem != null)
					mSem.release();
				if ( appAnimal != null )
					appAnimal.reloadCurrentBitmap();
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		inFromLeft.setAnimationListener(aal);
		return inFromLeft;
	}
	/**
	 * Moves the view one parent width to the right, with the same light cleanup as the
	 * leaving-left slide.
	 */
	public Animation outToRightAnimation(int Duration) 
	{
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(Duration);
		AccelerateInterpolator ai = new AccelerateInterpolator();
		outtoRight.setInterpolator(ai);
		AnimationListener aal = new AnimationListener()  {			
			@Override
			public void onAnimationEnd(Animation animation) {
				if ( ClearImageView != null ){
					ClearImageView.setImageBitmap(null);
					ClearImageView.invalidate();
				}
				
				if ( ClearBitmap != null ){
					ClearBitmap.recycle();
					ClearBitmap = null;
				}

				PuzzleActivity.AnimationFlag = false;
				AnimalActivity.isAnimation = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		outtoRight.setAnimationListener(aal);
		return outtoRight;
	}
	
	/**
	 * Each setter only stores a reference, and the listeners read it when an animation ends, so a
	 * setter called after an animation starts still takes effect.
	 */
	public void setImageViewToClear(ImageView imageView)
	{
		ClearImageView = imageView;
	}
	public void setBitmapToClear(Bitmap b)
	{
		ClearBitmap = b;
	}
	
	public void flagClickLearnEnable()
	{
		mClickEnableLearn = true;
	}
	
	public void setActivity(Activity app)
	{
		mContext = app;
	}
	public void setLearnActivity(LearnActivity l)
	{
		learnActivity = l;
	}
	public void setBitmapToReload(AnimalActivity app)
	{
		appAnimal = app;
	}
}
