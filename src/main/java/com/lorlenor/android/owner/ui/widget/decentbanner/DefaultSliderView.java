/*
 * A banner page with a single image: each getView call inflates a fresh slider_default_item and
 * passes it and its slider_image to bindEventAndShow.
 */
package com.lorlenor.android.owner.ui.widget.decentbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorlenor.android.owner.R;

/**
 * 只有一张图片的轮播页
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // With a null parent the root's XML layout parameters are dropped, and the pager container
        // supplies its own when the view is added.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_default_item, null);
        bindEventAndShow(v, (ImageView) v.findViewById(R.id.slider_image));
        return v;
    }
}
