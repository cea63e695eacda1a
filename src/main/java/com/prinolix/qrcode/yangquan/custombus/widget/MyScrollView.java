/*
 * Decides, once per gesture, whether this scroll view takes touch events from its children, based
 * on the direction of the first movement. A down event stores the start point and arms a one-shot
 * check. The first move that leaves that point fixes absX and absY, and later moves reuse them.
 * The gesture is claimed only if it started more vertical than horizontal. Up and cancel reset the
 * distances before the parent's handling runs.
 */
package com.prinolix.qrcode.yangquan.custombus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    /**按下时的x坐标*/
    float x=0;

   /**按下时的y坐标*/
    float y=0;

   /**X轴移动距离*/
    float absX=0;

    /**y轴移动距离*/
    float absY=0;

    /**
     * True from a down event until the first move that leaves the down point; only then are absX
     * and absY sampled.
     */
    private boolean checkAgin=false;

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

                 // Example: a down at (100, 200) and a first move at (103, 230) give absX 3 and
                 // absY 30. The check is disarmed, and every later move returns true. On the down
                 // itself the distance is zero, so the reset zeros give false and the children get
                 // the press.
                 if( checkAgin&&(Math.abs(ev.getX() - x)!=0||Math.abs(ev.getY() - y)!=0)){
                     absX = Math.abs(ev.getX() - x);
                     absY = Math.abs(ev.getY() - y);
                     checkAgin=false;
                 }

                 Log.d("onInterceptTouchEvent", "ACTION_MOVE" + "  absX:" + absX + "--Y:" + absY+"    absX >= absY"+(absX >= absY));
                 // The comparison is strict, so equal distances leave the event to the children.
                 return  absX<absY;
             case  MotionEvent.ACTION_UP:

                 // Falls through to the cancel case, which clears again, and then on to the
                 // parent.
                 absX =0;
                 absY = 0;
                 Log.d("onInterceptTouchEvent", "ACTION_UP" +" ACTION_CANCEL"+ " absX:" + absX + "--Y:" + absY+"    absX >= absY"+(absX >= absY));
             case  MotionEvent.ACTION_CANCEL:

                 absX =0;
                 absY = 0;
                 Log.d("onInterceptTouchEvent", "ACTION_UP" +" ACTION_CANCEL"+ " absX:" + absX + "--Y:" + absY+"    absX >= absY"+(absX >= absY));
            default:
                 break;
         }
        // Only up, cancel and other actions reach this line; down and move return earlier.
        return super.onInterceptTouchEvent(ev);

    }
}
