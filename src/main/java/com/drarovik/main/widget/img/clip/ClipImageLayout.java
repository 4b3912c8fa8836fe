/*
 * Keeps one Matrix mapping bitmap pixels to view coordinates and a square frame centred in the
 * view. fit() resets the matrix so the image covers the frame, pinch zoom and one-finger drags
 * change it, and after each change applyMatrix pushes it back so the frame stays covered before
 * showing it. clip() maps the frame through the inverse matrix into bitmap pixels and copies that
 * region.
 */
package com.drarovik.main.widget.img.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar cropper: shows the image under a square frame; the image can be moved and zoomed, and
 * clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	/**
	 * Empty until the first onSizeChanged; while empty, fit leaves the identity matrix and clip
	 * falls back to a centred square.
	 */
	private final RectF frame = new RectF();
	private final int padding;
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	private float lastX, lastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float s = detector.getScaleFactor();
				// Scales about the fingers' focus point; a zoom-out that would uncover the frame
				// is pushed back up by applyMatrix.
				matrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		// fit runs both here and in onSizeChanged, so the image and the view size may arrive in
		// either order.
		fit();
	}

	/** The part of the image inside the frame. */
	public Bitmap clip() {
		if (bitmap == null)
			return null;
		RectF src = new RectF(frame);
		Matrix inverse = new Matrix();
		if (frame.isEmpty() || !matrix.invert(inverse)) {
			// not laid out: the centred square of the image
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// E.g. a 40x30 bitmap gives size 30 and the square from 5,0 to 35,30.
			src.set((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
					(bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
		} else {
			inverse.mapRect(src);
		}
		Rect r = new Rect();
		src.round(r);
		// intersect trims r to the bitmap in place and fails when they do not overlap, which gives
		// null.
		if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
			return null;
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// E.g. a 1080x1920 view with a padding of 60 (20 dp at density 3) gives a 960 px square
		// from 60,480 to 1020,1440.
		float size = Math.min(w, h) - 2 * padding;
		frame.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		fit();
	}

	/** Scales the image to cover the frame, centred on it. */
	private void fit() {
		matrix.reset();
		if (bitmap != null && !frame.isEmpty()) {
			// The larger ratio makes both sides reach the frame; e.g. a 40x30 bitmap in a 960
			// square centred at x 540 scales by 32 to 1280x960, and its left edge lands at -100,
			// 160 px beyond the frame's left side.
			float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
			matrix.postScale(scale, scale);
			matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
					frame.centerY() - bitmap.getHeight() * scale / 2);
		}
		applyMatrix();
	}

	/** Keeps the frame covered by the image, then shows it. */
	private void applyMatrix() {
		if (bitmap != null && !frame.isEmpty()) {
			RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(img);
			// Scales up about the frame centre when either side falls short, then maps the image
			// again for the edge checks.
			if (img.width() < frame.width() || img.height() < frame.height()) {
				float s = Math.max(frame.width() / img.width(), frame.height() / img.height());
				matrix.postScale(s, s, frame.centerX(), frame.centerY());
				img.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				matrix.mapRect(img);
			}
			float dx = 0, dy = 0;
			// After the scale step the image is at least as wide and tall as the frame, so at most
			// one side per axis can show a gap; e.g. an image left edge at 100 with the frame left
			// at 60 gives dx -40.
			if (img.left > frame.left)
				dx = frame.left - img.left;
			else if (img.right < frame.right)
				dx = frame.right - img.right;
			if (img.top > frame.top)
				dy = frame.top - img.top;
			else if (img.bottom < frame.bottom)
				dy = frame.bottom - img.bottom;
			matrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every gesture goes to this layout; the child views never receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
				matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				applyMatrix();
			}
			// Updated on every move, even during a pinch, so the next pan starts from the current
			// finger position without a jump.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		}
		return true;
	}

	/** Darkens what is outside the frame and outlines the frame. */
	private class FrameView extends View {
		private final Paint shade = new Paint();
		private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

		FrameView(Context context) {
			super(context);
			shade.setColor(0xaa000000);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			// Four strips around the frame, then its outline 1 dp wide.
			canvas.drawRect(0, 0, w, frame.top, shade);
			canvas.drawRect(0, frame.bottom, w, h, shade);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, shade);
			canvas.drawRect(frame, border);
		}
	}
}
