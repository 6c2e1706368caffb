/*
 * Holds a single attendance time as a string, with a plain getter and setter.
 */
package com.albetia.youguang.model;

/**
 * Absence
 *   考勤记录
 */
public class Absence {
    private String absenceTime;

    public String getAbsenceTime() {
        return absenceTime;
    }

    public void setAbsenceTime(String absenceTime) {
        this.absenceTime = absenceTime;
    }

}
