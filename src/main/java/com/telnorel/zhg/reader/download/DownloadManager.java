/*
 * Starts each download through a new xUtils HttpUtils and keeps the returned handler, wrapped in a
 * DownloadInfo. getDownloadInfoListCount and getDownloadInfo let callers walk the downloads by
 * index. Entries are never removed, so indices stay stable while the list grows with each
 * download.
 */
package com.telnorel.zhg.reader.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts file downloads and keeps each one's DownloadInfo, in the order they were added, for
 * the life of the process.
 */
public class DownloadManager {

	/**
	 * A plain ArrayList with no locking. Every add and read goes through the methods below.
	 */
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		// index must run from 0 to the count minus one, or get throws IndexOutOfBoundsException.
		return downloadInfoList.get(index);
	}

	/**
	 * Downloads url into the file target; callback hears of the progress and the result on the
	 * main thread. fileName is the last part of target and is not used further. Nothing is
	 * stored in the database, so no DbException is thrown; the clause is the one callers catch.
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		HttpUtils http = new HttpUtils();
		downloadInfoList.add(new DownloadInfo(http.download(url, target, autoResume, autoRename, callback)));
	}
}
