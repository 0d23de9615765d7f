/*
 * A list adapter built on BaseLoadMoreRecyclerAdapter that shows newspaper issues (Periodical
 * items) with a cover, the newspaper name and a date built from the year, month and day fields. It
 * overrides the base class hooks for creating and binding holders and uses a single item type.
 * Binding stores the Periodical as the row's tag, and the click listener set at inflation reads it
 * back to pass the issue to the registered listener.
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
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.view.BaseLoadMoreRecyclerAdapter;

public class NewspaperListRVAdapter extends BaseLoadMoreRecyclerAdapter {

    private Context context;

    public NewspaperListRVAdapter(Context context) {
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
        TextView titleView;
        TextView dateView;
        TextView descriptionView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        }

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, Periodical newspaper);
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
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reads the object stored by bindItemView, so a recycled row reports its
                    // current issue.
                    itemClickListener.onItemClick(v, (Periodical) itemView.getTag());
                }
            }
        });
        return holder;
    }

    public void bindItemView(ItemViewHolder holder, int position) {
        // Items must be Periodical instances, and getNewsPaper() must return an object for the
        // name lookup to succeed.
        Periodical newspaper = (Periodical) getItem(position);
        String coverUrl = newspaper.getCover();
        String title = newspaper.getNewsPaper().getName();
        // The parts are joined with '-' and no zero padding, e.g. month 3 and day 9 make the text
        // end in -3-9.
        String date = newspaper.getYear() + "-" + newspaper.getMonth() + "-" + newspaper.getDay();
        ImageLoader.getInstance().displayImage(coverUrl, holder.coverView);
        holder.titleView.setText(title);
        holder.dateView.setText(date);
        // Newspapers show no description, and setting an empty string each time keeps the field
        // blank on every bind.
        holder.descriptionView.setText("");
        holder.itemView.setTag(newspaper);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
