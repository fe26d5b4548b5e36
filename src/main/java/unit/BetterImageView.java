/*
 * An ImageView that lets the user drag and pinch-zoom its image through the image Matrix, clamping
 * the translation so the image edges stay at the view bounds. It also dismisses an attached dialog
 * on a short tap. onTouch runs a small mode machine: 0 is idle, 1 is pinch and 2 is drag.
 * ScaleGestureDetector only supplies mScaleFactor through ScaleListener, and the next move event
 * reads it. The first touch records the view's current matrix as the baseline for the minimum
 * scale and the scaled image size. Translation places the image from coordinates given in a fixed
 * design size for each orientation.
 */
package unit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class BetterImageView extends ImageView implements View.OnTouchListener {

	protected Dialog mDialog = null;
	private int mMode;
	private float mOldDistance, mNewDistance, mPrevDistance;
	private float mMidX, mMidY;
	/**
	 * The detector is fed after the switch in onTouch, so a pinch move uses the factor from the
	 * previous event.
	 */
	private float mScaleFactor = 1.0f;

	private Matrix matrix;
	private Matrix savedMatrix;
	private float mStartX, mStartY;
	private float scaleMaxX, scaleMaxY;
	private float scaleMinX, scaleMinY;
	private float imageWidth, imageHeight;
	private float scaledImageWidth, scaledImageHeight;
	private int imageViewWidth, imageViewHeight;
	private boolean mLockDialogDissmis;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Stays null until the first touch, so the baseline is taken once, after layout has set the
	 * matrix.
	 */
	private float[] defaultMatrixValues = null;
	/**
	 * Static and shared by all instances; only the two attribute constructors set it.
	 */
	public static int ORIENTATION;
	
	public BetterImageView(Context context) {
		super(context);
		this.setOnTouchListener(this);
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public BetterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		ORIENTATION = context.getResources().getConfiguration().orientation;
	}

	public BetterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		ORIENTATION = context.getResources().getConfiguration().orientation;
	}

	

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The bitmap's pixel size feeds every scaled-size calculation; passing null keeps the
		// previous size.
		if ( bm != null )
		{
			this.imageWidth = bm.getWidth();
			this.imageHeight = bm.getHeight();
		}
		super.setImageBitmap(bm);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLockDialogDissmis = false;
			mStartX = event.getX();
			mStartY = event.getY();
			if ( defaultMatrixValues == null )
			{
				matrix = this.getImageMatrix();
				defaultMatrixValues = new float[9];
				matrix.getValues(defaultMatrixValues);
				// The scale at first touch becomes the floor, so pinching out can never shrink the
				// image below its initial fit.
				scaleMinX = defaultMatrixValues[Matrix.MSCALE_X];
				scaleMinY = defaultMatrixValues[Matrix.MSCALE_Y];
	
				scaleMaxX = scaleMinX * 1.5f;
				scaleMaxY = scaleMaxX;
				imageViewWidth = this.getWidth();
				imageViewHeight = this.getHeight();
				// Scaled size is bitmap pixels times matrix scale, e.g. 1000 px at scale 0.8 gives
				// 800 px.
				scaledImageWidth = imageWidth * defaultMatrixValues[Matrix.MSCALE_X];
				scaledImageHeight = imageHeight * defaultMatrixValues[Matrix.MSCALE_Y];
			}
			// Drag moves are applied to this snapshot using the offset from the touch-down point.
			savedMatrix.set(matrix);
			mMode = 2;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mLockDialogDissmis = true;
				mMode = 1;
				// The midpoint of the first two fingers is the pivot for every scale step of this
				// pinch.
				mMidX = (event.getX(0) + event.getX(1)) / 2;
				mMidY = (event.getY(0) + event.getY(1)) / 2;
				mOldDistance = spacing(event);
				mPrevDistance = mOldDistance;

			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mMode = 0; // End movements
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mMode == 2) {

				// Each move restarts from the snapshot and applies the total offset since
				// touch-down, so offsets do not pile up between events.
				matrix.set(savedMatrix);
				float values[] = new float[9];

				matrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
				matrix.getValues(values);

				// Clamps the translation to [viewWidth - scaledWidth, 0]. For a view 800 px wide
				// and an image 1200 px wide the range is [-400, 0], so -500 becomes -400. If the
				// image is narrower, e.g. 600 px, the second check wins and pins it at 200.
				if (values[Matrix.MTRANS_X] > 0)
					values[Matrix.MTRANS_X] = 0;
				if (values[Matrix.MTRANS_Y] > 0)
					values[Matrix.MTRANS_Y] = 0;
				if (values[Matrix.MTRANS_X] < imageViewWidth - scaledImageWidth) {
					values[Matrix.MTRANS_X] = (imageViewWidth - scaledImageWidth);
				}

				if (values[Matrix.MTRANS_Y] < imageViewHeight - scaledImageHeight) {
					values[Matrix.MTRANS_Y] = (imageViewHeight - scaledImageHeight);
				}

				Log.d("TRANSLATE X",""+values[Matrix.MTRANS_X]);
				Log.d("TRANSLATE X",""+values[Matrix.MTRANS_Y]);

				matrix.setValues(values);
			} else if (mMode == 1) {
				// The zoom step uses the detector's mScaleFactor; the distance measured here does
				// not enter the calculation.
				mNewDistance = spacing(event);
				float values[] = new float[9];
				matrix.getValues(values);
				float cScaledImageWidth = imageWidth * values[Matrix.MSCALE_X];
				float cScaledImageHeight = imageHeight * values[Matrix.MSCALE_Y];

				float newWidth = cScaledImageWidth * mScaleFactor;
				float newHeight = cScaledImageHeight * mScaleFactor;

				// Zoom-in is cancelled once either dimension would reach three times the view. For
				// example, with an 800 px view, a 2500 px width and a factor of 1.1, the result is
				// 2750, which is at least 2400, so the factor becomes 1.
				if ((newWidth >= (imageViewWidth * 3) || newHeight >= (imageViewHeight * 3)) && mScaleFactor > 1.0f)
					mScaleFactor = 1.0f;

				matrix.postScale(mScaleFactor, mScaleFactor, mMidX, mMidY);

				matrix.getValues(values);

				// Only the scale entries are raised to the floor; the translation is re-clamped
				// below against the updated size.
				if (values[Matrix.MSCALE_X] < scaleMinX)
					values[Matrix.MSCALE_X] = scaleMinX;
				if (values[Matrix.MSCALE_Y] < scaleMinY)
					values[Matrix.MSCALE_Y] = scaleMinY;

				matrix.setValues(values);

				// Storing the new size keeps the drag clamps in step with the current zoom.
				this.scaledImageWidth = imageWidth * values[Matrix.MSCALE_X];
				this.scaledImageHeight = imageHeight * values[Matrix.MSCALE_Y];

				matrix.getValues(values);
				if (values[Matrix.MTRANS_X] > 0)
					values[Matrix.MTRANS_X] = 0;
				if (values[Matrix.MTRANS_Y] > 0)
					values[Matrix.MTRANS_Y] = 0;
				if (values[Matrix.MTRANS_X] < imageViewWidth - scaledImageWidth) {
					values[Matrix.MTRANS_X] = (imageViewWidth - scaledImageWidth);
				}

				if (values[Matrix.MTRANS_Y] < imageViewHeight - scaledImageHeight) {
					values[Matrix.MTRANS_Y] = (imageViewHeight - scaledImageHeight);
				}
				
				matrix.setValues(values);

				savedMatrix.set(matrix);
			}
			
		}
			invalidate();
		
			break;
		case MotionEvent.ACTION_UP:
			// A tap needs no second finger and less than 10 px of movement on each axis. For
			// example, (100,100) to (106,103) gives max(6,3) = 6, which dismisses the dialog.
			if (mDialog != null && mLockDialogDissmis == false) {

				float endx = event.getX();
				float endy = event.getY();
				if ((Math.max(Math.abs(mStartX - endx), Math.abs(mStartY - endy))) < 10)
					try {
						DialogDismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			mMode = 0;
			break;
		}
		// Returning true consumes every event, so this view receives the whole gesture.
		mScaleDetector.onTouchEvent(event);
		return true;
	}

	private float spacing(MotionEvent event) {

		float x = (event.getX(0) - event.getX(1));
		float y = (event.getY(0) - event.getY(1));
		// Straight-line distance between the first two pointers, e.g. dx 30 and dy 40 give 50.
		return (float) Math.sqrt(x * x + y * y);
	}

	public void DialogDismiss() throws Exception {
		mDialog.dismiss();
	}

	public void setDialog(Dialog d) {
		mDialog = d;
	}

	/**
	 * Scales a design-space coordinate by actual size over design size, and subtracts half the
	 * size difference from X. For a landscape view 1024 px wide, the ratio is 0.8 and mMinusX is
	 * 128. Type 1 with trans[0]=500 gives 400-128=272, while type 3 gives 400-102.4=297.6.
	 */
	public void Translation(int type, float[] trans) {
		float w = this.getWidth(); // the actual size of this ImageView
		float h = this.getHeight(); // the actual size of this ImageView
		float mBaseWidth, mBaseHeight;

		// the design size for the present orientation
		if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
			mBaseWidth = 1280;
			mBaseHeight = 752;
		} else {
			mBaseWidth = 800;
			mBaseHeight = 1232;
		}

		float mMinusX = (mBaseWidth - w) / 2;
		final float mMinusY = (mBaseHeight - h) / 2;

		if (matrix != null) {
			// type: 1 = translate X, 2 = translate Y, 3 = translate both
			if (type == 1) {
				matrix = this.getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);

				values[Matrix.MTRANS_X] = (trans[0] * (w / mBaseWidth)) - mMinusX;
				matrix.setValues(values);

			} else if (type == 2) {
				matrix = this.getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);
				values[Matrix.MTRANS_Y] = trans[1] * (h / mBaseHeight);
				matrix.setValues(values);
			} else if (type == 3) {
				matrix = this.getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);
				values[Matrix.MTRANS_X] = (trans[0] * (w / mBaseWidth)) - (w / mBaseWidth) * mMinusX;
				values[Matrix.MTRANS_Y] = trans[1] * (h / mBaseHeight);
				Log.d("values[Matrix.MTRANS_X]", Float.toString(values[Matrix.MTRANS_X]));
				matrix.setValues(values);
			}
			invalidate();
		}
	}

	/**
	 * Only records the latest scale factor; onTouch applies it to the matrix.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			mScaleFactor = detector.getScaleFactor();
			return true;
		}
	}
}
