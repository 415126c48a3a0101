/*
 * Adds a 10dp gap above every list row except adapter position 0, so the first row touches the
 * top.
 */
package com.lorlenor.android.owner.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表行之间留 10dp 的间隔
 */
public class DividerItemBigDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            // Converts dp to px with rounding: at density 3.0, 10 * 3 + 0.5 = 30.5, which
            // truncates to 30 px.
            outRect.top = (int) (10 * view.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
