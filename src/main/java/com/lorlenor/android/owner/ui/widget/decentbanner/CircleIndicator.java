/*
 * Draws one dot per banner page and highlights the current one. setViewPager stores the count,
 * listens to the pager and asks for a new layout and drawing. onMeasure sizes the row from the
 * count, and onDraw centres it. Page positions are reduced modulo count, so a looping pager with
 * many pages still lands on one of count dots.
 */
package com.lorlenor.android.owner.ui.widget.decentbanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播的圆点指示器：count 个点，选中 = currentItem % count
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 3dp and gap of 8dp, fixed at construction from the screen density.
     */
    private final float mRadius;
    private final float mGap;
    private ViewPager mViewPager;
    private int mCount;
    private int mSelected;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void setViewPager(ViewPager viewPager, int count) {
        // Detaches from any earlier pager, so it no longer moves the selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mCount = count;
        // count must be above zero, since the modulo throws ArithmeticException on 0; for example,
        // item 7 with 3 pages selects dot 1.
        mSelected = viewPager.getCurrentItem() % count;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 dots at density 1 the width is 3 * 6 + 2 * 8 = 34 px plus padding; Math.max keeps
        // the gap term from going negative when count is 0.
        int w = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap + 0.5f);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 0.5f);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 2 * mRadius + mGap;
        // Starts at the centre of the first dot, so the whole row, count * step minus the trailing
        // gap, sits centred in the view.
        float x = (getWidth() - (mCount * step - mGap)) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // The selected dot is opaque white and the others are half-transparent white.
            mPaint.setColor(i == mSelected ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected page changes the dots, so they switch when a page settles, not while
        // it is being dragged.
        mSelected = position % mCount;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
