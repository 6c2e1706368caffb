/*
 * Same layout as SimpleEntity: field h holds its own nested HeadEntity of code, msg and tid
 * strings, and field b is a single String. h is reached through getHeadEntity and setHeadEntity.
 */
package com.albetia.youguang.model;

public class Smscode {

    private HeadEntity h;
    /**
     * Kept as raw text and null until setB is called.
     */
    private String b;

    public String getB() {
        return b;
    }

    public HeadEntity getHeadEntity() {
        return h;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setHeadEntity(HeadEntity h) {
        this.h = h;
    }

    /**
     * Declared separately from SimpleEntity.HeadEntity, so a value of one cannot be assigned to
     * the other even though their fields match.
     */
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

        @Override
        public String toString() {
            return "HeadEntity{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    ", tid='" + tid + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Smscode{" +
                "h=" + h +
                ", b='" + b + '\'' +
                '}';
    }
}
