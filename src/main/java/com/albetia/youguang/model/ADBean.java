/*
 * Response wrapper extending BaseBean whose body b carries a list of ADEntity items, printed by
 * toString.
 */
package com.albetia.youguang.model;

import java.util.List;

public class ADBean extends BaseBean{
    private List<ADEntity> b;

    public List<ADEntity> getB() {
        return b;
    }

    public void setB(List<ADEntity> b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "ADBean{" +
                "b=" + b +
                '}';
    }
}
