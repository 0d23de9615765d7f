/*
 * Loads PDF page sizes on background tasks and caches them by page index. requestPageSize starts a
 * task for a page only when none is pending for it. The task takes the cached size or asks the
 * MuPDF core, then on the main thread stores the size, notifies the listener and drops its pending
 * entry. cancelAll cancels pending tasks and empties both maps, so sizes are fetched again on the
 * next request.
 */
package com.telnorel.zhg.reader.pdf.handler;

import android.graphics.PointF;
import android.util.SparseArray;

import com.artifex.mupdfdemo.MuPDFCore;
import com.telnorel.zhg.reader.pdf.utils.SafeAsyncTask;

/**
 * 获取pageSizes 尺寸集合
 */
public class LoadPageSize {
	private static final String TAG = LoadPageSize.class.getName();
	private final MuPDFCore core;
	private SparseArray<PointF> pageSizes = new SparseArray<>();
	private SparseArray<PageSizeTask> pendingTasks = new SparseArray<>();
	private ILoadPageSize listener;

	public LoadPageSize(MuPDFCore core, ILoadPageSize listener) {
		this.core = core;
		this.listener = listener;
	}
	private boolean isNotLoading(int pageIndex) {
		// Is this page not currently loading?
		return (pendingTasks.get(pageIndex) == null);
	}

	/**
	 * 请求添加进入缓存
	 * @param pageIndex
	 */
	public void requestPageSize(int pageIndex) {
		if (isNotLoading(pageIndex)) {
			PageSizeTask executeTask = new PageSizeTask(pageIndex);
			executeTask.execute();
			// The pending entry turns later requests for this page into no-ops until the result is
			// delivered.
			pendingTasks.put(pageIndex,executeTask);
		}
	}

	/**
	 * Null until that page's task has delivered, and again after cancelAll.
	 */
	public PointF getCachedPageSize(int pageIndex) {
		return pageSizes.get(pageIndex);
	}
	private PointF findPageSize(int pageIndex) {
		PointF pageSize = null;
		if (pageSizes != null) {
			pageSize = pageSizes.get(pageIndex);
		}
		if (pageSize == null && core != null) {
			pageSize = core.getPageSize(pageIndex);
		}
		return pageSize;
	}

	public void cancelAll(boolean interruptRunning) {
		for (int i = 0; i < pendingTasks.size(); i++) {
			PageSizeTask task = pendingTasks.valueAt(i);
			if (task != null) {
				task.cancel(true);
			}
		}
		pendingTasks.clear();
		pageSizes.clear();
	}

	class PageSizeTask extends SafeAsyncTask<Void, Void, PointF> {
		private int pageIndex;

		public PageSizeTask(int page) {
			this.pageIndex = page;
		}

		@Override
		protected PointF doInBackground(Void... params) {
			return computePageSize(params);
		}

		@Override
		protected void onPostExecute(PointF result) {
			deliverPageSize(result);
		}

		protected PointF computePageSize(Void... params) {
			return findPageSize(pageIndex);
		}

		/**
		 * 最后通知更新
		 * @param size
		 */
		protected void deliverPageSize(PointF size) {
			// A cancelled task stores nothing and skips the listener; a null size is cached and
			// passed on as it is.
			if (pendingTasks != null && pageSizes != null && !isCancelled() ) {
				pageSizes.put(pageIndex, size);
				if(listener != null){
					listener.onPageSizeLoaded(pageIndex,size);
				}
				pendingTasks.remove(pageIndex);
			}
		}
	}
}
