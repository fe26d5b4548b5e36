/*
 * Stand-in for Samsung's IAP library (not served by any registry here): a payment's error code (0: none).
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo {
	private final int errorCode;

	public ErrorVo(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
