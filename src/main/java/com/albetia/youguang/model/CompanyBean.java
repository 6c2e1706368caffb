/*
 * Serializable record of one organisation the user belongs to. It holds two ids, the names of the
 * organisation, unit and office, the user's post, phone numbers and an email. All are strings with
 * plain getters and setters and no checks.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * One organisation of the user with the user's post and numbers in it.
 */
public class CompanyBean implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable after fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id and companyId are separate fields; keep each in its own place when copying or building
     * requests.
     */
    private String id;
    private String companyId;
    /**
     * name, organName and officeName are three separate strings; none is filled from another.
     */
    private String name;
    private String organName;
    private String officeName;
    private String userPosition;
    /**
     * Numbers are kept as strings, so leading zeros and a plus sign survive. shortMobile and
     * shortPhone are stored beside the full numbers, not derived from them.
     */
    private String companyMobile;
    private String phone;
    private String shortMobile;
    private String shortPhone;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public String getCompanyMobile() {
        return companyMobile;
    }

    public void setCompanyMobile(String companyMobile) {
        this.companyMobile = companyMobile;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Prints every field, phone numbers and email included, so its output holds personal
        // contact data.
        return "CompanyBean{id=" + id + ", companyId=" + companyId + ", name=" + name + ", organName=" + organName + ", officeName=" + officeName + ", userPosition=" + userPosition + ", companyMobile=" + companyMobile + ", phone=" + phone + ", shortMobile=" + shortMobile + ", shortPhone=" + shortPhone + ", email=" + email + "}";
    }
}
