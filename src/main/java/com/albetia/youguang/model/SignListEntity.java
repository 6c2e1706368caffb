/*
 * Holds one sign-in record as two strings, stored and returned exactly as given. It is
 * Serializable, so a list of these can be passed as one object.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * One sign-in of a field-work task: when and where.
 */
public class SignListEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is text and is never parsed, so any format the sender uses passes through unchanged.
     */
    private String signtime;
    private String address;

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

    @Override
    public String toString() {
        return "SignListEntity{signtime=" + signtime + ", address=" + address + "}";
    }
}
