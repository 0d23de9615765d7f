/*
 * A grid adapter built on BaseLoadMoreRecyclerAdapter that shows each BooksCollectionInfo item as
 * a cover image with its title. It overrides the base class hooks for creating and binding item
 * holders and uses a single item type. Binding stores the book object itself as the row's tag, and
 * the click listener attached at inflation reads that tag to hand the book to the registered
 * listener.
 */
package com.telnorel.zhg.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.bean.BooksCollectionInfo;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.view.BaseLoadMoreRecyclerAdapter;

public class GridLayoutRVAdapter extends BaseLoadMoreRecyclerAdapter {

    private Context context;

    public GridLayoutRVAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemType(int position) {
        // A single view type, 0, is used for every item position.
        return 0;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
        }

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, BooksCollectionInfo bookInfo);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }


    /**
     * Null until setOnItemClickListener is called; clicks are ignored until then.
     */
    private OnItemClickListener itemClickListener;

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_recyclerview, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The tag holds the book object rather than a position, so the callback
                    // receives the data of the row as it is currently bound, even after recycling.
                    itemClickListener.onItemClick(v, (BooksCollectionInfo) itemView.getTag());
                }
            }
        });
        return holder;
    }

    public void bindItemView(ItemViewHolder holder, int position) {
        // Every item must be a BooksCollectionInfo, or this cast throws a ClassCastException.
        BooksCollectionInfo bookInfo = (BooksCollectionInfo) getItem(position);
        String coverUrl = bookInfo.getCover();
        String name = bookInfo.getTitle();
        BitmapLoadUtil.displayImage(coverUrl,holder.coverView);
        holder.nameView.setText(name);
        holder.itemView.setTag(bookInfo);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
