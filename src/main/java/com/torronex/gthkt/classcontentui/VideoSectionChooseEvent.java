/*
 * Event carrying the index of the chosen video section.
 */
package com.torronex.gthkt.classcontentui;

public class VideoSectionChooseEvent {
    public int index;
}
