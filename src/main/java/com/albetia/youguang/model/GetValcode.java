/*
 * Holds a reply split into header h and body b, where the body carries only collectId. Both parts
 * start null and are filled through the setters. Only the nested classes override toString, so
 * printing the outer object gives the default Object form.
 */
package com.albetia.youguang.model;

/**
 * Reply with head h and a small body b (collectId of a collect call).
 */
public class GetValcode {


    private HeadEntity h;
    private BodyEntity b;

    public HeadEntity getHeadEntity() {
        return h;
    }

    public void setHeadEntity(HeadEntity h) {
        this.h = h;
    }

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class HeadEntity {

        /**
         * code is kept as a String here, unlike the int code of PageResultBean, so compare it with
         * equals rather than ==.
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
    /**
     * Static, so a BodyEntity can be created on its own without an enclosing GetValcode instance.
     */
    public static class BodyEntity {

        private String collectId;

        public String getCollectId() {
            return collectId;
        }

        public void setCollectId(String collectId) {
            this.collectId = collectId;
        }

        @Override
        public String toString() {
            return "BodyEntity{collectId=" + collectId + "}";
        }
    }
}
