// Stand-in for Umeng's update SDK, which no registry serves and whose server can't be had.
// It does the real check against a JSON document served over HTTP at the URL that the system
// property "umeng.update.url" names (default http://127.0.0.1:8765/update.json):
//   {"versionCode": 2, "version": "1.1", "updateLog": "...", "path": "http://.../app.apk"}
// Statuses reported as Umeng's: 0 newer version, 1 none newer, 2 not on Wi-Fi (only-Wi-Fi set),
// 3 no answer (refused, time-out, unreadable).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	public static final String URL_PROPERTY = "umeng.update.url";
	public static final String DEFAULT_URL = "http://127.0.0.1:8765/update.json";

	private static boolean onlyWifi = true;
	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean only) {
		onlyWifi = only;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(final Context context) {
		if (onlyWifi && !onWifi(context)) {
			report(context, 2, null);
			return;
		}
		new Thread() {
			public void run() {
				int status = 3;
				UpdateResponse response = null;
				try {
					JSONObject json = new JSONObject(fetch(System.getProperty(URL_PROPERTY, DEFAULT_URL)));
					int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (json.getInt("versionCode") > own) {
						response = new UpdateResponse();
						response.version = json.optString("version");
						response.updateLog = json.optString("updateLog");
						response.path = json.optString("path");
						status = 0;
					} else {
						status = 1;
					}
				} catch (Exception e) {
					status = 3;
				}
				report(context, status, response);
			}
		}.start();
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Umeng's agent downloads the package itself; this one instead hands path
						// to whatever app can view it, in a new task since the context may not be
						// an activity.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static void report(final Context context, final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (status == 0 && autoPopup) {
					showUpdateDialog(context, response);
				}
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
			}
		});
	}

	private static String fetch(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
