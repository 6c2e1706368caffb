/*
 * Wraps one page of the field-work task list. b holds the tasks of the current page together with
 * pageTotal, on top of what BaseBean carries.
 */
package com.albetia.youguang.model;

import java.util.ArrayList;

/**
 * Reply listing field-work tasks, one page at a time.
 */
public class OutsideAssignBean extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        /**
         * data stays null until set, which is distinct from an empty list.
         */
        private ArrayList<OutsideTaskEntity> data;
        /**
         * pageTotal is 0 until set, the same value as a reply that reports no pages.
         */
        private int pageTotal;

        public ArrayList<OutsideTaskEntity> getData() {
            return data;
        }

        public void setData(ArrayList<OutsideTaskEntity> data) {
            this.data = data;
        }

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        @Override
        public String toString() {
            return "BodyEntity{data=" + data + ", pageTotal=" + pageTotal + "}";
        }
    }
    @Override
    public String toString() {
        return "OutsideAssignBean{b=" + b + "}";
    }
}
