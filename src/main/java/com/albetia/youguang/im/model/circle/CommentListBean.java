/*
 * Extends BaseBean with a list of Comment entries, read and replaced through plain accessors.
 */
package com.albetia.youguang.im.model.circle;

import com.albetia.youguang.model.BaseBean;

import java.util.List;

public class CommentListBean extends BaseBean {
    private List<Comment> b;

    public List<Comment> getB() {
        return b;
    }

    public void setB(List<Comment> b) {
        this.b = b;
    }
}
