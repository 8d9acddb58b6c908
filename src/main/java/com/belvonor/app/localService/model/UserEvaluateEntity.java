/*
 * Plain data classes filled by Gson reflection: there are no constructors or setters, and any key
 * missing from the reply leaves the field null or zero. The nesting follows the reply, so a caller
 * reaches the comment list as getDataMap().getUserEvaluate().getData(), and each step can be null
 * when the server leaves that object out.
 */
package com.belvonor.app.localService.model;

import java.util.List;

/**
 * Reply of findServiceEvaluateInfo, read with Gson, so every field name is the JSON key:
 * {state, message, dataMap: {rate, evaluateNum, oneStart, twoStart, threeStarNum, fourStarNum,
 * fiveStarNum, userEvaluate: {data: [...]}}}.
 */
public class UserEvaluateEntity {

    /**
     * Status text of the reply, kept as received; callers compare it themselves, because no check
     * happens here.
     */
    private String state;
    private String message;
    private DataMapBean dataMap;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public DataMapBean getDataMap() {
        return dataMap;
    }

    public static class DataMapBean {
        /** Average score of the service. */
        private double rate;
        /** Number of evaluations. */
        private int evaluateNum;
        /**
         * The one- and two-star counts are named oneStart and twoStart, unlike the StarNum fields;
         * since Gson matches on field names, renaming any of them stops it being filled.
         */
        private int oneStart;
        private int twoStart;
        private int threeStarNum;
        private int fourStarNum;
        private int fiveStarNum;
        private UserEvaluateBean userEvaluate;

        public double getRate() {
            return rate;
        }

        public int getEvaluateNum() {
            return evaluateNum;
        }

        public int getOneStart() {
            return oneStart;
        }

        public int getTwoStart() {
            return twoStart;
        }

        public int getThreeStarNum() {
            return threeStarNum;
        }

        public int getFourStarNum() {
            return fourStarNum;
        }

        public int getFiveStarNum() {
            return fiveStarNum;
        }

        public UserEvaluateBean getUserEvaluate() {
            return userEvaluate;
        }

        /** One page of evaluations. */
        public static class UserEvaluateBean {
            /**
             * Null when the reply has no "data" array, so check for null before iterating.
             */
            private List<DataBean> data;

            public List<DataBean> getData() {
                return data;
            }

            /** One evaluation. */
            public static class DataBean {
                private String useAvatar;
                /**
                 * Whole-number score; Gson rejects the reply if this key arrives as a fraction
                 * such as 4.5.
                 */
                private int userScore;
                /** Milliseconds since the epoch, as text. */
                private String scoreTime;
                private String scoreContent;
                private String userAccount;
                /** Comma-separated image URLs. */
                private String imageList;

                public String getUseAvatar() {
                    return useAvatar;
                }

                public int getUserScore() {
                    return userScore;
                }

                public String getScoreTime() {
                    return scoreTime;
                }

                public String getScoreContent() {
                    return scoreContent;
                }

                public String getUserAccount() {
                    return userAccount;
                }

                public String getImageList() {
                    return imageList;
                }
            }
        }
    }
}
