/*
 * Acts only as a namespace for two result types. The outer class has no fields or methods and is
 * never instantiated for data. AddressbookBean describes a person and GroupsBean a group. Both are
 * Serializable, so a single hit can be handed to another screen as one object.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * What a search finds: people of the address book and chat groups.
 */
public class SearchResultEntity {


    /**
     * Holds one person found by search as six strings, all null until set.
     */
    public static class AddressbookBean implements Serializable {

        /**
         * A fixed serialVersionUID keeps older serialized copies readable after compatible edits.
         */
        private static final long serialVersionUID = 1L;

        private String userId;
        /**
         * This is a second identifier kept next to userId. The two are stored independently and
         * neither is derived from the other.
         */
        private String imUserId;
        private String userName;
        private String profileImg;
        private String companyId;
        private String officeId;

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

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getProfileImg() {
            return profileImg;
        }

        public void setProfileImg(String profileImg) {
            this.profileImg = profileImg;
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

        @Override
        public String toString() {
            return "AddressbookBean{userId=" + userId + ", imUserId=" + imUserId + ", userName=" + userName + ", profileImg=" + profileImg + ", companyId=" + companyId + ", officeId=" + officeId + "}";
        }
    }
    /**
     * Holds one group found by search. Its two flags are raw strings, and the boolean readers turn
     * them into yes or no.
     */
    public static class GroupsBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String groupId;
        private String groupName;
        private String profileImg;
        /**
         * The accessors for this field are named getjId and setjId, with a lower-case j after get
         * and set. Anything matching accessors by name sees the property as "jId".
         */
        private String jId;
        /**
         * This stays a string as received. Use isAdminAuditFlag for the yes or no meaning rather
         * than comparing the text.
         */
        private String adminAuditFlag;
        private String joinFlag;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getProfileImg() {
            return profileImg;
        }

        public void setProfileImg(String profileImg) {
            this.profileImg = profileImg;
        }

        public String getjId() {
            return jId;
        }

        public void setjId(String jId) {
            this.jId = jId;
        }

        public String getAdminAuditFlag() {
            return adminAuditFlag;
        }

        public void setAdminAuditFlag(String adminAuditFlag) {
            this.adminAuditFlag = adminAuditFlag;
        }

        public String getJoinFlag() {
            return joinFlag;
        }

        /** joining needs the owner's approval ("1") */
        public boolean isAdminAuditFlag() {
            // Because the literal "1" comes first, a null flag gives false instead of throwing.
            // Only the exact text "1" counts as yes, so "0", "", " 1" and "true" all give false.
            return "1".equals(adminAuditFlag);
        }

        /** the user is a member already ("1") */
        public boolean isJoinFlag() {
            // This follows the same rule as isAdminAuditFlag: only the exact "1" is true, and null
            // is false without an exception.
            return "1".equals(joinFlag);
        }

        public void setJoinFlag(String joinFlag) {
            this.joinFlag = joinFlag;
        }

        @Override
        public String toString() {
            return "GroupsBean{groupId=" + groupId + ", groupName=" + groupName + ", profileImg=" + profileImg + ", jId=" + jId + ", adminAuditFlag=" + adminAuditFlag + ", joinFlag=" + joinFlag + "}";
        }
    }
}
