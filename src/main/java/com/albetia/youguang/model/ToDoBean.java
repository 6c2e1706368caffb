/*
 * BaseBean subclass whose field b holds a BodyEntity with two counters, dataTotal and badge.
 */
package com.albetia.youguang.model;

public class ToDoBean extends BaseBean {

    private BodyEntity b;

    public static class BodyEntity {
        /**
         * Primitive ints, so both read 0 when never set, and a missing count looks the same as
         * zero.
         */
        private int dataTotal;
        private int badge;

        public int getBadge() {
            return badge;
        }

        public int getDataTotal() {
            return dataTotal;
        }

        public void setBadge(int badge) {
            this.badge = badge;
        }

        public void setDataTotal(int dataTotal) {
            this.dataTotal = dataTotal;
        }

        @Override
        public String toString() {
            return "BodyEntity{" +
                    "dataTotal=" + dataTotal+
                "badge="+badge+
                '}';
        }
    }

    /**
     * Null until setB is called, so reading a counter through getB() needs a null check.
     */
    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "ToDoBean{" +
                "b=" + b +
                '}';
    }
}
