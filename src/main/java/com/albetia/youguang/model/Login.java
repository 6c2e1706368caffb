/*
 * Holds a login reply as header h and body b: the header carries code, msg and tid, and the body
 * carries the token, the user and IM ids and the organisation data. Only BodyEntity is
 * Serializable, so the body can be written out on its own, while Login and its header cannot be
 * serialized. toString prints both parts through the nested toString methods.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * Reply of the login calls: head h and the login body b, which LoginUtil keeps.
 */
public class Login {


    private HeadEntity h;
    private BodyEntity b;

    public HeadEntity getHeadEntity() {
        return h;
    }

    public void setHeadEntity(HeadEntity h) {
        this.h = h;
    }

    public BodyEntity getBody() {
        return b;
    }

    public void setBody(BodyEntity b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "Login{h=" + h + ", b=" + b + "}";
    }

    public static class HeadEntity {

        /**
         * code is a String here, so a numeric check needs parsing or a string comparison;
         * PageResultBean keeps its code as an int instead.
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
     * Static and Serializable in its own right, so it can be written out without the enclosing
     * Login. Its serialVersionUID stays fixed while the field layout changes only compatibly.
     */
    public static class BodyEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * token is null until set, and nothing here checks its format.
         */
        private String token;
        /**
         * userId and the IM pair imUserName and imUserId use the same names and String type as the
         * matching fields of EditTextEntity and MaillistPersonsEntity.
         */
        private String userId;
        private String username;
        private String imUserName;
        private String imUserId;
        private String imPassword;
        private String organName;
        /**
         * applyOrgType and auditStatus are kept as strings, so status checks compare text.
         */
        private String applyOrgType;
        private String auditStatus;
        private String companyName;
        /**
         * Serializing a BodyEntity whose infoBean is non-null also serializes that UserInfoBean.
         * That class must then implement Serializable, or writing fails with
         * NotSerializableException.
         */
        private UserInfoBean infoBean;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getImUserName() {
            return imUserName;
        }

        public void setImUserName(String imUserName) {
            this.imUserName = imUserName;
        }

        public String getImUserId() {
            return imUserId;
        }

        public void setImUserId(String imUserId) {
            this.imUserId = imUserId;
        }

        public String getImPassword() {
            return imPassword;
        }

        public void setImPassword(String imPassword) {
            this.imPassword = imPassword;
        }

        public String getOrganName() {
            return organName;
        }

        public void setOrganName(String organName) {
            this.organName = organName;
        }

        public String getApplyOrgType() {
            return applyOrgType;
        }

        public void setApplyOrgType(String applyOrgType) {
            this.applyOrgType = applyOrgType;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public void setAuditStatus(String auditStatus) {
            this.auditStatus = auditStatus;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public UserInfoBean getInfoBean() {
            return infoBean;
        }

        public void setInfoBean(UserInfoBean infoBean) {
            this.infoBean = infoBean;
        }

        @Override
        public String toString() {
            return "BodyEntity{token=" + token + ", userId=" + userId + ", username=" + username + ", imUserName=" + imUserName + ", imPassword=" + imPassword + ", organName=" + organName + ", applyOrgType=" + applyOrgType + ", auditStatus=" + auditStatus + ", companyName=" + companyName + ", infoBean=" + infoBean + "}";
        }
    }
}
