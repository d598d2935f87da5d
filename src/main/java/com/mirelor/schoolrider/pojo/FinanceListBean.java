/*
 * Holds the balance response: Gson fills the private fields by reflection, so the class needs no
 * setters.
 */
package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * The account balance from /finance/list, parsed with Gson.
 */
public class FinanceListBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    /**
     * Null when the response lacks a data key.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String selfProfit;

        public String getSelfProfit() {
            return selfProfit;
        }
    }
}
