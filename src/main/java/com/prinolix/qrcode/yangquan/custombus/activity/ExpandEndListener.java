/*
 * Ends the timetable's expand. The fixed animated height is replaced by wrap_content and laid out
 * again, so later row changes resize the list. The toggle text becomes pack up, and the two flags
 * record the list as expanded and idle.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.prinolix.qrcode.yangquan.R;

/** The expand has ended: the timetable takes its own height again and can be packed up. */
class ExpandEndListener extends AnimatorListenerAdapter {
    private final CustomLineDetailActivity activity;

    ExpandEndListener(CustomLineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        activity.recyclerView.requestLayout();
        activity.packUpText.setText(R.string.custombus_pack_up);
        activity.isExpanded = true;
        activity.isAnimating = false;
    }
}
