/*
 * Routes the app's billing calls to one store helper picked by marketType. A value of 1 selects
 * AndroidMarket, 2 AmazonStore and 3 SamsungApps. Any other value falls to NokiaStore in the
 * constructor, connect, disconnect and buy, but the getters, isConnected and onActivityResult
 * reach NokiaStore only for 4. The constructor sets marketType and builds only the matching
 * helper. Each public method then branches on that same value and forwards to the helper, so
 * callers never deal with a store directly.
 */
package payments;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class  BaseMarket
{
    /**
     * Error values; NokiaStore.buy stores the same numbers, 1 and 2, in its mBuyResult.
     */
    public static final int ERROR_CODE_1 = 1;
    public static final int ERROR_CODE_2 = 2;
    /**
     * Purchase outcome values; SamsungApps stores 10 on failure and 11 on success, and its
     * buyResult and checkPurchaseResult return that value.
     */
    public static final int PURCHASE_FALSE = 10;
    public static final int PURCHASE_TRUE = 11;
    private Context context;
    private int marketType;
    /**
     * Only the helper that matches marketType is created; the other three fields stay null.
     */
    private AndroidMarket AndroidMarketUi;
    private AmazonStore AmazonStoreUi;
    private SamsungApps SamsungAppsUi;
    private NokiaStore nokiaStore;
    
    public BaseMarket(Context context) {
	this.context = context;
	// ANDROID
		marketType = 1;
		if (marketType == 1) {
			AndroidMarketUi = new AndroidMarket(this.context);
		} else if (marketType == 2) {
			// AMAZON
			AmazonStoreUi = new AmazonStore(this.context);
		} else if (marketType == 3) {
			// SAMSUNG
			SamsungAppsUi = new SamsungApps(this.context);
		} else {
			// NOKIA
			nokiaStore = new NokiaStore(this.context);
		}
    }
    
    /**
     * Each forwarding method must branch exactly as the constructor did, since a helper that was
     * not built is null here.
     */
    public void connect(boolean withPrice){
	if(marketType == 1){
	    AndroidMarketUi.connect(withPrice);
	}
	else if(marketType == 2){
	    AmazonStoreUi.connect(withPrice);
	}
	else if(marketType == 3){
	    SamsungAppsUi.connect(withPrice);
	}
	else{
	    nokiaStore.connect(withPrice);
	}
    }
    
    public void disconnect(){
	if(marketType == 1){
	    AndroidMarketUi.disconnect();
	}
	else if(marketType == 2){
	    AmazonStoreUi.disconnect();
	}
	else if(marketType == 3){
	    SamsungAppsUi.disconnect();
	}
	else{
	    nokiaStore.disconnect();
	}
    }
    
    public void buy(){
	if(marketType == 1){
	    AndroidMarketUi.buy();
	}
	else if(marketType == 2){
	    AmazonStoreUi.buy();
	}
	else if(marketType == 3){
	    SamsungAppsUi.buy();
	}
	else{
	    nokiaStore.buy();
	}
    }
    
    /**
     * Returns 0 when no branch matches, including types above 4 that the constructor would send to
     * NokiaStore.
     */
    public int buyResult(){
	int m=0;
	if(marketType == 1){
	    m = AndroidMarketUi.buyResult();
	}
	else if(marketType == 2){
	    m = AmazonStoreUi.buyResult();
	}
	else if(marketType == 3){
	    m =  SamsungAppsUi.buyResult();
	}
	else if(marketType == 4){
	    m =  nokiaStore.buyResult();
	}
	return m;
    }
    
    public int checkPurchaseResult(){
	int m=0;
	if(marketType == 1){
	    Log.d("ANDROID MARKET","checkPurchaseResult");
	    m =  AndroidMarketUi.checkPurchaseResult();
	}
	else if(marketType == 2){
	    m = AmazonStoreUi.checkPurchaseResult();
	}
	else if(marketType == 3){
	    m = SamsungAppsUi.checkPurchaseResult();
	}
	else if(marketType == 4){
	    m =  nokiaStore.checkPurchaseResult();
	}
	return m;
    }
    
    /**
     * There is no NokiaStore branch, so type 4 returns 0 without calling its onPurchaseSuccess.
     */
    public int onPurchaseSuccess(){
	int m=0;
	if(marketType == 1){
	    m =  AndroidMarketUi.onPurchaseSuccess();
	}
	else if(marketType == 2){
	    m = AmazonStoreUi.onPurchaseSuccess();
	}
	else if(marketType == 3){
	    m = SamsungAppsUi.onPurchaseSuccess();
	}
	return m;
    }
    
    
    /**
     * The hosting activity must pass its own results here, so that a flow a helper started
     * (NokiaStore uses request 1001, SamsungApps 1000) reaches that helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	if(marketType == 1){
	    AndroidMarketUi.onActivityResult(requestCode, resultCode,  data);
	}
	else if(marketType == 2){
	    AmazonStoreUi.onActivityResult(requestCode, resultCode,  data);
	}
	else if(marketType == 3){
	    SamsungAppsUi.onActivityResult(requestCode, resultCode,  data);
	}
	else if(marketType == 4){
	    nokiaStore.onActivityResult(requestCode, resultCode,  data);
	}
    }
    
    /**
     * False for any type without a branch; otherwise this is the helper's own flag.
     */
    public boolean isConnected(){
	boolean m=false;
	if(marketType == 1){
	    m = AndroidMarketUi.isConnected();
	}
	else if(marketType == 2){
	    m = AmazonStoreUi.isConnected();
	}
	else if(marketType == 3){
	    m = SamsungAppsUi.isConnected();
	}
	else if(marketType == 4){
	    m = nokiaStore.isConnected();
	}
	return m;
    }
    
}
