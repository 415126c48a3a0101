/*
 * Dims the ImageView's content with a translucent black overlay that shows loading progress, then
 * reveals the image. setPercent stores the value and requests a redraw, onLayout calls initRect to
 * work out the center, radii, stroke width and growth step from the measured size, and onDraw
 * picks what to cut out of the overlay from mPercent and mAnimationState. At 0 a clear ring is
 * cut, from 1 to 99 a pie wedge inside the ring is cleared as well, and at 100 a clear circle
 * grows frame by frame until no overlay is left.
 */
package com.lorlenor.android.owner.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorlenor.android.owner.R;

public class CircleLoadingView extends ImageView {
	private static final String TAG = CircleLoadingView.class.getSimpleName();
	/**
	 * The starting -1 falls through to the default branch of onDraw, which clears the whole layer,
	 * so nothing covers the image.
	 */
	private int mPercent = -1;
	private Xfermode mClearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private Paint mGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 2 means idle or finished, 0 means a value from 1 to 99 was drawn and the expansion is armed,
	 * and 1 means the expansion is running. Going from 0 straight to 100 leaves it at 2, so no
	 * expansion plays.
	 */
	private int mAnimationState;
	private Paint mNormalPaint;
	private float mCircleRadius;
	private float mCircleStep;
	private float mCircleRadiusMax;
	private float mCenterX;
	private float mCenterY;
	private int mCircleStrokeSize;
	private float mAnimationDuration;
	private int mRingRadius;

	public CircleLoadingView(Context context) {
		this(context, null);
	}

	public CircleLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGrayPaint.setColor(Color.BLACK);
		mGrayPaint.setAlpha(150);
		mAnimationState = 2;
		mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNormalPaint.setColor(Color.TRANSPARENT);
		mNormalPaint.setXfermode(mClearXfermode);
		// A value of -1 means unset, so initRect picks a size from the view width.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleLoadingView);
		try {
			mCircleRadius = ta.getDimensionPixelSize(R.styleable.CircleLoadingView_clvCircleRadius, -1);
			mAnimationDuration = ta.getFloat(R.styleable.CircleLoadingView_clvDuration, 800);
			mCircleStrokeSize = ta.getDimensionPixelSize(R.styleable.CircleLoadingView_clvStrokeSize, -1);
		} finally {
			ta.recycle();
		}
	}

	private void initRect() {
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		if (measuredWidth == 0 || measuredHeight == 0 || measuredWidth <= 0 || measuredHeight <= 0) {
			return;
		}
		if (mCircleRadius < 0) {
			// Integer division, so a 402 px wide view gets a radius of 100.
			mCircleRadius = measuredWidth / 4;
			mRingRadius = measuredWidth / 4;
		} else {
			mRingRadius = (int) mCircleRadius;
		}
		mCenterX = measuredWidth / 2.0F;
		mCenterY = measuredHeight / 2.0F;
		// Bounding square of the progress wedge, centered on the view, with the same radius as the
		// ring.
		mRectF = new RectF(measuredWidth / 2 - mCircleRadius, measuredHeight / 2 - mCircleRadius, measuredWidth / 2 + mCircleRadius, measuredHeight / 2
				+ mCircleRadius);
		if (mCircleStrokeSize < 0) {
			// A 400 px wide view gets an 11 px stroke.
			mCircleStrokeSize = measuredWidth / 36;
		}
		// Half the diagonal, which is the distance from the center to a corner, so a circle of
		// this radius clears every pixel of the view.
		mCircleRadiusMax = (float) Math.sqrt(measuredWidth * measuredWidth + measuredHeight * measuredHeight) / 2.0F;
		// Growth per 25 ms frame. With a 400x400 view, radius 100 and 800 ms, the max is about
		// 282.8, so 32 frames and a step of about 5.7. The radius is a float, so a step below one
		// pixel still adds up.
		mCircleStep = (mCircleRadiusMax - mCircleRadius) / (mAnimationDuration / 25F);
	}

	private RectF mRectF;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Once the expansion has finished, no layer is drawn and only the image remains.
		if (mPercent == 100 && mAnimationState == 2) {
			return;
		}
		// The overlay goes into an offscreen layer, so the CLEAR drawing erases only the gray in
		// that layer and not the image that super.onDraw already painted.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		switch (mPercent) {
		case 0:
			mGrayPaint.setStyle(Paint.Style.FILL);
			mGrayPaint.setXfermode(null);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mGrayPaint);
			mGrayPaint.setStyle(Paint.Style.STROKE);
			mGrayPaint.setStrokeWidth(mCircleStrokeSize);
			mGrayPaint.setXfermode(mClearXfermode);
			canvas.drawCircle(mCenterX, mCenterY, mRingRadius, mGrayPaint);
			break;
		case 100:
			// First frame of the expansion: the circle grows by one step and the next frame waits
			// 100 ms, while later frames come every 25 ms.
			if (mAnimationState == 0) {
				mGrayPaint.setStyle(Paint.Style.FILL);
				mGrayPaint.setXfermode(null);
				canvas.drawRect(0, 0, getWidth(), getHeight(), mGrayPaint);
				mGrayPaint.setXfermode(mClearXfermode);
				canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mGrayPaint);
				mCircleRadius += mCircleStep;
				mAnimationState = 1;
				postInvalidateDelayed(100);
			} else if (mAnimationState == 1) {
				mGrayPaint.setStyle(Paint.Style.FILL);
				mGrayPaint.setXfermode(null);
				canvas.drawRect(0, 0, getWidth(), getHeight(), mGrayPaint);
				mGrayPaint.setXfermode(mClearXfermode);
				canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mGrayPaint);
				mCircleRadius += mCircleStep;
				if (mCircleRadius >= mCircleRadiusMax) {
					mAnimationState = 2;
					// Resetting to the ring radius lets a later progress run start its expansion
					// from the ring again.
					mCircleRadius = mRingRadius;
					// Clearing the whole layer leaves the final frame showing the image with no
					// overlay.
					canvas.drawRect(0, 0, getWidth(), getHeight(), mNormalPaint);
				} else {
					postInvalidateDelayed(25);
				}
			} else {
				canvas.drawRect(0, 0, getWidth(), getHeight(), mNormalPaint);
			}
			break;
		default:
			if (mPercent > 0 && mPercent < 100) {
				mGrayPaint.setStyle(Paint.Style.FILL);
				mGrayPaint.setXfermode(null);
				canvas.drawRect(0, 0, getWidth(), getHeight(), mGrayPaint);
				mGrayPaint.setStyle(Paint.Style.STROKE);
				mGrayPaint.setStrokeWidth(mCircleStrokeSize);
				mGrayPaint.setXfermode(mClearXfermode);
				canvas.drawCircle(mCenterX, mCenterY, mRingRadius, mGrayPaint);
				mGrayPaint.setStyle(Paint.Style.FILL);
				// The wedge starts at 12 o'clock and sweeps clockwise. At 25 percent it spans 90
				// degrees, and that part is cleared to show the image.
				canvas.drawArc(mRectF, -90, (float) ((mPercent / 100d) * 360d), true, mGrayPaint);
				if (mAnimationState == 2) {
					mAnimationState = 0;
				}
			} else if (mAnimationState == 1) {
				// an expanding animation keeps running even if the percent moved out of range
				mGrayPaint.setStyle(Paint.Style.FILL);
				mGrayPaint.setXfermode(null);
				canvas.drawRect(0, 0, getWidth(), getHeight(), mGrayPaint);
				mGrayPaint.setXfermode(mClearXfermode);
				canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mGrayPaint);
				mCircleRadius += mCircleStep;
				if (mCircleRadius >= mCircleRadiusMax) {
					mAnimationState = 2;
					mCircleRadius = mRingRadius;
					canvas.drawRect(0, 0, getWidth(), getHeight(), mNormalPaint);
				} else {
					postInvalidateDelayed(25);
				}
			} else {
				canvas.drawRect(0, 0, getWidth(), getHeight(), mNormalPaint);
			}
			break;
		}
		canvas.restoreToCount(saved);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Sizes are only known after layout, so the geometry is rebuilt whenever the bounds
			// change.
			initRect();
		}
	}

	public void setPercent(int percent) {
		mPercent = percent;
		postInvalidate();
	}
}
