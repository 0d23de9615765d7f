/*
 * Adds showPage on top of PDFReaderViewBase. It only forwards the page and the rect to setPage, so
 * paging and bounds rules are those of the base class.
 */
package com.telnorel.zhg.reader.pdf.view;

import android.app.Activity;
import android.graphics.RectF;

/**
 * PDF阅读视图：翻页、缩放由PDFReaderViewBase处理，页数、页面缓存和翻页回调由使用者实现
 */
public abstract class PDFReaderView extends PDFReaderViewBase {

    public PDFReaderView(Activity activity) {
        super(activity);
    }

    /**
     * 显示指定页，rect为页面区域（为空时使用视图大小）
     */
    public void showPage(int page, RectF rect) {
        setPage(page, rect);
    }
}
