/*
 * Buys and restores the full version through the Amazon in-app purchasing library, acting as its
 * purchasing observer. connect registers this object and, if a price is wanted, requests item
 * data, which arrives in onItemDataResponse. buy starts a purchase whose outcome arrives in
 * onPurchaseResponse. That outcome becomes result codes, which the host activity reads through
 * buyResult and checkPurchaseResult.
 */
package payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ixtario.BuyFullVersionActivity;
import com.ixtario.SettingsActivity;
import com.ixtario.IxtaRioActivity;

import java.util.Map;

import unit.AnimalList;
import unit.Settings;

public class AmazonStore extends BasePurchasingObserver {

	private boolean mBound = false;
	private String className;
	private Context context;
	private int mBuyResult, mCheckPurchaseResult;
	/**
	 * True routes results to the buy screen, which is IxtaRioActivity or BuyFullVersionActivity;
	 * false routes them to SettingsActivity.
	 */
	private boolean AvtivityType = false;

	public AmazonStore(Context activityContext) {
		super(activityContext);

		context = activityContext;
		// connect compares this runtime class name with IxtaRioActivity's name to choose where
		// results go.
		className = context.getClass().getName();
		
	}

	public void connect(boolean withPrice) {
		PurchasingManager.registerObserver(this);
		mBound = true;

		if (withPrice) {
			AvtivityType = true;
			getPrice();
		} else {
			if (className.equals("com.ixtario.IxtaRioActivity")) 
				AvtivityType = true;
		}

	}

	public void disconnect() {
		mBound = false;
	}

	public boolean isConnected() {
		return mBound;
	}
	
	public void buy() {
        PurchasingManager.initiatePurchaseRequest("itss.animalriddles.full");   
	}

	public int buyResult() {
		return mBuyResult;
	}
	public int checkPurchaseResult() {
		Log.d("AMAZON", "checkPurchaseResult");
		return mCheckPurchaseResult;
	}
	
	/**
	 * Writes the full-version marker and flag to the AppFullVersion preferences, switches the
	 * static Settings to full mode and clears the cached animal list. With AvtivityType set, it
	 * then starts the main activity from the screen that Settings.APP_BUY_FULL_VERSION_SCREEN
	 * selects. It returns 0.
	 */
	public int onPurchaseSuccess() {
		
		SharedPreferences example = ((Activity) context).getSharedPreferences(
				"AppFullVersion", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = example.edit();
		edit.putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH);
		edit.putBoolean("FULL_VERSION", true);
		Settings.APP_SHOW_SHOP = false;
		Settings.APP_FULL_VERSION = true;
		Settings.AD_MOB_DISABLED = true;
		AnimalList.getAnimals(false).clear();
		edit.commit();

			if (AvtivityType) {
				if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
					IxtaRioActivity buyActivity = (IxtaRioActivity) context;
					buyActivity.startMainActivity();
				} else {
					BuyFullVersionActivity buyActivity = (BuyFullVersionActivity) context;
					buyActivity.startMainActivity();
				}
			}
		 
		return 0;
	}


	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Log.d("AMAZON", "onItemDataResponse");
        final ItemDataResponse idr = itemDataResponse;        
        Map<String, Item> data = idr.getItemData();
        int c=data.size();
        Log.d("AMAZON: ", "COUNT: "+c);
        // Each item that has data sends its price, followed by a dollar sign, to the buy screen,
        // so the context must be a BuyFullVersionActivity.
        for (Map.Entry<String, Item> entry : data.entrySet()) {
            String key = entry.getKey();
            Item value = entry.getValue();
            Log.d("AMAZON: ", "KEY: "+key);
            if (value!=null) {
            	BuyFullVersionActivity b=(BuyFullVersionActivity) context;
	        	b.savePrice(value.getPrice() + "$ ");
            }
        }	
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.d("AMAZON", "onPurchaseResponse");
		purchaseResponse.getPurchaseRequestStatus();
		boolean sendResult = false;
		// SUCCESSFUL sets only mBuyResult and lets onPurchaseSuccess move on. ALREADY_ENTITLED
		// unlocks and reports. FAILED and INVALID_SKU set both codes and report. Other statuses
		// are only logged.
		switch (purchaseResponse.getPurchaseRequestStatus()) {
		case SUCCESSFUL: {
			Log.d("AMAZON", "RESPONSE: SUCCESSFUL");
			mBuyResult = BaseMarket.PURCHASE_TRUE;
			onPurchaseSuccess();
			break;
		}
		case ALREADY_ENTITLED: {
			Log.d("AMAZON", "RESPONSE: ALREADY_ENTITLED");
			mCheckPurchaseResult = BaseMarket.PURCHASE_TRUE;
			onPurchaseSuccess();
			sendResult = true;
			break;
		}
		case FAILED: {
			Log.d("AMAZON", "RESPONSE: FAILED");
			mBuyResult = BaseMarket.PURCHASE_FALSE;
			mCheckPurchaseResult = BaseMarket.PURCHASE_FALSE;
			sendResult = true;
			break;
		}
		case INVALID_SKU: {
			Log.d("AMAZON", "RESPONSE: INVALID_SKU");
			mBuyResult = BaseMarket.ERROR_CODE_1;
			mCheckPurchaseResult = BaseMarket.ERROR_CODE_1;
			sendResult = true;
			break;
		}
		default: {
            Log.d("purchaseResponse.getPurchaseRequestStatus()", ""+purchaseResponse.getPurchaseRequestStatus());   
		    break;
		}
		}
		if (sendResult) {
			if (AvtivityType) {
				sendResultToBuyActivity();
			} else if (!AvtivityType) {
				sendResultToSettingsActivity();
			}
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
	}

	private void sendResultToBuyActivity() {
		if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
			IxtaRioActivity b = (IxtaRioActivity) context;
			b.buyResult();
		} else {
			BuyFullVersionActivity b = (BuyFullVersionActivity) context;
			b.buyResult();
		}
	}

	private void sendResultToSettingsActivity() {
		SettingsActivity b = (SettingsActivity) context;
		b.buyResult();
	}

	private void getPrice() {
        Log.d("AMAZON", "getprice - initiateItemDataRequest");
        PurchasingManager.initiateItemDataRequest(Settings.APP_AMAZON_PRODUCT_NAME_SET);			
	}

}
