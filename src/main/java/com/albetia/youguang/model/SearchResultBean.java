/*
 * Wraps a search reply whose body b carries two result lists and a separate total for each. The
 * list element types are the nested classes of SearchResultEntity, so both classes must change
 * together.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * Reply of the global search: people and groups found, with their totals.
 */
public class SearchResultBean extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        private List<SearchResultEntity.AddressbookBean> addressbook;
        /**
         * This is a separate int taken as given, and nothing ties it to addressbook.size(). Show
         * it as the count of matches rather than counting the list. It reads 0 when absent.
         */
        private int addressbookTotalNum;
        private List<SearchResultEntity.GroupsBean> groups;
        /**
         * The same rule applies as for addressbookTotalNum: the count comes from the reply and is
         * never compared with groups.size().
         */
        private int groupsTotalNum;

        public List<SearchResultEntity.AddressbookBean> getAddressbook() {
            return addressbook;
        }

        public void setAddressbook(List<SearchResultEntity.AddressbookBean> addressbook) {
            this.addressbook = addressbook;
        }

        public int getAddressbookTotalNum() {
            return addressbookTotalNum;
        }

        public void setAddressbookTotalNum(int addressbookTotalNum) {
            this.addressbookTotalNum = addressbookTotalNum;
        }

        public List<SearchResultEntity.GroupsBean> getGroups() {
            return groups;
        }

        public void setGroups(List<SearchResultEntity.GroupsBean> groups) {
            this.groups = groups;
        }

        public int getGroupsTotalNum() {
            return groupsTotalNum;
        }

        public void setGroupsTotalNum(int groupsTotalNum) {
            this.groupsTotalNum = groupsTotalNum;
        }

        @Override
        public String toString() {
            // The body toString prints both lists through List.toString, so each entry shows up in
            // its own bean's format.
            return "BodyEntity{addressbook=" + addressbook + ", addressbookTotalNum=" + addressbookTotalNum + ", groups=" + groups + ", groupsTotalNum=" + groupsTotalNum + "}";
        }
    }
    @Override
    public String toString() {
        return "SearchResultBean{b=" + b + "}";
    }
}
