/*
 * Runs an order search for the rider account saved in the "RiderCookie" preferences and shows the
 * results as a paged RecyclerView list. The accountType read in onCreate decides what the search
 * button does: "2" runs loadSplitData, "0" runs loadTerminalData, and any other value runs
 * loadData. Each load* method resets paging, fetches page 1 through its matching load*ListData,
 * and registers a load-more listener that fetches later pages. The three modes share page,
 * refreshType and the oldListSize/addListSize/newListSize counters. Each keeps its own list,
 * adapter, endpoint and detail screen.
 */
package com.mirelor.schoolrider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mirelor.schoolrider.adapter.CompleteAdapter;
import com.mirelor.schoolrider.adapter.CompleteSplitAdapter;
import com.mirelor.schoolrider.adapter.TodayOrderListAdapter;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.myui.WaitDialog;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.Key;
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

/**
 * Search screen for orders of one account type. Each tap on the search button starts a fresh
 * page-1 query built from the trimmed text and the dateType extra of the launching intent.
 */
public class SearchCompleteActivity extends BaseActivity {
    private TextView tvEmpty;
    private ImageView ivEmpty;
    private WaitDialog mWaitDialog;
    private RefreshLayout refreshLayout;
    private EditText edt;
    private BorderLabelTextView tvSearch;
    /**
     * Page number to send next. Set to 1 by every search and raised by one only after a response
     * with code 200, so a failed page is requested again on the next load-more.
     */
    private int page;
    private ImageView ivSearchBack;
    private CompleteSplitAdapter mCompleteSplitAdapter;
    private RecyclerView rvSearch;
    private List<SplitDistributionListBean.DataBean> splitList;
    private List<DistributionListBean.DataBean> distributionList;
    private List<TerminalListBean.DataBean> terminalList;
    /**
     * True while the next response should replace the list and build a new adapter; false when it
     * should be appended to the existing one. Searches set it to true and the load-more runnable
     * sets it to false.
     */
    private boolean refreshType;
    private CompleteAdapter mCompleteAdapter;
    /**
     * Read once in onCreate. It fixes which of the three lists, adapters and endpoints the search
     * button uses for the life of the activity.
     */
    private String accountType;
    private TodayOrderListAdapter mTodayOrderListAdapter;
    /**
     * List size before the pending request: 0 on a fresh search, otherwise the current count. The
     * success callback subtracts it from the new size.
     */
    private int oldListSize;
    /**
     * Rows added by the last code-200 response. The load-more runnable compares it with
     * Key.PAGE_SIZE to decide whether another page can exist.
     */
    private int addListSize;
    private int newListSize;
    /**
     * Holds the session cookie, accountId, accountType and distributionMode that requests and
     * click handlers read.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are opened before anything else because accountType is read from them a
        // few lines below.
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_search_complete);
        mWaitDialog = new WaitDialog(SearchCompleteActivity.this);
        accountType = sharedPreferences.getString("accountType", "");
        // All three lists exist even though only one mode is used. Each load*ListData method calls
        // clear() or size() on its own list without creating it.
        distributionList = new ArrayList<>();
        splitList = new ArrayList<>();
        terminalList = new ArrayList<>();
        initView();
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ivEmpty = findViewById(R.id.ivEmpty);
        tvEmpty = findViewById(R.id.tvEmpty);
        edt = findViewById(R.id.edt);
        rvSearch = findViewById(R.id.rvSearch);
        tvSearch = findViewById(R.id.tvSearch);
        // Routes the tap to one of the three modes by accountType. A value other than "2" or "0",
        // including the empty default, falls through to the distribution search.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountType.equals("2")) {
                    loadSplitData();
                } else if (accountType.equals("0")) {
                    loadTerminalData();
                } else {
                    loadData();
                }
            }
        });
        ivSearchBack = findViewById(R.id.ivSearchBack);
        ivSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Focus is requested at once, but showing the keyboard is posted 100 ms later.
        // showSoftInput acts on a focused view whose window is ready, which may not yet be true
        // while the activity is still being created.
        edt.requestFocus();
        edt.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(edt, 0);
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a fresh distribution search: page 1, replace mode, then registers the load-more
     * handler for the following pages.
     */
    private void loadData() {
        // Pull-to-refresh is switched off and auto load-more on, so after the first page new pages
        // come only from scrolling to the end.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        //首先执行以下刷新,
        refreshType = true;
        page = 1;
        // The request is asynchronous. finishRefresh and resetNoMoreData run before any response
        // arrives, which clears a "no more data" flag left by an earlier search.
        loadListData();
        refreshLayout.finishRefresh();
        //重置没有更多数据状态
        refreshLayout.resetNoMoreData();
        // The listener reads the shared addListSize, so it needs a code-200 response from the
        // current search to have set that value.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // The check runs 500 ms after the load-more event, on the layout's handler.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // From here on, responses are appended. The list is only cleared again by
                        // a new tap on the search button.
                        refreshType = false;
                        // A short page ends paging. For example, if the last response added
                        // PAGE_SIZE rows another page is requested, but if it added one row fewer
                        // the footer shows no more data.
                        if (addListSize < Key.PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            loadListData();
                            refreshLayout.setEnableLoadMore(true);
                            // finishLoadMore is called right after the request is sent, not when
                            // it returns. The appended rows arrive later through
                            // notifyItemRangeInserted.
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }
        });
    }

    private void loadListData() {
        // In replace mode the old rows are dropped and oldListSize becomes 0, so addListSize will
        // equal the whole response. In append mode oldListSize keeps the current count.
        if (refreshType && distributionList != null) {
            distributionList.clear();
            oldListSize = 0;
        } else {
            oldListSize = distributionList.size();
        }
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> params = new HashMap<>();
        // pageSize is the same Key.PAGE_SIZE that the load-more runnable checks against.
        params.put("pageNum", page + "");
        params.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        // The distribution endpoint is queried with status 4. The split and terminal searches send
        // 2 and 3 to their own endpoints.
        params.put("status", 4 + "");
        // dateType "day" limits the search to today from 00:00:01 to 23:59:59, and "month" to the
        // first through last day of the current month. Any other value sends no date range.
        if (getIntent().getStringExtra("dateType").equals("day")) {
            params.put("startDate", DateFormatUtils.long2Str(System.currentTimeMillis(), false) + " 00:00:01");
            params.put("endDate", DateFormatUtils.long2Str(System.currentTimeMillis(), false) + " 23:59:59");
        } else if (getIntent().getStringExtra("dateType").equals("month")) {
            params.put("startDate", DateFormatUtils.getFirstDayOfMonth() + " 00:00:01");
            params.put("endDate", DateFormatUtils.getLastDayOfMonth() + " 23:59:59");
        }
        // The rider's accountId is sent as riderAccountId. The other modes send the same stored id
        // under their own parameter names.
        params.put("riderAccountId", sharedPreferences.getString("accountId", ""));
        // With a blank query the method shows a toast and returns before the wait dialog or the
        // request. Nothing is sent to the server, and the rows cleared above leave the list.
        if (StringUtils.isEmpty(edt.getText().toString().trim())) {
            ToastUtils.showToastShort(SearchCompleteActivity.this, "请输入查询条件");
            if (mTodayOrderListAdapter != null) {
                mTodayOrderListAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            // The trimmed text picks the filter by length. A 12-character entry goes as
            // orderNumber, while an 11-character or shorter one goes as phone.
            if (edt.getText().toString().trim().length() > 11) {
                params.put("orderNumber", edt.getText().toString().trim());
            } else {
                params.put("phone", edt.getText().toString().trim());
            }
        }
        // The wait dialog is shown only once the request will really be sent. Every branch of the
        // callback dismisses it.
        mWaitDialog.show();

        // The cookie from preferences is sent with the request. The callback fills
        // distributionList and updates the view.
        UtilsOKHttp.getInstance(SearchCompleteActivity.this).postCookie(cookie, "/distribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onProcess(int process) {

            }

            @Override
            public void onSuccess(String json) {
                // Gson maps the whole body onto DistributionListBean. The code field decides
                // between the list, empty-state and toast branches.
                DistributionListBean bean = new Gson().fromJson(json, DistributionListBean.class);
                if (bean.getCode() == 200) {
                    mWaitDialog.dismiss();
                    // On success the empty-state views are hidden and the list shown, undoing an
                    // earlier empty result.
                    tvEmpty.setVisibility(View.GONE);
                    ivEmpty.setVisibility(View.GONE);
                    rvSearch.setVisibility(View.VISIBLE);
                    for (DistributionListBean.DataBean dataBean : bean.getData()) {
                        distributionList.add(dataBean);
                    }
                    newListSize = distributionList.size();
                    // Worked example: with 20 rows already shown and 7 returned, newListSize is 27
                    // and addListSize is 7.
                    addListSize = newListSize - oldListSize;

                    // A fresh search installs a new layout manager and a new adapter over the same
                    // distributionList instance, so later appends to that list are what the
                    // adapter displays.
                    if (refreshType) {
                        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchCompleteActivity.this, LinearLayoutManager.VERTICAL, false));
                        mTodayOrderListAdapter = new TodayOrderListAdapter(SearchCompleteActivity.this, distributionList);
                        // Click handling is keyed on the id of the clicked child view. position
                        // indexes distributionList directly.
                        mTodayOrderListAdapter.setOnItemClickListener(new TodayOrderListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.call_btn_iv:
                                        //播打电话
                                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in. data stays null when no phone is found, and the null
                                        // check then skips startActivity.
                                        Uri data = null;
                                        // A distributionMode of 1, also the default, reads the
                                        // phone from orderReceiptInfoList; any other mode (or an
                                        // empty orderReceiptInfoList) reads it from
                                        // mealOrderReceiptInfoList. Only the first receipt entry
                                        // is used; with neither, no dialer is opened.
                                        if (sharedPreferences.getInt("distributionMode", 1) == 1 && distributionList.get(position).getOrder().getOrderReceiptInfoList() != null && distributionList.get(position).getOrder().getOrderReceiptInfoList().size() > 0) {
                                            data = Uri.parse("tel:" + distributionList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone());
                                        } else if (distributionList.get(position).getOrder().getMealOrderReceiptInfoList() != null && distributionList.get(position).getOrder().getMealOrderReceiptInfoList().size() > 0) {
                                            data = Uri.parse("tel:" + distributionList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone());
                                        }
                                        dialIntent.setData(data);
                                        if (data != null) startActivity(dialIntent);
                                        break;
                                    case R.id.code_btn_iv:
                                        // The logo is used both while the QR image loads and if
                                        // loading fails.
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.logo).error(R.mipmap.logo);
                                        Dialog dialog = new Dialog(SearchCompleteActivity.this, R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);
                                        ImageView img = dialog.findViewById(R.id.iv_dialog_image);
                                        // A malformed qrcodeurl is caught and printed. The dialog
                                        // is still shown, but without a Glide load into the image.
                                        try {
                                            Glide.with(SearchCompleteActivity.this).load(new URL(distributionList.get(position).getQrcodeurl())).apply(options).into(img);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        // The window attributes are set after show(). They place
                                        // the dialog at x = 0 and 40 pixels down on y, and
                                        // onWindowAttributesChanged applies them.
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);
                                        Window w = dialog.getWindow();
                                        WindowManager.LayoutParams lp = w.getAttributes();
                                        lp.x = 0;
                                        lp.y = 40;
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                    // A tap anywhere else on the row opens the order details. The
                                    // row object is passed as a Serializable extra under
                                    // "order_info".
                                    case R.id.item_today_order_root:
                                        Intent intent = new Intent(SearchCompleteActivity.this, OrderDetailsActivity.class);
                                        intent.putExtra("order_info", (Serializable) distributionList.get(position));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        rvSearch.setAdapter(mTodayOrderListAdapter);
                    } else {
                        // Only the new tail is announced. With the numbers above, both
                        // notifications cover 7 items starting at index 27 - 7 = 20.
                        mTodayOrderListAdapter.notifyItemRangeInserted(distributionList.size() - addListSize, addListSize);
                        mTodayOrderListAdapter.notifyItemRangeChanged(distributionList.size() - addListSize, addListSize);
                    }
                    // The page only advances after rows were added, so the next load-more asks for
                    // the following page.
                    page = page + 1;
                } else if ((bean.getCode() == 30000 || bean.getCode() == 30002) && distributionList.size() == 0) {
                    //显示空数据
                    ivEmpty.setVisibility(View.VISIBLE);
                    // Codes 30000 and 30002 show the empty state only when the list is empty. With
                    // rows already shown, the same codes fall through to the toast branch below.
                    tvEmpty.setVisibility(View.VISIBLE);
                    rvSearch.setVisibility(View.GONE);
                    mWaitDialog.dismiss();
                } else {
                    // Any other code keeps the current rows and shows the server's msg.
                    mWaitDialog.dismiss();
                    ToastUtils.showToastShort(SearchCompleteActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onSuccessHeader(String responseHeaderString) {
            }

            @Override
            public void onFail(String message) {
                // Transport failures dismiss the dialog and show the callback's message. page, the
                // list and addListSize stay as they were.
                mWaitDialog.dismiss();
                ToastUtils.showToastShort(SearchCompleteActivity.this, message);
            }
        });
    }

    /**
     * Split-account version of loadData. It uses loadSplitListData, splitList and
     * mCompleteSplitAdapter in the same reset, fetch and load-more sequence.
     */
    private void loadSplitData() {
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        //首先执行以下刷新,
        refreshType = true;
        page = 1;
        loadSplitListData();
        refreshLayout.finishRefresh();
        //重置没有更多数据状态
        refreshLayout.resetNoMoreData();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = false;
                        if (addListSize < Key.PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            loadSplitListData();
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }
        });
        // Unlike loadData, this sequence also calls autoRefresh on the layout after registering
        // the listener.
        refreshLayout.autoRefresh();
    }

    /**
     * Same paging and parameter rules as loadListData. It sends status 2 and splitAccountId to
     * /splitDistribution/list and fills splitList.
     */
    private void loadSplitListData() {
        if (refreshType && splitList != null) {
            splitList.clear();
            oldListSize = 0;
        } else {
            oldListSize = splitList.size();
        }
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        params.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        params.put("status", 2 + "");
        if (getIntent().getStringExtra("dateType").equals("day")) {
            params.put("startDate", DateFormatUtils.long2Str(System.currentTimeMillis(), false) + " 00:00:01");
            params.put("endDate", DateFormatUtils.long2Str(System.currentTimeMillis(), false) + " 23:59:59");
        } else if (getIntent().getStringExtra("dateType").equals("month")) {
            params.put("startDate", DateFormatUtils.getFirstDayOfMonth() + " 00:00:01");
            params.put("endDate", DateFormatUtils.getLastDayOfMonth() + " 23:59:59");
        }
        params.put("splitAccountId", sharedPreferences.getString("accountId", ""));
        // A blank query toasts and returns before any request. notifyDataSetChanged lets the split
        // adapter drop the rows just cleared from splitList.
        if (StringUtils.isEmpty(edt.getText().toString().trim())) {
            ToastUtils.showToastShort(SearchCompleteActivity.this, "请输入查询条件");
            if (mCompleteSplitAdapter != null) {
                mCompleteSplitAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            if (edt.getText().toString().trim().length() > 11) {
                params.put("orderNumber", edt.getText().toString().trim());
            } else {
                params.put("phone", edt.getText().toString().trim());
            }
        }
        mWaitDialog.show();

        UtilsOKHttp.getInstance(SearchCompleteActivity.this).postCookie(cookie, "/splitDistribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onProcess(int process) {

            }

            @Override
            public void onSuccess(String json) {
                // Each successful split response is written whole to the log before parsing.
                Log.i("tyydddd", "今日已完成=" + json);
                SplitDistributionListBean bean = new Gson().fromJson(json, SplitDistributionListBean.class);
                if (bean.getCode() == 200) {
                    mWaitDialog.dismiss();
                    tvEmpty.setVisibility(View.GONE);
                    ivEmpty.setVisibility(View.GONE);
                    rvSearch.setVisibility(View.VISIBLE);
                    for (SplitDistributionListBean.DataBean dataBean : bean.getData()) {
                        splitList.add(dataBean);
                    }
                    newListSize = splitList.size();
                    addListSize = newListSize - oldListSize;

                    // A fresh search builds a CompleteSplitAdapter over splitList. Its listener
                    // handles only the QR button and the row root; there is no dial button in this
                    // mode.
                    if (refreshType) {
                        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchCompleteActivity.this, LinearLayoutManager.VERTICAL, false));
                        mCompleteSplitAdapter = new CompleteSplitAdapter(SearchCompleteActivity.this, splitList);
                        mCompleteSplitAdapter.setOnItemClickLitener(new CompleteSplitAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.code_btn_iv:
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.logo).error(R.mipmap.logo);
                                        Dialog dialog = new Dialog(SearchCompleteActivity.this, R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);
                                        ImageView img = dialog.findViewById(R.id.iv_dialog_image);
                                        try {
                                            // In split mode the QR link comes from the nested
                                            // order of the row.
                                            Glide.with(SearchCompleteActivity.this).load(new URL(splitList.get(position).getOrder().getQrcodeurl())).apply(options).into(img);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);
                                        Window w = dialog.getWindow();
                                        WindowManager.LayoutParams lp = w.getAttributes();
                                        lp.x = 0;
                                        lp.y = 40;
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                    case R.id.item_complete_root:
                                        // Rows of this mode open BuildSplitDetailsActivity rather
                                        // than the order details screen.
                                        Intent intent = new Intent(SearchCompleteActivity.this, BuildSplitDetailsActivity.class);
                                        intent.putExtra("order_info", (Serializable) splitList.get(position));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        rvSearch.setAdapter(mCompleteSplitAdapter);
                    } else {
                        // Appends are announced as a range starting at splitList.size() -
                        // addListSize, the first newly added index.
                        mCompleteSplitAdapter.notifyItemRangeInserted(splitList.size() - addListSize, addListSize);
                        mCompleteSplitAdapter.notifyItemRangeChanged(splitList.size() - addListSize, addListSize);
                    }
                    page = page + 1;
                } else if ((bean.getCode() == 30000 || bean.getCode() == 30002) && splitList.size() == 0) {
                    //显示空数据
                    ivEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    rvSearch.setVisibility(View.GONE);
                    mWaitDialog.dismiss();
                } else {
                    mWaitDialog.dismiss();
                    ToastUtils.showToastShort(SearchCompleteActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onSuccessHeader(String responseHeaderString) {
            }

            @Override
            public void onFail(String message) {
                mWaitDialog.dismiss();
                ToastUtils.showToastShort(SearchCompleteActivity.this, message);
            }
        });
    }

    /**
     * Terminal-account version of loadData. It drives loadTerminalListData, terminalList and
     * mCompleteAdapter and also ends with autoRefresh.
     */
    private void loadTerminalData() {
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        //首先执行以下刷新,
        refreshType = true;
        page = 1;
        loadTerminalListData();
        refreshLayout.finishRefresh();
        //重置没有更多数据状态
        refreshLayout.resetNoMoreData();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = false;
                        if (addListSize < Key.PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            loadTerminalListData();
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Same paging and parameter rules as loadListData. It sends status 3 and terminalAccountId to
     * /terminalDistribution/list and fills terminalList.
     */
    private void loadTerminalListData() {
        if (refreshType && terminalList != null) {
            terminalList.clear();
            oldListSize = 0;
        } else {
            oldListSize = terminalList.size();
        }
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        params.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        params.put("status", 3 + "");
        if (getIntent().getStringExtra("dateType").equals("day")) {
            params.put("startDate", DateFormatUtils.long2Str(System.currentTimeMillis(), false) + " 00:00:01");
            params.put("endDate", DateFormatUtils.long2Str(System.currentTimeMillis(), false) + " 23:59:59");
        } else if (getIntent().getStringExtra("dateType").equals("month")) {
            params.put("startDate", DateFormatUtils.getFirstDayOfMonth() + " 00:00:01");
            params.put("endDate", DateFormatUtils.getLastDayOfMonth() + " 23:59:59");
        }
        params.put("terminalAccountId", sharedPreferences.getString("accountId", ""));
        if (StringUtils.isEmpty(edt.getText().toString().trim())) {
            ToastUtils.showToastShort(SearchCompleteActivity.this, "请输入查询条件");
            if (mCompleteAdapter != null) {
                mCompleteAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            if (edt.getText().toString().trim().length() > 11) {
                params.put("orderNumber", edt.getText().toString().trim());
            } else {
                params.put("phone", edt.getText().toString().trim());
            }
        }
        mWaitDialog.show();
        // The callback mirrors the distribution one: code 200 appends and pages, 30000/30002 on an
        // empty list show the empty state, and anything else toasts.
        UtilsOKHttp.getInstance(SearchCompleteActivity.this).postCookie(cookie, "/terminalDistribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onProcess(int process) {

            }

            @Override
            public void onSuccess(String json) {
                TerminalListBean bean = new Gson().fromJson(json, TerminalListBean.class);
                if (bean.getCode() == 200) {
                    mWaitDialog.dismiss();
                    tvEmpty.setVisibility(View.GONE);
                    ivEmpty.setVisibility(View.GONE);
                    rvSearch.setVisibility(View.VISIBLE);
                    for (TerminalListBean.DataBean dataBean : bean.getData()) {
                        terminalList.add(dataBean);
                    }
                    newListSize = terminalList.size();
                    addListSize = newListSize - oldListSize;

                    if (refreshType) {
                        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchCompleteActivity.this, LinearLayoutManager.VERTICAL, false));
                        // A fresh search builds a CompleteAdapter over terminalList, replacing any
                        // adapter from an earlier search.
                        mCompleteAdapter = new CompleteAdapter(SearchCompleteActivity.this, terminalList);
                        mCompleteAdapter.setOnItemClickLitener(new CompleteAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.code_btn_iv:
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.logo).error(R.mipmap.logo);
                                        Dialog dialog = new Dialog(SearchCompleteActivity.this, R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);
                                        ImageView img = dialog.findViewById(R.id.iv_dialog_image);
                                        try {
                                            // In terminal mode the QR link comes from the
                                            // distribution nested in the row.
                                            Glide.with(SearchCompleteActivity.this).load(new URL(terminalList.get(position).getDistribution().getQrcodeurl())).apply(options).into(img);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);
                                        Window w = dialog.getWindow();
                                        WindowManager.LayoutParams lp = w.getAttributes();
                                        lp.x = 0;
                                        lp.y = 40;
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                    case R.id.item_complete_root:
                                        // Rows of this mode open BuildDetailsActivity with the
                                        // terminal row as "order_info".
                                        Intent intent = new Intent(SearchCompleteActivity.this, BuildDetailsActivity.class);
                                        intent.putExtra("order_info", (Serializable) terminalList.get(position));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        rvSearch.setAdapter(mCompleteAdapter);
                    } else {
                        // With 10 rows shown and 5 returned, the range notified is 5 items
                        // starting at index 10.
                        mCompleteAdapter.notifyItemRangeInserted(terminalList.size() - addListSize, addListSize);
                        mCompleteAdapter.notifyItemRangeChanged(terminalList.size() - addListSize, addListSize);
                    }
                    // The page number advances only on code 200, matching the other two modes.
                    page = page + 1;
                } else if ((bean.getCode() == 30000 || bean.getCode() == 30002) && terminalList.size() == 0) {
                    //显示空数据
                    ivEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    rvSearch.setVisibility(View.GONE);
                    mWaitDialog.dismiss();
                } else {
                    mWaitDialog.dismiss();
                    ToastUtils.showToastShort(SearchCompleteActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onSuccessHeader(String responseHeaderString) {
            }

            @Override
            public void onFail(String message) {
                // As in the other modes, a failed request leaves the list and paging state
                // untouched.
                mWaitDialog.dismiss();
                ToastUtils.showToastShort(SearchCompleteActivity.this, message);
            }
        });
    }
}
