/*
 * Holds the 720×1280 design size and the density threshold used by Utils scaling.
 */
package com.telnorel.zhg.reader.view.indicator;

//应用配置
public class Config {
    //设计图像素
    public static int designWidth = 720;
    public static int designHeight = 1280;

    //用于缩放的密度划分界限
    public static int densityThreshold = 4;
}
