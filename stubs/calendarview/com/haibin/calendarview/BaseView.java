/*
 * Small stand-in for the calendar library com.haibin:calendarview, which is not served by any
 * registry. Written for this app from what its callers need; not the library's code.
 *
 * What MonthView and WeekView share: the paints and cell sizes their subclasses draw with, the
 * cells (days) they show, and a tap on a cell, which selects that day in the CalendarView.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {

    /** Day numbers of the month shown. */
    protected final Paint mCurMonthTextPaint = textPaint(0xFF333333);
    /** Day numbers of the neighbouring months' days (greyed). */
    protected final Paint mOtherMonthTextPaint = textPaint(0xFFCCCCCC);
    /** Today's day number. */
    protected final Paint mCurDayTextPaint = textPaint(0xFF32BCF9);
    /** Text on the selected day. */
    protected final Paint mSelectTextPaint = textPaint(0xFFFFFFFF);
    /** Scheme text (the mark under the day). */
    protected final Paint mSchemeTextPaint = textPaint(0xFF32BCF9);
    /** Scheme mark; set to the day's scheme colour before each onDrawScheme. */
    protected final Paint mSchemePaint = fillPaint(0xFFEDC56D);
    /** Background of the selected day. */
    protected final Paint mSelectedPaint = fillPaint(0xFF32BCF9);

    /** Cell size in px: a seventh of the width, and a fixed row height. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of the day number, measured from the top of a cell, centring it vertically. */
    protected float mTextBaseLine;

    /** The days shown, row after row, seven a row. */
    List<Calendar> mItems = new ArrayList<>();
    /** The CalendarView holding this view (schemes, selection); null while detached from one. */
    CalendarView mParent;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mTap;

    /**
     * The colours, text sizes and 56dp cell height are fixed here, whereas the library's BaseView
     * takes them from the CalendarView's attributes through its delegate. Changing those
     * attributes on a CalendarView therefore has no effect on this view.
     */
    BaseView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCurMonthTextPaint.setTextSize(sp(15));
        mOtherMonthTextPaint.setTextSize(sp(15));
        mCurDayTextPaint.setTextSize(sp(15));
        mSelectTextPaint.setTextSize(sp(15));
        mSchemeTextPaint.setTextSize(sp(10));
        mItemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics()));
        mItemWidth = mItemHeight;
        computeBaseLine();
    }

    /** Called before each drawing pass, once the cell sizes are known. */
    protected void onPreviewHook() {
    }

    private static Paint textPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    private static Paint fillPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private void computeBaseLine() {
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }

    int rowCount() {
        return Math.max(1, (mItems.size() + 6) / 7);
    }

    void setItems(List<Calendar> items) {
        mItems = items;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 7 * mItemHeight : MeasureSpec.getSize(widthMeasureSpec);
        mItemWidth = width / 7;
        computeBaseLine();
        setMeasuredDimension(width, resolveSize(rowCount() * mItemHeight, heightMeasureSpec));
    }

    /** Whether a day is in the CalendarView's scheme dates; if so its scheme and colour are copied onto it. */
    boolean applyScheme(Calendar day) {
        Calendar scheme = mParent == null ? null : mParent.schemeOf(day);
        day.setScheme(scheme == null ? null : scheme.getScheme());
        day.setSchemeColor(scheme == null ? 0 : scheme.getSchemeColor());
        if (scheme != null && scheme.getSchemeColor() != 0) {
            mSchemePaint.setColor(scheme.getSchemeColor());
        }
        return scheme != null;
    }

    boolean isSelected(Calendar day) {
        return mParent != null && day.equals(mParent.mSelected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            drawDay(canvas, mItems.get(i), (i % 7) * mItemWidth, (i / 7) * mItemHeight);
        }
    }

    /** Draws one cell through the subclass's hooks; x and y are the cell's top left corner. */
    abstract void drawDay(Canvas canvas, Calendar day, int x, int y);

    /** The day under a point of this view, or null. */
    Calendar dayAt(float x, float y) {
        if (x < 0 || y < 0 || mItemWidth <= 0 || mItemHeight <= 0) {
            return null;
        }
        int col = Math.min(6, (int) (x / mItemWidth));
        int index = (int) (y / mItemHeight) * 7 + col;
        return index < mItems.size() ? mItems.get(index) : null;
    }

    /** A tap (down and up without moving) selects the day under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTap = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mTap = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mTap) {
                    mTap = false;
                    Calendar day = dayAt(event.getX(), event.getY());
                    performClick();
                    if (day != null && mParent != null) {
                        mParent.onDayTapped(day);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTap = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
