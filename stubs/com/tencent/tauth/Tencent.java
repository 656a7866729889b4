// Stand-in for the old QQ SDK's Tencent class. QQ is a sign-in service that isn't here and no
// registry serves this SDK, so this signs a local stand-in account in and answers the calls the
// app makes. Every answer comes on the main thread, and every call logs one line (tag "Tencent")
// with what it was given.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class Tencent {
	public static final String TAG = "Tencent";
	public static final String NICKNAME = "QQ测试用户";

	private final String appId;
	private String openid;
	private String accessToken;
	private final Handler main = new Handler(Looper.getMainLooper());

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored here, and the instance keeps only the app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		Log.i(TAG, "createInstance appId=" + appId);
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		Log.i(TAG, "login scope=" + scope);
		// Unlike QQ's SDK, which hands sign-in to QQ or a web page and waits for the user, this
		// signs in at once with a random openid and token and never cancels or fails.
		openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		accessToken = UUID.randomUUID().toString().replace("-", "");
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0).put("openid", openid).put("access_token", accessToken)
					.put("expires_in", 7776000).put("pay_token", "").put("pf", "stand-in")
					.put("pfkey", "").put("msg", "");
		} catch (JSONException e) {
		}
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public boolean ready(Context context) {
		return isSessionValid();
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		Log.i(TAG, "requestAsync " + httpMethod + " " + graphPath + " " + describe(params));
		final JSONObject json = new JSONObject();
		try {
			if (!isSessionValid()) {
				json.put("ret", 100030).put("msg", "not signed in");
			} else if ("user/get_simple_userinfo".equals(graphPath)) {
				json.put("ret", 0).put("msg", "").put("nickname", NICKNAME);
			} else if ("t/add_pic_t".equals(graphPath) && "POST".equals(httpMethod) && params != null
					&& params.getString("content", "").length() > 0 && params.getByteArray("pic") != null
					&& params.getByteArray("pic").length > 0) {
				json.put("ret", 0).put("msg", "ok");
			} else {
				json.put("ret", -1).put("msg", "bad request");
			}
		} catch (JSONException e) {
		}
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(json, state);
			}
		});
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.i(TAG, "shareToQQ " + describe(params));
		answer(params.getString("imageUrl"), listener);
	}

	public void setAvatar(Activity activity, Bundle params, IUiListener listener, int enterAnim, int exitAnim) {
		Log.i(TAG, "setAvatar " + describe(params));
		String picture = params.getString("picture");
		answer(picture == null ? null : Uri.parse(picture).getPath(), listener);
	}

	/** Completes when the picture can be read, else reports an error. */
	private void answer(String path, final IUiListener listener) {
		// QQ's SDK opens QQ to share or to set the avatar; here the answer depends only on whether
		// the file can be read.
		final boolean readable = path != null && new File(path).canRead();
		main.post(new Runnable() {
			public void run() {
				if (readable) {
					listener.onComplete(new JSONObject());
				} else {
					listener.onError(new UiError(-6, "picture can't be read", null));
				}
			}
		});
	}

	private String describe(Bundle params) {
		if (params == null) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder("{appId=" + appId);
		for (String key : params.keySet()) {
			Object v = params.get(key);
			sb.append(", ").append(key).append('=')
					.append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
		}
		return sb.append('}').toString();
	}
}
