/*
 * Small stand-in for the calendar library com.haibin:calendarview, which is not served by any
 * registry. Written for this app from what its callers need; not the library's code.
 *
 * One month as a grid: 7 columns (Sunday first), one row per week the month touches; the days of
 * the neighbouring months fill the first and last rows with isCurrentMonth() false. Each cell is
 * drawn by the subclass: for a scheme day, onDrawSelected (if selected; its answer true means
 * "draw the scheme too") then onDrawScheme; for a plain day, onDrawSelected if selected; then
 * always onDrawText.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    /**
     * Background of the selected day.
     *
     * @param x the cell's left edge
     * @param y the cell's top edge
     * @return true to draw the scheme (onDrawScheme) over it as well
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Mark of a scheme day; mSchemePaint holds the day's scheme colour. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** The day's text, drawn last. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Called for each cell before its hooks. */
    protected void onLoopStart(int x, int y) {
    }

    @Override
    void drawDay(Canvas canvas, Calendar day, int x, int y) {
        onLoopStart(x, y);
        boolean hasScheme = applyScheme(day);
        boolean isSelected = isSelected(day);
        if (hasScheme) {
            boolean drawScheme = !isSelected || onDrawSelected(canvas, day, x, y, true);
            if (drawScheme) {
                onDrawScheme(canvas, day, x, y);
            }
        } else if (isSelected) {
            onDrawSelected(canvas, day, x, y, false);
        }
        onDrawText(canvas, day, x, y, hasScheme, isSelected);
    }
}
