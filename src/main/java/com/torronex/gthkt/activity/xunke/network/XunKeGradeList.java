/*
 * Grade list returned by getXunKeGradeList: each grade has an id, a name and its classes, and each
 * class has an id and a name.
 */
package com.torronex.gthkt.activity.xunke.network;

import java.util.List;

public class XunKeGradeList {
    public List<GradeInfo> data;

    public static class GradeInfo {
        public int id;
        public String gradeName;
        public List<ClassInfo> classes;
    }

    public static class ClassInfo {
        public int classId;
        public String className;
    }
}
