/*
 * Treats adapter position 0 as a full-width header with no offsets. The items after it are laid
 * out as a grid with even spacing, including the outer edges, using the same arithmetic as
 * GridSpacingItemDecoration with includeEdge.
 */
package com.lorlenor.android.owner.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 第 0 项为整行头部，其后的网格项等间距（含四周）
 */
public class ShopInfoItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public ShopInfoItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting one makes the first grid item column 0. The header becomes -1 and a view
        // without an adapter position becomes -2, so both return early.
        int position = parent.getChildAdapterPosition(view) - 1;
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first grid row, the one right under the header, gets top spacing.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
