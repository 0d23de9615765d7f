/*
 * Backs a RecyclerView whose rows run in the order optional header, item list, optional load-more
 * footer. Subclasses supply item types, holders and binding through the three abstract methods,
 * while header and footer positions are answered here. setLoading and setLoadingState switch the
 * footer's look and refresh the whole list only when a flag actually changes.
 */
package com.telnorel.zhg.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 具有上拉加载更多功能的RecyclerView适配器
 *
 */
public abstract class BaseLoadMoreRecyclerAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter{

    /**
     * Backed by a LinkedList that getItems hands out directly, so changes made through that
     * reference show up in the adapter.
     */
    private List<T> items;//列表数据

    protected Context context;

    protected LayoutInflater inflater;

    private boolean loading;

    private boolean loadMoreEnabled;

    private View headView;//头列表项

    public BaseLoadMoreRecyclerAdapter(Context context) {
        items = new LinkedList<>();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public boolean hasHeader(){
        return headView!=null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        if(this.loading != loading){
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    public void setLoadingState(boolean isLoading,boolean loadMoreEnabled){
        if(this.loading !=  isLoading || this.loadMoreEnabled != loadMoreEnabled){
            this.loading = isLoading;
            this.loadMoreEnabled = loadMoreEnabled;
            notifyDataSetChanged();
        }
    }

    public int getItemCount()
    {
        // Example: a header, three items and load-more enabled give 1 + 3 + 1 = 5 rows.
        int count = items.size() + (hasHeader() ? 1 : 0);
        if (loadMoreEnabled) count ++;
        return  count;
    }

    /**
     * Reserved view types; subclass item types must differ from both, or their rows would be
     * treated as header or footer.
     */
    private static final int HEAD_VIEW = Integer.MAX_VALUE;
    private static final int FOOTER_VIEW = Integer.MIN_VALUE;

    public int getItemViewType(int position)
    {
        int viewType;
        // With a header and three items, position 0 is the header, 1 to 3 go to getItemType, and 4
        // is the footer when load-more is enabled.
        if (position == 0 && hasHeader())
        {
            viewType = HEAD_VIEW;
        } else if (position == items.size() + (hasHeader() ? 1 : 0) && loadMoreEnabled)
        {
            viewType = FOOTER_VIEW;
        } else
        {
            viewType = getItemType(position);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == HEAD_VIEW) {
            viewHolder = new HeadViewHolder(headView);
        }else if (viewType == FOOTER_VIEW) {
            // The footer layout is inflated anew for each footer holder and must contain the
            // progress_view and tv_content views that FooterViewHolder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else {
            viewHolder = createItemViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is shown as given and is never bound.
        if (getItemViewType(position) == HEAD_VIEW) {
            return;
        }
        if (holder instanceof FooterViewHolder) {
            // While loading, the spinner shows with a loading text; otherwise the spinner is
            // removed from layout and a no-more text is shown.
            if(loading){
                ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).contentView.setText("正在加载");
            }else{
                ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((FooterViewHolder) holder).contentView.setText("没有了");
            }
        } else {
            // Positions passed to getItemType and here still count the header row; getItem removes
            // that offset.
            bindItemViewHolder((VH)holder, position);
        }
    }

    /**
     * 根据不同的视图类型来创建不同的ViewHolder
     */
    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);
    /**
     * 获取某个列表项的视图类型
     * 可能会返回系统预设的两个视图类型HEAD_VIEW和FOOTER_VIEW
     * 重写该方法时注意处理
     */
    public abstract int getItemType(int position);
    /**
     * 绑定视图持有者
     */
    public abstract void bindItemViewHolder(VH viewHolder, int position);

    public List<T> getItems() {
        return items;
    }

    /**
     * Both branches append to the end of the list, and neither notifies the RecyclerView, so
     * callers must refresh it themselves.
     */
    public void addItems(List<T> items) {
        if(this.items.size() == 0){
            this.items.addAll(items);
        }else {
            this.items.addAll(this.items.size(), items);
        }
    }

    public void clearItems() {
        this.items.clear();
    }

    public T getItem(int position) {
        // Maps an adapter position to a list index by removing the header offset; a position past
        // the last item, such as the footer's, gives null.
        position = position - (hasHeader()? 1 : 0);
        if(position > items.size() - 1){
            return null;
        }else {
            return this.items.get(position);
        }
    }

    static class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView contentView;
        public FooterViewHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_view);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
