/*
 * Draws the month cells of the ticket-buying calendar: it highlights the day equal to
 * CustomBusBuyTicketActivity.selectedCalendar with a rounded rectangle in the library's selected
 * paint. It draws the day number, and for the selected day it also draws the scheme label below
 * the number. Every draw hook compares against that shared static field, so the highlight follows
 * whatever the activity last stored there, and the view must be redrawn after that field changes.
 * onPreviewHook runs before the cells are drawn and prepares the radius and the scheme paint.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.prinolix.qrcode.yangquan.bigtools.DensityUtils;
import com.prinolix.qrcode.yangquan.custombus.activity.CustomBusBuyTicketActivity;

public class SimpleMonthView extends MonthView {

    /**
     * 圆角的大小
     */
    private final int corner = DensityUtils.dp2px(getContext(),3);

    private int mRadius;

    public SimpleMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // The division happens before the multiply. A 100x80 cell gives 80/5*2=32, and a 78px side
        // gives 15*2=30 rather than 31.2.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLoopStart(int x, int y) {

    }

    /**
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  是否是标记的日期
     * @return 始终返回false
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The background is drawn only when the cell is marked and also equals the activity's
        // chosen day. onDrawScheme draws the same rectangle for the same day, so a cell reached
        // through both hooks is painted twice in the same place.
        if (hasScheme) {
            if(calendar.equals(CustomBusBuyTicketActivity.selectedCalendar)){
                canvas.drawRoundRect(new RectF(x,y,x+mItemWidth,y+mItemHeight),corner,corner,mSelectedPaint);
            }
        }
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        if(calendar.equals(CustomBusBuyTicketActivity.selectedCalendar)){
            canvas.drawRoundRect(new RectF(x,y,x+mItemWidth,y+mItemHeight),corner,corner,mSelectedPaint);
        }

    }

    /**
     * @param canvas       canvas
     * @param calendar     日历日历calendar
     * @param x            日历Card x起点坐标
     * @param y            日历Card y起点坐标
     * @param hasScheme    是否是标记的日期
     * @param isSelected   是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;
        int top = y;
        // Eleven dp in pixels; half of it lifts the baseline. At density 2 this is 22px, so the
        // text sits 11px above mTextBaseLine + y, and the integer division drops any odd pixel.
        int offsetMu = DensityUtils.dp2px(getContext(),11);
        float newTop = mTextBaseLine + top - offsetMu/2;



        // This branch tests the activity's stored day, not the library's isSelected flag. The two
        // can differ, and each combination of them is drawn differently.
        if(calendar.equals(CustomBusBuyTicketActivity.selectedCalendar)){

            if(!isSelected){


                // The day the activity stored, but not flagged by the library: only the number is
                // drawn, with the paint for today, this month or another month. The scheme paint
                // is recoloured here, but no label is drawn.
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        newTop,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        //设置已购买的电子车票标记的文本色
        mSchemeTextPaint.setColor(0xFF32BCF9);
            }else{

                // Number and label both use the select paint. The label goes one scheme text
                // height plus 10px below the number, so a text size of 30 puts it 40px lower. A
                // null scheme prints as the text "null".
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        newTop,
                        mSelectTextPaint);
                //设置标记文本,绘制在被标记日期的下方
                canvas.drawText(String.valueOf(calendar.getScheme()),
                        cx,
                        newTop + mSchemeTextPaint.getTextSize() + 10,
                        mSelectTextPaint);

            }

        }else{
            // Every non-matching cell sets the shared current-day paint to pink, and the colour
            // stays on that paint for all later draws.
            mCurDayTextPaint.setColor(0xFFFF4081);

            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    newTop,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            // The label appears only when the library flags the cell as selected; otherwise just
            // the number is shown.
            mSchemeTextPaint.setColor(0xFF32BCF9);
            //设置标记文本,绘制在被标记日期的下方
            if(isSelected){
                canvas.drawText(String.valueOf(calendar.getScheme()),
                        cx,
                        newTop + mSchemeTextPaint.getTextSize() + 10,
                        mSchemeTextPaint);

            }

        }



    }

}
