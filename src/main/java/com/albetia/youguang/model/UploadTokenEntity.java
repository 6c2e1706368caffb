/*
 * Pairs a HeadEntity of code, msg and tid strings in field h with a BodyEntity in field b that
 * carries uploadToken, expire, accessUrl and key. Every value inside both nested types is a
 * String, so expire in particular has to be parsed by the caller before it can be compared with a
 * clock.
 */
package com.albetia.youguang.model;

public class UploadTokenEntity {

    private HeadEntity h;
    /**
     * Null until setB is called, so check it before reading the token.
     */
    private BodyEntity b;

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

    @Override
    public String toString() {
        return "UploadTokenEntity{" +
                "h=" + h +
                ", b=" + b +
                '}';
    }

    /**
     * Static nested type with the same fields as the other head types in this package, but a
     * distinct type.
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

    /**
     * The four fields are independent strings with no checks, each null until set.
     */
    public static class BodyEntity {

        private String uploadToken;
        /**
         * Text, not a number or date, so this class fixes neither its unit nor its format.
         */
        private String expire;
        private String accessUrl;
        /**
         * Stored next to accessUrl; this class never combines the two.
         */
        private String key;

        public String getAccessUrl() {
            return accessUrl;
        }

        public String getExpire() {
            return expire;
        }

        public String getKey() {
            return key;
        }

        public String getUploadToken() {
            return uploadToken;
        }

        public void setAccessUrl(String accessUrl) {
            this.accessUrl = accessUrl;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUploadToken(String uploadToken) {
            this.uploadToken = uploadToken;
        }

        @Override
        public String toString() {
            return "BodyEntity{" +
                    "uploadToken='" + uploadToken + '\'' +
                    ", expire='" + expire + '\'' +
                    ", accessUrl='" + accessUrl + '\'' +
                    ", key='" + key + '\'' +
                    '}';
        }
    }
}
