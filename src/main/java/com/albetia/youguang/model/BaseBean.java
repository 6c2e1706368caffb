/*
 * Base of the reply classes: it holds the head h, and subclasses add their own body.
 */
package com.albetia.youguang.model;

/**
 * Envelope of every reply: head h {code, msg, tid}; subclasses add the body b.
 */
public class BaseBean {

    private HeadEntity h;

    public HeadEntity getH() {
        return h;
    }

    public void setH(HeadEntity h) {
        this.h = h;
    }

    /**
     * Static nested, so a head can be built without an enclosing BaseBean.
     */
    public static class HeadEntity {

        /**
         * The code is a String, so compare it with equals, not as a number.
         */
        private String code;
        private String msg;
        private String tid;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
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
    @Override
    public String toString() {
        // Prints only the head; a subclass that overrides this prints its own parts instead.
        return "BaseBean{h=" + h + "}";
    }
}
