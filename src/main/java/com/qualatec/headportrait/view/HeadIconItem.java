/*
 * List item holding a thumbnail and a delete icon, which forwards its tag and image file to the
 * thumbnail. Children looked up in the constructor may not exist yet, so a global layout listener
 * looks them up again and reapplies the tag on each layout pass.
 */
package com.qualatec.headportrait.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualatec.headportrait.R;

import java.io.File;

public class HeadIconItem extends RelativeLayout {
	/** log tag **/
	public static final String TAG = HeadIconItem.class.getSimpleName();
	private File file;
	// UI声明
	private HeadIconImageView iv_pic;
	private ImageView iv_delete;

	public HeadIconItem(Context context) {
		this(context, null);
	}

	public HeadIconItem(Context ctx, AttributeSet as) {
		super(ctx, as);
		init();
	}

	public void init() {
		iv_pic = (HeadIconImageView) findViewById(R.id.iv_pic);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (iv_pic == null) {
							iv_pic = (HeadIconImageView) findViewById(R.id.iv_pic);
							iv_delete = (ImageView) findViewById(R.id.iv_delete);
						}
						iv_pic.setTag(tag);
					}
				});

	}

	/**
	 * Requires the thumbnail to have been found, either by init or by a layout pass.
	 */
	public void setImageFile(File file) {
		iv_pic.setImageFile(file);
	}

	private Object tag;

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
		if (iv_pic != null) {
			iv_pic.setTag(tag);
		}
		super.setTag(tag);
	}

	/**
	 * Toggles the delete icon between visible and invisible; does nothing before the icon is
	 * found.
	 */
	public void showDelete() {
		if (iv_delete != null) {
			if (iv_delete.getVisibility() != View.VISIBLE) {
				iv_delete.setVisibility(View.VISIBLE);
			} else {
				iv_delete.setVisibility(View.INVISIBLE);
			}
		}
	}
}
