/*
 * Stand-in for the billing service of the Google Play Store app (not served by any registry here),
 * the service that a device binds for "com.android.vending.billing.InAppBillingService.BIND".
 * It answers unpaid: it has no purchase screen, so it gives no buy intent, and nothing is owned.
 * It knows the price of each product asked for. Only a test's own call to setOwned makes it paid.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	private final String price;
	private final ArrayList<String> owned = new ArrayList<String>();

	public PlayStoreBillingService(String price) {
		this.price = price;
	}

	/** For tests only: the product counts as bought. */
	public void setOwned(String sku) {
		owned.add(sku);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			try {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return new Bundle();
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		return answer;
	}
}
