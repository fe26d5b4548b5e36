/*
 * Stand-in for Nokia's in-app payment AIDL interface INokiaIAPService (not served by any registry
 * here): the methods the app calls, and a Stub that a payment service in this process extends.
 */
package com.nokia.payment.iap.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INokiaIAPService extends IInterface {

	int setProductMappings(int apiVersion, String packageName, Bundle productMappings) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements INokiaIAPService {
		private static final String DESCRIPTOR = "com.nokia.payment.iap.aidl.INokiaIAPService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static INokiaIAPService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			return (INokiaIAPService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
