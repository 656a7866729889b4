package com.qualatec.headportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Runs the app from its launcher activity and follows the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityMain home;

	@Before
	public void startApp() throws Exception {
		UmengUpdateAgent.setUpdateListener(null); // the agent's listener is static: none from an earlier test
		PhotoCamera.install();
		System.setProperty("camera.photo", new File(getClass().getResource("/face.jpg").toURI()).getPath());
		home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		settle();
	}

	/** Home → 漫画表情 → capture, a photo, the gender and the result screens. */
	protected ActivityCapture capture() {
		tap(home, R.id.iv_mhbq);
		return next(ActivityCapture.class);
	}

	protected ActivityGender shoot(ActivityCapture capture) throws Exception {
		tap(capture, R.id.bt_capture);
		waitFor(() -> capture.isFinishing());
		return next(ActivityGender.class);
	}

	protected ActivityResult result(int button) throws Exception {
		ActivityGender gender = shoot(capture());
		tap(gender, button);
		ActivityResult result = next(ActivityResult.class);
		assertEquals("正在努力画图...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return result;
	}

	/** Runs what the main thread has queued. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 20 s for work on other threads, running the main thread meanwhile. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(50);
			settle();
		}
		assertTrue("timed out", done.call());
	}

	/** Starts the activity that the app asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return a;
	}

	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown());
		v.performClick();
		settle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
