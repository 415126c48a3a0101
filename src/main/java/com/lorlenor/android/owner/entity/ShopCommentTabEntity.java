/*
 * One comment tab. Type and title are fixed at construction; the rating is the only field setRate
 * can replace afterward.
 */
package com.lorlenor.android.owner.entity;

/**
 * 评论页签: 类型 (1 洗车, 3 保养, 4 美容), 标题, 评分
 */
public class ShopCommentTabEntity {
    private final int type;
    private final String title;
    /**
     * Kept as a string, so how it is formatted is up to the caller.
     */
    private String rate;

    public ShopCommentTabEntity(int type, String title, String rate) {
        this.type = type;
        this.title = title;
        this.rate = rate;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
