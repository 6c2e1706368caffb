/*
 * BaseBean response whose body holds a level, a count and the list of AttendanceCompanyBean
 * entries.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * AttendanceUserIdentityBean
 */
public class AttendanceUserIdentityBean extends BaseBean{
    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    /**
     * A single object body, not a list; level and num are primitive ints, so they stay 0 unless
     * set.
     */
    public static class BodyEntity {

        private int level;
        private int num;
        private List<AttendanceCompanyBean> companyInfo;

        public List<AttendanceCompanyBean> getCompanyInfo() {
            return companyInfo;
        }

        public int getLevel() {
            return level;
        }

        public int getNum() {
            return num;
        }

        public void setCompanyInfo(List<AttendanceCompanyBean> companyInfo) {
            this.companyInfo = companyInfo;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
