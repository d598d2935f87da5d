/*
 * Shows the rider's accepted orders that still await delivery, paged from
 * /terminalDistribution/list, and lets the rider open an order or confirm it as delivered.
 * Pull-to-refresh and the EventBus message "update_build_send" both go through loadData, which
 * resets to page 1 and calls loadListData. Load more calls loadListData directly with refreshType
 * false. The response callback either builds a new adapter over mList or notifies the appended
 * range. mIsRefreshing blocks touches on the list from the start of a reset until its response or
 * failure arrives. Confirming delivery sends a second request, then posts "update_build_complete"
 * and removes the row locally.
 */
package com.mirelor.schoolrider.fragment.building;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.BuildDetailsActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.adapter.WaitSendAdapter;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已接单的订单，等待配送状态 的Fragment
 */
public class WaitSendFragment extends Fragment {
    private View root;
    private RecyclerView wait_send_rv;
    private RefreshLayout refreshLayout;    //刷新组件
    /**
     * Next page to request; reset to 1 by loadData and advanced only after a code-200 response.
     */
    private int page;
    private List<TerminalListBean.DataBean> mList;
    private CallDialog mCallDialog;
    private CheckDialog mCheckDialog;
    private WaitSendAdapter mWaitSendAdapter;
    private SharedPreferences sharedPreferences;
    private int oldListSize;     // 防止第二次一次性加载大量数据，记录原始list的size
    private int newListSize;
    private int addListSize;    // 每次要显示的数据的Size
    private boolean refreshType;  //刷新的类型，是刷新还是加载更多
    /**
     * True from loadData until the reset's response or failure is handled; while set, the touch
     * listener swallows every touch on the list.
     */
    private boolean mIsRefreshing;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_wait_send, container, false);
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        mList = new ArrayList<>();
        initView();
        refreshLayout.autoRefresh();
        refreshLayout.resetNoMoreData();//重置没有更多数据的状态
        // Each pull-to-refresh reloads from page 1; loadData also sets refreshType itself, so the
        // assignment here is repeated there.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshType = true;
                loadData();
                refreshLayout.resetNoMoreData();//重置没有更多数据的状态
            }
        });
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; EventBus requires a @Subscribe method on the
        // registered object, which onEvent provides.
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

    private void initView(){
        wait_send_rv = root.findViewById(R.id.wait_send_rv);
        wait_send_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so rows cannot be tapped or scrolled while
                // mList is cleared and being refilled, when positions would not match the data.
                if (mIsRefreshing) {
                    return true;
                }
                return false;
            }
        });
        refreshLayout = root.findViewById(R.id.refreshLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap messageWrap){
        // Only this message triggers a reload; any other message is ignored.
        if(messageWrap.message.equals("update_build_send")){
            loadData();
        }
    }

    /**
     * 请求网络获取订单列表信息
     */
    private void loadData(){
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true); //设置下拉刷新
        refreshType = true;
        // Touches stay blocked until the response callback or onFail clears this flag.
        mIsRefreshing = true;
        page = 1;
        loadListData();
        refreshLayout.resetNoMoreData();//重置没有更多数据的状态
        // The listener is replaced on every loadData call. Unlike the completed-orders list, the
        // next page is requested immediately, without a delay.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshType = false;
                // addListSize comes from the previous response. For example, with a PAGE_SIZE of
                // 10, a page that added 7 rows means no more data, while a page that added 10
                // requests page+1.
                if(addListSize < Key.PAGE_SIZE){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }else {
                    loadListData();  //加载下一页数据
                    refreshLayout.setEnableLoadMore(true);//这里是为了让它再次恢复成true的状态
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * 具体请求数据视图刷新
     */
    private void loadListData(){
        //说明刷新了，新的数据取代了旧的数据，需要把原来的清理掉
        if (refreshType && mList != null) {
            // Clearing and notifying at once keeps the RecyclerView from holding positions into
            // rows that no longer exist while the request is pending.
            mList.clear();
            if (mWaitSendAdapter != null) mWaitSendAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        final String cookie = sharedPreferences.getString("cookie","");
        HashMap<String,String> params = new HashMap<>();
        //调用接口正常参数
        params.put("status","2");
        params.put("pageNum", page+"");
        params.put("pageSize",String.valueOf(Key.PAGE_SIZE));
        // The stored accountId is sent as terminalAccountId; a missing value is sent as an empty
        // string.
        params.put("terminalAccountId",sharedPreferences.getString("accountId",""));

        UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/terminalDistribution/list", params, new UtilsOKHttp.OKCallback() {

            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                TerminalListBean mBean = gson.fromJson(data, TerminalListBean.class);
                if(mBean.getCode() == 200){
                    for(TerminalListBean.DataBean bean : mBean.getData()){
                        mList.add(bean);
                    }
                    //判断是否有最新数据
                    newListSize = mList.size();
                    // For example, 10 rows before and 20 after gives addListSize 10, used both for
                    // the insert range below and for the next load-more check.
                    addListSize = newListSize - oldListSize;
                    //如果是刷新，则重新设置adapter。
                    if(refreshType){
                        wait_send_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
                        mWaitSendAdapter = new WaitSendAdapter(getActivity(),mList);
                        mWaitSendAdapter.setOnItemClickLitener(new WaitSendAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, final int position) {
                                switch (view.getId()){
                                    case R.id.shop_order_root:
                                        Intent intent = new Intent(getActivity(), BuildDetailsActivity.class);
                                        // The Serializable cast requires DataBean to implement
                                        // Serializable.
                                        intent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intent);
                                        break;
                                    case R.id.confirm_send_btn:
                                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                                        final TerminalListBean.DataBean order = mList.get(position);
                                        mCheckDialog = new CheckDialog(getActivity(), 0, 0, R.style.DialogTheme, "确定送达了吗？",
                                                new CheckDialog.DeleteDialogListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        switch (view.getId()) {
                                                            case R.id.tvConfirm:
                                                                //确认送达
                                                                final String cookie = sharedPreferences.getString("cookie","");
                                                                HashMap<String,String> params = new HashMap<>();
                                                                //调用接口正常参数
                                                                params.put("distributionId",order.getDistributionId());
                                                                params.put("accountId",sharedPreferences.getString("accountId",""));
                                                                UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/terminalDistribution/terminalSureArrive", params, new UtilsOKHttp.OKCallback() {
                                                                    @Override
                                                                    public void onProcess(int current) {

                                                                    }

                                                                    @Override
                                                                    public void onSuccess(String data) {
                                                                        JsonParser parser = new JsonParser();
                                                                        // Only the "code" field of the reply is read; any
                                                                        // other content is ignored.
                                                                        JsonObject response = parser.parse(data).getAsJsonObject();
                                                                        int code = response.get("code").getAsInt();
                                                                        if(code == 200){
                                                                            //发送订单配送完成更新
                                                                            EventBus.getDefault().post(MessageWrap.getInstance("update_build_complete"));
                                                                            Toast.makeText(getActivity(),"操作成功",Toast.LENGTH_SHORT).show();
                                                                            // The row is found again by equals in the current
                                                                            // list. If it is absent (index -1), nothing is
                                                                            // removed and only the full redraw below runs.
                                                                            int index = mList.indexOf(order);
                                                                            if (index >= 0) {
                                                                                mList.remove(index);
                                                                                mWaitSendAdapter.notifyItemRemoved(index);
                                                                                mWaitSendAdapter.notifyItemChanged(index);
                                                                            }
                                                                            mWaitSendAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFail(String msg) {

                                                                    }

                                                                    @Override
                                                                    public void onSuccessHeader(String header) {

                                                                    }
                                                                });
                                                                // The dialog closes as soon as the request is sent,
                                                                // before its reply arrives.
                                                                mCheckDialog.dismiss();
                                                                break;
                                                            case R.id.tvCancel:
                                                                mCheckDialog.dismiss();
                                                                break;
                                                        }
                                                    }
                                                });
                                        // Back press and outside taps do not close the dialog;
                                        // only tvConfirm or tvCancel do.
                                        mCheckDialog.setCancelable(false);
                                        mCheckDialog.show();
                                        break;
                                }
                            }
                        });
                        // Touches are re-enabled just before the new adapter is attached.
                        mIsRefreshing = false;
                        wait_send_rv.setAdapter(mWaitSendAdapter);
                    }else{
                        //添加更多的时候需要加载的位置
                        mWaitSendAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        // With 20 rows and addListSize 10, the notified range starts at 20 - 10 =
                        // 10 and spans 10 items.
                        mWaitSendAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    page = page+1;
                    refreshLayout.finishRefresh();
                }else{
                    // For a non-200 reply the page stays unchanged and the server's msg is shown,
                    // and touches are re-enabled.
                    mIsRefreshing = false;
                    refreshLayout.finishRefresh();
                    ToastUtils.showToastShort(getContext(),mBean.getMsg());
                }
            }

            @Override
            public void onFail(String msg) {
                // A failed request also ends the refresh state, so the list does not stay locked.
                mIsRefreshing = false;
                refreshLayout.finishRefresh();
                ToastUtils.showToastShort(getContext(),msg);
            }

            @Override
            public void onProcess(int current) {

            }

            @Override
            public void onSuccessHeader(String header) {

            }
        });
    }

}
