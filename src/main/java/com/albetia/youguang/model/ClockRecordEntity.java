/*
 * Read-only record with getters only; the shown code never sets these fields.
 */
package com.albetia.youguang.model;

/**
 * 一条打卡记录：signType 1 上班 / 2 下班，signTime HH:mm，signStatusStr 正常/迟到/早退。
 */
public class ClockRecordEntity {
    /**
     * Kept as strings, so compare signType with "1" or "2".
     */
    private String signType;
    private String signTime;
    private String signStatusStr;

    public String getSignType() {
        return signType;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getSignStatusStr() {
        return signStatusStr;
    }
}
