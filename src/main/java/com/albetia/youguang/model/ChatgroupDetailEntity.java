/*
 * Serializable record of one chat group member: nickname, imUserName and imUserId, profile image,
 * phone fields, user id, a manager flag and an operation type. Three constructors cover an empty
 * member, a name only, and a name with a manager flag. isManager treats the flag string "2" as
 * manager, and getImUserName never returns null.
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ChatgroupDetailEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form compatible when fields are added, which
     * default serialization tolerates.
     */
    private static final long serialVersionUID = -1208313352083411846L;
    private String nickName;
    private String imUserName;
    private String profileImg;
    private String mobile;
    private String shortMobile;
    private String shortPhone;
    private String managerFlag;
    private String userId;
    private String imUserId;
    /**
     * A primitive int, so members built by any constructor start at 0.
     */
    private int operationType;

    /**
     * Sets only the name and flag; every other field starts null or 0.
     */
    public ChatgroupDetailEntity(String name,String flag){
        this.nickName = name;
        this.managerFlag = flag;
    }
    public ChatgroupDetailEntity(String name){
        this.nickName = name;
    }
    public ChatgroupDetailEntity(){

    }
    public String getImUserId() {
        return imUserId;
    }

    public String getImUserName() {
        // Null becomes an empty string so callers can use the result without a null check; the
        // setter still stores null.
        return imUserName == null ?"":imUserName;
    }

    public String getManagerFlag() {
        return managerFlag;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOperationType() {
        return operationType;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getShortMobile() {
        return shortMobile;
    }

    public String getShortPhone() {
        return shortPhone;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isManager(){
        // Matches only the exact string "2"; null or any other value is not a manager.
        return TextUtils.equals(managerFlag,"2");
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setShortMobile(String shortMobile) {
        this.shortMobile = shortMobile;
    }

    public void setShortPhone(String shortPhone) {
        this.shortPhone = shortPhone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Leaves out userId, imUserId and operationType.
        return "ChatgroupDetailEntity{" +
                "nickName='" + nickName + '\'' +
                ", imUserName='" + imUserName + '\'' +
                ", profileImg='" + profileImg + '\'' +
                ", mobile='" + mobile + '\'' +
                ", shortMobile='" + shortMobile + '\'' +
                ", shortPhone='" + shortPhone + '\'' +
                ", managerFlag='" + managerFlag + '\'' +
                '}';
    }
}
