// Stand-in for the old QQ SDK (a sign-in service that no registry serves); see tauth/Tencent.java.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	public String toString() {
		return "UiError " + errorCode + ": " + errorMessage + " (" + errorDetail + ")";
	}
}
