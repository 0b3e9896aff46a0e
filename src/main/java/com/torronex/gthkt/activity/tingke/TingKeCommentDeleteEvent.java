/*
 * Holds the id of one deleted comment.
 */
package com.torronex.gthkt.activity.tingke;

public class TingKeCommentDeleteEvent {
    public int commentId;
}
