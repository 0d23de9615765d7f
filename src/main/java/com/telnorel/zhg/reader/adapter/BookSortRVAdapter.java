/*
 * Adapter for category entries, each row showing a cover image and a name. Its click listener
 * receives the entry bound to the tapped row. The list comes from setSorts rather than the
 * constructor, so it must be set before the RecyclerView asks for the item count. The row's tag
 * holds the bound entry, so clicks stay correct after recycling.
 */
package com.telnorel.zhg.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.bean.BookSortDataBean;

import java.util.List;

public class BookSortRVAdapter extends RecyclerView.Adapter {
    private OnItemClickListener itemClickListener;
    private Context context;
    private List<BookSortDataBean> sorts;

    public BookSortRVAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only and sends no change notification, so replacing the list after
     * attach needs a refresh.
     */
    public void setSorts(List<BookSortDataBean> sorts) {
        this.sorts = sorts;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // 1.将布局文件转换成View
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_sort, parent, false);
        // 2.把View封装成ViewHolder
        final ItemViewHolder holder = new ItemViewHolder(v);
        // 3.设置监听
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is read at click time, so it matches the entry from the latest bind.
                // With no listener set, the tap is ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, (BookSortDataBean) v.getTag());
                }
            }
        });

        //4.把ViewHolder对象返回
        return holder;
    }
    public BookSortDataBean getBookSort(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return sorts.get(position);
    }

    public void bindViewHolder(ItemViewHolder holder, final int position) {
        // 1.根据位置得到数据
        final BookSortDataBean sort = getBookSort(position);
        String cover = sort.getCoverImgURL();
        String title = sort.getBookName();
        // 2.设置数据到holder
        ImageLoader.getInstance().displayImage(cover, holder.cover);
        holder.nameView.setText(title);
        //3.设置是哪一个View被点击了
        holder.itemView.setTag(sort);
    }

    @Override
    public int getItemCount() {
        // Reads sorts directly, so it needs setSorts to have been called first; with a null list
        // this call throws.
        return sorts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // The cast holds because onCreateViewHolder only builds ItemViewHolder.
        bindViewHolder((ItemViewHolder) baseHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public interface OnItemClickListener{
        void onItemClick(View v, BookSortDataBean sort);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView cover;
        TextView nameView;

        public ItemViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.iv_cover_item);
            nameView = (TextView) v.findViewById(R.id.tv_book_name_item);
        }
    }
}
