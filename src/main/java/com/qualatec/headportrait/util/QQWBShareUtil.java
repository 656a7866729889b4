/*
 * Posts a text with a picture through the Tencent SDK's asynchronous "t/add_pic_t" request and
 * tells the user how it went. share2QQWB fills a Bundle with credentials from a fresh Add_Pic_T,
 * the content text and the picture's bytes from readFile. It then hands requestAsync a listener
 * whose callbacks all end in done. done dismisses RollProgressDialog's network dialog on the given
 * activity and shows a short toast.
 */
package com.qualatec.headportrait.util;

import android.app.Activity;
import android.os.Bundle;

import com.qualatec.headportrait.dialog.RollProgressDialog;
import com.qualatec.headportrait.tencent.Add_Pic_T;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQWBShareUtil {

	/**
	 * 发布带图微博；结果返回时关闭进度框并提示
	 */
	public static void share2QQWB(final Activity activity, Tencent tencent, String file, String content) {
		// The credentials come from the fields of a new Add_Pic_T, not from the Tencent object
		// passed in.
		Add_Pic_T msg = new Add_Pic_T();
		Bundle params = new Bundle();
		params.putString("access_token", msg.access_token);
		params.putString("oauth_consumer_key", msg.oauth_consumer_key);
		params.putString("openid", msg.openid);
		params.putString("format", "json");
		params.putString("content", content);
		// If the file can't be read, the error is logged and the request still goes out, without a
		// "pic" entry.
		try {
			params.putByteArray("pic", readFile(file));
		} catch (IOException e) {
			Logger.e("pic: " + e);
		}
		// The trailing null is the state object that each callback receives back; none of them
		// reads it.
		tencent.requestAsync("t/add_pic_t", params, "POST", new IRequestListener() {
			public void onComplete(JSONObject response, Object state) {
				// Success means the response's "ret" field is 0; a missing "ret" defaults to -1
				// and so counts as a failure.
				done(response.optInt("ret", -1) == 0 ? "发布成功" : "发布失败");
			}

			public void onIOException(IOException e, Object state) {
				done("发布失败");
			}

			public void onMalformedURLException(MalformedURLException e, Object state) {
				done("发布失败");
			}

			public void onJSONException(JSONException e, Object state) {
				done("发布失败");
			}

			// Connect and socket timeouts share their own message, apart from the generic failure
			// text used by the other error callbacks.
			public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
				done("发布超时");
			}

			public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
				done("发布超时");
			}

			// Only an unavailable network gets the no-network message.
			public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
				done("无网络");
			}

			public void onHttpStatusException(HttpStatusException e, Object state) {
				done("发布失败");
			}

			public void onUnknowException(Exception e, Object state) {
				done("发布失败");
			}

			// Every outcome ends here, so each result closes the progress dialog and shows exactly
			// one toast.
			private void done(String message) {
				RollProgressDialog.dismissNetDialog(activity);
				ToastShow.ShowShortMessage(message, activity);
			}
		}, null);
	}

	/**
	 * Reads the whole file into memory in 4096-byte chunks; a 10,000-byte file takes reads of
	 * 4096, 4096 and 1808 bytes before read returns -1.
	 */
	private static byte[] readFile(String file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
