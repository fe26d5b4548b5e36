/*
 * Stand-in for the Amazon In-App Purchasing SDK (not served by any registry here): the observer
 * that PurchasingManager reports to. This stand-in store never reports: nothing is ever bought.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
