/*
 * Owns one bitmap behind synchronized accessors, so storing a replacement recycles the previous
 * bitmap. The public rect field is cleared separately.
 */
package com.telnorel.zhg.reader.pdf.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PDFBitmapHolder {
    private Bitmap bitmap = null;
    public RectF rect;

    /**
     * Any bitmap handed out earlier by getBitmap is recycled here.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        recycle();
        this.bitmap = bitmap;
    }

    public synchronized void recycle() {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap = null;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Not synchronized, unlike the bitmap methods.
     */
    public void clearRect(){
        if(rect != null){
            rect.setEmpty();
        }
        rect = null;
    }

}
