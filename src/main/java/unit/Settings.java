/*
 * Holds process-wide static state for the app. Prepare(Context) stores the context and package
 * name, picks bitmap loading settings from BitmapLoader.getMaxHeapSize() and builds the store
 * strings. On its first call it also reads the install time and opens the default
 * SharedPreferences. The preference getters and both commit overloads read and write that shared
 * preferences object, so Prepare must run before any of them or they throw a NullPointerException.
 * md5 and sha1 turn strings into hex text, and sendRequest posts a tracking string to the report
 * address on a background AsyncTask.
 */
package unit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtario.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Klasa statyczna z danymi wspolnymi dla wszystkich czesci programu
 * @category Static
 */
public class Settings {
	/**
	 * Replaced on every Prepare call; voice() and getMarketString() read resources through it.
	 */
	static public Context mContext;
	
	/**
	 * Stays null until the first Prepare call, and later calls keep that first instance.
	 */
	static public SharedPreferences preferences = null;

	/** Nazwa paczki programu, nadpisywana w Prepare() nazwa paczki z kontekstu */
	static public String APP_PACKAGE_NAME = "com.ixtario";
	
	static public String APP_PACKAGE_NAME_FULL 	= "com.ixtario.full";
	static public String APP_PACKAGE_NAME_FREE 	= "com.ixtario";	

	static public String clickSound = "click.wav";
	
    /**
     * Compared with BitmapLoader.getMaxHeapSize() in Prepare, in whatever unit that method
     * reports. FIRST must stay above SECOND, or the middle branch in Prepare can never be reached.
     */
    static public int BITMAP_LOADER_FIRST_LIMIT = 30000;
    static public int BITMAP_LOADER_SECOND_LIMIT = 15000;
	
	/**
	 * Aplikacja pokazuje sklep
	 */
	static public boolean APP_SHOW_SHOP = true;

	/**
	 * Aplikacja full version
	 */
	static public boolean APP_FULL_VERSION = false;
	static public boolean APP_BUY_FULL_VERSION_SCREEN = false;

	/**
	 * Czy aplikacja dziala w trybie SensorOrientation
	 */
	static public boolean SCREEN_ORIENTATION_SENSOR = true;
	
	/*
	 * Lista aktywnych aktywności
	 */
	static public ArrayList<Activity> ActiveActivities = new ArrayList<Activity>();
	
	static public String DEVICE_LANGUAGE 	= "English";
	static public String APP_DEVICE_ID      = null;
	static public String APP_SALT			= "YOUR_APP_SALT";
	/**
	 * Evaluated once at class initialization, in field order, so it uses whatever APP_DEVICE_ID
	 * and APP_SALT hold at that moment. Assigning either of them later does not change this value.
	 */
	static public final String APP_FULL_VERSION_HASH = md5(sha1("itss.animalriddles.full" + Settings.APP_DEVICE_ID + Settings.APP_SALT));
	
	public static final int[] APP_FREE_ANIMALS = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31};
	
	public static final int SDK = android.os.Build.VERSION.SDK_INT;
	
	public static boolean AD_MOB_DISABLED = false;

	/* AMAZON */
	
	public static Set<String> fAPP_AMAZON_PRODUCT_NAME(){
		// Builds the one-element set used to initialize APP_AMAZON_PRODUCT_NAME_SET below.
		HashSet<String> tmp = new HashSet<String>();
		tmp.add("itss.animalriddles.full");
		
		return tmp;
	}
	
	static final public Set<String> APP_AMAZON_PRODUCT_NAME_SET = fAPP_AMAZON_PRODUCT_NAME();
	
	static public String AD_MOB_TEST_DEVICES_STRING = "";
	
	/**
	 * Install time read from PackageInfo on the first Prepare call; it stays 0 if the lookup fails
	 * or the field is absent.
	 */
	static long firstInstallTime = 0;
	
	static public String[] MARKET_STRINGS = null;
	/**
	 * Fills eight fixed slots: three localized messages from resources, the app's store page as a
	 * market: link and a web link, the publisher search in both forms, and the store label. Slots
	 * 3 and 4 embed APP_PACKAGE_NAME, so Prepare sets that name before calling this.
	 */
	private static void getMarketString(){
		MARKET_STRINGS = new String[8];
		MARKET_STRINGS[0] = mContext.getResources().getString(R.string.connection_market_failed_try_leter_andorid);
		MARKET_STRINGS[1] = mContext.getResources().getString(R.string.market_access_denied_android);
		MARKET_STRINGS[2] = mContext.getResources().getString(R.string.tell_a_friend_android);
		MARKET_STRINGS[3] = "market://details?id=" + Settings.APP_PACKAGE_NAME;
		MARKET_STRINGS[4] = "http://play.google.com/store/apps/details?id=" + Settings.APP_PACKAGE_NAME;
		MARKET_STRINGS[5] = "market://search?q=pub:Acme,+Studio";
		MARKET_STRINGS[6] = "https://play.google.com/store/apps/developer?id=Acme,+Studio";
		MARKET_STRINGS[7] = "Google Play";	
	}

	private static String APP_REPORT_ERROR_URL = "http://reports.example/report.php"; 
	
	/**
	 * Generuje String z md5
	 * @param input
	 */
	public static String md5(String input){
		String output = "";
		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			byte byteData[] = md.digest();
			
			StringBuffer sb = new StringBuffer();
			 for (int i = 0; i < byteData.length; i++) {
			   // 0xFF & widens the signed byte to the range 0..255 before hex conversion, so a
			   // byte of -1 becomes ff rather than ffffffff.
			   sb.append(Integer.toHexString(0xFF & byteData[i]));
			 }
			 output = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return output;
	}
	
	/**
	 * Zwraca zapis szesnastkowy bajtow wejscia (skrot SHA-1 jest liczony, ale nie jest zwracany)
	 * @param input
	 */
	public static String sha1(String input) {
		// Returns null rather than an empty string when SHA-1 is unavailable, unlike md5.
		String sha1 = null;

        try 
        {
                MessageDigest crypt = MessageDigest.getInstance("SHA-1");
                byte[] bytes = input.getBytes();
                crypt.update(bytes, 0, bytes.length);
                StringBuilder builder = new StringBuilder();
                for(byte aByte: bytes)
                {
                   // %02X prints each input byte as two uppercase hex digits; for example, the
                   // character 'A' (65) becomes 41.
                   builder.append(String.format("%02X", aByte));
                }
                sha1 = builder.toString();
        } 
        catch (NoSuchAlgorithmException e) 
        {
                e.printStackTrace();
        }

        return sha1;
	}
	
	@SuppressLint("NewApi")
	public static void Prepare(Context c){
		mContext = c;

		// Must come before getMarketString() below, whose store links embed this name.
		APP_PACKAGE_NAME = mContext.getPackageName();
		
        int HeapSize = BitmapLoader.getMaxHeapSize();
        
        Log.d("BitmapLoader","HeapSize = " + HeapSize);
        
        
        // Limits are checked from the smaller one upward. A HeapSize of 20000 fails the 15000 test
        // and passes the 30000 one, so it takes the FIRST LIMIT branch (mode 2, scale 2,
        // ARGB_8888). A size of 10000 also switches to RGB_565, and 30000 or more turns
        // optimizeMode off.
        if(HeapSize < BITMAP_LOADER_SECOND_LIMIT){
        	Log.d("BitmapLoader","SECOND LIMIT");
        	
        	BitmapLoader.mode=2;
        	BitmapLoader.scale=2;
        	
            BitmapLoader.inPreferredConfig = Bitmap.Config.RGB_565; 
            BitmapLoader.optimizeMode = true;
        }else if(HeapSize < BITMAP_LOADER_FIRST_LIMIT){
        	Log.d("BitmapLoader","FIRST LIMIT");
        	
        	BitmapLoader.mode=2;
        	BitmapLoader.scale=2;
        	
            BitmapLoader.inPreferredConfig = Bitmap.Config.ARGB_8888; 
            BitmapLoader.optimizeMode = true;
        }else{
        	Log.d("BitmapLoader","NO LIMIT");
        	
        	
        	BitmapLoader.mode=1;
        	BitmapLoader.scale=1;
        	
            BitmapLoader.inPreferredConfig = Bitmap.Config.ARGB_8888; 
            BitmapLoader.optimizeMode = false;
        }
        
        getMarketString();
		
		// Only the first call reads the install time and opens preferences; later calls reuse them
		// even when given a new context.
		if(preferences==null){
			PackageManager pm = c.getPackageManager();
			
			try {
				firstInstallTime = pm.getPackageInfo(c.getPackageName(), 0).firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			} catch (NoSuchFieldError e) {
				firstInstallTime = 0;
			}
			
			preferences = PreferenceManager.getDefaultSharedPreferences(c);

		}
	}
	
	/**
	 * The getters below read preferences without a null check and return the given default when
	 * the key was never written.
	 */
	public static boolean signatures(){
	    return  preferences.getBoolean("signatures", true);
	}

	public static boolean lockpurcharse(){
		return  preferences.getBoolean("lockpurcharse", false);
	}
	
	public static String language(){
	    return  preferences.getString("language", "en");
	}

	public static String voice(){
	    // Defaults to the second entry of the voiceOptions array resource, looked up through
	    // mContext on every call.
	    String string = preferences.getString("voice", mContext.getResources().getStringArray(R.array.voiceOptions)[1]);
	    Log.d("settings", "String voice()= "+ string);
	    
	    return string;
	}
	
	public static boolean backgroundMusic(){
	    return  preferences.getBoolean("backgroundMusic", true);
	}
	
	public static String appPrice(){
	    return  preferences.getString("appPrice", null);
	}
	
	public static boolean changeFirstOrientation(){
	    return  preferences.getBoolean("changeFirstOrientation", false);
	}
	
	public static boolean changeSecondOrientation(){
	    return  preferences.getBoolean("changeSecondOrientation", false);
	}
	
	/**
	 * commit() writes synchronously and blocks the calling thread until the value is stored; the
	 * boolean overload below does the same.
	 */
	public static void commit(String name,String value){
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(name, value);
		preferencesEditor.commit();
	}

	public static void commit(String name,boolean value){
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(name, value);
		preferencesEditor.commit();
	}
	
	/**
	 * Wysyla zgloszenie na adres raportow
	 */
	public static void sendRequest(String track){
		// Returns at once while the post runs on an AsyncTask background thread. Each call builds
		// a new task, because one AsyncTask instance can execute only once.
		new SendReportTask().execute(track);
	}
	/**
	 * Posts key and track as a URL-encoded form to APP_REPORT_ERROR_URL. The response is never
	 * read, and protocol or I/O errors are dropped, so the caller learns nothing of the outcome.
	 */
	static class SendReportTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost( APP_REPORT_ERROR_URL );

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("key", "YOUR_REPORT_KEY"));
                // Only the first argument passed to execute is sent.
                nameValuePairs.add(new BasicNameValuePair("track", params[0]));
                
                httppost.setEntity(new UrlEncodedFormEntity( nameValuePairs ));
                httpclient.execute(httppost);
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }	
			return "";
		}

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
		
	}

}
