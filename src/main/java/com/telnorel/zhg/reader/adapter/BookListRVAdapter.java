/*
 * Result-list adapter on the load-more base that shows each Book's cover, name, publish date and
 * description in a row. One click listener is attached to each row view when it is created. The
 * bound Book is kept in the row's tag, so a click reports whichever book is currently bound after
 * recycling. Every row uses one view type.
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
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.view.BaseLoadMoreRecyclerAdapter;

public class BookListRVAdapter extends BaseLoadMoreRecyclerAdapter {
    private OnItemClickListener itemClickListener;
    private Context context;

    public BookListRVAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // 1.将布局文件转换成View
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        // 2.把View封装成ViewHolder
        final ItemViewHolder holder = new ItemViewHolder(v);
        // 3.设置监听
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is read at click time, so it returns the book set by the latest
                // bindViewHolder on this row. With no listener set, the click is ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, (Book) v.getTag());
                }
            }
        });

        //4.把ViewHolder对象返回
        return holder;
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // 1.根据位置得到数据
        Book book = (Book) getItem(position);
        String cover = book.getCover();
        String title = book.getName();
        String date = book.getPublishDate();
        String description = book.getDescription();
        // 2.设置数据到holder
        ImageLoader.getInstance().displayImage(cover, holder.cover);
        holder.titleView.setText(title);
        holder.dateView.setText(date);
        holder.descriptionView.setText(description);
        //3.设置是哪一个View被点击了
        holder.itemView.setTag(book);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, Book book);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView titleView;
        TextView dateView;
        TextView descriptionView;

        public ItemViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.iv_cover_item);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            dateView = (TextView) v.findViewById(R.id.tv_date);
            descriptionView = (TextView) v.findViewById(R.id.tv_description);
        }
    }

    @Override
    public int getItemType(int position) {
        // One view type for every position, so every holder is an ItemViewHolder.
        return 0;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // The cast holds because createItemViewHolder only builds ItemViewHolder.
        bindViewHolder((ItemViewHolder) baseHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
