/*
 * Robolectric tests of the album screen. Each test writes PNG files into the app's external
 * pictures folder with saved, then opens the screen through the home screen's album button with
 * album. The tests check paging and its indicator dots, thumbnail colours, hidden unused slots,
 * edit mode with deletion, the empty placeholder and opening one picture. item reads the screen's
 * items list by index, in the same order as the sorted file names.
 */
package com.qualatec.headportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.headportrait.view.HeadIconItem;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AlbumTest extends AppTest {
	/**
	 * There are seven distinct colours, so with up to seven pictures one pixel tells which file a
	 * thumbnail shows; from the eighth on, the index wraps around.
	 */
	private static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
			Color.MAGENTA, Color.BLACK };

	/** Saves pictures into the album, each a solid colour. */
	private File[] saved(int count) throws Exception {
		// This is the folder that FileUtil.getOutSaveImageFiles lists for the album.
		File dir = home.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File[] files = new File[count];
		for (int i = 0; i < count; i++) {
			Bitmap bm = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
			bm.eraseColor(COLOURS[i % COLOURS.length]);
			// The names 1000.png, 1001.png and so on have equal length, so the album's sorted path
			// order matches index i.
			files[i] = new File(dir, (1000 + i) + ".png");
			FileOutputStream out = new FileOutputStream(files[i]);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return files;
	}

	/**
	 * Opens the album the way a user does, so the screen gets the intent the home screen builds.
	 */
	private ActivityPictrues album() {
		tap(home, R.id.iv_bqxc);
		return next(ActivityPictrues.class);
	}

	private static View item(ActivityPictrues album, int i) {
		return album.items.get(i);
	}

	@Test
	public void sevenPicturesMakeTwoPagesWithDotsAndThumbnails() throws Exception {
		// Seven pictures don't fit on one page, since six do in the next test, so the pager needs
		// two pages and two dots.
		saved(7);
		final ActivityPictrues album = album();
		ViewPager pager = (ViewPager) album.findViewById(R.id.vp_pics);
		LinearLayout dots = (LinearLayout) album.findViewById(R.id.ll_pages);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// The first dot starts selected, and changing the page moves the selection.
		assertTrue(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(1);
		// Runs the queued page-change work before the dots are checked.
		settle();
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		assertEquals(View.GONE, album.findViewById(R.id.iv_none).getVisibility());

		assertEquals(7, album.items.size());
		// Each thumbnail is drawn once onto a scratch canvas; waitFor then polls, running the main
		// looper, until each ImageView holds a BitmapDrawable.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		for (HeadIconItem item : album.items) {
			item.findViewById(R.id.iv_pic).draw(canvas);
		}
		for (int i = 0; i < 7; i++) {
			final ImageView pic = (ImageView) item(album, i).findViewById(R.id.iv_pic);
			waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
			// Pixel (5,5) of thumbnail i must be COLOURS[i], which ties item order to file-name
			// order.
			assertEquals(COLOURS[i], ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(5, 5));
		}
	}

	@Test
	public void pagesAreFullThenPartialWithUnusedSlotsHidden() throws Exception {
		saved(6);
		ActivityPictrues album = album();
		assertEquals(1, ((ViewPager) album.findViewById(R.id.vp_pics)).getAdapter().getCount());
		// saved(8) rewrites 1000 to 1005 and adds 1006 and 1007, so the folder now holds eight;
		// the album is opened again to list them.
		saved(8);
		album = album();
		assertEquals(2, ((ViewPager) album.findViewById(R.id.vp_pics)).getAdapter().getCount());
		// An item's grandparent is the page view that holds it.
		View lastPage = (View) item(album, 6).getParent().getParent();
		assertEquals(View.VISIBLE, lastPage.findViewById(R.id.v_item1).getVisibility());
		// With eight pictures, the second page shows slot v_item1 and keeps v_item2 to v_item5
		// invisible, so they still take up layout space.
		for (int id : new int[] { R.id.v_item2, R.id.v_item3, R.id.v_item4, R.id.v_item5 })
			assertEquals(View.INVISIBLE, lastPage.findViewById(id).getVisibility());
	}

	@Test
	public void editShowsDeleteAndDeleteRebuildsInEditMode() throws Exception {
		File[] files = saved(7);
		ActivityPictrues album = album();
		View delete = item(album, 0).findViewById(R.id.iv_delete);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		tap(album, R.id.bt_edit);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// While editing, the edit button's background is the commit drawable; the second tap
		// restores the plain one.
		assertEquals(R.drawable.xc_edit_commit, shadowOf(album.findViewById(R.id.bt_edit).getBackground()).getCreatedFromResId());
		delete.performClick();
		// Deleting removes the file itself, and the screen rebuilds from six pictures on one page.
		assertFalse(files[0].exists());
		assertEquals(6, album.items.size());
		assertEquals(1, ((LinearLayout) album.findViewById(R.id.ll_pages)).getChildCount());
		// The rebuilt first item already shows its delete button, so the rebuild keeps edit mode.
		assertEquals(View.VISIBLE, item(album, 0).findViewById(R.id.iv_delete).getVisibility());
		tap(album, R.id.bt_edit);
		assertEquals(View.INVISIBLE, item(album, 0).findViewById(R.id.iv_delete).getVisibility());
		assertEquals(R.drawable.xc_edit, shadowOf(album.findViewById(R.id.bt_edit).getBackground()).getCreatedFromResId());
	}

	@Test
	public void emptyAlbumPlaceholderOpensCapture() {
		ActivityPictrues album = album();
		tap(album, R.id.iv_none);
		next(ActivityCapture.class);
		assertTrue(album.isFinishing());
	}

	@Test
	public void tappingPictureOpensIt() throws Exception {
		File[] files = saved(2);
		ActivityPictrues album = album();
		item(album, 1).findViewById(R.id.iv_pic).performClick();
		// The single-picture screen gets the tapped file in the "path" extra; item 1 is 1001.png.
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(ActivityPictrue.class.getName(), open.getComponent().getClassName());
		assertEquals(files[1].getPath(), open.getStringExtra("path"));
	}
}
