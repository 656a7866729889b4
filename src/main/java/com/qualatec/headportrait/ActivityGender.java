/*
 * Shows the image at the "path" extra and lets the user pick one of two types, 0 from iv_boy and 1
 * from iv_girl. Both forward the type and the same path to ActivityResult. The capture screen
 * finishes before starting this one, so the back button and the back key each start a new
 * ActivityCapture.
 */
package com.qualatec.headportrait;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class ActivityGender extends BaseActivity {
	String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_gender);
		path = getIntent().getStringExtra("path");
		// decodeFile returns null for an unreadable or null path, and the ImageView then shows
		// nothing.
		Bitmap bm = BitmapFactory.decodeFile(path);
		ImageView iv_result = (ImageView) findViewById(R.id.iv_result);	
		iv_result.setImageBitmap(bm);
		findViewById(R.id.bt_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(ActivityGender.this,ActivityCapture.class));
				
			}
		});
		findViewById(R.id.iv_boy).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing first means back from ActivityResult does not return here.
				finish();
				Intent intent = new Intent(ActivityGender.this, ActivityResult.class);
				intent.putExtra("type", 0);
				intent.putExtra("path", path);
				startActivity(intent);
			}
		});
		findViewById(R.id.iv_girl).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(ActivityGender.this, ActivityResult.class);
				intent.putExtra("type", 1);
				intent.putExtra("path", path);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this,ActivityCapture.class));
	}

}
