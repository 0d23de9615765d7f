/*
 * Pairs a region rectangle with the bitmap holder drawn for it. getBitmap reads through the
 * holder, and release recycles the holder's bitmap and drops both references.
 */
package com.telnorel.zhg.reader.pdf.handler;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.telnorel.zhg.reader.pdf.view.PDFBitmapHolder;

public class PDFHDPageBean {

    private Rect bounds;
    private PDFBitmapHolder holder;

    public PDFHDPageBean() {
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Bitmap getBitmap() {
        return holder == null ? null : holder.getBitmap();
    }

    public void setHolder(PDFBitmapHolder holder){
        this.holder = holder;
    }

    /**
     * A second call finds holder null and only resets the fields.
     */
    public void release() {
        if(holder != null){
            holder.recycle();
        }
        holder = null;
        bounds = null;
    }
}
