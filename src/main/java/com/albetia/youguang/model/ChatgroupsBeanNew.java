/*
 * Groups chat groups into sections, each with a type code and its groups, and turns the code into
 * a Chinese section label for display. The outer class holds one BodyEntity, whose data list holds
 * ChatgroupsType entries, each of which holds ChatgroupsEntity items. Setters store the given
 * references with no copy and no check, so any level may be null and callers must test each one
 * before going deeper.
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 文件描述：群组实体类
 */
public class ChatgroupsBeanNew extends BaseBean {

    @Override
    public String toString() {
        // Prints the nested body, which prints its list, so each ChatgroupsType and each
        // ChatgroupsEntity appears through its own toString.
        return "ChatgroupsBeanNew{" +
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

        private List<ChatgroupsType> data;

        public List<ChatgroupsType> getData() {
            return data;
        }

        public void setData(List<ChatgroupsType> data) {
            this.data = data;
        }

        /**
         * One section: a type code and the groups listed under it.
         */
        public static class ChatgroupsType {

            private String groupType;
            private List<ChatgroupsEntity> groups;

            public String getGroupType() {
                return groupType;
            }

            /**
             * 1：企业群，2：我创建的，3：我加入的，其他：企业群
             */
            public String getGroupTypeStr() {
                // TextUtils.equals is null-tolerant, so a null groupType matches none of the three
                // codes instead of throwing, and falls through to the default label.
                if (TextUtils.equals("1", groupType)) {
                    return "企业群";
                } else if (TextUtils.equals("2", groupType)) {
                    return "我创建的";
                } else if (TextUtils.equals("3", groupType)) {
                    return "我加入的";
                }
                // Any code other than "2" or "3" ends here. For example "1", "7" and null all give
                // the same label, so the "1" branch and the default agree.
                return "企业群";
            }

            public List<ChatgroupsEntity> getGroups() {
                return groups;
            }

            public void setGroupType(String groupType) {
                this.groupType = groupType;
            }

            public void setGroups(List<ChatgroupsEntity> groups) {
                this.groups = groups;
            }

            @Override
            public String toString() {
                return "ChatgroupsType{" +
                        "groupType='" + groupType + '\'' +
                        ", groups=" + groups +
                        '}';
            }
        }
    }
}
