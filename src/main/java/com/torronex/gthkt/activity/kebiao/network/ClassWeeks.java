/*
 * Week list; each entry has a week number and a current-week flag.
 */
package com.torronex.gthkt.activity.kebiao.network;

import java.util.List;

public class ClassWeeks {
    public List<Week> data;
    public static class Week {
        public int weekNum;
        public boolean currentWeek;
    }
}
