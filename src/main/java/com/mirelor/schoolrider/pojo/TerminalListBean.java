/*
 * Maps the terminal delivery list response in three levels: each record wraps a rider delivery,
 * which wraps the order with its rider, shop, merchant account, receipt lists and goods lines.
 * Gson fills every level by reflection, so missing keys leave null references and 0 ints, and code
 * reading down the chain must check each level for null. Shop, merchant and receipt types are
 * shared with DistributionListBean through the imports.
 */
package com.mirelor.schoolrider.pojo;

import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.MealOrderReceiptInfoListBean;
import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.MerchantAccountBean;
import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.OrderReceiptInfoListBean;
import com.mirelor.schoolrider.pojo.DistributionListBean.DataBean.OrderBean.ShopBean;

import java.io.Serializable;
import java.util.List;

/**
 * Terminal (末端) deliveries from /terminalDistribution/list, parsed with Gson. A DataBean is
 * passed as the "order_info" extra, so it and every type under it are Serializable.
 */
public class TerminalListBean {

    private int code;
    private String msg;
    /**
     * Only the records are passed as extras, so this wrapper need not be Serializable; the list is
     * null when the response has no data key.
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
     * One terminal record. status: 1 待接单, 2 待送达, 3 已完成.
     */
    public static class DataBean implements Serializable {

        private String distributionId;
        /**
         * A missing key leaves 0, outside the listed 1 to 3.
         */
        private int status;
        private String completeDate;
        /**
         * Null when the key is absent; every getter below it is reached through this reference.
         */
        private DistributionBean distribution;

        public String getDistributionId() {
            return distributionId;
        }

        public int getStatus() {
            return status;
        }

        public String getCompleteDate() {
            return completeDate;
        }

        public DistributionBean getDistribution() {
            return distribution;
        }

        /**
         * The rider delivery the terminal record hands on. Dates are "yyyy-MM-dd HH:mm:ss".
         */
        public static class DistributionBean implements Serializable {

            /**
             * Unlike SplitDistributionListBean, the shop order number and QR code link sit on the
             * delivery here, not on the order.
             */
            private String shopOrderNumber;
            /**
             * With DateFormatUtils.str2Long(value, true) a null or malformed date gives 0 rather
             * than an exception, so 0 stands for no date.
             */
            private String arriveDate;
            private String updateDate;
            private String qrcodeurl;
            /**
             * Serializing a record writes this whole chain, so any field type added beneath must
             * implement Serializable too or passing the extra fails.
             */
            private OrderBean order;

            public String getShopOrderNumber() {
                return shopOrderNumber;
            }

            public String getArriveDate() {
                return arriveDate;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public String getQrcodeurl() {
                return qrcodeurl;
            }

            public OrderBean getOrder() {
                return order;
            }

            public static class OrderBean implements Serializable {

                private String orderNumber;
                private String deliveryFee;
                /**
                 * The raw int from the response; a missing key reads as 0.
                 */
                private int deliveryMode;
                private String userMark;
                /**
                 * Check for null before reading nickname or phone.
                 */
                private RiderAccountBean riderAccount;
                private ShopBean shop;
                /**
                 * These three types come from DistributionListBean, so edits there change how this
                 * response parses.
                 */
                private MerchantAccountBean merchantAccount;
                private List<OrderReceiptInfoListBean> orderReceiptInfoList;
                private List<MealOrderReceiptInfoListBean> mealOrderReceiptInfoList;
                /**
                 * The local subclass adds no fields; Gson fills inherited fields too, so entries
                 * parse without extra code.
                 */
                private List<OrderDetailListBean> orderDetailList;

                public String getOrderNumber() {
                    return orderNumber;
                }

                public String getDeliveryFee() {
                    return deliveryFee;
                }

                public int getDeliveryMode() {
                    return deliveryMode;
                }

                public String getUserMark() {
                    return userMark;
                }

                public RiderAccountBean getRiderAccount() {
                    return riderAccount;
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
                 * The rider who delivered the order; may be null.
                 */
                public static class RiderAccountBean implements Serializable {

                    private String nickname;
                    private String phone;

                    public String getNickname() {
                        return nickname;
                    }

                    public String getPhone() {
                        return phone;
                    }
                }

                /**
                 * One goods line, read the same way as a general order's.
                 */
                public static class OrderDetailListBean extends DistributionListBean.DataBean.OrderBean.OrderDetailListBean {
                }
            }
        }
    }
}
