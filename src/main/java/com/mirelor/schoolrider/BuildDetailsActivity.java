/*
 * Shows the details of one delivery order that arrives as the serializable intent extra
 * "order_info" and wires its buttons to dial or copy. onCreate stores the order in mOrderInfo and
 * then calls initView, which fills the rider, customer, address, fee, goods, note, status, time
 * and order-number views. Each click listener reads mOrderInfo again when it fires, so they all
 * share that one object. The customer-call listener also writes the phone field on each click.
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

import com.mirelor.schoolrider.adapter.BuildOrderAdapter;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.Utils;

public class BuildDetailsActivity extends BaseActivity {

    /**
     * Feeds the order's detail list to the goods RecyclerView. The same list is summed further
     * down for the goods count line.
     */
    private BuildOrderAdapter mBuildOrderAdapter;
    private TextView item_new_build_manage_good_price, build_details_good_number;
    private RecyclerView build_details_goods_rv;
    private ImageView call_merchants_btn_iv, build_details_back, call_people_btn_iv;
    private TextView build_user_address_tv, build_details_merchants_address_tv, build_details_user_summary_tv,
            build_details_rider_summary_tv, build_details_status, build_details_merchants_summary_tv,
            build_details_delivery_time_tv, build_details_packaging_price, build_details_rider_name_tv,
            build_details_number_tv, build_details_usermark;
    private TextView build_info_number_tv;
    private BorderLabelTextView build_info_number_copy;
    private View build_details_view;
    /**
     * Set once in onCreate and read by initView and by every click listener afterwards.
     */
    private TerminalListBean.DataBean mOrderInfo;
    /**
     * Only created in the rider-call listener when the rider phone is empty. It is kept in a field
     * so the dialog_close case can dismiss the same instance.
     */
    private CallDialog mCallDialog;
    /**
     * Starts as "" in onCreate. The customer-call listener overwrites it with the receiver phone
     * on each click.
     */
    private String phone;
    private ImageView call_user_btn_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_details);
        // Must run before initView, because initView reads this object at once to fill every view.
        mOrderInfo = (TerminalListBean.DataBean) getIntent().getSerializableExtra("order_info");
        phone = "";
        initView();
    }

    private void initView() {
        build_details_rider_summary_tv = findViewById(R.id.build_details_rider_summary_tv);
        // The regex keeps the first three and last four digits of each 11-digit run and masks the
        // middle four. For example, 13812345678 becomes 138****5678, while a string with no such
        // run is shown unchanged.
        build_details_rider_summary_tv.setText(mOrderInfo.getDistribution().getOrder().getRiderAccount().getNickname() + "  " + mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        build_details_rider_name_tv = findViewById(R.id.build_details_rider_name_tv);
        build_details_rider_name_tv.setText("骑手-" + mOrderInfo.getDistribution().getOrder().getRiderAccount().getNickname());
        build_details_goods_rv = findViewById(R.id.build_details_goods_rv);
        //构建适配器对象
        mBuildOrderAdapter = new BuildOrderAdapter(this, mOrderInfo.getDistribution().getOrder().getOrderDetailList());
        //设置布局管理器
        build_details_goods_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //设置适配器
        build_details_goods_rv.setAdapter(mBuildOrderAdapter);

        call_user_btn_iv = findViewById(R.id.call_user_btn_iv);
        // Picks the first regular receipt entry when that list is non-null and non-empty;
        // otherwise it picks the first meal-order receipt entry. It dials only when the chosen
        // phone is non-empty.
        call_user_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.DIAL");
                if (mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList() != null && mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().size() >= 1) {
                    phone = mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getPhone();
                } else {
                    phone = mOrderInfo.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getPhone();
                }
                if (!StringUtils.isEmpty(phone)) {
                    Utils.callPhone(BuildDetailsActivity.this, phone);
                }
            }
        });

        call_people_btn_iv = findViewById(R.id.call_people_btn_iv);
        // When the rider phone is non-empty, a DIAL intent with a tel: URI opens the dialer with
        // the number filled in. Otherwise the CallDialog is shown instead.
        call_people_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.DIAL");
                if (!StringUtils.isEmpty(mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone())) {
                    Uri data = Uri.parse("tel:" + mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone());
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    // The listener dispatches on the clicked view's id. Both call options build a
                    // tel: URI from the rider account phone and start the DIAL intent captured
                    // from the enclosing click; close dismisses the dialog.
                    mCallDialog = new CallDialog(BuildDetailsActivity.this, new CallDialog.CallDialogListener() {
                        @Override
                        public void onClick(View view) {
                            Uri data;
                            switch (view.getId()) {
                                case R.id.dialog_call1:
                                    data = Uri.parse("tel:" + mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone());
                                    intent.setData(data);
                                    startActivity(intent);
                                    break;
                                case R.id.dialog_call2:
                                    //直接拨打电话
                                    if (!StringUtils.isEmpty(mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone())) {
                                        data = Uri.parse("tel:" + mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone());
                                    } else {
                                        data = Uri.parse("tel:" + mOrderInfo.getDistribution().getOrder().getRiderAccount().getPhone());
                                    }
                                    intent.setData(data);
                                    startActivity(intent);
                                    break;
                                case R.id.dialog_close:
                                    // mCallDialog is assigned before show() is called, so it is
                                    // already set when any dialog button is clicked.
                                    mCallDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    mCallDialog.show();
                }
            }
        });
        build_user_address_tv = findViewById(R.id.build_user_address_tv);
        build_details_user_summary_tv = findViewById(R.id.build_details_user_summary_tv);
        // Uses the same choice rule as the customer-call button, so the summary and the dialed
        // number come from the same receipt entry. The two branches differ only in how the address
        // is built.
        if (mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList() != null && mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().size() >= 1) {
            String sex = "";
            // Sex code 1 gives 先生; any other value, including 0, gives 女士.
            if (mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getSex() == 1) {
                sex = "先生";
            } else {
                sex = "女士";
            }
            // The name is followed by the title in parentheses and the phone, masked the same way
            // as the rider's.
            build_details_user_summary_tv.setText(mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getName() + "(" + sex + ") " + mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            build_user_address_tv = findViewById(R.id.build_user_address_tv);
            // Concatenates province, city, area and street address with no separators.
            build_user_address_tv.setText(mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getProvince()
                    + mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getCity()
                    + mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getArea()
                    + mOrderInfo.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getAddress());
        } else {
            String sex = "";
            if (mOrderInfo.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getSex() == 1) {
                sex = "先生";
            } else {
                sex = "女士";
            }
            build_details_user_summary_tv.setText(mOrderInfo.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getName() + "(" + sex + ") " + mOrderInfo.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            build_user_address_tv = findViewById(R.id.build_user_address_tv);
            // For meal orders the address is the school name, meal point and address joined with
            // no separators. This path requires the shop, school and first meal receipt entry to
            // be present.
            build_user_address_tv.setText(mOrderInfo.getDistribution().getOrder().getShop().getSchool().getName()
                    + mOrderInfo.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint()
                    + mOrderInfo.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
        }

        item_new_build_manage_good_price = findViewById(R.id.item_new_build_manage_good_price);
        // Both price views are filled from getDeliveryFee, prefixed with the yuan sign.
        item_new_build_manage_good_price.setText("¥" + mOrderInfo.getDistribution().getOrder().getDeliveryFee());
        build_details_packaging_price = findViewById(R.id.build_details_packaging_price);
        build_details_packaging_price.setText("¥" + mOrderInfo.getDistribution().getOrder().getDeliveryFee());
        // Sums the number field of every detail entry. For example, entries with numbers 2 and 3
        // produce "2种商品，共5件", meaning 2 kinds and 5 items in total. An empty list gives
        // "0种商品，共0件".
        int totalQuantity = 0;
        for (int i = 0; i < mOrderInfo.getDistribution().getOrder().getOrderDetailList().size(); i++) {
            totalQuantity += mOrderInfo.getDistribution().getOrder().getOrderDetailList().get(i).getNumber();
        }
        build_details_good_number = findViewById(R.id.build_details_good_number);
        build_details_good_number.setText(mOrderInfo.getDistribution().getOrder().getOrderDetailList().size() + "种商品，共" + totalQuantity + "件");
        build_details_usermark = findViewById(R.id.build_details_usermark);
        // Shows the user's note, or 无 ("none") when StringUtils reports it empty.
        if (!StringUtils.isEmpty(mOrderInfo.getDistribution().getOrder().getUserMark())) {
            build_details_usermark.setText(mOrderInfo.getDistribution().getOrder().getUserMark());
        } else {
            build_details_usermark.setText("无");
        }
        build_info_number_tv = findViewById(R.id.build_info_number_tv);
        build_info_number_tv.setText(mOrderInfo.getDistribution().getOrder().getOrderNumber());
        call_merchants_btn_iv = findViewById(R.id.call_merchants_btn_iv);
        // Prefers the shop phone and falls back to the merchant account phone when the shop phone
        // is empty. The DIAL intent is started either way.
        call_merchants_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.DIAL");
                Uri data;
                if (!StringUtils.isEmpty(mOrderInfo.getDistribution().getOrder().getShop().getPhone())) {
                    data = Uri.parse("tel:" + mOrderInfo.getDistribution().getOrder().getShop().getPhone());
                } else {
                    data = Uri.parse("tel:" + mOrderInfo.getDistribution().getOrder().getMerchantAccount().getPhone());
                }
                intent.setData(data);
                startActivity(intent);
            }
        });
        build_details_merchants_address_tv = findViewById(R.id.build_details_merchants_address_tv);
        // Shows the shop name with its address in parentheses.
        build_details_merchants_address_tv.setText(mOrderInfo.getDistribution().getOrder().getShop().getName() + "(" + mOrderInfo.getDistribution().getOrder().getShop().getAddress() + ")");
        build_details_merchants_summary_tv = findViewById(R.id.build_details_merchants_summary_tv);
        // The canteen name is set only when a canteen exists; otherwise the view keeps its text
        // from the layout.
        if (mOrderInfo.getDistribution().getOrder().getShop().getCanteen() != null)
            build_details_merchants_summary_tv.setText(mOrderInfo.getDistribution().getOrder().getShop().getCanteen().getName());
        build_details_status = findViewById(R.id.build_details_status);
        // Status 1, 2 and 3 map to 待接单 (awaiting acceptance), 待送达 (awaiting delivery) and 已完成
        // (completed). Any other value leaves the layout text in place.
        if (mOrderInfo.getStatus() == 1) {
            build_details_status.setText("待接单");
        } else if (mOrderInfo.getStatus() == 2) {
            build_details_status.setText("待送达");
        } else if (mOrderInfo.getStatus() == 3) {
            build_details_status.setText("已完成");
        }
        build_details_delivery_time_tv = findViewById(R.id.build_details_delivery_time_tv);
        // Takes characters 11 through 15. For a timestamp shaped like yyyy-MM-dd HH:mm:ss, that is
        // the HH:mm part. A string shorter than 16 characters makes substring throw
        // StringIndexOutOfBoundsException.
        build_details_delivery_time_tv.setText(mOrderInfo.getDistribution().getUpdateDate().substring(11, 16));
        build_details_number_tv = findViewById(R.id.build_details_number_tv);
        // Prefixes the shop-side order number with # to form the pickup label.
        build_details_number_tv.setText("#" + mOrderInfo.getDistribution().getShopOrderNumber());
        build_details_back = findViewById(R.id.build_details_back);
        build_details_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whichever activity started it.
                finish();
            }
        });
        build_info_number_copy = findViewById(R.id.build_info_number_copy);
        build_info_number_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("simple text", build_info_number_tv.getText().toString().trim());
                cm.setPrimaryClip(mClipData);
                // Confirms the copy with a short toast that repeats the copied order number.
                Toast.makeText(BuildDetailsActivity.this, "已复制" + build_info_number_tv.getText().toString().trim() + "到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
