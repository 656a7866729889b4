/*
 * Drives the share flows from both screens that can share a picture: the share screen reached from
 * a result, and the album's picture screen. screens() builds both, and each test loops over them,
 * taps a share button and checks what reached the SDK classes through the last line they logged
 * under their tag, plus any toast or dialog. Log and toast state is global, so tests clear them
 * before each tap whose output they read. The path extra of each screen is the file that every
 * sent request must name.
 */
package com.qualatec.headportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class ShareTest extends AppTest {

	/** The share screen from the result's 分享, and the album picture screen. */
	private Activity[] screens() throws Exception {
		ActivityResult result = result(R.id.iv_boy);
		tap(result, R.id.tv_share);
		ActivityShare share = next(ActivityShare.class);

		// The album is opened only after a PNG is written to the app's external pictures folder;
		// album.items.get(0) below throws if the album shows nothing.
		File dir = home.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// A fresh test folder may not exist yet, and FileOutputStream fails when the parent folder
		// is missing.
		dir.mkdirs();
		File saved = new File(dir, "1000.png");
		FileOutputStream out = new FileOutputStream(saved);
		// A blank 40×60 picture is enough, since the tests only check that a drawable is shown and
		// that the file can be read.
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tap(home, R.id.iv_bqxc);
		ActivityPictrues album = next(ActivityPictrues.class);
		album.items.get(0).findViewById(R.id.iv_pic).performClick();
		return new Activity[] { share, next(ActivityPictrue.class) };
	}

	private static String path(Activity screen) {
		// Each screen gets the picture's file path as its path extra, and the tests expect every
		// share request to carry exactly this string.
		return screen.getIntent().getStringExtra("path");
	}

	/** The last line that the stand-in logged under tag, after clearing the log. */
	private static String logged(String tag) {
		// Stays null when nothing was logged under tag, so a caller's startsWith or contains then
		// throws instead of failing an assertion.
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			last = item.msg;
		ShadowLog.clear();
		return last;
	}

	@Test
	public void screensShowPictureAndClose() throws Exception {
		Activity[] screens = screens();
		// Index 0 pairs the share screen with its picture view and close button, and index 1 pairs
		// the picture screen with its own.
		int[] pictures = { R.id.iv_tongzi, R.id.iv_result };
		int[] close = { R.id.iv_share_close, R.id.bt_back };
		for (int i = 0; i < 2; i++) {
			assertNotNull(((ImageView) screens[i].findViewById(pictures[i])).getDrawable());
			tap(screens[i], close[i]);
			assertTrue(screens[i].isFinishing());
		}
	}

	@Test
	public void qqAndQzoneGetThePicture() throws Exception {
		for (Activity screen : screens()) {
			int[] buttons = { R.id.iv_share_qq, R.id.iv_share_qzone };
			for (int b = 0; b < 2; b++) {
				// Cleared before each button so that the wait and the log check see only what this
				// tap produced, not the previous button's toast or line.
				ShadowLog.clear();
				ShadowToast.reset();
				tap(screen, buttons[b]);
				// The QQ answer is posted to the main looper and is marked only by this toast, so
				// the test waits for it rather than checking at once.
				waitFor(() -> "完成了QQ分享".equals(toast()));
				String sent = logged("Tencent");
				// The QQ button must send cflag=2 and the Qzone button cflag=1, both as req_type=5
				// with the screen's file as imageUrl; the logged line serves as the failure
				// message.
				assertTrue(sent, sent.startsWith("shareToQQ") && sent.contains("imageUrl=" + path(screen))
						&& sent.contains("req_type=5") && sent.contains("cflag=" + (b == 0 ? 2 : 1)));
			}
		}
	}

	@Test
	public void weChatSendsAfterRegistration() throws Exception {
		for (Activity screen : screens()) {
			// Runs main-looper work that is due within two seconds before the first tap; the
			// checked line includes the id given to registerApp, which is null until registration
			// has happened.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			ShadowLog.clear();
			tap(screen, R.id.iv_share_wx);
			String sent = logged("WXAPI");
			assertTrue(sent, sent.contains("app=YOUR_WX_APP_ID scene=0 image=" + path(screen)));
			// scene=0 is the chat button's request and scene=1 the friends button's, matching the
			// session and timeline scene constants.
			tap(screen, R.id.iv_share_frinds);
			assertTrue(logged("WXAPI").contains("scene=1 image=" + path(screen)));
		}
	}

	@Test
	public void weiboSignsInThenPostsMessageOrDefault() throws Exception {
		for (Activity screen : screens()) {
			// Not yet signed in: the tap signs in first, then the dialog is filled with the
			// account's nickname and picture.
			tap(screen, R.id.iv_share_qqwb);
			assertEquals("登录成功", toast());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(com.tencent.tauth.Tencent.NICKNAME, ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
			assertNotNull(((ImageView) dialog.findViewById(R.id.iv_pic)).getDrawable());
			((EditText) dialog.findViewById(R.id.et_msg)).setText("我的头像");
			ShadowLog.clear();
			// OK closes the input dialog and shows a progress dialog until the post's answer
			// arrives, which settle delivers.
			dialog.findViewById(R.id.bt_ok).performClick();
			assertFalse(dialog.isShowing());
			Dialog progress = ShadowDialog.getLatestDialog();
			assertEquals("正在发布到腾讯微博", ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());
			settle();
			assertFalse(progress.isShowing());
			assertEquals("发布成功", toast());
			String sent = logged("Tencent");
			// Byte arrays are logged as their length, so "pic=0 bytes" would mean the post carried
			// an empty picture.
			assertTrue(sent, sent.startsWith("requestAsync POST t/add_pic_t") && sent.contains("content=我的头像")
					&& sent.contains("oauth_consumer_key=YOUR_QQ_APP_ID") && !sent.contains("pic=0 bytes"));

			// signed in: the dialog opens at once; an empty message posts the default caption
			tap(screen, R.id.iv_share_qqwb);
			dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.bt_ok).performClick();
			settle();
			assertTrue(logged("Tencent").contains("content=漫眼拍拍，头像秀秀"));
			tap(screen, R.id.iv_share_qqwb);
			dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.bt_cancel).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void avatarSignsInAndHandsTheFileUri() throws Exception {
		for (Activity screen : screens()) {
			ShadowLog.clear();
			screen.findViewById(R.id.iv_share_avatar).performClick();
			tap(screen, R.id.iv_share_qqwb); // signed in, before the user info has come
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("登录成功", toast());
			String sent = logged("Tencent");
			// The avatar call must carry the file: URI of the screen's path; Tencent turns it back
			// into a path and reports an error if that file can't be read.
			assertTrue(sent, sent.startsWith("setAvatar") && sent.contains("picture=" + Uri.fromFile(new File(path(screen)))));
		}
	}

	@Test
	public void weChatRefreshBroadcastRegistersApp() throws Exception {
		// Delivered as Android delivers to a manifest receiver: resolved, made and handed the intent.
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		ShadowLog.clear();
		// Every receiver that the manifest registers for this action is made from its class name
		// and run; if none matches, logged gives null and the equality fails.
		for (ResolveInfo r : home.getPackageManager().queryBroadcastReceivers(refresh, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(home, refresh);
		assertEquals("registerApp " + AppRegister.APP_ID, logged("WXAPI"));
	}
}
