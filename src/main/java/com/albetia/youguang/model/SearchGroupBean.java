/*
 * BaseBean subclass whose field b holds a BodyEntity listing groups. The list element type is
 * SearchResultEntity.GroupsBean, not SearchGroupEntity from this package.
 */
package com.albetia.youguang.model;

import java.util.List;

public class SearchGroupBean extends BaseBean {

    private BodyEntity b;

    public static class BodyEntity {

        /**
         * Null until setData is called, so check it before iterating.
         */
        private List<SearchResultEntity.GroupsBean> data;

        public List<SearchResultEntity.GroupsBean> getData() {
            return data;
        }

        public void setData(List<SearchResultEntity.GroupsBean> data) {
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
        return "SearchGroupBean{" +
                "b=" + b +
                '}';
    }
}
