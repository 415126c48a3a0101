/*
 * Describes an icon font to Iconify: the TTF asset path to load and the XMDDIcon values as its
 * glyph set.
 */
package com.lorlenor.android.owner.ui.widget.iconfont;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class XMDDIconModule implements IconFontDescriptor {
    @Override
    public String ttfFileName() {
        return "fonts/xmdlicon.ttf";
    }

    @Override
    public Icon[] characters() {
        return XMDDIcon.values();
    }
}
