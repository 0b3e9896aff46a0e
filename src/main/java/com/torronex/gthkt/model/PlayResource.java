/*
 * One playable source: its item id, its URL and whether it is a live stream.
 */
package com.torronex.gthkt.model;

public class PlayResource {
    public int resItemId;
    public String playUrl;
    public boolean isLiveStream;
}
