package com.torronex.gthkt.activity.xunke;

/**
 * Plain data holder with one public int field and no behavior.
 */
public class XunKeCommentDeleteEvent {
    public int commentId;
}
