/*
 * Immutable review record. Avatar, nickname, rating, comment text and creation time are fixed at
 * construction and exposed only through getters.
 */
package com.lorlenor.android.owner.entity;

/**
 * 评论
 */
public class CommentEntity {
    private final String avatar;
    private final String nickname;
    /**
     * Stored exactly as given; no range is enforced here.
     */
    private final int rating;
    private final String comment;
    private final long createtime;

    public CommentEntity(String avatar, String nickname, int rating, String comment, long createtime) {
        this.avatar = avatar;
        this.nickname = nickname;
        this.rating = rating;
        this.comment = comment;
        this.createtime = createtime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }

    public long getCreatetime() {
        return createtime;
    }
}
