/*
 * Serializable summary of a group from a search: name, id, profile image, member count, a joinFlag
 * boolean and an adminAuditFlag string. adminAuditFlag is exposed only as a boolean through
 * isAdminAuditFlag, and nothing in this class assigns it.
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SearchGroupEntity implements Serializable {

    /**
     * Fixed version id. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3909677244405906796L;
    private String groupName;
    private String groupId;
    private String profileImg;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int usersCount;
    private boolean joinFlag;
    private String adminAuditFlag;// 1 需要审核  0不需要审核

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public boolean isAdminAuditFlag() {
       // Null-safe match on exactly "1"; null, "0" or any other text yields false.
       if (TextUtils.equals("1",adminAuditFlag)){
           return true;

       }
        return false;
    }

    public boolean isJoinFlag() {
        return joinFlag;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    /**
     * Leaves groupId and profileImg null.
     */
    public SearchGroupEntity(String groupName, int usersCount, boolean joinFlag) {
        this.groupName = groupName;
        this.usersCount = usersCount;
        this.joinFlag = joinFlag;
    }

    @Override
    public String toString() {
        return "SearchGroupEntity{" +
                "groupName='" + groupName + '\'' +
                ", groupId='" + groupId + '\'' +
                ", profileImg='" + profileImg + '\'' +
                ", usersCount=" + usersCount +
                ", joinFlag=" + joinFlag +
                '}';
    }

    /**
     * Leaves every reference field null, usersCount at 0 and joinFlag false.
     */
    public SearchGroupEntity() {
    }

    public SearchGroupEntity(String groupName, String groupId, String profileImg, int usersCount, boolean joinFlag) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.profileImg = profileImg;
        this.usersCount = usersCount;
        this.joinFlag = joinFlag;
    }
}
