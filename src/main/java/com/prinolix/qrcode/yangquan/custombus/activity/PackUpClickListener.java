/*
 * Toggles the timetable list between collapsed and expanded, and relies on the activity's
 * isAnimating flag, collapse() and expand().
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.view.View;

/**
 * Packs the timetable up (collapse) or, once packed up, lays it out again at its full height and
 * expands it. Ignored while an animation runs.
 */
class PackUpClickListener implements View.OnClickListener {
    private final CustomLineDetailActivity activity;

    PackUpClickListener(CustomLineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isAnimating) {
            return;
        }
        // A visible list counts as expanded, so a tap collapses it.
        if (activity.recyclerView.getVisibility() == View.VISIBLE) {
            activity.collapse();
        } else {
            // expand() animates up to the measured height: measure the full list first.
            int width = ((View) activity.recyclerView.getParent()).getWidth();
            // The list is measured at the parent's exact width with unbounded height, so the
            // measured height is the full list's and not the clipped one. If the parent has not
            // been laid out yet, its width is 0.
            activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            activity.expand();
        }
    }
}
