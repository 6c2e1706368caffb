/*
 * Pairs a HeadEntity of three strings (code, msg, tid) with a BodyEntity of a leftTimes string and
 * a list of ClockRecordEntity records. All fields start null and nothing validates them, so a
 * caller must check getH() and getB() before reading anything nested.
 */
package com.albetia.youguang.model;

import java.util.ArrayList;

/**
 * 文件描述：考勤打卡实体类
 */
public class ClockRecordBean {

    /**
     * Null until setH is called; getH() returns it as is.
     */
    private HeadEntity h;
    /**
     * Null until setB is called; reading getB().getData() without a check throws
     * NullPointerException.
     */
    private BodyEntity b;

    public HeadEntity getH() {
        return h;
    }

    public BodyEntity getB() {
        return b;
    }

    public void setH(HeadEntity h) {
        this.h = h;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    /**
     * Delegates to the head's and body's own toString, and a missing part prints as null.
     */
    @Override
    public String toString() {
        return "ClockRecordBean{" +
                "h=" + h +
                ", b=" + b +
                '}';
    }

    public static class HeadEntity {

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

        /**
         * Wraps each string in single quotes, so a null field prints as 'null'.
         */
        @Override
        public String toString() {
            return "HeadEntity{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    ", tid='" + tid + '\'' +
                    '}';
        }
    }

    public static class BodyEntity {

        /**
         * Kept as a String, so any numeric use needs parsing by the caller, and Integer.parseInt
         * throws NumberFormatException on null or non-digit text.
         */
        private String leftTimes;
        /**
         * Typed as ArrayList rather than List, so setData accepts only ArrayList instances or
         * subclasses.
         */
        private ArrayList<ClockRecordEntity> data;

        public String getLeftTimes() {
            return leftTimes;
        }

        public ArrayList<ClockRecordEntity> getData() {
            return data;
        }

        public void setLeftTimes(String leftTimes) {
            this.leftTimes = leftTimes;
        }

        public void setData(ArrayList<ClockRecordEntity> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{" +
                    "leftTimes='" + leftTimes + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
