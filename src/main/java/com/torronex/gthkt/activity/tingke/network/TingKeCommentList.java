/*
 * Holds the comment list from the record-list response; markTime is a string of seconds that the
 * comment row parses, where empty or "0" means no mark.
 */
package com.torronex.gthkt.activity.tingke.network;

import java.util.List;

public class TingKeCommentList {
    public static class TingKeComment {
        public int id;
        public int creatorId;
        public String createTime;
        public String comment;
        public String markTime;
    }

    public List<TingKeComment> data;
}
