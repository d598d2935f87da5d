/*
 * Maps the meal-split order list response: an outer wrapper with code, msg and a list of records,
 * each record holding one order with its shop, merchant account, receipt lists and goods lines.
 * Gson fills the fields by reflection, so missing keys leave null references and 0 ints. The shop,
 * merchant and receipt types are reused from DistributionListBean rather than declared again.
 */
package com.mirelor.schoolrider.pojo;

import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.MealOrderReceiptInfoListBean;
import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.MerchantAccountBean;
import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.OrderReceiptInfoListBean;
import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.ShopBean;

import java.io.Serializable;
import java.util.List;

/**
 * Meal-split orders from /splitDistribution/list, parsed with Gson. A DataBean is passed as the
 * "order_info" extra, so it and every type under it are Serializable.
 */
public class SplitDistributionListBean {

    private int code;
    private String msg;
    /**
     * Only the records travel as extras, so this wrapper and its list need not be Serializable;
     * the list stays null when the response has no data key.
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

    /**
     * One split record. status: 1 新任务, 2 待取货, 3 配送中 (or 已完成), 4 已完成.
     */
    public static class DataBean implements Serializable {

        private String splitDistributionId;
        /**
         * A missing status key leaves 0, which matches none of the listed states.
         */
        private int status;
        private String updateDate;
        /**
         * Serializing the record writes the whole order graph, so any type added under it must
         * also implement Serializable or passing the extra fails.
         */
        private OrderBean order;

        public String getSplitDistributionId() {
            return splitDistributionId;
        }

        public int getStatus() {
            return status;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public OrderBean getOrder() {
            return order;
        }

        /**
         * The order being split. Unlike DistributionListBean, shopOrderNumber and qrcodeurl sit
         * on the order here.
         */
        public static class OrderBean implements Serializable {

            private String orderNumber;
            private String shopOrderNumber;
            private String paymentDate;
            private String deliveryFee;
            /**
             * Kept as the raw int from the response; a missing key reads as 0.
             */
            private int deliveryMode;
            private String phone;
            private String userMark;
            private String qrcodeurl;
            /**
             * ShopBean, MerchantAccountBean and the two receipt types come from
             * DistributionListBean via the imports, so a change there changes this response too.
             */
            private ShopBean shop;
            private MerchantAccountBean merchantAccount;
            private List<OrderReceiptInfoListBean> orderReceiptInfoList;
            private List<MealOrderReceiptInfoListBean> mealOrderReceiptInfoList;
            /**
             * The local subclass adds no fields; Gson also fills fields inherited from a
             * superclass, so nothing more is needed for entries to parse.
             */
            private List<OrderDetailListBean> orderDetailList;

            public String getOrderNumber() {
                return orderNumber;
            }

            public String getShopOrderNumber() {
                return shopOrderNumber;
            }

            public String getPaymentDate() {
                return paymentDate;
            }

            public String getDeliveryFee() {
                return deliveryFee;
            }

            public int getDeliveryMode() {
                return deliveryMode;
            }

            public String getPhone() {
                return phone;
            }

            public String getUserMark() {
                return userMark;
            }

            public String getQrcodeurl() {
                return qrcodeurl;
            }

            public ShopBean getShop() {
                return shop;
            }

            public MerchantAccountBean getMerchantAccount() {
                return merchantAccount;
            }

            public List<OrderReceiptInfoListBean> getOrderReceiptInfoList() {
                return orderReceiptInfoList;
            }

            public List<MealOrderReceiptInfoListBean> getMealOrderReceiptInfoList() {
                return mealOrderReceiptInfoList;
            }

            public List<OrderDetailListBean> getOrderDetailList() {
                return orderDetailList;
            }

            /**
             * One goods line, read the same way as a general order's.
             */
            public static class OrderDetailListBean extends DistributionListBean.DataBean.OrderBean.OrderDetailListBean {
            }
        }
    }
}
