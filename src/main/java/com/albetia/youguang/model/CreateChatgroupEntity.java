/*
 * Collects the settings for creating a chat group: id, name, description, image, three boolean
 * flags and a jId. Four of the string getters turn null into an empty string, so callers can
 * concatenate or compare without null checks. getjId does not, and returns whatever was stored.
 * Boolean fields default to false until set.
 */
package com.albetia.youguang.model;

public class CreateChatgroupEntity {

    private String groupId;
    private String groupName;

    private String desc;

    private String profileImg;
    private boolean adminAuditFlag;    // true  就是需要群主同意  false 不需要
    private boolean memberInviteFlag;
    private boolean chkagreement;

    private String jId;

    /**
     * Returns "" while desc is null. The field itself stays null, so toString still prints
     * desc='null' in that case.
     */
    public String getDesc() {
        if (desc == null) {
            return "";
        }
        return desc;
    }

    /**
     * Same null-to-"" mapping as getDesc.
     */
    public String getGroupId() {
        if (groupId == null) {
            return "";
        }
        return groupId;
    }

    public String getGroupName() {
        if (groupName == null) {
            return "";
        }
        return groupName;
    }


    public String getProfileImg() {
        if (profileImg == null) {
            return "";
        }
        return profileImg;
    }

    /**
     * Unlike the other string getters, this one returns null when jId was never set.
     */
    public String getjId() {
        return jId;
    }

    /**
     * False unless set, since the field has no initializer.
     */
    public boolean isAdminAuditFlag() {
        return adminAuditFlag;
    }

    public boolean isChkagreement() {
        return chkagreement;
    }

    public boolean isMemberInviteFlag() {
        return memberInviteFlag;
    }

    public void setAdminAuditFlag(boolean adminAuditFlag) {
        this.adminAuditFlag = adminAuditFlag;
    }

    public void setChkagreement(boolean chkagreement) {
        this.chkagreement = chkagreement;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMemberInviteFlag(boolean memberInviteFlag) {
        this.memberInviteFlag = memberInviteFlag;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    /**
     * Reads the fields directly rather than through the getters, so unset strings show as 'null'
     * here even though the getters return "".
     */
    @Override
    public String toString() {
        return "CreateChatgroupEntity{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", desc='" + desc + '\'' +
                ", profileImg='" + profileImg + '\'' +
                ", adminAuditFlag=" + adminAuditFlag +
                ", memberInviteFlag=" + memberInviteFlag +
                ", chkagreement=" + chkagreement +
                ", jId='" + jId + '\'' +
                '}';
    }
}
