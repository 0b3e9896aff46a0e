/*
 * One page of class records from getXunKeList, with paging counters. Each item has exactly
 * ClassContent's fields, because the subclass adds none.
 */
package com.torronex.gthkt.activity.xunke.network;

import com.torronex.gthkt.model.ClassContent;

import java.util.List;

public class XunKeList {
    public List<XunKeClassContent> data;

    public int total;
    public int page;
    public int pageSize;
    public int pageCount;

    public static class XunKeClassContent extends ClassContent {
    }
}
