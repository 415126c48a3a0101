/*
 * Maps each icon to its character in the icon font for Iconify, which finds icons by key.
 */
package com.lorlenor.android.owner.ui.widget.iconfont;

import com.joanzapata.iconify.Icon;

/**
 * fonts/xmdlicon.ttf 中的图标，布局里写作 {xmdd-star} 等
 */
public enum XMDDIcon implements Icon {
    xmdd_star('\u2605'),
    xmdd_check('\u2713'),
    xmdd_phone('\u260e'),
    xmdd_mail('\u2709');

    private final char character;

    XMDDIcon(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        // Turns the constant name into the key that layouts use: xmdd_star becomes xmdd-star.
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
