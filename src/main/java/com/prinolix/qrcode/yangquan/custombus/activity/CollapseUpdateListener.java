/*
 * The animated value must be an Integer height in pixels, as ValueAnimator.ofInt gives, or the
 * cast throws. Each frame sets the height and requests a layout, so the list shrinks step by step.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.animation.ValueAnimator;

/** Each frame of the collapse: the timetable's height. */
class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CustomLineDetailActivity activity;

    CollapseUpdateListener(CustomLineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.recyclerView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        activity.recyclerView.requestLayout();
    }
}
