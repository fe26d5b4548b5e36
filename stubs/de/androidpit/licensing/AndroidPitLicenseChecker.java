/*
 * Stand-in for AndroidPIT's licensing library (not served by any registry here). It has no
 * licence server to ask: every check is refused.
 */
package de.androidpit.licensing;

import android.content.Context;

public class AndroidPitLicenseChecker {

	public AndroidPitLicenseChecker(Context context, String packageName, String publicKey) {
	}

	public void checkAccess(IAndroidPitLicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
