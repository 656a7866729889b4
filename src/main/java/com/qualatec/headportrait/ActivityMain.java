/*
 * Home screen. Each onCreate copies two cascade XML assets to the external storage root and sizes
 * the logo and settings bars from a 640x960 design. It starts a Umeng update check and wires three
 * buttons to the picture list, the capture screen and settings.
 */
package com.qualatec.headportrait;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ActivityMain extends BaseActivity {
	private ImageView iv_setting;
	private ImageView iv_mhbq;
	private ImageView iv_bqxc;

	
	DisplayMetrics metrics;
	private int width;
	private int height;
	/**
	 * Reference design size. logo_h and setting_h start as heights in this design and are rescaled
	 * once per onCreate by screen width. For example, at width 1080 the logo becomes 1080*353/640
	 * = 595 and the settings bar 1080*156/640 = 263.
	 */
	private final int w = 640;
	private final int h = 960;
	private int logo_h = 353;
	private int setting_h = 156;

	private View v_logo;
	private View v_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_main);
		// Runs on every launch, before any layout work, and overwrites earlier copies.
		copyFaceFile2Syste("haarcascade_frontalface_alt2.xml");
		copyFaceFile2Syste("haarcascade_eye.xml");
		metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		logo_h = width * logo_h / w;
		setting_h = width * setting_h / w;
		initView();

		// 友盟自更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(this);
		new Thread() {
			public void run() {
			};
		}.start();
	}

	private void initView() {

		// logo
		v_logo = findViewById(R.id.rl_logo);
		// A new LayoutParams replaces the XML params, so only the width, the computed height and
		// rules added here apply.
		RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, logo_h);
		v_logo.setLayoutParams(lp_logo);

		// margin
		View v_margin = findViewById(R.id.v_margin);
		RelativeLayout.LayoutParams lp_margin = (RelativeLayout.LayoutParams) v_margin
				.getLayoutParams();
		// The margin scales with screen height, not width. For example, height 1920 gives
		// 65*1920/960 = 130.
		lp_margin.height = 65 * height / h;
		v_margin.setLayoutParams(lp_margin);

		// setting
		v_setting = findViewById(R.id.rl_setting);
		RelativeLayout.LayoutParams lp_setting = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, setting_h);
		lp_setting.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		v_setting.setLayoutParams(lp_setting);

		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_mhbq = (ImageView) findViewById(R.id.iv_mhbq);
		iv_bqxc = (ImageView) findViewById(R.id.iv_bqxc);

		iv_bqxc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMain.this,
						ActivityPictrues.class));
			}
		});
		iv_mhbq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMain.this,
						ActivityCapture.class));

			}
		});
		iv_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMain.this,
						ActivitySetting.class));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}

	/**
	 * Copies an asset of the given name to the root of external storage in 1024-byte chunks, until
	 * read returns -1. Any exception is printed and swallowed, so the copy can silently fail.
	 */
	public void copyFaceFile2Syste(String fileName) {
		try {
			InputStream facestream = getAssets().open(fileName);
			File faceFile = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + fileName);
			if (!faceFile.exists()) {
				faceFile.createNewFile();
			}
			// FileOutputStream truncates an existing file, so each call replaces the earlier copy.
			FileOutputStream os = new FileOutputStream(faceFile);
			int length;
			byte[] buffer = new byte[1024];
			while ((length = facestream.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			os.flush();
			os.close();
			facestream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
