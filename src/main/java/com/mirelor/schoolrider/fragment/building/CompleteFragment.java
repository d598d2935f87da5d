/*
 * Shows a paged list of distribution records with status "3" for the signed-in account, fetched by
 * POST from "/terminalDistribution/list" with the cookie and accountId stored in the "RiderCookie"
 * preferences. Pull-to-refresh and the EventBus messages "update_build_complete" and
 * "update_build_complete_search" all go to loadData, which restarts at page 1 and calls
 * loadListData. loadListData either empties the list or remembers its size, and its callback
 * appends the returned page, works out how many rows arrived, and either builds a new adapter or
 * notifies the inserted range. The fields page, refreshType, oldListSize and addListSize are
 * shared between these steps and the load-more listener, which uses addListSize to decide whether
 * another page exists. While a reload is pending, mIsRefreshing blocks touches on the list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mirelor.schoolrider.BuildDetailsActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.adapter.CompleteAdapter;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.Key;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompleteFragment extends Fragment {
    private View root;
    private RecyclerView complete_rv;
    private RefreshLayout refreshLayout;
    private SharedPreferences sharedPreferences;
    /**
     * Holds every loaded record in display order; the adapter is built from this list, and item
     * clicks read from it by position.
     */
    private List<TerminalListBean.DataBean> mList;//已完成
    private CompleteAdapter mCompleteAdapter;

    /**
     * Number of the next page to request: loadData sets it to 1, and each response with code 200
     * adds one, so a failed page is requested again.
     */
    private int page;
    /**
     * Set from the last code-200 response: oldListSize is the size before appending, newListSize
     * the size after, and addListSize their difference, which the load-more listener checks
     * against Key.PAGE_SIZE.
     */
    private int addListSize, newListSize, oldListSize;
    /**
     * True makes loadListData empty the list and the response build a new adapter; false keeps the
     * list and appends with range notifications.
     */
    private boolean refreshType;//刷新类型
    /**
     * Set by loadData and cleared once a reload's adapter is about to be attached or the request
     * ends in an error; while it is true, the touch listener swallows list touches.
     */
    private boolean mIsRefreshing;

    public CompleteFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the views, then starts the first load; initView must run first because it finds
     * refreshLayout.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_complete, container, false);
        //初始化
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        // Created before any request so that loadListData can empty it or measure it.
        mList = new ArrayList<>();
        initView();
        //自动刷新
        refreshLayout.autoRefresh();
        refreshLayout.resetNoMoreData();
        // Pull-to-refresh goes through loadData, which itself sets refreshType and restarts from
        // page 1.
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
        // Registered from onCreate until onDestroy, so onEvent can be delivered on the main thread
        // throughout that span.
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

    //加载控件
    private void initView() {
        complete_rv = root.findViewById(R.id.complete_rv);
        // Consuming every touch while mIsRefreshing is true stops the user from scrolling or
        // tapping rows while the list is emptied and refilled.
        complete_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing) {
                    return true;
                }
                return false;
            }
        });
        refreshLayout = root.findViewById(R.id.complete_refreshLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap m) {
        // Both message texts lead to the same full reload from page 1.
        if (m.message.equals("update_build_complete")
                || m.message.equals("update_build_complete_search")) {//更新已完成订单
            loadData();
        }
    }

    ///////////////////////////////////
    ////// 下拉、上拉加载更多 //////
    private void loadData() {
        // Resets paging state and fetches the first page; the load-more listener is replaced on
        // each call, and its check uses addListSize from whichever response arrived last.
        refreshLayout.setEnableAutoLoadMore(true);//设置自动加载
        refreshLayout.setEnableRefresh(true);//下拉重置可用
        refreshType = true;
        mIsRefreshing = true;
        page = 1;
        // loadListData returns at once; the list is filled later, in its callback.
        loadListData();
        refreshLayout.resetNoMoreData();
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshType = false;
                // A page shorter than Key.PAGE_SIZE means the end was reached: with 20 rows shown
                // and 7 returned, addListSize is 7, so with a larger page size no further request
                // is made.
                if (addListSize < Key.PAGE_SIZE) {
                    refreshLayout.finishLoadMoreWithNoMoreData();//关闭全部加载
                } else {
                    loadListData();
                    refreshLayout.setEnableLoadMore(true);//开启加载更多按钮
                    // Called right after the asynchronous request is sent, so the load-more
                    // indicator closes before the page arrives.
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Prepares the list for the coming response, then posts the page request with the stored
     * cookie and account id; the callback fills mList and updates the adapter.
     */
    private void loadListData() {
        if (refreshType && mList != null) {
            mList.clear();
            // An adapter that is still attached is told the list is now empty, so it stops showing
            // the removed rows.
            if (mCompleteAdapter != null) mCompleteAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            // Remembered so that the callback can work out how many rows this page added.
            oldListSize = mList.size();
        }
        //获取cookie
        String cookie = sharedPreferences.getString("cookie", "");
        Map<String, String> paramMap = new HashMap<>();
        // Fixed status filter sent with every page.
        paramMap.put("status", "3");
        paramMap.put("pageNum", page + "");
        paramMap.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        paramMap.put("terminalAccountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(getActivity())
                .postCookie(cookie, "/terminalDistribution/list", paramMap,
                        new UtilsOKHttp.OKCallback() {
                            @Override
                            public void onProcess(int process) {

                            }

                            @Override
                            public void onSuccess(String result) {
                                // The whole body is parsed as TerminalListBean before its code is
                                // checked.
                                TerminalListBean terminalListBean = new Gson().fromJson(result, TerminalListBean.class);
                                // Only code 200 fills the list. Any other code ends the refresh
                                // animation and shows the message; after a reload the list stays
                                // empty.
                                if (terminalListBean.getCode() == 200) {
                                    //更新列表
                                    for (TerminalListBean.DataBean s : terminalListBean.getData()) {
                                        mList.add(s);
                                    }
                                    newListSize = mList.size();
                                    // Rows appended by this page; the load-more listener reads
                                    // this value.
                                    addListSize = newListSize - oldListSize;
                                    if (refreshType) {
                                        // A reload replaces both the layout manager and the
                                        // adapter instead of notifying the old adapter.
                                        complete_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                                        //设置适配器
                                        mCompleteAdapter = new CompleteAdapter(getActivity(), mList);
                                        mCompleteAdapter.setOnItemClickLitener(new CompleteAdapter.OnItemClickLitener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                switch (view.getId()) {
                                                    case R.id.item_complete_root:
                                                        Intent intent = new Intent(getActivity(), BuildDetailsActivity.class);
                                                        // Passes the clicked record itself to
                                                        // BuildDetailsActivity under "order_info".
                                                        intent.putExtra("order_info", mList.get(position));
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }
                                        });
                                        // Touches are allowed again just before the new adapter is
                                        // attached.
                                        mIsRefreshing = false;
                                        complete_rv.setAdapter(mCompleteAdapter);
                                    } else {
                                        // New rows start after the old ones: with 27 rows, of
                                        // which 7 are new, positions 20 through 26 are inserted.
                                        mCompleteAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                                        mCompleteAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                                    }
                                    // Only a successful page advances the page counter.
                                    page = page + 1;
                                    refreshLayout.finishRefresh();//刷新完成
                                } else {
                                    mIsRefreshing = false;
                                    refreshLayout.finishRefresh();//刷新完成
                                    ToastUtils.showToastShort(getContext(), terminalListBean.getMsg());
                                }
                            }

                            @Override
                            public void onFail(String errMsg) {
                                // A failure stops the refresh animation and shows the message;
                                // after a reload the list stays empty.
                                mIsRefreshing = false;
                                refreshLayout.finishRefresh();//刷新完成
                                ToastUtils.showToastShort(getContext(), errMsg);
                            }

                            @Override
                            public void onSuccessHeader(String cookie) {

                            }
                        });
    }

}
