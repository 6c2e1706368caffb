/*
 * Wraps the address book reply. b holds a list of organisations, each with an id, a name and its
 * top-level departments as MaillistOfficesEntity trees. The class extends BaseBean and adds only
 * this body. Each level's toString calls the next, so printing the root prints every department,
 * person and sub-department below it.
 */
package com.albetia.youguang.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the address book: the organisations with their departments.
 */
public class MaillistEntity extends BaseBean {

    private BodyEntity b;

    public BodyEntity getB() {
        return b;
    }

    public void setB(BodyEntity b) {
        this.b = b;
    }

    public static class BodyEntity {

        /**
         * Declared as List, while offices below is an ArrayList, so this setter accepts any List
         * implementation.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Static, so a DataBean can be built without a BodyEntity instance.
         */
        public static class DataBean {

            private String id;
            private String name;
            private ArrayList<MaillistOfficesEntity> offices;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public ArrayList<MaillistOfficesEntity> getOffices() {
                return offices;
            }

            public void setOffices(ArrayList<MaillistOfficesEntity> offices) {
                this.offices = offices;
            }

            @Override
            public String toString() {
                return "DataBean{id=" + id + ", name=" + name + ", offices=" + offices + "}";
            }
        }
        @Override
        public String toString() {
            return "BodyEntity{data=" + data + "}";
        }
    }
    @Override
    public String toString() {
        return "MaillistEntity{b=" + b + "}";
    }
}
