/*
 * Checks the home screen after start-up. The three buttons must carry their content descriptions,
 * and the first must show a drawable. The two cascade XML files in external storage must equal,
 * byte for byte, those in the host's opencv4 haarcascades directory. Each button must open its own
 * screen.
 */
package com.qualatec.headportrait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HomeTest extends AppTest {

	@Test
	public void startShowsButtonsCopiesCascadesAndOpensEachScreen() throws Exception {
		assertEquals("漫画表情", home.findViewById(R.id.iv_mhbq).getContentDescription());
		assertEquals("表情相册", home.findViewById(R.id.iv_bqxc).getContentDescription());
		assertEquals("设置", home.findViewById(R.id.iv_setting).getContentDescription());
		ImageView logo = (ImageView) home.findViewById(R.id.iv_mhbq);
		assertEquals(true, logo.getDrawable() != null);
		for (String name : new String[] { "haarcascade_frontalface_alt2.xml", "haarcascade_eye.xml" }) {
			// If the host lacks these files under /usr/share/opencv4/haarcascades, readAllBytes
			// throws and the test fails.
			assertArrayEquals(Files.readAllBytes(Paths.get("/usr/share/opencv4/haarcascades", name)),
					Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()));
		}
		// Each tap is matched with next() before the following tap, because next takes the next
		// started activity from the application's queue.
		tap(home, R.id.iv_mhbq);
		next(ActivityCapture.class);
		tap(home, R.id.iv_bqxc);
		next(ActivityPictrues.class);
		tap(home, R.id.iv_setting);
		next(ActivitySetting.class);
	}
}
