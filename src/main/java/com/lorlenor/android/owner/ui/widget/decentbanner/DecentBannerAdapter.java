/*
 * Feeds a ViewPager with a page count that may be larger than the number of views, reusing view
 * position % size for each page. It records which page each view currently belongs to, so a late
 * destroyItem for an old page leaves a reused view in place.
 */
package com.lorlenor.android.owner.ui.widget.decentbanner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 循环轮播：第 position 页显示 views.get(position % size)
 */
public class DecentBannerAdapter extends PagerAdapter {
    private final int mCount;
    private final List<View> mViews;
    // 每个 View 当前所在的页
    private final Map<View, Integer> mPositions = new HashMap<>();

    public DecentBannerAdapter(int count, List<View> views) {
        mCount = count;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 views, page 4 uses view 1. If that view still sits in a container it is detached
        // first, because a view can have only one parent.
        View view = mViews.get(position % mViews.size());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // A later page that takes the same view overwrites its entry, and that entry is what
        // destroyItem checks.
        mPositions.put(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unboxing makes the check below compare values, not Integer identities; a view with no
        // entry gives null and is not removed.
        Integer current = mPositions.get(object);
        // 该 View 已被别的页复用时不移除
        if (current != null && current == position) {
            container.removeView((View) object);
            mPositions.remove(object);
        }
    }
}
