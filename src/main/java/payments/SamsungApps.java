/*
 * Handles purchases through SamsungIapHelper, created in the mode held in mIapMode. buy starts a
 * payment for fixed item and group ids, with this object as the listener. onPayment receives the
 * outcome. On success it saves the full-version preferences, updates the static Settings flags,
 * sets mBuyResult to 11 and opens the main activity; on failure it sets 10. onActivityResult
 * treats request code 1000 the same way and then notifies IxtaRioActivity.
 */
package payments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.ixtario.IxtaRioActivity;

import unit.AnimalList;
import unit.Settings;

public class SamsungApps  implements OnPaymentListener {
    
    private SamsungIapHelper mSamsungIapHelper = null;
    private boolean mBound = false;
    private Context mContext;
    private boolean withPrice = false;
    /**
     * Stays 0, the int default, until a payment or activity result is handled; after that it is 10
     * or 11.
     */
    private int mBuyResult;
    
    public SamsungApps(Context context){
	Log.d("SamsungApps","SamsungApps");
	this.mContext = context;
	// mIapMode is declared further down, but field initializers run before the constructor body,
	// so here it already holds 0.
	mSamsungIapHelper = SamsungIapHelper.getInstance(this.mContext, mIapMode);
    }
    
    public void connect(boolean type) {
	Log.d("SamsungApps","connect");
	// Only records that connect was called; no service is bound.
	mBound = true;
	getItemListService();
	if(withPrice)
	    checkPurchase();
    }
  
    public void getItemListService(){
	
    }
    
    public void disconnect() {
	// After this, buy has no helper to call, so paying again needs a new SamsungApps.
	mSamsungIapHelper = null;
	mBound = false;
    }
    
    public boolean isConnected() {
	return mBound;
    }
    
    public void buy() {
	 Log.d("SamsungApps","buy");
	 /**
	  * itemId - String that represents item id
	  * groupId - String that represents group id
	  * this - listener receiving the payment result
	  */
	mSamsungIapHelper.startPayment("100000032653", "000000066646",true,this);
    }
    public void checkPurchase() {
    }
     
    /**
     * buyResult and checkPurchaseResult both return mBuyResult unchanged.
     */
    public int buyResult() {
	return mBuyResult;
    }
    
    public int checkPurchaseResult() {	
	return mBuyResult;
    }
    
    public int onPurchaseSuccess() {
	// mContext must be an IxtaRioActivity, or this cast throws ClassCastException.
	IxtaRioActivity buyActivity = (IxtaRioActivity) mContext;
	buyActivity.startMainActivity();
	return 0;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Any other request code leaves mBuyResult unchanged and sends no notification.
	  if(requestCode ==1000){
    	        if (resultCode == -1){	// RESULT_OK
		  SharedPreferences example = mContext
			.getSharedPreferences("AppFullVersion", Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = example.edit();		  
		  edit.putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH);
		  edit.putBoolean("FULL_VERSION", true);
		  Settings.APP_SHOW_SHOP = false;
		  Settings.APP_FULL_VERSION = true;
		  Settings.AD_MOB_DISABLED = true;		  
		  AnimalList.getAnimals(false).clear();	  
		  // 11 and 10 equal BaseMarket.PURCHASE_TRUE and PURCHASE_FALSE.
		  mBuyResult = 11;
		  onPurchaseSuccess();
		  edit.commit();
    	        }else{
    	           mBuyResult = 10;    	            	    	            
    	        }
    	        // Reached on both success and failure, after mBuyResult has been set.
    	        sendResultToBuyActivity();
	  }	  
    }
    
    private void sendResultToBuyActivity(){
	IxtaRioActivity buyActivity = (IxtaRioActivity) mContext;
	buyActivity.buyResult();
    }

    @Override
    public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
	    Log.d("SamsungApps","onPayment");
	    //deal with the returned values.
	    if (_errorVO != null)
		Log.d("SamsungApps","_errorVO.getErrorCode(): "+_errorVO.getErrorCode()); 
	   // Nothing is recorded unless both objects are present; if either is null, mBuyResult keeps
	   // its earlier value. An error code of 0 counts as success, and any other code as failure.
	   if (_errorVO != null && _purchaseVO != null) {
	    		Log.d("SamsungApps","_purchaseVO.getPurchaseId(): "+_purchaseVO.getPurchaseId());
	    if (_errorVO != null && _errorVO.getErrorCode() == 0) {//Success Case
		  SharedPreferences example = mContext
			.getSharedPreferences("AppFullVersion", Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = example.edit();		  
		  edit.putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH);
		  edit.putBoolean("FULL_VERSION", true);
		  Settings.APP_SHOW_SHOP = false;
		  Settings.APP_FULL_VERSION = true;
		  Settings.AD_MOB_DISABLED = true;		  
		  AnimalList.getAnimals(false).clear();	  
		  mBuyResult = 11;
		  onPurchaseSuccess();
		  edit.commit();
	    } else {	       
	    //Failure Case 
	          mBuyResult = 10;
	   }	 
	   }
    }
    
    private int mIapMode = 0;

}
