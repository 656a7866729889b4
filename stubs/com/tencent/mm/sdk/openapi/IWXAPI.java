// Stand-in for the old WeChat SDK (WeChat is a host app that isn't here; no registry serves this SDK); see WXAPIFactory.java.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
