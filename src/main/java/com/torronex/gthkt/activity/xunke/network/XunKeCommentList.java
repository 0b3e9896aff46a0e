/*
 * Comment list returned by getXunKeCommentList; the adapter edits data in place when a comment is
 * changed or removed.
 */
package com.torronex.gthkt.activity.xunke.network;

import java.util.List;

public class XunKeCommentList {
    public List<XunKeComment> data;

    public static class XunKeComment {
        public int id;
        public String comment;
        public String createTime;
        public String screenshot;
    }
}
