/*
 * Describes one banner page. Callers set the image source, description, scale type, memory
 * caching, click listener and ad index through chained setters. A subclass's getView builds a view
 * and hands it to bindEventAndShow. That method attaches the click callback and loads the image
 * with Picasso, choosing the load call from the form of the image string.
 */
package com.lorlenor.android.owner.ui.widget.decentbanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorlenor.android.owner.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * 轮播的一页：图片地址、描述（链接）、缩放方式、点击监听
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterInside, FitCenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context mContext;
    private String mDescription;
    private String mUrl;
    /**
     * Pages crop to fill unless setScaleType picks CenterInside.
     */
    private ScaleType mScaleType = ScaleType.FitCenterCrop;
    /**
     * False by default, so images bypass Picasso's memory cache unless cacheMemory(true) is
     * called.
     */
    private boolean mCacheMemory;
    private OnSliderClickListener mListener;
    private int mAdIndex;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * http(s)/file:// 地址、本地路径，或全数字的 drawable 资源 id
     */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView cacheMemory(boolean cacheMemory) {
        mCacheMemory = cacheMemory;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mListener = listener;
        return this;
    }

    public BaseSliderView setAdIndex(int adIndex) {
        mAdIndex = adIndex;
        return this;
    }

    public int getAdIndex() {
        return mAdIndex;
    }

    /**
     * 每次调用都新建一个 View
     */
    public abstract View getView();

    protected void bindEventAndShow(View v, ImageView target) {
        // The listener field is read when the click happens, so a listener set after the view was
        // built still receives it, and with none set the click does nothing.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        Picasso picasso = Picasso.with(mContext);
        RequestCreator rq;
        // image must have been given a non-null string before a view is built, because mUrl is
        // dereferenced here.
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://") || mUrl.startsWith("file://")) {
            rq = picasso.load(mUrl);
        } else if (TextUtils.isDigitsOnly(mUrl)) {
            // A digits-only string such as "123" is parsed as a drawable resource id, and a digit
            // string too long for an int throws NumberFormatException.
            rq = picasso.load(Integer.parseInt(mUrl));
        } else {
            // Anything without one of the three URL prefixes that is not all digits is read as a
            // local file path.
            rq = picasso.load(new File(mUrl));
        }
        // The same default image shows while loading and on failure. fit() waits for the target's
        // laid-out size and resizes the image to it.
        rq.placeholder(R.drawable.ic_shop_img_default).error(R.drawable.ic_shop_img_default).fit();
        if (!mCacheMemory) {
            // NO_CACHE skips reading from the memory cache and NO_STORE skips writing the result
            // into it.
            rq.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        // The Picasso transform and the ImageView scale type are set to match, so the view shows
        // the bitmap with the same fitting Picasso used.
        if (mScaleType == ScaleType.CenterInside) {
            rq.centerInside();
            target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            rq.centerCrop();
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        rq.into(target);
    }
}
