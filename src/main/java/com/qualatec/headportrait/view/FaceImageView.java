/*
 * Outlines each detected face with a green square drawn over the image; setImageBitmap keeps the
 * bitmap whose width maps face coordinates to view pixels, and setFaces stores the faces and
 * redraws.
 */
package com.qualatec.headportrait.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector.Face;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FaceImageView extends ImageView {

	Bitmap bm;

	public FaceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	Face[] faces;

	public void setFaces(Face[] faces) {
		this.faces = faces;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (faces != null) {
			for (Face f : faces) {
				if (f == null) {
					continue;
				}
				RectF r = new RectF();
				PointF pf = new PointF();
				Paint paint = new Paint();
				paint.setColor(Color.GREEN);
				paint.setStyle(Paint.Style.STROKE);
				f.getMidPoint(pf);

				// The view-to-bitmap width ratio scales both axes, so a bitmap must be set before
				// non-null faces are drawn.
				int bw = bm.getWidth();
				int w = this.getWidth();
				Float scale = w * 1.0f / bw;
				// Each side is truncated to int before scaling: a bitmap 400 wide in an 800 view
				// gives scale 2, so midpoint x 100.7 and eye distance 30 give left 70*2=140.
				r.left = (int) (pf.x - f.eyesDistance()) * scale;
				r.right = (int) (pf.x + f.eyesDistance()) * scale;
				r.top = (int) (pf.y - f.eyesDistance()) * scale;
				r.bottom = (int) (pf.y + f.eyesDistance()) * scale;

				canvas.drawRect(r, paint);
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bm = bm;
	}
}
