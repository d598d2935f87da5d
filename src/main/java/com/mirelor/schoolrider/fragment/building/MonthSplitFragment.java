/*
 * Shows this account's split-distribution records for the current month as a paged list. It also
 * shows a count fetched from /splitDistributionData/list and a tappable link to the account
 * screen. Every onResume restarts both loads: loadData resets page and refreshType, and
 * loadListData posts a cookie-carrying request. On success, the first page builds a fresh adapter
 * over mList, and later pages only announce the rows they appended. Later pages come only from the
 * load-more listener, which checks addListSize from the previous response before asking again.
 * loadNumber runs on its own and touches only month_build_number.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.mirelor.schoolrider.myui.CallDialog;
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

public class MonthSplitFragment extends Fragment {

    private View root;
    private RecyclerView month_build_rv;
    //下拉刷新上拉加载
    private com.scwang.smartrefresh.layout.api.RefreshLayout month_build_refreshLayout;
    /**
     * Next pageNum to request. loadData resets it to 1 and only a successful response increments
     * it, so a failed page is requested again with the same number.
     */
    private int page;
    /**
     * These are the sizes of mList before and after the latest successful response. addListSize is
     * their difference. It is both the range announced to the adapter and the signal the load-more
     * listener reads. Example: with 10 rows already loaded, a response of 10 more gives
     * newListSize 20 and addListSize 10.
     */
    private int newListSize, oldListSize, addListSize;
    //列表数据集合
    private List<SplitDistributionListBean.DataBean> mList;
    //数据适配器
    private CompleteSplitAdapter mCompleteSplitAdapter;
    //刷新类型
    private boolean refreshType;

    /**
     * Holds the cookie and accountId sent with every request here. Both are read again on each
     * request rather than cached in fields.
     */
    private SharedPreferences sharedPreferences;
    private TextView month_build_number, month_my_money;
    private CheckDialog mCheckDialog;

    private CallDialog mCallDialog;
    private TextView tvTodaySearch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_month_build, container, false);
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // Created once per view and handed to the adapter. Refreshes empty it in place rather than
        // replacing it.
        mList = new ArrayList<>();

        initView();
        return root;
    }

    private void initView() {
        tvTodaySearch=(TextView)root.findViewById(R.id.tvTodaySearch);
        //搜索
        tvTodaySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same search screen as the daily tab. The two tabs differ only in this
                // dateType extra: "month" here, "day" there.
                startActivity(new Intent(getContext(), SearchCompleteActivity.class)
                        .putExtra("dateType","month"));
            }
        });
        month_build_refreshLayout = root.findViewById(R.id.month_build_refreshLayout);
        month_build_rv = root.findViewById(R.id.month_build_rv);
        month_build_number = root.findViewById(R.id.month_build_number);
        month_my_money = root.findViewById(R.id.month_my_money);
        //完成我的金额
        initMyMoneyLink();
    }

    private void initMyMoneyLink() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(getString(R.string.my_money_text));
        String myMoney = getString(R.string.my_money);
        // The span covers the first occurrence of my_money inside my_money_text. If a translation
        // lacks that text, indexOf returns -1 and setSpan throws, so the two resources must stay
        // in step.
        int myMoneyStartIndex = getString(R.string.my_money_text).indexOf(myMoney);
        spannableString.setSpan(new MyClickSpan(Color.parseColor("#FFFF00"), Color.parseColor("#FFFFF0")) {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }
        }, myMoneyStartIndex, myMoneyStartIndex + myMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The clickable span gets taps only because a movement method is installed on the TextView
        // next. setText alone would leave it inert.
        month_my_money.setText(spannableString);
        //可滑动的textView     设置为: 粘人的movementMethod
        month_my_money.setMovementMethod(new MyTouchMovementMethod());
        //系统设置点击文本后的颜色为透明色。
        month_my_money.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from details, search or the account screen
        // reloads the list from page 1 and fetches the count again.
        loadData();
        loadNumber();
    }

    private void loadNumber() {
        // An empty cookie or accountId is still sent. The request is not skipped when nothing is
        // stored.
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> mapAdd = new HashMap<>();
        mapAdd.put("recordDate", DateFormatUtils.long2Str(System.currentTimeMillis(), true));
        // The count uses type "3" with splitAccountId. The daily tab queries a different endpoint
        // with type "5" and terminalAccountId.
        mapAdd.put("type", "3");
        mapAdd.put("splitAccountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/splitDistributionData/list", mapAdd, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String result) {
                OrderDataListBean orderDataListBean = new Gson().fromJson(result, OrderDataListBean.class);
                // Each entry in data overwrites the label, so the last entry's number is the one
                // left showing. An empty data array leaves the old text. A null, empty or "0"
                // number shows 0, and so does any non-200 code.
                if (orderDataListBean.getCode() == 200) {
                    for (OrderDataListBean.DataBean liBean : orderDataListBean.getData()) {
                        if (StringUtils.isEmpty(liBean.getNumber()) || liBean.getNumber().equals("0") || liBean.getNumber().equals("")) {
                            month_build_number.setText(0 + "");
                        } else {
                            month_build_number.setText(liBean.getNumber());
                        }
                    }
                } else {
                    month_build_number.setText(0 + "");
                }
            }

            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onProcess(int pro) {

            }

            @Override
            public void onSuccessHeader(String result) {

            }
        });
    }


    private void loadData() {
        month_build_refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        // Pull-down refresh is off, so new rows arrive only through onResume and load-more.
        month_build_refreshLayout.setEnableRefresh(false);
        // refreshType and page must be set before loadListData, because it reads both at once to
        // decide whether to clear mList and which page to ask for.
        refreshType = true;
        page = 1;
        loadListData();

        month_build_refreshLayout.finishRefresh();
        month_build_refreshLayout.resetNoMoreData();
        month_build_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // After the 500 ms delay, refreshType is switched off so any loadListData from
                // here appends instead of clearing.
                refreshlayout.getLayout().postDelayed(() -> {
                    refreshType = false;
                    // A short page means the server has no more. pageSize is 10, so 10 new items
                    // fetch the next page, while 4 stops here. This uses the previous response's
                    // count.
                    if (addListSize < Key.PAGE_SIZE) {
                        refreshlayout.finishLoadMoreWithNoMoreData();
                    } else {
                        loadListData();
                        refreshlayout.setEnableLoadMore(true);
                        // finishLoadMore runs right after the request is sent, not when it
                        // returns. Appended rows appear later, when onSuccess sends its range
                        // notifications.
                        refreshlayout.finishLoadMore();
                    }
                }, 500);
            }
        });
        month_build_refreshLayout.autoRefresh();

    }

    private void loadListData() {
        // On a refresh the list is emptied and the adapter is told at once, so the RecyclerView
        // holds no positions past the new size while page 1 is loading. When appending,
        // oldListSize records where the new rows will start.
        if (refreshType && mList != null) {
            mList.clear();
            if (mCompleteSplitAdapter != null) mCompleteSplitAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> mapAdd = new HashMap<>();
        // The range spans the whole month, from its first day at 00:00:01 to its last day at
        // 23:59:59. Status "2" and splitAccountId narrow the results to this account.
        mapAdd.put("startDate", DateFormatUtils.getFirstDayOfMonth() + " 00:00:01");
        mapAdd.put("endDate", DateFormatUtils.getLastDayOfMonth() + " 23:59:59");
        mapAdd.put("pageNum", page + "");
        mapAdd.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        mapAdd.put("status", "2");
        mapAdd.put("splitAccountId", sharedPreferences.getString("accountId", ""));

        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/splitDistribution/list", mapAdd, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String result) {
                SplitDistributionListBean splitDistributionListBean = new Gson().fromJson(result, SplitDistributionListBean.class);
                // Only code 200 appends rows and advances page. Any other code leaves mList, the
                // sizes and page unchanged, so the next load-more asks for the same page.
                if (splitDistributionListBean.getCode() == 200) {
                    for (SplitDistributionListBean.DataBean liBean : splitDistributionListBean.getData()) {
                        mList.add(liBean);
                    }
                    newListSize = mList.size();
                    addListSize = newListSize - oldListSize;

                    if (refreshType) {
                        // On the first page, a new layout manager and a new adapter are built over
                        // mList. Later pages only append to mList, so this adapter has to keep
                        // reading that same list.
                        month_build_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        mCompleteSplitAdapter = new CompleteSplitAdapter(getActivity(), mList);
                        mCompleteSplitAdapter.setOnItemClickLitener(new CompleteSplitAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    // position indexes mList directly, which lines up only because
                                    // the adapter was built over mList.
                                    case R.id.item_complete_root:
                                        Intent intentDetails = new Intent(getActivity(), BuildSplitDetailsActivity.class);
                                        // The bean travels under "order_info" as a Serializable
                                        // extra. DataBean must implement Serializable, or this
                                        // cast throws ClassCastException.
                                        intentDetails.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intentDetails);
                                        break;
                                    case R.id.code_btn_iv:
                                        // The logo shows while the image loads and stays in place
                                        // if the load fails.
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.logo)
                                                .error(R.mipmap.logo);
                                        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                                        //填充对话框的布局
                                        dialog.setContentView(R.layout.dialog_image);
                                        //初始化控件
                                        ImageView iv_image = dialog.findViewById(R.id.iv_dialog_image);
                                        URL url = null;
                                        // A malformed URL is only logged. The dialog still opens,
                                        // just without a loaded image.
                                        try {
                                            url = new URL(mList.get(position).getOrder().getQrcodeurl());
                                            Glide.with(getContext())
                                                    .load(url)
                                                    .apply(options)
                                                    .into(iv_image);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        // The window attributes are read after show(), then given
                                        // an x offset of 0 and a y offset of 40 and reapplied.
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);

                                        //通过Window对象获取布局参数
                                        Window dialogWindow = dialog.getWindow();
                                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                        lp.x = 0;
                                        lp.y = 40;  // 设置 x y 偏移
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                }
                            }
                        });
                        month_build_rv.setAdapter(mCompleteSplitAdapter);
                    } else {
                        // Example: mList held 10 rows and this page added 10, so rows are
                        // announced from position 20 - 10 = 10, with a count of 10.
                        mCompleteSplitAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mCompleteSplitAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    page++;
                }
            }

            @Override
            public void onFail(String msg) {
                // On a network failure the message is shown, page stays put and addListSize keeps
                // its old value.
                ToastUtils.showToastShort(getContext(),msg);
            }

            @Override
            public void onProcess(int pro) {

            }

            @Override
            public void onSuccessHeader(String result) {

            }
        });
    }

}
