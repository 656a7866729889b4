/*
 * Shows the composed face result and lets the user switch head icons, save it, or share it.
 * onCreate shows a progress dialog, wires the buttons, sets up the icon gallery in initPerson, and
 * then starts the Face task. Face runs off the UI thread: it loads the icon list from xy.json and
 * picks a starting icon. It then runs face processing on the captured photo and returns the face
 * bitmap. onPostExecute either sends the user back to capture or applies that bitmap and icon to
 * iv_head. The fields headIcons, icon_index, icon_cr and bm are shared between the task, the
 * gallery adapter and the click handlers.
 */
package com.qualatec.headportrait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.qualatec.headportrait.bean.HeadIcons;
import com.qualatec.headportrait.dialog.RollProgressDialog;
import com.qualatec.headportrait.util.FileUtil;
import com.qualatec.headportrait.util.ToastShow;
import com.qualatec.headportrait.view.FaceImageView2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.siprop.opencv.ImageFun;

public class ActivityResult extends BaseActivity {

	private Context context;

	private HorizontalScrollView scroll_persons;
	private FaceImageView2 iv_head;
	private ImageView iv_person;
	private LinearLayout ll_person_bgs;
	private Gallery gl_persons;
	/**
	 * The head icon currently applied; set by the Face task and by gallery clicks, and read for
	 * its rectangle and angle.
	 */
	private HeadIcons.HeadIcon icon_cr;

	private int type;
	/**
	 * Face bitmap returned by the Face task; reapplied each time another icon is chosen.
	 */
	private Bitmap bm;
	private View current_iv;
	private View v_home, v_back2captrue, v_share, v_save;
	/**
	 * Thumbnail cache for getView, keyed by the icon's image path, so each thumbnail is decoded
	 * from assets only once.
	 */
	private HashMap<String, Bitmap> bmaps = new HashMap<String, Bitmap>();
	/**
	 * Position in headIcons of the selected icon; getView highlights this position.
	 */
	private int icon_index = 0;
	/**
	 * Filled by the Face task from xy.json, with the order depending on the type extra.
	 */
	ArrayList<HeadIcons.HeadIcon> headIcons = new ArrayList<HeadIcons.HeadIcon>();

	BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return headIcons.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HeadIcons.HeadIcon icon = headIcons.get(position);
			View v = View.inflate(ActivityResult.this, R.layout.head_person_item, null);
			ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			try {
				Bitmap bm;
				if (bmaps.containsKey(icon.image))
					bm = bmaps.get(icon.image);
				else {
					bm = BitmapFactory.decodeStream(getAssets().open(icon.thumb));
					bmaps.put(icon.image, bm);
				}
				iv_icon.setImageDrawable(new BitmapDrawable(getResources(), bm));
				iv_icon.setTag(icon);
				// Only the selected position gets the checked backgrounds; changing icon_index
				// takes effect after notifyDataSetChanged re-runs this method.
				if (icon_index == position) {
					iv_icon.setBackgroundResource(R.drawable.person_bg_checked_shade);
					v.setBackgroundResource(R.drawable.person_bg_checked);
				} else {
					iv_icon.setBackgroundResource(R.drawable.person_bg_checked_none);
					v.setBackgroundResource(R.drawable.person_bg_unchecked);
				}
			} catch (Exception e) {
			}
			return v;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_result);
		context = this;
		type = getIntent().getIntExtra("type", 0);
		// The dialog stays up until Face.onPostExecute dismisses it, which happens on both
		// outcomes.
		RollProgressDialog.showNetDialog(ActivityResult.this, false, "正在努力画图...");
		findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context,ActivityCapture.class));
				finish();
			}
		});
		findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityShare.class);
				// The composed image is written to the temporary share file, and the share screen
				// opens with that path only when the file exists.
				File f = iv_head.save(FileUtil.getTmpShareImageFile(context).getAbsolutePath());
				if (f != null && f.exists()) {
					intent.putExtra("path", f.getAbsolutePath());
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the composed image to the save location; the confirmation toast appears
				// only if the file exists afterwards.
				File f = iv_head.save(FileUtil.getOutSaveImageFile(ActivityResult.this).getAbsolutePath());
				if (f != null && f.exists()) {
					ToastShow.ShowLongMessage("已保存至表情相册", context);
				}
			}
		});
		initPerson();
		// initPerson runs first so that iv_head and gl_persons are set up before the task's result
		// arrives.
		new Face().execute(ActivityResult.this);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initPerson() {
		scroll_persons = (HorizontalScrollView) findViewById(R.id.scroll_person);
		ll_person_bgs = (LinearLayout) findViewById(R.id.ll_person_bgs);
		iv_head = (FaceImageView2) findViewById(R.id.iv_head);
		gl_persons = (Gallery) findViewById(R.id.gl_persons);
		gl_persons.setAdapter(adapter);
		gl_persons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					final HeadIcons.HeadIcon i = headIcons.get(position);
					iv_head.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(getAssets().open(i.image))));
					icon_cr = i;
					// Same rectangle derivation as in onPostExecute. With x0=100, y0=200, x1=180,
					// y1=300, d is 80, and the outer rect is (100, 170, 180, 364), since 300 +
					// 4*80/5 = 364 in integer math. The inner rect is the icon's box unchanged.
					int d=icon_cr.itu_x1 - icon_cr.itu_x0;
					iv_head.setRect(new Rect(icon_cr.itu_x0, icon_cr.itu_y0-30, icon_cr.itu_x1, icon_cr.itu_y1+4*d/5), 
							new Rect(icon_cr.itu_x0, icon_cr.itu_y0,icon_cr.itu_x1, icon_cr.itu_y1), 480, 800, icon_cr.angle);
					// The stored face bitmap is reapplied over the new icon; then icon_index and
					// notifyDataSetChanged move the gallery highlight.
					iv_head.setImageBitmap(bm);
					icon_index = position;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void getDrawables() {
		try {
			for (int i = 0; i < headIcons.size(); i++) {
				final HeadIcons.HeadIcon icon = headIcons.get(i);
				View v = View.inflate(this, R.layout.head_person_item, null);
				ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				iv_icon.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(getAssets().open(icon.thumb))));
				iv_icon.setTag(icon);
				iv_icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							HeadIcons.HeadIcon i = (HeadIcons.HeadIcon) v.getTag();
							iv_head.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(getAssets().open(i.image))));
							icon_cr = i;
							int d=icon_cr.itu_x1 - icon_cr.itu_x0;
							iv_head.setRect(new Rect(icon_cr.itu_x0, icon_cr.itu_y0-30, icon_cr.itu_x1, icon_cr.itu_y1+4*d/5), 
									new Rect(icon_cr.itu_x0, icon_cr.itu_y0,icon_cr.itu_x1, icon_cr.itu_y1), 480, 800, icon_cr.angle);
							iv_head.setImageBitmap(bm);
							if (current_iv != null) {
								current_iv.setSelected(false);
								((View) current_iv.getParent()).setSelected(false);
							}
							current_iv = v;
							current_iv.setSelected(true);
							((View) current_iv.getParent()).setSelected(true);
						} catch (Exception e) {
						}
					}
				});
				iv_icon.setSelected(false);
				if (i == 0) {
					iv_icon.setSelected(true);
					v.setSelected(true);
					current_iv = iv_icon;
					iv_head.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(getAssets().open(icon.image))));
				}
				ll_person_bgs.addView(v);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the icon data and runs face processing in the background, then applies the result on
	 * the UI thread in onPostExecute.
	 */
	class Face extends AsyncTask<Activity, Void, Bitmap> {
		protected Bitmap doInBackground(Activity... params) {
			try {
				InputStream input = getAssets().open("xy.json");
				StringBuffer out = new StringBuffer();
				byte[] b = new byte[4096];
				// Reads the asset in 4096-byte chunks until read returns -1, building the JSON
				// text.
				for (int n; (n = input.read(b)) != -1;) {
					out.append(new String(b, 0, n));
				}
				input.close();
				String json = out.toString();
				HeadIcons icons = new Gson().fromJson(json, HeadIcons.class);
				// Type 0 puts list_1 first; any other type puts list_2 first. The random start
				// index is drawn from the leading list only: a size of 5 gives Math.random()*5
				// truncated to 0-4, always inside that list.
				if (type == 0) {
					headIcons.addAll(icons.list_1);
					headIcons.addAll(icons.list_2);
					icon_index = (int) (Math.random() * icons.list_1.size());
				}
				else{
					headIcons.addAll(icons.list_2);
					headIcons.addAll(icons.list_1);
					icon_index = (int) (Math.random() * icons.list_2.size());
				}
				icon_cr = headIcons.get(icon_index);
			} catch (Exception e) {
			}
			Bitmap bm = null;
			String png = getIntent().getStringExtra("path");
			// Two cascade XML paths on external storage, the photo path from the intent, and the
			// temporary output path are passed to ImageFun.face. The output file is decoded only
			// when that call does not return -1; otherwise null is returned.
			String face = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "haarcascade_frontalface_alt2.xml";
			String eye = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "haarcascade_eye.xml";
			String save = FileUtil.getTmpResultImageFile(ActivityResult.this).getAbsolutePath();
			Log.e("Path", face);
			Log.e("Path", png);
			Log.e("Path", save);
			if (ImageFun.face(face, eye, png, save) != -1)
				bm = BitmapFactory.decodeFile(save);
			return bm;
		}
		protected void onPostExecute(Bitmap bm) {
			RollProgressDialog.dismissNetDialog(ActivityResult.this);
			// A null result closes this screen and reopens capture with a toast asking for a
			// retake.
			if (bm == null) {
				finish();
				startActivity(new Intent(ActivityResult.this,ActivityCapture.class));
				ToastShow.ShowLongMessage("没有成功检测到人脸，请重拍！",ActivityResult.this);
			} else {
				// Stores the face bitmap for later icon switches, then applies the preselected
				// icon's rectangles, highlight, gallery position and full image.
				ActivityResult.this.bm = bm;
				int d=icon_cr.itu_x1 - icon_cr.itu_x0;
				iv_head.setRect(new Rect(icon_cr.itu_x0, icon_cr.itu_y0-30, icon_cr.itu_x1, icon_cr.itu_y1+4*d/5), 
						new Rect(icon_cr.itu_x0, icon_cr.itu_y0,icon_cr.itu_x1, icon_cr.itu_y1), 480, 800, icon_cr.angle);
				iv_head.setImageBitmap(bm);
				adapter.notifyDataSetChanged();
				gl_persons.setSelection(icon_index);
				final HeadIcons.HeadIcon i = headIcons.get(icon_index);
				try {
					iv_head.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(getAssets().open(i.image))));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
