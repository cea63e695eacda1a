/*
 * Draws each day cell of a month calendar from the com.haibin.calendarview library as one centred
 * day number in dark grey, 50px text, whatever the cell's scheme or selection state. The library
 * calls the three draw hooks for each cell. Only onDrawText paints anything: onDrawScheme is empty
 * and onDrawSelected draws nothing.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class MyMonthView extends MonthView {
    /**
     * One anti-aliased paint, set up completely in the constructor and shared by every cell this
     * view draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics fontMetrics;

    public MyMonthView(Context context) {
        super(context);

        paint.setColor(0xff333333);
        //设置画笔的文字大小
        paint.setTextSize(50);
        //设置画笔的对齐方式
        paint.setTextAlign(Paint.Align.CENTER);
        //设置画笔风格
        paint.setStyle(Paint.Style.FILL);
        //取得相关的参数
        fontMetrics = paint.getFontMetrics();
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        //       x:baseline起始点，然后向右走mItemWidth/2
        int cx = x + mItemWidth / 2;

        // y:起点往上移六分之一格子
        int cy = y - mItemHeight / 6;

        // Worked example: a cell at x=0, y=0 with mItemWidth 120 and mItemHeight 120 gives cx=60
        // and cy=-20, so the digit is centred and its baseline sits at mTextBaseLine-20.
        int day = calendar.getDay();
        //画文字
        canvas.drawText(day + "", cx, cy + mTextBaseLine, paint);

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // No highlight is drawn, so a selected day looks the same as any other day.
        return false;
    }
}
