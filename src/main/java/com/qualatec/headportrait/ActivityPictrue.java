/*
 * Displays the image at the "path" extra and offers several ways to use it: sharing to QQ and
 * Qzone, a Tencent Weibo share dialog, setting the QQ avatar, and two WeChat shares. Without a QQ
 * session, the avatar and Weibo buttons log in first. Login then runs in this order:
 * BaseUiListener stores the token in QQUser's static fields, updateUserInfo fetches the profile,
 * and its result opens the Weibo dialog or sets the avatar. The shareQQWB flag chooses between
 * those last two steps.
 */
package com.qualatec.headportrait;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.qualatec.headportrait.dialog.DialogShare2QQWB;
import com.qualatec.headportrait.tencent.Get_Token;
import com.qualatec.headportrait.tencent.Get_User_Info;
import com.qualatec.headportrait.tencent.QQUser;
import com.qualatec.headportrait.util.Logger;
import com.qualatec.headportrait.util.ToastShow;
import com.qualatec.headportrait.util.WXShareUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPictrue extends BaseActivity {

	public Tencent mTencent;
	private Context context;
	private String appid = "YOUR_QQ_APP_ID";

	private String path;
	ImageView iv_pic;

	// QQ
	private ImageView iv_qq;
	private Get_User_Info user_info;
	// 微信
	private IWXAPI wxapi;
	private String wxappid = "YOUR_WX_APP_ID";
	private String wxappkey = "YOUR_WX_APP_KEY";

	/**
	 * Set only when the Weibo button starts a login. Nothing here clears it, so any later login in
	 * this activity also ends in the dialog.
	 */
	private boolean shareQQWB = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_info);
		context = this;
		path = getIntent().getStringExtra("path");
		// Used for session checks, login, the avatar and user info. QQ sharing creates its own
		// instance in doShareToQQ.
		mTencent = Tencent.createInstance(appid, getApplicationContext());
		findViewById(R.id.bt_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_pic = (ImageView) findViewById(R.id.iv_result);
		iv_pic.setImageURI(Uri.fromFile(new File(path)));

		findViewById(R.id.iv_share_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QQ and Qzone buttons differ only in the ext value, which becomes cflag.
				shareToQQ(2);// QQ
			}
		});

		findViewById(R.id.iv_share_avatar).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickSetAvatar();
					}
				});
		findViewById(R.id.iv_share_qzone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareToQQ(1);// QQ 空间
					}
				});
		findViewById(R.id.iv_share_qqwb).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a session, this logs in, and the login chain ends in the dialog.
						// With a session, the dialog shows user_info's nickname, or no name while
						// no updateUserInfo in this instance has filled user_info.
						if(!mTencent.isSessionValid()){
							IUiListener listener = new BaseUiListener();
							mTencent.login(ActivityPictrue.this, "all", listener);
							shareQQWB=true;
						}else{
							if(mTencent.ready(ActivityPictrue.this))
							DialogShare2QQWB.Show(ActivityPictrue.this, mTencent, path, user_info == null ? "" : user_info.nickname);
						}
					}
				});

		// Registration is delayed 2000 ms by a main-thread Handler. A WeChat share tapped before
		// then runs before registration.
		wxapi = WXAPIFactory.createWXAPI(this, wxappid, false);
		new Handler() {
			public void handleMessage(Message msg) {
				wxapi.registerApp(wxappid);
			};
		}.sendEmptyMessageDelayed(0, 2000);

		findViewById(R.id.iv_share_wx).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The two WeChat buttons pass the same path and differ only in the final
						// boolean.
						WXShareUtil.shareImage(wxapi, ActivityPictrue.this, path, false);
					}
				});
		
		findViewById(R.id.iv_share_frinds).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXShareUtil.shareImage(wxapi, ActivityPictrue.this, path, true);
			}
		});

	}

	// 需要用户登录授权
	private class BaseUiListener implements IUiListener {
		/**
		 * Login success: Gson parses the response into Get_Token, and its access_token and openid,
		 * with this appid as consumer key, go into QQUser's static fields. Then updateUserInfo
		 * continues the chain. A cancelled login does nothing, and an error is only logged.
		 */
		@Override
		public void onComplete(JSONObject response) {
			ToastShow.ShowLongMessage("登录成功", ActivityPictrue.this);

			Get_Token token = new Gson().fromJson(response.toString(),
					Get_Token.class);

			QQUser.access_token = token.access_token;
			QQUser.openid = token.openid;
			QQUser.oauth_consumer_key = appid;

			updateUserInfo();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
			Logger.e(e + "");
		}
	};

	private void onClickSetAvatar() {
		// Without a session this only logs in, and the avatar is set later from updateUserInfo's
		// result, unless shareQQWB was set. With a session, the avatar is set directly once ready
		// accepts it.
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener();
			mTencent.login(this, "all", listener);
		} else {
			if(mTencent.ready(this)){
			doSetAvatar(Uri.fromFile(new File(path)));
			}
		}
	}

	private void doSetAvatar(final Uri uri) {
		Bundle params = new Bundle();
		// The picture goes as a file URI string under "picture". BaseUiListener2 ignores every
		// outcome, so no result is shown.
		params.putString("picture", uri.toString());
		Log.e("uri", uri.toString());
		mTencent.setAvatar(this, params, new BaseUiListener2("设置头像"),
				R.anim.zoomin, R.anim.zoomout);
	}

	private void shareToQQ(int ext) {
		final Bundle params = new Bundle();
		// path is a local file path, sent as imageUrl.
		params.putString("imageUrl", path);
		params.putString("appName", "漫眼秀秀");
		params.putInt("req_type", 5);// 纯图片分享
		params.putInt("cflag", ext);
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		// Makes a new Tencent instance for each share and calls shareToQQ on a new thread. Only a
		// completed share shows a toast, and errors and cancels are ignored.
		final Tencent tencent = Tencent.createInstance(appid, this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQQ(ActivityPictrue.this, params,
						new IUiListener() {
							@Override
							public void onError(UiError e) {

							}

							@Override
							public void onComplete(JSONObject response) {
								ToastShow.ShowLongMessage("完成了QQ分享", ActivityPictrue.this);
							}

							@Override
							public void onCancel() {

							}
						});
			}
		}).start();
	}

	private class BaseUiListener2 implements IUiListener {

		private String mTitle = null;

		public BaseUiListener2(String title) {
			mTitle = title;
		}

		@Override
		public void onComplete(JSONObject response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	private void updateUserInfo() {
		// Does nothing without a valid session.
		if (mTencent != null && mTencent.isSessionValid()) {
			IRequestListener requestListener = new IRequestListener() {
				@Override
				public void onComplete(final JSONObject response, Object state) {
					Logger.e(response.toString());
					// Gson fills user_info from the response. From here on, the Weibo button's
					// dialog can show the nickname.
					user_info = new Gson().fromJson(response.toString(),
							Get_User_Info.class);
					
					// Chooses where the login chain ends: the Weibo dialog when that button
					// started it, otherwise setting the avatar.
					if (shareQQWB) {
						DialogShare2QQWB.Show(ActivityPictrue.this, mTencent,
								path, user_info.nickname);
					} else {
						doSetAvatar(Uri.fromFile(new File(path)));
					}

				};

				@Override
				public void onIOException(final IOException e, Object state) {
					// Each failure type only shows a toast, so the chain stops and neither the
					// dialog nor the avatar step runs.
					ToastShow.ShowShortMessage("连接失败", context);
				}

				@Override
				public void onMalformedURLException(
						final MalformedURLException e, Object state) {
					ToastShow.ShowShortMessage("连接失败", context);
				}

				@Override
				public void onJSONException(final JSONException e, Object state) {
					ToastShow.ShowShortMessage("数据异常", context);
				}

				@Override
				public void onConnectTimeoutException(
						ConnectTimeoutException e, Object state) {
					ToastShow.ShowShortMessage("获取用户信息超时", context);
				}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException e,
						Object state) {
					ToastShow.ShowShortMessage("获取用户信息超时", context);
				}

				@Override
				public void onUnknowException(Exception e, Object state) {
					ToastShow.ShowShortMessage(e.getLocalizedMessage(), context);
				}

				@Override
				public void onHttpStatusException(HttpStatusException e,
						Object state) {
					ToastShow.ShowShortMessage("连接失败", context);
				}

				@Override
				public void onNetworkUnavailableException(
						NetworkUnavailableException e, Object state) {
					ToastShow.ShowShortMessage("无网络", context);
				}

			};
			// Asynchronous GET of the simple profile. Its result or failure comes back through
			// requestListener.
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", requestListener, null);
		}
	}

}
