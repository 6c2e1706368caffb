/*
 * BaseBean response whose body is a list of BodyEntity groups, each with a date, a title, a count,
 * a global label flag and its own list of RankingListBean people.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * AttendanceCommonBaseBean
 */
public class AttendanceCommonBaseBean extends BaseBean{

    private List<BodyEntity> b;

    public List<BodyEntity> getB() {
        return b;
    }

    public void setB(List<BodyEntity> b) {
        this.b = b;
    }

    /**
     * One group; num is stored as sent and is not derived from the size of person.
     */
    public static class BodyEntity {

        /**
         * The date is kept as an unparsed string.
         */
        private String date;
        private int num;
        private String title;
        /**
         * Exposed as isGlobalLabel, following the boolean getter convention.
         */
        private boolean globalLabel;
        private List<RankingListBean> person;

        public String getDate() {
            return date;
        }

        public int getNum() {
            return num;
        }

        public List<RankingListBean> getPerson() {
            return person;
        }

        public String getTitle() {
            return title;
        }

        public boolean isGlobalLabel() {
            return globalLabel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setGlobalLabel(boolean globalLabel) {
            this.globalLabel = globalLabel;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPerson(List<RankingListBean> person) {
            this.person = person;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
