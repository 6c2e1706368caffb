/*
 * Adds the answer field b to the common BaseBean answer; it has no setter, so it is filled only by
 * parsing.
 */
package com.albetia.youguang.im.model.circle;

import com.albetia.youguang.model.BaseBean;

/** Answer of adding a comment: b is the new comment's id. */
public class CommentBaseBean extends BaseBean {
    private String b;

    public String getB() { return b; }
}
