/*
 * Holds one field-work sign-in while it is being filled in: the task id and reason, the sign time,
 * a short and a detailed address, coordinates, a picture url and remarks. It is Serializable, so
 * the whole record can be written out and restored with every field as set. Nothing here validates
 * any value or derives one value from another.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * A field-work sign-in being made: place, time, photo and notes.
 */
public class OutsignEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String reason;
    /**
     * signtime is a string and is never parsed, so its format is whatever the setter was given.
     */
    private String signtime;
    /**
     * address and detailAddress are independent: setting one leaves the other unchanged.
     */
    private String address;
    private String detailAddress;
    /**
     * lon and lat default to 0.0, so a sign-in with no location set reads as the point 0, 0.
     */
    private double lon;
    private double lat;
    private String pictureUrl;
    private String remarks;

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

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public String toString() {
        return "OutsignEntity{id=" + id + ", reason=" + reason + ", signtime=" + signtime + ", address=" + address + ", detailAddress=" + detailAddress + ", lon=" + lon + ", lat=" + lat + ", pictureUrl=" + pictureUrl + ", remarks=" + remarks + "}";
    }
}
