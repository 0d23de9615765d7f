/*
 * Abstract PagerAdapter base; subclasses must report a float page width and an int page height for
 * a given state value.
 */
package com.telnorel.zhg.reader.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;

//view通用加载器基类
public abstract class ZzBasePagerAdapter<K extends View,T> extends PagerAdapter {
    public abstract float getPageWidth(int currencyState);
    public abstract int getPageHeight(int currencyState);
}
