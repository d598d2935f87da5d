/*
 * Shows the rider's balance and a paged list of finance records. onCreate binds views before
 * loadBalance and loadData use them; loadBalance calls /finance/list once, while loadData requests
 * the first page of /financeRecord/list and installs a load-more listener that asks for further
 * pages. The fields page, oldListSize, addListSize and refreshType carry paging state between
 * calls: a reset load clears mList and builds a new adapter over it, and later loads append to
 * mList and notify only the inserted range.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mirelor.schoolrider.adapter.FinanceRecordAdapter;
import com.mirelor.schoolrider.pojo.FinanceListBean;
import com.mirelor.schoolrider.pojo.FinanceRecordListBean;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAccountActivity extends BaseActivity {

    private RecyclerView my_account_order_rv;
    private FinanceRecordAdapter mFinanceRecordAdapter;
    private List<FinanceRecordListBean.DataBean> mList;
    /**
     * Next page number to request; set to 1 by loadData and advanced only after a code 200
     * response.
     */
    private int page;
    private int newListSize;
    private int oldListSize;
    /**
     * Rows added by the latest successful response; the load-more listener compares it with the
     * page size to decide whether to stop.
     */
    private int addListSize;
    /**
     * True for the first, resetting load and false for load-more appends; it selects both the
     * clearing step and how the adapter is updated.
     */
    private boolean refreshType;
    private RefreshLayout my_account_refreshLayout;
    private SharedPreferences sharedPreferences;
    private TextView my_account_money;
    private ImageView my_account_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        mList = new ArrayList<FinanceRecordListBean.DataBean>();
        initView();
        loadBalance();
        loadData();
    }

    private void initView() {
        my_account_order_rv = findViewById(R.id.my_account_order_rv);
        my_account_refreshLayout = findViewById(R.id.my_account_refreshLayout);
        my_account_money = findViewById(R.id.my_account_money);
        my_account_back = findViewById(R.id.my_account_back);
        my_account_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 查询余额
     */
    private void loadBalance() {
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("accountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(MyAccountActivity.this).postCookie(cookie, "/finance/list", paramMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                FinanceListBean mFinanceListBean = gson.fromJson(json, FinanceListBean.class);
                if (mFinanceListBean.getCode() == 200) {
                    // Each entry overwrites the balance text, so the last entry's selfProfit is
                    // shown; an empty list leaves the text unchanged.
                    for (FinanceListBean.DataBean data : mFinanceListBean.getData()) {
                        my_account_money.setText(data.getSelfProfit() + "");
                    }
                }
            }

            @Override
            public void onFail(String error) {
            }

            @Override
            public void onProcess(int currentProcess) {

            }

            @Override
            public void onSuccessHeader(String cookieHeader) {

            }
        });

    }

    private void loadData() {
        // Only load-more is driven by the user; pull-to-refresh is turned off, so the first page
        // comes from the direct call below.
        my_account_refreshLayout.setEnableAutoLoadMore(true);
        my_account_refreshLayout.setEnableRefresh(false);
        refreshType = true;
        page = 1;
        //请求数据
        loadListData();
        my_account_refreshLayout.finishRefresh();
        //重置没有更多数据状态
        my_account_refreshLayout.resetNoMoreData();

        my_account_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Waits one second before deciding; the decision uses addListSize from the
                // previous successful response.
                refreshLayout.getLayout().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //获取数据
                        refreshType = false;
                        // Fewer new rows than a full page means the last page was short, so
                        // loading stops. The same Key.PAGE_SIZE is sent as pageSize below.
                        if (addListSize < Key.PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            loadListData();
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
        my_account_refreshLayout.autoRefresh();
    }

    private void loadListData() {
        // A reset load empties mList in place, since the adapter holds this same list, and tells
        // any existing adapter before the new rows arrive; oldListSize then starts at 0.
        if (refreshType && mList != null) {
            mList.clear();
            if (mFinanceRecordAdapter != null) mFinanceRecordAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            // On append, the current size is the baseline for counting the rows this response
            // adds.
            oldListSize = mList.size();
        }

        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("accountId", sharedPreferences.getString("accountId", ""));
        paramMap.put("pageNum", page + "");
        paramMap.put("pageSize", String.valueOf(Key.PAGE_SIZE));

        UtilsOKHttp.getInstance(MyAccountActivity.this).postCookie(cookie, "/financeRecord/list", paramMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                FinanceRecordListBean mFinanceRecordListBean = gson.fromJson(json, FinanceRecordListBean.class);
                if (mFinanceRecordListBean.getCode() == 200) {
                    for (FinanceRecordListBean.DataBean data : mFinanceRecordListBean.getData()) {
                        mList.add(data);
                    }
                    // Example: with 20 rows before and 10 in the response, newListSize is 30 and
                    // addListSize 10.
                    newListSize = mList.size();
                    addListSize = newListSize - oldListSize;
                    if (refreshType) {
                        // The first load creates the layout manager and a new adapter over mList;
                        // later loads reuse that adapter.
                        my_account_order_rv.setLayoutManager(new LinearLayoutManager(MyAccountActivity.this, RecyclerView.VERTICAL, false));
                        mFinanceRecordAdapter = new FinanceRecordAdapter(MyAccountActivity.this, mList);
                        my_account_order_rv.setAdapter(mFinanceRecordAdapter);
                    } else {
                        // Continuing the example, the inserted range starts at 30 - 10 = 20 and
                        // spans 10 rows.
                        mFinanceRecordAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mFinanceRecordAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    // A non-200 response leaves page and addListSize as they were, so any further
                    // request uses the same page number again.
                    page += 1;
                } else {
                    // Shows the server's msg; request failures go to onFail, which shows nothing.
                    Toast.makeText(MyAccountActivity.this, mFinanceRecordListBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
            }

            @Override
            public void onProcess(int currentProcess) {

            }

            @Override
            public void onSuccessHeader(String cookieHeader) {

            }
        });

    }
}
