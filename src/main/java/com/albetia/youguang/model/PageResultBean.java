/*
 * Generic reply for one result page: header h with an int code, msg and tid, and body b with a
 * List of T. Subclasses such as GroupListResultBean and MailListResultBean bind T to a concrete
 * element type. That type argument is then kept in their class metadata, where reflection can read
 * it.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * Reply listing one page of search results of type T; its code is a number.
 */
public class PageResultBean<T> {

    private HeadEntity h;
    private BodyEntity<T> b;

    public HeadEntity getH() {
        return h;
    }

    public void setH(HeadEntity h) {
        this.h = h;
    }

    public BodyEntity<T> getB() {
        return b;
    }

    public void setB(BodyEntity<T> b) {
        this.b = b;
    }

    public static class HeadEntity {

        /**
         * An int here, so code reads as 0 until it is set.
         */
        private int code;
        private String msg;
        private String tid;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        @Override
        public String toString() {
            return "HeadEntity{code=" + code + ", msg=" + msg + ", tid=" + tid + "}";
        }
    }
    /**
     * The T of this static nested class is its own type parameter. It is tied to the outer T only
     * through the field type BodyEntity<T> b.
     */
    public static class BodyEntity<T> {

        private List<T> data;

        public List<T> getData() {
            return data;
        }

        public void setData(List<T> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{data=" + data + "}";
        }
    }
    @Override
    public String toString() {
        // Uses the runtime class name, so a GroupListResultBean prints as
        // GroupListResultBean{h=..., b=...}.
        return getClass().getSimpleName() + "{h=" + h + ", b=" + b + "}";
    }
}
