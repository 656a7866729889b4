// Stand-in for the old WeChat SDK (WeChat is a host app that isn't here; no registry serves this SDK); see WXAPIFactory.java.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
