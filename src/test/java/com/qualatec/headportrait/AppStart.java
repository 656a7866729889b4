/*
 * Runs the app once under Robolectric. It finds the activity the manifest marks as launcher for
 * this package, builds it with that intent and lets the main looper go idle. It then prints the
 * visible view tree and saves the decor view as a PNG. print walks the views depth-first with
 * two-space indentation and writes only views that have an id, text or a content description.
 */
package com.qualatec.headportrait;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: resolves the launcher activity from the manifest, starts it with the application
 * class, prints the views on screen and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match; with no launcher activity, the list is empty and this
		// throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// The class is loaded by name so the test follows whatever the manifest declares; this
		// cast is the unchecked one the annotation silences.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity a = Robolectric.buildActivity(cls, main).setup().get();
		// Runs the posted main-thread work before the view tree is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		System.out.println("started " + cls.getName() + " (application " + a.getApplication().getClass().getName() + ")");
		print(root, "");
		// Uses the laid-out decor size; a zero width or height would make createBitmap throw.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		// FileOutputStream doesn't create directories, so target/ must already exist under the
		// working directory.
		File png = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png);
	}

	private static void print(View v, String indent) {
		// A view that isn't VISIBLE hides its whole subtree, so nothing beneath it is printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// getId() > 0 skips both View.NO_ID (-1) and 0, which have no resource entry name.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (v.getContentDescription() != null) {
			text += " [" + v.getContentDescription() + "]";
		}
		if (id.length() > 0 || text.length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
