/*
 * Holds one day's attendance summary: six integer counts and a list of AttendanceUser rows, each
 * with a name, an image URL and a department. The counts are primitives, so an unset count reads
 * as 0 and cannot be told apart from a real zero. Nothing here ties the counts to each other or to
 * the list size. For example, signCount 8 and noSignCount 3 are stored as given even if checkCount
 * is 10.
 */
package com.albetia.youguang.model;

import java.util.List;

public class DailyAttendanceBean extends BaseBean {

    /*

		b	b	每日考勤统计信息
		----lateCount	int	迟到人数
		----earlyCount	int	早退人数
		----overtimeCount	int	加班数量
		----checkCount	int	应查看数量
		----signCount	int	已打卡数量
		----noSignCount	int	未打卡数量
		----data	arr	考勤人员信息
		--------userName	string	用户名称
		--------image	string	图片url
		--------officeName	string	部门
     */


    private BodyEntity b;

    /**
     * Returns null until setB is called.
     */
    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    /**
     * Has no toString override, so printing it shows Object's default class-and-hash text instead
     * of the counts.
     */
    public static class BodyEntity {
        private int lateCount;
        private int earlyCount;
        private int overtimeCount;
        private int checkCount;
        private int signCount;
        private int noSignCount;
        /**
         * Null until setData is called. Stored by reference, so caller-side changes to the list
         * show through getData().
         */
        private List<AttendanceUser> data;

        public int getCheckCount() {
            return checkCount;
        }

        public List<AttendanceUser> getData() {
            return data;
        }

        public int getEarlyCount() {
            return earlyCount;
        }

        public int getLateCount() {
            return lateCount;
        }

        public int getNoSignCount() {
            return noSignCount;
        }

        public int getOvertimeCount() {
            return overtimeCount;
        }

        public int getSignCount() {
            return signCount;
        }

        public void setCheckCount(int checkCount) {
            this.checkCount = checkCount;
        }

        public void setData(List<AttendanceUser> data) {
            this.data = data;
        }

        public void setEarlyCount(int earlyCount) {
            this.earlyCount = earlyCount;
        }

        public void setLateCount(int lateCount) {
            this.lateCount = lateCount;
        }

        public void setNoSignCount(int noSignCount) {
            this.noSignCount = noSignCount;
        }

        public void setOvertimeCount(int overtimeCount) {
            this.overtimeCount = overtimeCount;
        }

        public void setSignCount(int signCount) {
            this.signCount = signCount;
        }
    }

    /**
     * Declared static, so rows can be created without an outer DailyAttendanceBean instance.
     */
    public static class AttendanceUser {
        /**
         * All three strings are null until set, and none of the getters replaces null.
         */
        private String userName;
        private String image;
        private String officeName;

        public String getImage() {
            return image;
        }

        public String getOfficeName() {
            return officeName;
        }

        public String getUserName() {
            return userName;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setOfficeName(String officeName) {
            this.officeName = officeName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
