/*
 * One page of results: total count, page count, current page number, page size, and entries that
 * extend ClassContent with an int listening status.
 */
package com.torronex.gthkt.activity.pingke.network;

import com.torronex.gthkt.model.ClassContent;

import java.util.List;

public class PingKeList {

    public int total;
    public int pageCount;//总页数
    public int page;
    public int pageSize;
    public List<PingKeClassContent> data;

    public static class PingKeClassContent extends ClassContent{
        public int liveStatus;//听课状态
    }


}
