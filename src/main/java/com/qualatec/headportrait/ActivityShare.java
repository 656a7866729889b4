/*
 * Shows the image file named by the "path" intent extra and lets the user share it to QQ, Qzone,
 * WeChat chat or moments, or Tencent Weibo, or set it as the QQ avatar. The Weibo and avatar
 * actions need a QQ session: without one they start a login and set shareQQWB to mark which action
 * is pending. When login completes, BaseUiListener saves the token into QQUser and calls
 * updateUserInfo, which fetches the user's nickname and then resumes the pending action. WeChat
 * registration runs two seconds after onCreate through a Handler message.
 */
package com.qualatec.headportrait;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class ActivityShare extends BaseActivity{

	private Context context;
	private IWXAPI wxapi;
	private String wxappid = "YOUR_WX_APP_ID";
	private String wxappkey = "YOUR_WX_APP_KEY";
	private ImageView iv_qq;
	public Tencent mTencent;
	private String path;
	private String appid = "YOUR_QQ_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.head_activity_share);
	  	context = this;
	  	// The extra must be present, since new File(null) throws NullPointerException here and
	  	// later in every action that rebuilds the file.
	  	path = getIntent().getStringExtra("path");
	  	ImageView iv_result = (ImageView)findViewById(R.id.iv_tongzi);
	  	iv_result.setImageURI(Uri.fromFile(new File(path)));
	  	// This instance serves session checks, login, avatar and Weibo; QQ and Qzone sharing
	  	// create their own instance in doShareToQQ.
	  	mTencent = Tencent.createInstance(appid, getApplicationContext());
	  	
	  	findViewById(R.id.iv_share_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	  	
	  	findViewById(R.id.iv_share_qq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The QQ button passes 2 and the Qzone button below passes 1; shareToQQ puts the
				 // value unchanged into the "cflag" entry.
				 shareToQQ(2);
			}
		});
	  	
	  	findViewById(R.id.iv_share_avatar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 onClickSetAvatar();
			}
		});
	  	findViewById(R.id.iv_share_qzone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 shareToQQ(1);
			}
		});
	  	
	  	wxapi = WXAPIFactory.createWXAPI(this, wxappid, false);
	  	
	  	// register the app with WeChat after a short delay
	  	new Handler() {
	  		@Override
	  		public void handleMessage(Message msg) {
	  			wxapi.registerApp(wxappid);
	  		}
	  	}.sendEmptyMessageDelayed(0, 2000);
	  	
	  	findViewById(R.id.iv_share_wx).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXShareUtil.shareImage(wxapi, ActivityShare.this, path,false);
			}
		});
	  	
	  	findViewById(R.id.iv_share_frinds).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXShareUtil.shareImage(wxapi, ActivityShare.this, path,true);
			}
		});
	  	
	  	findViewById(R.id.iv_share_qqwb).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mTencent.isSessionValid()){
					IUiListener listener = new BaseUiListener();
					mTencent.login(ActivityShare.this, "all", listener);
					// The flag is read only in updateUserInfo's response handler, which runs after
					// the login UI finishes, so setting it after login() still takes effect.
					shareQQWB = true;
				}else {
					if (mTencent.ready(context)) {
						// user_info is assigned only in updateUserInfo; until it has come the
						// dialog shows no name.
						DialogShare2QQWB.Show(ActivityShare.this, mTencent, path, user_info == null ? "" : user_info.nickname);
					}
				}
			}
		});
	}
	
	/**
	 * Set only by updateUserInfo, so it stays null until a login in this activity has fetched the
	 * user info.
	 */
	private Get_User_Info user_info;
	/**
	 * Selects what updateUserInfo does once the user info arrives: true opens the Weibo dialog,
	 * false sets the avatar.
	 */
	private boolean shareQQWB = false;
	private void onClickSetAvatar() {
		if(!mTencent.isSessionValid()){
			IUiListener listener = new BaseUiListener();
			mTencent.login(this, "all", listener);
			shareQQWB = false;
		}else {
			if (mTencent.ready(this)) {
				doSetAvatar(Uri.fromFile(new File(path)));
			}
		}
	}
	     private void doSetAvatar(Uri imageUri) {
	         Bundle params = new Bundle();
	         params.putString("picture", imageUri.toString());
	         Log.e("uri", imageUri.toString());
	         // The BaseUiListener2 callbacks have empty bodies, so the outcome of setting the
	         // avatar is not acted on.
	         mTencent.setAvatar(this, params,
	               new BaseUiListener2("设置头像"),R.anim.zoomin,R.anim.zoomout);
	     }
	    private void shareToQQ(int ext) {
	    	final Bundle params = new Bundle();
	    	// The "imageUrl" entry receives the local file path unchanged, not a URI.
	    	params.putString("imageUrl", path);
	    	params.putString("appName", "漫眼秀秀");
	    	params.putInt("req_type", 5);
	    	params.putInt("cflag", ext);
	    	doShareToQQ(params);

		}
		private void doShareToQQ(final Bundle params) {
	    	// A new Tencent instance is created on each share, separate from mTencent and its
	    	// login session.
	    	final Tencent tencent = Tencent.createInstance(appid, this);
			// The share call runs on a new background thread, not on the UI thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					tencent.shareToQQ(ActivityShare.this, params, new IUiListener() {
						
						@Override
						public void onError(UiError e) {
						}
						
						@Override
						public void onComplete(JSONObject json) {
							ToastShow.ShowLongMessage("完成了QQ分享", ActivityShare.this);
						}
						
						@Override
						public void onCancel() {
						}
					});
				}
			}).start();
		}
		
		
		private void updateUserInfo() {
			// Without a valid session nothing is requested, so a pending Weibo or avatar action is
			// never resumed.
			if (mTencent != null && mTencent.isSessionValid()) {
				IRequestListener requestListener = new IRequestListener() {
					@Override
					public void onUnknowException(Exception e, Object state) {
						ToastShow.ShowShortMessage(e.getLocalizedMessage(), context);
					}

					@Override
					public void onSocketTimeoutException(
							SocketTimeoutException e, Object state) {
						ToastShow.ShowShortMessage("获取用户信息超时", context);
					}

					@Override
					public void onNetworkUnavailableException(
							NetworkUnavailableException e, Object state) {
						ToastShow.ShowShortMessage("无网络", context);
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						ToastShow.ShowShortMessage("连接失败", context);
					}

					@Override
					public void onJSONException(JSONException e, Object state) {
						ToastShow.ShowShortMessage("数据异常", context);
					}

					@Override
					public void onIOException(IOException e, Object state) {
						ToastShow.ShowShortMessage("连接失败", context);
					}

					@Override
					public void onHttpStatusException(HttpStatusException e,
							Object state) {
						ToastShow.ShowShortMessage("连接失败", context);
					}

					@Override
					public void onConnectTimeoutException(
							ConnectTimeoutException e, Object state) {
						ToastShow.ShowShortMessage("获取用户信息超时", context);
					}

					@Override
					public void onComplete(final JSONObject response, Object state) {
						Logger.e(response.toString());
						// Gson maps the response JSON onto Get_User_Info; the nickname field is
						// what the Weibo dialog shows.
						user_info = new Gson().fromJson(response.toString(), Get_User_Info.class);
						if (shareQQWB){
							DialogShare2QQWB.Show(ActivityShare.this, mTencent, path, user_info.nickname);
						}else
							doSetAvatar(Uri.fromFile(new File(path)));
					}
				};
				// Each listener failure callback above only shows a toast, so after a failure the
				// pending action is dropped.
				mTencent.requestAsync("user/get_simple_userinfo", null,
						"GET", requestListener, null);
			}
		}
		
		/**
	     * 自定义监听器实现IUiListener接口后，
	     * 需要实现的3个方法
	     *  1. onComplete 完成 
	     *  2. onCancel 取消 
	     *  3. onError 错误
	     * 
	     */
		private class BaseUiListener implements IUiListener {

			@Override
			public void onComplete(JSONObject response) {
				ToastShow.ShowLongMessage("登录成功", ActivityShare.this);
				// The login response JSON is mapped by Gson onto Get_Token, and its fields are
				// copied into QQUser's static fields for use by other code.
				Get_Token token = new Gson().fromJson(response.toString(), Get_Token.class);
				QQUser.access_token = token.access_token;
				QQUser.openid = token.openid;
				QQUser.oauth_consumer_key = appid;
				 // Fetching the user info is the step that resumes the action recorded in
				 // shareQQWB.
				 updateUserInfo();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(UiError e) {
				// An error is only logged and onCancel does nothing, so the pending action ends
				// there.
				Logger.e(""+e);
			}
			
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
			public void onCancel() {
			}

			@Override
			public void onError(UiError e) {
			}
		}
}
