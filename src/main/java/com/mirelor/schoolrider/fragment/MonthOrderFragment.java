/*
 * Shows a rider's deliveries dated within the current calendar month, as a list that grows a page
 * at a time on scroll. The requested status is 4, which the code marks as completed. The screen
 * also shows a count fetched by a separate request and a text link to the account screen.
 * onCreateView reads the "RiderCookie" preferences, whose "cookie" and "accountId" entries go into
 * every request, and then initView wires the views and starts both requests. loadData resets
 * paging and installs the load-more handler, and loadListData posts one page and then either
 * builds a fresh adapter or appends to the current one. The fields page, refreshType, mList and
 * the size counters carry state between these calls, so refreshType must be set before
 * loadListData runs.
 */
package com.mirelor.schoolrider.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mirelor.schoolrider.MyAccountActivity;
import com.mirelor.schoolrider.OrderDetailsActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.SearchCompleteActivity;
import com.mirelor.schoolrider.adapter.TodayOrderListAdapter;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.pojo.OrderDataListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.MyClickSpan;
import com.mirelor.schoolrider.util.MyTouchMovementMethod;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthOrderFragment extends Fragment {


    private View root;
    private SharedPreferences sharedPreferences;
    private int page;//页码
    private RefreshLayout month_order_refreshLayout;
    private RecyclerView month_order_rv;
    private boolean refreshType;//刷新类型 true刷新，false加载
    /**
     * Backing rows for the list, emptied on a first-page load and appended to on later pages; item
     * clicks index into it by the clicked position.
     */
    private List<DistributionListBean.DataBean> mList;
    private TodayOrderListAdapter mTodayOrderListAdapter;
    /**
     * Rows the last successful response appended (newListSize minus oldListSize); the load-more
     * handler reads it to decide whether another page exists.
     */
    private int addListSize;
    /**
     * Size of mList before the current request; it is 0 on a first-page load because the list was
     * just cleared.
     */
    private int oldListSize;
    private int newListSize;
    private TextView month_order_number,month_my_money,tvTodaySearch;
    private CheckDialog mCheckDialog;
    /**
     * Kept in a field so the dialog's own close button can dismiss it; each tap on a call button
     * replaces it with a new dialog.
     */
    private CallDialog mCallDialog;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_month_order, container, false);
        // "cookie" is passed as the cookie argument of each post and "accountId" is sent as
        // riderAccountId; missing entries become empty strings and the requests are still sent.
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // Created before initView because the list load started from there adds into it.
        mList = new ArrayList<>();

        initView();
        return root;
    }



    private void initView() {
        tvTodaySearch = root.findViewById(R.id.tvTodaySearch);
        tvTodaySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchCompleteActivity.class).putExtra("dateType", "month"));
            }
        });
        month_order_refreshLayout = root.findViewById(R.id.month_order_refreshLayout);
        month_order_rv = root.findViewById(R.id.month_order_rv);
        month_order_number = root.findViewById(R.id.month_order_number);
        month_my_money = root.findViewById(R.id.month_my_money);
        // Views must be found before initMyMoneyLink, loadData and loadNumber use them; the two
        // requests update separate views, so their relative order does not matter.
        initMyMoneyLink();
        loadData();
        loadNumber();

    }
    private void initMyMoneyLink() {
        String txt=getString(R.string.my_money_text);//取整句字符串

        SpannableStringBuilder style=new SpannableStringBuilder(txt);

        String myMoney=getString(R.string.my_money);//取可点击的那段文字
        // Only the first occurrence of my_money inside my_money_text becomes clickable, and the
        // span ends at firstIndex plus its length, so the full sentence must contain that
        // substring for setSpan to get a valid range.
        int firstIndex=txt.indexOf(myMoney);//利用indexOf取第一次出现的位置

        //所取位置-颜色  到  取到结束的位置-颜色
        style.setSpan(new MyClickSpan(Color.parseColor("#FFFF00"),
                Color.parseColor("#FFFFF0")) {
            @Override
            public void onMultiClick(View v) {
                Intent intent=new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }
        },firstIndex,firstIndex+myMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        month_my_money.setText(style);
        month_my_money.setMovementMethod(new MyTouchMovementMethod());
        // A transparent highlight hides the selection colour a TextView otherwise paints behind a
        // tapped span.
        month_my_money.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @SuppressLint("SetTextI18n")
    private void loadNumber() {
        String cookie = sharedPreferences.getString("cookie", "");
        Map<String, String> param = new HashMap<>();
        String currTime = DateFormatUtils.long2Str(System.currentTimeMillis(), true);//取当前日期时间
        param.put("recordDate", currTime);
        // type, shopType and dimension are fixed codes sent as strings; only the number field of
        // each returned entry is displayed.
        param.put("type", "3");
        param.put("shopType", "1");
        param.put("dimension", "3");
        param.put("riderAccountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/orderData/list", param, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String str) {
                Gson gson = new Gson();
                OrderDataListBean gsonBean = gson.fromJson(str, OrderDataListBean.class);
                if (gsonBean.getCode() == 200) {
                    // Each entry writes the same TextView, so with several entries the last one's
                    // number stays shown; an empty data list leaves the text unchanged.
                    for (OrderDataListBean.DataBean temp : gsonBean.getData()) {
                        // A null, empty or "0" number is shown as "0".
                        if (StringUtils.isEmpty(temp.getNumber()) || temp.getNumber().equals("0") || temp.getNumber().equals("")) {
                            month_order_number.setText("0");
                        } else {
                            month_order_number.setText(temp.getNumber());
                        }
                    }
                } else {
                    // A code other than 200 shows "0", while onFail below does nothing and leaves
                    // whatever the TextView already showed.
                    month_order_number.setText("0");
                }
            }

            @Override
            public void onFail(String str) {
            }

            @Override
            public void onSuccessHeader(String str) {
            }

            @Override
            public void onProcess(int progress) {

            }
        });
    }
    /**
     * 加载数据
     */
    private void loadData() {
        // Pull-to-refresh is off, so rows come only from the first-page call below and from
        // load-more.
        month_order_refreshLayout.setEnableAutoLoadMore(true);
        month_order_refreshLayout.setEnableRefresh(false);
        refreshType = true;
        page = 1;
        loadListData();
        // finishRefresh and resetNoMoreData follow the request call and only reset the layout's
        // indicator states, including re-allowing load-more after an earlier no-more-data finish.
        month_order_refreshLayout.finishRefresh();
        month_order_refreshLayout.resetNoMoreData();
        month_order_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Waits 500 ms before deciding; View.postDelayed runs the task on the main thread,
                // where the views may be touched.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the next request as an append so loadListData keeps existing rows.
                        refreshType = false;
                        // pageSize is sent as Key.PAGE_SIZE, so a response that added fewer rows
                        // is taken as the last page and further loading stops.
                        if (addListSize < Key.PAGE_SIZE) {
                            // addListSize comes from the previous response, not one about to be
                            // made; if the page size were 10 and the last page added 4 rows, 4 <
                            // 10 ends loading without sending another request.
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            loadListData();
                            refreshLayout.setEnableLoadMore(true);
                            // finishLoadMore follows the request call and closes the footer; the
                            // new rows are added by the response handler, not here.
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }
        });
        // No refresh listener is set here, so this only drives the header state; the first page
        // was already requested above.
        month_order_refreshLayout.autoRefresh();
    }

    /**
     * 加载本页数据
     */
    private void loadListData() {
        // On a first-page load the list is emptied and the base offset is 0; on an append the
        // current size becomes the position where new rows will start.
        if (refreshType && mList != null) {
            mList.clear();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }

        String cookie = sharedPreferences.getString("cookie", "");
        Map<String, String> param = new HashMap<>();
        // The range covers the whole current month, from 00:00:01 on its first day to 23:59:59 on
        // its last.
        param.put("startDate", DateFormatUtils.getFirstDayOfMonth()+" 00:00:01");//获取这个月的第一天
        param.put("endDate", DateFormatUtils.getLastDayOfMonth()+" 23:59:59");
        // page starts at 1 and rises only after a 200 response, so a failed or rejected page is
        // asked for again with the same number.
        param.put("pageNum", page + "");
        param.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        param.put("status", "4");//状态	4完成
        param.put("riderAccountId", sharedPreferences.getString("accountId", ""));

        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/list", param, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String str) {
                Gson gson = new Gson();
                DistributionListBean gsonBean = gson.fromJson(str, DistributionListBean.class);
                if (gsonBean.getCode() == 200) {
                    for (DistributionListBean.DataBean temp : gsonBean.getData()) {
                        mList.add(temp);
                    }
                    newListSize = mList.size();
                    // With 20 rows shown, oldListSize is 20; a 5-row response makes newListSize 25
                    // and addListSize 5.
                    addListSize = newListSize - oldListSize;
                    if (refreshType) {
                        // A first-page load replaces both layout manager and adapter rather than
                        // notifying the old adapter.
                        month_order_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        mTodayOrderListAdapter = new TodayOrderListAdapter(getActivity(), mList);
                        mTodayOrderListAdapter.setOnItemClickListener(new TodayOrderListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // One listener serves three child views of a row and the row
                                // itself, told apart by the clicked view's id.
                                switch (view.getId()) {
                                    case R.id.call_btn_iv://拨打电话
                                        mCallDialog =new CallDialog(getActivity(),new CallDialog.CallDialogListener(){
                                            @Override
                                            public void onClick(View v){
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in; it does not place the call.
                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                Uri data = null;
                                                switch(v.getId()){
                                                    case R.id.dialog_call1:
                                                        // The first call button prefers the first entry of
                                                        // MealOrderReceiptInfoList and falls back to the
                                                        // first of OrderReceiptInfoList; with both null or
                                                        // empty, data stays null and nothing is started.
                                                        if(mList.get(position).getOrder().getMealOrderReceiptInfoList()!=null&&
                                                                mList.get(position).getOrder().getMealOrderReceiptInfoList().size()>0){
                                                            data = Uri.parse("tel:"+mList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone());
                                                        }else if(mList.get(position).getOrder().getOrderReceiptInfoList()!=null&&
                                                                mList.get(position).getOrder().getOrderReceiptInfoList().size()>0){
                                                            data = Uri.parse("tel:"+mList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone());
                                                        }
                                                        intent.setData(data);
                                                        if(data!=null) {
                                                            startActivity(intent);
                                                        }
                                                        break;
                                                    case R.id.dialog_call2:
                                                        // The second call button uses the order's own phone
                                                        // when that is not empty.
                                                        if(!StringUtils.isEmpty(mList.get(position).getOrder().getPhone())) {
                                                            data = Uri.parse("tel:" + mList.get(position).getOrder().getPhone());
                                                        }else{
                                                            // When the order has no phone of its own,
                                                            // distributionMode (default 1) picks the list: 1
                                                            // uses OrderReceiptInfoList, any other value (or an
                                                            // empty OrderReceiptInfoList) uses
                                                            // MealOrderReceiptInfoList. With neither, no dialer
                                                            // is opened.
                                                            if(sharedPreferences.getInt("distributionMode",1)==1&&mList.get(position).getOrder().getOrderReceiptInfoList()!=null&&mList.get(position).getOrder().getOrderReceiptInfoList().size()>0){
                                                                data = Uri.parse("tel:"+mList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone());
                                                            }else if(mList.get(position).getOrder().getMealOrderReceiptInfoList()!=null&&mList.get(position).getOrder().getMealOrderReceiptInfoList().size()>0){
                                                                data = Uri.parse("tel:"+mList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone());
                                                            }
                                                        }
                                                        intent.setData(data);
                                                        if(data!=null) {
                                                            startActivity(intent);
                                                        }
                                                        break;
                                                    case R.id.dialog_close:
                                                        // Only this case dismisses the dialog; the dial
                                                        // cases here do not.
                                                        mCallDialog.dismiss();
                                                        break;

                                                }

                                            }

                                        });
                                    mCallDialog.show();
                                        break;

                                    case R.id.code_btn_iv:
                                        // The logo shows while the image loads and when loading
                                        // fails.
                                        RequestOptions requestOptions = new RequestOptions()
                                                .placeholder(R.mipmap.logo)
                                                .error(R.mipmap.logo);
                                        Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);
                                        ImageView iv = dialog.findViewById(R.id.iv_dialog_image);
                                        try {
                                            // qrcodeurl is parsed as a URL first; a malformed
                                            // value is caught and only logged, and the dialog is
                                            // still shown with no image request made.
                                            Glide.with(getContext()).load(new URL(mList.get(position).getQrcodeurl())).apply(requestOptions).into(iv);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);
                                        // After show, the window attributes are set to x 0 and y
                                        // 40, pixel offsets from the window's gravity position.
                                        Window window = dialog.getWindow();
                                        WindowManager.LayoutParams attributes = window.getAttributes();
                                        attributes.x = 0;
                                        attributes.y = 40;
                                        dialog.onWindowAttributesChanged(attributes);
                                        break;

                                    case R.id.item_today_order_root:
                                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                                        // The cast requires the row bean to be Serializable; the
                                        // details screen receives it under "order_info".
                                        intent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intent);
                                        break;

                                }
                            }
                        });
                        month_order_rv.setAdapter(mTodayOrderListAdapter);
                    } else {
                        // Positions start at the old size: in the example above, rows 20 to 24 are
                        // reported inserted and then changed.
                        mTodayOrderListAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mTodayOrderListAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    // Advanced only here, after the rows are in place, so the next load asks for
                    // the following page.
                    page = page + 1;
                }
            }

            @Override
            public void onFail(String str) {
                // A failure only shows the message; page, mList and addListSize keep their values.
                ToastUtils.showToastShort(getContext(), str);
            }

            @Override
            public void onSuccessHeader(String str) {
            }

            @Override
            public void onProcess(int progress) {

            }
        });
    }



}
