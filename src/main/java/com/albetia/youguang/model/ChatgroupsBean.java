/*
 * BaseBean response whose body b wraps a list of ChatgroupsEntity items under data; toString
 * prints both levels.
 */
package com.albetia.youguang.model;

import java.util.List;

public class ChatgroupsBean extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "ChatgroupsBean{" +
                "b=" + b +
                '}';
    }

    /**
     * An extra nesting level: the list sits in data inside the body rather than directly in b,
     * unlike ADBean.
     */
    public static class BodyEntity {
        private List<ChatgroupsEntity> data;

        public List<ChatgroupsEntity> getData() {
            return data;
        }

        public void setData(List<ChatgroupsEntity> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{" +
                    "data=" + data +
                    '}';
        }
    }
}
