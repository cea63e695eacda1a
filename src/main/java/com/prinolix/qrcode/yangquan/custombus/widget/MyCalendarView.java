/*
 * Wraps the library CalendarView and hands both construction and touch interception straight to
 * the parent, so it behaves just as that widget does.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.haibin.calendarview.CalendarView;

public class MyCalendarView extends CalendarView {
    public MyCalendarView(@NonNull Context context) {
        // Calls the parent's two-argument constructor with no attribute set, as when the view is
        // built in code instead of inflated from a layout.
        super(context, null);
    }

    public MyCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**按下时的x坐标*/
    float x=0;

   /**按下时的y坐标*/
    float y=0;

   /**X轴移动距离*/
    float absX=0;

    /**y轴移动距离*/
    float absY=0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is left entirely to CalendarView.
        return super.onInterceptTouchEvent(ev);

    }
    private boolean checkAgin=false;


}
