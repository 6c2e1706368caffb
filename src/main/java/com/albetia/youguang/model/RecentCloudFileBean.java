/*
 * Models a reply as nested holders: b holds a list of days, and each day pairs an uploadTime
 * string with its list of CloudFileBean entries. Callers walk getB().getData() and then each
 * getDataList(). Any level can be null when the reply leaves it out, so check every step before
 * iterating.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * Reply listing the recent files of the cloud disk by upload day.
 */
public class RecentCloudFileBean extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        /**
         * The getter returns this same list object, not a copy, so changes made through it show up
         * here.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "BodyEntity{data=" + data + "}";
        }
    }
    public static class DataBean {

        /**
         * This is kept as text and never parsed here; it serves only as the label of its group.
         */
        private String uploadTime;
        private List<CloudFileBean> dataList;

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public List<CloudFileBean> getDataList() {
            return dataList;
        }

        public void setDataList(List<CloudFileBean> dataList) {
            this.dataList = dataList;
        }

        @Override
        public String toString() {
            return "DataBean{uploadTime=" + uploadTime + ", dataList=" + dataList + "}";
        }
    }
    @Override
    public String toString() {
        // The printout nests, because List.toString calls toString on each DataBean, and each
        // DataBean does the same for its CloudFileBean items.
        return "RecentCloudFileBean{b=" + b + "}";
    }
}
