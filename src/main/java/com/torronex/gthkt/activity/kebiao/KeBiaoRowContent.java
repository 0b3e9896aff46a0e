/*
 * One timetable row: its section number and its classes, each tied to a day cell by index.
 */
package com.torronex.gthkt.activity.kebiao;

import java.util.ArrayList;
import java.util.List;

public class KeBiaoRowContent {
    public List<OneClass>oneClassList = new ArrayList<>();

    public int section;
    public static class OneClass {
        public String className;
        public String classRoomName;
        public String teacherName;
        public String timeDesc;
        public int index;
    }
}
