/*
 * Immutable ad entry. Only picture, link and weight have getters, so the description and validity
 * strings are kept but never read here.
 */
package com.lorlenor.android.owner.entity;

/**
 * 推荐信息 (首页广告)
 */
public class PromotionEntity {
    private final String pic;
    private final String desc;
    private final String link;
    /**
     * Validity bounds are raw strings and are never parsed here.
     */
    private final String validstart;
    private final String validend;
    private final int weight;

    public PromotionEntity(String pic, String desc, String link, String validstart, String validend, int weight) {
        this.pic = pic;
        this.desc = desc;
        this.link = link;
        this.validstart = validstart;
        this.validend = validend;
        this.weight = weight;
    }

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }

    public int getWeight() {
        return weight;
    }
}
