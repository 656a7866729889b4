/*
 * Lists saved pictures as pages of six in a ViewPager, with one indicator dot per page, and lets
 * the user delete them. onCreate wires the back and edit buttons and then calls refresh. refresh
 * reloads the file list and rebuilds every page through getPicsPage. Each successful delete calls
 * refresh again. The items list, the indicator row ll_pages and the edit flag are shared between
 * refresh, getPicsPage and the edit button.
 */
package com.qualatec.headportrait;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.headportrait.util.FileUtil;
import com.qualatec.headportrait.view.HeadIconItem;
import com.qualatec.headportrait.view.ViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class ActivityPictrues extends BaseActivity {

	private GridView gv_pics;
	private LinearLayout ll_pages;
	/**
	 * Edit mode, toggled by the edit button; refresh reads it so that rebuilt items get the same
	 * showDelete call again.
	 */
	private boolean edit = false;
	private ViewPager vp_pics;
	private File[] files = new File[] {};
	ArrayList<HeadIconItem> items = new ArrayList<HeadIconItem>();
	private ArrayList<View> views = new ArrayList<View>();
	private BaseAdapter adapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(ActivityPictrues.this,
						R.layout.head_xc_item, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pic);
			iv.setImageURI(Uri.fromFile(files[position]));
			return convertView;
		}
		public long getItemId(int position) {
			return position;
		}
		public Object getItem(int position) {
			return position;
		}
		public int getCount() {
			return files.length;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_pictrues);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!edit) {
					edit = true;
					v.setBackgroundResource(R.drawable.xc_edit_commit);
				} else {
					edit = false;
					v.setBackgroundResource(R.drawable.xc_edit);
				}
				// Calls showDelete on every current item in both directions of the toggle; only
				// the button background differs between the two states.
				for (HeadIconItem item : items)
					item.showDelete();
			}
		});
		ll_pages = (LinearLayout) findViewById(R.id.ll_pages);
		refresh();
	}
	
	private void refresh() {
		// Everything is rebuilt from disk, so pages, items and indicator dots are cleared first;
		// getPicsPage appends to items and ll_pages and would otherwise duplicate them.
		views.clear();
		files = FileUtil.getOutSaveImageFiles(this);
		// A null listing is treated as no pictures, so the length arithmetic below still works.
		if (files == null) {
			files = new File[] {};
		}
		items.clear();
		ll_pages.removeAllViews();
		vp_pics = ((ViewPager) findViewById(R.id.vp_pics));
		vp_pics.setAdapter(null);
		// six pictures per page
		for (int i = 0; i < files.length / 6; i++) {
			View v = getPicsPage(files, i * 6, 6);
			views.add(v);
		}
		// Leftover pictures form one last partial page. With 14 files, full pages start at 0 and
		// 6, then 14 % 6 = 2 files start at index 12.
		if (files.length % 6 > 0) {
			View v = getPicsPage(files, files.length - files.length % 6,
					files.length % 6);
			views.add(v);
		}
		// With no pages at all, the empty-state view is shown, and tapping it opens the capture
		// screen and closes this one.
		if(views.size()==0){
			View v=findViewById(R.id.iv_none);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ActivityPictrues.this,ActivityCapture.class));
					finish();
				}
			});
		}
		vp_pics.setAdapter(new ViewPagerAdapter(views));
		vp_pics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Dots were added one per page in page order, so child i belongs to page i and
				// only that child stays selected.
				for(int i=0;i<ll_pages.getChildCount();i++){
					View v=ll_pages.getChildAt(i);
					v.setSelected(false);
					if(i==position)
					v.setSelected(true);
				}
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Rebuilding always returns to the first page and selects its dot when one exists.
		vp_pics.setCurrentItem(0);
		View v=ll_pages.getChildAt(0);
		if(v!=null)
			v.setSelected(true);
		if (edit) {
			for (HeadIconItem item : items)
				item.showDelete();
		}
	}

	private View getPicsPage(File[] files, int start, int count) {
		View v = View.inflate(this, R.layout.head_xc_page, null);
		// Fills slots 0 to count-1 of a freshly inflated six-slot page; both the item and its
		// delete button carry the File as tag.
		for (int i = start; i < files.length && (i - start) < count; i++) {
			HeadIconItem item = (HeadIconItem)v.findViewById(getIdByIndex(i - start));
			item.init();
			item.setImageFile(files[i]);
			item.setTag(files[i]);
			ImageView delete = (ImageView) item.findViewById(R.id.iv_delete);
			delete.setTag(files[i]);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					File f = (File) v.getTag();
					// Only a successful delete triggers refresh, which rebuilds all pages and goes
					// back to the first one.
					if (f.delete()) {
						refresh();
					}
				}
			});
			items.add(item);
		}
		// hide the unused slots of the page
		for (int j = 5; j >= 0; j--) {
			if (j >= count) {
				HeadIconItem item = (HeadIconItem) v.findViewById(getIdByIndex(j));
				item.setVisibility(View.INVISIBLE);
			}
		}
		// Adds this page's indicator dot, keeping the dots in step with the pages refresh appends.
		ImageView page = new ImageView(this);
		page.setPadding(4,4,4,4);
		page.setImageResource(R.drawable.share_radio_selector);
		ll_pages.addView(page);
		return v;
	}

	/**
	 * Maps slot index 0-5 to the six item ids of the page layout; any other index falls back to
	 * slot 0, though callers only pass 0-5.
	 */
	private int getIdByIndex(int index) {
		switch (index) {
		case 0:
			return R.id.v_item0;
		case 1:
			return R.id.v_item1;
		case 2:
			return R.id.v_item2;
		case 3:
			return R.id.v_item3;
		case 4:
			return R.id.v_item4;
		case 5:
			return R.id.v_item5;
		default:
			return R.id.v_item0;
		}
	}
	
}
