/*
 * Adds the body b, whose data list holds the files, to the reply head inherited from BaseBean.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * Reply listing the files of the cloud disk.
 */
public class AllCloudFileBean extends BaseBean {

    /**
     * Null until set; the data list inside may be null too.
     */
    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        private List<CloudFileBean> data;

        public List<CloudFileBean> getData() {
            return data;
        }

        public void setData(List<CloudFileBean> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{data=" + data + "}";
        }
    }
    @Override
    public String toString() {
        // Prints only b; the inherited head is left out.
        return "AllCloudFileBean{b=" + b + "}";
    }
}
