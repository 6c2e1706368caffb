/*
 * Holds the two ids and the name of one chosen person.
 */
package com.albetia.youguang.model;

/**
 * A person picked on a web page.
 */
public class ChooseUserBean {

    /**
     * userId and imUserId are kept apart; lookups such as SelrobexServiceImpl.getUserName take the
     * IM one.
     */
    private String userId;
    private String imUserId;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints all three fields.
        return "ChooseUserBean{userId=" + userId + ", imUserId=" + imUserId + ", name=" + name + "}";
    }
}
