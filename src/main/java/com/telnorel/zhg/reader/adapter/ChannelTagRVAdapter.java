/*
 * A RecyclerView adapter that shows a list of channel tag strings and highlights one selected
 * position with an orange background while the others get a gray one. The adapter owns the tag
 * list. addChannels appends to it and redraws, and setData replaces it without redrawing. Each
 * bound row stores its position as the view tag, and the click listener attached at inflation
 * reads that tag back to report which row was tapped. setSelectedPosition only changes a field, so
 * the highlight moves when rows are next bound.
 */
package com.telnorel.zhg.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelTagRVAdapter extends RecyclerView.Adapter<ChannelTagRVAdapter.ItemViewHolder> {

    private Context context;

    private List<String> tags;

    private OnItemClickListener itemClickListener;

    /**
     * Starts at 0, so the first tag is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public ChannelTagRVAdapter(Context context) {
        this.context = context;
        tags = new ArrayList<>();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        TextView channelView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_rl);
            channelView = (TextView) itemView.findViewById(R.id.tv_channel);
        }

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    @Override
    public ChannelTagRVAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChannelTagRVAdapter.ItemViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public String getChannel(int position) {
        return tags.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends after the existing tags and redraws every row; both branches add at the end, e.g.
     * existing [A, B] plus [C] gives [A, B, C].
     */
    public void addChannels(List<String> tags) {
        if (this.tags.size() == 0) {
            this.tags.addAll(tags);
        } else {
            this.tags.addAll(this.tags.size(), tags);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place but does not notify the adapter, so the list on screen
     * changes only after the caller triggers a refresh.
     */
    public void setData(List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_channeltag, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(itemView);
        // The listener is created once per holder and reads the tag at click time, so a recycled
        // row reports the position it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, (int) itemView.getTag());
                }
            }
        });
        return holder;
    }

    public void bindItemView(ItemViewHolder holder, int position) {
        String channel = getChannel(position);
        holder.channelView.setText(channel);
        // Only the row whose index equals selectedPosition gets the orange background; every other
        // row is reset to gray so recycled rows never keep a stale highlight.
        if (position == selectedPosition) {
            holder.channelView.setBackgroundResource(R.drawable.conner_bg_orange_2dp);
        } else {
            holder.channelView.setBackgroundResource(R.drawable.conner_bg_gray_2dp);
        }
        // The position stored here is what the click listener passes to onItemClick.
        holder.itemView.setTag(position);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }
}
