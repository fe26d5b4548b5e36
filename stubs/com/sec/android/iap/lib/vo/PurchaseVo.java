/*
 * Stand-in for Samsung's IAP library (not served by any registry here): a purchase's id.
 */
package com.sec.android.iap.lib.vo;

public class PurchaseVo {
	private final String purchaseId;

	public PurchaseVo(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public String getPurchaseId() {
		return purchaseId;
	}
}
