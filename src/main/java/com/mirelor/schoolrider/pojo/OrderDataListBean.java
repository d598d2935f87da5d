package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * Statistics counts from /orderData/list, /terminalDistributionData/list and
 * /splitDistributionData/list, parsed with Gson.
 */
public class OrderDataListBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept as a String: callers compare it with "0" and pass it to setText(CharSequence).
         */
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
