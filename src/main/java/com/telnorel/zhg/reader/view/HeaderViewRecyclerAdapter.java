/*
 * Wraps another adapter between fixed header and footer views, translating positions and view
 * types so the wrapped adapter sees only its own range. Header and footer rows get view types
 * counted up from Integer.MIN_VALUE, while wrapped rows keep their own types; onCreateViewHolder
 * tells them apart by comparing against those ranges.
 */
package com.telnorel.zhg.reader.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only the wrapped adapter's class, mapped to 0, which getViewTypeOffset looks up.
     */
    private Map<Class, Integer> viewTypeOffsets;
    private List<View> headerViews;
    private List<View> footerViews;
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Wraps adapter between the given header and footer views. Its view types keep their values
     * (offset 0), so they must not be negative.
     */
    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter, List<View> headerViews, List<View> footerViews) {
        this.wrappedAdapter = adapter;
        this.headerViews = headerViews;
        this.footerViews = footerViews;
        viewTypeOffsets = new HashMap<Class, Integer>();
        viewTypeOffsets.put(adapter.getClass(), 0);
    }

    @Override
    public int getItemViewType(int position) {

        int headerCount = getHeaderCount();
        if (position < headerCount) { // headers consume ViewType Integer.MIN_VALUE + i
            return Integer.MIN_VALUE + position;
        }

        int wrappedItemCount = wrappedAdapter.getItemCount();
        if (position < headerCount + wrappedItemCount) {
            int offset = getViewTypeOffset();
            return offset + wrappedAdapter.getItemViewType(position - headerCount);
        }

        // Footer types start ten above Integer.MIN_VALUE, so header and footer types stay apart
        // while there are at most ten headers. Example: 2 headers, 5 items, 1 footer: position 7
        // gives MIN_VALUE + 10 + 7 - 2 - 5 = MIN_VALUE + 10.
        return Integer.MIN_VALUE + 10 + position - headerCount - wrappedItemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // use ViewType Integer.MIN_VALUE to identify header item
        if (viewType < getHeaderCount() + Integer.MIN_VALUE) {
            return new StaticViewHolder(headerViews.get(viewType - Integer.MIN_VALUE));
        }

        // footer items use ViewType Integer.MIN_VALUE + 10 onward
        if (viewType < getFooterCount() + Integer.MIN_VALUE + 10) {
            // In that example the header test fails, since the type is not below MIN_VALUE + 2,
            // and this test passes, picking footerViews.get(0).
            return new StaticViewHolder(footerViews.get(viewType - Integer.MIN_VALUE - 10));
        }

        // Any remaining type belongs to the wrapped adapter.
        return wrappedAdapter.onCreateViewHolder(parent, viewType - getViewTypeOffset());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only wrapped positions are bound, shifted down by the header count; header and footer
        // rows keep their views as supplied.
        int headerCount = getHeaderCount();
        // no need to bind static views
        if (position < headerCount) {
            return;
        }

        // dispatch positions of wrapped items to the wrapped adapter
        if (position < wrappedAdapter.getItemCount() + headerCount) {
            wrappedAdapter.onBindViewHolder(holder, position - headerCount);
        }
    }

    @Override
    public int getItemCount() {

        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    public int getWrappedItemCount() {

        return wrappedAdapter.getItemCount();
    }

    public int getHeaderCount() {

        return headerViews.size();
    }

    public int getFooterCount() {

        return footerViews.size();
    }

    private int getViewTypeOffset() {

        return viewTypeOffsets.get(wrappedAdapter.getClass());
    }

    private static class StaticViewHolder extends RecyclerView.ViewHolder {

        public StaticViewHolder(View itemView) {

            super(itemView);
        }
    }


}
