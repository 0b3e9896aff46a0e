/*
 * Holds a grade and class together with the current week number and that class's week list.
 */
package com.torronex.gthkt.activity.kebiao;

import com.torronex.gthkt.activity.kebiao.network.ClassWeeks;

public class OneClassKeBiaoInfo {
    public int mGradeId;
    public String mGradeName;
    public int mClassId;
    public String mClassName;
    public int mCurrentWeek;
    public ClassWeeks mClassWeeksData;
}
