/*
 * Handles touches on a WebView in one of two modes. Outside drawing mode, ACTION_DOWN records
 * which horizontal third of the screen was pressed, ACTION_UP reports a center or side click, and
 * the WebView still gets every event. In drawing mode every event is consumed and turned into path
 * segments in the newest MyDraw, and onDraw paints all MyDraw paths over the page. setDrawingMode
 * and clearDrawings manage that list.
 */
package com.bratevel.common.epub.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bratevel.common.epub.util.SystemCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView that reports taps as center or side clicks by screen third. In drawing mode it records
 * finger strokes as paths drawn over the content.
 */
public class CustomWebView extends WebView {
	private int viewWidth;
	private boolean centerTouched = false;
	protected float downX;
	protected float downY;
	private OnCustomClickListener clickListener;
	
	private List<MyDraw> drawings;
	private boolean drawingMode;
	private int penColor;
	private float lastX;
	private float lastY;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.drawingMode=false;
		this.drawings=new ArrayList<CustomWebView.MyDraw>();
		init(context);
	}

	public CustomWebView(Context context) {
		super(context);
		this.drawingMode=false;
		this.drawings=new ArrayList<CustomWebView.MyDraw>();
		init(context);
	}
	public CustomWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.drawingMode=false;
		this.drawings=new ArrayList<CustomWebView.MyDraw>();
		init(context);
	}
	private void init(Context context) {
		// The context must be an Activity, because it is cast to get the screen width that splits
		// taps into thirds.
		viewWidth = new SystemCommon().getScreenWidth((Activity) context);
	}

	class MyDraw {
		Path path;
		Paint paint;

		public MyDraw(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		if (drawingMode) {
			float x = event.getX();
			float y = event.getY();

			// 加上滚动偏移量，得到内容中的x,y
			x = x + this.getScrollX();
			y = y + this.getScrollY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPath(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				movePath(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endPath(x, y);
				invalidate();
				break;
			}
		} else {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouchEventACTION_DOWN", "onTouchEventACTION_DOWN");
				downX = event.getX();
				downY = event.getY();
				// With a width of 1080, the center band runs from 360 to 720 inclusive; integer
				// division rounds both bounds down.
				if (downX >= viewWidth / 3 && downX <= (viewWidth * 2 / 3)) {
					centerTouched = true;
					Log.d("onTouchEventACTION_DOWN", "ACTION_DOWNcenter="+String.valueOf(centerTouched));
				} else {
					centerTouched = false;
					Log.d("onTouchEventACTION_DOWN", "ACTION_DOWNcenter="+String.valueOf(centerTouched));
				}
				break;

			case MotionEvent.ACTION_UP:
				// A listener must be set with setOnCustomClickListener before any tap arrives
				// outside drawing mode.
				if (centerTouched) {
					clickListener.onCenterClick();
				} else {
					clickListener.onSideClick();
				}
				break;
			}
			// The WebView still handles the event, so scrolling and links keep working alongside
			// the click callbacks.
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	public OnCustomClickListener setOnCustomClickListener(OnCustomClickListener listener) {
		this.clickListener = listener;
		return clickListener;
	}
	
	
	/**
	 * Each switch-on adds a fresh path with a 12 px round stroke in the given color, and later
	 * strokes go into this newest path. Switching off keeps the existing drawings.
	 */
	public void setDrawingMode(int color,boolean drawingMode) {
		this.drawingMode = drawingMode;
		this.penColor = color;
		if (drawingMode) {
			Path path = new Path();
			Paint paint = new Paint();
			paint.setAntiAlias(true);   
			paint.setDither(true);      
			paint.setColor(color);   
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);   
			paint.setStrokeCap(Paint.Cap.ROUND);    
			paint.setStrokeWidth(12);

			MyDraw myDraw = new MyDraw(path, paint);
			drawings.add(myDraw);
		}
	}

	public void clearDrawings() {
		drawings.clear();
		postInvalidate();
		// An empty path is added again if drawing mode is still on, because strokes are only
		// recorded into the last entry.
		setDrawingMode(penColor, drawingMode);
	}

	public boolean isDrawingMode() {
		return drawingMode;
	}

	private void startPath(float x, float y) {
		if (!drawings.isEmpty()) {
			// Each new touch starts a separate subpath inside the same Path.
			drawings.get(drawings.size() - 1).path.moveTo(x, y);
			
			lastX = x;
			lastY = y;
		}
	}

	private void movePath(float x, float y) {
		if (!drawings.isEmpty()) {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			// Moves under 4 px on both axes are skipped. Each curve uses the last point as its
			// control and the midpoint as its end, which smooths the line.
			if (dx >= 4 || dy >= 4) {
				drawings.get(drawings.size() - 1).path.quadTo(lastX,
						lastY,
						(x + lastX) / 2,
						(y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
		}
	}

	private void endPath(float x, float y) {
		if (!drawings.isEmpty()) {
			// The stroke ends at the last recorded point, not at the position where the finger
			// lifted.
			drawings.get(drawings.size() - 1).path.lineTo(lastX,lastY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paths are drawn after the page content, in list order.
		for (MyDraw myDraw : drawings) {
			canvas.drawPath(myDraw.path, myDraw.paint);
		}
	}
}
