/*
 * Buys, prices and restores the full version through the platform's in-app billing service, using
 * version 3 of its API. connect binds to the service. When the binder arrives, onConnected fetches
 * the price if connect asked for one, and that also sets AvtivityType. buy gets a purchase intent
 * and launches it from the activity. checkPurchase reads the owned items, unlocks the full version
 * when the product is owned and records a result code. Each outcome reaches the host activity
 * through its buyResult method; AvtivityType and the context's class name pick which activity that
 * is.
 */
package payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ixtario.BuyFullVersionActivity;
import com.ixtario.SettingsActivity;
import com.ixtario.IxtaRioActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unit.AnimalList;
import unit.Settings;

public class AndroidMarket {

	private Context app;
	private String className;
	private String appPrice = null;
	private boolean withPrice = true;
	/**
	 * Set only in onConnected when a price was asked for; true sends checkPurchase results to the
	 * buy screen.
	 */
	private boolean AvtivityType = false;
	public int mBuyResult, mCheckPurchaseResult;
	private IInAppBillingService mService = null;
	/**
	 * These callbacks arrive after bindService; mService can be used only after
	 * onServiceConnected, and both methods keep mBound in step with it.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBound = false;
			Log.d("AM", "DISCONNECTED");
			onDisconnected();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			mBound = true;
			Log.d("AM", "CONNECTED");
			onConnected();
		}
	};
	private boolean mBound = false;

	public AndroidMarket(Context context) {
		app = context;
		className = app.getClass().getName();		
	}

	/* Market part */

	public void connect(boolean withPrice) {
		this.withPrice = withPrice;
		// Binds only when no binder is held yet; binding completes later through mServiceConn, so
		// mService is still null right after this call.
		if (mService == null) {
			Intent m = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			m.setPackage("com.android.vending");
			app.bindService(m, mServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	public void disconnect() {
		// Unbinds only while bound, so a repeated call does nothing.
		if (mBound) {
			app.unbindService(mServiceConn);
			mBound = false;
		}
	}

	/* Payments part */

	public void checkPurchase() {
		// Queries owned items only when online: a response code other than 0 gives ERROR_CODE_1,
		// and no network gives ERROR_CODE_2.
		Log.d("ANDROID MARKET" , "checkPurchase");
		SharedPreferences example = app.getSharedPreferences("AppFullVersion",
				Context.MODE_PRIVATE);
		Bundle ownedItems = null;
		if (checkInternet()) {
			try {
				ownedItems = mService.getPurchases(3, app.getPackageName(),
						"inapp", null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			final int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				SharedPreferences.Editor edit = example.edit();
				if (ownedSkus.size() > 0) {
					// Only the first owned SKU is compared with the full-version product; an empty
					// list gives PURCHASE_FALSE.
					final String sku = ownedSkus.get(0);
					Log.d("sku", "" + sku);
					if (sku.equals("itss.animalriddles.full")) {
						edit.putString("HASH_CONTROL",
								Settings.APP_FULL_VERSION_HASH);
						edit.putBoolean("FULL_VERSION", true);
						Settings.APP_SHOW_SHOP = false;
						Settings.APP_FULL_VERSION = true;
						Settings.AD_MOB_DISABLED = true;
						AnimalList.getAnimals(false).clear();
						edit.commit();
						Log.d("ANDROID MARKET:","PURCHASE_TRUE");
						// When results are not meant for the buy screen, a confirmed purchase
						// returns at once and skips the report below. IxtaRioActivity starts the
						// main activity; any other context is treated as SettingsActivity and goes
						// back to the menu.
						if (!AvtivityType) {
							if (className.equals("com.ixtario.IxtaRioActivity")) {
								IxtaRioActivity buyActivity = (IxtaRioActivity) app;
								buyActivity.startMainActivity();								
								return;
							} else {
								SettingsActivity buyActivity = (SettingsActivity) app;
								buyActivity.backToMenu();
								return;
							}
						} else {
							Log.d("ANDROID MARKET","mCheckPurchaseResult = BaseMarket.PURCHASE_TRUE");
							mCheckPurchaseResult = BaseMarket.PURCHASE_TRUE;
						}
						
					} else {
						Log.d("ANDROID MARKET","mCheckPurchaseResult = BaseMarket.PURCHASE_FALSE 1");
						mCheckPurchaseResult = BaseMarket.PURCHASE_FALSE;				
					}
				} else{
					Log.d("ANDROID MARKET","mCheckPurchaseResult = BaseMarket.PURCHASE_FALSE 2");
					mCheckPurchaseResult = BaseMarket.PURCHASE_FALSE;				
				}
				edit.commit();
			} else{
				Log.d("ANDROID MARKET","mCheckPurchaseResult = BaseMarket.ERROR_CODE_1");
				mCheckPurchaseResult = BaseMarket.ERROR_CODE_1;				
			}
		} else{
			Log.d("ANDROID MARKET","mCheckPurchaseResult = BaseMarket.ERROR_CODE_2");
			mCheckPurchaseResult = BaseMarket.ERROR_CODE_2;
		}
		
		Log.d("ANDROID MARKET","checkPurchase");
		// The buy screen, or IxtaRioActivity found by class name, gets the check code copied into
		// mBuyResult; any other context is treated as SettingsActivity.
		if (AvtivityType) {
			mBuyResult = mCheckPurchaseResult;
			sendResultToBuyActivity();
		} else {
			if (className.equals("com.ixtario.IxtaRioActivity")) {
				mBuyResult = mCheckPurchaseResult;
				sendResultToBuyActivity();
			} else sendResultToSettingsActivity();	
		}
	}
	
	public int checkPurchaseResult() {
		return mCheckPurchaseResult;
	}	
	
	public void buy() {
		if (!mBound) {
			Intent m = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			m.setPackage("com.android.vending");
			app.bindService(m, mServiceConn, Context.BIND_AUTO_CREATE);
			Log.d("AM", "BIND SERVICE");				
		}			
		Log.d("AM", "BUY");
		Bundle buyIntentBundle = null;
		PendingIntent pendingIntent = null;
		try {
			// Passes API version 3, the full-version product, the in-app item type and a fixed
			// payload string; any exception sets ERROR_CODE_1.
			buyIntentBundle = mService.getBuyIntent(3, app.getPackageName(),
					"itss.animalriddles.full", "inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		} catch (Exception e) {
			Log.d("Market", "ERROR_CODE_1");
			mBuyResult = BaseMarket.ERROR_CODE_1;
		}
		if (buyIntentBundle != null) {
			pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent != null) {
				try {
					((Activity) app).startIntentSenderForResult(
							pendingIntent.getIntentSender(), 1001, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(0));
					Log.d("AM", "startIntentSenderForResult");
					mBuyResult = 20;
				} catch (Exception e) {
					e.printStackTrace();
					mBuyResult = BaseMarket.ERROR_CODE_2;
				}
			} else {
				// When the bundle holds no purchase intent and the service is bound, checkPurchase
				// runs and reports to the activity itself.
				if (mBound) {
					Log.d("Market", "checkPurchase");
					checkPurchase();
					mBuyResult = checkPurchaseResult();
				}
				
			}
			mBuyResult = BaseMarket.ERROR_CODE_2;
		} else {
			mBuyResult = BaseMarket.ERROR_CODE_2;
		}
	}
	
	public int buyResult() {
		return mBuyResult;
	}		

	/* Service connection */

	private void onConnected() {		
		if (withPrice) {
			AvtivityType = true;
			getPriceApp();
		}

	}

	private void onDisconnected() {

	}

	private void getPriceApp() {
		Bundle skuDetails = null;
		// The price is fetched only once; after appPrice is set, later calls skip the lookup.
		if (appPrice == null) {
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add("itss.animalriddles.full");
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			try {
				skuDetails = mService.getSkuDetails(3, app.getPackageName(),
						"inapp", querySkus);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			// A missing bundle throws a NullPointerException here and ends the lookup, and a
			// non-zero response code ends it too.
			try {
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response != 0)
					return;
			} catch (NullPointerException e) {
				Log.d("AM", "NullPointerException");
				return;
			}
			ArrayList<String> responseList = skuDetails
					.getStringArrayList("DETAILS_LIST");
			// Each details entry is parsed as JSON. Its price is saved through Settings.commit and
			// passed to the buy screen, so the context must be a BuyFullVersionActivity. An entry
			// that fails to parse is skipped.
			for (String thisResponse : responseList) {
				JSONObject object;
				try {
					object = new JSONObject(thisResponse);
					appPrice = object.getString("price");
					Settings.commit("appPrice", appPrice);
					BuyFullVersionActivity buyActivity = (BuyFullVersionActivity) app;
					buyActivity.savePrice(appPrice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean checkInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Counts as online only when an active network exists and reports itself connected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
				return true;
		}else {
			return false;
		}		
	}

	/**
	 * Performs the same unlock steps as the success branch of checkPurchase, then starts the main
	 * activity from the screen that Settings.APP_BUY_FULL_VERSION_SCREEN selects. It returns 0.
	 */
	public int onPurchaseSuccess() {
		
		SharedPreferences example = ((Activity) app).getSharedPreferences(
				"AppFullVersion", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = example.edit();
		edit.putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH);
		edit.putBoolean("FULL_VERSION", true);
		Settings.APP_SHOW_SHOP = false;
		Settings.APP_FULL_VERSION = true;
		Settings.AD_MOB_DISABLED = true;
		AnimalList.getAnimals(false).clear();
		edit.commit();

		if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
			IxtaRioActivity buyActivity = (IxtaRioActivity) app;
			buyActivity.startMainActivity();
		} else {
			BuyFullVersionActivity buyActivity = (BuyFullVersionActivity) app;
			buyActivity.startMainActivity();
		}

		return 0;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
	}

	private void sendResultToBuyActivity() {
		if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
			IxtaRioActivity b = (IxtaRioActivity) app;
			b.buyResult();
		} else {
			BuyFullVersionActivity b = (BuyFullVersionActivity) app;
			b.buyResult();
		}
	}

	private void sendResultToSettingsActivity() {
		// Picks the target by the context's class name: IxtaRioActivity if it matches, otherwise a
		// cast to SettingsActivity.
		if (className.equals("com.ixtario.IxtaRioActivity")) {
			IxtaRioActivity b = (IxtaRioActivity) app;
			b.buyResult();
		} else {
			SettingsActivity b = (SettingsActivity) app;
			b.buyResult();
		}		
	}
	
	 public boolean isConnected() {
		 return mBound;
	 }	

}
