/*
 * Describes one field-work task as a serializable value: its reason, type, time span, destination
 * with coordinates, notes, sign state, person, audit state and the list of sign-ins made for it.
 * Fields are stored and returned as given, and no getter derives one value from another. type and
 * typeStr, or signType and signList, can therefore disagree if they are set separately.
 */
package com.albetia.youguang.model;

import java.io.Serializable;
import java.util.List;

/**
 * A field-work task: why, when, where to, and its sign-ins; signType "0" not signed yet, auditStatus "0" waiting.
 */
public class OutsideTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String reason;
    private String type;
    private String typeStr;
    /**
     * beginTime and endTime are text and are never parsed, and nothing checks that the end comes
     * after the begin.
     */
    private String beginTime;
    private String endTime;
    /**
     * Starts as "" instead of null, so getDestination returns non-null until setDestination(null)
     * is called; destName starts null.
     */
    private String destination = "";
    private String destName;
    private String remarks;
    /**
     * lon and lat default to 0.0, so a task without coordinates cannot be told apart from one at
     * longitude 0, latitude 0.
     */
    private double lon;
    private double lat;
    /**
     * signType and auditStatus are strings, so "0" must be compared with equals; neither an int 0
     * nor null matches it.
     */
    private String signType;
    private String userName;
    private String auditStatus;
    /**
     * Writing this object out also writes every SignListEntity in the list, so that class must
     * implement Serializable whenever the list is non-empty.
     */
    private List<SignListEntity> signList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public List<SignListEntity> getSignList() {
        return signList;
    }

    public void setSignList(List<SignListEntity> signList) {
        this.signList = signList;
    }

    @Override
    public String toString() {
        return "OutsideTaskEntity{id=" + id + ", reason=" + reason + ", type=" + type + ", typeStr=" + typeStr + ", beginTime=" + beginTime + ", endTime=" + endTime + ", destination=" + destination + ", destName=" + destName + ", remarks=" + remarks + ", lon=" + lon + ", lat=" + lat + ", signType=" + signType + ", userName=" + userName + ", auditStatus=" + auditStatus + ", signList=" + signList + "}";
    }
}
