/*
 * An abstract RecyclerView scroll listener that declares no members of its own.
 */
package com.telnorel.zhg.reader.view;

import android.support.v7.widget.RecyclerView;

public abstract class EndlessGridlayoutRecyclerOnScrollListener2 extends RecyclerView.OnScrollListener {

}
