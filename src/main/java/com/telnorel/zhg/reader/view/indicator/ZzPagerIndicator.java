/*
 * Tab strip bound to a ViewPager. setViewPager must be called after the pager has its adapter,
 * because the tabs are built once from the adapter's titles and are not rebuilt. It listens to the
 * pager: the selected page sets the tab text colours, while the scrolled page and its fractional
 * offset slide an underline drawn on top of the children.
 */
package com.telnorel.zhg.reader.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;

//跟随ViewPager的导航栏，每页一个文字tab，下划线随页面滑动
public class ZzPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    //本导航栏的类型：纯文字tab
    private final IndicatorType indicatorType = IndicatorType.TabWithText;

    private ViewPager viewPager;
    private int currentPosition = 0;
    //滑动中的页和偏移，用于画下划线
    private int scrollPosition = 0;
    private float positionOffset = 0;

    private Paint linePaint;
    //设计图上的尺寸，显示时按屏幕适配
    private int lineHeight;
    private int textSize;

    private int selectedColor;
    private int normalColor;

    public ZzPagerIndicator(Context context) {
        this(context, null);
    }

    public ZzPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        selectedColor = getResources().getColor(R.color.orange);
        normalColor = getResources().getColor(R.color.black);
        lineHeight = Utils.adaptSize(context, 4);
        textSize = Utils.adaptSize(context, 30);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Both positions start at the pager's current page, so the colours and the underline are
        // right before any callback arrives.
        currentPosition = scrollPosition = viewPager.getCurrentItem();
        setupTabs();
    }

    //按adapter的页标题生成tab
    private void setupTabs() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentPosition ? selectedColor : normalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // indicatorType is always TabWithText, so in practice only an empty strip skips the
        // underline.
        if (indicatorType != IndicatorType.TabWithText || getChildCount() == 0) {
            return;
        }
        //下划线画在当前tab下面，滑动时向下一个tab移动
        View tab = getChildAt(Math.min(scrollPosition, getChildCount() - 1));
        // The Math.min clamp keeps a page index past the last tab within the children. Example:
        // with tabs 100 px wide, scrollPosition 1 and an offset of 0.5, the line runs from x 150
        // to 250, halfway between the second and third tabs.
        float left = tab.getLeft() + tab.getWidth() * positionOffset;
        // The line is drawn after super.dispatchDraw, so it lies on top of the tabs along the
        // bottom lineHeight pixels.
        canvas.drawRect(left, getHeight() - lineHeight, left + tab.getWidth(), getHeight(), linePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Colours change only when a page is selected, while the underline follows every scroll
        // step.
        updateTabColors();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
