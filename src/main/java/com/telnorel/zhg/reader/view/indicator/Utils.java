/*
 * Scales sizes from the Config design to the current screen. adaptSize first trims the size by a
 * density-based factor. It then passes the result to scaleByScreen, which multiplies it by the
 * smaller of the screen-to-design ratios of the short and long sides.
 */
package com.telnorel.zhg.reader.view.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * 将尺寸由设计图尺寸适应为屏幕适用
     * @param c
     * @param designedSize  设计图的原始尺寸
     * @return
     */
    public static int adaptSize(Context c,float designedSize){
        DisplayMetrics displayMetrics = Utils.getDisplayMetrics(c);

        //size用屏幕宽高中较小的那个
        int currentSize = displayMetrics.widthPixels;
        if(currentSize>displayMetrics.heightPixels) {
            currentSize = displayMetrics.heightPixels;
        }

        //如果密度大，要取为准
        if(displayMetrics.scaledDensity>=Config.densityThreshold) {
            //如果密度较大时，如果当前设备大于设计基线，那么按当前密度设计就好，会显得略大
            if (currentSize > Config.designWidth) {//
                // At scaledDensity 4 this factor is 1.05 above the design width and 0.75 below it;
                // a short side of exactly 720 px leaves the size unchanged.
                designedSize *= (1.3f - 1f / displayMetrics.scaledDensity);
            } else if (currentSize < Config.designWidth){//如果当前设备小于设计基线，那么需要适当缩小
                designedSize *= (1f - 1f / displayMetrics.scaledDensity);
            }
        }else{//低密度，根据设计
            // Below the threshold the gap picks the factor: density 3 is 1 short, so ×0.9, and
            // density 3.6 is 0.4 short, so ×0.95.
            if(Config.densityThreshold-displayMetrics.scaledDensity>0.5)//差得越多缩小越多
                designedSize *= 0.9f;
            else
            designedSize *= 0.95f;
        }

        //适应result
        return Utils.scaleByScreen(displayMetrics.widthPixels, displayMetrics.heightPixels, designedSize);
    }

    /**
     * 获取屏幕
     *
     * @param context
     *            The context.
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context)
    {
        // A null context uses the system resources' metrics instead of the app's.
        if (context == null)
        {// try use local one
            return Resources.getSystem().getDisplayMetrics();
        }
        // local one
        return context.getResources().getDisplayMetrics();

    }

    /**
     * 根据传递的屏幕的宽和高，得到合适的值.
     * <p>
     * 其思路是根据标准尺寸，得到指定的数值.
     * 
     * @param winWidth
     *            手机屏幕的宽
     * @param winHeight
     *            手机屏幕的高
     * @param baseSize
     *            基本的值，是图的实际数值
     * @return 依赖于图的合适的数值
     */
    public static int scaleByScreen(int winWidth, int winHeight, float baseSize)
    {
        int result = 0;

        // A zero size stays zero, which skips the added 0.5 that would otherwise round it up to 1.
        if (baseSize == 0)
            result = 0;
        else
        {

            // 得到短边
            if (winWidth <= winHeight)
            {
                // After the swap, winHeight holds the short side and winWidth the long side,
                // matching the design's 720 and 1280.
                int temp = winHeight;
                winHeight = winWidth;
                winWidth = temp;
            }

            float resScale = 1;

            //缩放，避免崩溃
			try {
				// Taking the smaller ratio keeps the result fitting both sides; on 1080×1920 both
				// ratios are 1.5.
				resScale = Math.min(winHeight /(float) Config.designWidth,winWidth/(float) Config.designHeight);
            } catch (Exception e) {
            }

            // 得到合适的值
            result = Math.round(baseSize * resScale + 0.5f);
        }

        // Worked through: adaptSize(40) at density 3 on 1080×1920 becomes 36, then round(36 × 1.5
        // + 0.5) = round(54.5) = 55; the added 0.5 pushes whole results up by one.
        return result;
    }
}
