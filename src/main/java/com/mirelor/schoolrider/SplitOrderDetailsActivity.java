/*
 * Shows the details of one delivery order that the launching Intent passes under the key
 * "order_info" as a serialized SplitDistributionListBean.DataBean. onCreate reads that bean, then
 * initView fills the views from it once, so the screen is a fixed snapshot and makes no network
 * calls. The recipient block uses the first meal-order receipt entry when that list is non-empty,
 * and otherwise the first ordinary receipt entry; the call button picks its number the same way.
 * Other tap handlers dial the merchant, copy the order number to the clipboard, or close the
 * screen.
 */
package com.mirelor.schoolrider;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.adapter.SplitCheckOrderAdapter;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.Utils;

public class SplitOrderDetailsActivity extends BaseActivity {
    private TextView order_details_send_address_tv, order_details_shop_summary_tv, order_details_shop_name_tv,
            order_details_send_phone, order_details_usermark, order_details_status, order_details_packaging_price
            , order_details_good_number, order_details_delivery_time_tv, order_details_number_tv, order_info_number_tv,item_new_order_manage_good_price;
    private ImageView order_details_back, call_merchant_btn_iv, call_people_btn_iv;
    private RecyclerView order_details_goods_rv;
    /**
     * Set once in onCreate from the Intent extra and read by initView and every click handler,
     * which dereference it without a null check, so the screen relies on the extra being supplied.
     */
    private SplitDistributionListBean.DataBean mOrderInfo;
    private SplitCheckOrderAdapter mCheckOrderAdapter;
    private CallDialog mCallDialog;
    private BorderLabelTextView order_info_number_copy;
    /**
     * Recomputed on each tap of the call-people button and then read by the dialog listener
     * created in that tap, which is why it is a field rather than a local.
     */
    String phone ="";

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_order_details);
        // Read before initView because initView builds everything from this bean.
        mOrderInfo = (SplitDistributionListBean.DataBean) getIntent().getSerializableExtra("order_info");
        initView();
    }

    private void initView() {
        order_details_goods_rv = findViewById(R.id.order_details_goods_rv);
        // The adapter and the item count further down both use the same order detail list.
        mCheckOrderAdapter = new SplitCheckOrderAdapter(this,mOrderInfo.getOrder().getOrderDetailList());
        order_details_goods_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        order_details_goods_rv.setAdapter(mCheckOrderAdapter);
        call_people_btn_iv = findViewById(R.id.call_people_btn_iv);
        call_people_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meal-order receipt list wins when it has at least one entry; otherwise the
                // first ordinary receipt entry supplies the number, which assumes that list has an
                // entry.
                if (mOrderInfo.getOrder().getMealOrderReceiptInfoList()!=null && mOrderInfo.getOrder().getMealOrderReceiptInfoList().size()>=1){
                    phone = mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getPhone();
                }else {
                    phone = mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getPhone();
                }
                // The choice dialog appears only when the order carries its own phone and it
                // differs from the recipient phone; an empty or equal order phone dials the
                // recipient directly.
                if (!StringUtils.isEmpty(mOrderInfo.getOrder().getPhone())&&!mOrderInfo.getOrder().getPhone().equals(phone)) {
                    CallDialog.CallDialogListener listener = new CallDialog.CallDialogListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.dialog_call1:
                                    Utils.callPhone(SplitOrderDetailsActivity.this,phone);
                                    break;
                                case R.id.dialog_call2:
                                    // The dialog is only shown when the order phone is non-empty,
                                    // so the fallback to the recipient phone is reached only if
                                    // that value changes in between.
                                    if (!StringUtils.isEmpty(mOrderInfo.getOrder().getPhone())){
                                        Utils.callPhone(SplitOrderDetailsActivity.this,mOrderInfo.getOrder().getPhone());
                                    }else {
                                        Utils.callPhone(SplitOrderDetailsActivity.this,phone);
                                    }
                                    break;
                                case R.id.dialog_close:
                                    mCallDialog.dismiss();
                                    break;
                            }
                        }
                    };
                    // Kept in a field so the dialog_close case in the listener can dismiss this
                    // dialog.
                    mCallDialog = new CallDialog(SplitOrderDetailsActivity.this, listener);
                    mCallDialog.show();
                }else {
                    Utils.callPhone(SplitOrderDetailsActivity.this,phone);
                }

            }
        });
        if (mOrderInfo.getOrder().getMealOrderReceiptInfoList()!=null && mOrderInfo.getOrder().getMealOrderReceiptInfoList().size()>=1){
            String sex = "";
            // A sex code of 1 selects "先生"; any other value, including 0, selects "女士". The title
            // goes in brackets between name and phone.
            if (mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getSex() != 1) {
                sex = "女士";
            } else {
                sex = "先生";
            }
            order_details_send_phone = findViewById(R.id.order_details_send_phone);
            order_details_send_phone.setText(
                    mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getName() + "(" + sex + ") " + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getPhone()
            );
            order_details_send_address_tv = findViewById(R.id.order_details_send_address_tv);
            // School name, meal point and address are joined with no separators between them.
            order_details_send_address_tv.setText(
                    mOrderInfo.getOrder().getShop().getSchool().getName()+mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getAddress()
            );
        }else {
            String sex = "";
            if (mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getSex() != 1) {
                sex = "女士";
            } else {
                sex = "先生";
            }
            order_details_send_phone = findViewById(R.id.order_details_send_phone);
            order_details_send_phone.setText(
                    mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getName() + "(" + sex + ") " + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getPhone()
            );
            order_details_send_address_tv = findViewById(R.id.order_details_send_address_tv);
            // Province, city, area and street address are joined with no separators between them.
            order_details_send_address_tv.setText(
                    mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getProvince() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getCity() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getArea() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getAddress()
            );
        }
        item_new_order_manage_good_price = findViewById(R.id.item_new_order_manage_good_price);
        item_new_order_manage_good_price.setText("¥" + mOrderInfo.getOrder().getDeliveryFee());
        order_details_packaging_price = findViewById(R.id.order_details_packaging_price);
        order_details_packaging_price.setText("¥" + mOrderInfo.getOrder().getDeliveryFee());
        // Sums the quantity of each detail line, while the list size gives the number of kinds:
        // lines with quantities 2 and 3 show "2种商品，共5件".
        int number = 0;
        for (int i = 0; i < mOrderInfo.getOrder().getOrderDetailList().size(); i++) {
            number = number + mOrderInfo.getOrder().getOrderDetailList().get(i).getNumber();
        }
        order_details_good_number = findViewById(R.id.order_details_good_number);
        order_details_good_number.setText(mOrderInfo.getOrder().getOrderDetailList().size() + "种商品，共" + number + "件");
        order_details_usermark = findViewById(R.id.order_details_usermark);
        if (!StringUtils.isEmpty(mOrderInfo.getOrder().getUserMark())){
            order_details_usermark.setText(mOrderInfo.getOrder().getUserMark());
        }else {
            // A placeholder is shown instead of leaving the remark blank when the user left no
            // remark.
            order_details_usermark.setText("无");
        }
        order_info_number_tv = findViewById(R.id.order_info_number_tv);
        order_info_number_tv.setText(mOrderInfo.getOrder().getOrderNumber());
        call_merchant_btn_iv = findViewById(R.id.call_merchant_btn_iv);
        call_merchant_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Uri data = Uri.parse("tel:" + mOrderInfo.getOrder().getMerchantAccount().getPhone());
                intent.setData(data);
                startActivity(intent);
            }
        });
        order_details_shop_summary_tv = findViewById(R.id.order_details_shop_summary_tv);
        order_details_shop_summary_tv.setText(mOrderInfo.getOrder().getShop().getAddress());
        order_details_shop_name_tv = findViewById(R.id.order_details_shop_name_tv);
        order_details_shop_name_tv.setText(mOrderInfo.getOrder().getShop().getName() + "(" + mOrderInfo.getOrder().getShop().getAddress() + ")");
        order_details_status = findViewById(R.id.order_details_status);
        // Status codes 1 to 4 map to the four stage labels; any other value leaves the layout's
        // default text.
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
        if (!StringUtils.isEmpty(mOrderInfo.getOrder().getPaymentDate())){
            // Takes the five characters at indexes 11 through 15 of the payment date string, which
            // for a "yyyy-MM-dd HH:mm:ss" string is the HH:mm part; a string shorter than 16
            // characters would throw here.
            order_details_delivery_time_tv.setText(mOrderInfo.getOrder().getPaymentDate().substring(11,16));
        }
        order_details_number_tv = findViewById(R.id.order_details_number_tv);
        order_details_number_tv.setText("#" + mOrderInfo.getOrder().getShopOrderNumber());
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
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the text currently shown in the order number view, trimmed, rather than
                // reading the bean again; "simple text" is only the clip's label.
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",order_info_number_tv.getText().toString().trim()));
                Toast.makeText(
                        SplitOrderDetailsActivity.this, "已复制"+order_info_number_tv.getText().toString().trim()+"到剪切板",Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

}
