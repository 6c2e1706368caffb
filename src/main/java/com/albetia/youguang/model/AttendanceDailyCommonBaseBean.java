/*
 * BaseBean response whose body b is a flat list of RankingListBean entries, with no grouping.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * AttendanceDailyCommonBaseBean
 */
public class AttendanceDailyCommonBaseBean extends BaseBean {

    private List<RankingListBean> b;

    public List<RankingListBean> getB() {
        return b;
    }

    public void setB(List<RankingListBean> b) {
        this.b = b;
    }
}
