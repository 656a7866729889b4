/*
 * Robolectric tests of the photo path. They cover capturing through PhotoCamera, picking from a
 * gallery, choosing a gender, composing the result in a template, and where saved and temporary
 * files go. Pictures are compared by statistics, not exactly: difference averages grey-level gaps
 * on a 4-pixel grid, far thresholds an RGB distance, and assertFaceFillsWindow probes two rows of
 * the drawn result. The system property camera.photo names the file every capture returns; tests
 * that need another photo write it with save and repoint the property before shooting.
 */
package com.qualatec.headportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qualatec.headportrait.bean.HeadIcons;
import com.qualatec.headportrait.util.FileUtil;
import com.qualatec.headportrait.view.CameraPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoTest extends AppTest {

	/**
	 * Decodes the current camera.photo file on each call, so it follows a test's change to the
	 * property.
	 */
	private static Bitmap photo() {
		return BitmapFactory.decodeFile(System.getProperty("camera.photo"));
	}

	private static Bitmap shown(View v) {
		// Renders the view at its laid-out size; zero width or height would make createBitmap
		// throw.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	/** Mean difference of the two pictures' grey levels, the second scaled to the first. */
	private static double difference(Bitmap a, Bitmap b) {
		b = Bitmap.createScaledBitmap(b, a.getWidth(), a.getHeight(), true);
		double sum = 0;
		for (int y = 0; y < a.getHeight(); y += 4)
			for (int x = 0; x < a.getWidth(); x += 4)
				sum += Math.abs(grey(a.getPixel(x, y)) - grey(b.getPixel(x, y)));
		// The divisor counts the grid samples; for a 480×640 picture it is 480/4*640/4 = 19,200,
		// so the result is an average grey gap from 0 to 255.
		return sum / (a.getWidth() / 4 * a.getHeight() / 4);
	}

	private static int grey(int c) {
		// Plain average of the three channels, from 0 to 255; alpha is ignored.
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}

	private static boolean far(int c, int from) {
		// Manhattan RGB distance above 60: against white, (200,200,200) gives 165 and counts as
		// far, while (240,240,240) gives 45 and does not.
		return Math.abs(Color.red(c) - Color.red(from)) + Math.abs(Color.green(c) - Color.green(from))
				+ Math.abs(Color.blue(c) - Color.blue(from)) > 60;
	}

	/**
	 * The result screen shows the photo, not white nor the template, just inside the top edge of
	 * the template's window (found in its art, down the middle) and in the lower part of the face
	 * square (d wide, centred in the rect from itu_y0 - 30 to itu_y1 + 4d/5).
	 */
	private static void assertFaceFillsWindow(ActivityResult result, HeadIcons.HeadIcon icon) throws Exception {
		// Column 240 is the middle of the 480-wide frame that the 480×800 scaling below assumes
		// for the template art.
		Bitmap art = BitmapFactory.decodeStream(result.getAssets().open(icon.image));
		// Scans down the middle column, first past the transparent top, then past the opaque
		// frame, so top ends at the first row of the window.
		int top = 0;
		while (Color.alpha(art.getPixel(240, top)) < 255)
			top++;
		while (Color.alpha(art.getPixel(240, top)) == 255)
			top++;
		int d = icon.itu_x1 - icon.itu_x0;
		// Centres a d-tall square in the rect from itu_y0-30 to itu_y1+4d/5; with itu_y0=100,
		// itu_y1=200 and d=150, the rect is 70 to 320, so faceTop = 70 + (250-150)/2 = 120.
		int faceTop = icon.itu_y0 - 30 + (icon.itu_y1 + 4 * d / 5 - icon.itu_y0 + 30 - d) / 2;
		View head = result.findViewById(R.id.iv_head);
		Bitmap bm = shown(head);
		// The template colour comes from the middle column at 90% height, where the template tests
		// find the body colour.
		int template = bm.getPixel(head.getWidth() / 2, head.getHeight() * 9 / 10);
		// The 480×800 art is fitted into the view with its aspect kept and centred vertically, so
		// art row r is drawn at (height-800s)/2 + r*s; for example, a 480×1000 view gives s=1 and
		// an offset of 100.
		float s = Math.min(head.getWidth() / 480f, head.getHeight() / 800f);
		// The first probe is a tenth of d below the window's top; the second is a tenth of d above
		// the face square's bottom.
		for (int row : new int[] { top + d / 10, faceTop + d - d / 10 }) {
			int c = bm.getPixel(head.getWidth() / 2, (int) ((head.getHeight() - 800 * s) / 2 + row * s));
			// Photo content must differ from both white and the template's colour.
			assertTrue(icon.name + ": the photo at row " + row, far(c, Color.WHITE) && far(c, template));
		}
	}

	private static String save(Bitmap bm, String name) throws Exception {
		// Writes into the cache directory of a bare Activity that is built without setup, so no
		// app screen starts.
		File f = new File(home().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f.getPath();
	}

	/** The display orientation of the camera that the capture screen previews. */
	private static int previewTurn(ActivityCapture capture) {
		// Reads ActivityCapture's private mCamera by reflection and returns the display
		// orientation last set on its shadow.
		return shadowOf((Camera) ReflectionHelpers.getField(capture, "mCamera")).getDisplayOrientation();
	}

	private static Activity home() {
		return Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void captureShowsPreviewSwitchesCamerasShootsAndGoesBack() throws Exception {
		// Capture opens camera 1 first and the switch button opens camera 0; CameraPreview turns
		// both previews by 90 degrees.
		ActivityCapture capture = capture();
		FrameLayout fl = (FrameLayout) capture.findViewById(R.id.fl_camera);
		assertTrue(fl.getChildAt(0) instanceof CameraPreview);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, previewTurn(capture));
		tap(capture, R.id.bt_direct);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, previewTurn(capture));
		// PhotoCamera returns the photo rotated as its sensor would; the gender screen must show
		// it at the original width and within an average of 10 grey levels.
		ActivityGender gender = shoot(capture);
		Bitmap shown = ((BitmapDrawable) ((ImageView) gender.findViewById(R.id.iv_result)).getDrawable()).getBitmap();
		assertEquals(photo().getWidth(), shown.getWidth());
		assertTrue(difference(photo(), shown) < 10);
		ActivityCapture again = capture();
		tap(again, R.id.bt_back);
		assertTrue(again.isFinishing());
		// The flag lasts only for this test, because PhotoCamera.install clears it in startApp.
		PhotoCamera.busy = true; // another app holds the cameras: capturing does nothing
		ActivityCapture busy = capture();
		tap(busy, R.id.bt_capture);
		// No picture arrives, so the capture screen stays open.
		assertFalse(busy.isFinishing());
	}

	@Test
	public void widePhotoIsTurnedUprightAndScaledTo640() throws Exception {
		// A 900-wide photo is scaled to 640 wide: the saved file must be 640×853 (640*1200/900
		// with integer division) and still look like the input.
		Bitmap wide = Bitmap.createScaledBitmap(photo(), 900, 1200, true);
		// PhotoCamera now returns this file; startApp sets the property again for the next test.
		System.setProperty("camera.photo", save(wide, "wide.jpg"));
		ActivityGender gender = shoot(capture());
		Bitmap saved = BitmapFactory.decodeFile(gender.getIntent().getStringExtra("path"));
		assertEquals(640, saved.getWidth());
		assertEquals(640 * 1200 / 900, saved.getHeight());
		assertTrue(difference(wide, saved) < 10);
	}

	@Test
	public void galleryPickShowsThatPicture() throws Exception {
		// Registers GalleryProvider so a content URI under its authority resolves to a file path.
		Robolectric.setupContentProvider(GalleryProvider.class, GalleryProvider.AUTHORITY);
		ActivityCapture capture = capture();
		tap(capture, R.id.bt_choice);
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		String path = System.getProperty("camera.photo");
		// Acts as the picker returning RESULT_OK with a content URI whose DATA column is the
		// photo's path.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.uriOf(path)));
		settle();
		ActivityGender gender = next(ActivityGender.class);
		assertEquals(path, gender.getIntent().getStringExtra("path"));
		assertNotNull(((ImageView) gender.findViewById(R.id.iv_result)).getDrawable());
		// a file manager hands a file: URI, which no provider answers
		capture = capture();
		tap(capture, R.id.bt_choice);
		pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		settle();
		// Either kind of URI must reach the gender screen as the same plain file path.
		assertEquals(path, next(ActivityGender.class).getIntent().getStringExtra("path"));
	}

	@Test
	public void genderPassesTypeAndBackReopensCapture() throws Exception {
		ActivityGender gender = shoot(capture());
		tap(gender, R.id.iv_girl);
		Intent girl = shadowOf(gender).getNextStartedActivity();
		// The girl button sends type 1 and the boy button type 0, each in the "type" extra.
		assertEquals(1, girl.getIntExtra("type", -1));
		tap(gender, R.id.iv_boy);
		assertEquals(0, shadowOf(gender).getNextStartedActivity().getIntExtra("type", -1));
		// Both the back button and the system back key start capture again.
		tap(gender, R.id.bt_back);
		assertEquals(ActivityCapture.class.getName(), shadowOf(gender).getNextStartedActivity().getComponent().getClassName());
		gender.onBackPressed();
		assertEquals(ActivityCapture.class.getName(), shadowOf(gender).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultSetsFaceInTemplateSwitchesDragsSavesAndShares() throws Exception {
		// result() waits until the drawing dialog closes, so the template and the face are
		// composed by now.
		ActivityResult result = result(R.id.iv_girl);
		assertTrue(result.headIcons.get(0).name.startsWith("girl"));
		Gallery strip = (Gallery) result.findViewById(R.id.gl_persons);
		assertEquals(4, strip.getAdapter().getCount());
		View head = result.findViewById(R.id.iv_head);
		Bitmap before = shown(head);
		int body = before.getPixel(head.getWidth() / 2, head.getHeight() * 9 / 10);
		// The pixel at 90% height in the middle is template body; a pink template has more red
		// than blue.
		assertTrue("a girl's template is pink", Color.red(body) > Color.blue(body));
		assertFaceFillsWindow(result, result.headIcons.get(strip.getSelectedItemPosition()));
		// Clicking position 3 selects the fourth template: its strip cell gets the checked
		// background, the first cell the unchecked one, and the body colour changes.
		strip.performItemClick(strip.getChildAt(0), 3, 3);
		settle();
		Bitmap switched = shown(head);
		assertEquals(R.drawable.person_bg_checked, shadowOf(strip.getAdapter().getView(3, null, strip).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.person_bg_unchecked, shadowOf(strip.getAdapter().getView(0, null, strip).getBackground()).getCreatedFromResId());
		assertNotEquals(switched.getPixel(head.getWidth() / 2, head.getHeight() * 9 / 10), body);
		// Drags from 30% height in the middle, 80 px right and down in two moves; the drawn
		// picture must change by more than 1 grey level on average.
		int cx = head.getWidth() / 2, cy = head.getHeight() * 3 / 10;
		long t = SystemClock.uptimeMillis();
		head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + 40, cy + 40, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, cx + 80, cy + 80, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, cx + 80, cy + 80, 0));
		assertTrue(difference(switched, shown(head)) > 1);

		// Saving writes one file into the album folder, and it must match the screen within an
		// average of 10 grey levels.
		tap(result, R.id.tv_save);
		assertEquals("已保存至表情相册", toast());
		File[] album = FileUtil.getOutSaveImageFiles(result);
		assertEquals(1, album.length);
		assertTrue(difference(shown(head), BitmapFactory.decodeFile(album[0].getPath())) < 10);
		// Share opens the share screen with the path of an image file that exists.
		tap(result, R.id.tv_share);
		Intent share = shadowOf(result).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		assertTrue(new File(share.getStringExtra("path")).exists());
		tap(result, R.id.bt_back);
		assertEquals(ActivityCapture.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// The home button finishes the result screen.
		tap(result, R.id.bt_home);
		assertTrue(result.isFinishing());
	}

	@Test
	public void boysTemplateForBoy() throws Exception {
		ActivityResult result = result(R.id.iv_boy);
		assertTrue(result.headIcons.get(0).name.startsWith("boy"));
		View head = result.findViewById(R.id.iv_head);
		int body = shown(head).getPixel(head.getWidth() / 2, head.getHeight() * 9 / 10);
		assertTrue("a boy's template is blue", Color.blue(body) > Color.red(body));
		Gallery strip = (Gallery) result.findViewById(R.id.gl_persons);
		assertFaceFillsWindow(result, result.headIcons.get(strip.getSelectedItemPosition()));
		// Every boy template must show the photo in its window, not only the one selected first.
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			// The position argument picks template i; the view passed is just the strip's first
			// child.
			strip.performItemClick(strip.getChildAt(0), i, i);
			settle();
			assertFaceFillsWindow(result, result.headIcons.get(i));
		}
	}

	@Test
	public void noFaceSendsBackToCapture() throws Exception {
		// A uniform grey 300×400 picture has no face, so the result screen shows the no-face
		// toast, finishes and reopens capture.
		Bitmap blank = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.GRAY);
		System.setProperty("camera.photo", save(blank, "blank.jpg"));
		ActivityResult result = result(R.id.iv_boy);
		assertEquals("没有成功检测到人脸，请重拍！", toast());
		assertTrue(result.isFinishing());
		next(ActivityCapture.class);
	}

	@Test
	public void albumListsSavedPicturesOnly() throws Exception {
		// The three temporary files go into the external cache, so only the file from
		// getOutSaveImageFile, in the pictures folder, appears in the album.
		for (File f : new File[] { FileUtil.getTmpImageFile(home), FileUtil.getTmpResultImageFile(home),
				FileUtil.getTmpShareImageFile(home) }) {
			// createNewFile doesn't create missing directories, so the cache folder is made first.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		File saved = FileUtil.getOutSaveImageFile(home);
		saved.createNewFile();
		File[] album = FileUtil.getOutSaveImageFiles(home);
		assertEquals(1, album.length);
		assertEquals(saved, album[0]);
	}
}
