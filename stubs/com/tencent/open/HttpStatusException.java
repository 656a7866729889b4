// Stand-in for the old QQ SDK (a sign-in service that no registry serves); see tauth/Tencent.java.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
