/*
 * Contract for a request: getURL and getParams return its URL and parameter strings.
 */
package com.qualatec.headportrait.tencent;

public interface RequestPostMessage {
	public String getURL();

	public String getParams();
}
