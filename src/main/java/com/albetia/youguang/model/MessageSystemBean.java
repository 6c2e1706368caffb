/*
 * Same shape as the helper-message wrapper, but for MessageSystemEntity: a BaseBean subclass whose
 * field b holds a BodyEntity with the list of system messages.
 */
package com.albetia.youguang.model;

import java.util.List;

public class MessageSystemBean extends BaseBean {

    private BodyEntity b;

    public static class BodyEntity {

        /**
         * Null until setData is called, so callers must check it before iterating.
         */
        private List<MessageSystemEntity> data;

        public List<MessageSystemEntity> getData() {
            return data;
        }

        public void setData(List<MessageSystemEntity> data) {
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
        return "MessageSystemBean{" +
                "b=" + b +
                '}';
    }
}
