/*
 * Pairs a HeadEntity of three strings (code, msg, tid) with a BodyEntity of a name and a list of
 * ClockRuleEntity rules. It has the same head shape as ClockRecordBean but is a separate class, so
 * values cannot be assigned from one to the other. Nothing is validated, and every field is null
 * until set.
 */
package com.albetia.youguang.model;

import java.util.ArrayList;

/**
 * 文件描述：考勤规则
 */
public class ClockRuleBean {

    /**
     * Null until setH is called; callers must check it before reading code or msg.
     */
    private HeadEntity h;
    /**
     * Null until setB is called; getB().getData() throws NullPointerException without a check
     * first.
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
     * Delegates to the nested objects' toString, printing null for any part not set.
     */
    @Override
    public String toString() {
        return "ClockRuleBean{" +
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
         * Quotes each string field, so an unset field shows as 'null'.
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
         * A single name shared by the whole rule list, stored as given.
         */
        private String name;
        /**
         * Declared as ArrayList, so only ArrayList instances can be set here. The list is stored
         * by reference, so later changes by the caller show through getData().
         */
        private ArrayList<ClockRuleEntity> data;

        public String getName() {
            return name;
        }

        public ArrayList<ClockRuleEntity> getData() {
            return data;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setData(ArrayList<ClockRuleEntity> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{" +
                    "name='" + name + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
