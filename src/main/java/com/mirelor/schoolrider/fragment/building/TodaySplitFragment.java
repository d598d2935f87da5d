/*
 * Shows the rider's orders completed today in a paged list, with today's completed-order count and
 * a tappable link to the account screen above it. onCreateView reads the "RiderCookie" preferences
 * and builds the views. initView then starts two requests. loadNumber fills the count once.
 * loadData resets to page 1 and calls loadListData, whose response either builds a new adapter
 * (refresh) or appends rows (load more). page, refreshType and the three list-size fields are
 * state shared by loadData, the load-more listener and the response callback. The load-more
 * listener uses addListSize from the previous response to decide whether another page exists.
 */
package com.mirelor.schoolrider.fragment.building;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mirelor.schoolrider.BuildSplitDetailsActivity;
import com.mirelor.schoolrider.MyAccountActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.SearchCompleteActivity;
import com.mirelor.schoolrider.adapter.CompleteSplitAdapter;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.OrderDataListBean;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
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

public class TodaySplitFragment extends Fragment {
    private View root;
    private RecyclerView today_build_rv;
    private RefreshLayout refreshLayout;    //刷新组件
    /**
     * Next page number to request; loadData sets it to 1 and it only advances after a response
     * with code 200.
     */
    private int page;
    private List<SplitDistributionListBean.DataBean> mList;
    private CompleteSplitAdapter mCompleteSplitAdapter;
    private CheckDialog mCheckDialog;
    private SharedPreferences sharedPreferences;
    private int oldListSize;     // 防止第二次一次性加载大量数据，记录原始list的size
    private int newListSize;
    private int addListSize;    // 每次要显示的数据的Size
    private boolean refreshType;  //刷新的类型，是刷新还是加载更多

    private TextView today_build_number;
    private TextView today_my_money;
    private TextView tvTodaySearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_today_build,container,false);
        //获取sharedPreferences
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // Created once; every adapter built later is given this list, and it is afterwards changed
        // only in place by clear and add followed by adapter notifications.
        mList = new ArrayList<>();
        initView();
        return root;
    }

    private void initView(){
        tvTodaySearch = root.findViewById(R.id.tvTodaySearch);
        tvTodaySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchCompleteActivity.class).putExtra("dateType","day");
                startActivity(intent);
            }
        });
        refreshLayout = root.findViewById(R.id.today_build_refreshLayout);
        today_build_rv = root.findViewById(R.id.today_build_rv);
        today_build_number = root.findViewById(R.id.today_build_number);
        today_my_money = root.findViewById(R.id.today_my_money);
        // Order matters: initMyMoneyLink needs today_my_money, and loadData needs refreshLayout
        // and today_build_rv, so all views are looked up first.
        initMyMoneyLink();
        loadData();
        loadNumber();
    }

    private void initMyMoneyLink() {
        String content = getString(R.string.my_money_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        String myMoney = getString(R.string.my_money);
        // The my_money string must occur inside my_money_text; otherwise indexOf gives -1 and
        // setSpan rejects the negative range.
        int start = content.indexOf(myMoney);
        //点击打开我的账户
        MyClickSpan clickableSpan = new MyClickSpan(Color.parseColor("#FFFF00"), Color.parseColor("#FFFFF0")) {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }
        };
        builder.setSpan(clickableSpan, start, start + myMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        today_my_money.setText(builder);
        today_my_money.setMovementMethod(new MyTouchMovementMethod());
        //点击后的背景色设置为透明色
        today_my_money.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取今日已完成单数:根据时间获取今日的订单数量
     */
    private void loadNumber(){
        // An empty cookie is sent when none is stored; the request is not skipped.
        final String cookie = sharedPreferences.getString("cookie","");
        HashMap<String,String> params = new HashMap<>();
        params.put("recordDate", DateFormatUtils.long2Str(System.currentTimeMillis(),true));
        // Fixed filter value, sent as given alongside the date produced by long2Str with the true
        // flag.
        params.put("type","5");
        params.put("splitAccountId",sharedPreferences.getString("accountId",""));
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/splitDistributionData/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onProcess(int current) {

            }

            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                OrderDataListBean mBean = gson.fromJson(data, OrderDataListBean.class);
                // Each data entry overwrites the text, so with several entries the last one is
                // shown; an empty data list leaves the text as it was.
                if(mBean.getCode() == 200){
                    for(OrderDataListBean.DataBean bean : mBean.getData()){
                        // A missing, empty or "0" number all display as "0".
                        if(StringUtils.isEmpty(bean.getNumber()) || bean.getNumber().equals("0") || bean.getNumber().equals("")){
                            today_build_number.setText("0");
                        }else{
                            today_build_number.setText(bean.getNumber());
                        }
                    }
                }else{
                    today_build_number.setText("0");
                }
            }

            // A failed request leaves the count text unchanged.
            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onSuccessHeader(String header) {

            }
        });
    }

    /**
     * 请求网络获取今日所有已完成的订单
     */
    private void loadData(){
        // Pull-to-refresh is turned off, so the list is only rebuilt from page 1 when loadData
        // itself runs.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false); //设置下拉刷新
        // refreshType true makes loadListData clear mList and makes the response build a fresh
        // adapter.
        refreshType = true;
        page = 1;
        loadListData();
        // Called right after the request is sent, not when it returns; rows appear only once the
        // response arrives.
        refreshLayout.finishRefresh();
        refreshLayout.resetNoMoreData();//重置没有更多数据的状态
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //延迟500毫秒后加载
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = false;
                        // addListSize is the number of rows the most recent response added. With a
                        // PAGE_SIZE of 10, a response that added 7 rows ends paging. One that
                        // added 10 requests page+1. An empty first page also ends paging.
                        if(addListSize < Key.PAGE_SIZE){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }else {
                            loadListData();  //加载下一页数据
                            refreshLayout.setEnableLoadMore(true);//这里是为了让它再次恢复成true的状态
                            // Like finishRefresh above, this ends the footer animation before the
                            // next page's response arrives.
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);

            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * 具体请求数据视图刷新
     */
    private void loadListData(){
        //说明刷新了，新的数据取代了旧的数据，需要把原来的清理掉
        if (refreshType && mList != null) {
            mList.clear();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        final String cookie = sharedPreferences.getString("cookie","");
        HashMap<String,String> params = new HashMap<>();
        params.put("pageNum", page+"");
        params.put("pageSize",String.valueOf(Key.PAGE_SIZE));
        params.put("status","2");
        // The date from long2Str with the false flag gets a time of day appended on each bound,
        // covering the current day from 00:00:01 to 23:59:59.
        params.put("startDate",DateFormatUtils.long2Str(System.currentTimeMillis(),false)+" 00:00:01");
        params.put("endDate",DateFormatUtils.long2Str(System.currentTimeMillis(),false)+" 23:59:59");
        params.put("splitAccountId",sharedPreferences.getString("accountId",""));
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/splitDistribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onProcess(int current) {

            }

            @Override
            public void onSuccess(String data) {
                Log.i("tyydddd", "今日已完成="+data);
                Gson gson = new Gson();
                SplitDistributionListBean mBean = gson.fromJson(data, SplitDistributionListBean.class);
                if(mBean.getCode() == 200){
                    for(SplitDistributionListBean.DataBean bean : mBean.getData()){
                        mList.add(bean);
                    }
                    newListSize = mList.size();
                    // Example: 20 rows before the request and 30 after adding the response gives
                    // addListSize 10.
                    addListSize = newListSize - oldListSize;
                    if(refreshType){
                        // Every refresh creates a new layout manager and adapter over mList
                        // instead of reusing the old ones.
                        today_build_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
                        mCompleteSplitAdapter = new CompleteSplitAdapter(getActivity(),mList);
                        mCompleteSplitAdapter.setOnItemClickLitener(new CompleteSplitAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, final int position) {
                                switch (view.getId()){
                                    case R.id.item_complete_root:
                                        Intent intent = new Intent(getActivity(), BuildSplitDetailsActivity.class);
                                        // The tapped row is passed as a Serializable extra, so the
                                        // cast requires DataBean to implement Serializable.
                                        intent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intent);
                                        break;
                                    case R.id.code_btn_iv:
                                        RequestOptions mOptions = new RequestOptions()
                                                .placeholder(R.mipmap.logo)
                                                .error(R.mipmap.logo);
                                        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);
                                        ImageView mImageView = dialog.findViewById(R.id.iv_dialog_image);
                                        try {
                                            // The URL is built before Glide's load runs. A
                                            // malformed address is caught below and the dialog
                                            // still opens, without an image request.
                                            Glide.with(getContext()).load(new URL(mList.get(position).getOrder().getQrcodeurl())).apply(mOptions).into(mImageView);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);
                                        // The offset is applied after show(): x 0, y 40 relative
                                        // to the window's gravity position.
                                        Window w = dialog.getWindow();
                                        WindowManager.LayoutParams lp = w.getAttributes();
                                        lp.x = 0;
                                        lp.y = 40;
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                }
                            }
                        });
                        today_build_rv.setAdapter(mCompleteSplitAdapter);
                    }else{
                        // Continuing the example, with 30 rows and addListSize 10 the inserted
                        // range starts at 30 - 10 = 20 and spans 10 items.
                        mCompleteSplitAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mCompleteSplitAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    // Page advances only on code 200, so after a non-200 reply the next load more
                    // asks for the same page again.
                    page = page+1;
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showToastShort(getContext(),msg);
            }

            @Override
            public void onSuccessHeader(String header) {

            }
        });
    }

}
