/*
 * Compound view that inflates the menu_top layout into itself and forwards back-button clicks to a
 * MenuOnclick listener. The listener is read at click time, so it can be set after construction,
 * and a click with no listener does nothing. Only the constructor that takes attributes (the one
 * called when the view is inflated from XML) inflates the layout and wires the button.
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

public class TopMenu extends LinearLayout {

    MenuOnclick clickListener;
    Button backButton;

    public TopMenu(Context context) {
        super(context);
    }

    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_top, this, true);
        backButton = (Button)view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }


    public boolean hasClickListener() {
        return clickListener != null;
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, so it receives only
     * back-button clicks, not clicks on the whole menu. Passing null turns forwarding off.
     */
    public void setOnClickListener(MenuOnclick onclick) {
        this.clickListener = onclick;
    }
}
