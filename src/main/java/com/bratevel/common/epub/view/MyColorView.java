/*
 * Draws a red, 3 px stroked rectangle around the view's full bounds when showBorder is true;
 * otherwise it draws nothing beyond the base View.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyColorView extends View {

	private Paint paint;
	private Rect rect;
	private boolean showBorder = false;

	public MyColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		rect = new Rect();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangle is set to the view's size on every resize, so the border follows the view.
		rect.set(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBorder) {
			canvas.drawRect(rect, paint);
		}
	}
}
