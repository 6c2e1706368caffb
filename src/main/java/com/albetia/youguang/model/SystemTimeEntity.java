/*
 * Wraps a reply whose body b holds the server's date and time as two separate strings.
 */
package com.albetia.youguang.model;

/**
 * Reply with the server's date and time.
 */
public class SystemTimeEntity extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        /**
         * Both date and time stay as received, with no parsing and no time zone handling here.
         * Callers that need a moment in time must combine and parse the two themselves.
         */
        private String date;
        private String time;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "BodyEntity{date=" + date + ", time=" + time + "}";
        }
    }
    @Override
    public String toString() {
        // The printout nests the body's toString, or shows "null" when b is absent.
        return "SystemTimeEntity{b=" + b + "}";
    }
}
