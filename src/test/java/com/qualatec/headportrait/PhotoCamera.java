package com.qualatec.headportrait;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Test stand-in for the device's cameras: a back camera (id 0, sensor at 90 degrees) and a front
 * one (id 1, at 270). takePicture hands the JPEG callback the photo file that the system property
 * "camera.photo" names, turned as that camera's sensor delivers it. ShadowCamera's
 * setDisplayOrientation overwrites the camera info's orientation, so the sensor's comes from here.
 * While busy is set, opening fails as it does when another app holds the camera.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
	static boolean busy;

	public static void install() {
		busy = false;
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = sensor(id);
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	@Implementation
	protected static Camera open(int id) {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(id);
	}

	private static int sensor(int id) {
		return id == 0 ? 90 : 270;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		Bitmap photo = BitmapFactory.decodeFile(System.getProperty("camera.photo"));
		Matrix m = new Matrix();
		m.postRotate(360 - sensor(getLastOpenedCameraId()));
		photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		jpeg.onPictureTaken(out.toByteArray(), null);
	}
}
