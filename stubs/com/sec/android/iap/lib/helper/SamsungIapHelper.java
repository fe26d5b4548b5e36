/*
 * Stand-in for Samsung's IAP library (not served by any registry here): takes a payment request
 * and never reports it paid, so nothing is bought.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnPaymentListener;

public class SamsungIapHelper {

	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	public void startPayment(String itemId, String groupId, boolean showSuccessDialog, OnPaymentListener listener) {
	}
}
