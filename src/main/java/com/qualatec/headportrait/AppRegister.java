/*
 * Broadcast receiver that, on each broadcast it receives, creates a WeChat API object and
 * registers APP_ID with it.
 */
package com.qualatec.headportrait;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(APP_ID);
	}
}
