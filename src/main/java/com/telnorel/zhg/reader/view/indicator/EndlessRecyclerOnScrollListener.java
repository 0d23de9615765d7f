package com.telnorel.zhg.reader.view.indicator;

import android.support.v7.widget.RecyclerView;

//recyclerview的滚动监听器基类
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
}
