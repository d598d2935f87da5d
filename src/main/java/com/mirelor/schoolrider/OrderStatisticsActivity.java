/*
 * Shows order statistics in two tabs, today and month, and picks the fragments behind them from
 * the rider's account type. onCreate registers for EventBus events and starts loadData. The server
 * reply rebuilds the role list for the switch dialog, stores the distribution mode, and calls one
 * of three init*Tabs methods based on the stored "accountType". An "accountTypeCheck" event
 * repeats that load, so the tabs follow a changed account type. Each init*Tabs method clears and
 * refills the shared title and fragment lists and installs a new adapter.
 */
package com.mirelor.schoolrider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mirelor.schoolrider.adapter.MyPagerAdapter;
import com.mirelor.schoolrider.fragment.MonthOrderFragment;
import com.mirelor.schoolrider.fragment.TodayOrderFragment;
import com.mirelor.schoolrider.fragment.building.MonthBuildFragment;
import com.mirelor.schoolrider.fragment.building.MonthSplitFragment;
import com.mirelor.schoolrider.fragment.building.TodayBuildFragment;
import com.mirelor.schoolrider.fragment.building.TodaySplitFragment;
import com.mirelor.schoolrider.myui.RiderBusinessDialog;
import com.mirelor.schoolrider.pojo.RiderBusinessConfigBean;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderStatisticsActivity extends BaseActivity {
    private TextView order_statistics_title_tv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private ArrayList<String> tab_title_list;
    private ArrayList<Fragment> fragment_list;
    private TodayOrderFragment mTodayOrderFragment;
    private MonthOrderFragment mMonthOrderFragment;

    private TodayBuildFragment mTodayBuildFragment;
    private MonthBuildFragment mMonthBuildFragment;

    private TodaySplitFragment mTodaySplitFragment;
    private MonthSplitFragment mMonthSplitFragment;



    private ImageView order_statistics_back_iv, order_statistics_switch_iv;
    private RiderBusinessDialog dialog;
    /**
     * Role labels shown by the switch dialog. The list is cleared and refilled on each load that
     * returns code 200.
     */
    private List<String> riderBusinessList = new ArrayList<>();
    /**
     * The "RiderCookie" preferences. accountId and accountType are read from them, and
     * distributionMode is written to them.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are delivered only while the activity
        // exists.
        EventBus.getDefault().register(this);
        sharedPreferences = getSharedPreferences("RiderCookie", MODE_PRIVATE);
        tab_title_list = new ArrayList<>();
        fragment_list = new ArrayList<>();
        setContentView(R.layout.activity_order_statistics);
        // The response handler calls an init*Tabs method, which uses views from initView. It relies
        // on the response arriving after initView has run.
        loadData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap event) {
        // Events with any other message are ignored. A matching event reloads the data and so
        // rebuilds the tabs from the current accountType.
        if (event.message.equals("accountTypeCheck")) {
            loadData();
        }
    }

    private void loadData() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Sends the stored accountId, or an empty string when none has been saved.
        hashMap.put("accountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(this).post("/riderBusinessConfig/list", hashMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String jsonString) {
                RiderBusinessConfigBean riderBusinessConfigBean = new Gson().fromJson(jsonString, RiderBusinessConfigBean.class);
                // Only code 200 updates the list and the tabs. Other codes and onFail leave the
                // screen as it was.
                if (riderBusinessConfigBean.getCode() == 200) {
                    if (riderBusinessList != null && riderBusinessList.size() > 0) {
                        riderBusinessList.clear();
                    }
                    for (RiderBusinessConfigBean.DataBean dataBean : riderBusinessConfigBean.getData()) {
                        // Written with commit for each entry, so when there are several entries
                        // the last entry's distribution mode is the one kept.
                        sharedPreferences.edit().putInt("distributionMode", dataBean.getAccount().getSchool().getDistributionMode()).commit();
                        // Each flag equal to 1 adds its label. With several entries, the same
                        // label can appear more than once.
                        if (dataBean.getGeneralDistribution() == 1) {
                            riderBusinessList.add("配送骑手");
                        }
                        if (dataBean.getSplitMeal() == 1) {
                            riderBusinessList.add("分餐员");
                        }
                        if (dataBean.getTerminalDistribution() == 1) {
                            riderBusinessList.add("末端配送");
                        }
                    }
                    // accountType defaults to "1", so a missing value shows the rider tabs. "0"
                    // shows the terminal tabs, and any other value shows the split-meal tabs.
                    if ("1".equals(sharedPreferences.getString("accountType", "1"))) {
                        initRiderTabs();
                    } else if ("0".equals(sharedPreferences.getString("accountType", "1"))) {
                        initTerminalTabs();
                    } else {
                        initSplitMealTabs();
                    }
                }

            }

            @Override
            public void onFail(String reason) {

            }

            @Override
            public void onProcess(int process) {

            }

            @Override
            public void onSuccessHeader(String header) {

            }

        });

    }

    private void initView() {
        order_statistics_title_tv = findViewById(R.id.order_statistics_title_tv);
        order_statistics_switch_iv = findViewById(R.id.order_statistics_switch_iv);
        order_statistics_switch_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap with the current role list. That list is empty
                // if no load has succeeded yet.
                dialog = new RiderBusinessDialog(OrderStatisticsActivity.this, riderBusinessList, new RiderBusinessDialog.RiderBusinessListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Only the close button is handled by this listener.
                            case R.id.dialog_close:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
        tabLayout = findViewById(R.id.order_statistics_tabLayout);
        viewPager = findViewById(R.id.order_statistics_viewPager);

        order_statistics_back_iv = findViewById(R.id.order_statistics_back_iv);
        order_statistics_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Clears both lists first so repeated loads replace the tabs rather than stack them. Without
     * this, a second accountTypeCheck event would leave four titles and four fragments.
     */
    private void initRiderTabs() {
        tab_title_list.clear();
        fragment_list.clear();
        //配送业务模块
        order_statistics_title_tv.setText("订单统计（骑手）");
        tab_title_list.add("今日订单");
        tab_title_list.add("月订单");
        mTodayOrderFragment = new TodayOrderFragment();
        mMonthOrderFragment = new MonthOrderFragment();
        fragment_list.add(mTodayOrderFragment);
        fragment_list.add(mMonthOrderFragment);

        // A new adapter is built over the refilled lists, and setupWithViewPager then rebuilds the
        // tabs from the pager.
        adapter = new MyPagerAdapter(getSupportFragmentManager(), tab_title_list, fragment_list);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Same steps as initRiderTabs, with the terminal title and the building fragments.
     */
    private void initTerminalTabs() {
        tab_title_list.clear();
        fragment_list.clear();
        order_statistics_title_tv.setText("订单统计（末端）");
        tab_title_list.add("今日订单");
        tab_title_list.add("月订单");
        mTodayBuildFragment = new TodayBuildFragment();
        mMonthBuildFragment = new MonthBuildFragment();
        fragment_list.add(mTodayBuildFragment);
        fragment_list.add(mMonthBuildFragment);
        adapter = new MyPagerAdapter(getSupportFragmentManager(), tab_title_list, fragment_list);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Same steps again, with the split-meal title and the split fragments.
     */
    private void initSplitMealTabs() {
        tab_title_list.clear();
        fragment_list.clear();
        order_statistics_title_tv.setText("订单统计（分餐员）");
        tab_title_list.add("今日订单");
        tab_title_list.add("月订单");
        mTodaySplitFragment = new TodaySplitFragment();
        mMonthSplitFragment = new MonthSplitFragment();
        fragment_list.add(mTodaySplitFragment);
        fragment_list.add(mMonthSplitFragment);
        adapter = new MyPagerAdapter(getSupportFragmentManager(), tab_title_list, fragment_list);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
