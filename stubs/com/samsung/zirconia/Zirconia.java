/*
 * Stand-in for Samsung's Zirconia licensing library (not served by any registry here). It has no
 * licence server to ask: every check is refused, with the error the app reads as a refused licence.
 */
package com.samsung.zirconia;

import android.app.Activity;

public class Zirconia {
	private static final int LICENSE_REFUSED = 11;

	private LicenseCheckListener listener;
	private int error = 0;

	public Zirconia(Activity activity) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		this.listener = listener;
	}

	public void checkLicense(boolean checkOnline, boolean checkAlways) {
		error = LICENSE_REFUSED;
		listener.licenseCheckedAsInvalid();
	}

	public int getError() {
		return error;
	}
}
