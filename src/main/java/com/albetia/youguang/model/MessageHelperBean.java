/*
 * Wraps a list of MessageHelperEntity items in a nested BodyEntity held in field b, on top of
 * whatever BaseBean carries. toString nests the body's toString, so the whole list prints in one
 * string.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * 协助消息的数据实体对象
 */
public class MessageHelperBean extends BaseBean {

    /**
     * Null until setB is called, so getB().getData() needs a null check.
     */
    private BodyEntity b;

    public static class BodyEntity {

        private List<MessageHelperEntity> data;

        public List<MessageHelperEntity> getData() {
            return data;
        }

        public void setData(List<MessageHelperEntity> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{" +
                   "data=" + data +
                   '}';
        }
    }

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "MessageHelperBean{" +
                 "b=" + b +
                 '}';
    }
}
