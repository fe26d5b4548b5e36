/*
 * Shows a launcher image and, on a background thread, waits two seconds before opening the main
 * menu unless back, pause or stop came first. It also reads the saved license state: with no
 * finished check a BaseLicensing check starts, and with a saved negative result the shop, ad and
 * full-version flags in Settings are set for the unlicensed case. Each onLicense callback stores
 * its outcome in the Licensing preferences, then goes to the menu or, when the license is denied,
 * shows a dialog whose button, cancel or logo tap leads to the menu.
 */
package com.ixtario;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import licensing.BaseLicensing;

import org.acra.ACRA;

import unit.BitmapLoader;
import unit.OrientationManager;
import unit.Settings;
import unit.cDialog;

public class SplashActivity extends Activity {

	/**
	 * Set by back, pause and stop and cleared by resume; the splash thread reads it after its
	 * sleep and skips the menu launch when it is set.
	 */
	private boolean lockBackPress = false;
    private ImageView Logo;
    private Bitmap bLogo;
    private cDialog mDialog;
    private Activity splashActivity;
    private BaseLicensing mCheckerLincensing = null;
    private SplashThread splashThread;
    
    ///////ACRA///////////////////////////////	
	public void setAcraVariables() { 
		ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
		ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "SplashActivity");
	}
	//////////////////////////////////////////	
	
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	///////ACRA///////////////////////////////	
		setAcraVariables ();
		//////////////////////////////////////////
		
    	Locale current = getResources().getConfiguration().locale;
        // The device's language name is stored before Settings.Prepare runs.
        Settings.DEVICE_LANGUAGE = current.getDisplayLanguage();
    	
		Settings.Prepare(this);
		OrientationManager.orientationChangeDisable(this);
		
		// Volume button stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laucher);
		
		//----- lincensing -----
		SharedPreferences prefs = getSharedPreferences("Licensing",0);
		// LicenseCheck records that a check finished and LicenseResult its outcome; both default
		// to false when never saved.
		BaseLicensing.BASE_LICENSING_CHEKED = prefs.getBoolean("LicenseCheck", false);		
		BaseLicensing.BASE_LICENSING_RESULT = prefs.getBoolean("LicenseResult", false);
		// With no finished check, a new BaseLicensing is created for this activity; a saved
		// negative result applies the unlicensed flags at once without checking again.
		if (!BaseLicensing.BASE_LICENSING_CHEKED) {
			mCheckerLincensing = new BaseLicensing(this, 0);			
		} else {
			if (!BaseLicensing.BASE_LICENSING_RESULT) {
				Settings.APP_SHOW_SHOP = true;
				Settings.APP_FULL_VERSION = false;
				Settings.AD_MOB_DISABLED = false;					
			}
		}
		// ----------------------
		
		Logo = (ImageView) findViewById(R.id.border);
		bLogo = BitmapLoader.getBitmapFromDrawable(this,R.drawable.launcher);
		// The image is set only when the bitmap loaded and has not been recycled.
		if (bLogo != null && !bLogo.isRecycled()) Logo.setImageBitmap(bLogo);
	    
    	splashActivity = this;
    	splashThread = new SplashThread();
    	splashThread.start();
	}    
    
    /// <Summary>
 	/// On Activity Resumed
 	/// </Summary>	
	public void onResume() {
		lockBackPress = false;
	    super.onResume();
	}
	
    /// <Summary>
 	/// On Activity Destroy
 	/// </Summary>	
	public void onDestroy() {
		super.onDestroy();
		// Releases the logo bitmap and dismisses any open license dialog so neither outlives the
		// activity.
		Logo.setBackgroundDrawable(null);
		if (bLogo != null) bLogo.recycle();
		bLogo = null;
		splashThread = null;
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		splashActivity = null;
	}
	
    /// <Summary>
 	/// On Back Pressed
 	/// </Summary>	
	public void onBackPressed() {
        lockBackPress = true;
        finish();
    }
	
    /// <Summary>
 	/// On Activity Pause
 	/// </Summary>	
	public void onPause() {
        // Every pause finishes the splash and sets the flag, so leaving during the two seconds
        // does not bring up the menu later.
        lockBackPress = true;
        finish();
        super.onPause();
    }
	
    /// <Summary>
 	/// On Activity Stop
 	/// </Summary>	
	public void onStop() {
        lockBackPress = true;
        finish();
        super.onStop(); 
    }	
	
	class SplashThread extends Thread {
	    public SplashThread() {
	    	// Sleeps 2000 ms, then starts the menu and finishes unless lockBackPress is set; an
	    	// interrupt during the sleep only logs and restores the interrupt status before the
	    	// same check.
	    	super(new Runnable() {	    		
				@Override
				public void run() {
					Thread.currentThread().setName("SplashActivity");
			    	try { Thread.sleep(2000); } 
			    	catch (InterruptedException e) {
			    		Log.d("SPLASH", "InterruptedException");
			    		Thread.currentThread().interrupt();
			    	}
	    	        if (!lockBackPress) {
	    	        	Intent MenuIntent = new Intent(splashActivity,IxtaRioActivity.class);	    	        	
	    				startActivity(MenuIntent);
	    				finish();	
	    	        }
			    	Thread.currentThread().interrupt();			    	
				}
			});
	    }
	}
	
	/// <Summary>
 	/// Show license dialog
 	/// </Summary>	
	public void createDialogLicense() {    	    		   	    		    
		// Runs on the UI thread via onLicenseDontAllow; the OK button, cancelling the dialog and
		// tapping the logo each open the main menu and finish.
		mDialog = new cDialog (this);	
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoeprb.ttf");
		mDialog.setInformation(R.string.you_dont_have_license,tf);
		mDialog.setFirstButton(R.string.ok,tf);
		mDialog.getFirstButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to main menu and finish
				Intent MenuIntent = new Intent(splashActivity,IxtaRioActivity.class);	    	        	
				startActivity(MenuIntent);
				finish();	
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent MenuIntent = new Intent(splashActivity,IxtaRioActivity.class);	    	        	
				startActivity(MenuIntent);
				finish();	
			}

		});
		// The dialog is shown only while the activity is not finishing, for example not after a
		// pause has already called finish.
		if (!isFinishing()) {
			mDialog.show();
		}
		Logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to main menu and finish
				Intent MenuIntent = new Intent(splashActivity,IxtaRioActivity.class);	    	        	
				startActivity(MenuIntent);
				finish();				
			}
        });
    }
	
	public void onLicenseAllow() {
		// Saves a finished, positive check so later launches skip checking, then opens the menu.
		SharedPreferences prefs = getSharedPreferences("Licensing",0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("LicenseCheck",true);
		editor.putBoolean("LicenseResult",true);
		editor.commit();
		Intent MenuIntent = new Intent(splashActivity,IxtaRioActivity.class);	    	        	
		startActivity(MenuIntent);
		finish();
	}
	
	public void onLicenseDontAllow() {
		// Applies the unlicensed flags and saves a finished, negative check, so later launches
		// apply the same flags without a new check.
		Settings.APP_SHOW_SHOP = true;
		Settings.APP_FULL_VERSION = false;
		Settings.AD_MOB_DISABLED = false;	
		SharedPreferences prefs = getSharedPreferences("Licensing",0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("LicenseCheck",true);
		editor.putBoolean("LicenseResult",false);
		editor.commit();
		// runOnUiThread posts dialog creation to the UI thread, so this method can be called from
		// any thread.
		splashActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				createDialogLicense();
			}
		});		
	}
	
	public void onLicenseFailed() {
		// Clears both flags, so the next launch runs the check again; the Settings flags are left
		// unchanged before opening the menu.
		SharedPreferences prefs = getSharedPreferences("Licensing",0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("LicenseCheck",false);
		editor.putBoolean("LicenseResult",false);
		editor.commit();
		Intent MenuIntent = new Intent(splashActivity,IxtaRioActivity.class);	    	        	
		startActivity(MenuIntent);
		finish();
	}
}
