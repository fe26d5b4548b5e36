/*
 * Runs a license check through the Zirconia library and reports the outcome to the splash screen.
 * checkLicense creates a Handler on the calling thread and gives it to the listener. The listener
 * posts each result back to that thread before it sets BaseLicensing's flags or calls the
 * activity. The context must be an Activity, and a SplashActivity for the casts in the callbacks.
 */
package licensing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;
import com.ixtario.SplashActivity;

public class ZirconiaLicensing {

	private Context mContext;
	private Zirconia zirconia;

	public ZirconiaLicensing(Context context) {
		mContext = context;
	}

	public void checkLicense() {
				// Created on the thread that calls checkLicense, so that thread must have a
				// looper; the listener keeps it to post results back.
				Handler handler = new Handler();
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imeistring = telephonyManager.getDeviceId();
				Log.d("imeistring", "" + imeistring);
				zirconia = new Zirconia((Activity) mContext);
				MyLicenseCheckListener listener = new MyLicenseCheckListener();
				listener.ownerHandler = handler;
				zirconia.setLicenseCheckListener(listener);
				// Checks license and handles the valid result in licenseCheckedAsValid()
				// and the invalid result - in licenseCheckedAsInvalid()
				zirconia.checkLicense(false, false);
	}

	class MyLicenseCheckListener implements LicenseCheckListener {

		private Handler ownerHandler;

		class MyInvalidLicenseRunnable implements Runnable {
			public void run() {
				int Error = zirconia.getError();
				Log.d("ZirconiaTest", "Error: " + Error);
				// An error code of 11 is reported to the activity as not allowed; every other code
				// is reported as a failed check.
				if (Error == 11) {
					BaseLicensing.BASE_LICENSING_CHEKED = true;
					BaseLicensing.BASE_LICENSING_RESULT = true;
					SplashActivity a = (SplashActivity) mContext;
					a.onLicenseDontAllow();
				} else {
					BaseLicensing.BASE_LICENSING_CHEKED = true;
					BaseLicensing.BASE_LICENSING_RESULT = true;
					SplashActivity a = (SplashActivity) mContext;
					a.onLicenseFailed();
				}

			}
		}

		public void licenseCheckedAsValid() {
			Log.d("ZirconiaTest", "License is valid");
			ownerHandler.post(new Runnable() {
				public void run() {
					BaseLicensing.BASE_LICENSING_CHEKED = true;
					BaseLicensing.BASE_LICENSING_RESULT = true;
					SplashActivity a = (SplashActivity) mContext;
					a.onLicenseAllow();
				}
			});
		}

		public void licenseCheckedAsInvalid() {
			Log.d("ZirconiaTest", "License is invalid");
			ownerHandler.post(new MyInvalidLicenseRunnable());
		}
	}

}
