/*
 * Shows a ListAdapter's item views side by side in one horizontal LinearLayout inside a
 * HorizontalScrollView, with no recycling of views off screen. setAdapter moves the data observer
 * to the new adapter. Every change or invalidation re-runs fillItems, which binds position i to
 * the child at index i.
 */
package com.telnorel.zhg.reader.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把adapter的每个item view从左到右排成一行，可横向滚动；数据变化时重新取item view
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout itemLayout;
    private ListAdapter adapter;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The LinearLayout is the scroll view's only child, and all item views go into it.
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        fillItems();
    }

    //按adapter重建item，已有的view作为convertView复用
    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = itemLayout.getChildAt(i);
            View itemView = adapter.getView(i, convertView, itemLayout);
            // When the adapter returns the view it was given, nothing changes; a different view
            // replaces the old one at index i, or is added there when there was none.
            if (itemView != convertView) {
                if (convertView != null) {
                    itemLayout.removeViewAt(i);
                }
                itemLayout.addView(itemView, i);
            }
        }
        // Drops the leftovers of a larger earlier data set; for example, 5 children and a count of
        // 3 remove children 3 and 4. A null adapter gives a count of 0 and clears them all.
        if (itemLayout.getChildCount() > count) {
            itemLayout.removeViews(count, itemLayout.getChildCount() - count);
        }
    }
}
