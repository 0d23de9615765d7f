/*
 * Keeps an anti-aliased, left-aligned Paint in a fixed text colour for drawing pages, and draws a
 * given bitmap as the page background at the canvas origin.
 */
package com.telnorel.zhg.reader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PagerFactory {

    private Paint paint;
    private Context context;
    private Bitmap background = null;

    /**
     * Packed ARGB colour that the constructor gives the paint.
     */
    private int textColor = 0xffff9e85;


    public PagerFactory(Context context) {

        this.context = context;

        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setColor(textColor);

    }

    /**
     * 绘制背景
     */
    public void drawBackground(Canvas layer, Bitmap background) {
        // 绘制背景
        layer.drawBitmap(background, 0, 0, null);

    }

}
