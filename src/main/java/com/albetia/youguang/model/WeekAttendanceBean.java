/*
 * Models a weekly attendance result that extends BaseBean. Field b holds a BodyEntity for one
 * company, with its id, its name, six attendance counts and a list of AttendanceUser entries. Each
 * AttendanceUser carries an office name, an image value and a user name. The classes only store
 * and return values; they compute nothing.
 */
package com.albetia.youguang.model;

import java.util.List;

public class WeekAttendanceBean extends BaseBean {

	private BodyEntity b;

	public BodyEntity getB() {
		return b;
	}

	public void setB(BodyEntity b) {
		this.b = b;
	}

	/**
	 * Plain holder with no validation; any field left unset reads as null.
	 */
	public static class AttendanceUser {

		private String officeName;
		private String userImag;
		private String userName;

		public String getOfficeName() {
			return officeName;
		}

		public String getUserImag() {
			return userImag;
		}

		public String getUserName() {
			return userName;
		}

		public void setOfficeName(String officeName) {
			this.officeName = officeName;
		}

		public void setUserImag(String userImag) {
			this.userImag = userImag;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

	}

	/**
	 * Counts are primitive ints, so a count never set reads as 0, and a true zero cannot be told
	 * apart from a missing value.
	 */
	public static class BodyEntity {

		/**
		 * Nothing links attendanceNum to the other five counts; each setter stores its value on
		 * its own, so no total is checked.
		 */
		private int attendanceNum;
		private int earlyAttNum;
		private int lateAttNum;
		private int leaveAttNum;
		private int normalAttNum;
		private int outsideAttNum;
		private String companyId;
		private String companyName;
		/**
		 * Null until set, so callers must check it before iterating.
		 */
		private List<AttendanceUser> hardworkingPerson;

		public String getCompanyId() {
			return companyId;
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		public int getAttendanceNum() {
			return attendanceNum;
		}

		public int getEarlyAttNum() {
			return earlyAttNum;
		}

		public List<AttendanceUser> getHardworkingPerson() {
			return hardworkingPerson;
		}

		public int getLateAttNum() {
			return lateAttNum;
		}

		public int getLeaveAttNum() {
			return leaveAttNum;
		}

		public int getNormalAttNum() {
			return normalAttNum;
		}

		public int getOutsideAttNum() {
			return outsideAttNum;
		}

		public void setAttendanceNum(int attendanceNum) {
			this.attendanceNum = attendanceNum;
		}

		public void setEarlyAttNum(int earlyAttNum) {
			this.earlyAttNum = earlyAttNum;
		}

		public void setHardworkingPerson(List<AttendanceUser> hardworkingPerson) {
			this.hardworkingPerson = hardworkingPerson;
		}

		public void setLateAttNum(int lateAttNum) {
			this.lateAttNum = lateAttNum;
		}

		public void setLeaveAttNum(int leaveAttNum) {
			this.leaveAttNum = leaveAttNum;
		}

		public void setNormalAttNum(int normalAttNum) {
			this.normalAttNum = normalAttNum;
		}

		public void setOutsideAttNum(int outsideAttNum) {
			this.outsideAttNum = outsideAttNum;
		}

	}
}
