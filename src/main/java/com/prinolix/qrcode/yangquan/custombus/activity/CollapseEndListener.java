/*
 * Finishes the collapse that CollapseUpdateListener animates frame by frame, leaving the flags set
 * for the finished state.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prinolix.qrcode.yangquan.R;

/** The collapse has ended: the timetable is hidden (its own height restored) and can be expanded. */
class CollapseEndListener extends AnimatorListenerAdapter {
    private final CustomLineDetailActivity activity;

    CollapseEndListener(CustomLineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.recyclerView.setVisibility(View.GONE);
        // Reset after hiding, so the view does not keep the last animated height.
        activity.recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        activity.packUpText.setText(R.string.custombus_expand);
        activity.isExpanded = false;
        // Cleared only at the end, so isAnimating is true for the whole animation.
        activity.isAnimating = false;
    }
}
