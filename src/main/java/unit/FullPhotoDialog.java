package unit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtario.AnimalActivity;
import com.ixtario.R;

/**
 * this class creates full screen dialog to show a photo
 */
public class FullPhotoDialog extends Dialog 
{	
	private BetterImageView zoomImage;
	private LinearLayout advContainer;
	private Bitmap image = null;
	private Context context;
	/**
	 * Translation mode
	 * <code>mTranslation = 1:</code> leave default translation based on scale type
	 * <code>mTranslation = 2:</code> set up custom translation
	 */
	private int mTranslation = 1;
	/**
	 * custom translation
	 */
	private float[] fTranslation;
	
	protected boolean isSetTranslation = false;
	/**
	 * c must be an AnimalActivity, because onStop casts it.
	 */
	public FullPhotoDialog(Context c, int theme)
	{
		super(c, theme);
		context = c;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zoom_photo);		
		zoomImage = (BetterImageView) findViewById(R.id.ZoomImage);
		// setBitmapImage must be called before the dialog is created, since image is not checked
		// for null here.
		if (!image.isRecycled()){		
			zoomImage.setImageBitmap(image);
		}
		zoomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Runs on every layout pass, once the view has its size. With mTranslation 1 the
		// CENTER_CROP placement is kept.
		ViewTreeObserver.OnGlobalLayoutListener vo = new ViewTreeObserver.OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				if(mTranslation != 1){
					zoomImage.Translation(mTranslation, fTranslation);
				}
			}
		};
		zoomImage.getViewTreeObserver().addOnGlobalLayoutListener(vo);
		zoomImage.setDialog(this);
		// Clicks on TouchImageView are re-enabled only when this dialog is dismissed.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d("Click", "unlock");
				TouchImageView.enableClick();
				
			}
		});
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		advContainer = (LinearLayout) findViewById(R.id.Adv);
		this.setCancelable(true);
	}
	
	/**
	 * Shows ads unless the activity is destroyed, and detaches the bitmap from the view. The
	 * bitmap itself is not recycled here.
	 */
	@Override
	public void onStop(){
		if(!((AnimalActivity) context).destroyed)
			((AnimalActivity) context).showAds();
		zoomImage.setImageBitmap(null);		
	}

	public void setBitmapImage(Bitmap image)
	{
		this.image = image;
	}
	
	/**
	 * Setting up custom translation
	 * @param TranslationType <code>1:</code> leave default translation based on scale type
	 * 						  <code>2:</code> set up custom translation
 	 * @param TranslationValue custom translation
	 * */	
	public void setTranslation(int TranslationType,float[] TranslationValue){
		mTranslation = TranslationType;
		fTranslation = TranslationValue;
	}
}
