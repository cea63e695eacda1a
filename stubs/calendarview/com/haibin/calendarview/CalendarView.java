/*
 * Small stand-in for the calendar library com.haibin:calendarview, which is not served by any
 * registry. Written for this app from what its callers need; not the library's code.
 *
 * A calendar showing one month at a time (or, in week mode, one week), drawn by a MonthView (or
 * WeekView) subclass named in the layout:
 *
 *   <com.prinolix.qrcode.yangquan.custombus.widget.MyCalendarView
 *       android:id="@+id/calendarView"
 *       android:layout_width="match_parent"
 *       android:layout_height="wrap_content"
 *       month_view="com.prinolix.qrcode.yangquan.custombus.widget.SimpleMonthView"
 *       week_view="com.prinolix.qrcode.yangquan.custombus.widget.SimpleWeekView" />
 *
 * The attributes are read by name whatever their namespace; without a namespace (as above) no
 * attrs.xml is needed. Each names a class with a public (Context) constructor. Without month_view
 * a plain built-in grid is used. show_mode="week" (with week_view) shows the selected day's week
 * instead of the month, and paging then moves by a week.
 *
 * Behaviour: the month of today is shown first, nothing selected. scrollToNext / scrollToPre page
 * by a month (or a week) and tell the OnMonthChangeListener (year, month 1-12) when the month
 * shown changes; a horizontal swipe pages too. A tap on a day selects it (a tap on a greyed day of
 * the next or previous month also pages there) and tells the OnCalendarSelectListener, with a copy
 * of the day carrying its scheme and isClick true. setSchemeDate gives the marked days.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws one grid in place and rebuilds it on each page, where the library pages through a
 * ViewPager of month and week views. Paging here has no scroll animation, and the grid never
 * follows the finger.
 */
public class CalendarView extends FrameLayout {

    /** Told when the month shown changes (paging, swipe, or a tap on a neighbouring month's day). */
    public interface OnMonthChangeListener {
        /** @param month 1 to 12 */
        void onMonthChange(int year, int month);
    }

    /** Told when a day is selected. */
    public interface OnCalendarSelectListener {
        /**
         * @param calendar the selected day (a copy carrying its scheme and colour, if marked)
         * @param isClick  true when the user tapped it
         */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private final boolean mWeekMode;
    private final int mTouchSlop;

    private final Map<String, Calendar> mSchemes = new HashMap<>();
    /** The selected day, or null. Read by the grid views. */
    Calendar mSelected;
    private int mShownYear;
    private int mShownMonth;
    /** First day (Sunday) of the week shown in week mode. */
    private Calendar mWeekStart;

    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mCalendarSelectListener;

    private float mDownX;
    private float mDownY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        String monthClass = attribute(attrs, "month_view");
        String weekClass = attribute(attrs, "week_view");
        mMonthView = monthClass == null ? new PlainMonthView(context) : create(monthClass, MonthView.class);
        mWeekView = weekClass == null ? null : create(weekClass, WeekView.class);
        mWeekMode = mWeekView != null && "week".equals(attribute(attrs, "show_mode"));

        BaseView shown = mWeekMode ? mWeekView : mMonthView;
        shown.mParent = this;
        addView(shown, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int[] today = today();
        if (mWeekMode) {
            Calendar day = day(new GregorianCalendar(today[0], today[1] - 1, today[2]), 0, 0, today);
            showWeek(weekStartOf(day), false);
        } else {
            showMonth(today[0], today[1], false);
        }
    }

    /** Today's year. */
    public int getCurYear() {
        return today()[0];
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return today()[1];
    }

    /** Today's day of the month. */
    public int getCurDay() {
        return today()[2];
    }

    /** The selected day (a copy), or null while none is. */
    public Calendar getSelectedCalendar() {
        // Null until the first tap. The library, in its default select mode, starts with today
        // selected and returns that day here.
        return mSelected == null ? null : mSelected.copy();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mCalendarSelectListener = listener;
    }

    /**
     * The marked days, replacing those given before. Each value's date is its key (the map's keys
     * are not read); its scheme text and scheme colour are what the grid draws.
     */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemes.clear();
        if (schemeDates != null) {
            for (Calendar scheme : schemeDates.values()) {
                if (scheme != null) {
                    // Each day is keyed by its value's own yyyyMMdd text. The library instead
                    // matches grid days against the map's keys, so a key that differs from its
                    // value's date behaves differently there.
                    mSchemes.put(scheme.toString(), scheme.copy());
                }
            }
        }
        refresh();
    }

    /** Shows the next month (the next week in week mode). */
    public void scrollToNext() {
        page(1);
    }

    /** Shows the previous month (the previous week in week mode). */
    public void scrollToPre() {
        page(-1);
    }

    Calendar schemeOf(Calendar day) {
        return mSchemes.get(day.toString());
    }

    /** A tap on a day of the grid. */
    void onDayTapped(Calendar day) {
        Calendar selected = day.copy();
        Calendar scheme = schemeOf(day);
        selected.setScheme(scheme == null ? null : scheme.getScheme());
        selected.setSchemeColor(scheme == null ? 0 : scheme.getSchemeColor());
        mSelected = selected;
        if (mWeekMode) {
            refresh();
        } else if (!day.isCurrentMonth()) {
            showMonth(day.getYear(), day.getMonth(), true);
        } else {
            refresh();
        }
        selected.setCurrentMonth(selected.getYear() == mShownYear && selected.getMonth() == mShownMonth);
        if (mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(selected.copy(), true);
        }
    }

    private void page(int step) {
        if (mWeekMode) {
            GregorianCalendar g = new GregorianCalendar(mWeekStart.getYear(), mWeekStart.getMonth() - 1, mWeekStart.getDay());
            g.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
            showWeek(day(g, 0, 0, today()), true);
        } else {
            int index = mShownYear * 12 + (mShownMonth - 1) + step;
            showMonth(index / 12, index % 12 + 1, true);
        }
    }

    private void refresh() {
        if (mWeekMode) {
            showWeek(mWeekStart, false);
        } else {
            showMonth(mShownYear, mShownMonth, false);
        }
    }

    /** Builds the grid of a month: the weeks it touches, Sunday first. */
    private void showMonth(int year, int month, boolean notify) {
        boolean changed = year != mShownYear || month != mShownMonth;
        mShownYear = year;
        mShownMonth = month;
        GregorianCalendar g = new GregorianCalendar(year, month - 1, 1);
        int lead = g.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        // Only the weeks the month touches, so four to six rows; the library's default all-month
        // mode always builds six rows of 42 cells. Example: a 28-day February starting on a Sunday
        // gives lead 0 and (0 + 28 + 6) / 7 * 7 = 28 cells, which is four rows.
        int cells = (lead + g.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        g.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        int[] today = today();
        List<Calendar> items = new ArrayList<>(cells);
        for (int i = 0; i < cells; i++) {
            items.add(day(g, year, month, today));
            g.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mMonthView.setItems(items);
        if (notify && changed && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    /** Builds the row of a week; its month is the month of its middle day (Wednesday). */
    private void showWeek(Calendar start, boolean notify) {
        mWeekStart = start;
        GregorianCalendar g = new GregorianCalendar(start.getYear(), start.getMonth() - 1, start.getDay());
        GregorianCalendar middle = (GregorianCalendar) g.clone();
        middle.add(java.util.Calendar.DAY_OF_MONTH, 3);
        int year = middle.get(java.util.Calendar.YEAR);
        int month = middle.get(java.util.Calendar.MONTH) + 1;
        boolean changed = year != mShownYear || month != mShownMonth;
        mShownYear = year;
        mShownMonth = month;
        int[] today = today();
        List<Calendar> items = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            items.add(day(g, year, month, today));
            g.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mWeekView.setItems(items);
        if (notify && changed && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    private static Calendar weekStartOf(Calendar day) {
        GregorianCalendar g = new GregorianCalendar(day.getYear(), day.getMonth() - 1, day.getDay());
        g.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - g.get(java.util.Calendar.DAY_OF_WEEK));
        return day(g, 0, 0, new int[3]);
    }

    /** The cell of the date g holds, flagged against the month shown and today. */
    private static Calendar day(GregorianCalendar g, int shownYear, int shownMonth, int[] today) {
        Calendar c = new Calendar();
        c.setYear(g.get(java.util.Calendar.YEAR));
        c.setMonth(g.get(java.util.Calendar.MONTH) + 1);
        c.setDay(g.get(java.util.Calendar.DAY_OF_MONTH));
        c.setCurrentMonth(c.getYear() == shownYear && c.getMonth() == shownMonth);
        c.setCurrentDay(c.getYear() == today[0] && c.getMonth() == today[1] && c.getDay() == today[2]);
        return c;
    }

    private static int[] today() {
        GregorianCalendar g = new GregorianCalendar();
        return new int[]{g.get(java.util.Calendar.YEAR), g.get(java.util.Calendar.MONTH) + 1,
                g.get(java.util.Calendar.DAY_OF_MONTH)};
    }

    /** An attribute's value found by its name, whatever its namespace; null if absent. */
    private static String attribute(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                String value = attrs.getAttributeValue(i);
                return value == null || value.trim().isEmpty() ? null : value.trim();
            }
        }
        return null;
    }

    private <T extends BaseView> T create(String className, Class<T> type) {
        try {
            Class<?> cls = Class.forName(className, true, CalendarView.class.getClassLoader());
            return type.cast(cls.getConstructor(Context.class).newInstance(getContext()));
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("CalendarView: cannot create the " + type.getSimpleName()
                    + " " + className, e);
        }
    }

    /** A horizontal swipe pages: it is taken from the day cells once it passes the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop) {
                    // A swipe pages only once the finger lifts past the slop, with no drag in
                    // between, unlike the library's pager, which moves with the finger.
                    page(dx < 0 ? 1 : -1);
                }
                return true;
            default:
                return true;
        }
    }

    /** The grid used when the layout names no month_view: selection disc, scheme dot, day number. */
    private static final class PlainMonthView extends MonthView {
        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f,
                    mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.85f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                            : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
