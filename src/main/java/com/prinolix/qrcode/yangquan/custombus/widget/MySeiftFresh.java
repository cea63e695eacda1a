/*
 * Applies the same first-movement direction test to a SwipeRefreshLayout. A down event stores its
 * point and arms a one-shot check, and the first move away from it sets absX and absY. Every move,
 * and the down itself, returns whether the vertical distance exceeded the horizontal one. Up and
 * cancel clear the distances and, like other actions, fall through to the parent's interception.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MySeiftFresh extends SwipeRefreshLayout {
    public MySeiftFresh(Context context) {
        super(context);
    }

    public MySeiftFresh(Context context, AttributeSet attrs) {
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
        switch(ev.getAction()){
             case  MotionEvent.ACTION_DOWN:
                 Log.d("onInterceptTouchEvent", "ACTION_DOWN" + "  X:" + ev.getX() + "--Y:" + ev.getY());
                 x = ev.getX();
                 y = ev.getY();
                 checkAgin=true;
                 // 继续按 ACTION_MOVE 处理
             case  MotionEvent.ACTION_MOVE:
                 Log.d("onInterceptTouchEvent", "ACTION_MOVE" + "  X:" + ev.getX() + "--Y:" + ev.getY());

                 if( checkAgin&&(Math.abs(ev.getX() - x)!=0||Math.abs(ev.getY() - y)!=0)){
                     absX = Math.abs(ev.getX() - x);
                     absY = Math.abs(ev.getY() - y);
                     checkAgin=false;
                 }

                 Log.d("onInterceptTouchEvent", "ACTION_MOVE" + "  absX:" + absX + "--Y:" + absY+"    absX >= absY"+(absX >= absY));
                 // Down and move never reach the parent's own check here. For example, a first
                 // step of 5 across and 2 down returns false for the rest of the gesture.
                 return  absX<absY;
             case  MotionEvent.ACTION_CANCEL:
             // Cancel and up share one reset, so a new gesture starts from zero distances.
             case  MotionEvent.ACTION_UP:

                 absX =0;
                 absY = 0;
                 Log.d("onInterceptTouchEvent", "ACTION_UP" +" ACTION_CANCEL"+ " absX:" + absX + "--Y:" + absY+"    absX >= absY"+(absX >= absY));
            default:
                 break;
         }

         return super.onInterceptTouchEvent(ev);

    }
    /**
     * Set on down and cleared once the first distinct move has been measured.
     */
    private boolean checkAgin=false;
}
