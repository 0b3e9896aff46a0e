/*
 * Response list of classes, each with its grade name, grade id, class name and class id.
 */
package com.torronex.gthkt.activity.kebiao.network;

import java.util.List;

public class TeacherClass {
    public List<ClassInfo>data;
    public static class ClassInfo {
        public String gradeName;
        public int gradeId;
        public String className;
        public int classId;
    }
}
