package com.telnorel.zhg.reader.view.indicator;

//指示器的类型
public enum IndicatorType {
    //圆点
    RoundPoint,
    //纯文字
    TabWithText,
    //有素材的指示图
    TabWithIcon,
    //图标和文字组合
    TabWithIconAndText;
}
