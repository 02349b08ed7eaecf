/*
 * Draws a centred row of squares, one per page of the attached ViewPager. setViewPager moves this
 * view's page-change registration from any earlier pager to the new one and copies its current
 * item. It also asks for a new layout, because the page count sets the measured width. Measuring
 * and drawing both read the count from the pager's adapter. Every page event is passed on to the
 * listener set here, so a caller that needs page events sets it here.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small squares, one per page of a ViewPager, the current page's square filled white. Page
 * changes are passed on to the listener set here.
 */
public class SquarePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private final int side;
    private final int gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquarePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Side and gap are 8 dp each, cut to whole pixels; at density 2.0 both are 16 px.
        float density = getResources().getDisplayMetrics().density;
        side = (int) (8 * density);
        gap = (int) (8 * density);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Zero when no pager or adapter is attached, so the view measures to its padding plus one
     * square's height and draws nothing.
     */
    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The row is count squares plus count-1 gaps; 4 pages at 16 px give 4*16 + 3*16 = 112 px
        // plus padding. max(0, ...) keeps an empty pager from subtracting a gap.
        int width = getPaddingLeft() + getPaddingRight() + count * side + Math.max(0, count - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + side;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        int rowWidth = count * side + Math.max(0, count - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : 0x66ffffff);
            float x = left + i * (side + gap);
            canvas.drawRect(x, top, x + side, top + side, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes which square is filled; scroll progress is forwarded but not
        // drawn.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
