/*
 * Pairs a HeadEntity of three strings (code, msg and tid) in field h with an OutsideTaskEntity in
 * field b. toString prints both through string concatenation, which calls their own toString.
 */
package com.albetia.youguang.model;

public class OutsideAssignDetailBean {

    private HeadEntity h;
    /**
     * Null until setB is called, so getB() needs a null check before use.
     */
    private OutsideTaskEntity b;

    public OutsideTaskEntity getB() {
        return b;
    }

    public HeadEntity getH() {
        return h;
    }

    public void setB(OutsideTaskEntity b) {
        this.b = b;
    }

    public void setH(HeadEntity h) {
        this.h = h;
    }

    @Override
    public String toString() {
        return "OutsideAssignDetailBean{" +
                "h=" + h +
                ", b=" + b +
                '}';
    }

    /**
     * Static nested, so it can be created without an OutsideAssignDetailBean. Its three strings
     * default to null, and a numeric code has to be parsed by the caller.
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
}
