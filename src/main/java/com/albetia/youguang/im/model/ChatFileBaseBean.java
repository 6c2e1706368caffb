/*
 * Extends BaseBean with one list of ChatFileBean entries, read and replaced through plain
 * accessors.
 */
package com.albetia.youguang.im.model;

import com.albetia.youguang.model.BaseBean;

import java.util.List;

public class ChatFileBaseBean extends BaseBean {

    private List<ChatFileBean> b;

    public List<ChatFileBean> getB() {
        return b;
    }

    public void setB(List<ChatFileBean> b) {
        this.b = b;
    }
}
