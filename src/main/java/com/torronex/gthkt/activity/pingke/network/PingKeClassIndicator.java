/*
 * Data for one lesson evaluation: a free-text feel string and a list of indicators, each with an
 * ID, item and observation text, a full score and four int results; IndicatorResult pairs an
 * indicator ID with the score given.
 */
package com.torronex.gthkt.activity.pingke.network;

import java.util.List;

public class PingKeClassIndicator {
    public String feel;
    public List<Indicator> indicators;

    public static class Indicator {
        public int indicatorScaleId;//评课量表明细ID
        public String indicatorItem;
        public String observationPoint;
        public int score;//满分
        public int result1;
        public int result2;
        public int result3;
        public int result4;
    }

    public static class IndicatorResult{
        public int indicatorScaleId;//评课量表明细ID
        public int score;//评价结果
    }
}
