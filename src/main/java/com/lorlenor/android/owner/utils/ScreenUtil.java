/*
 * Converts dp to pixels using the app's display density, rounding to the nearest pixel: 10 dp at
 * density 1.5 gives 15.
 */
package com.lorlenor.android.owner.utils;

import com.lorlenor.android.owner.XMDDApplication;

public class ScreenUtil {

    public static int dip2px(float dp) {
        return (int) (dp * XMDDApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
