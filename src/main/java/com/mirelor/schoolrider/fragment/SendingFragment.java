/*
 * Shows the logged-in rider's order list with status "3", fetched page by page from
 * /distribution/list and narrowed by pickup-point and shop filters kept in the "RiderCookie"
 * SharedPreferences. onCreateView calls initView, which binds the views or sends the user to
 * login. A refresh, whether from a pull, a filter reset, a filter result or an EventBus message,
 * goes through loadData, which resets to page 1 and calls loadListData. Pulling up loads the next
 * page into the same list. The fields mList, page, refreshType, the size counters and
 * mIsRefreshing carry state between a request and its asynchronous response. Row buttons open
 * details, place calls, confirm delivery or show a QR image.
 */
package com.mirelor.schoolrider.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.ActCanteenListNew;
import com.mirelor.schoolrider.NewLoginActivity;
import com.mirelor.schoolrider.OrderDetailsActivity;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.adapter.SendingListAdapter;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendingFragment extends Fragment {
    private RecyclerView sending_rv;
    private View root;
    /**
     * Next page number to request. loadData sets it to 1, and each response with code 200 moves it
     * up by one.
     */
    private int page;
    /**
     * Size of mList before the current request. It is 0 on a refresh and the current size on an
     * append, so the response can work out how many rows it added.
     */
    private int oldListSize;
    private int newListSize;
    private SharedPreferences sharedPreferences;
    /**
     * True when the next response should replace the list and build a new adapter. False when it
     * should append rows to the existing adapter.
     */
    private boolean refreshType;
    private RefreshLayout refreshLayout_sending;
    private SendingListAdapter mSendingListAdapter;
    /**
     * While true, the list's touch listener swallows every touch. loadData sets it, and it is
     * cleared when a refresh response installs the adapter or a request fails.
     */
    private boolean mIsRefreshing;
    private TextView tvReset, tvCanteen, tvCanteenShop;
    private LinearLayout llCanteen;
    /**
     * Rows currently shown. The same list is passed to each new SendingListAdapter, and every
     * position lookup in the item click handler indexes into it.
     */
    private List<DistributionListBean.DataBean> mList;
    private CallDialog mCallDialog;
    /**
     * Rows added by the last successful response. onLoadMore compares it with Key.PAGE_SIZE to
     * decide whether another page can exist.
     */
    private int addListSize;
    /**
     * Receipt phone of the row whose call button was tapped most recently. The call dialog's first
     * button dials it later.
     */
    private String phone;
    private CheckDialog mCheckDialog;
    private List<String> canteenList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_sending, container, false);
        // This store holds accountId, cookie, schoolId and shopName, plus the sending_* filter
        // keys that this fragment writes and reads.
        sharedPreferences = getActivity().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        canteenList = new ArrayList<>();
        mList = new ArrayList<>();
        initView();
        // Not logged in: initView has sent the user to login and bound no views.
        if (refreshLayout_sending == null) {
            return root;
        }
        // autoRefresh starts the pull-to-refresh cycle. The listener registered below is what
        // turns a refresh into loadData, so the first load comes through this path.
        refreshLayout_sending.autoRefresh();
        refreshLayout_sending.resetNoMoreData();
        refreshLayout_sending.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshType = true;
                loadData();
                refreshLayout.resetNoMoreData();
            }
        });
        return root;
    }

    /**
     * A non-empty accountId counts as logged in. Only then are the filter row, reset button, list
     * and refresh layout bound.
     */
    private void initView() {
        if (!sharedPreferences.getString("accountId", "").equals("")) {
            tvCanteenShop = root.findViewById(R.id.tvCanteenShop);
            tvCanteen = root.findViewById(R.id.tvCanteen);
            llCanteen = root.findViewById(R.id.llCanteen);
            llCanteen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActCanteenListNew.class);
                    intent.putExtra("CanteenType", "sendingCondition1");
                    // Stored selections are comma-joined strings, split back into lists so the
                    // picker can preselect them. Empty keys are skipped because "".split(",")
                    // yields one empty element, which would pass a list of [""].
                    if (!StringUtils.isEmpty(sharedPreferences.getString("sending_mealPoint", ""))) {
                        intent.putExtra("listSelectedAddress", (Serializable) Arrays.asList(sharedPreferences.getString("sending_mealPoint", "").split(",")));
                    }
                    if (!StringUtils.isEmpty(sharedPreferences.getString("sending_ShopIdName", ""))) {
                        intent.putExtra("listSelectedStall", (Serializable) Arrays.asList(sharedPreferences.getString("sending_ShopIdName", "").split(",")));
                    }
                    if (!StringUtils.isEmpty(sharedPreferences.getString("sending_canteen", ""))) {
                        intent.putExtra("listSelectedCanteen", (Serializable) Arrays.asList(sharedPreferences.getString("sending_canteen", "").split(",")));
                    }
                    // Request code 115 is the value onActivityResult checks before reading the
                    // picker's extras.
                    startActivityForResult(intent, 115);
                }
            });
            // This shows the stored shop name until the first loadData overwrites the label with
            // the filter summary.
            if (!StringUtils.isEmpty(sharedPreferences.getString("shopName", ""))) {
                tvCanteen.setText(sharedPreferences.getString("shopName", ""));
            }
            tvReset = root.findViewById(R.id.tvReset);
            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each key is removed and committed synchronously before autoRefresh, so the
                    // reload that follows reads no filter and requests the unfiltered list.
                    sharedPreferences.edit().remove("sending_ShopIdName").commit();
                    sharedPreferences.edit().remove("sending_ShopIdList").commit();
                    sharedPreferences.edit().remove("sending_mealPoint").commit();
                    sharedPreferences.edit().remove("sending_canteen").commit();
                    refreshLayout_sending.autoRefresh();
                    tvCanteen.setText("按取餐点店铺筛选订单 >");
                }
            });
            sending_rv = root.findViewById(R.id.sending_rv);
            // Returning true consumes the touch, so the user cannot scroll or tap rows while mList
            // is being cleared and the adapter rebuilt.
            sending_rv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mIsRefreshing) {
                        return true;
                    }
                    return false;
                }
            });
            // Bound last. onCreateView treats a null here as the logged-out case.
            refreshLayout_sending = root.findViewById(R.id.refreshLayout_sending);
        } else {
            // finishAffinity closes the host activity and the activities below it in the task, so
            // Back cannot return to this screen without logging in.
            startActivity(new Intent(getActivity(), NewLoginActivity.class));
            getActivity().finishAffinity();
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the EventBus subscription to the
        // fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread because loadData changes views. Either message reloads the list
     * from page 1 with the current filters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap messageWrap) {
        if (messageWrap.message.equals("update_order_sending") || messageWrap.message.equals("update_order_sending_search")) {
            loadData();
        }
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

    /**
     * Updates the filter summary labels from the stored filters, then starts a fresh page-1 load
     * and installs the load-more handler. For a stored pickup-point value such as "[A, B, C]", the
     * brackets are stripped to "A, B, C", which splits into 3 parts, so the label reads " 3"
     * followed by the pickup-point suffix.
     */
    private void loadData() {
        // This branch is taken when both filters are empty once their brackets are stripped, for
        // example "[]" becomes "". The shop label is then hidden and the default prompt is
        // restored.
        if (StringUtils.isEmpty(sharedPreferences.getString("sending_ShopIdList", "").replaceAll("\\[", "").replaceAll("\\]", "").trim()) && StringUtils.isEmpty(sharedPreferences.getString("sending_mealPoint", "").replaceAll("\\[", "").replaceAll("\\]", "").trim())) {
            tvCanteenShop.setVisibility(View.GONE);
            tvCanteen.setText("按取餐点店铺筛选订单 >");
        } else {
            // The pickup-point label is hidden first and shown again only when that filter has
            // entries. The shop label below follows the same pattern.
            tvCanteen.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(sharedPreferences.getString("sending_mealPoint", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", ""))) {
                tvCanteen.setText(" " + sharedPreferences.getString("sending_mealPoint", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", "").split(",").length + "个取餐点");
                tvCanteen.setVisibility(View.VISIBLE);
            }
            tvCanteenShop.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(sharedPreferences.getString("sending_ShopIdList", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", ""))) {
                tvCanteenShop.setText(" " + sharedPreferences.getString("sending_ShopIdList", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\[\\]", "").split(",").length + "个店铺");
                tvCanteenShop.setVisibility(View.VISIBLE);
            }
        }
        refreshLayout_sending.setEnableAutoLoadMore(true);
        refreshLayout_sending.setEnableRefresh(true);
        refreshType = true;
        // Set before the request so list touches are blocked until the response rebuilds the
        // adapter or reports an error.
        mIsRefreshing = true;
        //开始加载数据（1是页码值）
        page = 1;
        loadListData();
        refreshLayout_sending.resetNoMoreData();
        // The listener is set again on every loadData call. Each pull-up switches to append mode,
        // so the response adds rows instead of replacing them.
        refreshLayout_sending.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshType = false;
                // If the last response added fewer rows than a full page, the server has no more.
                // For example, if Key.PAGE_SIZE is 10 and a page adds 7 rows, 7 < 10, so the
                // pull-up ends with no more data and no request is made.
                if (addListSize < Key.PAGE_SIZE) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // Requests the page number already advanced by the previous success. The
                    // load-more indicator is finished right away, before that response arrives.
                    loadListData();
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Builds the request for the current page and filters, then hands the parsed rows to the list.
     * On a refresh, mList is emptied and the adapter notified first, so old rows disappear before
     * the request goes out.
     */
    private void loadListData() {
        Log.i("tyyd", "SendingFragment");
        if (refreshType && mList != null) {
            mList.clear();
            if (mSendingListAdapter != null) mSendingListAdapter.notifyDataSetChanged();
            oldListSize = 0;
        } else {
            oldListSize = mList.size();
        }
        HashMap map = new HashMap();
        if (!StringUtils.isEmpty(sharedPreferences.getString("sending_ShopIdList", "")) || !StringUtils.isEmpty(sharedPreferences.getString("sending_mealPoint", ""))) {
            // Filters are stored as bracketed lists. Spaces are removed and the first and last
            // characters cut off, so "[12, 34]" becomes "[12,34]" and then "12,34". Once either
            // filter is non-empty, both keys are processed this way.
            map.put("shopId", sharedPreferences.getString("sending_ShopIdList", "").replaceAll(" ", "").substring(1, sharedPreferences.getString("sending_ShopIdList", "").replaceAll(" ", "").length() - 1).trim());
            map.put("mealPoint", sharedPreferences.getString("sending_mealPoint", "").replaceAll(" ", "").substring(1, sharedPreferences.getString("sending_mealPoint", "").replaceAll(" ", "").length() - 1).trim());
        }
        map.put("pageNum", page + "");
        map.put("pageSize", String.valueOf(Key.PAGE_SIZE));
        // Every request asks for status "3" for this rider and school, together with the page
        // number and page size.
        map.put("status", "3");
        map.put("riderAccountId", sharedPreferences.getString("accountId", ""));
        map.put("schoolId", sharedPreferences.getString("schoolId", ""));
        // A response with code 200 puts its rows into mList. Any other code, like a failure, stops
        // the refresh indicator and shows the message.
        UtilsOKHttp.getInstance(getActivity()).postCookie(sharedPreferences.getString("cookie", ""), "/distribution/list", map, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                DistributionListBean distributionListBean = new Gson().fromJson(json, DistributionListBean.class);
                if (distributionListBean.getCode() == 200) {
                    // Rows are appended in the order the server returns them.
                    for (DistributionListBean.DataBean dataBean : distributionListBean.getData()) {
                        mList.add(dataBean);
                    }
                    // Example: with 10 rows already shown and 10 returned, newListSize is 20 and
                    // addListSize is 10.
                    newListSize = mList.size();
                    addListSize = newListSize - oldListSize;
                    if (refreshType) {
                        // On a refresh, a new layout manager and a new adapter are built over
                        // mList each time, and the click handler below is attached to that
                        // adapter.
                        sending_rv.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        mSendingListAdapter = new SendingListAdapter(getActivity(), mList);
                        mSendingListAdapter.setOnItemClickListener(new SendingListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, final int position) {
                                RequestOptions options;
                                switch (v.getId()) {
                                    // Opens the details screen with the tapped row's bean passed
                                    // as the Serializable extra "order_info".
                                    case R.id.shop_order_root:
                                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                                        intent.putExtra("order_info", (Serializable) mList.get(position));
                                        startActivity(intent);
                                        break;
                                    case R.id.contact_user_btn:
                                        //调用打电话方法，带有bean
                                        if (mList.get(position).getOrder().getOrderReceiptInfoList() != null && mList.get(position).getOrder().getOrderReceiptInfoList().size() >= 1) {
                                            // The receipt phone comes from the first entry of
                                            // orderReceiptInfoList when that list has entries.
                                            // Otherwise it comes from the first entry of
                                            // mealOrderReceiptInfoList.
                                            phone = mList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone();
                                        } else {
                                            phone = mList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone();
                                        }
                                        // When the order carries its own non-empty phone that
                                        // differs from the receipt phone, a dialog offers both
                                        // numbers. When the two match, or the order phone is
                                        // empty, the receipt phone is dialed directly.
                                        if (!StringUtils.isEmpty(mList.get(position).getOrder().getPhone()) && !mList.get(position).getOrder().getPhone().equals(phone)) {
                                            mCallDialog = new CallDialog(getActivity(), new CallDialog.CallDialogListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switch (v.getId()) {
                                                        case R.id.dialog_call1:
                                                            // Dials the receipt phone stored in the phone field
                                                            // when the row was tapped.
                                                            Utils.callPhone(getContext(), phone);
                                                            break;
                                                        case R.id.dialog_call2:
                                                            // Dials the order's own phone, falling back to the
                                                            // receipt phone if the order phone is empty.
                                                            if (!StringUtils.isEmpty(mList.get(position).getOrder().getPhone())) {
                                                                Utils.callPhone(getContext(), mList.get(position).getOrder().getPhone());
                                                            } else {
                                                                Utils.callPhone(getContext(), phone);
                                                            }
                                                            break;
                                                        case R.id.dialog_close:
                                                            mCallDialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                            mCallDialog.show();
                                        } else {
                                            Utils.callPhone(getContext(), phone);
                                        }
                                        break;
                                    case R.id.confirm_take_btn:
                                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                                        final DistributionListBean.DataBean order = mList.get(position);
                                        // The dialog asks whether the order has been delivered.
                                        // Making it non-cancelable means only the Cancel or
                                        // Confirm buttons can close it.
                                        mCheckDialog = new CheckDialog(getActivity(), 0, 0, R.style.DialogTheme, "确认已送达？",
                                                new CheckDialog.DeleteDialogListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        switch (v.getId()) {
                                                            case R.id.tvCancel:
                                                                //取消
                                                                mCheckDialog.dismiss();
                                                                break;
                                                            case R.id.tvConfirm:
                                                                String cookie = sharedPreferences.getString("cookie", "");
                                                                HashMap<String, String> map = new HashMap<>();
                                                                // The request identifies the delivery by the
                                                                // captured order's distributionId and the rider's
                                                                // accountId.
                                                                map.put("distributionId", order.getDistributionId());
                                                                map.put("accountId", sharedPreferences.getString("accountId", ""));
                                                                UtilsOKHttp.getInstance(getActivity()).postCookie(cookie, "/distribution/riderSureArrive", map, new UtilsOKHttp.OKCallback() {
                                                                    @Override
                                                                    public void onSuccessHeader(String headerString) {

                                                                    }

                                                                    @Override
                                                                    public void onSuccess(String result) {
                                                                        // The result is parsed as generic JSON and only the
                                                                        // code and msg fields are read.
                                                                        JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
                                                                        if (obj.get("code").getAsInt() == 200) {
                                                                            Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                                                                            // The row is looked up again because the list may
                                                                            // have been reloaded or shifted since the tap. If
                                                                            // the order is no longer present, index is -1 and
                                                                            // nothing is removed.
                                                                            int index = mList.indexOf(order);
                                                                            if (index >= 0) {
                                                                                mList.remove(index);
                                                                                mSendingListAdapter.notifyItemRemoved(index);
                                                                                mSendingListAdapter.notifyItemChanged(index);
                                                                            }
                                                                            mSendingListAdapter.notifyDataSetChanged();
                                                                        } else {
                                                                            Toast.makeText(getActivity(), obj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFail(String result) {

                                                                    }

                                                                    @Override
                                                                    public void onProcess(int rate) {

                                                                    }
                                                                });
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
                                    case R.id.code_btn_iv:
                                        // The logo is shown while the QR image loads and whenever
                                        // loading fails.
                                        options = new RequestOptions()
                                                .placeholder(R.mipmap.logo)
                                                .error(R.mipmap.logo);
                                        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
                                        dialog.setContentView(R.layout.dialog_image);
                                        ImageView iv = dialog.findViewById(R.id.iv_dialog_image);
                                        try {
                                            // A malformed qrcodeurl throws before Glide is called.
                                            // The dialog still opens, but no image is loaded into
                                            // it.
                                            Glide.with(getActivity()).load(new URL(mList.get(position).getQrcodeurl())).apply(options).into(iv);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(true);
                                        //获取dialog的窗口对象
                                        Window window = dialog.getWindow();
                                        WindowManager.LayoutParams lp = window.getAttributes();
                                        // Moves the dialog window by 40 along y, relative to its
                                        // gravity position, and leaves x unchanged.
                                        lp.x = 0;
                                        lp.y = 40;
                                        dialog.onWindowAttributesChanged(lp);
                                        break;
                                }
                            }
                        });
                        // Cleared before the adapter is set, so touches work again once the new
                        // rows are attached.
                        mIsRefreshing = false;
                        sending_rv.setAdapter(mSendingListAdapter);
                    } else {
                        // Notifies only the appended range. Example: with 20 rows after adding 10,
                        // the range starts at 10 and covers 10 items.
                        mSendingListAdapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                        mSendingListAdapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                    }
                    // The page advances only when code is 200, so a failed or rejected page is
                    // requested again with the same number next time.
                    page = page + 1;
                    // Called on both the refresh and append paths, so the refresh indicator is
                    // stopped whichever mode produced this response.
                    refreshLayout_sending.finishRefresh();
                } else {
                    // Any non-200 code re-enables touches, stops the indicator and shows the
                    // server's msg. mList is left as it was before the request.
                    mIsRefreshing = false;
                    refreshLayout_sending.finishRefresh();
                    ToastUtils.showToastShort(getContext(), distributionListBean.getMsg());
                }
            }

            @Override
            public void onSuccessHeader(String json) {

            }

            @Override
            public void onFail(String result) {
                // A request failure also re-enables touches and stops the indicator, and the
                // failure text is shown to the user.
                mIsRefreshing = false;
                refreshLayout_sending.finishRefresh();
                ToastUtils.showToastShort(getContext(), result);
            }

            @Override
            public void onProcess(int rate) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 115 matches the request started from the canteen filter row.
        if (resultCode == Activity.RESULT_OK && requestCode == 115) {
            sharedPreferences.edit().putString("sending_ShopIdName", data.getStringExtra("ShopIdName")).commit();
            sharedPreferences.edit().putString("sending_ShopIdList", data.getStringExtra("ShopIdList")).commit();
            sharedPreferences.edit().putString("sending_mealPoint", data.getStringExtra("mealPoint")).commit();
            sharedPreferences.edit().putString("sending_canteen", data.getStringExtra("canteen")).commit();
            refreshLayout_sending.autoRefresh();
        }
    }
}
