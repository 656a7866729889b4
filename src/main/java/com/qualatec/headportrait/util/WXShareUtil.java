/*
 * Sends a local image file through an IWXAPI as a media message with a small JPEG thumbnail. The
 * timeline flag picks the timeline scene or the session scene, and the method returns what sendReq
 * reports.
 */
package com.qualatec.headportrait.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;

public class WXShareUtil {
	private static final int THUMB_SIZE = 100;

	/**
	 * 分享图片到微信：timeline 为 true 时发到朋友圈，否则发给好友
	 */
	public static boolean shareImage(IWXAPI api, Activity activity, String path, boolean timeline) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = path;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// If the file doesn't decode, the message goes out with only the image path and no
		// thumbData.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null) {
			// The thumbnail is 100 px wide and keeps the aspect ratio; a 900×1200 picture gives
			// 100×133, since 100*1200/900 uses integer division.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE * bmp.getHeight() / bmp.getWidth(), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time goes into the transaction string, so requests made at different moments
		// get different ids.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
