/*
 * A teacher's timetable for one term week: week number, current-week flag, an integer list,
 * weekday dates and lessons, each lesson with subject, room, teacher, section and date.
 */
package com.torronex.gthkt.activity.kebiao.network;

import java.util.List;

public class TeacherKeBiao {

    public int weekOfTerm;
    public boolean currentWeek;
    public List<Integer> timetables;
    public List<WeekData> weekDates;
    public List<Schedule> schedules;

    public static class WeekData {

        public int month;
        public int day;
        public String weekName;
    }

    public static class Schedule {

        public String subjectName;
        public String classroomName;
        public String teacherName;
        public Integer section;
        public String date;
        public String weekName;
    }
}
