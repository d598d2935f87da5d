/*
 * Main rider screen: it asks for camera and storage permission, binds the toolbar and side drawer,
 * then fetches the account's business roles and builds a tab pager whose pages depend on the
 * stored accountType and distributionMode. All account data comes from the "RiderCookie"
 * preferences, which loadData writes and the tab builders read, so loadData's callback writes
 * before it calls accountTypeCheck. An EventBus "accountTypeCheck" message can rebuild the tabs
 * later. checkVersion also compares the server's newest version name with the installed one and
 * may open a non-cancelable update dialog that drives AppDownloadManager.
 */
package com.mirelor.schoolrider;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mirelor.schoolrider.adapter.MyPagerAdapter;
import com.mirelor.schoolrider.fragment.NewTaskFragment;
import com.mirelor.schoolrider.fragment.SendingFragment;
import com.mirelor.schoolrider.fragment.WaitTakeFragment;
import com.mirelor.schoolrider.fragment.building.CompleteFragment;
import com.mirelor.schoolrider.fragment.building.NewBuildFragment;
import com.mirelor.schoolrider.fragment.building.WaitSendFragment;
import com.mirelor.schoolrider.myui.RiderBusinessDialog;
import com.mirelor.schoolrider.pojo.AboutInfoBean;
import com.mirelor.schoolrider.pojo.RiderBusinessConfigBean;
import com.mirelor.schoolrider.util.AppDownloadManager;
import com.mirelor.schoolrider.util.AppUpdateDialog;
import com.mirelor.schoolrider.util.AppVersionUtil;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RiderMainActivity extends BaseActivity  {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    /**
     * Parallel lists where title i labels fragment i. Each init*Tabs method clears both and
     * refills them before wrapping them in a new MyPagerAdapter, so they must stay the same
     * length.
     */
    private ArrayList<Fragment> fragment_list = new ArrayList<>();
    private ArrayList<String> tab_title_list = new ArrayList<>();
    /**
     * Hold the fragments made by the latest tab rebuild; each rebuild replaces the ones it uses
     * with new instances, and fields for pages not in the current layout keep older ones.
     */
    private WaitTakeFragment mWaitTakeFragment;
    private SendingFragment mSendingFragment;
    private NewTaskFragment mNewTaskFragment;
    private NewBuildFragment mNewBuildFragment;
    private WaitSendFragment mWaitSendFragment;
    private CompleteFragment mCompleteFragment;

    private ImageView main_my_switch_iv;
    private ImageView main_my_settings;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout dra_order_layout;
    private RelativeLayout dra_setting_layout;
    private ImageView dra_head;
    private TextView dra_school;
    private TextView dra_name;
    private SharedPreferences sharedPreferences;
    private AppDownloadManager appDownloadManager;
    /**
     * Name and content of the first entry from /appVersion/list, set in checkVersion.
     */
    private String appVersion;
    private String appContent;
    /**
     * Kept as a field so the dialog's own listener can dismiss it; each tap on the switch icon
     * replaces it.
     */
    private RiderBusinessDialog dialog;
    private TextView main_my_switch_tv;
    private TextView main_my_search;

    /**
     * Role labels shown by the switch dialog. Never reassigned, only cleared and refilled by
     * loadData, and empty until its first reply with code 200.
     */
    private  List<String> riderBusinessList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity and paired with unregister in onDestroy,
        // so onEvent can rebuild the tabs whenever a message arrives.
        EventBus.getDefault().register(this);
        //android api23以上版本，动态申请权限
        if (ContextCompat.checkSelfPermission(RiderMainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(RiderMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: the layout and network setup below go on without
            // waiting for the user's answer, and request code 1 identifies it.
            ActivityCompat.requestPermissions(RiderMainActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        setContentView(R.layout.activity_main);
        sharedPreferences= getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // initView must run before loadData, since the tab builders reached from loadData's
        // callback use viewPager and tabLayout bound there; both need sharedPreferences from the
        // line above.
        initView();
        loadData();
        isCheck();
    }

    /**
     * Rebuilds the list of roles shown in the switch dialog and saves distributionMode, then
     * rebuilds the tabs. Only a response with code 200 changes the list and mode. On a failure the
     * old list stays and the tabs are built from the stored role and mode.
     */
    private void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // An empty string is sent when no accountId is stored; in that case the rider and
        // split-meal builders later open the login screen.
        map.put("accountId", sharedPreferences.getString("accountId",""));
        UtilsOKHttp.getInstance(RiderMainActivity.this).post("/riderBusinessConfig/list", map, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccessHeader(String json) {

            }

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                RiderBusinessConfigBean riderBusinessConfigBean = gson.fromJson(json, RiderBusinessConfigBean.class);
                // The code checked is the one in the JSON body, not the HTTP status.
                if (riderBusinessConfigBean.getCode() == 200) {
                    // riderBusinessList is set at declaration and never reassigned, so the null
                    // test never fails; clearing keeps labels from an earlier reply from piling
                    // up.
                    if (riderBusinessList!=null&&riderBusinessList.size()>0){
                        riderBusinessList.clear();
                    }
                    List<RiderBusinessConfigBean.DataBean> dataBeans = riderBusinessConfigBean.getData();
                    for (RiderBusinessConfigBean.DataBean dataBean:dataBeans){
                        // Written for every entry, so with several entries the last one's mode
                        // wins. It is written before accountTypeCheck runs, so initRiderTabs reads
                        // the new value.
                        sharedPreferences.edit().putInt("distributionMode",dataBean.getAccount().getSchool().getDistributionMode()).commit();
                        // One entry can add up to three labels, and labels are not de-duplicated:
                        // two entries that both have generalDistribution 1 add the same label
                        // twice.
                        if (dataBean.getGeneralDistribution()==1){
                            riderBusinessList.add("配送骑手");
                        }
                        if (dataBean.getSplitMeal()==1){
                            riderBusinessList.add("分餐员");
                        }
                        if (dataBean.getTerminalDistribution()==1){
                            riderBusinessList.add("末端配送");
                        }
                    }

                }
                // Runs after any parsed reply, including a non-200 code, so the tabs follow the
                // stored accountType in every case.
                accountTypeCheck();

            }

            @Override
            public void onFail(String json) {
                accountTypeCheck();
            }

            @Override
            public void onProcess(int process) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the download manager created in initView; onPause below forwards
        // pause the same way.
        if (appDownloadManager!=null){
            appDownloadManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appDownloadManager!=null){
            appDownloadManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap wrap) {
        if (wrap.message.equals("accountTypeCheck")){
            accountTypeCheck();
        }
    }

    private void accountTypeCheck() {
        // Looked up here because every init*Tabs method sets its text.
        main_my_switch_tv=findViewById(R.id.main_my_switch_tv);
        // 1 配送骑手，2 分餐员，0 末端配送骑手
        if ("0".equals(sharedPreferences.getString("accountType","1"))){
            initTerminalTabs();
        }else if ("1".equals(sharedPreferences.getString("accountType","1"))){
            initRiderTabs();
        }else {
            initSplitMealTabs();
        }

    }

    /**
     * Only delegates to checkVersion.
     */
    private void isCheck() {
        checkVersion();
    }

    private void checkVersion() {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "2");
        map.put("status", "1");
        UtilsOKHttp.getInstance(this).post("/appVersion/list", map, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccessHeader(String json) {
            }
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                AboutInfoBean aboutInfoBean = gson.fromJson(json, AboutInfoBean.class);
                List<AboutInfoBean.DataBean> data_list = aboutInfoBean.getData();
                // Only the first entry is compared; an empty list does nothing.
                if (data_list.size() > 0) {
                    //返回结果集
                    appVersion = data_list.get(0).getName();
                    appContent = data_list.get(0).getContent();
                    //检查更新
                    //判断
                    String[] latestParts = appVersion.split("\\.");
                    String nowVersion = AppVersionUtil.getAppVersionName(RiderMainActivity.this);
                    String[] nowParts = nowVersion.split("\\.");
                    boolean isUpdate = false;
                    // The loop runs over the server's part count, not the installed one; a part the
                    // installed name lacks counts as 0, and a part that is not a number ends it.
                    try {
                        // Example: server 1.2.10 against installed 1.2.9 passes 1 and 2 as equal,
                        // then 10 > 9 sets isUpdate. Server 1.2.5 against installed 1.3 breaks at
                        // 3 > 2 with no update. Once set, isUpdate is never cleared, so server 2.0
                        // against installed 1.5 stays true even though the loop then breaks at 5 >
                        // 0.
                        for (int i = 0; i < latestParts.length; i++) {
                            int nowPart = i < nowParts.length ? Integer.parseInt(nowParts[i]) : 0;
                            if (nowPart <= Integer.parseInt(latestParts[i])) {
                                if (Integer.parseInt(latestParts[i]) > nowPart) {
                                    isUpdate = true;
                                }
                            } else {
                                break;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric part stops the comparison but keeps any isUpdate already
                        // set.
                        e.printStackTrace();
                    }
                    try {
                        // The dialog is skipped when IsToday reports the stored checkTime as
                        // today; a fixed default string is parsed when none is stored, and a
                        // ParseException skips the dialog.
                        if (isUpdate) {
                            //需要更新
                            if (!DateFormatUtils.IsToday(sharedPreferences.getString("checkTime", "2020-09-22"))) {
                                //弹窗提醒用户更新
                                showDialog(data_list.get(0));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String json) {
            }

            @Override
            public void onProcess(int process) {

            }
        });
    }

    private void showDialog(AboutInfoBean.DataBean app_version) {
        // The network reply may arrive after the activity has started finishing, and no dialog is
        // shown in that case.
        if (!isFinishing()) {
            final AppUpdateDialog dialog = new AppUpdateDialog(this, 0, 0,
                    R.style.DialogTheme );
            dialog.setAppUpdateInfo(app_version);
            dialog.setOnUpdateClickListener(new AppUpdateDialog.OnUpdateClickListener() {
                @Override
                public void update(final AppUpdateDialog dialog) {
                    // appDownloadManager is created in initView during onCreate, so it exists by
                    // the time the user can tap update.
                    appDownloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
                        @Override
                        public void update(int total, int current) {
                            dialog.setProgress(total, current);
                            // current != 0 keeps a 0-of-0 report from closing the dialog before
                            // anything has arrived; for example 500 of 500 closes it, while 0 of 0
                            // does not.
                            if (total==current&&current!=0){
                                dialog.dismiss();
                            }
                        }
                    });
                    appDownloadManager.downloadApk(app_version.getLink(), "校源汇骑手版", "desc");
                }
            });
            // Neither an outside touch nor back can close it, so the dialog's own controls are the
            // only way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void initView() {
        main_my_search=(TextView)findViewById(R.id.main_my_search);
        main_my_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RiderMainActivity.this,SearchOngoingActivity.class);
                RiderMainActivity.this.startActivity(intent);
            }
        });
        //初始化更新下载器
        appDownloadManager = new AppDownloadManager(this);
        main_my_switch_iv=(ImageView)findViewById(R.id.main_my_switch_iv);
        main_my_switch_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap around the current riderBusinessList, so it
                // shows whatever loadData last stored; only the close button is handled, and other
                // clicks do nothing here.
                dialog = new RiderBusinessDialog(RiderMainActivity.this, riderBusinessList, new RiderBusinessDialog.RiderBusinessListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.dialog_close:
                                dialog.dismiss();
                                break;
                        }

                    }
                });
                dialog.show();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.main_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.main_viewPager);
        // Keeps up to three pages on each side alive; with at most three tabs in any layout here,
        // no page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        main_my_settings = (ImageView) findViewById(R.id.main_my_settings);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        dra_school = (TextView) findViewById(R.id.dra_school);
        dra_school.setText(sharedPreferences.getString("schoolName",""));
        dra_name = (TextView) findViewById(R.id.dra_name);
        dra_name.setText(sharedPreferences.getString("nickname",""));
        main_my_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        dra_head = (ImageView) findViewById(R.id.dra_head);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.logo)
                .error(R.mipmap.logo);
        // The logo is shown while the stored head image loads and if loading fails.
        Glide.with(this).load(sharedPreferences.getString("head_icon","")).apply(options).into(dra_head);
        dra_order_layout = (RelativeLayout) findViewById(R.id.dra_order_layout);
        dra_order_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RiderMainActivity.this, OrderStatisticsActivity.class);
                startActivity(intent);
            }
        });
        dra_setting_layout = (RelativeLayout) findViewById(R.id.dra_setting_layout);
        dra_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RiderMainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initSplitMealTabs() {
        // A stored accountId is required; without one the login screen opens and finishAffinity
        // closes this activity and those below it in the task.
        if (!sharedPreferences.getString("accountId","").equals("")) {
            tab_title_list.clear();
            fragment_list.clear();
            main_my_switch_tv.setText("分餐员");
            tab_title_list.add("新任务");
            mNewTaskFragment=new NewTaskFragment();
            fragment_list.add(mNewTaskFragment);
            // A new adapter over the refilled lists replaces the old one, and setupWithViewPager
            // re-creates the tabs from its titles.
            adapter = new MyPagerAdapter(getSupportFragmentManager(), tab_title_list, fragment_list);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }else {
            Intent intent = new Intent(RiderMainActivity.this, NewLoginActivity.class);
            RiderMainActivity.this.startActivity(intent);
            RiderMainActivity.this.finishAffinity();
        }
    }

    private void initRiderTabs() {
        if (!sharedPreferences.getString("accountId","").equals("")) {
            tab_title_list.clear();
            fragment_list.clear();
            main_my_switch_tv.setText("配送骑手");
            // distributionMode defaults to 1 when unset. Mode 1 gives three tabs starting with new
            // tasks; any other value drops the new-task tab and leaves two.
            if (sharedPreferences.getInt("distributionMode",1)==1){
                tab_title_list.add("新任务");
                tab_title_list.add("待取餐");
                tab_title_list.add("配送中");
                mNewTaskFragment=new NewTaskFragment();
                mWaitTakeFragment=new WaitTakeFragment();
                mSendingFragment=new SendingFragment();
                fragment_list.add(mNewTaskFragment);
                fragment_list.add(mWaitTakeFragment);
                fragment_list.add(mSendingFragment);
            }else {
                tab_title_list.add("待取餐");
                tab_title_list.add("配送中");
                mWaitTakeFragment=new WaitTakeFragment();
                mSendingFragment=new SendingFragment();
                fragment_list.add(mWaitTakeFragment);
                fragment_list.add(mSendingFragment);
            }
            adapter = new MyPagerAdapter(getSupportFragmentManager(), tab_title_list, fragment_list);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }else {
            Intent intent = new Intent(RiderMainActivity.this, NewLoginActivity.class);
            RiderMainActivity.this.startActivity(intent);
            RiderMainActivity.this.finishAffinity();
        }
    }

    /**
     * Terminal delivery tabs. Unlike initRiderTabs and initSplitMealTabs, this one does not check
     * accountId first.
     */
    private void initTerminalTabs() {
        // Rebuilds the pager the same way as the other two builders, always with the same three
        // tabs.
        main_my_switch_tv.setText("末端配送");
        tab_title_list.clear();
        fragment_list.clear();
        tab_title_list.add("待接单");
        tab_title_list.add("待送达");
        tab_title_list.add("已完成");
        mNewBuildFragment = new NewBuildFragment();
        mWaitSendFragment = new WaitSendFragment();
        mCompleteFragment = new CompleteFragment();
        fragment_list.add(mNewBuildFragment);
        fragment_list.add(mWaitSendFragment);
        fragment_list.add(mCompleteFragment);
        adapter = new MyPagerAdapter(getSupportFragmentManager(), tab_title_list, fragment_list);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
