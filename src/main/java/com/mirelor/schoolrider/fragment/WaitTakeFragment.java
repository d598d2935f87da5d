/*
 * Shows the rider's orders that are waiting for pickup. The list is fetched page by page from
 * /distribution/list and filtered by meal points and shops saved in the "RiderCookie" preferences.
 * Pull-to-refresh, the reset and header-refresh buttons, a returned filter selection and EventBus
 * messages all lead to loadData, which resets paging and calls loadListData. loadListData sends
 * the filters, the status for the current distribution mode and the page number. It then either
 * rebuilds the adapter over mList for a refresh or notifies the newly appended range for
 * load-more. Taps on a row open the order details, confirm pickup through a dialog, or dial the
 * customer.
 */
package com.mirelor.schoolrider.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.ActCanteenListNew;
import com.mirelor.schoolrider.NewLoginActivity;
import com.mirelor.schoolrider.OrderDetailsActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.adapter.WaitTakeAdapter;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.Log;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.Utils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitTakeFragment extends Fragment {

    private RefreshLayout refreshLayout;   //刷新布局

    private RecyclerView wait_take_rv; //待取餐，配送中通用布局
    /**
     * Header bar beside the refresh icon; it is shown only when distributionMode is not 1.
     */
    private RelativeLayout wait_take_head;

    /**
     * Created anew on every successful refresh response and attached to wait_take_rv; load-more
     * responses only notify it.
     */
    private WaitTakeAdapter mWaitTakeAdapter;

    private ImageView wait_take_refresh;
    /**
     * pageNum for the next request. loadData sets it to 1 and each successful response adds one.
     */
    private int page;


    private LinearLayout llCanteen;
    private TextView tvCanteenShop, tvCanteen, tvReset;

    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private CheckDialog mCheckDialog;
    private CallDialog mCallDialog;

    private List<String> canteenList;
    /**
     * Backing list shared with the adapter. A refresh clears it, load-more appends to it, and a
     * confirmed pickup removes one row from it.
     */
    private List<DistributionListBean.DataBean> mList;

    /**
     * True from loadData until a refresh response builds the adapter or an error arrives. While it
     * is true, the touch listener swallows touches on the list so rows being cleared cannot be
     * tapped.
     */
    private boolean mIsRefreshing;
    /**
     * True means the next response replaces the list from page 1; false means it is appended as
     * the next page.
     */
    private boolean refreshType;

    private int oldListSize;//旧的列表项数以记录下拉刷新前没有操作前的列表项数
    private int newListSize;//刷新后新的列表项数

    private int addListSize;//记录新增的列表项数


    /**
     * Holds the login data (accountId, cookie, schoolId), distributionMode and the filter
     * selection kept under the waitTake_ keys.
     */
    private SharedPreferences sharedPreferences;
    private View root;

    /**
     * Customer number picked on the last contact tap; the CallDialog listener reads it later.
     */
    private String phone;


    private String waitTake_ShopIdList;
    private String waitTake_mealPoint;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_wait_take, container, false);
        // Every key this fragment reads or writes lives in the "RiderCookie" file.
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        canteenList = new ArrayList<>();
        mList = new ArrayList<>();


        initView();
        // Not logged in: initView has sent the user to login and bound no views.
        if (refreshLayout == null) {
            return root;
        }
        // Starts the refresh animation; the listener registered just below is what runs loadData
        // when that refresh fires.
        refreshLayout.autoRefresh();
        refreshLayout.resetNoMoreData();
        //获取服务器数据
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshType = true;
                loadData();
                refreshLayout.resetNoMoreData();
            }
        });
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration covers the fragment's whole lifetime rather than just its view, so onEvent
        // receives messages between onCreate and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // An empty or missing accountId counts as logged out. In that case no view is bound and
        // refreshLayout stays null, which onCreateView checks.
        if (!sharedPreferences.getString("accountId", "").equals("")) {
            refreshLayout = root.findViewById(R.id.refreshLayout);
            tvCanteenShop = root.findViewById(R.id.tvCanteenShop);
            tvCanteen = root.findViewById(R.id.tvCanteen);

            //按取餐点和店铺折叠选择柜台
            llCanteen = root.findViewById(R.id.llCanteen);

            llCanteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the selection screen, prefilled with the stored selections. Each
                    // stored string is split on commas, so "A,B" is passed as the list [A, B].
                    Intent intent = new Intent(getActivity(), ActCanteenListNew.class);
                    //从待取餐进去
                    //canteenType
                    intent.putExtra("CanteenType", "waitTakeCondition1");
                    //选择列表回填
                    if (!StringUtils.isEmpty(sharedPreferences.getString("waitTake_mealPoint", ""))) {
                        intent.putExtra("listSelectedAddress", (Serializable) Arrays.asList(sharedPreferences.getString("waitTake_mealPoint", "").split(",")));

                    }
                    if (!StringUtils.isEmpty(sharedPreferences.getString("waitTake_ShopIdName", ""))) {
                        intent.putExtra("listSelectedStall", (Serializable) Arrays.asList(sharedPreferences.getString("waitTake_ShopIdName", "").split(",")));

                    }
                    if (!StringUtils.isEmpty(sharedPreferences.getString("waitTake_canteen", ""))) {
                        intent.putExtra("listSelectedCanteen", (Serializable) Arrays.asList(sharedPreferences.getString("waitTake_canteen", "").split(",")));

                    }
                    // Request code 114 must match the check in onActivityResult, where the chosen
                    // filters are saved.
                    startActivityForResult(intent, 114);
                }
            });
            // Shows the stored shopName as the filter label; otherwise the layout's own text
            // stays.
            if (!StringUtils.isEmpty(sharedPreferences.getString("shopName", ""))) {
                tvCanteen.setText(sharedPreferences.getString("shopName", ""));
            }

            //重置按钮
            tvReset = root.findViewById(R.id.tvReset);
            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All four filter keys are cleared with commit, which writes synchronously, so
                    // the loadData triggered by autoRefresh reads no filters and the request
                    // carries no shopId or mealPoint.
                    sharedPreferences.edit().remove("waitTake_ShopIdName").commit();
                    sharedPreferences.edit().remove("waitTake_ShopIdList").commit();
                    sharedPreferences.edit().remove("waitTake_mealPoint").commit();
                    sharedPreferences.edit().remove("waitTake_canteen").commit();
                    refreshLayout.autoRefresh();

                    tvCanteen.setText("按取餐点店铺筛选订单 >");
                }
            });
            //初始化待取餐Rv
            wait_take_rv = root.findViewById(R.id.wait_take_rv);
            // Returning true consumes the touch, so the list cannot be scrolled or tapped while
            // mIsRefreshing is set.
            wait_take_rv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mIsRefreshing) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            wait_take_head = root.findViewById(R.id.wait_take_head);
            wait_take_refresh = root.findViewById(R.id.wait_take_refresh);
            // distributionMode defaults to 1 when unset; the same test chooses the status
            // parameter and the pickup endpoint later.
            if (sharedPreferences.getInt("distributionMode", 1) == 1) {
                //普通模式隐藏
                wait_take_refresh.setVisibility(View.GONE);
                wait_take_head.setVisibility(View.GONE);
            } else {
                wait_take_refresh.setVisibility(View.VISIBLE);
                wait_take_head.setVisibility(View.VISIBLE);
                wait_take_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshLayout.autoRefresh();
                    }
                });
            }


        } else {
            // finishAffinity closes this activity together with those below it in the task, so
            // going back cannot return to the order screens without logging in.
            startActivity(new Intent(getActivity(), NewLoginActivity.class));
            getActivity().finishAffinity();
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    //eventBus监视
    //更新操作，刷新订单数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap event) {

        //刷新订单列表
        if (event.message.equals("update_order_take")) {
            // Both messages reload from the first page through loadData, which also refreshes the
            // filter labels.
            loadData();
            return;
        }
        if (event.message.equals("update_order_take_search")) {
            loadData();
        }
    }

    private void loadData() {
        // Stored selections may be wrapped in square brackets, so the brackets are removed before
        // the emptiness check. When neither shops nor meal points are chosen, the default filter
        // prompt is shown.
        if (StringUtils.isEmpty(sharedPreferences.getString("waitTake_ShopIdList", "").replaceAll("\\[", "").replaceAll("\\]", "").trim())
                && StringUtils.isEmpty(sharedPreferences.getString("waitTake_mealPoint", "").replaceAll("\\[", "").replaceAll("\\]", "").trim())) {
            tvCanteenShop.setVisibility(View.GONE);
            tvCanteen.setText("按取餐点店铺筛选订单 >");
        } else {
            // The shop label is hidden first and made visible only when a shop list remains after
            // the brackets are stripped.
            tvCanteenShop.setVisibility(View.GONE);
            // The label counts entries by splitting on commas. For example, "[A, B, C]" becomes
            // "A, B, C", which splits into 3 parts and shows " 3个取餐点"; no entry shows 0.
            String mealPoints = sharedPreferences.getString("waitTake_mealPoint", "").replaceAll("\\[", "").replaceAll("\\]", "");
            tvCanteen.setText(" " + (StringUtils.isEmpty(mealPoints.trim()) ? 0 : mealPoints.split(",").length) + "个取餐点");
            // Counts shops by splitting on commas, for example "[12, 34]" gives "12, 34", which
            // splits into 2 parts and shows " 2个店铺".
            if (!StringUtils.isEmpty(sharedPreferences.getString("waitTake_ShopIdList", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", ""))) {
                tvCanteenShop.setText(" " + sharedPreferences.getString("waitTake_ShopIdList", "").replaceAll("\\[", "").replaceAll("\\]", "")
                        .replaceAll("\\[\\]", "").split(",").length + "个店铺");
                tvCanteenShop.setVisibility(View.VISIBLE);

            }

        }
        // Load-more and refresh are enabled again here because a previous load-more may have left
        // the footer in its no-more-data state.
        refreshLayout.setEnableAutoLoadMore(true);//滚动到底部时自动加载更多
        refreshLayout.setEnableRefresh(true);
        refreshType = true;
        mIsRefreshing = true;
        // A reload always starts from the first page, and loadListData clears mList because
        // refreshType is true.
        page = 1;
        //获取列表数据
        loadListData();
        // Each call sets a new load-more listener, replacing the one set by the previous call.
        refreshLayout.resetNoMoreData();
        //设置上拉加载监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshType = false;//区分上拉加载和下拉刷新  让页面能做出不同数据的加载。该type类型由用户自主判断控制
                // The server returns at most 10 items per page (Key.PAGE_SIZE). If the last
                // response added fewer than 10, that page was not full, so the footer switches to
                // no-more-data and no further request is sent.
                if (addListSize < Key.PAGE_SIZE)  //每次新增值小于10时
                    //判断当前列表加载的新内容
                    refreshLayout.finishLoadMoreWithNoMoreData();
                else {
                    loadListData();
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void loadListData() {
        Log.i("tyyd", "WaitTakeFragment");
        // On a refresh, the old rows are cleared and the adapter is told at once, so stale rows
        // vanish before the response arrives, and oldListSize starts from zero. On load-more, the
        // current size is kept so that addListSize later counts only the appended rows.
        if (refreshType && mList != null) {
            mList.clear();
            if (mWaitTakeAdapter != null) mWaitTakeAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        String cookie = sharedPreferences.getString("cookie", "");
        HashMap<String, String> params = new HashMap<>();
        // Once spaces are removed, the first and last characters are cut off. For example, "[12,
        // 34]" becomes "[12,34]" and then "12,34". Both parameters are sent when either selection
        // is stored.
        if (!StringUtils.isEmpty(sharedPreferences.getString("waitTake_ShopIdList", "")) || !StringUtils.isEmpty(sharedPreferences.getString("waitTake_mealPoint", ""))) {
            params.put("shopId", sharedPreferences.getString("waitTake_ShopIdList", "").replaceAll(" ", "").substring(1, sharedPreferences.getString("waitTake_ShopIdList", "").replaceAll(" ", "").length() - 1).trim());
            params.put("mealPoint", sharedPreferences.getString("waitTake_mealPoint", "").replaceAll(" ", "").substring(1, sharedPreferences.getString("waitTake_mealPoint", "").replaceAll(" ", "").length() - 1).trim());
        }
        // Mode 1 asks for status 2 orders belonging to this rider's accountId. Any other mode asks
        // for status 1 orders without a rider id.
        if (sharedPreferences.getInt("distributionMode", 1) == 1) {
            // 普通模式
            params.put("status", "2");
            params.put("riderAccountId", sharedPreferences.getString("accountId", ""));
        } else {
            //抢单模式
            params.put("status", "1");
        }
        // Pages are numbered from 1, and each page asks for Key.PAGE_SIZE items.
        params.put("pageNum", page + "");
        params.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        params.put("schoolId", sharedPreferences.getString("schoolId", ""));

        // The session cookie saved at login goes with the request, and the outcome comes back
        // through onSuccess or onFail.
        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                // The whole response is parsed into DistributionListBean; only its code, msg and
                // data list are used.
                DistributionListBean distributionListBean = new Gson().fromJson(json, DistributionListBean.class);
                // Rows are added only when the response code is 200. For any other code the
                // refresh indicator stops and the server's message is shown.
                if (distributionListBean.getCode() == 200) {
                    for (DistributionListBean.DataBean dataBean :
                            distributionListBean.getData()) {
                        mList.add(dataBean);
                    }
                    //根据基数判断当前刷新类型：1.上拉或下拉。2获取到的内容是否加满
                    newListSize = mList.size();
                    addListSize = newListSize - oldListSize;
                    // 订单列表的适配器
                    if (refreshType) {
                        // On a refresh, the layout manager and adapter are replaced over the same
                        // mList. The click callback branches on the id of the tapped child view.
                        wait_take_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), MyLinearLayoutManager.VERTICAL, false));
                        // 给RecyclerView添加适配器
                        mWaitTakeAdapter = new WaitTakeAdapter(getActivity(), mList);
                        mWaitTakeAdapter.setOnItemClickLitener(new WaitTakeAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.shop_order_root:
                                        //点击进入订单信息界面
                                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                                        // The whole row bean goes to the details screen as a
                                        // Serializable extra.
                                        intent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intent);
                                        break;
                                    case R.id.confirm_take_btn:
                                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                                        final DistributionListBean.DataBean order = mList.get(position);
                                        //确定取餐
                                        mCheckDialog = new CheckDialog(getActivity(), 0, 0, R.style.DialogTheme, "确定取餐吗？", new CheckDialog.DeleteDialogListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case R.id.tvCancel:
                                                        mCheckDialog.dismiss();
                                                        break;
                                                    case R.id.tvConfirm:
                                                        String cookie = sharedPreferences.getString("cookie", "");
                                                        HashMap<String, String> map = new HashMap<>();
                                                        // The pickup request identifies the order by
                                                        // distributionId and the rider by the stored
                                                        // accountId.
                                                        map.put("distributionId", order.getDistributionId());
                                                        map.put("accountId", sharedPreferences.getString("accountId", ""));
                                                        // In mode 1 the rider confirms picking up the meal.
                                                        // Otherwise the call is riderAcceptOrder, which
                                                        // claims the order; both treat the response the same
                                                        // way.
                                                        if (sharedPreferences.getInt("distributionMode", 1) == 1) {
                                                            UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/riderSureGetMeal", map, new UtilsOKHttp.OKCallback() {
                                                                @Override
                                                                public void onSuccess(String json) {
                                                                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                                    int code = jsonObject.get("code").getAsInt();
                                                                    if (code == 200) {
                                                                        // On code 200, "update_order_sending" is posted
                                                                        // through EventBus to its subscribers, and the order
                                                                        // leaves this list.
                                                                        EventBus.getDefault().post(MessageWrap.getInstance("update_order_sending"));
                                                                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                                                                        // The order is removed where it is now, as a reload
                                                                        // may have shifted the rows.
                                                                        int index = mList.indexOf(order);
                                                                        // indexOf is -1 when a reload in the meantime no
                                                                        // longer contains this order, and then nothing is
                                                                        // removed.
                                                                        if (index >= 0) {
                                                                            mList.remove(index);
                                                                            mWaitTakeAdapter.notifyItemRemoved(index);
                                                                            mWaitTakeAdapter.notifyItemChanged(index);
                                                                        }
                                                                        mWaitTakeAdapter.notifyDataSetChanged();
                                                                    } else {
                                                                        // Any code other than 200 shows the server's msg
                                                                        // text and leaves the list unchanged.
                                                                        String msg_err = jsonObject.get("msg").getAsString();
                                                                        Toast.makeText(getActivity(), msg_err, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFail(String err) {

                                                                }

                                                                @Override
                                                                public void onSuccessHeader(String json) {

                                                                }

                                                                @Override
                                                                public void onProcess(int progress) {

                                                                }
                                                            });
                                                        } else {
                                                            // Same flow as the mode 1 branch, but sent to
                                                            // riderAcceptOrder.
                                                            UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/riderAcceptOrder", map, new UtilsOKHttp.OKCallback() {
                                                                @Override
                                                                public void onSuccess(String json) {
                                                                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                                    int code = jsonObject.get("code").getAsInt();
                                                                    if (code == 200) {
                                                                        EventBus.getDefault().post(MessageWrap.getInstance("update_order_sending"));
                                                                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                                                                        int index = mList.indexOf(order);
                                                                        if (index >= 0) {
                                                                            mList.remove(index);
                                                                            mWaitTakeAdapter.notifyItemRemoved(index);
                                                                            mWaitTakeAdapter.notifyItemChanged(index);
                                                                        }
                                                                        mWaitTakeAdapter.notifyDataSetChanged();

                                                                    } else {
                                                                        String msg_err = jsonObject.get("msg").getAsString();
                                                                        Toast.makeText(getActivity(), msg_err, Toast.LENGTH_SHORT).show();
                                                                    }

                                                                }

                                                                @Override
                                                                public void onFail(String err) {

                                                                }

                                                                @Override
                                                                public void onSuccessHeader(String json) {

                                                                }

                                                                @Override
                                                                public void onProcess(int progress) {

                                                                }
                                                            });
                                                        }

                                                        // The dialog closes as soon as the request is sent,
                                                        // without waiting for its response.
                                                        mCheckDialog.dismiss();
                                                        break;
                                                }
                                            }
                                        });
                                        mCheckDialog.setCancelable(false);
                                        mCheckDialog.show();
                                        break;
                                    case R.id.contact_user_btn:
                                        //联系顾客
                                        // 判断是否为空
                                        if (mList.get(position).getOrder().getOrderReceiptInfoList() != null && mList.get(position).getOrder().getOrderReceiptInfoList().size() >= 1) {

                                            phone = mList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone();// 获取顾客个人信息中的手机号码
                                        } else {

                                            phone = mList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone();// 获取顾客个人信息中的手机号码
                                        }


                                        // When the order's own phone is empty or equals the
                                        // customer number, only one number exists, so it is
                                        // dialled directly. Otherwise a dialog offers both
                                        // numbers.
                                        if (StringUtils.isEmpty(mList.get(position).getOrder().getPhone())||mList.get(position).getOrder().getPhone().equals(phone)) {

                                            //是否存在拨打商家号码

                                            Utils.callPhone(getContext(), phone);
                                        } else {
                                            //存在

                                            mCallDialog = new CallDialog(getActivity(), new CallDialog.CallDialogListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switch (v.getId()) {
                                                        case R.id.dialog_close:
                                                            mCallDialog.dismiss();
                                                            break;
                                                        // dialog_call1 dials the customer number chosen
                                                        // above.
                                                        case R.id.dialog_call1:
                                                            Utils.callPhone(getContext(), phone);
                                                            break;
                                                        case R.id.dialog_call2:
                                                            // dialog_call2 dials the order's own phone, falling
                                                            // back to the customer number when that is empty.
                                                            if (!StringUtils.isEmpty(mList.get(position).getOrder().getPhone())) {
                                                                Utils.callPhone(getContext(), mList.get(position).getOrder().getPhone());
                                                            } else {
                                                                Utils.callPhone(getContext(), phone);
                                                            }
                                                            break;
                                                    }
                                                }
                                            });
                                            mCallDialog.show();


                                        }

                                        break;

                                }
                            }
                        });
                        // Touch blocking ends only here, after a new adapter exists for the new
                        // rows.
                        mIsRefreshing = false;
                        wait_take_rv.setAdapter(mWaitTakeAdapter);
                    } else {
                        //只部分刷新添加的数据
                        mWaitTakeAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mWaitTakeAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    // The pageNum sent on successive loads goes 1, 2, 3, and so on. loadData
                    // sets it back to 1.
                    page = page + 1;
                    // Stops the refresh header on both the refresh and the load-more paths.
                    refreshLayout.finishRefresh();
                } else {
                    // A non-200 code also ends the touch block and the refresh animation, so the
                    // list does not stay locked.
                    mIsRefreshing = false;
                    refreshLayout.finishRefresh();
                    ToastUtils.showToastShort(getContext(), distributionListBean.getMsg());
                }
            }

            @Override
            public void onFail(String err) {
                // Network or request failure: touches are unblocked, the animation stops and the
                // error text is shown, while mList keeps whatever it held.
                mIsRefreshing = false;
                refreshLayout.finishRefresh();
                ToastUtils.showToastShort(getContext(), err);

            }

            @Override
            public void onSuccessHeader(String json) {

            }

            @Override
            public void onProcess(int progress) {

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //按取餐点和店铺折叠 回调
        if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            sharedPreferences.edit().putString("waitTake_ShopIdName", data.getStringExtra("ShopIdName")).commit();
            sharedPreferences.edit().putString("waitTake_ShopIdList", data.getStringExtra("ShopIdList")).commit();
            sharedPreferences.edit().putString("waitTake_mealPoint", data.getStringExtra("mealPoint")).commit();
            sharedPreferences.edit().putString("waitTake_canteen", data.getStringExtra("canteen")).commit();
            refreshLayout.autoRefresh();
        }
    }

}
