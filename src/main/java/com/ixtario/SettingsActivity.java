/*
 * Shows the app's preference screen, loading one of two preference resources depending on whether
 * the running package name equals the full-version package name, and attaches listeners to its
 * entries. Changing music, language or voice finishes this activity and starts it again with its
 * own intent, so the screen is rebuilt; a language change also resets the voice and empties the
 * animal list. When the full-version entry is offered, onCreate creates and connects a BaseMarket,
 * the click listener starts a purchase through it, buyResult reads its result, and onDestroy
 * disconnects it. Background music follows the music setting on create and resume, pauses on pause
 * and stops on destroy.
 */
package com.ixtario;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;

import payments.BaseMarket;

import unit.AnimalList;
import unit.BackgroundMusic;
import unit.Settings;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Set by the first click on the full-version entry; any later click on that entry returns at
	 * once, so only one purchase attempt starts per instance of this activity.
	 */
	private boolean LockClick = false;
	static IInAppBillingService mService = null;
	private Context mContext;
	/**
	 * Created only when the full-version entry is clickable (see onCreate); buyResult and the
	 * purchase click use it, and onDestroy checks it for null before disconnecting.
	 */
	private BaseMarket MarketUi = null;
	private Toast FullVersionInfo;
	private Preference translate, about, fullversion;
	SharedPreferences.Editor edit;
	SharedPreferences prefs;
	
	///////ACRA///////////////////////////////	
	public void setAcraVariables () { 
		// Replaces the custom crash-report value so that reports name this activity as the current
		// one.
		ACRA.getErrorReporter().removeCustomData("CURRENT ACTIVITY");
		ACRA.getErrorReporter().putCustomData("CURRENT ACTIVITY", "SettingsActivity");
	}
	//////////////////////////////////////////	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Settings.Prepare(this);
		
		///////ACRA///////////////////////////////	
		setAcraVariables ();
		//////////////////////////////////////////

		// Volume button stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		mContext = this;		
		// Stored in Settings because the resource choice below and the about dialog compare it
		// with the full and free package names.
		Settings.APP_PACKAGE_NAME = mContext.getPackageName();
		// Registered here and removed in onDestroy, so the list holds this activity only while it
		// is alive.
		Settings.ActiveActivities.add(this);
		// The locale is applied before the preferences are inflated, so their titles and summaries
		// load in the chosen language.
		setLocal(this);
		if(Settings.APP_PACKAGE_NAME.equals(Settings.APP_PACKAGE_NAME_FULL)){			
			addPreferencesFromResource(R.xml.fullpref);
		}
		else{
			addPreferencesFromResource(R.xml.freepref);
		}
				
		// Only language, lockpurcharse and fullversion are null-checked; the other keys looked up
		// here are dereferenced directly, so both preference resources must contain them.
		translate = findPreference("translate");		
		translate.setOnPreferenceClickListener(translateListener);
		about = findPreference("about");
		about.setOnPreferenceClickListener(preferenceClickListener);
		
		Preference backgroundMusic = findPreference("backgroundMusic");
		backgroundMusic.setOnPreferenceChangeListener(musicChangeListener);	
		
		Preference language = findPreference("language");
		if (language != null) {
	        language.setOnPreferenceChangeListener(languageChangeListener);	
	        ListPreference languagePref = (ListPreference) language;	         
	        // findIndexOfValue returns -1 when the stored value matches no entry value, for
	        // example when nothing is saved yet; the summary then falls back to index 0.
	        // R.array.languageOptions must list labels in the same order as the entry values.
	        int index = languagePref.findIndexOfValue(languagePref.getValue());
	        if (index < 0) index = 0;
	        language.setSummary(getResources().getStringArray(R.array.languageOptions)[index]);
		}		
					
		Preference signatures = findPreference("signatures");	
		signatures.setOnPreferenceChangeListener(animalNamesChangeListener);
		
		Preference lockpurcharse = findPreference("lockpurcharse");
		if (lockpurcharse != null) {
		    lockpurcharse.setOnPreferenceChangeListener(lockPurchaseChangeListener);
		}
		
		// Voice option
		Preference voice = findPreference("voice");
		// The voice entry must be a ListPreference; its summary is the R.array.voiceOptions label
		// at the selected value's index, falling back to 0 when no value matches.
		ListPreference voicePref = (ListPreference) voice;
	    int index = voicePref.findIndexOfValue(voicePref.getValue());
	    if (index < 0) index = 0;
	    voicePref.setSummary(getResources().getStringArray(R.array.voiceOptions)[index]);
	    voicePref.setOnPreferenceChangeListener(voiceChangeListener); 
		
		// The same file that showToast writes IsRestoreInfo to when the result code is 10.
		prefs = getSharedPreferences("FullVersionInfo", 0);
		
		fullversion = findPreference("fullversion");
		if(fullversion != null){
			// Three cases: an unlocked full version disables the entry; a saved IsRestoreInfo flag
			// shows the failure summary and disables it; otherwise the entry becomes clickable and
			// the market connection opens.
			if (Settings.APP_FULL_VERSION) {
				fullversion.setEnabled(false);
			}
			else{
				boolean restoreInfo = prefs.getBoolean("IsRestoreInfo", false);
				if(restoreInfo){
					fullversion.setSummary(getResources().getString(R.string.upgrade_full_version_failed));
					fullversion.setEnabled(false);
				}
				else{
					fullversion.setOnPreferenceClickListener(preferenceClickListener);
					MarketUi = new BaseMarket(SettingsActivity.this);
					MarketUi.connect (false);
				}
			}			
		}

		if (Settings.backgroundMusic()) {
	        BackgroundMusic.BackgroundMusicStart(this);
		} 
	    else {
	    	BackgroundMusic.BackgroundMusicStopWithOutCheck(this);
	    }
	}
	
	public static void setLocal(Context context) {	
		// The language code from Settings becomes the default locale and is pushed into this
		// context's resources; a new Configuration is used, so only its locale field is set.
		Locale locale = new Locale(Settings.language());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());		
    }

	////////////////////////////////////////////////////////////////////////////	
	// DETECT MENU RESULT COMMANDS
	////////////////////////////////////////////////////////////////////////////	
	
	public OnPreferenceClickListener translateListener = new OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference preference) {
			// Opens a chooser for a send intent to the support mailbox with a localized subject
			// and an empty body.
			final Intent sendIntent = new Intent(Intent.ACTION_SEND,Uri.fromParts("mailto", "support@studio.example", null));
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, SettingsActivity.this.getResources().getString(R.string.translatesubject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(sendIntent, ""));
			// Returning false leaves any further click handling to the preference framework.
			return false;
		}
	};
		
	public void buyResult() {
		// Shows the toast for the market's result code, then returns to the main menu if
		// Settings.APP_FULL_VERSION is set by that time; MarketUi must have been created in
		// onCreate.
		int ret = MarketUi.checkPurchaseResult();
		showToast(ret);
		if(Settings.APP_FULL_VERSION) {	    			  			 
			backToMenu();
		}
	}
	
	private void showToast(int ret) {
		// Code 11 shows the upgrade text, 10 shows the failure text and disables the entry, 1 and
		// 2 both show the first market string, and any other code shows nothing.
		if(ret == 11){
			 
			FullVersionInfo = Toast.makeText(mContext, "", Toast.LENGTH_LONG);		  	
		  	FullVersionInfo.setText(getResources().getString(R.string.upgrade_full_version));
		  	FullVersionInfo.setDuration(1000);
			FullVersionInfo.show();			 
		}
		else if(ret == 10){
			 
			FullVersionInfo = Toast.makeText(mContext, "", Toast.LENGTH_LONG);		  	
		  	FullVersionInfo.setText(getResources().getString(R.string.upgrade_full_version_failed));
		  	FullVersionInfo.setDuration(1000);
			FullVersionInfo.show();
			
			if(fullversion != null) {
				fullversion.setSummary(getResources().getString(R.string.upgrade_full_version_failed));
				fullversion.setEnabled(false);
				
				// Saving IsRestoreInfo makes onCreate disable the entry with the failure summary
				// on every later visit; commit writes it synchronously.
				SharedPreferences prefs = getSharedPreferences("FullVersionInfo", 0);
				edit = prefs.edit();
				edit.putBoolean("IsRestoreInfo", true);
				edit.commit();
				edit = null;	
			}
		}
		else if(ret == 2){
			 
			FullVersionInfo = Toast.makeText(mContext, "", Toast.LENGTH_LONG);		  	
		  	FullVersionInfo.setText(Settings.MARKET_STRINGS[0]);
		  	FullVersionInfo.setDuration(1000);
			FullVersionInfo.show();
		}
		else if(ret == 1){
			 
			FullVersionInfo = Toast.makeText(mContext, "", Toast.LENGTH_LONG);		  	
		  	FullVersionInfo.setText(Settings.MARKET_STRINGS[0]);
		 	FullVersionInfo.setDuration(1000);
			FullVersionInfo.show();
		}
	}
	
	/**
	 * Shared by the about and full-version entries, which are told apart by reference against the
	 * fields set in onCreate.
	 */
	public OnPreferenceClickListener preferenceClickListener = new OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference pref) {
			if (pref == about) {
				createDialog();
				return true;
			} else if(pref == fullversion){
				if (LockClick) return true;
				LockClick = true;
				// Starts the purchase only while the market service reports a connection;
				// otherwise a connection-failed toast is shown.
				if(MarketUi.isConnected())				
					MarketUi.buy ();
				else{ 
					FullVersionInfo = Toast.makeText(mContext, "", Toast.LENGTH_LONG);		  	
				  	FullVersionInfo.setText(getResources().getString(R.string.connection_failed));
				  	FullVersionInfo.setDuration(1000);
					FullVersionInfo.show();
				}
			}
			return true;
		}
	};

	public OnPreferenceChangeListener animalNamesChangeListener = new OnPreferenceChangeListener() {
		// Accepts every new value; returning true lets the framework store it.
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return true;
		}
	};
	
	public OnPreferenceChangeListener lockPurchaseChangeListener = new OnPreferenceChangeListener() {
		// Accepts every new value; returning true lets the framework store it.
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return true;
		}
	};
	
	public OnPreferenceChangeListener musicChangeListener = new OnPreferenceChangeListener() {
		// Finishes and restarts this activity with its own intent so the screen is rebuilt;
		// returning true lets the new value be stored.
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			finish();
			startActivity(getIntent());
			return true;
		}
	};
	
	// Language option
	public OnPreferenceChangeListener languageChangeListener = new OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Before restarting, the voice is reset to None and the animal list emptied, so
			// neither keeps data chosen under the previous language.
			Settings.commit("voice", "None");
			AnimalList.setAnimals(new ArrayList<>());
			finish();
			startActivity(getIntent());
			return true;
		}
	};

	// Voice option
	public OnPreferenceChangeListener voiceChangeListener = new OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			finish();
			startActivity(getIntent());
			return true;
		}
	};

	////////////////////////////////////////////////////////////////////////////	
	// DIALOG
	////////////////////////////////////////////////////////////////////////////	
		
	public void createDialog() {
		   
		// Builds the about dialog from R.layout.about in the popup theme; the web and email texts
		// become clickable links, and three buttons share, review and list more games.
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.popup_theme );
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);		
  		LayoutInflater inflater = getLayoutInflater();
  		View lay = inflater.inflate(R.layout.about, null);

  		TextView www = (TextView) lay.findViewById(R.id.textView5);
  		TextView email = (TextView) lay.findViewById(R.id.textView6);
  		Linkify.addLinks(www, Linkify.ALL);
  		Linkify.addLinks(email, Linkify.ALL);
  		
  		TextView freeVersion = (TextView) lay.findViewById(R.id.textView2);  		
     	// The free-version label becomes visible only when the full version is unlocked while
     	// running under the free package name.
     	if((Settings.APP_FULL_VERSION && Settings.APP_PACKAGE_NAME.equals(Settings.APP_PACKAGE_NAME_FREE)))    		    			            		    		
     		freeVersion.setVisibility(View.VISIBLE);
        
     	PackageInfo pInfo = null;
     	// If the package lookup fails, pInfo stays null and the version text keeps its layout
     	// value.
     	try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        if (pInfo != null) {
        	TextView version = (TextView) lay.findViewById(R.id.textView3);      
    		version.setText("Version " + pInfo.versionName);   
    		version.setTextSize(15);  
    		
        }  	 		
  		builder.setView(lay)
  		// Add action buttons
  		.setPositiveButton(R.string.tellFriend, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				Intent sendIntent = new Intent();
  				sendIntent.setAction(Intent.ACTION_SEND);
  				// Shares the concatenation of market strings 2 and 4 as plain text.
  				sendIntent.putExtra(Intent.EXTRA_TEXT, Settings.MARKET_STRINGS[2] + Settings.MARKET_STRINGS[4]);
  				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Animal Riddles");
  				sendIntent.setType("text/plain");
  				startActivity(sendIntent); 				
  			}
  		})
  		// Add action buttons
  		.setNegativeButton(R.string.writeComment, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				try{
  	  				// Tries market string 3 first and falls back to string 4 when no activity can
  	  				// handle the first URI.
  	  				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_STRINGS[3]));
  	  				startActivity(market);
	    		}catch(ActivityNotFoundException e){
	    			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_STRINGS[4]));
	    			startActivity(market);
	    		}  				  				
  			}
  		})
  		// Add action buttons
  		.setNeutralButton(R.string.moreGames, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {  				
  				try{
  	  				// Same fallback as the review button, with market strings 5 and 6.
  	  				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_STRINGS[5]));
  	  				startActivity(market);
	    		}catch(ActivityNotFoundException e){
	    			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_STRINGS[6]));
	    			startActivity(market);
	    		}	  				
  			}
  		});  
  		builder.setTitle(getResources().getString(R.string.cABOUT));  		
  		builder.create();
  		builder.show();
	}

	/// <Summary>
	/// On Back Pressed
	/// </Summary>
	@Override
	public void onBackPressed() {
		// Back always goes to the main menu instead of the previous screen.
		backToMenu();
	}

	/// <Summary>
	/// Back to menu
	/// </Summary>
	public void backToMenu() {
		// The main activity is started before this one finishes, so the user never lands on an
		// empty back stack.
		Intent MainIntent = new Intent(SettingsActivity.this, IxtaRioActivity.class);		
		startActivity(MainIntent);
		finish();
	}

	/// <Summary>
	/// On Activity Start
	/// </Summary>
	@Override
	public void onStart() {
		super.onStart();		
	}

	/// <Summary>
	/// On Resume Activity
	/// </Summary>
	@Override
	public void onResume() {

		// Start music on activity start/resume
		if (Settings.backgroundMusic()) {
	        // Re-applies the music setting on every resume, since onPause paused the music.
	        BackgroundMusic.BackgroundMusicStart(this);
		} 
	    else {
	    	BackgroundMusic.BackgroundMusicStopWithOutCheck(this);
	    }	
		super.onResume();	
	}

	/// <Summary>
	/// On Activity Pause
	/// </Summary>
	@Override
	public void onPause() {
		BackgroundMusic.BackgroundMusicPause(this);
		super.onPause();
	}

	/// <Summary>
	/// On Activity Stop
	/// </Summary>
	@Override
	public void onStop() {
		super.onStop();		
	}

	/// <Summary>
	/// On Activity Destroy
	/// </Summary>
	@Override
	public void onDestroy() {
		// Stops music, closes the market connection if one was made, and unregisters this activity
		// before the framework teardown.
		BackgroundMusic.BackgroundMusicStop(this);
		if (MarketUi != null) {
			MarketUi.disconnect ();
			MarketUi = null;
		}				
		Settings.ActiveActivities.remove(this);		
		super.onDestroy();
	}
}
