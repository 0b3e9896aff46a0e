package com.torronex.gthkt.activity.xunke;

/**
 * Plain data holder pairing a comment index with new comment text.
 */
public class XunKeCommentUpdateEvent {
    public int commentIndex;
    public String newComment;
}
