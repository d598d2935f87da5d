/*
 * Shows one split-distribution order read-only, taking a SplitDistributionListBean.DataBean from
 * the launching intent and filling the detail layout from it in a single pass of initView.
 * Receiver details come from the meal receipt list when it has entries and otherwise from the
 * order receipt list, and the user dial button makes the same choice. Goods lines feed a vertical
 * RecyclerView through BuildSplitOrderAdapter, and their quantities are summed for the summary
 * line. Buttons open the dialer for the receiver or the shop, copy the order number to the
 * clipboard, or close the screen.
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

import com.mirelor.schoolrider.adapter.BuildSplitOrderAdapter;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.util.StringUtils;

public class BuildSplitDetailsActivity extends BaseActivity {

    private RecyclerView build_details_goods_rv;
    private BuildSplitOrderAdapter mBuildOrderAdapter;
    private ImageView call_user_btn_iv;
    private TextView build_details_user_summary_tv, build_details_merchants_address_tv, build_details_merchants_summary_tv, build_user_address_tv;
    /**
     * Order wrapper from the intent extra; it is the only data source for the screen and is read
     * but never reassigned after onCreate.
     */
    private SplitDistributionListBean.DataBean mOrderInfo;
    private TextView build_details_rider_summary_tv, build_details_rider_name_tv, build_details_status, build_details_number_tv, build_info_number_tv;
    private TextView build_details_delivery_time_tv;
    private ImageView call_merchants_btn_iv, call_people_btn_iv;
    private CallDialog mCallDialog;
    private BorderLabelTextView build_info_number_copy;
    private ImageView build_details_back;
    private TextView build_details_good_number;

    private View build_details_view;
    private TextView build_details_usermark, item_new_build_manage_good_price, build_details_packaging_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_details);
        // Every view set up in initView dereferences mOrderInfo and its order, so the intent must carry
        // a DataBean under "order_info" before initView runs.
        mOrderInfo = (SplitDistributionListBean.DataBean) getIntent().getSerializableExtra("order_info");
        initView();
    }

    /**
     * Binds the views in layout order. Each nested getter reached here (getOrder, getShop, the
     * chosen receipt list and its first entry) is expected to return a value; only the meal
     * receipt list and the shop's canteen are checked for null.
     */
    private void initView() {
        build_details_rider_summary_tv = findViewById(R.id.build_details_rider_summary_tv);
        // The rider name and summary are hidden on this screen whatever the order state.
        build_details_rider_summary_tv.setVisibility(View.GONE);
        build_details_rider_name_tv = findViewById(R.id.build_details_rider_name_tv);
        build_details_rider_name_tv.setVisibility(View.GONE);
        build_details_goods_rv = findViewById(R.id.build_details_goods_rv);
        // The adapter gets the list returned by getOrderDetailList, the same getter the quantity
        // total below iterates.
        mBuildOrderAdapter = new BuildSplitOrderAdapter(BuildSplitDetailsActivity.this, mOrderInfo.getOrder().getOrderDetailList());
        build_details_goods_rv.setLayoutManager(new LinearLayoutManager(BuildSplitDetailsActivity.this, RecyclerView.VERTICAL, false));
        build_details_goods_rv.setAdapter(mBuildOrderAdapter);
        call_user_btn_iv = findViewById(R.id.call_user_btn_iv);
        call_user_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data;
                String url;
                // Same choice of receipt list as the summary below: the first meal receipt entry
                // if that list is non-empty, otherwise the first order receipt entry. Dials only
                // when its phone is non-empty; otherwise the tap does nothing. ACTION_DIAL only
                // opens the dialer with the number filled in and places no call.
                String phone = mOrderInfo.getOrder().getMealOrderReceiptInfoList() != null && mOrderInfo.getOrder().getMealOrderReceiptInfoList().size() >= 1
                        ? mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getPhone() : mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getPhone();
                if (!StringUtils.isEmpty(phone) == true) {
                    url = "tel:" + phone;
                    data = Uri.parse(url);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });

        // The salutation starts as 先生 and switches to 女士 for any sex value other than 1, including
        // 0 or 2.
        String userSexStr = "先生";
        if (mOrderInfo.getOrder().getMealOrderReceiptInfoList() != null && mOrderInfo.getOrder().getMealOrderReceiptInfoList().size() >= 1) {
            if (mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getSex() != 1) {
                userSexStr = "女士";
            }

            build_details_user_summary_tv = findViewById(R.id.build_details_user_summary_tv);
            // The phone is masked by replacing the middle four of eleven consecutive digits, e.g.
            // 12345678901 becomes 123****8901; a phone without eleven consecutive digits is shown
            // unchanged.
            build_details_user_summary_tv.setText(mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getName() + "(" + userSexStr + ") " + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            build_user_address_tv = findViewById(R.id.build_user_address_tv);
            // For meal receipts the address is the shop's school name, then the receiver name,
            // then the receipt address, joined without separators.
            build_user_address_tv.setText(mOrderInfo.getOrder().getShop().getSchool().getName() + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getName()
                    + mOrderInfo.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
        } else {
            if (mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getSex() != 1) {
                userSexStr = "女士";
            }

            build_details_user_summary_tv = findViewById(R.id.build_details_user_summary_tv);
            build_details_user_summary_tv.setText(mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getName() + "(" + userSexStr + ") " + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            build_user_address_tv = findViewById(R.id.build_user_address_tv);
            // Order receipts build the address from province, city, area and address, again with
            // no separators.
            build_user_address_tv.setText(mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getProvince() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getCity()
                    + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getArea() + mOrderInfo.getOrder().getOrderReceiptInfoList().get(0).getAddress());
        }

        // Counts units, not lines: two detail rows with numbers 3 and 1 give the text 2种商品，共4件.
        int totalQuantity = 0;
        for (int i = 0; i < mOrderInfo.getOrder().getOrderDetailList().size(); i++) {
            totalQuantity += mOrderInfo.getOrder().getOrderDetailList().get(i).getNumber();
        }
        build_details_good_number = findViewById(R.id.build_details_good_number);
        build_details_good_number.setText(mOrderInfo.getOrder().getOrderDetailList().size() + "种商品，共" + totalQuantity + "件");
        build_details_usermark = findViewById(R.id.build_details_usermark);
        // When StringUtils.isEmpty reports the remark empty, 无 is shown instead of a blank field.
        if (!StringUtils.isEmpty(mOrderInfo.getOrder().getUserMark())) {
            build_details_usermark.setText(mOrderInfo.getOrder().getUserMark());
        } else {
            build_details_usermark.setText("无");
        }

        build_info_number_tv = findViewById(R.id.build_info_number_tv);
        build_info_number_tv.setText(mOrderInfo.getOrder().getOrderNumber());
        call_merchants_btn_iv = findViewById(R.id.call_merchants_btn_iv);
        call_merchants_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data;
                // Prefers the shop's own phone and falls back to the merchant account phone when
                // it is empty; unlike the user button, the dialer is opened in either case.
                data = !StringUtils.isEmpty(mOrderInfo.getOrder().getShop().getPhone()) == true ?
                        Uri.parse("tel:" + mOrderInfo.getOrder().getShop().getPhone())
                        : Uri.parse("tel:" + mOrderInfo.getOrder().getMerchantAccount().getPhone());
                intent.setData(data);
                startActivity(intent);
            }
        });
        build_details_merchants_address_tv = findViewById(R.id.build_details_merchants_address_tv);
        build_details_merchants_address_tv.setText(mOrderInfo.getOrder().getShop().getName() + "(" + mOrderInfo.getOrder().getShop().getAddress() + ")");
        build_details_merchants_summary_tv = findViewById(R.id.build_details_merchants_summary_tv);
        // The canteen line is filled only when the shop has a canteen; otherwise the layout's
        // default text stays.
        if (mOrderInfo.getOrder().getShop().getCanteen() != null) {
            build_details_merchants_summary_tv.setText(mOrderInfo.getOrder().getShop().getCanteen().getName());
        }
        build_details_status = findViewById(R.id.build_details_status);
        // Statuses 1, 2 and 3 map to awaiting-acceptance, awaiting-delivery and completed labels;
        // any other value leaves the view's layout text.
        if (mOrderInfo.getStatus() == 1) {
            build_details_status.setText("待接单");
        } else if (mOrderInfo.getStatus() == 2) {
            build_details_status.setText("待送达");
        } else if (mOrderInfo.getStatus() == 3) {
            build_details_status.setText("已完成");
        }
        build_details_delivery_time_tv = findViewById(R.id.build_details_delivery_time_tv);
        // Takes characters 11 through 15 of the update date, which for a value shaped like
        // yyyy-MM-dd HH:mm:ss is HH:mm; the string needs at least 16 characters or substring
        // throws.
        build_details_delivery_time_tv.setText(mOrderInfo.getUpdateDate().substring(11, 16));
        build_details_number_tv = findViewById(R.id.build_details_number_tv);
        // Shows the shop-level order number with a # prefix, distinct from the full order number
        // that the copy button uses.
        build_details_number_tv.setText("#" + mOrderInfo.getOrder().getShopOrderNumber());
        build_details_back = findViewById(R.id.build_details_back);
        build_details_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        build_info_number_copy = findViewById(R.id.build_info_number_copy);
        build_info_number_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever the order number view currently shows, trimmed, so the clipboard
                // matches the toast text.
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", build_info_number_tv.getText().toString().trim()));
                Toast.makeText(BuildSplitDetailsActivity.this, "已复制" + build_info_number_tv.getText().toString().trim() + "到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
