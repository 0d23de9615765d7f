/*
 * Implements a 0–100 seek bar drawn from three bitmaps: a track, a filled progress part and a
 * round thumb. layoutRects places the rectangles after a resize or a setProgress call, and
 * moveThumb moves them on touch. Both inset the bar by half the height on each side, so the thumb,
 * which is as wide as the view is tall, stays inside the view. Each change goes to
 * IProgressChange, with flags for whether the user made it and whether the finger is up.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bratevel.epublibrary.R;

public class MySeekBar extends View {

	public interface IProgressChange {
		void onProgressChanged(int value, boolean fromUser, boolean finished);
	}

	private IProgressChange progressListener;

	private int width;
	private int height;
	private int progress = 0;
	private int trackHeight = 15;
	
	/**
	 * touchingThumb is decided on ACTION_DOWN and controls whether moves drag the thumb; released
	 * is passed to the listener as the finished flag.
	 */
	boolean touchingThumb = false;
	boolean released = true;
	
	private Bitmap trackBitmap;
	private Bitmap progressBitmap;
	private Bitmap thumbBitmap;
	
	private Rect trackSrcRect;
	private Rect progressSrcRect;
	private Rect thumbSrcRect;
	
	private Rect trackDestRect;
	private Rect progressDestRect;
	private Rect thumbDestRect;

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.epub_normal_progress_bg);
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.epub_select_progress_bg);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.epub_cercle_bg);
		
		progressSrcRect = new Rect();
		progressSrcRect.right = progressBitmap.getWidth();
		progressSrcRect.bottom = progressBitmap.getHeight();

		trackSrcRect = new Rect();
		trackSrcRect.right = trackBitmap.getWidth();
		trackSrcRect.bottom = trackBitmap.getHeight();
		
		thumbSrcRect = new Rect();
		thumbSrcRect.right = thumbBitmap.getWidth();
		thumbSrcRect.bottom = thumbBitmap.getHeight();

		progressDestRect = new Rect();
		trackDestRect = new Rect();
		thumbDestRect = new Rect();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		layoutRects(w, h);
	}
	private void layoutRects(int w, int h) {
		// For example, with w 400, h 40 and progress 50: the track spans 20 to 380, the progress
		// part ends at 20 + 360 * 50 / 100 = 200, and the thumb covers 180 to 220.
		trackDestRect.left = h / 2;
		trackDestRect.top = h / 2 - trackHeight / 2;
		trackDestRect.right = w - h / 2;
		trackDestRect.bottom = h / 2 + trackHeight / 2;
		
		progressDestRect.left = h / 2;
		progressDestRect.top = h / 2 - trackHeight / 2;
		progressDestRect.right = h / 2 + (w - h) * progress / 100;
		progressDestRect.bottom = h / 2 + trackHeight / 2;

		thumbDestRect.left = progressDestRect.right - h / 2;
		thumbDestRect.right = thumbDestRect.left + h;
		// thumbDestRect.top stays 0, so the thumb spans the full height of the view.
		thumbDestRect.bottom = h;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(trackBitmap, trackSrcRect, trackDestRect, null);
		canvas.drawBitmap(progressBitmap, progressSrcRect, progressDestRect, null);
		canvas.drawBitmap(thumbBitmap, thumbSrcRect, thumbDestRect, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			released = false;
			touchingThumb = isOnThumb(event.getX(), event.getY());
		// ACTION_DOWN falls through into this case, so a press on the thumb also moves it at once.
		case MotionEvent.ACTION_MOVE:
			boolean withinHeight = isWithinHeight(event.getX(), event.getY());
			if (touchingThumb && withinHeight) {
				moveThumb((int) event.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
			released = true;
			// Lifting the finger moves the thumb to the lift position whether or not the drag
			// began on the thumb, and reports finished as true.
			moveThumb((int) event.getX());
			break;
		}
		return true;
	}

	private void moveThumb(int x) {
		if (x > width) {
			x = width;
		}
		if (x < 0) {
			x = 0;
		}
		
		// Progress is computed from the raw x over the full width, while the drawn end is clamped
		// to the inset track: with w 400 and h 40, an x of 10 gives progress 2 but the bar is
		// drawn to 20.
		progress = x * 100 / width;
		if (progressListener != null) {
			progressListener.onProgressChanged(progress, true, released);
		}
		
		if(x<height/2){
			x=height/2;
		}
		if(x>width-height/2){
			x=width-height/2;
		}
	
		progressDestRect.left = height / 2;
		progressDestRect.top = height / 2 - trackHeight / 2;
		progressDestRect.right = x;
		progressDestRect.bottom = height / 2 + trackHeight / 2;

		thumbDestRect.left = progressDestRect.right - height / 2;
		thumbDestRect.right = thumbDestRect.left + height;
		thumbDestRect.bottom = height;
		invalidate();
	}

	private boolean isOnThumb(float x, float y) {
		// The bounds are strict, so a touch exactly on the thumb's edge does not count as on the
		// thumb.
		return x < thumbDestRect.right && x > thumbDestRect.left
				&& y < thumbDestRect.bottom && y > thumbDestRect.top;
	}
	private boolean isWithinHeight(float x, float y) {
		return y < height && y > 0;
	}

	public void setProgress(int value) {
		// Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
		if (value < 0) {
			value = 0;
		}
		if (value > 100) {
			value = 100;
		}
		progress = value;
		// fromUser is false for changes set in code. The listener is told before the bars are
		// laid out again.
		if (progressListener != null) {
			progressListener.onProgressChanged(value, false, released);
		}
		layoutRects(width, height);
	}

	public void setIProgressChange(IProgressChange listener) {
		this.progressListener = listener;
	}
}
