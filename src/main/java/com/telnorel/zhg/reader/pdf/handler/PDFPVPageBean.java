/*
 * Holds a page bitmap and a preview bitmap with their bounds; recycle sets the recycled flag and
 * clears all four references.
 */
package com.telnorel.zhg.reader.pdf.handler;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PDFPVPageBean {
    private Bitmap bitmap;
    private RectF bounds;
    private Bitmap previewBitmap;
    private RectF previewBounds;
    private boolean recycled;

    public PDFPVPageBean() {

    }

    public void recycle() {
        recycled = true;
        bitmap = null;
        previewBitmap = null;
        bounds = null;
        previewBounds = null;

    }
}
