/*
 * Wraps a list of MessageCenterEntity items in a BodyEntity held in field b. toString prints
 * through each level, so the output includes every item's own toString, and a missing body or list
 * prints as null.
 */
package com.albetia.youguang.model;

import java.util.List;

public class MessageCenterBean extends BaseBean {

    @Override
    public String toString() {
        return "MessageCenterBean{" +
                "b=" + b +
                '}';
    }

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {
        @Override
        public String toString() {
            return "BodyEntity{" +
                    "data=" + data +
                    '}';
        }

        /**
         * Null until setData is called. Stored by reference, so changes made by the caller show
         * through getData().
         */
        private List<MessageCenterEntity> data;

        public List<MessageCenterEntity> getData() {
            return data;
        }

        public void setData(List<MessageCenterEntity> data) {
            this.data = data;
        }

    }
}
