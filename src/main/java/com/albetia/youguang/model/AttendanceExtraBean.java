/*
 * Serializable bundle of attendance query values: a company id, a day range, a check date, an
 * attendance type with its name, and a separate type code.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * AttendanceExtraBean
 */
public class AttendanceExtraBean implements Serializable {
    /**
     * With no serialVersionUID declared, the runtime computes one from the class shape, so
     * changing the fields changes the serialized form's identity.
     */
    private String companyId;
    /**
     * Days and dates are plain strings; no format is enforced here.
     */
    private String startDay;
    private String endDay;
    private String checkDate;
    private int attendanceType;
    private String attendanceName;
    private int type;

    public String getAttendanceName() {
        return attendanceName;
    }

    public int getAttendanceType() {
        return attendanceType;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getEndDay() {
        return endDay;
    }

    public String getStartDay() {
        return startDay;
    }

    public int getType() {
        return type;
    }

    public void setAttendanceName(String attendanceName) {
        this.attendanceName = attendanceName;
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public void setType(int type) {
        this.type = type;
    }
}
