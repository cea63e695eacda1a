/*
 * Draws the week-row cells of the same calendar. Each day shows its number, and a scheme label
 * below it when one is present. Here selection follows the library's isSelected flag, not the
 * activity's stored day. onDrawSelected paints a rounded background only for marked days, and
 * onDrawScheme draws nothing.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.prinolix.qrcode.yangquan.bigtools.DensityUtils;

public class SimpleWeekView extends WeekView {

    /**
     * 圆角的大小
     */
    private final int corner = DensityUtils.dp2px(getContext(),3);

    private int mRadius;


    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {

        // With the integer maths, a 90x60 cell gives 60/5*2=24.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }
    /**
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }
    /**
     *
     *
     * @param canvas       canvas
     * @param calendar     日历日历calendar
     * @param x            日历Card x起点坐标
     * @param hasScheme    是否是标记的日期
     * @param isSelected   是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {


        // A week view has no y parameter and draws a single row, so the library's baseline is used
        // as it is, with no vertical offset.
        float baseLine = mTextBaseLine;

        int cx = x + mItemWidth / 2;


        // The cases are checked in this order: selected (whatever the scheme), then marked, then
        // plain. A selected day never gets the blue scheme paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    mSelectTextPaint);
            //绘制已购买标记

            if(TextUtils.isEmpty(calendar.getScheme())){
                //没有数据不去绘制

            }else{

                // TextUtils.isEmpty treats null and "" alike, so a selected day with no label
                // draws only its number. The label sits one scheme text height plus 10px below the
                // number.
                canvas.drawText(String.valueOf(calendar.getScheme()),
                        cx,
                        baseLine + mSchemeTextPaint.getTextSize() + 10,
                        mSelectTextPaint);

            }


        } else if (hasScheme) {


            // The shared scheme paint is recoloured on every marked, unselected cell before its
            // label is drawn in that paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            //设置已购买的电子车票标记的文本色
            mSchemeTextPaint.setColor(0xFF32BCF9);
            //设置标记文本,绘制在被标记日期的下方
            canvas.drawText(String.valueOf(calendar.getScheme()),
                    cx,
                    baseLine + mSchemeTextPaint.getTextSize() + 10,
                    mSchemeTextPaint);

        } else {
            //未被选中且未标记的日期
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

    }


    /**
     * @param canvas     canvas
     * @param calendar   日历Card
     * @param x          日历Card x起点坐标
     * @param hasScheme  是否是标记的日期
     * @return 始终返回false
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // The rectangle fills the whole row height from 0, and only marked days get it, so a
        // selected day without a scheme has no background.
        if (hasScheme) {

            //绘制背景
            canvas.drawRoundRect(new RectF(x,0,x+mItemWidth,0 + mItemHeight),corner,corner,mSelectedPaint);

        }

        return false;
    }
}
