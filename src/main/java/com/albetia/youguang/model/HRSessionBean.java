/*
 * Wraps one hrSessionValue string inside a BodyEntity held in field b, so a reader must check
 * getB() for null before calling getHrSessionValue().
 */
package com.albetia.youguang.model;

public class HRSessionBean extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        private String hrSessionValue;

        public String getHrSessionValue() {
            return hrSessionValue;
        }

        public void setHrSessionValue(String hrSessionValue) {
            this.hrSessionValue = hrSessionValue;
        }
    }
}
