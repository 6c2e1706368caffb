/*
 * BaseBean subclass whose field b holds the list of RankingListBean entries directly, with no body
 * wrapper in between.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * 最新获得的实体外层
 */
public class RankingListBaseBean extends BaseBean {

    private List<RankingListBean> b;



    public List<RankingListBean> getB() {
        return b;
    }

    public void setB(List<RankingListBean> b) {
        this.b = b;
    }


}
