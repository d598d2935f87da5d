package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * The roles of an account from /riderBusinessConfig/list, parsed with Gson. Each flag is 1 when
 * the account works in that role.
 */
public class RiderBusinessConfigBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int generalDistribution;
        private int splitMeal;
        private int terminalDistribution;
        private AccountBean account;

        public int getGeneralDistribution() {
            return generalDistribution;
        }

        public int getSplitMeal() {
            return splitMeal;
        }

        public int getTerminalDistribution() {
            return terminalDistribution;
        }

        public AccountBean getAccount() {
            return account;
        }

        public static class AccountBean {

            private SchoolBean school;

            public SchoolBean getSchool() {
                return school;
            }

            /**
             * distributionMode 1 is normal (assigned), anything else grab.
             */
            public static class SchoolBean {

                private int distributionMode;

                public int getDistributionMode() {
                    return distributionMode;
                }
            }
        }
    }
}
