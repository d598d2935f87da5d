/*
 * Models the delivery list response as nested read-only types: a top-level code and message, then
 * delivery records that each wrap one order with its shop, merchant contact, delivery addresses
 * and goods lines. Only getters exist, so the JSON parser is the sole writer, filling private
 * fields whose names match the keys. Because a record travels inside an Intent, Java serialization
 * walks the whole tree; a new field whose type is not Serializable makes that step throw
 * NotSerializableException.
 */
package com.mirelor.schoolrider.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Rider orders from /distribution/list, parsed with Gson. A DataBean is passed to
 * OrderDetailsActivity as the "order_info" extra, so it and every type under it are Serializable.
 */
public class DistributionListBean {

    /**
     * Stays 0 when the response has no "code" key, since int fields keep their default when the
     * parser finds nothing.
     */
    private int code;
    private String msg;
    /**
     * Null, not an empty list, when the key is absent; readers must test for null before
     * iterating.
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
     * One delivery record. status: 1 新任务, 2 待取货, 3 配送中, 4 已完成.
     */
    public static class DataBean implements Serializable {

        /**
         * Text identifier of the delivery record, held apart from the order's orderNumber and from
         * shopOrderNumber.
         */
        private String distributionId;
        /**
         * A missing key leaves status at 0, which matches none of the four listed states.
         */
        private int status;
        private String shopOrderNumber;
        private String qrcodeurl;
        /**
         * Kept as the server's text; nothing here parses it into a date.
         */
        private String updateDate;
        private String riderAccountId;
        /**
         * Null when the record carries no order, so a chain such as getOrder().getShop() needs a
         * null check at each step.
         */
        private OrderBean order;

        public String getDistributionId() {
            return distributionId;
        }

        public int getStatus() {
            return status;
        }

        public String getShopOrderNumber() {
            return shopOrderNumber;
        }

        public String getQrcodeurl() {
            return qrcodeurl;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getRiderAccountId() {
            return riderAccountId;
        }

        public OrderBean getOrder() {
            return order;
        }

        /**
         * The order being delivered. paymentDate is "yyyy-MM-dd HH:mm:ss"; deliveryMode 4 is
         * 专业配送.
         */
        public static class OrderBean implements Serializable {

            private String orderNumber;
            private String paymentDate;
            /**
             * The fee arrives as text while unit prices are doubles, so any sum with goods lines
             * has to parse this first; a non-numeric value would make Double.parseDouble throw
             * NumberFormatException.
             */
            private String deliveryFee;
            private int deliveryMode;
            private String phone;
            private String userMark;
            private ShopBean shop;
            private MerchantAccountBean merchantAccount;
            /**
             * The city and campus address lists sit side by side; a list whose key is missing
             * stays null, so code choosing between them should test each for null and size before
             * reading entry 0.
             */
            private List<OrderReceiptInfoListBean> orderReceiptInfoList;
            private List<MealOrderReceiptInfoListBean> mealOrderReceiptInfoList;
            private List<OrderDetailListBean> orderDetailList;

            public String getOrderNumber() {
                return orderNumber;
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
             * Name, address and phone are flat fields; canteen and school are nested objects that
             * stay null when the JSON omits them.
             */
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

                /**
                 * Only the canteen's name is mapped; other keys in that JSON object are dropped by
                 * the parser.
                 */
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

            /**
             * Maps only the merchant's phone, separate from the shop's own phone field.
             */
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
                /**
                 * Under the 先生/女士 rule above, an absent key, left at 0, reads as 女士.
                 */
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
                private SchoolBeanX school;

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

                public SchoolBeanX getSchool() {
                    return school;
                }

                /**
                 * Same shape as ShopBean.SchoolBean but a separate type, so an instance of one
                 * cannot be assigned to the other.
                 */
                public static class SchoolBeanX implements Serializable {

                    private String name;

                    public String getName() {
                        return name;
                    }
                }
            }

            /**
             * One goods line. skuvalue may be null (shown as 无规格).
             */
            public static class OrderDetailListBean implements Serializable {

                private String name;
                private String skuvalue;
                /**
                 * A double, so sums show binary rounding: three items at 0.1 give
                 * 0.30000000000000004 before formatting.
                 */
                private double unitPrice;
                /**
                 * Quantity of this goods line; 0 if the key is missing.
                 */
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
