/*
 * Holds a comment's new text and its index.
 */
package com.torronex.gthkt.activity.tingke;

public class TingKeCommentUpdateEvent {
    public String newComment;
    public int commentIndex;
}
