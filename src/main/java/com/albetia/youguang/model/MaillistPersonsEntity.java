/*
 * Describes one person of the address book: account and IM ids, name, avatar, several phone
 * numbers, position, address, a clearSex text and a checked flag. It is Serializable, so a person
 * can be written out whole. It is the type that MaillistOfficesEntity lists as staff and
 * MyNodeBean holds as personsEntity. All values are stored as given, with no parsing or checks.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * A person of the organisation's address book.
 */
public class MaillistPersonsEntity implements Serializable {

    /**
     * Kept at 1 so that serialized forms stay readable while the fields change only compatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * userId and the imUserId and imUserName pair are set separately: setting one never fills the
     * others, and each stays null until set.
     */
    private String userId;
    private String imUserId;
    private String imUserName;
    private String name;
    private String profileImg;
    /**
     * The five number fields are plain strings with no format or length check, so empty text,
     * spaces or extension marks pass through unchanged.
     */
    private String mobile;
    private String phone;
    private String shortMobile;
    private String shortPhone;
    private String companyMobile;
    private String companyId;
    private String officeId;
    private String userPosition;
    private String address;
    /**
     * clearSex is free text rather than an enum, so any check on it compares strings.
     */
    private String clearSex;
    /**
     * checked starts false for each new instance. Because it is not transient, it is written with
     * the object, so a serialized copy keeps its checked state.
     */
    private boolean checked;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShortMobile() {
        return shortMobile;
    }

    public void setShortMobile(String shortMobile) {
        this.shortMobile = shortMobile;
    }

    public String getShortPhone() {
        return shortPhone;
    }

    public void setShortPhone(String shortPhone) {
        this.shortPhone = shortPhone;
    }

    public String getCompanyMobile() {
        return companyMobile;
    }

    public void setCompanyMobile(String companyMobile) {
        this.companyMobile = companyMobile;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClearSex() {
        return clearSex;
    }

    public void setClearSex(String clearSex) {
        this.clearSex = clearSex;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "MaillistPersonsEntity{userId=" + userId + ", imUserId=" + imUserId + ", imUserName=" + imUserName + ", name=" + name + ", profileImg=" + profileImg + ", mobile=" + mobile + ", phone=" + phone + ", shortMobile=" + shortMobile + ", shortPhone=" + shortPhone + ", companyMobile=" + companyMobile + ", companyId=" + companyId + ", officeId=" + officeId + ", userPosition=" + userPosition + ", address=" + address + ", clearSex=" + clearSex + ", checked=" + checked + "}";
    }
}
