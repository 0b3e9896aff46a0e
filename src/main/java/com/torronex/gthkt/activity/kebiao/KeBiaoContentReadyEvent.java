/*
 * Carries the week the server picked for one grade and class.
 */
package com.torronex.gthkt.activity.kebiao;

public class KeBiaoContentReadyEvent {
    public int gradeId;
    public int classId;
    public int week;
}
