/*
 * Wraps a reply whose body b describes the user's organisation as strings. Some fields have
 * setters and others only getters.
 */
package com.albetia.youguang.model;

/**
 * Reply naming the current organisation of the user.
 */
public class UserOrganizationBean extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        private String multiOfficeFlag;
        /**
         * This field (lower-case n) and companyName below are two separate fields. Each holds only
         * what is written to it, so make sure you read the one that is actually filled.
         */
        private String companyname;
        /** The organisation state kept in the login (Login.BodyEntity). */
        private String applyOrgType;
        /**
         * applyOrgType, auditStatus and companyName have getters but no setters here. They stay
         * null unless something writes the fields directly.
         */
        private String auditStatus;
        private String companyName;

        public String getApplyOrgType() {
            return applyOrgType;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMultiOfficeFlag() {
            return multiOfficeFlag;
        }

        public void setMultiOfficeFlag(String multiOfficeFlag) {
            this.multiOfficeFlag = multiOfficeFlag;
        }

        public String getCompanyname() {
            return companyname;
        }

        public void setCompanyname(String companyname) {
            this.companyname = companyname;
        }

        @Override
        public String toString() {
            // This prints only multiOfficeFlag and companyname. The other three fields do not
            // appear in the output.
            return "BodyEntity{multiOfficeFlag=" + multiOfficeFlag + ", companyname=" + companyname + "}";
        }
    }
    @Override
    public String toString() {
        return "UserOrganizationBean{b=" + b + "}";
    }
}
