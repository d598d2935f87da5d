/*
 * Shows the rider's orders for today as a paged list, along with today's order count and a
 * tappable money link that opens the account screen. onCreateView inflates the layout, opens the
 * "RiderCookie" preferences and creates mList, then initView finds the views and starts both
 * network loads. loadData sets up paging and load-more, and each page comes from loadListData,
 * which posts today's date window to "/distribution/list". Page results are appended to mList,
 * which the adapter shares. The fields page, refreshType and the three list sizes decide whether
 * the adapter is rebuilt or just notified, and when load-more stops. loadNumber separately fills
 * today_order_number from "/orderData/list".
 */
package com.mirelor.schoolrider.fragment;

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

public class TodayOrderFragment extends Fragment {

    /**
     * All findViewById calls go through this inflated view, so initView must not run before
     * onCreateView assigns it.
     */
    private View root;
    private TextView today_my_money,tvTodaySearch;
    private RecyclerView today_order_rv;
    private TextView today_order_number;
    private TodayOrderListAdapter mTodayOrderListAdapter;
    private List<DistributionListBean.DataBean> mList;
    private CheckDialog mCheckDialog;

    private RefreshLayout refreshLayout;
    /**
     * When true, the next loadListData clears mList and builds a new adapter; when false, it
     * appends and only notifies the existing adapter.
     */
    private boolean refreshType;
    /**
     * oldListSize is the list size before a request and newListSize the size after it; addListSize
     * is their difference, which load-more compares with Key.PAGE_SIZE.
     */
    private int newListSize, oldListSize, addListSize;
    /**
     * The next page number to request; it is reset to 1 by loadData and advanced only after a
     * response with code 200.
     */
    private int page;

    /**
     * Holds the "cookie", "accountId" and "distributionMode" values read by the loads and the call
     * button.
     */
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_today_order,container,false);
        // Preferences are opened before initView because both loads read the cookie and account id
        // from them at once.
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // The list must exist before initView, since loadListData reads its size on the first
        // load.
        mList = new ArrayList<>();
        initView();
        return root;
    }

    private void initView() {
        tvTodaySearch = root.findViewById(R.id.tvTodaySearch);
        tvTodaySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen with "dateType" set to "day".
                startActivity(new Intent(getContext(),SearchCompleteActivity.class).putExtra("dateType","day"));
            }
        });
        refreshLayout = root.findViewById(R.id.today_order_refreshLayout);
        today_order_rv = root.findViewById(R.id.today_order_rv);
        today_order_number = root.findViewById(R.id.today_order_number);
        today_my_money = root.findViewById(R.id.today_my_money);
        // The views are found first because the click link and both asynchronous callbacks write
        // into them.
        initMyMoneyLink();
        loadData();
        loadNumber();
    }

    // Makes the "my money" part of the text clickable, opening the account screen
    private void initMyMoneyLink(){
        String text = getString(R.string.my_money_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String myMoney = getString(R.string.my_money);
        // The span covers the first occurrence of the my_money string inside my_money_text, so
        // that string must appear in the text for the start index to be valid.
        int start = text.indexOf(myMoney);
        builder.setSpan(new MyClickSpan(Color.parseColor("#FFFF00"), Color.parseColor("#FFFFF0")) {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }
        }, start, start + myMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        today_my_money.setText(builder);
        // A movement method is needed for the click span to receive touches, and the transparent
        // highlight stops a coloured block from showing on press.
        today_my_money.setMovementMethod(new MyTouchMovementMethod());
        today_my_money.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        // Only calls super, so nothing is reloaded when the user returns to this screen.
        super.onResume();
    }

    /**
     * Loads today's order count for the rider.
     */
    private void loadNumber(){
        // A missing cookie or account id is sent as an empty string.
        String cookie = sharedPreferences.getString("cookie","");
        Map<String,String> map = new HashMap<>();
        map.put("recordDate", DateFormatUtils.long2Str(System.currentTimeMillis(),true));
        map.put("type","5");
        map.put("shopType","1");
        map.put("dimension","3");
        map.put("riderAccountId",sharedPreferences.getString("accountId",""));
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/orderData/list", map, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String s) {
                OrderDataListBean orderDataListBean = new Gson().fromJson(s, OrderDataListBean.class);
                if (orderDataListBean.getCode() == 200){
                    // Each entry overwrites the same TextView, so only the last entry's number
                    // stays visible. For example, numbers "3" then "0" end with "0" shown.
                    for (OrderDataListBean.DataBean d:orderDataListBean.getData()){
                        if (StringUtils.isEmpty(d.getNumber()) || d.getNumber().equals("0") || d.getNumber().equals("")){
                            today_order_number.setText("0");
                            continue;
                        }
                        today_order_number.setText(d.getNumber());
                    }
                }else {
                    // A non-200 code shows 0, while onFail below leaves the previous text in
                    // place.
                    today_order_number.setText("0");
                }
            }

            @Override
            public void onFail(String s) {

            }

            @Override
            public void onSuccessHeader(String s) {

            }

            @Override
            public void onProcess(int i) {

            }
        });
    }

    private void loadData(){
        // Pull-to-refresh is disabled and load-more is enabled, and the first page is requested
        // directly with refreshType set to true.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshType = true;
        page = 1;
        loadListData();
        // loadListData is asynchronous, so these resets run before the first page arrives.
        refreshLayout.finishRefresh();
        refreshLayout.resetNoMoreData();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any load started from here appends to the current list rather than
                        // replacing it.
                        refreshType = false;
                        // Fewer than a full page last time means there is nothing more to load
                        if (addListSize < Key.PAGE_SIZE ){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            loadListData();
                            refreshLayout.setEnableLoadMore(true);
                            // finishLoadMore runs as soon as the request starts, not when its data
                            // arrives.
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Loads today's completed deliveries, page by page.
     */
    private void loadListData(){
        // A fresh load starts from an empty list, so oldListSize is 0; an appending load remembers
        // the current size.
        if (refreshType && mList != null){
            mList.clear();
            oldListSize = 0;
        }else {
            oldListSize = mList.size();
        }

        String cookie = sharedPreferences.getString("cookie","");
        Map<String,String> map = new HashMap<>();
        map.put("pageNum",page+"");
        map.put("pageSize",String.valueOf(Key.PAGE_SIZE));
        map.put("status","4");
        // The request window runs from 00:00:01 to 23:59:59 of the current day, using the date
        // that DateFormatUtils returns with the false flag.
        map.put("startDate", DateFormatUtils.long2Str(System.currentTimeMillis(),false) +" 00:00:01");
        map.put("endDate",DateFormatUtils.long2Str(System.currentTimeMillis(),false)+" 23:59:59");
        map.put("riderAccountId",sharedPreferences.getString("accountId",""));
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/list", map, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String s) {
                DistributionListBean distributionListBean = new Gson().fromJson(s, DistributionListBean.class);
                if (distributionListBean.getCode() == 200){
                    // Items are appended in the order the server returns them.
                    for (DistributionListBean.DataBean d: distributionListBean.getData()){
                        mList.add(d);
                    }
                    newListSize = mList.size();
                    // For example, with 10 items before the request and 10 items returned,
                    // newListSize is 20 and addListSize is 10.
                    addListSize = newListSize - oldListSize;
                    if (refreshType){
                        // Only the first page builds the layout manager and adapter. The adapter
                        // wraps the same mList, so later appends only need notify calls.
                        today_order_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
                        mTodayOrderListAdapter = new TodayOrderListAdapter(getActivity(),mList);
                        mTodayOrderListAdapter.setOnItemClickListener(new TodayOrderListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()){
                                    case R.id.call_btn_iv:
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        // The phone number comes from a different list depending on the distribution mode
                                        boolean normalMode = sharedPreferences.getInt("distributionMode",1) == 1 ? true : false;
                                        // Only the first receipt entry's phone is used.
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // rather than placing the call.
                                        if (normalMode && mList.get(position).getOrder().getOrderReceiptInfoList() != null && mList.get(position).getOrder().getOrderReceiptInfoList().size() > 0){
                                            // An empty list falls to the meal receipt below, and
                                            // with neither nothing is dialled. The mode defaults
                                            // to 1 when it was never saved.
                                            Uri data = Uri.parse("tel:"+mList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone());
                                            intent.setData(data);
                                            startActivity(intent);
                                        }else if (mList.get(position).getOrder().getMealOrderReceiptInfoList() != null && mList.get(position).getOrder().getMealOrderReceiptInfoList().size() > 0){
                                            Uri data = Uri.parse("tel:"+mList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone());
                                            intent.setData(data);
                                            startActivity(intent);
                                        }
                                        break;
                                    case R.id.code_btn_iv:
                                        // The logo is shown while the QR image loads and again if
                                        // the load fails.
                                        RequestOptions requestOptions = new RequestOptions()
                                                .placeholder(R.mipmap.logo)
                                                .error(R.mipmap.logo);

                                        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);

                                        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_dialog_image);
                                        // A malformed QR URL is only printed, and the dialog still
                                        // opens without the image being loaded.
                                        try {
                                            Glide.with(getContext())
                                                    .load(new URL(mList.get(position).getQrcodeurl()))
                                                    .apply(requestOptions)
                                                    .into(imageView);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.show();
                                        // The window attributes are changed after show, and lp.y
                                        // shifts the dialog 40 pixels from its gravity position.
                                        dialog.setCanceledOnTouchOutside(true);
                                        Window window = dialog.getWindow();
                                        WindowManager.LayoutParams lp = window.getAttributes();
                                        lp.x = 0;
                                        lp.y = 40;
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                    case R.id.item_today_order_root:
                                        Intent detailsIntent = new Intent(getActivity(), OrderDetailsActivity.class);
                                        // The bean is passed as a Serializable extra, so its class
                                        // must implement Serializable or the cast throws.
                                        detailsIntent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(detailsIntent);
                                        break;
                                }
                            }
                        });
                        today_order_rv.setAdapter(mTodayOrderListAdapter);
                    }else {
                        // The inserted range starts at oldListSize. For example, going from 10 to
                        // 20 items notifies positions 10 to 19.
                        mTodayOrderListAdapter.notifyItemRangeInserted(mList.size() - addListSize,addListSize);
                        mTodayOrderListAdapter.notifyItemRangeChanged(mList.size() - addListSize,addListSize);
                    }
                    // The page advances only here. A non-200 response leaves page and addListSize
                    // unchanged, so the next load-more asks for the same page again.
                    page = page + 1;
                }
            }

            @Override
            public void onFail(String s) {
                // A failed request only shows the message, so page and the list sizes keep their
                // previous values.
                ToastUtils.showToastShort(getContext(),s);
            }

            @Override
            public void onSuccessHeader(String s) {

            }

            @Override
            public void onProcess(int i) {

            }
        });
    }

}
