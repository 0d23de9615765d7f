/*
 * Passes image requests straight to AFinalUtil. The static loadEnabled switch gates only
 * displayImage, so loadImage runs whatever it holds.
 */
package com.telnorel.zhg.reader.util;

import android.content.Context;
import android.widget.ImageView;

import com.bratevel.com.afinal.init.AFinalUtil;

public class BitmapLoadUtil {


    /** When false, displayImage skips loading images. */
    public static boolean loadEnabled = true;

    /**
     * Forwards morentu to AFinalUtil unchanged.
     */
    public static void loadImage(Context ctx, String url, int morentu){
        AFinalUtil.loadImage(ctx, url, morentu);
    }

    public static void displayImage(String imgUrl,ImageView imageView) {
        if(loadEnabled){
            AFinalUtil.displayImage(imgUrl, imageView);
        }
    }
}
