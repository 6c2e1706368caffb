/*
 * Models the reply of the step ranking request: h carries a code and message, and b.data holds the
 * ranked rows that RankListAdapter shows one per row. The types expose only getters.
 */
package com.albetia.youguang.step;

import java.util.List;

/**
 * health/step/rank 的回复：h 头，b.data 为按步数排好的名次。
 */
public class RankListBean {
    private HBean h;
    private BBean b;

    public HBean getH() {
        return h;
    }

    public BBean getB() {
        return b;
    }

    /**
     * The reply header, also used by SelfStepBean; code and msg are both kept as text.
     */
    public static class HBean {
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class BBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /**
         * One leaderboard row; rank and steps are ints, so a value left out of the reply reads as
         * 0.
         */
        public static class DataBean {
            private int rank;
            private int steps;
            private String userName;
            private String image;
            private String background;

            public int getRank() {
                return rank;
            }

            public int getSteps() {
                return steps;
            }

            public String getUserName() {
                return userName;
            }

            public String getImage() {
                return image;
            }

            public String getBackground() {
                return background;
            }
        }
    }
}
