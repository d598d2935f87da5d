/*
 * Holds one page of money records; Gson fills the fields by reflection, and keys absent from the
 * response leave null or 0.
 */
package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * Money records from /financeRecord/list (paged), parsed with Gson.
 */
public class FinanceRecordListBean {

    private int code;
    private String msg;
    /**
     * Null, not empty, when the response has no data key.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String transactionNumber;
        private String updateDate;
        /**
         * Text as received; no number parsing happens here.
         */
        private String realMoney;

        public String getTransactionNumber() {
            return transactionNumber;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getRealMoney() {
            return realMoney;
        }
    }
}
