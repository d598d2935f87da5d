/*
 * Shows status "3" distribution records dated within the current month for the signed-in account,
 * together with a monthly count from "/terminalDistributionData/list". Each onResume restarts both
 * requests: loadData resets to page 1 and calls loadListData, and loadNumber fills
 * month_build_number. Paging works through the shared fields page, refreshType, oldListSize and
 * addListSize. loadListData empties or measures mList, its callback appends the page and either
 * builds a new adapter or notifies the new range, and a load-more task delayed by 500 ms uses
 * addListSize to decide whether to fetch more. Pull-to-refresh is off. The view also offers a
 * search link for the month and a clickable phrase that opens the account screen.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mirelor.schoolrider.BuildDetailsActivity;
import com.mirelor.schoolrider.MyAccountActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.SearchCompleteActivity;
import com.mirelor.schoolrider.adapter.CompleteAdapter;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.OrderDataListBean;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.MyClickSpan;
import com.mirelor.schoolrider.util.MyTouchMovementMethod;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthBuildFragment extends Fragment {
    private View root;
    private SharedPreferences sharedPreferences;
    /**
     * Rows loaded for the current month; the adapter shows them, and item clicks read them by
     * position.
     */
    private List<TerminalListBean.DataBean> mList;//已完成
    private CompleteAdapter mCompleteAdapter;
    private RecyclerView month_build_rv;
    private RefreshLayout month_build_refreshLayout;
    private TextView month_build_number;
    private CallDialog mCallDialog;//拨打电话dialog
    private CheckDialog mCheckDialog;
    private TextView month_my_money;

    /**
     * Next page to request: loadData resets it to 1, and it advances by one after each code-200
     * response.
     */
    private int page;
    /**
     * oldListSize is the list size before appending, newListSize the size after, and addListSize
     * their difference, which the load-more task reads.
     */
    private int addListSize, newListSize, oldListSize;
    /**
     * True empties the list and builds a new adapter on the next response; false appends.
     */
    private boolean refreshType;//刷新类型
    private TextView tvTodaySearch;

    public MonthBuildFragment() {
        // Required empty public constructor
    }

    /**
     * Only builds the views; loading waits for onResume, so data is fetched again each time the
     * fragment resumes.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_month_build,
                container, false);
        //初始化
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        mList = new ArrayList<>();
        initView();
        return root;
    }

    /**
     * Binds the views; initMyMoneyLink runs last because it writes into month_my_money.
     */
    private void initView() {
        tvTodaySearch = root.findViewById(R.id.tvTodaySearch);
        tvTodaySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchCompleteActivity.class);
                // Tells SearchCompleteActivity to search within the current month.
                intent.putExtra("dateType", "month");//获取当前月的订单
                startActivity(intent);
            }
        });
        month_build_refreshLayout = root.findViewById(R.id.month_build_refreshLayout);
        month_build_rv = root.findViewById(R.id.month_build_rv);
        month_build_number = root.findViewById(R.id.month_build_number);
        month_my_money = root.findViewById(R.id.month_my_money);
        initMyMoneyLink();
    }

    //设置文字显示
    private void initMyMoneyLink() {
        // Makes the part of my_money_text that matches my_money clickable, opening
        // MyAccountActivity; my_money_text must contain my_money, otherwise startIndex is -1 and
        // the span range is invalid.
        String infoStr = getString(R.string.my_money_text);
        SpannableStringBuilder style = new SpannableStringBuilder(infoStr);
        String signStr = getString(R.string.my_money);
        // Only the first occurrence becomes a link; any later repeat of the phrase stays plain
        // text.
        int startIndex = style.toString().indexOf(signStr);
        style.setSpan(new MyClickSpan(Color.parseColor("#FFFF00"), Color.parseColor("#FFFFF0")) {
                          @Override
                          public void onMultiClick(View v) {
                              Intent intent = new Intent(getActivity(),
                                      MyAccountActivity.class);
                              startActivity(intent);
                          }
                      }
                , startIndex, startIndex + signStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        month_my_money.setText(style);
        //设置该方法，不然无法点击
        month_my_money.setMovementMethod(new MyTouchMovementMethod());
        //设置高亮颜色透明，否则点击后会有阴影
        month_my_money.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Each resume reloads the list from page 1 and asks for the monthly count again; the two
     * requests are independent and may finish in either order.
     */
    @Override
    public void onResume() {
        super.onResume();
        //加载列表信息
        loadData();
        //加载统计信息
        loadNumber();
    }

    /**
     * 获取统计月数据
     */
    private void loadNumber() {
        // Fetches a count for the month from a separate endpoint and shows it in
        // month_build_number.
        String cookie = sharedPreferences.getString("cookie", "");
        Map<String, String> paramMap = new HashMap<>();
        // Dated with the current time, formatted by DateFormatUtils.long2Str.
        paramMap.put("recordDate", DateFormatUtils
                .long2Str(System.currentTimeMillis(), true));
        paramMap.put("type", "3");
        paramMap.put("terminalAccountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(getActivity())
                .postCookie(cookie, "/terminalDistributionData/list", paramMap,
                        new UtilsOKHttp.OKCallback() {
                            @Override
                            public void onProcess(int process) {

                            }

                            @Override
                            public void onSuccess(String result) {
                                OrderDataListBean orderDataListBean = new Gson().fromJson(result, OrderDataListBean.class);
                                if (orderDataListBean.getCode() == 200) {
                                    // Each entry overwrites the text, so the last entry's number
                                    // is the one that remains; an empty data list leaves the text
                                    // unchanged.
                                    for (OrderDataListBean.DataBean s : orderDataListBean.getData()) {
                                        // A null, empty or "0" number is shown as "0".
                                        if (StringUtils.isEmpty(s.getNumber())
                                                || s.getNumber().equals("0")
                                                || s.getNumber().equals("")) {
                                            month_build_number.setText("0");
                                        } else {
                                            month_build_number.setText(s.getNumber());
                                        }
                                    }
                                } else {
                                    // Any code other than 200 resets the count to "0".
                                    month_build_number.setText("0");
                                }
                            }

                            // On failure the count keeps whatever it showed before.
                            @Override
                            public void onFail(String errMsg) {

                            }

                            @Override
                            public void onSuccessHeader(String cookie) {

                            }
                        });
    }

    //////////////////////////////////
    ////// 下拉、上拉加载更多 //////
    private void loadData() {
        // Resets paging and fetches the first page; pull-to-refresh is switched off, so a reload
        // comes only from onResume.
        month_build_refreshLayout.setEnableAutoLoadMore(true);//设置自动加载
        month_build_refreshLayout.setEnableRefresh(false);//下拉重置不可用
        refreshType = true;
        page = 1;
        loadListData();
        // Runs right after the asynchronous request is sent, before any rows arrive.
        month_build_refreshLayout.finishRefresh();//刷新完成
        month_build_refreshLayout.resetNoMoreData();
        //上拉加载
        month_build_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                //加载更多数据
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set inside the delayed task, so it takes effect only when the task runs,
                        // 500 ms after the load-more gesture.
                        refreshType = false;
                        // Fewer than Key.PAGE_SIZE new rows in the last page means the end was
                        // reached: with 20 rows shown and 7 returned, addListSize is 7, so with a
                        // larger page size no further request is made.
                        if (addListSize < Key.PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//关闭全部加载
                        } else {
                            loadListData();
                            refreshLayout.setEnableLoadMore(true);//开启加载更多按钮
                            // Closes the indicator straight after the request is sent, not when
                            // the page arrives.
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);//500ms
            }
        });
        // No refresh listener is set in this fragment, so this call does not start another
        // request.
        month_build_refreshLayout.autoRefresh();
    }

    /**
     * Empties or measures mList, then asks for one page of status "3" records dated within the
     * current month; the callback appends the rows and updates the adapter.
     */
    private void loadListData() {
        if (refreshType && mList != null) {
            mList.clear();
            if (mCompleteAdapter != null) mCompleteAdapter.notifyDataSetChanged();
            // Starting from zero makes addListSize equal to the whole first page.
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        //获取cookie
        String cookie = sharedPreferences.getString("cookie", "");
        Map<String, String> paramMap = new HashMap<>();
        // The month window runs from the first day at 00:00:01 to the last day at 23:59:59, using
        // dates from DateFormatUtils.
        paramMap.put("startDate", DateFormatUtils.getFirstDayOfMonth() + " 00:00:01");
        paramMap.put("endDate", DateFormatUtils.getLastDayOfMonth() + " 23:59:59");
        paramMap.put("pageNum", page + "");
        paramMap.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        paramMap.put("status", "3");
        paramMap.put("terminalAccountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(getActivity())
                .postCookie(cookie, "/terminalDistribution/list", paramMap,
                        new UtilsOKHttp.OKCallback() {
                            @Override
                            public void onProcess(int process) {

                            }

                            @Override
                            public void onSuccess(String result) {
                                TerminalListBean terminalListBean = new Gson().fromJson(result, TerminalListBean.class);
                                // Only code 200 changes anything; any other code leaves the list
                                // and the page counter unchanged and shows nothing.
                                if (terminalListBean.getCode() == 200) {
                                    //更新列表
                                    for (TerminalListBean.DataBean s : terminalListBean.getData()) {
                                        mList.add(s);
                                    }
                                    newListSize = mList.size();
                                    addListSize = newListSize - oldListSize;
                                    if (refreshType) {
                                        // A reload replaces both the layout manager and the
                                        // adapter.
                                        month_build_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                                        //设置适配器
                                        mCompleteAdapter = new CompleteAdapter(getActivity(), mList);
                                        mCompleteAdapter.setOnItemClickLitener(new CompleteAdapter.OnItemClickLitener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                switch (view.getId()) {
                                                    // The code button shows the record's QR image in a
                                                    // dialog; Glide loads it from the distribution's
                                                    // qrcodeurl, with the logo as placeholder and on
                                                    // error.
                                                    case R.id.code_btn_iv:
                                                        RequestOptions options = new RequestOptions()
                                                                .placeholder(R.mipmap.logo)
                                                                .error(R.mipmap.logo);
                                                        //定制化Dialog
                                                        final Dialog dialog = new Dialog(getContext(),
                                                                R.style.DialogTheme);
                                                        dialog.setContentView(R.layout.dialog_image);
                                                        ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog_image);
                                                        // A malformed address skips the image load, but the
                                                        // dialog is still shown.
                                                        try {
                                                            Glide.with(getContext())
                                                                    .load(new URL(mList.get(position)
                                                                            .getDistribution().getQrcodeurl()))
                                                                    .apply(options)
                                                                    .into(iv);
                                                        } catch (MalformedURLException e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.show();
                                                        //点击外部可dismiss
                                                        dialog.setCanceledOnTouchOutside(true);
                                                        //获得dialog的window窗口
                                                        Window window = dialog.getWindow();
                                                        // The attributes are read after show(); the offsets
                                                        // set below are measured from the window's centre.
                                                        WindowManager.LayoutParams lp = window.getAttributes();
                                                        //获得window窗口的属性
                                                        //设置偏x移
                                                        lp.x = 0;//这里的坐标值是以窗口中心为原点坐标，跟坐标轴的原点坐标不一样
                                                        //设置偏y移
                                                        lp.y = 40;
                                                        // Applies the changed offsets to the dialog's
                                                        // window.
                                                        dialog.onWindowAttributesChanged(lp);
                                                        break;
                                                    // Any other tap on the row opens the details screen,
                                                    // with the whole record under "order_info".
                                                    case R.id.item_complete_root:
                                                        Intent intent = new Intent(getActivity(), BuildDetailsActivity.class);
                                                        intent.putExtra("order_info", mList.get(position));
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }
                                        });
                                        month_build_rv.setAdapter(mCompleteAdapter);
                                    } else {
                                        // Notifies only the appended range: when 7 rows join 20,
                                        // positions 20 through 26.
                                        mCompleteAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                                        mCompleteAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                                    }
                                    // The counter moves only after a successful page, so a failed
                                    // page is requested again on the next load-more.
                                    page = page + 1;
                                }
                            }

                            @Override
                            public void onFail(String errMsg) {
                                // Failure shows the message, and the list and page counter stay as
                                // they were.
                                ToastUtils.showToastShort(getContext(), errMsg);
                            }

                            @Override
                            public void onSuccessHeader(String cookie) {

                            }
                        });
    }

}
