/*
 * Displays an image and turns touches into three actions: a tap opens a FullPhotoDialog showing
 * the same bitmap, and a horizontal swipe calls animationPrev or animationNext on the hosting
 * AnimalActivity. onTouch tracks each gesture in mMode and mSlideMode and acts on ACTION_UP, gated
 * by the static mClick flag that all instances share. Translation offsets are given in a 1280x800
 * or 800x1280 frame and scaled to the view size. One offset pair is applied to this view on each
 * layout pass; the other is passed to the dialog.
 */
package unit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ixtario.AnimalActivity;
import com.ixtario.R;

/**
 * Obsluguje obrazki na ekranie, obsluguje Fullscreen
 * 
 */
public class TouchImageView extends ImageView implements View.OnTouchListener{
	/**
	 * Gesture modes stored in mMode; 0 means no gesture is in progress.
	 */
	private static final int TOUCH_MODE_SLIDE = 3;
	private static final int TOUCH_MODE_CLICK = 4;
	private static final int TOUCH_SLIDE_TO_RIGHT = 1;
	private static final int TOUCH_SLIDE_TO_LEFT = 2;
	/**
	 * Horizontal movement in pixels beyond which a touch counts as a swipe instead of a tap.
	 */
	private static final float TOUCH_CLICK_MAX_OFFSET = 10.0f;

	private String AnimalName;

	private Bitmap image = null;
	private Matrix matrix = new Matrix();

	/**
	 * Shared by all instances and overwritten by each constructor with the current configuration's
	 * orientation; Translation picks its base frame from it.
	 */
	public static int ORIENTATION;
	
	// Tryb dotyku: 0 - brak, TOUCH_MODE_CLICK, TOUCH_MODE_SLIDE
	private int mMode = 0;
	// Punkty startowe dotyku
	private float mStartX, mStartY = 0;
	
	// Rodzaj przesuniecia, 1 oznacza brak przesuniecia
	private int mTranslation = 1;
	/**
	 * Offset passed to the dialog in aClick when mTranslation is not 1.
	 */
	private float[] fTranslation;
	/**
	 * Offset applied to this view itself by the layout listener when mMTranslation is not 1.
	 */
	private int mMTranslation = 1;
	private float[] fMTranslation;
	
	private Context mContext;
	private int mSlideMode;
	
	/**
	 * Static, so one tap or swipe on any instance blocks every instance until enableClick runs
	 * again, for example when a new instance is constructed.
	 */
	private static int mClick = 2;

	//dialog
	public FullPhotoDialog Zoom;	
	
	public TouchImageView(Context context) {
		super(context);
		Log.d("TEST","TouchImageView create");
		
		enableClick();
		
		mContext = context;
	    setOnTouchListener(this);
	    
	    ORIENTATION = context.getResources().getConfiguration().orientation;
	    
	    // Runs after every global layout pass, so this view's own offset is reapplied each time;
	    // it does nothing while mMTranslation is 1.
	    ViewTreeObserver.OnGlobalLayoutListener vo = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				if(mMTranslation != 1)
					Translation(mMTranslation,fMTranslation);
			}
		};

		getViewTreeObserver().addOnGlobalLayoutListener(vo);
	}
	 
	/**
	 * W zaleznosci, jaki rodzaj przesuniecia wybrano wykonuje przesuniecie o x y lub xy
	 * @param type 1 - x, 2 - y, 3 - xy
	 * @param trans
	 */
	protected void Translation(int type, float[] trans){
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		float mBaseWidth;
		float mBaseHeight;
		
		// Offsets are scaled from a 1280x800 landscape or 800x1280 portrait frame. For example, in
		// landscape a 640-pixel-wide view turns trans[0] = 100 into 100 * 640 / 1280 = 50.
		if(ORIENTATION == Configuration.ORIENTATION_LANDSCAPE){
		    mBaseWidth  = 1280.0f;
			mBaseHeight = 800.0f;		   
		}else{
		    mBaseWidth  = 800.0f;
			mBaseHeight = 1280.0f; 			
		}
				
		if(matrix!=null){
			if(type == 1){
				// Each type overwrites only the chosen translation entries of the current image
				// matrix and keeps the rest; any other type value changes nothing before
				// invalidate.
				matrix = getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);
				values[Matrix.MTRANS_X] = trans[0]*(w/mBaseWidth);
			    matrix.setValues(values);
			}else if(type == 2){
				matrix = getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);			
				
				values[Matrix.MTRANS_Y] = trans[1]*(h/mBaseHeight);
				
			    matrix.setValues(values);
			}else if(type == 3){
				matrix = getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);
				
				values[Matrix.MTRANS_X] = trans[0]*(w/mBaseWidth);
				values[Matrix.MTRANS_Y] = trans[1]*(h/mBaseHeight);
				
			    matrix.setValues(values);
			}
			invalidate();
		}
	}

	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm!=null){
			// A recycled bitmap is ignored entirely, so the view keeps showing the old one. Null
			// is passed on to the view but leaves image, which the zoom dialog shows, unchanged.
			if (bm.isRecycled()) { return; } 
			image = bm;
		}
		super.setImageBitmap(bm);
	}
	
	public void setAnimalName(String a){
		AnimalName = a;
	}

	/**
	 * Ogarnianie zdarzen onTouch
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// ACTION_MASK strips the pointer index, so multi-touch actions match the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:		
			mStartX = event.getX();
			mStartY = event.getY();
			mMode = TOUCH_MODE_CLICK;
			break;
		
		case MotionEvent.ACTION_UP:

			// Actions fire only on release and only while mClick is 2. disableClick runs before
			// the action, so further taps are ignored until enableClick is called.
			if(mMode == TOUCH_MODE_CLICK){
				if(mClick==2){
					disableClick();
					aClick();
				}						
			}else if(mMode == TOUCH_MODE_SLIDE){
				if(mClick==2){
					if(mSlideMode==TOUCH_SLIDE_TO_RIGHT){
						disableClick();
						aSlideToRight();
					}else if(mSlideMode==TOUCH_SLIDE_TO_LEFT){
						disableClick();
						aSlideToLeft();
					}
				}						
				
			}
			
			mMode = 0;
			break;
		// Lifting one finger of a multi-touch cancels the gesture.
		case MotionEvent.ACTION_POINTER_UP:
			mMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(mMode != 0){
				float CurrentX = event.getX();
				float CurrentY = event.getY();
				
				float DifferenceX = Math.abs(mStartX-CurrentX);
				float DifferenceY = Math.abs(mStartY-CurrentY);
	
				// For example, from a start at x 100, a move to x 108 stays a tap, while a move to
				// x 80 makes a left swipe. Moving only vertically by more than 10 matches neither
				// branch and leaves the mode as it was.
				if(DifferenceX <= TOUCH_CLICK_MAX_OFFSET && DifferenceY <= TOUCH_CLICK_MAX_OFFSET){
					mMode = TOUCH_MODE_CLICK;
				}else if(DifferenceX > TOUCH_CLICK_MAX_OFFSET){
					mMode = TOUCH_MODE_SLIDE;
					
					if(mStartX > CurrentX){
						mSlideMode = TOUCH_SLIDE_TO_LEFT;
					}else{
						mSlideMode = TOUCH_SLIDE_TO_RIGHT;
					}
				}
			}
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger cancels the gesture; with mMode at 0, later moves and the release do
			// nothing.
			mMode = 0;
			break;
		}
		// Every event is consumed, so the view always receives the rest of the gesture.
		return true;
	}
	
	/**
	 * Dzialanie po nacisnieciu kliknieciu
	 */
	private void aClick(){
		// A new dialog is built on each tap and kept in the public Zoom field.
		Zoom = new FullPhotoDialog(mContext,R.style.full_screen_dialog);
		Zoom.setBitmapImage(image);
		
		if(mTranslation != 1)
			Zoom.setTranslation(mTranslation,fTranslation);
		
		Zoom.show();
	
	}
	
	/**
	 * Akcja wykonywana po przesunieciu w prawo
	 */
	private void aSlideToRight(){
		// mContext must be an AnimalActivity; any other context makes this cast throw
		// ClassCastException.
		AnimalActivity app = (AnimalActivity)mContext;
		app.animationPrev();
	}
	
	/**
	 * Akcja wykonywana po przesunieciu w lewo
	 */
	private void aSlideToLeft(){
		AnimalActivity app = (AnimalActivity)mContext;
		app.animationNext();
	}
	
	/**
	 * Ustawia stan kliknij (disable)
	 */
	public static void disableClick(){
		mClick = 1;
	}
	/**
	 * Ustawia stan kliknij (enable)
	 */
	public static void enableClick(){
		mClick = 2;
	}
	
	/**
	 * Ustawia przesuniecie X,Y
	 */
	public void setTranslation(int translationType, float[] f){
		mTranslation = translationType;
		fTranslation = f;
	}
	
	public void setMTranslation(int translationType, float[] f){
		mMTranslation = translationType;
		fMTranslation = f;
	}
}
