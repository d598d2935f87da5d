package com.mirelor.schoolrider.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Meal-split orders from /splitDistribution/list, parsed with Gson. A DataBean is passed as the
 * "order_info" extra, so it and every type under it are Serializable.
 */
public class SplitDistributionListBean {

    private int code;
    private String msg;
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
        private int status;
        private String updateDate;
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
            private int deliveryMode;
            private String phone;
            private String userMark;
            private String qrcodeurl;
            private ShopBean shop;
            private MerchantAccountBean merchantAccount;
            private List<OrderReceiptInfoListBean> orderReceiptInfoList;
            private List<MealOrderReceiptInfoListBean> mealOrderReceiptInfoList;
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

            public static class ShopBean implements Serializable {

                private String name;
                private String address;
                private String phone;
                private CanteenBean canteen;
                private SchoolBean school;

                public String getName() {
                    return name;
                }

                public String getAddress() {
                    return address;
                }

                public String getPhone() {
                    return phone;
                }

                public CanteenBean getCanteen() {
                    return canteen;
                }

                public SchoolBean getSchool() {
                    return school;
                }

                public static class CanteenBean implements Serializable {

                    private String name;

                    public String getName() {
                        return name;
                    }
                }

                public static class SchoolBean implements Serializable {

                    private String name;

                    public String getName() {
                        return name;
                    }
                }
            }

            public static class MerchantAccountBean implements Serializable {

                private String phone;

                public String getPhone() {
                    return phone;
                }
            }

            /**
             * City delivery address. sex 1 is 先生, anything else 女士.
             */
            public static class OrderReceiptInfoListBean implements Serializable {

                private String province;
                private String city;
                private String area;
                private String address;
                private String name;
                private String phone;
                private int sex;

                public String getProvince() {
                    return province;
                }

                public String getCity() {
                    return city;
                }

                public String getArea() {
                    return area;
                }

                public String getAddress() {
                    return address;
                }

                public String getName() {
                    return name;
                }

                public String getPhone() {
                    return phone;
                }

                public int getSex() {
                    return sex;
                }
            }

            /**
             * Campus meal-point address. sex 1 is 先生, anything else 女士.
             */
            public static class MealOrderReceiptInfoListBean implements Serializable {

                private String mealPoint;
                private String address;
                private String name;
                private String phone;
                private int sex;

                public String getMealPoint() {
                    return mealPoint;
                }

                public String getAddress() {
                    return address;
                }

                public String getName() {
                    return name;
                }

                public String getPhone() {
                    return phone;
                }

                public int getSex() {
                    return sex;
                }
            }

            /**
             * One goods line. skuvalue may be null (shown as 无规格).
             */
            public static class OrderDetailListBean implements Serializable {

                private String name;
                private String skuvalue;
                private double unitPrice;
                private int number;

                public String getName() {
                    return name;
                }

                public String getSkuvalue() {
                    return skuvalue;
                }

                public double getUnitPrice() {
                    return unitPrice;
                }

                public int getNumber() {
                    return number;
                }
            }
        }
    }
}
