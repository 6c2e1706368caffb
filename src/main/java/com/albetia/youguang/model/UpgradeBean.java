/*
 * BaseBean subclass carrying a single UpgradeEntity in field b. toString prints it through string
 * concatenation, which calls its toString.
 */
package com.albetia.youguang.model;

public class UpgradeBean extends BaseBean {

    private UpgradeEntity b;

    public UpgradeEntity getB() {
        return b;
    }

    public void setB(UpgradeEntity b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "UpgradeBean{" +
                "b=" + b +
                '}';
    }
}
