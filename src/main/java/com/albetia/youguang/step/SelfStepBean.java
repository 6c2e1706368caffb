/*
 * Models the reply for the user's own steps. It reuses the h header type of RankListBean and puts
 * the user's id, likes, steps, rank, name and image in b.
 */
package com.albetia.youguang.step;

/**
 * health/step/myself 的回复：自己的步数、名次与获赞数。
 */
public class SelfStepBean {
    private RankListBean.HBean h;
    private BBean b;

    public RankListBean.HBean getH() {
        return h;
    }

    public BBean getB() {
        return b;
    }

    public static class BBean {
        private String id;
        /**
         * zan and steps are ints and read 0 when the reply leaves them out.
         */
        private int zan;
        private int steps;
        /**
         * rank is a String here while RankListBean rows hold an int, so code that mixes the two
         * has to convert.
         */
        private String rank;
        private String userName;
        private String image;

        public String getId() {
            return id;
        }

        public int getZan() {
            return zan;
        }

        public int getSteps() {
            return steps;
        }

        public String getRank() {
            return rank;
        }

        public String getUserName() {
            return userName;
        }

        public String getImage() {
            return image;
        }
    }
}
