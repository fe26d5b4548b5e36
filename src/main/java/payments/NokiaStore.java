/*
 * Handles purchases through a bound in-app billing service reached over INokiaIAPService. connect
 * binds the service, and on connection the service is sent a mapping from products to skus. buy
 * asks the service for a buy intent for skus and launches it with request code 1001. The outcome
 * returns through onActivityResult, which calls onPurchaseSuccess to save the full-version flags,
 * switch the static Settings flags and open the main activity. mService and mBound are set in the
 * ServiceConnection callbacks, so buy needs the asynchronous bind to have completed first.
 */
package payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.nokia.payment.iap.aidl.INokiaIAPService;
import com.ixtario.BuyFullVersionActivity;
import com.ixtario.IxtaRioActivity;

import unit.AnimalList;
import unit.Settings;

public class NokiaStore {
    /**
     * Product id passed to getBuyIntent, and the value stored in productMappings.
     */
    public static String skus = "itss.amazon.animalriddles.full";
    /**
     * Key under which skus is placed in productMappings.
     */
    public static String products = "1285981";
    private Context context;
    public int mBuyResult;
    private String className;
    /**
     * Holds one entry, products to skus, and is sent to the service on every connection.
     */
    public Bundle productMappings;
    private boolean AvtivityType = false;
    
    public NokiaStore(Context context) {
	Log.d("NokiaStore","NokiaStore");
	this.context = context;
	className = context.getClass().getName();
	productMappings = new Bundle();
	productMappings.putString(products,  skus);
    }
    
    public void connect(boolean type) {
	Log.d("NokiaStore","connect");
	// bindService returns before any connection exists; mService and mBound are filled in later,
	// in onServiceConnected.
	context.bindService(new Intent(
		"com.nokia.payment.iapenabler.InAppBillingService.BIND"),
		mServiceConn, Context.BIND_AUTO_CREATE);
    }
    
    public void disconnect() {
	Log.d("NokiaStore","disconnect");
	if (mServiceConn != null) {
	    context.unbindService(mServiceConn);
	    // Cleared here because unbinding does not trigger onServiceDisconnected.
	    mBound = false;
	}
    }
    
    public boolean isConnected() {
	Log.d("NokiaStore","isConnected");
	return mBound;
    }
    
    INokiaIAPService mService;
    private boolean mBound;
    /**
     * These callbacks run on the main thread after bindService, and they are the only code that
     * assigns mService.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    Log.d("NokiaStore","onServiceDisconnected");
	    mService = null;
	    mBound = false;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    mService = INokiaIAPService.Stub.asInterface(service);
	    mBound = true;
	    Log.d("NokiaStore","onServiceConnected");
	    try {
		// Version 3 is the same version that getBuyIntent uses; a RemoteException is ignored, so
		// the binding stays up without the mapping.
		mService.setProductMappings(3,     context.getPackageName(),  productMappings);
	    } catch (RemoteException e) {
	    }
	}
    };
    
    public void buy() {
	// A bind started here does not give this call an mService, which is set only when
	// onServiceConnected runs.
	if(!mBound){	    
	    context.bindService(new Intent(
			"com.nokia.payment.iapenabler.InAppBillingService.BIND"),
			mServiceConn, Context.BIND_AUTO_CREATE);Log.d("NokiaStore","BIND SERVICE");
	}
	Log.d("NokiaStore","BUY");
	String developerPayload = "myPayload";
	
	Bundle buyIntentBundle = null;
	// Any exception is caught and recorded as 1, and buyIntentBundle stays null.
	try {
	    buyIntentBundle = mService.getBuyIntent(3, // version
		    context.getPackageName(), // Your package name
		    skus, // The product ID
		    "inapp", // product type : inapp, subs
		    developerPayload // Developer payload
		    );
	} catch (Exception e) {
	    Log.d("NokiaStore","ERROR_CODE_1");
	    e.printStackTrace();
	    mBuyResult = 1;
	}
	
	if (buyIntentBundle != null) {
	    // The service returns the purchase screen as a PendingIntent under the key BUY_INTENT.
	    PendingIntent pendingIntent = buyIntentBundle
		    .getParcelable("BUY_INTENT");
	    if (pendingIntent != null) {
		// start purchase flow
		try {
		    ((Activity) context).startIntentSenderForResult(
			    pendingIntent.getIntentSender(),
			    1001, new Intent(),
			    Integer.valueOf(0), Integer.valueOf(0),
			    Integer.valueOf(0));
		    
		    Log.d("NokiaStore","startIntentSenderForResult");
		    mBuyResult = 20;
		} catch (Exception e) {
		    e.printStackTrace();
		    mBuyResult = 2;
		}
	    } else if (mBound) {
		// no buy intent, check whether the item has been bought already
		Log.d("NokiaStore","checkPurchase");
		checkPurchase();
		mBuyResult = checkPurchaseResult();
	    }
	    mBuyResult = 2;
	} else {
	    mBuyResult = 2;
	}
    }
    
    public void checkPurchase() {
    }
    
    public int buyResult() {
	return 0;
    }
    
    public int checkPurchaseResult() {
	return 0;
    }
    
    /**
     * Saves and applies the full-version state, then leaves through the host activity. That host
     * is IxtaRioActivity when Settings.APP_BUY_FULL_VERSION_SCREEN is false and
     * BuyFullVersionActivity otherwise, and context must be that class.
     */
    public int onPurchaseSuccess() {
	Log.d("NokiaStore","onPurchaseSuccess");
	SharedPreferences example = ((Activity) context)
		.getSharedPreferences("AppFullVersion", Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = example.edit();
	// The static Settings flags affect the running process at once, while the AppFullVersion
	// preferences are written only at commit.
	edit.putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH);
	edit.putBoolean("FULL_VERSION", true);
	Settings.APP_SHOW_SHOP = false;
	Settings.APP_FULL_VERSION = true;
	Settings.AD_MOB_DISABLED = true;
	AnimalList.getAnimals(false).clear();	   
	// commit writes synchronously, so the preferences are stored before the main activity is
	// started.
	edit.commit();
	if (!Settings.APP_BUY_FULL_VERSION_SCREEN) {
	    IxtaRioActivity buyActivity = (IxtaRioActivity) context;
	    buyActivity.startMainActivity();
	} else {
	    BuyFullVersionActivity buyActivity = (BuyFullVersionActivity) context;
	    buyActivity.startMainActivity();
	}
	return 0;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.d("NokiaStore","onActivityResult");
	    // A missing RESPONSE_CODE extra reads as 0, the success code, so success then depends only
	    // on resultCode being RESULT_OK; requestCode is not checked.
	    int responseCode = data.getIntExtra("RESPONSE_CODE",	0);
	    if (responseCode == 0) {
		     // we purchased an item
		     if (resultCode == Activity.RESULT_OK) {
			 onPurchaseSuccess();
		     }
		}    
    }
}
