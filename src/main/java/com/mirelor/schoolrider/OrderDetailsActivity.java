/*
 * Shows one delivery order passed in through the launching Intent and lets the rider call the
 * customer or the merchant, copy the order number, or go back. onCreate reads the order into
 * mOrderInfo, and initView then fills every view and wires every listener from it in one pass. The
 * listeners read mOrderInfo again when they are tapped. Receipt details come from the first entry
 * of the order's receipt list when that list has one, and otherwise from the first entry of the
 * meal receipt list. The display and the customer call make this same choice.
 */
package com.mirelor.schoolrider;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.adapter.CheckOrderAdapter;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.Utils;

public class OrderDetailsActivity extends BaseActivity {
    private ImageView call_merchant_btn_iv, order_details_back, call_people_btn_iv;
    private TextView order_details_status, order_details_delivery_time_tv,
            order_details_shop_name_tv, order_details_shop_summary_tv, order_details_send_phone,
            order_details_usermark, order_details_send_address_tv, order_details_good_number,
            order_details_packaging_price, item_new_order_manage_good_price, order_details_number_tv, order_info_number_tv;
    private BorderLabelTextView order_info_number_copy;
    private RecyclerView order_details_goods_rv;
    private CheckOrderAdapter mCheckOrderAdapter;
    /**
     * The order shown on this screen. It is set once from the Intent and read by initView and by
     * each click listener.
     */
    private DistributionListBean.DataBean mOrderInfo;

    /**
     * The latest call-choice dialog, kept in a field so that the dialog's own close button can
     * dismiss it.
     */
    private CallDialog mCallDialog;

    /**
     * The customer number chosen on the latest tap of the call button. The dialog listener reads
     * this field when a button is pressed, not a copy taken when the dialog was built.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // initView reads mOrderInfo everywhere, so this screen only works when the starter puts a
        // DistributionListBean.DataBean under "order_info".
        mOrderInfo = (DistributionListBean.DataBean) getIntent().getSerializableExtra("order_info");
        initView();
    }

    private void initView() {
        order_details_goods_rv = findViewById(R.id.order_details_goods_rv);
        // The adapter gets the order's detail list, which is the same list summed for the goods
        // count further down.
        mCheckOrderAdapter = new CheckOrderAdapter(OrderDetailsActivity.this, mOrderInfo.getOrder().getOrderDetailList());
        order_details_goods_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        order_details_goods_rv.setAdapter(mCheckOrderAdapter);
        //拨打客户电话
        call_people_btn_iv = findViewById(R.id.call_people_btn_iv);
        call_people_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the first regular receipt entry. When that list is null or empty, it
                // falls back to the first meal receipt entry, which must then exist or get(0)
                // throws.
                if (mOrderInfo.getOrder().getOrderReceiptInfoList() != null && mOrderInfo.getOrder().getOrderReceiptInfoList().size() >= 1) {
                    phone = mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getPhone();
                } else {
                    phone = mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getPhone();
                }

                // A choice is offered only when the order has its own phone and it differs from
                // the receipt phone. For example, order phone A and receipt phone B open the
                // dialog. An empty order phone, or A matching A, dials the receipt phone at once.
                if (!StringUtils.isEmpty(mOrderInfo.getOrder().getPhone())) {
                    if (!mOrderInfo.getOrder().getPhone().equals(phone)) {
                        // A new dialog is built on each tap. Its listener reads mOrderInfo and phone
                        // when a button is pressed, not when the dialog is built.
                        mCallDialog = new CallDialog(OrderDetailsActivity.this, new CallDialog.CallDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    // The first button dials the receipt phone chosen above.
                                    case R.id.dialog_call1:
                                        Utils.callPhone(OrderDetailsActivity.this, phone);
                                        break;
                                    case R.id.dialog_call2:
                                        // The second button dials the order's own phone, and falls
                                        // back to the receipt phone if that is empty.
                                        if (!StringUtils.isEmpty(mOrderInfo.getOrder().getPhone())) {
                                            Utils.callPhone(OrderDetailsActivity.this, mOrderInfo.getOrder().getPhone());
                                        } else {
                                            Utils.callPhone(OrderDetailsActivity.this, phone);
                                        }
                                        break;
                                    // Only close dismisses the dialog. Choosing a number leaves it
                                    // open.
                                    case R.id.dialog_close:
                                        mCallDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        mCallDialog.show();
                    } else {
                        Utils.callPhone(OrderDetailsActivity.this, phone);
                    }
                } else {
                    Utils.callPhone(OrderDetailsActivity.this, phone);
                }

            }
        });

        //配送客户姓名
        if (mOrderInfo.getOrder().getOrderReceiptInfoList() != null && mOrderInfo.getOrder().getOrderReceiptInfoList().size() >= 1) {
            // Uses the same receipt choice as the call button, so the number shown matches the
            // number called. A sex value of 1 gives the first honorific, and any other value gives
            // the second. The text reads as name(honorific) phone.
            String sex = mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getSex() == 1 ? "先生" : "女士";
            order_details_send_phone = findViewById(R.id.order_details_send_phone);
            order_details_send_phone.setText(mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getName() + "(" + sex + ") " + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getPhone());
            order_details_send_address_tv = findViewById(R.id.order_details_send_address_tv);
            // The address is province, city, area and street joined with no separators.
            order_details_send_address_tv.setText(mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getProvince() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getCity() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getArea()
                    + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getAddress());
        } else {
            String sex = mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getSex() == 1 ? "先生" : "女士";
            order_details_send_phone = findViewById(R.id.order_details_send_phone);
            order_details_send_phone.setText(mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getName() + "(" + sex + ") " + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getPhone());
            order_details_send_address_tv = findViewById(R.id.order_details_send_address_tv);
            // For meal receipts, the address is the shop's school name, then the meal point, then
            // the address, again joined with no separators.
            order_details_send_address_tv.setText(mOrderInfo.getOrder().getShop().getSchool().getName() + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
        }

        item_new_order_manage_good_price = findViewById(R.id.item_new_order_manage_good_price);
        // Shows the delivery fee with a ¥ prefix. The next field shows the same value.
        item_new_order_manage_good_price.setText("¥" + mOrderInfo.getOrder().getDeliveryFee());
        //配送费
        order_details_packaging_price = findViewById(R.id.order_details_packaging_price);
        order_details_packaging_price.setText("¥" + mOrderInfo.getOrder().getDeliveryFee());
        //总的商品数量
        int goodsCount = 0;
        // Adds up each line's quantity. For example, lines of 2 and 3 give goodsCount 5, shown as
        // "2种商品，共5件": the number of kinds first, then the total pieces.
        for (int i = 0; i < mOrderInfo.getOrder().getOrderDetailList().size(); i++) {
            goodsCount += mOrderInfo.getOrder().getOrderDetailList().get(i).getNumber();
        }
        order_details_good_number = findViewById(R.id.order_details_good_number);
        order_details_good_number.setText(mOrderInfo.getOrder().getOrderDetailList().size() + "种商品，共" + goodsCount + "件");
        order_details_usermark = findViewById(R.id.order_details_usermark);
        // An empty remark is shown as "无".
        if (!StringUtils.isEmpty(mOrderInfo.getOrder().getUserMark())) {
            order_details_usermark.setText(mOrderInfo.getOrder().getUserMark());
        } else {
            order_details_usermark.setText("无");
        }
        order_info_number_tv = findViewById(R.id.order_info_number_tv);
        order_info_number_tv.setText(mOrderInfo.getOrder().getOrderNumber());
        call_merchant_btn_iv = findViewById(R.id.call_merchant_btn_iv);
        call_merchant_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in. The user still places
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Uses the shop's phone, and falls back to the merchant account phone when the
                // shop phone is empty.
                if (!StringUtils.isEmpty(mOrderInfo.getOrder().getShop().getPhone())) {
                    intent.setData(Uri.parse("tel:" + mOrderInfo.getOrder().getShop().getPhone()));
                } else {
                    intent.setData(Uri.parse("tel:" + mOrderInfo.getOrder().getMerchantAccount().getPhone()));
                }
                startActivity(intent);
            }
        });

        order_details_shop_summary_tv = findViewById(R.id.order_details_shop_summary_tv);
        order_details_shop_summary_tv.setText(mOrderInfo.getOrder().getShop().getAddress());
        order_details_shop_name_tv = findViewById(R.id.order_details_shop_name_tv);
        // The shop name is followed by the shop address in parentheses. The same address also
        // fills the summary view above.
        order_details_shop_name_tv.setText(mOrderInfo.getOrder().getShop().getName() + "(" + mOrderInfo.getOrder().getShop().getAddress() + ")");
        order_details_status = findViewById(R.id.order_details_status);
        // Statuses 1 to 4 map to new, awaiting pickup, delivering and done. Any other value leaves
        // the layout's own text in place.
        if (mOrderInfo.getStatus() == 1) {
            order_details_status.setText("新任务");
        } else if (mOrderInfo.getStatus() == 2) {
            order_details_status.setText("待取货");
        } else if (mOrderInfo.getStatus() == 3) {
            order_details_status.setText("配送中");
        } else if (mOrderInfo.getStatus() == 4) {
            order_details_status.setText("已完成");
        }
        order_details_delivery_time_tv = findViewById(R.id.order_details_delivery_time_tv);
        if (!StringUtils.isEmpty(mOrderInfo.getOrder().getPaymentDate())) {
            // Shows the five characters from index 11 up to index 16. A non-empty string shorter
            // than 16 characters throws StringIndexOutOfBoundsException.
            order_details_delivery_time_tv.setText(mOrderInfo.getOrder().getPaymentDate().substring(11, 16));
        }

        order_details_number_tv = findViewById(R.id.order_details_number_tv);
        // Puts "#" in front of the shop-level order number.
        order_details_number_tv.setText("#" + mOrderInfo.getShopOrderNumber());

        order_details_back = findViewById(R.id.order_details_back);
        order_details_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        order_info_number_copy = findViewById(R.id.order_info_number_copy);
        order_info_number_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("simple text", order_info_number_tv.getText().toString().trim());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                // The copied text comes from the order-number view, trimmed, not from mOrderInfo.
                // The toast repeats that same trimmed text.
                Toast.makeText(OrderDetailsActivity.this, "已复制" + order_info_number_tv.getText().toString().trim() + "到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
