/*
 * Tab bar bound to a ViewPager. setViewPager builds one centered TextView per adapter page, sends
 * clicks to setCurrentItem, and registers a page listener that records the scroll position for
 * drawing and the selection for restyling. updateTabs restyles every tab from the shared style
 * fields, so text and icon setters store their value and rerun it, while color and height setters
 * only redraw. onDraw paints a bottom underline, dividers between tabs, and an indicator that
 * slides between the current and next tab. Page events reach the optional delegate after the strip
 * has updated itself.
 */
package com.lorlenor.android.owner.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（图标在上、标题在下），点击切换页面，选中状态随页面变化
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * When the adapter implements this, each tab gets a top icon, and titles show only after
     * setIconAndText(true).
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    /**
     * Selected page index; updateTabs uses it to choose the text color and the selected icon.
     */
    private int mSelected;
    /**
     * Left page index and fraction (0..1) of the current scroll; only onDraw reads them, to place
     * the indicator.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    private boolean mIconAndText;
    private boolean mShouldExpand;
    /**
     * Per-position icons used on the selected tab in place of the provider's icon; positions past
     * the array's end fall back to the provider.
     */
    private int[] mSelectedIcons;
    private int mDividerColor = 0x1A000000;
    private static final int UNDERLINE_COLOR = 0x1A000000;
    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineHeight;
    private int mIndicatorHeight;
    private int mTextSize;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Density is cached for dp(). Text size is converted from 12sp to pixels because
        // updateTabs applies it in px.
        mDensity = getResources().getDisplayMetrics().density;
        mUnderlineHeight = dp(1);
        mIndicatorHeight = dp(3);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Redraws on every scroll frame so the indicator follows the drag.
                mScrollPosition = position;
                mScrollOffset = offset;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mSelected = position;
                updateTabs();
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Tabs are rebuilt from scratch. The pager must already have an adapter, because
        // getAdapter() is dereferenced without a check.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy so each click listener keeps its own position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(dp(12), dp(4), dp(12), dp(4));
            tab.setCompoundDrawablePadding(dp(2));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        // Both indexes start at the pager's current item, so the first styling and draw match it
        // before any page event arrives.
        mSelected = mScrollPosition = pager.getCurrentItem();
        updateTabs();
    }

    /**
     * Replaces any earlier delegate. It is read at each event, so it can be set before or after
     * setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /**
     * Returns early until setViewPager has run, so setters called earlier only store their values,
     * which are applied when the tabs are built.
     */
    private void updateTabs() {
        if (mPager == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        boolean hasIcon = adapter instanceof IconTabProvider;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mSelected;
            // Expanded tabs get zero width and weight 1 so they share the strip equally; otherwise
            // each tab wraps its content.
            tab.setLayoutParams(mShouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
            // Shows the title when the adapter gives no icons or when icons and text are both
            // wanted; icon-only tabs get null text.
            tab.setText(!hasIcon || mIconAndText ? adapter.getPageTitle(i) : null);
            int icon = 0;
            if (hasIcon) {
                // For example, if the selected tab is at position 2 and the selected-icon array
                // has 2 entries, the index check fails and the provider's icon is used.
                icon = selected && mSelectedIcons != null && i < mSelectedIcons.length
                        ? mSelectedIcons[i] : ((IconTabProvider) adapter).getPageIconResId(i);
            }
            // Icon 0 leaves the tab with no top drawable.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int h = getHeight();
        mPaint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, h - mUnderlineHeight, getWidth(), h, mPaint);

        mPaint.setColor(mDividerColor);
        // Each divider is 1 px wide at a tab's right edge, skipping the last tab, and is inset
        // 12dp at top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = getChildAt(i);
            canvas.drawRect(tab.getRight(), dp(12), tab.getRight() + 1, h - dp(12), mPaint);
        }

        // Clamped so that a scroll position past the last tab still reads an existing child.
        View cur = getChildAt(Math.min(mScrollPosition, count - 1));
        float left = cur.getLeft();
        float right = cur.getRight();
        // For example, at offset 0.25 from tab 0 (left 0, right 100) toward tab 1 (left 100, right
        // 260), left becomes 25 and right becomes 100 + 160 * 0.25 = 140.
        if (mScrollOffset > 0 && mScrollPosition < count - 1) {
            View next = getChildAt(mScrollPosition + 1);
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, h - mIndicatorHeight, right, h, mPaint);
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
        return (int) (dp * mDensity + 0.5f);
    }

    public void setIconAndText(boolean iconAndText) {
        mIconAndText = iconAndText;
        updateTabs();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabs();
    }

    public void setSelectedTabIcon(int[] icons) {
        mSelectedIcons = icons;
        updateTabs();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabs();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabs();
    }

    /**
     * Properties that only affect drawing just invalidate; the tabs need no restyling.
     */
    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        mUnderlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        mIndicatorHeight = px;
        invalidate();
    }
}
