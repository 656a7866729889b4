// Stand-in for the old WeChat SDK. WeChat is a host app that isn't here and no registry serves
// this SDK. registerApp keeps the app id; sendReq returns false before that and true after, and
// logs the request (tag "WXAPI": scene and the picture it carries).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				registered = id;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Log.i(TAG, "sendReq app=" + registered + " scene=" + req.scene + " image="
						+ (m == null || m.mediaObject == null ? null : m.mediaObject.imagePath)
						+ " thumb=" + (m == null || m.thumbData == null ? 0 : m.thumbData.length));
				return registered != null;
			}
		};
	}
}
