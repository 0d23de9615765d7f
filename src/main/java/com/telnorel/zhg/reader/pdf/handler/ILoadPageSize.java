/*
 * Callback that receives a page index and its loaded size.
 */
package com.telnorel.zhg.reader.pdf.handler;

import android.graphics.PointF;

public interface ILoadPageSize {

	void onPageSizeLoaded (int page, PointF size);

}
