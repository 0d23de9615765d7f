/*
 * Draws solid dividers between RecyclerView rows or columns. getItemOffsets reserves dividerSize
 * pixels below each item for a vertical list, or to its right for a horizontal one, and onDraw
 * fills that strip with the paint's color across the parent's padded width or height.
 */
package com.telnorel.zhg.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 绘制RecyclerView的ItemView之间的分割线
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 分隔线大小
     */
    private int dividerSize;
    private Paint paint;
    /**
     * 绘制方向
     */
    private int orientation = LinearLayoutManager.VERTICAL;

    /**
     * 分割线构造方法
     *  orientation
     *      LinearLayoutManager.VERTICAL表示绘制上下的分隔线;
     *      LinearLayoutManager.HORIZONTAL表示绘制左右的分隔线
     * dividerSize
     *      分隔线大小，单位px
     * dividerColor
     *      分隔线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {

        this.orientation = orientation;
        // Any orientation other than the two LinearLayoutManager constants is refused with an
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        this.dividerSize = (int) TypedValue.applyDimension(this.dividerSize, 1, context.getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The size used for offsets and drawing is the dividerSize argument as given, in pixels.
        this.dividerSize = dividerSize;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the item views, so the strip shows only where the offset leaves a
        // gap.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child whose bottom is 200 with no bottom margin and a 2 px divider gets a
            // rectangle from y 200 to 202, spanning the parent's padded width.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerSize;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical case turned sideways: the strip starts at the child's right edge plus
            // its right margin.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + dividerSize;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * @param outRect     item的矩形边界
     * @param view        ItemView
     * @param parent      RecyclerView
     * @param state       RecyclerView的状态
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last included, gets the extra space, matching onDraw, which draws
            // after each child.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }


}
