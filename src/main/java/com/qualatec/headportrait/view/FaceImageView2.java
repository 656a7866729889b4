/*
 * Shows a bitmap inside a crop rectangle, lets the user drag it, and saves the view's current
 * drawing as a PNG. setRect supplies the rectangle, template size and angle. Each draw fits the
 * bitmap to the rectangle's width, centres it vertically, adds the drag offset and records the
 * drawn bounds. Those bounds decide whether a touch starts a drag, which the gesture detector then
 * handles.
 */
package com.qualatec.headportrait.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.qualatec.headportrait.util.Logger;
import com.qualatec.headportrait.util.MathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("DrawAllocation")
public class FaceImageView2 extends ImageView {

	Bitmap bm;// 拖动的bitmap对象
	
	private float scale = 1;// 裁剪框和模板的缩放
	
	private float angle = 0;
	
	/**
	 * Crop rectangle in template coordinates until getRealWH rescales it into view pixels.
	 */
	private Rect rect = new Rect(115, 140, 365, 470);
	int w; // 父view提供的宽度
	int h;// 父view提供的高度
	
	private int wid = 480;
	private int hei = 1150;

	public FaceImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (bm != null) { // 判断数据是否为空
			w = getWidth() - getLeftPaddingOffset() - getRightPaddingOffset();
			h = getHeight() - getTopPaddingOffset() - getBottomPaddingOffset();
			// Rescales only when the template size is 480x800; getRealWH then replaces wid and hei
			// with the fitted size.
			if (wid == 480 && hei == 800) {
				getRealWH();
			}

			int left = rect.left + x;
			int width = rect.width();
			int height = rect.height();
			int top = rect.top + y;
			// Bitmap height at the rectangle's width, keeping the aspect ratio: a 250x330 rect
			// with a 500x400 bitmap gives bheight 200 and topm 65.
			int bheight = (int) (width * 1.0f * bm.getHeight() / bm
					.getWidth());
			int topm = (height - bheight) / 2; 
			top = top + topm; // 居中
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			canvas.drawRGB(255, 255, 255);

			// Rotates about the centre of the drawn bitmap, and back afterwards, so super.onDraw
			// draws unrotated.
			canvas.rotate(angle, (left + left + width) / 2,
					(top + top + bheight) / 2);
			// Kept for isValid as the unrotated drawn bounds.
			drawRect = new Rect(left, top, left + width, top + bheight);
			canvas.drawBitmap(bm, null, drawRect, p);
			Logger.d("itud", "drawRect " + drawRect);
			canvas.rotate(-angle, (left + left + width) / 2,
					(top + top + bheight) / 2);

		}
		super.onDraw(canvas);
	}
	/**
	 * Fits the template into the view by the smaller axis ratio, centres it, and maps rect into
	 * view pixels: a 720x1600 view gives scales 1.5 and 2, so wid 720, hei 1200, dy 200, and rect
	 * left 172, top 410.
	 */
	private void getRealWH() {
		float wscale = w * 1.0f / wid;
		float hscale = h * 1.0f / hei;

		if (wscale > hscale) {// 模板的高要接近裁剪的高
			wid = (int) (wid * hscale);
			hei = h;
			scale = hscale;
		} else {
			hei = (int) (hei * wscale);
			wid = w;
			scale = wscale;
		}
		int dx = (w - wid) / 2;
		int dy = (h - hei) / 2;

		rect.set((int) (rect.left * scale + dx),
				(int) (rect.top * scale + dy),
				(int) (rect.right * scale + dx),
				(int) (rect.bottom * scale + dy));
	}
	int x; // 拖动的bitmap的x偏移
	int y;// 拖动的bitmap的y偏移

	public GestureDetector.OnGestureListener getOnGestureListener() {
		return listener;
	}

	
	boolean valid;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (this.isValid(event)){
				valid = true;
			}else{
				valid = false;
			}
		}
		if (valid){
			detector.onTouchEvent(event);
		}
		return valid;
	}

	GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.d("View", distanceX + "  " + distanceY);
				// distanceX is the last position minus the current one, so subtracting moves the
				// image with the finger; the compound assignment truncates to int at each step.
				x -= distanceX;
				y -= distanceY;
				invalidate();// 重新绘制
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
	};
	GestureDetector detector = new GestureDetector(listener);

	public GestureDetector getDetector(){
		return detector;
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bm = bm;
		invalidate();
	}

	/**
	 * rect becomes the crop rectangle and the hit area until the next draw; width and heigth are
	 * the template size.
	 */
	public void setRect(Rect rect, Rect src, int width, int heigth,float angle) {
		this.rect = rect;
		wid = width;
		hei = heigth;
		this.angle = MathUtils.angle(src.left, src.top, src.right, src.bottom);
		drawRect = rect;
		Logger.d("itud", "angle "+angle+src);
		this.angle = angle;
		invalidate();
	}

	private Rect drawRect;
	/**
	 * Nothing is hit until setRect or a draw has set drawRect. The hit area extends 30 px beyond
	 * the drawn bitmap.
	 */
	public boolean isValid(MotionEvent e) {
		if (drawRect == null) {
			return false;
		}
		Rect r1 = new Rect(drawRect.left - 30, drawRect.top - 30,
				drawRect.right + 30, drawRect.bottom + 30);

		return r1.contains((int) e.getX(), (int) e.getY());
	}
	
	private Bitmap myBitmap;
	private Canvas myCanvas;
	private Bitmap bm_backgroud;
	
	public void drawBackgroud(Bitmap bm) {
		bm_backgroud = bm;
		setImageBitmap(bm_backgroud);
	}
	public void drawBackgroud(int bm) {
		setImageResource(bm);
	}
	private File saveFile;
	public File save(String filePath) {
		// Drops any old cache so the capture reflects the current drawing.
		destroyDrawingCache();
		setDrawingCacheQuality(100);
		setDrawingCacheEnabled(true);
		myBitmap = getDrawingCache();
		saveFile = null;
		FileOutputStream fos;
		try {
			File file = new File(filePath);
			fos = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value has no effect; the stream is closed even
				// if compress throws.
				if(myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)){
					saveFile = file;
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null unless this save succeeded.
		return saveFile;
	}
	/**
	 * Creates an empty file named by the current time in milliseconds inside the app's external
	 * pictures directory, making parent directories first.
	 */
	private File getSaveOutpuStream() throws IOException {
		String filePath = getContext()
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath()
				+ File.separator
				+ System.currentTimeMillis()
				+ ".png";
		File file = new File(filePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		Log.d("View", filePath);
		return file;
	}
}
