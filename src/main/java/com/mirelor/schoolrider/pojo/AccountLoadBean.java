package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * Profile extras from /account/load, parsed with Gson: the ID card and the bank code.
 */
public class AccountLoadBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String identityCards;
        private AccountExtendBean accountExtend;

        public String getIdentityCards() {
            return identityCards;
        }

        public AccountExtendBean getAccountExtend() {
            return accountExtend;
        }

        /**
         * Matches the update form key "accountExtend.bankCode".
         */
        public static class AccountExtendBean {

            private String bankCode;

            public String getBankCode() {
                return bankCode;
            }
        }
    }
}
