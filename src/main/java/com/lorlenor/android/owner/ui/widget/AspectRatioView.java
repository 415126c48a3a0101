/*
 * A FrameLayout whose height follows its width. The ratio comes from the arvRatio XML attribute,
 * and onMeasure swaps in an exact height before the normal FrameLayout measurement.
 */
package com.lorlenor.android.owner.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorlenor.android.owner.R;

/**
 * 高度 = 宽度 × ratio（ratio > 0 且高度不是 EXACTLY 时）
 */
public class AspectRatioView extends FrameLayout {
    private float ratio;

    public AspectRatioView(Context context) {
        // Built in code there is no attribute, so ratio stays 0 and the view measures like a plain
        // FrameLayout.
        super(context);
    }

    public AspectRatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView);
        // A missing attribute gives 0, which turns the resizing off.
        ratio = a.getFloat(R.styleable.AspectRatioView_arvRatio, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height from the parent or from layout params wins over the ratio.
        if (ratio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example, a width of 600 px with a ratio of 0.5 gives an exact height of 300 px;
            // the cast drops any fraction.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
