/*
 * Stand-in for the Amazon In-App Purchasing SDK (not served by any registry here): takes the
 * requests and answers none of them, so nothing is bought and no price is known.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchasingManager {

	public static void registerObserver(BasePurchasingObserver observer) {
	}

	public static void initiatePurchaseRequest(String sku) {
	}

	public static void initiateItemDataRequest(Set<String> skus) {
	}
}
