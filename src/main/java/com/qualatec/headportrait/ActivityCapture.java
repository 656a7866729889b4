/*
 * Shows a live camera preview and turns either a new photo or a gallery pick into a file path,
 * which it hands to ActivityGender. The camera is opened in onResume through getCameraInstance. It
 * is released by onPause, the back button, onBackPressed and the switch button, all with the same
 * steps. A shot goes through mPicture: an AsyncTask rotates the JPEG, scales it and writes it to a
 * temp file. A gallery result is resolved by getRealPathFromURI instead. Both paths post the
 * result to mHandle, which finishes this screen and starts ActivityGender with a "path" extra.
 */
package com.qualatec.headportrait;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.qualatec.headportrait.dialog.RollProgressDialog;
import com.qualatec.headportrait.util.FileUtil;
import com.qualatec.headportrait.view.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCapture extends BaseActivity {
	private CameraPreview cp_preview;
	public static final String TAG = ActivityCapture.class.getSimpleName();
	private Camera mCamera;
	private View bt_capture;
	private View bt_direct;
	private FrameLayout fl_camera;
	/**
	 * The switch button flips this id, and onResume forces the back camera when the device reports
	 * at most one camera. The picture callback reads it to choose the rotation.
	 */
	int cameraid = Camera.CameraInfo.CAMERA_FACING_FRONT;// 1 前置
	private boolean captrue = false;

	/**
	 * Built on the main thread as a field, so it handles messages on that thread even when the
	 * AsyncTask posts from the background. msg.obj must be a path String. Finishing first keeps
	 * this screen out of the back stack, which is why ActivityGender starts a fresh capture screen
	 * on back.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(ActivityCapture.this,
					ActivityGender.class);
			intent.putExtra("path", (String) msg.obj);
			finish();
			startActivity(intent);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_capture);
		fl_camera = (FrameLayout) findViewById(R.id.fl_camera);
		bt_capture = findViewById(R.id.bt_capture);
		bt_direct = findViewById(R.id.bt_direct);
		bt_capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCamera.takePicture(null, null, mPicture)的第三个参数是拍照成功后
				// 会调用mPicture的onPictureTaken回调函数
				// Without an opened camera there is nothing to shoot.
				if (mCamera != null) {
					// Blocks a second takePicture while the first capture is still pending.
					bt_capture.setEnabled(false);
					mCamera.takePicture(null, null, mPicture);
				}
			}
		});

		findViewById(R.id.bt_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Release order: stop the preview, drop the preview callback, detach the camera
				// from the view, then release and null it. Other handlers test the null field, so
				// the same camera is never released twice.
				if (mCamera != null) {
					mCamera.stopPreview(); // 停止预览
					mCamera.setPreviewCallback(null);
					cp_preview.setCamera(null);
					mCamera.release(); // imp
					mCamera = null;
				}
				finish();
			}
		});

		bt_direct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					mCamera.stopPreview(); // 停止预览
					mCamera.setPreviewCallback(null);
					cp_preview.setCamera(null);
					mCamera.release(); // imp
					mCamera = null;
				}
				// Back goes to front, and any other id goes to back.
				if (cameraid == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraid = Camera.CameraInfo.CAMERA_FACING_FRONT;// 前置
				} else {
					cameraid = Camera.CameraInfo.CAMERA_FACING_BACK;// 后置
				}
				// Can be null when opening fails. The shutter handler then does nothing, because
				// it tests mCamera.
				mCamera = getCameraInstance(cameraid);

				// 创建一个预览窗口
				cp_preview = new CameraPreview(ActivityCapture.this, mCamera);
				// Clearing the frame first keeps only the new preview view in it.
				fl_camera.removeAllViews();
				fl_camera.addView(cp_preview);

			}
		});

		findViewById(R.id.bt_choice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 100 is the one onActivityResult matches.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mCamera != null) {
			mCamera.stopPreview(); // 停止预览
			mCamera.setPreviewCallback(null);
			cp_preview.setCamera(null);
			mCamera.release(); // imp
			mCamera = null;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// The camera is freed whenever the screen leaves the foreground, and onResume opens it
		// again. While this screen holds it, Camera.open elsewhere fails.
		if (mCamera != null) {
			mCamera.stopPreview(); // 停止预览
			mCamera.setPreviewCallback(null);
			cp_preview.setCamera(null);
			mCamera.release(); // imp
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 只有一个摄像头时使用后置并隐藏切换按钮
		if (Camera.getNumberOfCameras() <= 1) {
			cameraid = Camera.CameraInfo.CAMERA_FACING_BACK;
			bt_direct.setVisibility(View.GONE);
		}

		mCamera = getCameraInstance(cameraid);

		// 创建一个预览窗口
		cp_preview = new CameraPreview(ActivityCapture.this, mCamera);
		fl_camera.removeAllViews();
		fl_camera.addView(cp_preview);

	}

	/**
	 * 此函数用来获取一个Camera
	 * 
	 * @param i 摄像头 id
	 * @return 打开失败时为 null
	 */
	public static Camera getCameraInstance(int i) {
		// Camera.open throws a RuntimeException when the camera is busy or missing. That is caught
		// and logged, so callers get null instead.
		Log.d(TAG, i + " -- id");
		Camera c = null;
		try {
			c = Camera.open(i);
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * 指定存储路径
	 * 
	 * @param name
	 * @return
	 */
	protected File getOutputMediaFile(String name) {
		// Builds the file inside the app-specific Pictures directory on external storage, named by
		// the argument.
		return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath()
				+ File.separator
				+ name);
	}

	/**
	 * 第三个回调函数
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			RollProgressDialog.dismissNetDialog(ActivityCapture.this);
			new AsyncTask<byte[], Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(byte[]... params) {
					// 保存拍照结果，并对bitmap做旋转和缩放处理
					File pictureFile = FileUtil
							.getTmpImageFile(ActivityCapture.this);

					// If the temp file cannot be opened, the task returns null and no path is
					// posted, so the capture screen stays.
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(pictureFile);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}

					// The camera delivers landscape JPEGs, so a 90 or 270 degree turn makes them
					// portrait. For example, 1280x720 turned 90 degrees gives 720x1280. Front
					// images turn 270 degrees, except on products whose name contains the checked
					// substring, which turn 90. Back images always turn 90.
					Matrix matrix = new Matrix();
					/** 处理部分机型的方向不正确问题 **/
					if (cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						if (Build.PRODUCT.toLowerCase().contains("meizu")) {
							matrix.preRotate(90);
						} else {
							matrix.preRotate(270);
						}
					} else {
						matrix.preRotate(90);
					}

					Bitmap bm = BitmapFactory.decodeByteArray(params[0], 0,
							params[0].length);
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), matrix, true);
					// Only images wider than 640 are scaled, keeping the aspect ratio with integer
					// math. For example, 720x1280 becomes 640 by 640*1280/720 = 1137. Multiplying
					// before dividing keeps the height from losing precision.
					if (bm.getWidth() > 640) {
						bm = Bitmap.createScaledBitmap(bm, 640,
								640 * bm.getHeight() / bm.getWidth(), true);
					}

					// The file is written at full JPEG quality and closed before its path is
					// posted, so ActivityGender reads a complete file.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.d(TAG, bm.getWidth() + "  ------  " + bm.getHeight());
					// The path goes to mHandle from the worker thread. Navigation happens on the
					// main thread, before onPostExecute.
					Message msg = new Message();
					msg.obj = pictureFile.getAbsolutePath();
					mHandle.sendMessage(msg);
					return bm;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					RollProgressDialog.dismissNetDialog(ActivityCapture.this);
				}

			}.execute(data);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 100 with a returned Intent posts a path. resultCode is not checked.
		if (data != null && requestCode == 100) {
			Message msg = new Message();
			msg.obj = getRealPathFromURI(data.getData());
			mHandle.sendMessage(msg);
		}
	}

	/**
	 * 通过uri获取文件的绝对路径
	 * 
	 * @param contentUri
	 * @return
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { Media.DATA };
		// managedQuery leaves the cursor to the activity, so it is not closed here.
		// getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
		// column. Only the first row is read. Without a cursor or a row, as for a file: URI, the
		// URI's own path is taken.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return contentUri.getPath();
		}
		int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
		return cursor.getString(column_index);
	}
}
