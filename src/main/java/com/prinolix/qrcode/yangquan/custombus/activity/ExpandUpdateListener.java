/*
 * Drives the timetable list's height from an int-valued ValueAnimator, so each frame makes the
 * list visible at the animator's current height.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.animation.ValueAnimator;
import android.view.View;

/** Each frame of the expand: the timetable, shown again, and its height. */
class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CustomLineDetailActivity activity;

    ExpandUpdateListener(CustomLineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.recyclerView.setVisibility(View.VISIBLE);
        // The cast needs an animator built with int values; the new height only takes effect after
        // requestLayout on the next line.
        activity.recyclerView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        activity.recyclerView.requestLayout();
    }
}
