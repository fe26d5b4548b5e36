/*
 * Shows a screen that offers the full version, with a scaled background, a buy button and a text
 * that has the price filled in. onCreate measures the screen and scales margins and text size
 * against a design height. It fills the [PRICE] placeholder from a static price or from
 * Settings.appPrice(). For the first second, clicks are ignored through lockClick, which a
 * background thread clears. After that, tapping the background or pressing back returns to
 * IxtaRioActivity, while the buy button either shows a dialog leading to SettingsActivity or
 * starts a purchase through BaseMarket, which is connected in onStart and disconnected in
 * onDestroy.
 */
package com.ixtario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.acra.ACRA;

import payments.BaseMarket;

import unit.BackgroundMusic;
import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;
import unit.cDialog;

public class BuyFullVersionActivity extends Activity implements OnClickListener
{
	private LinearLayout MainView;
	private BuyFullVersionActivity app;
	private Bitmap bMainView;
	/**
	 * Set on the first call to startMainActivity, so repeated taps or back presses start the main
	 * activity and finish this one only once.
	 */
	private boolean lockStartMainActivity=false;
	private cDialog mDialog;
	/**
	 * Text size at the design height, later divided by screen density and multiplied by the height
	 * ratio.
	 */
	private int baseTextSize=36;
	private int ScreenHeight,ScreenWidth;
	private  TextView buyFullVersionText;


	/**
	 * Removes the old value before adding the new one, so crash reports name this screen as the
	 * current activity.
	 */
	public void setAcraVariables(){
	          ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
	          ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "BuyFullVersionActivity");       
	}
	 
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setAcraVariables();
		// Makes the hardware volume keys control the music stream used by the background music.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// BuyFullVersionActivity Controller
		app=this;	
		

		Settings.Prepare(app);
		// Orientation is locked while the screen is built; the thread below unlocks it.
		OrientationManager.orientationChangeDisable(this);
	
	      // Re-enable orientation changes and clicks after one second
	      new Thread() {      
	            @Override
	            public void run() {
	            	
	            	  try {
	 	                 // After one second this re-enables orientation changes and clears
	 	                 // lockClick, which starts as true, so onClick drops every tap until then.
	 	                 sleep(1000);
	 	                OrientationManager.orientationChangeEnable(app);
	 	                lockClick=false;
	                     } catch (InterruptedException e) {
	 	                // If the sleep is interrupted, the two lines above are skipped, so
	 	                // orientation and clicks stay locked.
	 	                Thread.currentThread().interrupt();
	 	                 }
	            			Thread.currentThread().interrupt();

	            }
	        }.start();
		
		
		// Registers in the shared active-activity list; onDestroy removes it again.
		Settings.ActiveActivities.add(this);	
		
		// onStart only builds a helper when this one is null, so it reuses the one created here.
		MarketUi=new BaseMarket(app);

	      Point size = new Point();
	      WindowManager w = getWindowManager();
			// getSize needs API 13; older releases fall back to the display's getWidth and
			// getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			    //Do something for version 13 and above versions
			w.getDefaultDisplay().getSize(size);
		      ScreenWidth= size.x;
		      ScreenHeight= size.y;
			} else {
			    //do something for phones running an SDK before version 13
				Display d = w.getDefaultDisplay(); 
				ScreenWidth = d.getWidth(); 
				ScreenHeight = d.getHeight(); 	
			}
	
		
	
		// Views are only looked up after setContentView, and ScreenHeight must already be known
		// for the scaling below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_full_version_activity);
		MainView=(LinearLayout)findViewById(R.id.RootFullVersionView);
          	
    	bMainView=BitmapLoader.getBitmapFromDrawable(this,R.drawable.bg_full_version);
        // The background is set only when the loader returned a bitmap that is not recycled;
        // onDestroy recycles it.
        if (bMainView!=null&&!bMainView.isRecycled())
        {
        	Drawable drawable = new BitmapDrawable(bMainView);
	        MainView.setBackgroundDrawable(drawable);
        }
		
      	MainView.setOnClickListener(this);
      	
      	
      	buyFullVersion =     (ImageView) findViewById(R.id.buyFullVersion);         	
      	imageViewList.add(buyFullVersion);         	         	
      	buyFullVersion.setOnClickListener(this);   
    	
      	float  height;
 	    // Design reference height is 752 in landscape and 1232 otherwise.
 	    if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) 
		    height=   752;	
            else
 	    height=   1232;	
  
 	   // For example, a portrait screen 1920 pixels tall gives param = 1920 / 1232 ≈ 1.558.
 	   float  param = (float)ScreenHeight /height;
 	  
      	LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  

     	// Portrait places the button 500 design units down, for example (int)(1.558 × 500) = 779
     	// pixels; other orientations use only 20.
     	if (getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT)
            l1.setMargins(0, (int)(param*500), 0, 0);
     else  	
    	 l1.setMargins(0, (int)(param*20), 0, 0);        		      	 
      	
      	buyFullVersion.setLayoutParams(l1);        		      	 
      	  	
      	
      	
		//prepare abbreviatures 
		String ToReplace="[PRICE]";
		
		// A price saved by savePrice is used first, then Settings.appPrice(); if both are null,
		// [PRICE] becomes a single space.
		String Price=" ";
		if (BuyFullVersionActivity.price!=null)
			Price="for " + price+" ";
		else
		{
			String storePrice=Settings.appPrice();
			if (storePrice!=null)
				Price="for " + storePrice+" ";	
		}
		
		String Text=getResources().getString(R.string.buyFullVersionText);
		Text = Text.replace(ToReplace, Price);
		   
		
      	buyFullVersionText =     (TextView) findViewById(R.id.buyFullVersionText);
      		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/highscores.ttf");            		
      		buyFullVersionText.setTypeface(font);
      		buyFullVersionText.setText(Text);
    		Float density=getResources().getDisplayMetrics().density;
    		// With density 2 and param 1.558, 36 / 2 = 18, then 18 × 1.558 ≈ 28.0, so the size is
    		// 28 after the int cast.
    		buyFullVersionText.setTextSize((int) ((baseTextSize/density)*param));
      		       		      	 
      	LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  

     	// Portrait uses side margins of 65 and 55 design units; other orientations use 300 on each
     	// side.
     	if (getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT)
     		l2.setMargins((int) (param*65), (int) (param*30), (int) (param*55), (int) (param*30));
     else  	
    		 l2.setMargins((int) (300*param), (int) (param*30), (int) (param*300), (int) (param*30));
     	buyFullVersionText.setLayoutParams(l2);
      	
     
     	
	}


	ImageView buyFullVersion; 
	
	 /**
	  * Static, so a saved price carries over to later instances, and their onCreate shows it.
	  */
	 private static String price = null;
	 
		// ................................Price ..............................................

	    /**
	     * Saves the price and shows it in the text.
	     */
	    public void savePrice(String priceValue) {
	        // Rebuilds the text from the resource string rather than from the current text, so the
	        // placeholder is still there to replace; buyFullVersionText must already be set by
	        // onCreate.
	        price = priceValue;
	      	
	    	
			
			String ToReplace="[PRICE]";
			
			String Price="for " + price+" ";
			
			String Text=getResources().getString(R.string.buyFullVersionText);
			Text = Text.replace(ToReplace, Price);
			   
			
	      		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/highscores.ttf");            		
	      		buyFullVersionText.setTypeface(font);
	      		buyFullVersionText.setText(Text);
	        
	    }
		// ................................ACTIVITY FUNCTIONS ..............................................
	 
	    private Toast MarketInfo;
		private BaseMarket MarketUi=null;
   		private boolean lockClick=true;

	 
	 // Starts the main activity once and finishes this one

	 public void startMainActivity()
	 {
		 if (!lockStartMainActivity)
		 {
		 lockStartMainActivity=true;
	 // Finishing this screen afterwards keeps it off the back stack.
	 Intent MainIntent = new Intent(this, IxtaRioActivity.class);
	 startActivity(MainIntent);
	 finish();
		 }
	 }

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Every result is passed to the market helper first; request code 1001 with RESULT_OK also
	    // calls onPurchaseSuccess.
	    MarketUi.onActivityResult( requestCode,   resultCode,    data);
	    	
	    	
	        if (requestCode == 1001)
	        {
	        	
	            if (resultCode == Activity.RESULT_OK) {
	                // handle a successful purchase
	            	MarketUi.onPurchaseSuccess();
	            }
	        }
	    }
	 
	 public void onBackPressed() 
	 {
	 //Go to Main Activity if you push back;
		 startMainActivity();
	 }

	 /**
	  * Override when you pause activity
	  * Pauses the background music
	  * @args null
	  */
 
		@Override
		public void onPause()
		{
		 // Music pauses whenever the screen is hidden and restarts in onResume.
		 BackgroundMusic.BackgroundMusicPause(this);
		 super.onPause();
		}

		/**
		 * The same override but when you resume activity
		 * @args null
		 */

	 	 
		@Override
		public void onResume()
		{    

		 BackgroundMusic.BackgroundMusicStart(this);
		    super.onResume();
		
		}
	

	  @Override
	    protected void onStop() {
	        super.onStop();
	        
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	        // A new helper is created only if none exists, and connect runs on every start.
	        if (MarketUi==null)
        	  MarketUi=new BaseMarket(app); 	   
        	MarketUi.connect(true);
	    }	 
		/**
		 * Default Use for delete all class objects 
		 * And hide all object from screen
		 * @args null
		 */
		
		 @Override
		protected void onDestroy()
		{

			 BackgroundMusic.BackgroundMusicStop(this);
			
		
			//Reset imageviews
			int size = imageViewList.size();
		    // Detaches bitmaps from the collected image views, then empties the list; only
		    // buyFullVersion is added to it.
		    for (int i = size - 1; i >= 0; --i)   
		     if(imageViewList.get(i)!=null)
		      {
		    	imageViewList.get(i).setImageBitmap(null);
		      }
		    
		    imageViewList.clear();
			 
			if (mDialog!=null && mDialog.isShowing())
				 mDialog.dismiss();	 
			 

			 // The background is detached before its bitmap is recycled, so the view no longer
			 // refers to it.
			 MainView.setBackgroundDrawable(null);
			 if (bMainView!=null)
			  bMainView.recycle();
			 
			 bMainView=null;
			  MainView=null;

			 if (MarketInfo!=null)
				MarketInfo.cancel();
			 MarketInfo=null;

			 if (MarketUi!=null)
			 {
				 MarketUi.disconnect();
				 MarketUi=null;
			 }
			 
			 // Removes this screen from the shared list it joined in onCreate.
			 Settings.ActiveActivities.remove(this);
				
			 super.onDestroy();
		}
		

		private ArrayList<ImageView> imageViewList=new ArrayList<ImageView>();
		
		/** Void OnClick
		 * 
		 *  This function catch all button clicks event in this activity.
		 *  
		 */
		 
		public void onClick(View v) 
		{
			
	if (!lockClick)
	{
	        switch (v.getId())
	        {
	        
	        case R.id.RootFullVersionView:	
	        	startMainActivity();
	        	break;
	        case R.id.buyFullVersion:	
	        	// When purchases are locked in Settings, a dialog offers the settings screen
	        	// instead of a purchase.
	        	if  (Settings.lockpurcharse())
	        	{
	        		
	        		createAlertDialog();
	        		
	        	}
	        	else
	        	{
	        		MarketUi.buy();
	        	}
	        	break;
	        	
			}
	}
		 
		
		}

		/**
		 * Maps MarketUi.buyResult() codes: 20 returns at once, 1 and 2 show a toast with
		 * MARKET_STRINGS[1] or [0], 10 does nothing, and 11 goes to the main activity; other codes
		 * do nothing.
		 */
		public void buyResult()
		{
			int ret=MarketUi.buyResult();
            
			if (ret==20)
				return;	
		 
			if (ret==1)
			{
			 MarketInfo= Toast.makeText(this, "", Toast.LENGTH_LONG);
			 MarketInfo.setText(Settings.MARKET_STRINGS[1]);
			 MarketInfo.setDuration(1000);
			 MarketInfo.show();
		
			}
			else
			if (ret==2)
			{
			 MarketInfo= Toast.makeText(this, "", Toast.LENGTH_LONG);
			 MarketInfo.setText(Settings.MARKET_STRINGS[0]);
			 MarketInfo.setDuration(1000);
			 MarketInfo.show();
			 
			}
			else
				if (ret==10)
				{					
				}	
			else			
			if (ret==11)
			{
				startMainActivity();
			}	
			
			
		}
		
		
		public void createAlertDialog() 
		{
			
		 // Each call builds a new dialog, and mDialog keeps the latest one so onDestroy can
		 // dismiss it.
		 mDialog = new cDialog(this);
		 
		 Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/segoeprb.ttf");
		 	    	
		 mDialog.setInformation(R.string.lockPurcharseAlert,tf );
		
	    	mDialog.getInformation().setTextSize(app.getResources().getDimension(R.dimen.information_childlock_fontsize));
	    	mDialog.setFirstButton(R.string.settings,tf);
		    mDialog.setSecondButton(R.string.cancel,tf);
		
		     	mDialog.getFirstButton().setOnClickListener(new View.OnClickListener() 
			   	{
						public void onClick(View v) {
       	 		  // Opens SettingsActivity and finishes this screen directly, without going
       	 		  // through startMainActivity.
       	 		  Intent Settings=new Intent(app, SettingsActivity.class);
       	 		  startActivity(Settings);
       	 		 	finish();			

						}
					});
			    mDialog.getSecondButton().setOnClickListener(new View.OnClickListener() 
			    {
						public void onClick(View v) {
			 	     	// Cancel only closes the dialog and leaves this screen as it is.
			 	     	mDialog.dismiss();	
						}
					});
				
		 
		mDialog.show();	
			
		}


}
