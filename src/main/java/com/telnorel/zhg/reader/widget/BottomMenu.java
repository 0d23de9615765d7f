/*
 * Bottom reading menu that inflates its two buttons into itself and routes both clicks to one
 * MenuOnclick, which can tell the buttons apart by the view it receives. With no listener set, a
 * click does nothing.
 */
package com.telnorel.zhg.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.models.MenuOnclick;

/**
 * 阅读页底部菜单：上一页、下一页按钮的点击转给MenuOnclick，监听在点击时读取，可以晚于构造设置
 */
public class BottomMenu extends LinearLayout {

    MenuOnclick clickListener;
    Button preButton;
    Button nextButton;

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added to this view and the call returns this, so
        // the lookups search the inflated children.
        View view = inflater.inflate(R.layout.menu_bottom, this, true);
        preButton = (Button) view.findViewById(R.id.preButton);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        OnClickListener forward = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };
        preButton.setOnClickListener(forward);
        nextButton.setOnClickListener(forward);
    }

    public boolean hasMenuListener() {
        return clickListener != null;
    }

    /**
     * This overload takes a MenuOnclick, so View.setOnClickListener for the menu as a whole is
     * left untouched.
     */
    public void setOnClickListener(MenuOnclick onclick) {
        this.clickListener = onclick;
    }
}
