package com.torronex.gthkt.model;

public enum ClassStatus {
    CLASS_NOT_START,//课程未开始
    CLASS_IN_PROGRESS,//课程进行中
    CLASS_EXPIRED,//回放已过期
    /**
     * Used when any of the three dates is missing or fails to parse.
     */
    CLASS_UNDEFINED,//状态未知
}
