/*
 * Thumbnail that loads an image file through Universal Image Loader when drawn, and opens
 * ActivityPictrue for that file on click. setImageFile stores the file and clears the drawn flag.
 * The next draw starts the load, and only a completed load sets the flag and the item background.
 */
package com.qualatec.headportrait.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.qualatec.headportrait.ActivityPictrue;
import com.qualatec.headportrait.BaseApplication;
import com.qualatec.headportrait.R;

import java.io.File;

public class HeadIconImageView extends ImageView {
	/** 是否已经画了 **/
	private boolean drawed;
	private File file;

	public HeadIconImageView(Context context) {
		this(context,null);
	}

	public HeadIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Clears any background; a background is set only after the image loads.
		setBackgroundResource(0);
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// drawed turns true only on completion, so a failed or cancelled load is requested again
		// on the next draw, as is each draw while a load is still pending.
		if (file != null && !drawed){
			ImageLoader.getInstance()
					.displayImage("file://" + file.getAbsolutePath(), this,
							BaseApplication.preview_options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}
								
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									HeadIconImageView.this.drawed = true;
									setBackgroundResource(R.drawable.xc_item_bg);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
		}
		super.onDraw(canvas);
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	/**
	 * Does not redraw; loading waits for the view's next draw.
	 */
	public void setImageFile(File comic) {
		this.file = comic;
		drawed = false;
	}

	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Requires setImageFile to have been called first, since the file path is read on
			// click.
			Intent intent = new Intent(getContext(),ActivityPictrue.class);
			intent.putExtra("path", file.getAbsolutePath());
			getContext().startActivity(intent);
		}
	};

	private void init(){
		setOnClickListener(mOnClickListener);
	}
}
