/*
 * Response holder pairing a header h with a body b of AreasEntity items; unlike the BaseBean
 * wrappers here, it does not extend BaseBean and declares its own HeadEntity. toString nests the
 * text of the header and of the list.
 */
package com.albetia.youguang.model;

import java.util.ArrayList;

/**
 * AreaAllBean
 */
public class AreaAllBean {

    private HeadEntity h;
    /**
     * Declared as ArrayList rather than List, so setB needs that concrete type.
     */
    private ArrayList<AreasEntity> b;

    public ArrayList<AreasEntity> getB() {
        return b;
    }

    public HeadEntity getH() {
        return h;
    }

    public void setB(ArrayList<AreasEntity> b) {
        this.b = b;
    }

    public void setH(HeadEntity h) {
        this.h = h;
    }

    @Override
    public String toString() {
        return "AreaAllBean{" +
                "h=" + h +
                ", b=" + b +
                '}';
    }

    /**
     * Header carrying code, message and tid as strings; nothing here parses or checks the code.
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
