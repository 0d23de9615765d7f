/*
 * A DrawerLayout that consumes every hover event and never intercepts touches from its children,
 * so each touch stream goes to the child views instead of being taken over by the layout.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**屏蔽悬停事件和触摸拦截的DrawerLayout
 */

public class CustomDrawerLayout extends DrawerLayout {

	public CustomDrawerLayout(Context context) {
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		// Returning true marks each hover event as handled at this level.
		return true;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
