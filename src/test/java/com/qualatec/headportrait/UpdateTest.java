/*
 * Tests the app's update check, both from the settings screen and on opening the main screen, and
 * tests the update dialogs on their own. Each test serves a version document from a local HTTP
 * server, or points at a closed port, and names that address in the umeng.update.url property,
 * which the update agent reads on every check. stop() shuts the server and clears the property
 * after each test. The check runs on a background thread and reports on the main thread, so tests
 * wait for a toast or dialog instead of checking at once.
 */
package com.qualatec.headportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.headportrait.dialog.DialogRemindUpdate;
import com.qualatec.headportrait.dialog.DialogUpdating;
import com.qualatec.headportrait.dialog.RollProgressDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateTest extends AppTest {
	/**
	 * Holds the server from the last serve call; stop() shuts only this one, so a test that serves
	 * twice stops the first server itself.
	 */
	private HttpServer server;

	/** Serves the version document with the given versionCode on this machine. */
	private void serve(int versionCode) throws Exception {
		// A versionCode of n gives version "1.n", so serve(2) yields "1.2", which the update
		// dialog's title must contain.
		final byte[] doc = ("{\"versionCode\":" + versionCode + ",\"version\":\"1." + versionCode
				+ "\",\"updateLog\":\"修复问题\",\"path\":\"http://127.0.0.1/app.apk\"}").getBytes("UTF-8");
		// Port 0 lets the system pick a free port, and the URL below is built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.json", ex -> {
			ex.sendResponseHeaders(200, doc.length);
			ex.getResponseBody().write(doc);
			ex.close();
		});
		server.start();
		System.setProperty("umeng.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
	}

	private void serveNothing() throws Exception {
		// Binding port 0 and closing it at once yields a port with nothing listening, so the
		// check's connection is refused; the agent reports that as no answer and the app shows it
		// as a time-out.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("umeng.update.url", "http://127.0.0.1:" + s.getLocalPort() + "/update.json");
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		// Cleared so that a later test doesn't reach a server this test has stopped.
		System.clearProperty("umeng.update.url");
	}

	private ActivitySetting checkFromSettings() throws Exception {
		tap(home, R.id.iv_setting);
		ActivitySetting setting = next(ActivitySetting.class);
		tap(setting, R.id.tv_update);
		// The progress dialog shows while the check runs; once it closes, the answer has arrived
		// and its toast or dialog follows.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在检查应用版本", ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());
		waitFor(() -> !progress.isShowing());
		return setting;
	}

	@Test
	public void settingsShowsNewerVersion() throws Exception {
		// The tests expect 1 to count as not newer and 2 as newer, which holds when the app's own
		// versionCode is 1.
		serve(2);
		checkFromSettings();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.getTitle().toString().contains("1.2"));
		assertEquals("修复问题", dialog.getMessage().toString());
		// The positive button starts a view intent for the document's path, and that intent
		// becomes the next started activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("http://127.0.0.1/app.apk", shadowOf(home.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsSaysLatestOrTimeoutAndGoesBack() throws Exception {
		serve(1);
		checkFromSettings();
		waitFor(() -> "您已经是最新版本了".equals(toast()));
		// The server from serve(1) keeps running; only the property now points at a port with
		// nothing listening.
		serveNothing();
		ActivitySetting setting = checkFromSettings();
		waitFor(() -> "检查最新版本超时".equals(toast()));
		tap(setting, R.id.bt_back);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void homePopsUpOnlyForNewerVersion() throws Exception {
		serve(1);
		Robolectric.buildActivity(ActivityMain.class).setup();
		// When the version is not newer, nothing appears to wait for, so the sleep gives the
		// background fetch time and settle then runs what it posted.
		Thread.sleep(500);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// stop() stops only the server held in the field, so the first one is stopped here before
		// serve replaces it.
		server.stop(0);
		serve(3);
		Robolectric.buildActivity(ActivityMain.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.3"));
	}

	@Test
	public void remindDialogOkRunsCallbackAndMustCancelFinishes() {
		AtomicBoolean ran = new AtomicBoolean();
		// The last argument is a string flag: "false" gives an optional update, while "true"
		// (below) gives a required one whose cancel button reads 退出 and finishes the activity that
		// showed it.
		DialogRemindUpdate.Show(home, v -> ran.set(true), "有新版本", "false");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("有新版本", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(R.id.bt_ok).performClick();
		assertTrue(ran.get());
		assertFalse(d.isShowing());
		DialogRemindUpdate.Show(home, null, "必须更新", "true");
		d = ShadowDialog.getLatestDialog();
		assertEquals("退出", ((Button) d.findViewById(R.id.bt_cancel)).getText().toString());
		d.findViewById(R.id.bt_cancel).performClick();
		assertFalse(d.isShowing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void downloadDialogShowsProgressAndCancels() {
		AtomicBoolean cancelled = new AtomicBoolean();
		DialogUpdating.Show(home, v -> cancelled.set(true));
		Dialog d = ShadowDialog.getLatestDialog();
		// onUpdate and dismiss are static and take no dialog, yet they act on the one that Show
		// opened.
		DialogUpdating.onUpdate(45);
		assertEquals(45, ((ProgressBar) d.findViewById(R.id.pb_download)).getProgress());
		assertEquals("正在下载 45%", ((TextView) d.findViewById(R.id.tv_progress)).getText().toString());
		d.findViewById(R.id.bt_cancel).performClick();
		assertTrue(cancelled.get());
		assertFalse(d.isShowing());
		// A null cancel callback is accepted here, and this dialog is closed through the static
		// dismiss instead of its button.
		DialogUpdating.Show(home, null);
		d = ShadowDialog.getLatestDialog();
		DialogUpdating.dismiss();
		assertFalse(d.isShowing());
	}

	@Test
	public void loadingDialogHidesEmptyMessage() {
		// An empty message must hide the message line rather than show a blank one.
		RollProgressDialog.showNetDialog(home, "");
		// Queued main-thread work runs before the dialog is looked up and checked.
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.tv_message).getVisibility());
		RollProgressDialog.dismissNetDialog(home);
		assertFalse(d.isShowing());
	}
}
