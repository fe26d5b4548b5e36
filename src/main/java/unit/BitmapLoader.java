/*
 * Decodes bitmaps from input streams or drawable resources with BitmapFactory, choosing sample
 * size, density scaling and pixel format through getOptions. Each public overload fills missing
 * arguments from the static defaults and passes them on to one of the two seven-argument decoders.
 * Those decoders retry with RGB_565 and larger sample sizes when decoding throws OutOfMemoryError.
 * When optimizeMode is on, getOptions first has optimizeMemory read the image bounds and compare a
 * size estimate with the free heap reported by getMaxHeapSize and getAllocatedMemory. setMode and
 * setScale change the shared static defaults for every later call.
 */
package unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class used to load Bitmaps from input streams and drawable
 * and to control initial size and optimize memory
 */
public class BitmapLoader {
	
	/**
	 * Defaults used when a caller omits an argument or passes -1: mode 1 decodes at native pixel
	 * size, mode 2 samples down by scale, and optimizeMode turns on the heap check.
	 */
	static public boolean optimizeMode = false;
	static public int mode = 1;
	static public Config inPreferredConfig = Config.RGB_565;
	static public int scale = 2;
	
	public static int Mb = 1048576; //1 Mb = 1*1024*1024
	public static int Kb = 1024; //1 Kb = 1*1024
	
	
	public static Bitmap getBitmapFromInputStream(Context context, InputStream f)
	{
		// Passing -1 selects the int mode overload, and getOptions later replaces mode -1 with the
		// static mode, so every setting comes from the defaults.
		return getBitmapFromInputStream(context, f, -1);
	}
	public static Bitmap getBitmapFromInputStream(
			Context context, 
			InputStream f, 
			Config inPreferredConfig)
	{
		return getBitmapFromInputStream(context, f, mode, optimizeMode, inPreferredConfig);
	}	
	public static Bitmap getBitmapFromInputStream(Context context, InputStream f, int mode)
	{
		return getBitmapFromInputStream(context, f, mode, optimizeMode);
	}	
	public static Bitmap getBitmapFromInputStream(Context context, InputStream f, short scale)
	{
		// The short parameter type selects this overload over the int mode one; any scale other
		// than -1 forces sampling, even in mode 1.
		return getBitmapFromInputStream(context, f, mode, optimizeMode, inPreferredConfig, scale);
	}	
	public static Bitmap getBitmapFromInputStream(Context context, InputStream f, int mode, boolean optimizeMode)
	{
		return getBitmapFromInputStream(context, f, mode, optimizeMode, inPreferredConfig);
	}	
	public static Bitmap getBitmapFromInputStream(				
						    Context context, 
							InputStream f, 
							int mode, 
							boolean optimizeMode, 
							Config inPreferredConfig
							){
		// A scale of -1 means no explicit scale: the static scale then applies only in mode 2, and
		// optimizeMode may still choose a sample size.
		return getBitmapFromInputStream(context, f, mode, optimizeMode, inPreferredConfig, -1);
	}
	
	public static Bitmap getBitmapFromInputStream(				
						    Context context, 
							InputStream f, 
							int mode, 
							boolean optimizeMode, 
							Config inPreferredConfig,
							int scale
							)
	{		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(f, null, getOptions(metrics, context, 0, f, mode, optimizeMode, inPreferredConfig, scale));				
			}
			catch(OutOfMemoryError e){
				// Fallback after OutOfMemoryError: an RGB_565 request retries with sample 2, then
				// 4, then stops. Any other config retries as RGB_565 at the same scale, then 2,
				// then 4. If every attempt throws, null is returned.
				Log.e("TAG", "outOfMemory!");			
				try{						
					if(inPreferredConfig == Config.RGB_565 )
						bitmap = BitmapFactory.decodeStream(f, null, getOptions(metrics, context, 0, f, mode, optimizeMode, Config.RGB_565,2));
					else
						bitmap = BitmapFactory.decodeStream(f, null, getOptions(metrics, context, 0, f, mode, optimizeMode, Config.RGB_565,scale));
				}
				catch(OutOfMemoryError e2){
					try{						
						if(inPreferredConfig == Config.RGB_565 )
							bitmap = BitmapFactory.decodeStream(f, null, getOptions(metrics, context, 0, f, mode, optimizeMode, Config.RGB_565, 4));
						else
							bitmap = BitmapFactory.decodeStream(f, null, getOptions(metrics, context, 0, f, mode, optimizeMode, Config.RGB_565, 2));
					}
					catch(OutOfMemoryError e3){
						try{						
							if(inPreferredConfig != Config.RGB_565 )
								bitmap = BitmapFactory.decodeStream(f, null, getOptions(metrics, context, 0, f, mode, optimizeMode, Config.RGB_565, 4));
						}
						catch(OutOfMemoryError e4){
						}
					}
				}			
			}		
		return bitmap;
	}


	public static Bitmap getBitmapFromDrawable(Context context, int drawableId){
		return getBitmapFromDrawable(context, drawableId, -1);
	}
	public static Bitmap getBitmapFromDrawable(Context context, int drawableId, Config inPreferredConfig)
	{	
		return getBitmapFromDrawable(context, drawableId, mode, optimizeMode, inPreferredConfig);
	}
	public static Bitmap getBitmapFromDrawable(Context context, int drawableId, int mode)
	{	
		return getBitmapFromDrawable(context, drawableId, mode, optimizeMode);
	}
	public static Bitmap getBitmapFromDrawable(Context context, int drawableId, int mode, boolean optimizeMode)
	{	
		return getBitmapFromDrawable(context, drawableId, mode, optimizeMode, inPreferredConfig);
	}
	public static Bitmap getBitmapFromDrawable(						
							Context context, 
							int drawableId, 
							int mode, 
							boolean optimizeMode, 
							Config inPreferredConfig
							){
		return getBitmapFromDrawable(context, drawableId, mode, optimizeMode, inPreferredConfig, -1);
	}
	public static Bitmap getBitmapFromDrawable(						
			Context context, 
			int drawableId, 
			int mode, 
			boolean optimizeMode, 
			Config inPreferredConfig,
			int scale
			)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Bitmap bitmap = null;
		try{			
			// Same fallback ladder as the stream decoder. The resource is reopened by id on each
			// attempt, and getOptions gets a null stream so that optimizeMemory measures the
			// resource.
			bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, getOptions(metrics, context, drawableId, null, mode, optimizeMode, inPreferredConfig, scale));
		}
		catch(OutOfMemoryError e){
			Log.e("TAG", "outOfMemory!");
			
			try{						
				if(inPreferredConfig == Config.RGB_565 )
					bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, getOptions(metrics, context, drawableId, null, mode, optimizeMode, Config.RGB_565, 2));
				else
					bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, getOptions(metrics, context, drawableId, null, mode, optimizeMode, Config.RGB_565, scale));
			}
			catch(OutOfMemoryError e2){
				try{						
					if(inPreferredConfig == Config.RGB_565 )
						bitmap = BitmapFactory.decodeResource(context.getResources(),drawableId, getOptions(metrics, context, drawableId, null, mode, optimizeMode, Config.RGB_565, 4));
					else
						bitmap = BitmapFactory.decodeResource(context.getResources(),drawableId, getOptions(metrics, context, drawableId, null, mode, optimizeMode, Config.RGB_565, 2));
				}
				catch(OutOfMemoryError e3){
					try{						
						if(inPreferredConfig != Config.RGB_565 )
							bitmap = BitmapFactory.decodeResource(context.getResources(),drawableId, getOptions(metrics, context, drawableId, null, mode, optimizeMode, Config.RGB_565, 4));
					}
					catch(OutOfMemoryError e4){
					}
				}
			}			
		}
		return bitmap;
	}
	
	public static void setMode(int _mode){
		// Affects every later call that passes no mode or passes -1.
		mode = _mode;
	}
	
	public static void setScale(int _scale){
		scale = _scale;
	}
	
	private static Options getOptions(
			DisplayMetrics metrics, 
			Context context, 
			int drawableId,
			InputStream f,
			int mode, 
			boolean optimizeMode, 
			Config inPreferredConfig,
			int scale)
	{
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = inPreferredConfig;		
		boolean scaleImage = false;
		// A mode of -1 means the static default is used.
		if(mode == -1)
			mode = BitmapLoader.mode;
		// An explicit scale overrides the mode. A scale of -1 falls back to the static scale but
		// leaves scaleImage false, so that value only applies in mode 2.
		if(scale != -1)
			scaleImage = true;
		if(scale == -1)
			scale = BitmapLoader.scale;		
		// Equal inDensity and inTargetDensity give a density ratio of 1, so only inSampleSize
		// shrinks the image: with scale 2, a 1000x800 source decodes to about 500x400.
		if(mode == 2 ||scaleImage) {// change initial image size, scale
			options.inSampleSize = scale;
			options.inDensity = scale;
			options.inTargetDensity = scale;
			options.inScaled = true;
			
		}
		else if(mode == 1) {// do not change initial image size, screen size
			// Turning off density scaling keeps the source's pixel dimensions. Mode values other
			// than 1 and 2 set nothing beyond the pixel format.
			options.inScaled = false;
			options.inScreenDensity = metrics.densityDpi;		
			options.inTargetDensity = metrics.densityDpi;
		}	
		if(optimizeMode){ // additional optimization(scale if it's possible to get out of memory)
			int optimizeScale = 0;
			if(f != null)
				optimizeScale = optimizeMemory(context, 0, f, inPreferredConfig);
			else
				optimizeScale = optimizeMemory(context, drawableId, null, inPreferredConfig);
			// optimizeMemory returns only 0 or 2, so this branch can only apply a sample size of
			// 2. It never overrides an explicit scale, and in mode 1 it switches inScaled back on.
			if(optimizeScale>1 && ! scaleImage){
				options.inSampleSize = optimizeScale;
				options.inDensity = optimizeScale;
				options.inTargetDensity = optimizeScale;
				options.inScaled = true;
			}
		}
		return options;
	}
	
	public static int getMaxHeapSize(){
		Runtime runtime = Runtime.getRuntime();
		// Maximum heap the runtime may use, in kilobytes.
		return (int) 
				runtime.maxMemory()/Kb;
	}
	
	public static int getAllocatedMemory(){
		Runtime runtime = Runtime.getRuntime();
		// Heap currently in use, in kilobytes.
		return (int) 
				(
				 runtime.totalMemory() -
				 runtime.freeMemory()
				) 		
				/Kb;
	}
	
	private static int optimizeMemory(
			Context context,
			int drawableId, 
			InputStream f,
			Config inPreferredConfig
			)
	{
		final int VERY_BIG_IMAGE = 2;
		final int BIG_IMAGE = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		if(f!=null) {
			// Marking the stream lets reset rewind it after the bounds pass, so the real decode
			// reads from the start; a failed reset is only printed.
			f.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(f, null, options);
			try {
				f.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
			BitmapFactory.decodeResource(context.getResources(),drawableId, options);
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;
		int bytesxPixel;
		// Uses 2 bytes per pixel for RGB_565 and assumes 4 for every other config.
		if(inPreferredConfig == Config.RGB_565 )
			bytesxPixel = 2;
		else
			bytesxPixel = 4;
		int bitmapSize = imageHeight * imageWidth * bytesxPixel; 
		int mem = getMaxHeapSize() -
				  getAllocatedMemory();
		// Compares four times the estimated bitmap size, in KB, with the free heap in KB. For
		// example, a 2000x1500 four-byte image is 12,000,000 bytes; times 4 and divided by 1024
		// that is 46875 KB, so with 40000 KB free the method returns 2.
		if(bitmapSize*4/Kb > mem)
			return VERY_BIG_IMAGE;
		else return BIG_IMAGE;							
	}
}
