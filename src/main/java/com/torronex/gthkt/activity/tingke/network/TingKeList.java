/*
 * Holds a paged response of listening courses, each a ClassContent with an added classListenId,
 * plus the page number, page size, page count and total.
 */
package com.torronex.gthkt.activity.tingke.network;

import com.torronex.gthkt.model.ClassContent;

import java.util.List;

public class TingKeList {
    public static class TingKeClassContent extends ClassContent {
        public int classListenId;
    }

    public int pageCount;
    public int page;
    public int pageSize;
    public int total;

    public List<TingKeClassContent> data;
}
