/*
 * Stand-in for Samsung's Zirconia licensing library (not served by any registry here): the result of a check.
 */
package com.samsung.zirconia;

public interface LicenseCheckListener {
	void licenseCheckedAsValid();

	void licenseCheckedAsInvalid();
}
