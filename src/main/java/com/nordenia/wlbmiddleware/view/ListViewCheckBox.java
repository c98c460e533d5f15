/*
 * CheckBox for list rows that does not take on the pressed state when its parent view is pressed,
 * so pressing the row does not highlight the box.
 */
package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class ListViewCheckBox extends CheckBox {
    public ListViewCheckBox(Context context) {
        super(context);
    }

    public ListViewCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Un-pressing always passes through, so the box can always leave the pressed state. Pressing
     * is dropped only while the parent is a View that is itself pressed.
     */
    @Override
    public void setPressed(boolean pressed) {
        // 父视图被按下时不跟随进入按下状态
        if (!pressed || !(getParent() instanceof View)
                || !((View) getParent()).isPressed()) {
            super.setPressed(pressed);
        }
    }
}
