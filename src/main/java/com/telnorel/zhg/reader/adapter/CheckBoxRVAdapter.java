/*
 * A RecyclerView adapter that lists DownloadHistory entries as cover images, each with a checkbox
 * that is visible only in selection mode. checkedStates maps each adapter position to a checked
 * flag. It is created by resetCheckedStates, which runs in addItems and on every long click, so
 * addItems must run before any row is bound. The adapter is itself the click and long-click
 * listener for every row: it reads the position that bindItemView stored in the row's tag and
 * forwards it to the registered listener. getCheckedStates hands out the live map.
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
import com.telnorel.zhg.reader.models.DownloadHistory;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBoxRVAdapter extends RecyclerView.Adapter<CheckBoxRVAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;

    private boolean selectionMode = false;
    private RecyclerViewOnItemClickListener itemClickListener;
    private List<DownloadHistory> items;
    /**
     * Keyed by adapter position; stays null until resetCheckedStates first runs.
     */
    private Map<Integer, Boolean> checkedStates;

    public interface RecyclerViewOnItemClickListener {
        public void onItemClick(View itemView, int position);

        public boolean onItemLongClick(View itemView, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        bindItemView(holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView dateText;
        private CheckBox checkBox;
        private ImageView coverView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        }

    }

    public CheckBoxRVAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * A non-empty map is cleared in place, but a null or empty one is replaced by a new map, so a
     * reference taken earlier from getCheckedStates may stop seeing updates. After that, each
     * current position is marked unchecked, e.g. three items give {0=false, 1=false, 2=false}.
     */
    private void resetCheckedStates() {
        if (checkedStates != null && checkedStates.size() > 0) {
            checkedStates.clear();
        } else {
            checkedStates = new HashMap<>();
        }
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItemView(final ViewHolder holder, final int position) {
        String cover = items.get(position).getCover();
        BitmapLoadUtil.displayImage(cover, holder.coverView);
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not shift
        // when selection mode toggles.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.rootView.setTag(position);
        // The listener is replaced before setChecked below, so a recycled checkbox's old listener
        // cannot write this row's state under its previous position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(position, isChecked);
            }
        });
        // addItems resets the map before appending, so appended positions have no entry yet;
        // filling them with false here avoids unboxing null in setChecked.
        if (checkedStates.get(position) == null) {
            checkedStates.put(position, false);
        }
        holder.checkBox.setChecked(checkedStates.get(position));
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journ_detail, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag is the position stored in bindItemView.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every checked flag is cleared before the long click is forwarded, so a new selection
        // always starts empty.
        resetCheckedStates();
        if (itemClickListener != null) {
            return itemClickListener.onItemLongClick(v, (int) v.getTag());
        } else {
            return false;
        }
    }

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    // 切换position的选中状态
    public void toggleChecked(int position) {
        // The position must already have an entry, since unboxing a missing value throws a
        // NullPointerException.
        if (checkedStates.get(position)) {
            checkedStates.put(position, false);
        } else {
            checkedStates.put(position, true);
        }
        notifyItemChanged(position);
    }

    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }


    /**
     * The reset runs before the append, so only the old positions get explicit false entries;
     * bindItemView fills the rest. The view is not notified here.
     */
    public void addItems(List<DownloadHistory> items) {
        resetCheckedStates();
        if (this.items.size() == 0) {
            this.items.addAll(items);
        } else {
            this.items.addAll(this.items.size(), items);
        }
    }

    /**
     * Leaves checkedStates untouched, so stale flags stay until the next reset.
     */
    public void clearItems() {
        items.clear();
    }
}
