/*
 * Holds the IM login user's id, telephone, password and nickname as plain fields with getters and
 * setters. Nothing here checks, trims or transforms the values, so callers get back exactly what
 * they set.
 */
package com.albetia.youguang.im.model;

/** The IM login user (BaseApplication.mLoginUser), kept in UserDao's table. */
public class User {
    private String userId;
    private String telephone;
    private String password;
    private String nickName;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}
