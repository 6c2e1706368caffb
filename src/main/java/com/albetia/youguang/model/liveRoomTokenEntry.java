/*
 * Models a room-token response in two parts: BodyEntity holds the RTC token and a success value,
 * and HeadEntity holds the return code, message and transaction type. Only getters and setters are
 * provided, with no checks on any value.
 */
package com.albetia.youguang.model;

public class liveRoomTokenEntry {

	private BodyEntity b;
	private HeadEntity h;

	public BodyEntity getB() {
		return b;
	}

	public HeadEntity getH() {
		return h;
	}

	public void setB(BodyEntity b) {
		this.b = b;
	}

	public void setH(HeadEntity h) {
		this.h = h;
	}

	public static class BodyEntity {
		/**
		 * rtcToken : <RTC_TOKEN>
		 * success : true
		 */

		private String rtcToken;
		/**
		 * success is a String, not a boolean, so the sample value true arrives as the text "true"
		 * and must be compared as a string.
		 */
		private String success;

		public String getRtcToken() {
			return rtcToken;
		}

		public String getSuccess() {
			return success;
		}

		public void setRtcToken(String rtcToken) {
			this.rtcToken = rtcToken;
		}

		public void setSuccess(String success) {
			this.success = success;
		}
	}

	/**
	 * Same fields as UserInfoEntity.HeadEntity but a separate class, and unlike that one it does
	 * not implement Serializable.
	 */
	public static class HeadEntity {
		/**
		 * code : 000000
		 * msg : 房间Token生成成功！
		 * tid :
		 */

		private String code;
		private String msg;
		private String tid;

		public String getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}

		public String getTid() {
			return tid;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		@Override
		public String toString() {
			return "HeadEntity{" +
					"code='" + code + '\'' +
					", msg='" + msg + '\'' +
					", tid='" + tid + '\'' +
					'}';
		}
	}
}
