/*
 * A ListView that measures itself at the full height of all its rows, so it can sit inside a
 * scrolling parent and show every item without scrolling on its own.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NestListView extends ListView {

    public NestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部条目，便于嵌套在滚动容器中
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size inside the 30 bits a MeasureSpec reserves for size.
        // AT_MOST then lets ListView add up all its children and report their total height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public NestListView(Context context) {
        super(context);
    }

    public NestListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
