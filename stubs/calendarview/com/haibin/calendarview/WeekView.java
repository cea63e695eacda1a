/*
 * Small stand-in for the calendar library com.haibin:calendarview, which is not served by any
 * registry. Written for this app from what its callers need; not the library's code.
 *
 * One week as a single row of 7 cells (Sunday first), used by a CalendarView in week mode. The
 * hooks are those of MonthView without y: every cell starts at the top of the view.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    /**
     * Background of the selected day.
     *
     * @return true to draw the scheme (onDrawScheme) over it as well
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Mark of a scheme day; mSchemePaint holds the day's scheme colour. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** The day's text, drawn last. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    void drawDay(Canvas canvas, Calendar day, int x, int y) {
        boolean hasScheme = applyScheme(day);
        boolean isSelected = isSelected(day);
        if (hasScheme) {
            boolean drawScheme = !isSelected || onDrawSelected(canvas, day, x, true);
            if (drawScheme) {
                onDrawScheme(canvas, day, x);
            }
        } else if (isSelected) {
            onDrawSelected(canvas, day, x, false);
        }
        onDrawText(canvas, day, x, hasScheme, isSelected);
    }
}
