/*
 * A RecyclerView that claims every touch event for itself instead of passing it to its children.
 */
package com.telnorel.zhg.reader.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecycleView extends RecyclerView {
    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean  onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes each gesture to this view's own onTouchEvent, so child rows
        // receive no touches.
        return true;
    }
}
