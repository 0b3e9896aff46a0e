/*
 * Plain data holder for one class's details: ids, names, schedule strings and play resources.
 * ClassDetailBaseActivity parses date, timeStart, timeEnd and expireTime as text.
 */
package com.torronex.gthkt.model;

import java.util.List;

//课堂内容详情
public class ClassContent {
    public int id;
    public int scheduleId;

    public int indicatorId;
    public String className;//课堂名称
    public String subjectName;
    public String gradeName;
    public String campusName;
    public String classroomName;
    public String members;
    public String creatorName;
    public String teacherName;//老师名称
    public String date;//课程日期
    public String timeStart;
    public String timeEnd;
    public String startTime;
    public String expireTime;

    public List<PlayResource> playUrls;

}
