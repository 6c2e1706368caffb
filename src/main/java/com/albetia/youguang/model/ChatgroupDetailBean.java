/*
 * BaseBean response for one chat group's details: DetailBodyEntity holds the group's ids, name,
 * description, image, member counts, a nickname, three string flags and the member list. The flags
 * stay as raw strings and are read through boolean methods that compare against fixed codes with
 * TextUtils.equals. toString on the wrapper prints the body, which in turn prints each member
 * through its own toString.
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.util.List;

public class ChatgroupDetailBean extends BaseBean{

    private DetailBodyEntity b;

    public DetailBodyEntity getB() {
        return b;
    }

    public void setB(DetailBodyEntity b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "ChatgroupDetailBean{" +
                "b=" + b +
                '}';
    }

    public static class DetailBodyEntity {

        /**
         * jId has setjId and getjId accessors and is left out of toString.
         */
        private String jId;
        private String groupId;
        private String groupName;
        private String groupDesc;
        private String profileImg;
        /**
         * userCount and maxCount are stored as sent; nothing checks that userCount stays within
         * maxCount.
         */
        private int userCount;
        private int maxCount;
        /**
         * adminAuditFlag and memberInviteFlag read as true only when exactly "1"; any other value,
         * including null, reads as false.
         */
        private String adminAuditFlag;
        private String memberInviteFlag;
        private String nickName;
        /**
         * managerFlag reads as manager only when exactly "2", the same rule as
         * ChatgroupDetailEntity.isManager.
         */
        private String managerFlag;
        /**
         * The member list, each entry a ChatgroupDetailEntity.
         */
        private List<ChatgroupDetailEntity> data;

        public List<ChatgroupDetailEntity> getData() {
            return data;
        }

        public String getGroupDesc() {
            return groupDesc;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getManagerFlag() {
            return managerFlag;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public String getNickName() {
            return nickName;
        }

        public String getProfileImg() {
            return profileImg;
        }

        public int getUserCount() {
            return userCount;
        }


        /**
         * TextUtils.equals is false when just one side is null, and the constant is never null, so
         * a missing flag gives false.
         */
        public boolean isAdminAuditFlag() {
            return TextUtils.equals("1", adminAuditFlag);
        }

        public boolean isManager() {
            return TextUtils.equals("2", managerFlag);
        }

        public boolean isMemberInviteFlag() {
            return TextUtils.equals("1", memberInviteFlag);
        }

        public void setAdminAuditFlag(String adminAuditFlag) {
            this.adminAuditFlag = adminAuditFlag;
        }

        public void setData(List<ChatgroupDetailEntity> data) {
            this.data = data;
        }

        public void setGroupDesc(String groupDesc) {
            this.groupDesc = groupDesc;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setManagerFlag(String managerFlag) {
            this.managerFlag = managerFlag;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setMemberInviteFlag(String memberInviteFlag) {
            this.memberInviteFlag = memberInviteFlag;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setProfileImg(String profileImg) {
            this.profileImg = profileImg;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public void setjId(String jId) {
            this.jId = jId;
        }

        public String getjId() {
            return jId;
        }

        @Override
        public String toString() {
            // The two boolean-style flags print unquoted, unlike the other strings.
            return "DetailBodyEntity{" +
                    "groupId='" + groupId + '\'' +
                    ", groupName='" + groupName + '\'' +
                    ", groupDesc='" + groupDesc + '\'' +
                    ", profileImg='" + profileImg + '\'' +
                    ", userCount=" + userCount +
                    ", maxCount=" + maxCount +
                    ", adminAuditFlag=" + adminAuditFlag +
                    ", memberInviteFlag=" + memberInviteFlag +
                    ", nickName='" + nickName + '\'' +
                    ", managerFlag='" + managerFlag + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
