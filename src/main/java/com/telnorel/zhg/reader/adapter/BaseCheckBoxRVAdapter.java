/*
 * Grid adapter over collection items showing a cover and an edition text, built on a load-more
 * base adapter, with an optional multi-select mode. Selection state is a map from position to
 * boolean, and setItems resets it to false for every item. In selection mode a row tap or a
 * checkbox change updates that map; outside it, a tap goes to the click listener. A long press
 * clears every selection before handing the item to the long-click listener. Bulk select, deselect
 * and getCheckedPositions walk the map by index from 0.
 */
package com.telnorel.zhg.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.bean.BooksCollectionInfo;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.view.BaseLoadMoreRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCheckBoxRVAdapter extends BaseLoadMoreRecyclerAdapter {

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Keyed by adapter position and created in resetCheckedStates, so setItems must run before any
     * bind or selection call.
     */
    private Map<Integer, Boolean> checkedStates;
    /**
     * Holds only the row view inflated most recently.
     */
    private View itemView;
    /**
     * The list passed to the base adapter in setItems. Here only its size is read, to fill the
     * state map.
     */
    private List<BooksCollectionInfo> items;
    // 是否开启多选模式
    private boolean selectionMode = false;
    private Context context;

    public BaseCheckBoxRVAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // The cast holds because getItemType always returns 0 and createItemViewHolder builds only
        // ItemViewHolder.
        bindItemViewHolder((ItemViewHolder) baseHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // 1.将布局文件转换成View
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_recyclerview, parent, false);
        // 2.把View封装成ViewHolder
        final ItemViewHolder holder = new ItemViewHolder(itemView);
        // 3.设置长按监听
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The row's tag, set in bind, carries its current item, so the listener gets the
                // right book even after the holder is reused.
                if (itemLongClickListener != null) {
                    // 清空标志位(清空多选)
                    resetCheckedStates();
                    // 进入跳转
                    itemLongClickListener.onItemLongClick(v, (BooksCollectionInfo) v.getTag());
                }
                return false;
            }
        });
        // 4.把ViewHolder对象返回
        return holder;
    }

    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {

        final BooksCollectionInfo bookCollectionInfo =
                (BooksCollectionInfo) getItem(position);
        String cover = bookCollectionInfo.getCover();
        String date = bookCollectionInfo.getMagazineEdition();
        BitmapLoadUtil.displayImage(cover, holder.cover);
        holder.dateText.setText(date);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no click listener set, taps do nothing, even in selection mode.
                if (itemClickListener != null) {
                    if (!selectionMode) {
                        itemClickListener.onItemClick(v, bookCollectionInfo);
                    } else {
                        // Flips the state for the position captured at bind time and mirrors it on
                        // the box. setChecked then fires the change listener, which stores the
                        // same value again.
                        checkedStates.put(position, !checkedStates.get(position));
                        holder.checkBox.setChecked(checkedStates.get(position));
                    }
                }
            }
        });
        // 绑定CheckBox事件
        updateCheckBox(holder, position);
        // The long-press handler reads this tag.
        holder.itemView.setTag(bookCollectionInfo);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView dateText;
        private CheckBox checkBox;

        public ItemViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.iv_cover);
            dateText = (TextView) v.findViewById(R.id.tv_date);
            checkBox = (CheckBox) v.findViewById(R.id.cb);
        }
    }

    /**
     * 设置CheckBox的状态和事件
     *
     * @param holder
     * @param position
     */
    private void updateCheckBox(final ItemViewHolder holder, final int position) {
        // 决定显示与否
        if (selectionMode) {
            // 选中时显示CheckBox
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // 默认隐藏显示
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // 设置监听
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener is replaced on every bind and registered before setChecked below. It
            // therefore always writes to the current position, and restoring a recycled row's box
            // writes the same value back.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 监听这个位置并即刻改变CheckBox的状态——选中|未选中
                checkedStates.put(position, isChecked);
            }
        });
        // 初始化时，初始化当前状态集合
        if (checkedStates.get(position) == null) {
            // A position not yet in the map starts unchecked.
            checkedStates.put(position, false);
        }
        holder.checkBox.setChecked(checkedStates.get(position));
    }

    /**
     * 重置当前CheckBox的状态集合
     */
    private void resetCheckedStates() {
        // 更新Map
        if (checkedStates != null && checkedStates.size() > 0) {
            // A non-empty map is cleared and reused; a null or empty one is replaced with a new
            // HashMap.
            checkedStates.clear();
        } else {
            checkedStates = new HashMap<>();
        }
        // Example: 3 items give {0:false, 1:false, 2:false}. items must be non-null here.
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    /**
     * 是否显示|隐藏CheckBox
     *
     * @param b
     */
    public void setSelectionMode(boolean b) {
        // Only stores the flag. Checkbox visibility follows at each row's next bind, so a refresh
        // is needed before the change shows.
        selectionMode = b;

    }

    /**
     * 当前是否开启多选模式
     *
     * @return
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 切换当前位置的状态——选中|未选中
     *
     * @param position
     */
    public void toggleItem(int position) {
        // The position must already be in the map, because unboxing a missing Boolean throws
        // NullPointerException.
        checkedStates.put(position, !checkedStates.get(position));
        notifyItemChanged(position);

    }

    /**
     * Select all.
     */
    public void selectAll() {
        // Only unchecked entries are flipped, and the final notifyDataSetChanged redraws every
        // row. The loop relies on keys 0..size-1, as resetCheckedStates creates them.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (!checkedStates.get(i)) {
                toggleItem(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Deselect all.
     */
    public void deselectAll() {
        // The mirror of selectAll: it flips only checked entries.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                toggleItem(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 获取已经选中的
     *
     * @return the checked positions
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> checkedPositions = new ArrayList<>();
        // Example: {0:true, 1:false, 2:true} gives [0, 2].
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                checkedPositions.add(new Integer(i));
            }
        }
        return checkedPositions;
    }

    public void setItems(List<BooksCollectionInfo> shelfInfoList) {
        // Order matters: items must be stored before resetCheckedStates, which reads its size.
        super.addItems(shelfInfoList);
        this.items = shelfInfoList;
        resetCheckedStates();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, BooksCollectionInfo bookCollectionInfo);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, BooksCollectionInfo bookCollectionInfo);
    }
}
