/*
 * Wraps a login response in two parts: field b holds a UserInfoBean with the user's profile, and
 * field h holds a nested HeadEntity with the return code, message and transaction type. Both field
 * types implement Serializable, which serializing the wrapper needs because neither field is
 * transient.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * 登录后获取到的json
 */
public class UserInfoEntity implements Serializable {

    /**
     * Changing this id stops previously serialized wrappers from being read back.
     */
    private static final long serialVersionUID = -6835069854243261312L;

    /**
     * 用户信息
     */
    private UserInfoBean b;
    /**
     * 头部信息
     */
    private HeadEntity h;


    public UserInfoEntity() {

    }


    public UserInfoBean getB() {
        return b;
    }

    public HeadEntity getH() {
        return h;
    }

    public void setB(UserInfoBean b) {
        this.b = b;
    }

    public void setH(HeadEntity h) {
        this.h = h;
    }

    /**
     * Static nested, so it can be created without an outer instance; code is kept as a String, so
     * the leading zeros of the success value "000000" are preserved.
     */
    public static class HeadEntity implements Serializable {

        private static final long serialVersionUID = 5480286410474365801L;

        /**
         * 返回码。成功:000000
         */
        private String code;
        /**
         * 消息内容
         */
        private String msg;
        /**
         * 交易类型
         */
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
