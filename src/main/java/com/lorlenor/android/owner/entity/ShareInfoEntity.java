/*
 * Mutable share payload of title, description, link and picture, each with a getter and setter.
 * Every field stays null until set, and nothing validates the values.
 */
package com.lorlenor.android.owner.entity;

/**
 * 分享信息
 */
public class ShareInfoEntity {
    private String title;
    private String desc;
    private String link;
    private String pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
