/*
 * Stand-in for AndroidPIT's licensing library (not served by any registry here): the result of a check.
 */
package de.androidpit.licensing;

public interface IAndroidPitLicenseCheckerCallback {
	void allow();

	void dontAllow();

	void applicationError(AndroidPitLicenseCheckCode errorCode);
}
