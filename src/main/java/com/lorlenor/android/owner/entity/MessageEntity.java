/*
 * Immutable notice record. Only the content is readable, via getMessage; the id and commit time
 * are stored but not exposed.
 */
package com.lorlenor.android.owner.entity;

/**
 * 公告通知
 */
public class MessageEntity {
    private final int id;
    private final String content;
    private final long committime;

    public MessageEntity(int id, String content, long committime) {
        this.id = id;
        this.content = content;
        this.committime = committime;
    }

    public String getMessage() {
        return content;
    }
}
