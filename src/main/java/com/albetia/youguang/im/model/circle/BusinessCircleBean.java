/*
 * Extends BaseBean with a list of PublicMessage entries held in field b.
 */
package com.albetia.youguang.im.model.circle;

import com.albetia.youguang.model.BaseBean;

import java.util.List;

public class BusinessCircleBean extends BaseBean {
    private List<PublicMessage> b;

    /**
     * Prints the list through its own toString, and prints null when the list is unset.
     */
    @Override
    public String toString() {
        return "BusinessCircleBean{" +
                "b=" + b +
                '}';
    }

    public List<PublicMessage> getB() {
        return b;
    }

    public void setB(List<PublicMessage> b) {
        this.b = b;
    }
}
