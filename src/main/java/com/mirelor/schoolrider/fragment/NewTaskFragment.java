/*
 * Shows a rider's new delivery tasks (status "1") as a paged list from the server, filtered by
 * pickup points and shops saved in the "RiderCookie" SharedPreferences. onCreateView runs
 * initView, which binds the views or sends the user to login when no accountId is stored, then
 * starts an auto refresh; the refresh listener calls loadData. loadData updates the filter labels,
 * resets paging and calls loadListData or loadSplitListData depending on the stored accountType.
 * Both loaders share page, refreshType, the size counters and mIsRefreshing. Accepting a task asks
 * for confirmation, posts to an accept endpoint, removes the row and broadcasts an EventBus
 * message. The filter screen returns through onActivityResult with request code 113, which saves
 * the selection and refreshes again.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.ActCanteenListNew;
import com.mirelor.schoolrider.NewLoginActivity;
import com.mirelor.schoolrider.OrderDetailsActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.SplitOrderDetailsActivity;
import com.mirelor.schoolrider.adapter.NewTaskAdapter;
import com.mirelor.schoolrider.adapter.SplitNewTaskAdapter;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.Log;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.Utils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewTaskFragment extends Fragment {

    //根布局
    private View root;

    /**
     * Next page number to request: loadData sets it to 1, and each successful response adds one,
     * so a failed load-more asks for the same page again.
     */
    private int page;
    /**
     * True when the next response replaces the whole list (pull-down or loadData), false when it
     * is appended by load-more.
     */
    private boolean refreshType;
    /**
     * List size before a request, rows added by the last successful response, and size after it;
     * addListSize is what onLoadMore uses to decide whether another page exists, and it is 0
     * before any load.
     */
    private int oldListSize, addListSize, newListSize;
    /**
     * Rows for accountType "1"; NewTaskAdapter is built around this same list, so each change to
     * it is followed by an adapter notify call.
     */
    private List<DistributionListBean.DataBean> mList;
    /**
     * Rows for accountType "2", used the same way with SplitNewTaskAdapter.
     */
    private List<SplitDistributionListBean.DataBean> mSplitList;
    /**
     * While true, the RecyclerView's touch listener consumes every touch, so rows cannot be tapped
     * during a refresh; loadData sets it, and a refresh that attaches a new adapter or any failed
     * request clears it.
     */
    private boolean mIsRefreshing;

    //下拉刷新
    private RefreshLayout new_task_refreshLayout;
    //列表
    private RecyclerView new_task_rv;
    //列表数据加载适配器
    private NewTaskAdapter mNewTaskAdapter;
    /**
     * Only one of the two adapters is attached at a time, chosen by accountType.
     */
    private SplitNewTaskAdapter mSplitNewTaskAdapter;
    //上拉加载
    private ClassicsFooter new_task_foot;
    //刷新
    private ImageView new_task_refresh;

    private List<String> canteenList;

    /**
     * tvCanteen shows the pickup point count or the filter prompt, tvCanteenShop shows the shop
     * count and is hidden without shops, tvReset clears the saved filter.
     */
    private TextView tvCanteenShop, tvCanteen, tvReset;
    /**
     * The confirm dialog for the latest accept tap; its own listener dismisses it through this
     * field, so each tap replaces it.
     */
    private CheckDialog mCheckDialog;

    /**
     * Tapping this row opens the filter screen.
     */
    private LinearLayout llCanteen;


    //存值
    private SharedPreferences sharedPreferences;
    /**
     * Copies of the saved filter read by loadData for the labels; they hold list text in brackets
     * such as "[12, 15]", which is why brackets are stripped before use.
     */
    private String newTask_ShopIdList, newTask_mealPoint;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be set before initView, which finds every view through it.
        root = inflater.inflate(R.layout.fragment_new_task, container, false);
        // This store holds the login state (accountId, cookie, schoolId, accountType, shopName)
        // and the saved filter keys used across this fragment.
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // The lists are created anew with each view, so a recreated view starts empty.
        canteenList = new ArrayList<>();
        mList = new ArrayList<>();
        mSplitList = new ArrayList<>();
        mIsRefreshing = false;
        // initView needs sharedPreferences and root, so it runs after both are assigned.
        initView();
        // Not logged in: initView has sent the user to login and bound no views.
        if (new_task_refreshLayout == null) {
            return root;
        }
        // Starts the refresh animation; the refresh listener set just below handles it by calling
        // loadData, and resetNoMoreData clears any earlier "no more data" footer state.
        new_task_refreshLayout.autoRefresh();
        new_task_refreshLayout.resetNoMoreData();
        new_task_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // loadData sets refreshType again itself; it is set here too so the flag is true
                // from the moment the pull-down begins.
                refreshType = true;
                loadData();
                // Re-enables load-more after an earlier finishLoadMoreWithNoMoreData, since a
                // refresh starts paging over.
                refreshlayout.resetNoMoreData();
            }
        });
        return root;
    }

    /**
     * Only defers to the superclass, so coming back to this screen does not reload; the list
     * changes only through a refresh or an accept.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Reads the saved filter only to update the labels; the loaders read SharedPreferences
        // again themselves. A value of "" or "[]" counts as no filter once brackets are stripped.
        newTask_ShopIdList = sharedPreferences.getString("newTask_ShopIdList", "");
        newTask_mealPoint = sharedPreferences.getString("newTask_mealPoint", "");
        // No pickup points and no shops: the prompt text is shown. tvCanteenShop is hidden in both
        // branches and shown again only when shops exist.
        if (StringUtils.isEmpty(newTask_ShopIdList.replaceAll("\\[", "").replaceAll("\\]", "").trim()) && StringUtils.isEmpty(newTask_mealPoint.replaceAll("\\[", "").replaceAll("\\]", "").trim())) {
            tvCanteenShop.setVisibility(View.GONE);
            tvCanteen.setText("按取餐点店铺筛选订单 >");
        } else {
            tvCanteenShop.setVisibility(View.GONE);
            // The pickup point count is the number of comma-separated items. For example, "[A, B,
            // C]" becomes "A, B, C" and shows 3; with only shops chosen it shows 0.
            String mealPoints = newTask_mealPoint.replaceAll("\\[", "").replaceAll("\\]", "");
            tvCanteen.setText(" " + (StringUtils.isEmpty(mealPoints.trim()) ? 0 : mealPoints.split(",").length) + "个取餐点");
            // The shop count is the number of comma-separated ids once brackets are removed; for
            // example "[12, 15]" becomes "12, 15", splits into 2 items and shows " 2个店铺".
            if (!StringUtils.isEmpty(newTask_ShopIdList.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", ""))) {
                tvCanteenShop.setText(" " + newTask_ShopIdList.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", "").split(",").length + "个店铺");
                tvCanteenShop.setVisibility(View.VISIBLE);
            }
        }


        //刷新
        new_task_refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
        //允许下拉
        new_task_refreshLayout.setEnableRefresh(true);
        // Any call to loadData starts over from page 1 with a list that will be replaced.
        refreshType = true;
        mIsRefreshing = true;
        page = 1;
        // accountType picks the endpoint and defaults to "1" when missing; values other than "1"
        // and "2" send no request.
        if (("1").equals(sharedPreferences.getString("accountType", "1"))) {
            loadListData();
        } else if (("2").equals(sharedPreferences.getString("accountType", "1"))) {
            loadSplitListData();
        }

        //上拉加载
        new_task_refreshLayout.resetNoMoreData();
        // Each loadData call installs a new load-more listener in place of the previous one; it
        // reads the shared fields when it fires, not when it was created.
        new_task_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refreshType = false;
                // A response with fewer rows than a full page means the server has no more; with a
                // page size of 10, a load that added 7 rows ends paging here. Before any load
                // addListSize is 0, which also ends paging.
                if (addListSize < Key.PAGE_SIZE) {
                    refreshlayout.finishLoadMoreWithNoMoreData();
                } else {
                    // Load-more keeps refreshType false, so the loader appends to the current list
                    // and requests the current page number.
                    if (("1").equals(sharedPreferences.getString("accountType", "1"))) {
                        loadListData();
                    } else if (("2").equals(sharedPreferences.getString("accountType", "1"))) {
                        loadSplitListData();
                    }
                    // The footer is closed right after the request is sent, before the response;
                    // new rows show up later through notifyItemRangeInserted.
                    refreshlayout.setEnableLoadMore(true);
                    refreshlayout.finishLoadMore(); //完成加载
                }
            }
        });


    }

    //请求单子
    private void loadListData() {
        // Debug trace only; it has no effect on loading.
        Log.i("tyyd", "NewTaskFragment");
        // On refresh the list is cleared in place and the old adapter told at once, so it never
        // shows rows that are gone; oldListSize 0 makes addListSize equal the rows returned. On
        // load-more the current size is kept as the start of the appended range. A failed refresh
        // leaves the list empty, since it was cleared before the request.
        if (refreshType && mList != null) {
            mList.clear();
            if (mNewTaskAdapter != null) mNewTaskAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        HashMap<String, String> params = new HashMap<>();
        // Both filter params are added when either saved filter is set. Spaces are removed and the
        // first and last characters (the brackets) cut off, so "[12, 15]" is sent as "12,15".
        if (!StringUtils.isEmpty(sharedPreferences.getString("newTask_ShopIdList", "")) || !StringUtils.isEmpty(sharedPreferences.getString("newTask_mealPoint", ""))) {
            params.put("shopId", sharedPreferences.getString("newTask_ShopIdList", "").replaceAll(" ", "").substring(1, sharedPreferences.getString("newTask_ShopIdList", "").replaceAll(" ", "").length() - 1).trim());
            params.put("mealPoint", sharedPreferences.getString("newTask_mealPoint", "").replaceAll(" ", "").substring(1, sharedPreferences.getString("newTask_mealPoint", "").replaceAll(" ", "").length() - 1).trim());
        }
        // status "1" with pageSize Key.PAGE_SIZE; the load-more check relies on this page size.
        params.put("status", "1");
        // pageNum comes from the field, so a load-more asks for the page after the last successful
        // one.
        params.put("pageNum", "" + page);
        params.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        params.put("schoolId", sharedPreferences.getString("schoolId", ""));
        // The saved cookie is sent as the session; the outcome arrives in onSuccess or onFail
        // below.
        UtilsOKHttp.getInstance(getActivity()).postCookie(sharedPreferences.getString("cookie", ""), "/distribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                //解析配送列表
                DistributionListBean distributionListBean = gson.fromJson(result, DistributionListBean.class);
                if (distributionListBean.getCode() == 200) {
                    // Rows are appended in server order after whatever the list already holds.
                    for (DistributionListBean.DataBean dataBean : distributionListBean.getData()) {
                        mList.add(dataBean);
                    }
                    newListSize = mList.size();
                    // Rows added by this response; for example 10 rows before and 18 after gives
                    // 8, which onLoadMore then compares with the page size.
                    addListSize = newListSize - oldListSize;
                    // On refresh a new layout manager and adapter are created around mList and
                    // attached, which redraws the whole list; the click handler reads mList by the
                    // row position the adapter reports.
                    if (refreshType) {
                        new_task_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        mNewTaskAdapter = new NewTaskAdapter(getActivity(), mList);
                        mNewTaskAdapter.setOnItemClickLitener(new NewTaskAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The adapter reports which child view was tapped, so the view id
                                // picks the action for that row.
                                switch (view.getId()) {
                                    case R.id.new_task_call_btn: //联系商家
                                        // The merchant is called only when the order carries a
                                        // non-empty phone number.
                                        if (!StringUtils.isEmpty(mList.get(position).getOrder().getMerchantAccount().getPhone())) {
                                            Utils.callPhone(getContext(), mList.get(position).getOrder().getMerchantAccount().getPhone());
                                        }
                                        break;
                                    case R.id.new_task_confirm_accept_btn: //接单
                                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                                        final DistributionListBean.DataBean order = mList.get(position);
                                        //弹窗确认
                                        mCheckDialog = new CheckDialog(getActivity(), 0, 0, R.style.DialogTheme, "确定接单吗？", new CheckDialog.DeleteDialogListener() {
                                            @Override
                                            public void onClick(View view) {
                                                switch (view.getId()) {
                                                    case R.id.tvConfirm:
                                                        //获取用户cookie
                                                        String cookie = sharedPreferences.getString("cookie", "");
                                                        //设置接口参数
                                                        HashMap<String, String> params = new HashMap<>();
                                                        params.put("distributionId", order.getDistributionId());
                                                        params.put("accountId", sharedPreferences.getString("accountId", ""));
                                                        //请求接口
                                                        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/riderAcceptOrder",
                                                                params, new UtilsOKHttp.OKCallback() {
                                                                    @Override
                                                                    public void onSuccess(String result) {
                                                                        //请求成功
                                                                        //解析json数据
                                                                        final JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                                                                        if (jsonObject.get("code").getAsInt() == 200) {
                                                                            //maintain order status
                                                                            EventBus.getDefault().post(MessageWrap.getInstance("update_order_take"));
                                                                            //toast成功
                                                                            Toast.makeText(getActivity(), "接单成功", Toast.LENGTH_SHORT).show();
                                                                            //移除列表中对应的内容
                                                                            int index = mList.indexOf(order);
                                                                            if (index >= 0) {
                                                                                mList.remove(index);
                                                                                // notifyItemRemoved animates the removal; the
                                                                                // notifyDataSetChanged that follows rebinds all rows
                                                                                // so their positions match the shortened list.
                                                                                mNewTaskAdapter.notifyItemRemoved(index);
                                                                                mNewTaskAdapter.notifyItemChanged(index);
                                                                            }
                                                                            mNewTaskAdapter.notifyDataSetChanged();
                                                                        } else {
                                                                            Toast.makeText(getActivity(), jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFail(String errMsg) {

                                                                    }

                                                                    @Override
                                                                    public void onProcess(int total) {

                                                                    }

                                                                    @Override
                                                                    public void onSuccessHeader(String headerString) {

                                                                    }

                                                                });
                                                        // The dialog closes as soon as the request is sent;
                                                        // the result appears later as a toast.
                                                        mCheckDialog.dismiss();
                                                        break;
                                                    case R.id.tvCancel:
                                                        mCheckDialog.dismiss();
                                                        break;
                                                }

                                            }
                                        });
                                        mCheckDialog.setCancelable(false);
                                        mCheckDialog.show();
                                        break;
                                    case R.id.new_task_root: //进入订单详情
                                        // The row's bean is passed whole as the Serializable extra
                                        // "order_info"; the cast needs the bean to implement
                                        // Serializable.
                                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                                        intent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        // The new adapter replaces the old one, and touches are allowed again.
                        mIsRefreshing = false;
                        new_task_rv.setAdapter(mNewTaskAdapter);
                    } else {
                        // Load-more announces only the appended range; with 20 rows after adding
                        // 8, the range starts at 12 with a count of 8.
                        mNewTaskAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mNewTaskAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    // page advances only after a successful response, whether it was a refresh or
                    // a load-more.
                    page = page + 1;
                    // finishRefresh runs on every outcome so the refresh header never stays open
                    // after a response.
                    new_task_refreshLayout.finishRefresh();
                } else {
                    // A server-side error leaves the rows as they are: after a refresh that is the
                    // cleared list, after a load-more the earlier rows.
                    mIsRefreshing = false;
                    new_task_refreshLayout.finishRefresh();
                    ToastUtils.showToastShort(getContext(), distributionListBean.getMsg());
                }
            }

            @Override
            public void onFail(String errMsg) {
                // A transport failure unblocks touches and closes the header the same way as a
                // server error, then shows errMsg.
                mIsRefreshing = false;
                new_task_refreshLayout.finishRefresh();
                ToastUtils.showToastShort(getContext(), errMsg);
            }

            @Override
            public void onProcess(int total) {

            }

            @Override
            public void onSuccessHeader(String headerString) {

            }
        });
    }

    //拆单
    private void loadSplitListData() {
        // Same flow as loadListData but with mSplitList, SplitNewTaskAdapter and the split
        // endpoints; page, refreshType, the size counters and mIsRefreshing are shared, so only
        // one loader's state is meaningful at a time.
        if (refreshType && mSplitList != null) {
            mSplitList.clear();
            if (mSplitNewTaskAdapter != null) mSplitNewTaskAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            oldListSize = mSplitList.size();
        }
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(sharedPreferences.getString("newTask_ShopIdList", "")) || !StringUtils.isEmpty(sharedPreferences.getString("newTask_mealPoint", ""))) {
            // Unlike loadListData, only the outer brackets are cut and inner spaces kept, so "[12,
            // 15]" is sent as "12, 15".
            params.put("shopId", sharedPreferences.getString("newTask_ShopIdList", "").trim().substring(1, sharedPreferences.getString("newTask_ShopIdList", "").length() - 1));
            params.put("mealPoint", sharedPreferences.getString("newTask_mealPoint", "").trim().substring(1, sharedPreferences.getString("newTask_mealPoint", "").length() - 1));
        }
        params.put("status", "1");
        params.put("pageNum", "" + page);
        params.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        params.put("schoolId", sharedPreferences.getString("schoolId", ""));
        // Split orders come from their own list endpoint, with the same status, paging and school
        // params.
        UtilsOKHttp.getInstance(getActivity()).postCookie(sharedPreferences.getString("cookie", ""), "/splitDistribution/list", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                //解析拆单配送列表
                SplitDistributionListBean splitDistributionListBean = gson.fromJson(result, SplitDistributionListBean.class);
                if (splitDistributionListBean.getCode() == 200) {
                    for (SplitDistributionListBean.DataBean dataBean : splitDistributionListBean.getData()) {
                        mSplitList.add(dataBean);
                    }
                    newListSize = mSplitList.size();
                    // Rows added by this response, used by onLoadMore to decide whether another
                    // page exists.
                    addListSize = newListSize - oldListSize;
                    // A refresh attaches a new adapter around mSplitList; a load-more only
                    // announces the appended range.
                    if (refreshType) {
                        new_task_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        mSplitNewTaskAdapter = new SplitNewTaskAdapter(getActivity(), mSplitList);
                        mSplitNewTaskAdapter.setOnItemClickLitener(new SplitNewTaskAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.new_task_call_btn: //联系商家
                                        if (!StringUtils.isEmpty(mSplitList.get(position).getOrder().getMerchantAccount().getPhone())) {
                                            Utils.callPhone(getContext(), mSplitList.get(position).getOrder().getMerchantAccount().getPhone());
                                        }
                                        break;
                                    case R.id.new_task_confirm_accept_btn: //接单
                                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                                        final SplitDistributionListBean.DataBean order = mSplitList.get(position);
                                        //弹窗确认
                                        mCheckDialog = new CheckDialog(getActivity(), 0, 0, R.style.DialogTheme, "确认取餐吗？", new CheckDialog.DeleteDialogListener() {
                                            @Override
                                            public void onClick(View view) {
                                                switch (view.getId()) {
                                                    case R.id.tvConfirm:
                                                        //获取用户cookie
                                                        String cookie = sharedPreferences.getString("cookie", "");
                                                        //设置接口参数
                                                        HashMap<String, String> params = new HashMap<>();
                                                        // The accept request names the split record by
                                                        // splitDistributionId together with the rider's
                                                        // accountId.
                                                        params.put("splitDistributionId", order.getSplitDistributionId());
                                                        params.put("accountId", sharedPreferences.getString("accountId", ""));
                                                        //请求接口
                                                        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/splitDistribution/splitAcceptOrder",
                                                                params, new UtilsOKHttp.OKCallback() {
                                                                    @Override
                                                                    public void onSuccess(String result) {
                                                                        //请求成功
                                                                        //解析json数据
                                                                        final JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                                                                        if (jsonObject.get("code").getAsInt() == 200) {
                                                                            //maintain order status
                                                                            EventBus.getDefault().post(MessageWrap.getInstance("update_order_take"));
                                                                            //toast成功
                                                                            Toast.makeText(getActivity(), "接单成功", Toast.LENGTH_SHORT).show();
                                                                            //移除列表中对应的内容
                                                                            int index = mSplitList.indexOf(order);
                                                                            if (index >= 0) {
                                                                                mSplitList.remove(index);
                                                                                mSplitNewTaskAdapter.notifyItemRemoved(index);
                                                                                mSplitNewTaskAdapter.notifyItemChanged(index);
                                                                            }
                                                                            mSplitNewTaskAdapter.notifyDataSetChanged();
                                                                        } else {
                                                                            Toast.makeText(getActivity(), jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFail(String errMsg) {

                                                                    }

                                                                    @Override
                                                                    public void onProcess(int total) {

                                                                    }

                                                                    @Override
                                                                    public void onSuccessHeader(String headerString) {

                                                                    }

                                                                });
                                                        // Closes the dialog without waiting for the accept
                                                        // response.
                                                        mCheckDialog.dismiss();
                                                        break;
                                                    case R.id.tvCancel:
                                                        mCheckDialog.dismiss();
                                                        break;
                                                }

                                            }
                                        });
                                        mCheckDialog.setCancelable(false);
                                        mCheckDialog.show();
                                        break;
                                    case R.id.new_task_root: //进入订单详情
                                        // Split orders open their own details screen, with the
                                        // bean passed as "order_info".
                                        Intent intent = new Intent(getActivity(), SplitOrderDetailsActivity.class);
                                        intent.putExtra("order_info", (Serializable) mSplitList.get(position));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        // Touches are allowed again once the new adapter is attached.
                        mIsRefreshing = false;
                        new_task_rv.setAdapter(mSplitNewTaskAdapter);
                    } else {
                        // Appended range starts at the old size: mSplitList.size() - addListSize.
                        mSplitNewTaskAdapter.notifyItemRangeInserted(mSplitList.size() - addListSize, addListSize);
                        mSplitNewTaskAdapter.notifyItemRangeChanged(mSplitList.size() - addListSize, addListSize);
                    }
                    // The next load-more will ask for the following page.
                    page = page + 1;
                    new_task_refreshLayout.finishRefresh();
                } else {
                    // On failure the rows stay as they are, touches are unblocked and the header
                    // closes.
                    mIsRefreshing = false;
                    new_task_refreshLayout.finishRefresh();
                    ToastUtils.showToastShort(getContext(), splitDistributionListBean.getMsg());
                }
            }

            @Override
            public void onFail(String errMsg) {
                mIsRefreshing = false;
                new_task_refreshLayout.finishRefresh();
                ToastUtils.showToastShort(getContext(), errMsg);
            }

            @Override
            public void onProcess(int total) {

            }

            @Override
            public void onSuccessHeader(String headerString) {

            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Views are bound only for a logged-in rider (non-empty accountId); otherwise every view
        // field stays null, which onCreateView checks before going on.
        if (!sharedPreferences.getString("accountId", "").equals("")) {

            tvCanteenShop = root.findViewById(R.id.tvCanteenShop);
            tvCanteen = root.findViewById(R.id.tvCanteen);
            llCanteen = root.findViewById(R.id.llCanteen);

            // Opens the filter screen with request code 113, handled in onActivityResult;
            // "newTaskCondition1" is sent as CanteenType.
            llCanteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ActCanteenListNew.class);
                    //判断是哪个Tab的条件
                    intent.putExtra("CanteenType", "newTaskCondition1");
                    // Each saved selection is passed as a Serializable list split on commas, and
                    // each extra is added only when its stored value is non-empty.
                    if (!StringUtils.isEmpty(sharedPreferences.getString("newTask_mealPoint", ""))) {
                        List<String> listSelectedAddress = Arrays.asList(sharedPreferences.getString("newTask_mealPoint", "").split(","));
                        intent.putExtra("listSelectedAddress", (Serializable) listSelectedAddress);
                    }
                    if (!StringUtils.isEmpty(sharedPreferences.getString("newTask_ShopIdName", ""))) {
                        List<String> listSelectedStall = Arrays.asList(sharedPreferences.getString("newTask_ShopIdName", "").split(","));
                        intent.putExtra("listSelectedStall", (Serializable) listSelectedStall);
                    }
                    if (!StringUtils.isEmpty(sharedPreferences.getString("newTask_canteen", ""))) {
                        List<String> listSelectedCanteen = Arrays.asList(sharedPreferences.getString("newTask_canteen", "").split(","));
                        intent.putExtra("listSelectedCanteen", (Serializable) listSelectedCanteen);
                    }
                    // 113 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 113);
                }
            });
            // A saved shopName replaces the prompt text until loadData rewrites tvCanteen.
            if (!StringUtils.isEmpty(sharedPreferences.getString("shopName", ""))) {
                tvCanteen.setText(sharedPreferences.getString("shopName", ""));
            }

            tvReset = root.findViewById(R.id.tvReset);
            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each removal is written at once with commit before the refresh, so the
                    // reload that follows reads no filter and loadData shows the prompt text.
                    sharedPreferences.edit().remove("newTask_ShopIdName").commit();
                    sharedPreferences.edit().remove("newTask_ShopIdList").commit();
                    sharedPreferences.edit().remove("newTask_mealPoint").commit();
                    sharedPreferences.edit().remove("newTask_canteen").commit();
                    // Reloads through the refresh listener with the filter removed.
                    new_task_refreshLayout.autoRefresh();
                    tvCanteen.setText("按取餐点店铺筛选订单 >");

                }
            });

            // A finish duration of 0 hides the footer at once after each load-more.
            new_task_foot = root.findViewById(R.id.new_task_foot);
            //将footer停留时间设置为0
            new_task_foot.setFinishDuration(0);
            new_task_refreshLayout = root.findViewById(R.id.new_task_refreshLayout);
            //刷新
            new_task_refresh = root.findViewById(R.id.new_task_refresh);
            // The refresh icon runs the same autoRefresh path as a pull-down.
            new_task_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new_task_refreshLayout.autoRefresh();
                }
            });
            new_task_rv = root.findViewById(R.id.new_task_rv);
            //设置recyclerview是否可点击事件
            new_task_rv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mIsRefreshing) {
                        return true; //拦截事件
                    } else {
                        return false;
                    }
                }
            });
        } else {
            // Without an accountId the login screen is opened and finishAffinity closes this
            // activity and the ones below it in the task.
            startActivity(new Intent(getActivity(), NewLoginActivity.class));
            getActivity().finishAffinity();
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 113 changes the filter; cancelling the filter screen
        // keeps the current one.
        if (Activity.RESULT_OK == resultCode) {
            if (113 == requestCode) {
                // The four extras are saved under the keys that loadData, the loaders and the
                // filter button read, each with a synchronous commit before the refresh below.
                sharedPreferences.edit().putString("newTask_ShopIdName", data.getStringExtra("ShopIdName")).commit();
                sharedPreferences.edit().putString("newTask_ShopIdList", data.getStringExtra("ShopIdList")).commit();
                sharedPreferences.edit().putString("newTask_mealPoint", data.getStringExtra("mealPoint")).commit();
                sharedPreferences.edit().putString("newTask_canteen", data.getStringExtra("canteen")).commit();
                // Reloads through loadData so the labels and the list both use the new filter.
                new_task_refreshLayout.autoRefresh();
            }
        }
    }

}
