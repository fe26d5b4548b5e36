/*
 * Renders a text string into an offscreen bitmap as a three-layer outlined title: a wide
 * light-blue stroke, a narrower white fill-and-stroke over it, then a vertical gradient fill whose
 * colours depend on the green flag. setScreenDisplay stores the width and calls prepare, which
 * sizes the view, builds the paints, allocates the bitmap and draws into it. getBitmap then hands
 * that bitmap out. Text size and stroke widths must be set before setScreenDisplay, because
 * prepare reads them only when it runs.
 */
package unit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtario.R;

/**
 * Rysuje AnimalName
 */
public class Stroke extends View {
   private Context mContext; 
   
   /**
    * Outer outline, drawn first so the white and gradient layers sit on top of it.
    */
   private Paint paint_stroke1 = new Paint(); /* Stroke ~ obrys */
   private Paint paint_stroke2 = new Paint(); /* Stroke ~ obrys */
   private Paint paint2 = new Paint();
   
   private int dispWidth;
   private int CanvasHeight;
        
   private String mText; 
    
   private int textSize = 50;

   private int textStroke  	= 8;
   /**
    * With the default outer width of 8 this starts at 8 - 4 = 4; setStrokeOutWeight does not
    * recompute it.
    */
   private int textStroke2 	= textStroke-(textStroke/2); 

   private Bitmap bString = null;
   
   private boolean green = false;
   
   /**
    * Konstruktor
    */
   public Stroke(Context context, String t) {
    super(context);
    mContext = context;    
    mText = t;
   }
   public Stroke(Context context, String t, boolean g) {
	    super(context);
	    mContext = context; 
	    mText = t;
	    green = g;
	   }
   
   public void setStrokeInWeight(int width){
	   textStroke2 = width;
   }
   public void setStrokeOutWeight(int width){
	   textStroke = width;
   }

   /**
    * Wylicza potrzebne dane i rysuje tekst na bitmapie
    */
   public void prepare(){
	    // With the defaults this gives (50 + 8) * 1.5 = 87 pixels, which sets both the view height
	    // and the bitmap height.
	    CanvasHeight = (int) ((textSize+textStroke) * 1.5f);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.FILL_PARENT, 
	    	CanvasHeight);
	    setLayoutParams(lp);
	    
	    // The typeface is loaded from assets again on every prepare call.
	    Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/cupertni.ttf");

	    Resources res = getResources(); 
	    int GradientTop;
	    int GradientBottom;
	    if(green){
	    	GradientTop = res.getColor(R.color.GradientGreenTop);
	    	GradientBottom = res.getColor(R.color.GradientGreenBottom);
	    }else{
	    	GradientTop = res.getColor(R.color.GradientRedTop);
	    	GradientBottom = res.getColor(R.color.GradientRedBottom);
	    }
	    
	    paint_stroke1 = new Paint();
	    paint_stroke1.setTextAlign(Paint.Align.CENTER);
	    paint_stroke1.setTextSize(textSize);
	    paint_stroke1.setTypeface(myTypeface);
	    paint_stroke1.setAntiAlias(true);
        paint_stroke1.setARGB(255, 105, 163, 216);
	    paint_stroke1.setStyle(Paint.Style.STROKE);
	    paint_stroke1.setStrokeWidth(textStroke);
	    
	    paint_stroke2 = new Paint();
	    paint_stroke2.setTextAlign(Paint.Align.CENTER);
	    paint_stroke2.setTextSize(textSize);
	    paint_stroke2.setTypeface(myTypeface);
	    paint_stroke2.setAntiAlias(true);
        paint_stroke2.setARGB(255, 255, 255, 255);
	    paint_stroke2.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint_stroke2.setStrokeWidth(textStroke2);
	    
	    paint2 = new Paint();
	    paint2.setTextAlign(Paint.Align.CENTER);
	    paint2.setTextSize(textSize);
	    paint2.setTypeface(myTypeface);
	    // y = 0 gets the GradientBottom colour and y = textSize gets GradientTop, in bitmap
	    // coordinates; MIRROR reflects the ramp outside that band.
	    Shader textShader=new LinearGradient(0, 0, 0, textSize,
                new int[]{GradientBottom,GradientTop},
                new float[]{0, 1}, Shader.TileMode.MIRROR);
        paint2.setShader(textShader);
        paint2.setAntiAlias(true);
        paint2.setARGB(255, 199, 19, 25);
        paint2.setStyle(Paint.Style.FILL);
	    
	    // Allocation falls back on OutOfMemoryError in four steps: full-size ARGB_8888, then
	    // full-size RGB_565, then half width and height in RGB_565, and finally null. When it ends
	    // at null, nothing is drawn and getBitmap returns null.
	    try{
	    	Log.d("CREATE BITMAP","TRY ARGB_8888");
	    	bString = Bitmap.createBitmap(dispWidth, CanvasHeight, Bitmap.Config.ARGB_8888);
	    }catch (OutOfMemoryError e){	    
		    try{
		    	Log.d("CREATE BITMAP","TRY RGB_565");
		    	bString = Bitmap.createBitmap(dispWidth, CanvasHeight, Bitmap.Config.RGB_565);
		    }catch (OutOfMemoryError e1){
				try {
					bString = Bitmap.createBitmap(dispWidth/2, CanvasHeight/2, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e2) {
					Log.d("bString","NULL");
					
					bString = null;
				}     	
		    }
	    }
	    if(bString!=null){
		    Canvas canvas = new Canvas(bString);
		    // Scales drawing to the bitmap actually allocated: 1 at full size, and about 0.5 for
		    // the half-size fallback, for example 360/720 and 43/87 for a 720-wide, 87-high
		    // request.
		    canvas.scale((float) bString.getWidth() / dispWidth, (float) bString.getHeight() / CanvasHeight);

		    // The y value is the text baseline, so glyphs sit above CanvasHeight/2 rather than
		    // centred on it. The three layers share one position, and their drawing order sets
		    // which covers which.
		    canvas.drawText(mText,dispWidth/2, CanvasHeight/2, paint_stroke1);
		    canvas.drawText(mText,dispWidth/2, CanvasHeight/2, paint_stroke2);
		    canvas.drawText(mText,dispWidth/2, CanvasHeight/2, paint2);
	    }
   }
   
   public void setTextSize(int s){
	   textSize = s;
   }
   
   /**
    * Ustawia szerokosc dysplaya
    * @param w szerokosc dysplay
    */
   public void setScreenDisplay(int w, int h){
	   // Each call reruns prepare, which also picks up any text size or stroke width set since the
	   // previous call.
	   dispWidth = w;
	   
	   prepare();
   }
   
   /**
    * zwraca bitmape z AnimalName
    */
   public Bitmap getBitmap(){
	   // Null until setScreenDisplay has run, and null if every allocation attempt failed.
	   return bString;
   }   

}
