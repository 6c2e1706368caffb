/*
 * Wraps a list of MessageGroupNoticeEntity items in a BodyEntity held in field b, and both levels
 * print through toString. Nothing is validated, so b and its list are null until set.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * 文件描述：群组通知类
 */
public class MessageGroupNoticeBean extends BaseBean {

    /**
     * The label printed here is MessageSystemBean, so log lines from this class carry that name.
     */
    @Override
    public String toString() {
        return "MessageSystemBean{" +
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
         * Null until setData is called. Callers iterating over it must check it for null first.
         */
        private List<MessageGroupNoticeEntity> data;

        public List<MessageGroupNoticeEntity> getData() {
            return data;
        }

        public void setData(List<MessageGroupNoticeEntity> data) {
            this.data = data;
        }

    }
}
