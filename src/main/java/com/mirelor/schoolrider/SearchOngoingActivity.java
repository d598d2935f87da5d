/*
 * Lets a rider look up orders by phone number or order number and act on the rows found. The
 * search button picks one of three loaders from the stored account type. Each loader posts the
 * query with the stored cookie, parses the answer with Gson into list fields, sets which radio
 * tabs are visible, and shows one tab by building a fresh adapter over its list. Switching tabs
 * through the radio group calls the same show methods, so a tab shows the list filled by the
 * latest search of its kind. Row taps open a details screen, place a call, or, after a confirm
 * dialog, post a status change and remove the row on success; most of these also post an EventBus
 * message. Cookie, school, account and mode values all come from the "RiderCookie" preferences.
 */
package com.mirelor.schoolrider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.adapter.CompleteAdapter;
import com.mirelor.schoolrider.adapter.NewTaskAdapter;
import com.mirelor.schoolrider.adapter.SendingListAdapter;
import com.mirelor.schoolrider.adapter.SplitNewTaskAdapter;
import com.mirelor.schoolrider.adapter.WaitSendAdapter;
import com.mirelor.schoolrider.adapter.WaitTakeAdapter;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.CallDialog;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.myui.MyLinearLayoutManager;
import com.mirelor.schoolrider.myui.WaitDialog;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.Utils;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one list and one adapter per tab. The click listeners read the list fields at tap time,
 * not the list objects the adapters were built with, so replacing a list field changes what a
 * later tap indexes.
 */
public class SearchOngoingActivity extends BaseActivity {

    /**
     * Search input. Each loader reads its trimmed text to choose between the orderNumber and phone
     * query keys.
     */
    private EditText edt;
    private WaitDialog mWaitDialog;
    private RecyclerView rvSearch;
    private TextView tvEmpty;
    private ImageView ivEmpty;
    private ImageView ivSearchBack;
    /**
     * The first three tabs are filled by loadData, and the new-task tab also by loadSplitData; the
     * last two are filled by loadTerminalData. Each loader sets the visibility only of its own
     * tabs.
     */
    private RadioButton rbNewTask, rbWaitTake, rbSending, rbWaitSend, rbComplete;
    private RadioGroup rgSearch;
    /**
     * Read once in onCreate. "2" selects the split search and "0" the terminal search; any other
     * value, including the empty default when the preference is missing, selects the distribution
     * search.
     */
    private String accountType;
    /**
     * Shared by every tab's confirm action. The dialog's own listener dismisses it through this
     * field, so the field must point at the dialog being shown.
     */
    private CheckDialog mCheckDialog;
    private SplitNewTaskAdapter mSplitNewTaskAdapter;
    private WaitTakeAdapter mWaitTakeAdapter;
    private NewTaskAdapter mNewTaskAdapter;
    private SendingListAdapter mSendingListAdapter;
    private WaitSendAdapter mWaitSendAdapter;
    private CompleteAdapter mCompleteAdapter;
    /**
     * Filled only by loadSplitData and null until a split search succeeds.
     */
    private List<SplitDistributionListBean.DataBean> splitList;
    /**
     * Status-1 rows from loadData, kept here only when distributionMode is not 2.
     */
    private List<DistributionListBean.DataBean> newTaskList;
    /**
     * Status-1 rows when distributionMode is 2, plus status-2 rows whose rider is the logged-in
     * account.
     */
    private List<DistributionListBean.DataBean> waitTakeList;
    /**
     * Status-3 rows whose rider is the logged-in account.
     */
    private List<DistributionListBean.DataBean> sendingList;
    /**
     * Terminal rows with status 2. The list is replaced on every terminal search answer.
     */
    private List<TerminalListBean.DataBean> terminalWaitSendList;
    /**
     * Terminal rows with status 3, read by showComplete.
     */
    private List<TerminalListBean.DataBean> terminalCompleteList;
    private BorderLabelTextView tvSearch;
    /**
     * The "RiderCookie" preferences file. This class reads cookie, schoolId, accountId,
     * accountType and distributionMode from it and writes nothing.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Receipt phone chosen by the latest contact tap in the wait-take or sending tab. It is kept
     * in a field so the call dialog's listener can read it after the tap handler returns.
     */
    private String phone;
    private CallDialog mCallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before accountType is read and before any loader can run. Every request in this
        // class takes its cookie from here.
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_search_ongoing);
        // One wait dialog serves all three loaders. It is shown only once a request is about to be
        // sent, and each success or failure branch dismisses it.
        mWaitDialog = new WaitDialog(this);
        // Read only here, so a change to the stored value takes effect only when the activity is
        // created again.
        accountType = sharedPreferences.getString("accountType", "");

        initView();
    }

    private void initView() {
        ivEmpty = findViewById(R.id.ivEmpty);
        tvEmpty = findViewById(R.id.tvEmpty);
        edt = findViewById(R.id.edt);
        rvSearch = findViewById(R.id.rvSearch);

        tvSearch = findViewById(R.id.tvSearch);
        // Dispatches on accountType. For example, "0" runs loadTerminalData; "2" runs
        // loadSplitData; "1" or an empty value falls through to loadData.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountType.equals("2")){
                    loadSplitData();
                }else {
                    if (accountType.equals("0")) {
                        loadTerminalData();
                    } else {
                        loadData();
                    }
                }
            }
        });

        ivSearchBack = findViewById(R.id.ivSearchBack);
        ivSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the search screen through the normal back handling.
                onBackPressed();
            }
        });

        rbNewTask=findViewById(R.id.rbNewTask);
        rbWaitTake=findViewById(R.id.rbWaitTake);
        rbSending=findViewById(R.id.rbSending);
        rgSearch = findViewById(R.id.rgSearch);
        rbWaitSend=findViewById(R.id.rbWaitSend);
        rbComplete=findViewById(R.id.rbComplete);
        // Fires only when the checked button changes, including changes made by setChecked inside
        // the loaders. Each case rebuilds that tab's adapter from the list field as it stands at
        // that moment.
        rgSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.rbWaitTake:
                        showWaitTake();
                        break;
                    case R.id.rbNewTask:
                        // In split mode the new-task rows live in splitList, and loadSplitData
                        // installs the split adapter itself. Calling showNewTask here would
                        // replace that adapter with one over newTaskList.
                        if (!accountType.equals("2")){
                            showNewTask();
                        }
                        break;
                    case R.id.rbWaitSend:
                        showWaitSend();
                        break;
                    case R.id.rbSending:
                        showSending();
                        break;
                    case R.id.rbComplete:
                        showComplete();
                        break;

                }
            }
        });
        // Focus is requested first so the keyboard attaches to the search field. showSoftInput is
        // commonly ignored before the window has focus, so the call is posted 100 ms later instead
        // of running inside onCreate.
        edt.requestFocus();
        edt.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edt, 0);
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Distribution search for the stored school. Only page 1 with up to 200 rows is requested, so
     * matches past the first 200 are never shown. Empty input sends no request and only shows a
     * toast.
     */
    private void loadData(){
        String url = "/distribution/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("schoolId", sharedPreferences.getString("schoolId",""));
        // The trimmed text decides the key. An 11-character input is sent as phone; a 16-character
        // input is sent as orderNumber, since only lengths above 11 count as order numbers.
        if (!StringUtils.isEmpty(edt.getText().toString().trim())){
            if (edt.getText().toString().trim().length()>11){
                map.put("orderNumber",edt.getText().toString().trim());
            }else{
                map.put("phone",edt.getText().toString().trim());
            }
            // Shown only after the input check passes, so an empty search never leaves the wait
            // dialog open.
            mWaitDialog.show();
            UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
            // The header and progress callbacks are left empty; only onSuccess and onFail act on
            // the answer.
            utilsOKHttp.postCookie(sharedPreferences.getString("cookie",""), url, map,new UtilsOKHttp.OKCallback() {
                @Override
                public void onSuccessHeader(String header) {

                }

                @Override
                public void onProcess(int process) {

                }

                @Override
                public void onSuccess(String json) {
                    DistributionListBean bean=new Gson().fromJson(json, DistributionListBean.class);
                    // Success is judged by the code field in the parsed body, not by the
                    // transport. Any other code hides the list and shows the empty picture and
                    // text, leaving the tabs and lists as they were.
                    if (bean.getCode() == 200) {
                        tvEmpty.setVisibility(View.GONE);
                        ivEmpty.setVisibility(View.GONE);
                        rvSearch.setVisibility(View.VISIBLE);
                        // Fresh lists on every successful answer, so rows from an earlier search
                        // never mix with the new ones.
                        newTaskList = new ArrayList<>();
                        waitTakeList =new ArrayList<>();
                        sendingList =new ArrayList<>();
                        // Only statuses 1, 2 and 3 are placed in a list. A row with any other
                        // status is dropped from this screen.
                        for (DistributionListBean.DataBean orderListBean : bean.getData()) {
                            if (orderListBean.getStatus() == 1) {
                                //配送模式为2时，将待接单订单加到待取餐列表中
                                if (sharedPreferences.getInt("distributionMode",1)==2){
                                    waitTakeList.add(orderListBean);
                                }else {
                                    //否则将待接单订单添加到新任务列表中
                                    newTaskList.add(orderListBean);
                                }
                            } else if (orderListBean.getStatus() == 2) {
                                // Status-2 and status-3 rows count only when their rider account
                                // equals the stored accountId. A row taken by another rider is
                                // skipped even if it matches the search.
                                if (orderListBean.getRiderAccountId().equals(sharedPreferences.getString("accountId",""))) {
                                    //待取餐
                                    waitTakeList.add(orderListBean);
                                }

                            } else if (orderListBean.getStatus() == 3) {
                                if (orderListBean.getRiderAccountId().equals(sharedPreferences.getString("accountId",""))) {
                                    //配送中
                                    sendingList.add(orderListBean);
                                }

                            }
                        }
                        // Each search shows exactly the tabs its lists fill, so a tab left by an
                        // earlier search is hidden when its list is now empty. The chain below
                        // checks the first visible tab in this order: new task, wait-take,
                        // sending; with none, the empty sending list replaces the earlier rows.
                        rbNewTask.setVisibility(newTaskList.size() > 0 ? View.VISIBLE : View.GONE);
                        rbWaitTake.setVisibility(waitTakeList.size() > 0 ? View.VISIBLE : View.GONE);
                        rbSending.setVisibility(sendingList.size() > 0 ? View.VISIBLE : View.GONE);
                        // For new task, the show call runs first and then setChecked. If the tab
                        // was not already checked, the listener shows it a second time; if it was,
                        // the explicit call is what rebuilds the list. The wait-take branch checks
                        // first, so its listener call plus the explicit one can also build the
                        // adapter twice.
                        if (rbNewTask.getVisibility()==View.VISIBLE){
                            showNewTask();
                            rbNewTask.setChecked(true);
                        }else if (rbWaitTake.getVisibility()==View.VISIBLE){
                            rbWaitTake.setChecked(true);
                            showWaitTake();
                        }else {
                            // Reached when all three lists are empty. rbSending is then checked
                            // while hidden, and its empty list is shown.
                            rbSending.setChecked(true);
                            showSending();
                        }
                        mWaitDialog.dismiss();
                    } else {
                        // The lists and tab visibility from the previous search are kept; only the
                        // list view is hidden.
                        rvSearch.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                        ivEmpty.setVisibility(View.VISIBLE);
                        mWaitDialog.dismiss();
                    }
                }
                @Override
                public void onFail(String err) {
                    // The rows and tabs from the previous search stay on screen; the failure text
                    // is not shown here.
                    mWaitDialog.dismiss();
                }
            });
        }else {
            // No request is made. The toast asks for search input.
            ToastUtils.showToastShort(SearchOngoingActivity.this,"请输入查询条件");
        }
    }

    /**
     * Split-distribution search, always sending status "1" along with page 1, up to 200 rows, and
     * the school. The rows are shown under the new-task tab through the split adapter built here,
     * because the radio listener skips showNewTask in split mode.
     */
    private void loadSplitData(){
        String url = "/splitDistribution/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("status", "1");
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("schoolId", sharedPreferences.getString("schoolId",""));
        if (!StringUtils.isEmpty(edt.getText().toString().trim())){
            // Same key rule as loadData: trimmed input longer than 11 characters is sent as
            // orderNumber, anything shorter as phone.
            if (edt.getText().toString().trim().length()>11){
                map.put("orderNumber",edt.getText().toString().trim());
            }else{
                map.put("phone",edt.getText().toString().trim());
            }
            mWaitDialog.show();
            UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
            utilsOKHttp.postCookie(sharedPreferences.getString("cookie",""), url, map,new UtilsOKHttp.OKCallback() {
                @Override
                public void onSuccessHeader(String header) {

                }

                @Override
                public void onProcess(int process) {

                }

                @Override
                public void onSuccess(String json) {
                    SplitDistributionListBean bean=new Gson().fromJson(json, SplitDistributionListBean.class);
                    if (bean.getCode() == 200){
                        tvEmpty.setVisibility(View.GONE);
                        ivEmpty.setVisibility(View.GONE);
                        rvSearch.setVisibility(View.VISIBLE);
                        // Every returned row is copied, with no status or rider filtering on this
                        // side, since status is already sent in the request.
                        splitList =new ArrayList<>();
                        for (SplitDistributionListBean.DataBean orderListBean : bean.getData()) {
                            splitList.add(orderListBean);
                        }
                        mWaitDialog.dismiss();
                        if (splitList != null && splitList.size() > 0) {
                            rbNewTask.setVisibility(View.VISIBLE);
                            // Checking the tab fires the radio listener, but its split-mode guard
                            // skips showNewTask, so the adapter built below is what the tab shows.
                            rbNewTask.setChecked(true);
                        }
                        // The adapter is rebuilt only while the new-task tab is visible, and a
                        // fresh layout manager is set each time.
                        if (rbNewTask.getVisibility() == View.VISIBLE){
                            rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchOngoingActivity.this, RecyclerView.VERTICAL, false));
                            mSplitNewTaskAdapter = new SplitNewTaskAdapter(SearchOngoingActivity.this, splitList);
                            mSplitNewTaskAdapter.setOnItemClickLitener(new SplitNewTaskAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    switch (view.getId()) {
                                        // Calls the merchant's phone only when it is non-empty;
                                        // otherwise the tap does nothing.
                                        case R.id.new_task_call_btn:
                                            if (!StringUtils.isEmpty(splitList.get(position).getOrder().getMerchantAccount().getPhone())) {
                                                Utils.callPhone(SearchOngoingActivity.this, splitList.get(position).getOrder().getMerchantAccount().getPhone());
                                            }
                                            break;
                                        case R.id.new_task_root:
                                            // Opens the split details screen with the whole row as
                                            // the "order_info" extra, so its bean must stay
                                            // Serializable.
                                            Intent intent=new Intent(SearchOngoingActivity.this,SplitOrderDetailsActivity.class);
                                            intent.putExtra("order_info",(Serializable) splitList.get(position));
                                            startActivity(intent);
                                            break;
                                        case R.id.new_task_confirm_accept_btn:
                                            // The row's order as tapped: the rows may shift before the dialog is confirmed.
                                            final SplitDistributionListBean.DataBean order = splitList.get(position);
                                            // Confirms the split pickup. The meaning of the two
                                            // zero arguments lies in CheckDialog and is not shown
                                            // here.
                                            mCheckDialog = new CheckDialog(SearchOngoingActivity.this, 0, 0, R.style.DialogTheme, "确认取餐吗？", new CheckDialog.DeleteDialogListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switch (v.getId()){
                                                        case R.id.tvCancel:
                                                            mCheckDialog.dismiss();
                                                            break;
                                                        case R.id.tvConfirm:
                                                            // The cookie is read again at confirm time rather
                                                            // than reusing the value from the search.
                                                            String cookie = sharedPreferences.getString("cookie", "");
                                                            String url="/splitDistribution/splitAcceptOrder";
                                                            HashMap<String,String>map=new HashMap<>();
                                                            // Uses the order captured at tap time, together with
                                                            // the stored accountId.
                                                            map.put("splitDistributionId", order.getSplitDistributionId());
                                                            map.put("accountId", sharedPreferences.getString("accountId", ""));
                                                            UtilsOKHttp utilsOKHttp=UtilsOKHttp.getInstance(SearchOngoingActivity.this);
                                                            utilsOKHttp.postCookie(cookie, url, map, new UtilsOKHttp.OKCallback() {
                                                                @Override
                                                                public void onSuccessHeader(String header) {

                                                                }

                                                                @Override
                                                                public void onProcess(int process) {

                                                                }

                                                                @Override
                                                                public void onSuccess(String json) {
                                                                    JsonObject jsonObject=new JsonParser().parse(json).getAsJsonObject();
                                                                    if (jsonObject.get("code").getAsInt()==200){
                                                                        // Posts "update_order_take_search" on the default
                                                                        // EventBus so any subscriber can refresh its own
                                                                        // order lists.
                                                                        EventBus.getDefault().post(MessageWrap.getInstance("update_order_take_search"));
                                                                        Toast.makeText(SearchOngoingActivity.this, "接单成功", Toast.LENGTH_SHORT).show();
                                                                        // The order is removed where it is now, as an earlier
                                                                        // answer may have shifted the rows; a search since then
                                                                        // has replaced the list.
                                                                        int index = splitList.indexOf(order);
                                                                        if (index >= 0) {
                                                                            splitList.remove(index);
                                                                            // After removing the row at index, the adapter is
                                                                            // told of the removal and then of a change at the
                                                                            // same index, which now holds the next row. A full
                                                                            // refresh follows.
                                                                            mSplitNewTaskAdapter.notifyItemRemoved(index);
                                                                            mSplitNewTaskAdapter.notifyItemChanged(index);
                                                                        }
                                                                        mSplitNewTaskAdapter.notifyDataSetChanged();
                                                                    }else {
                                                                        // A non-200 answer shows the server's msg text and
                                                                        // leaves the row in place.
                                                                        Toast.makeText(SearchOngoingActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFail(String err) {

                                                                }
                                                            });
                                                            // The dialog closes as soon as the request is sent.
                                                            // The row stays until a success answer removes it.
                                                            mCheckDialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                            // Back key and outside taps do not close it; only the
                                            // cancel or confirm button does.
                                            mCheckDialog.setCancelable(false);
                                            mCheckDialog.show();
                                            break;
                                    }
                                }
                            });
                            rvSearch.setAdapter(mSplitNewTaskAdapter);
                        }
                    }else{
                        mWaitDialog.dismiss();
                        tvEmpty.setVisibility(View.VISIBLE);
                        ivEmpty.setVisibility(View.VISIBLE);
                        rvSearch.setVisibility(View.GONE);
                        // A non-200 answer also shows the server's msg text as a toast.
                        ToastUtils.showToastShort(SearchOngoingActivity.this,bean.getMsg());
                    }
                }

                @Override
                public void onFail(String err) {
                    mWaitDialog.dismiss();
                }
            });
        }else {
            ToastUtils.showToastShort(SearchOngoingActivity.this,"请输入查询条件");
        }
    }

    /**
     * Terminal search. Instead of schoolId it sends the stored accountId as terminalAccountId, and
     * it asks for page 1 with up to 200 rows.
     */
    private void loadTerminalData(){
        String url="/terminalDistribution/list";
        HashMap<String, String>map=new HashMap<>();
        if (!StringUtils.isEmpty(edt.getText().toString().trim())){
            if (edt.getText().toString().trim().length()>11){
                map.put("orderNumber",edt.getText().toString().trim());
            }else{
                map.put("phone",edt.getText().toString().trim());
            }
            // Here the wait dialog is shown before the paging and account keys are added. The
            // request still goes out only after all keys are set.
            mWaitDialog.show();
            map.put("pageNum", "1");
            map.put("pageSize", "200");
            map.put("terminalAccountId", sharedPreferences.getString("accountId", ""));
            UtilsOKHttp utilsOKHttp=UtilsOKHttp.getInstance(SearchOngoingActivity.this);
            utilsOKHttp.postCookie(sharedPreferences.getString("cookie", ""), url, map, new UtilsOKHttp.OKCallback() {
                @Override
                public void onSuccessHeader(String header) {

                }

                @Override
                public void onProcess(int process) {

                }

                @Override
                public void onSuccess(String json) {
                    TerminalListBean bean=new Gson().fromJson(json, TerminalListBean.class);
                    // Both lists are replaced before the code is checked, so they are empty after
                    // a non-200 answer.
                    terminalWaitSendList =new ArrayList<>();
                    terminalCompleteList =new ArrayList<>();
                    if (bean.getCode()==200){
                        mWaitDialog.dismiss();
                        tvEmpty.setVisibility(View.GONE);
                        ivEmpty.setVisibility(View.GONE);
                        rvSearch.setVisibility(View.VISIBLE);
                        for (TerminalListBean.DataBean dataBean : bean.getData()) {
                            // Status 2 goes to wait-send and status 3 to completed; any other
                            // status is dropped.
                            if (dataBean.getStatus() == 2) {
                                terminalWaitSendList.add(dataBean);
                            } else if (dataBean.getStatus() == 3) {
                                terminalCompleteList.add(dataBean);
                            }
                        }
                        rbWaitSend.setVisibility(terminalWaitSendList.size() > 0 ? View.VISIBLE : View.GONE);
                        rbComplete.setVisibility(terminalCompleteList.size() > 0 ? View.VISIBLE : View.GONE);
                        // Wait-send is preferred over completed when both have rows, and with
                        // neither the empty completed list replaces the earlier rows. As in
                        // loadData, show runs before setChecked because the listener fires only on
                        // a change of check state.
                        if (rbWaitSend.getVisibility() == View.VISIBLE) {
                            // Shows first and then checks, like the new-task branch of loadData. A
                            // tab change through setChecked makes the listener show the same list
                            // again.
                            showWaitSend();
                            rbWaitSend.setChecked(true);
                        } else {
                            showComplete();
                            rbComplete.setChecked(true);
                        }

                    }else{
                        mWaitDialog.dismiss();
                        tvEmpty.setVisibility(View.VISIBLE);
                        ivEmpty.setVisibility(View.VISIBLE);
                        rvSearch.setVisibility(View.GONE);
                        ToastUtils.showToastShort(SearchOngoingActivity.this,bean.getMsg());
                    }
                }

                @Override
                public void onFail(String err) {
                    mWaitDialog.dismiss();
                    // Unlike the other two loaders, a failure here shows the error text as a
                    // toast.
                    ToastUtils.showToastShort(SearchOngoingActivity.this,err);
                }
            });
        }else {
            ToastUtils.showToastShort(SearchOngoingActivity.this,"请输入查询条件");
        }
    }

    //新任务
    private void showNewTask() {
        // Builds the new-task tab from newTaskList as last filled by loadData. A new adapter and
        // layout manager are created on every call, so scroll position resets.
        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchOngoingActivity.this, RecyclerView.VERTICAL, false));
        mNewTaskAdapter = new NewTaskAdapter(SearchOngoingActivity.this, newTaskList);
        mNewTaskAdapter.setOnItemClickLitener(new NewTaskAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.new_task_call_btn:
                        // Calls the merchant's phone only when it is non-empty.
                        if (!StringUtils.isEmpty(newTaskList.get(position).getOrder().getMerchantAccount().getPhone())) {
                            Utils.callPhone(SearchOngoingActivity.this, newTaskList.get(position).getOrder().getMerchantAccount().getPhone());
                        }
                        break;
                    case R.id.new_task_root:
                        // Opens the order details with the row as the "order_info" extra.
                        Intent intent = new Intent(SearchOngoingActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("order_info", (Serializable) newTaskList.get(position));
                        startActivity(intent);
                        break;
                    case R.id.new_task_confirm_accept_btn:
                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                        final DistributionListBean.DataBean order = newTaskList.get(position);
                        // Accept-order confirm. Only tvConfirm sends the request; tvCancel just
                        // closes the dialog.
                        mCheckDialog = new CheckDialog(SearchOngoingActivity.this, 0, 0, R.style.DialogTheme, "确定接单吗？", new CheckDialog.DeleteDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tvCancel:
                                        mCheckDialog.dismiss();
                                        break;
                                    case R.id.tvConfirm:

                                        String cookie = sharedPreferences.getString("cookie", "");
                                        String url = "/distribution/riderAcceptOrder";
                                        HashMap<String, String> map = new HashMap<>();
                                        // The request carries the captured order's distributionId
                                        // and the stored accountId.
                                        map.put("distributionId", order.getDistributionId());
                                        map.put("accountId", sharedPreferences.getString("accountId", ""));
                                        UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
                                        utilsOKHttp.postCookie(cookie, url, map, new UtilsOKHttp.OKCallback() {
                                            @Override
                                            public void onSuccessHeader(String header) {

                                            }

                                            @Override
                                            public void onProcess(int process) {

                                            }

                                            @Override
                                            public void onSuccess(String json) {
                                                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                if (jsonObject.get("code").getAsInt() == 200) {
                                                    // Posts the same "update_order_take_search" message
                                                    // as the split accept.
                                                    EventBus.getDefault().post(MessageWrap.getInstance("update_order_take_search"));
                                                    Toast.makeText(SearchOngoingActivity.this, "接单成功", Toast.LENGTH_SHORT).show();
                                                    // Removed where the order is now; a search since then has replaced the list.
                                                    int index = newTaskList.indexOf(order);
                                                    if (index >= 0) {
                                                        newTaskList.remove(index);
                                                        // Same removal sequence as the split tab: removal,
                                                        // then a change at the same index, then a full
                                                        // refresh.
                                                        mNewTaskAdapter.notifyItemRemoved(index);
                                                        mNewTaskAdapter.notifyItemChanged(index);
                                                    }
                                                    mNewTaskAdapter.notifyDataSetChanged();
                                                } else {
                                                    Toast.makeText(SearchOngoingActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFail(String err) {

                                            }
                                        });

                                        // Dismissed right after sending; the answer arrives after
                                        // the dialog has closed.
                                        mCheckDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        mCheckDialog.setCancelable(false);
                        mCheckDialog.show();
                        break;
                }
            }
        });
        rvSearch.setAdapter(mNewTaskAdapter);
    }

    //待取餐
    private void showWaitTake() {
        // Builds the wait-take tab from waitTakeList with a fresh adapter. It is called by
        // loadData and by the radio listener.
        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchOngoingActivity.this, RecyclerView.VERTICAL, false));
        mWaitTakeAdapter = new WaitTakeAdapter(SearchOngoingActivity.this, waitTakeList);
        mWaitTakeAdapter.setOnItemClickLitener(new WaitTakeAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.shop_order_root:
                        // Opens the order details with the row as the "order_info" extra.
                        Intent intent = new Intent(SearchOngoingActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("order_info", (Serializable) waitTakeList.get(position));
                        startActivity(intent);
                        break;
                    case R.id.contact_user_btn:
                        // The receipt phone comes from the first entry of orderReceiptInfoList
                        // when that list is non-null and non-empty; otherwise it comes from the
                        // first entry of mealOrderReceiptInfoList.
                        if (waitTakeList.get(position).getOrder().getOrderReceiptInfoList() != null &&
                                waitTakeList.get(position).getOrder().getOrderReceiptInfoList().size() >= 1) {
                            phone = waitTakeList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone();
                        } else {
                            phone = waitTakeList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone();
                        }
                        // A choice dialog appears only when the order's own phone is non-empty and
                        // differs from the receipt phone. For example, if both phones are the
                        // same, the receipt phone is called at once.
                        if (!StringUtils.isEmpty(waitTakeList.get(position).getOrder().getPhone()) && !waitTakeList.get(position).getOrder().getPhone().equals(phone)) {
                            mCallDialog = new CallDialog(SearchOngoingActivity.this, new CallDialog.CallDialogListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()){
                                        case R.id.dialog_call1:
                                            // The first option dials the receipt phone stored in
                                            // the field.
                                            Utils.callPhone(SearchOngoingActivity.this,phone);
                                            break;

                                        // The second option dials the order's phone, or falls back
                                        // to the receipt phone when the order's phone is empty.
                                        case R.id.dialog_call2:
                                            if (!StringUtils.isEmpty(waitTakeList.get(position).getOrder().getPhone())){
                                                Utils.callPhone(SearchOngoingActivity.this,waitTakeList.get(position).getOrder().getPhone());
                                            }else {
                                                Utils.callPhone(SearchOngoingActivity.this,phone);
                                            }
                                            break;
                                        case R.id.dialog_close:
                                            // Only the close button dismisses the call dialog; the
                                            // call buttons leave it open.
                                            mCallDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                            mCallDialog.show();
                        }else {
                            Utils.callPhone(SearchOngoingActivity.this,phone);
                        }
                        break;
                    case R.id.confirm_take_btn:
                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                        final DistributionListBean.DataBean order = waitTakeList.get(position);
                        mCheckDialog = new CheckDialog(SearchOngoingActivity.this, 0, 0, R.style.DialogTheme, "确定取餐吗？", new CheckDialog.DeleteDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()){
                                    case R.id.tvCancel:
                                        mCheckDialog.dismiss();
                                        break;
                                    case R.id.tvConfirm:
                                        String cookie = sharedPreferences.getString("cookie", "");
                                        HashMap<String, String> map = new HashMap<>();
                                        String url;
                                        map.put("distributionId", order.getDistributionId());
                                        map.put("accountId", sharedPreferences.getString("accountId", ""));
                                        // The endpoint depends on the stored mode. Mode 1, or a
                                        // missing value, confirms the meal pickup; any other mode
                                        // posts the accept-order call instead, which matches
                                        // loadData placing status-1 rows in this tab when the mode
                                        // is 2.
                                        if (sharedPreferences.getInt("distributionMode", 1)==1) {
                                            url = "/distribution/riderSureGetMeal";
                                            UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
                                            utilsOKHttp.postCookie(cookie, url, map, new UtilsOKHttp.OKCallback() {
                                                @Override
                                                public void onSuccessHeader(String header) {

                                                }

                                                @Override
                                                public void onProcess(int process) {

                                                }

                                                @Override
                                                public void onSuccess(String json) {
                                                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                    if (jsonObject.get("code").getAsInt() == 200) {
                                                        // Both branches post "update_order_sending_search"
                                                        // on success, so subscribers refresh the same way
                                                        // whichever endpoint was used.
                                                        EventBus.getDefault().post(MessageWrap.getInstance("update_order_sending_search"));
                                                        Toast.makeText(SearchOngoingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                                        // Removed where the order is now; a search since then has replaced the list.
                                                        int index = waitTakeList.indexOf(order);
                                                        if (index >= 0) {
                                                            waitTakeList.remove(index);
                                                            mWaitTakeAdapter.notifyItemRemoved(index);
                                                            mWaitTakeAdapter.notifyItemChanged(index);
                                                        }
                                                        mWaitTakeAdapter.notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(SearchOngoingActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFail(String err) {

                                                }
                                            });
                                        } else {
                                            // Sends the same distributionId and accountId map as
                                            // the pickup branch; only the path differs.
                                            url = "/distribution/riderAcceptOrder";
                                            UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
                                            utilsOKHttp.postCookie(cookie, url, map, new UtilsOKHttp.OKCallback() {
                                                @Override
                                                public void onSuccessHeader(String header) {

                                                }

                                                @Override
                                                public void onProcess(int process) {

                                                }

                                                @Override
                                                public void onSuccess(String json) {
                                                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                    if (jsonObject.get("code").getAsInt() == 200) {
                                                        EventBus.getDefault().post(MessageWrap.getInstance("update_order_sending_search"));
                                                        Toast.makeText(SearchOngoingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                                        // Removed where the order is now; a search since then has replaced the list.
                                                        int index = waitTakeList.indexOf(order);
                                                        if (index >= 0) {
                                                            waitTakeList.remove(index);
                                                            mWaitTakeAdapter.notifyItemRemoved(index);
                                                            mWaitTakeAdapter.notifyItemChanged(index);
                                                        }
                                                        mWaitTakeAdapter.notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(SearchOngoingActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFail(String err) {

                                                }
                                            });
                                        }
                                        // Closes the dialog after either request is sent, before
                                        // any answer arrives.
                                        mCheckDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        mCheckDialog.setCancelable(false);
                        mCheckDialog.show();
                        break;
                }
            }
        });
        rvSearch.setAdapter(mWaitTakeAdapter);
    }

    //配送中
    private void showSending() {
        // Builds the sending tab from sendingList, with a fresh layout manager and adapter on each
        // call.
        rvSearch.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mSendingListAdapter = new SendingListAdapter(this, sendingList);
        mSendingListAdapter.setOnItemClickListener(new SendingListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.code_btn_iv:
                        // Shows the row's QR code image in a dialog. The logo is used as the
                        // placeholder while loading and as the image when loading fails.
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.logo)
                                .error(R.mipmap.logo);
                        Dialog dialog = new Dialog(SearchOngoingActivity.this, R.style.DialogTheme);
                        dialog.setContentView(R.layout.dialog_image);
                        ImageView ivImage = dialog.findViewById(R.id.iv_dialog_image);
                        try {
                            // The stored string is wrapped in a URL first. A malformed value
                            // prints the stack trace, skips the load, and the dialog is still
                            // shown.
                            Glide.with(SearchOngoingActivity.this).load(new URL(sendingList.get(position).getQrcodeurl())).apply(options).into(ivImage);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                        // The window is offset 40 on y from its gravity position, and
                        // onWindowAttributesChanged applies the changed parameters.
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.x = 0;
                        layoutParams.y = 40;
                        dialog.onWindowAttributesChanged(layoutParams);
                        break;
                    case R.id.shop_order_root:
                        Intent intent = new Intent(SearchOngoingActivity.this, OrderDetailsActivity.class);
                        // Opens the order details with the row as the "order_info" extra.
                        intent.putExtra("order_info", (Serializable) sendingList.get(position));
                        startActivity(intent);
                        break;
                    case R.id.contact_user_btn:
                        // Same phone choice as the wait-take tab: first receipt entry, else first
                        // meal receipt entry.
                        if (sendingList.get(position).getOrder().getOrderReceiptInfoList() != null &&
                                sendingList.get(position).getOrder().getOrderReceiptInfoList().size() >= 1) {
                            phone = sendingList.get(position).getOrder().getOrderReceiptInfoList().get(0).getPhone();
                        } else {
                            phone = sendingList.get(position).getOrder().getMealOrderReceiptInfoList().get(0).getPhone();
                        }
                        // As in wait-take, a choice dialog is shown only when the order's phone is
                        // non-empty and differs from the receipt phone.
                        if (!StringUtils.isEmpty(sendingList.get(position).getOrder().getPhone()) && !sendingList.get(position).getOrder().getPhone().equals(phone)) {
                            mCallDialog = new CallDialog(SearchOngoingActivity.this, new CallDialog.CallDialogListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()){
                                        case R.id.dialog_call1:
                                            Utils.callPhone(SearchOngoingActivity.this,phone);
                                            break;

                                        case R.id.dialog_call2:
                                            if (!StringUtils.isEmpty(sendingList.get(position).getOrder().getPhone())){
                                                Utils.callPhone(SearchOngoingActivity.this,sendingList.get(position).getOrder().getPhone());
                                            }else {
                                                Utils.callPhone(SearchOngoingActivity.this,phone);
                                            }
                                            break;
                                        case R.id.dialog_close:
                                            mCallDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                            mCallDialog.show();
                        }else {
                            Utils.callPhone(SearchOngoingActivity.this,phone);
                        }
                        break;
                    case R.id.confirm_take_btn:
                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                        final DistributionListBean.DataBean order = sendingList.get(position);
                        // Arrival confirm. Only tvConfirm sends the request.
                        mCheckDialog = new CheckDialog(SearchOngoingActivity.this, 0, 0, R.style.DialogTheme, "确认已送达？", new CheckDialog.DeleteDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()){
                                    case R.id.tvCancel:
                                        mCheckDialog.dismiss();
                                        break;
                                    case R.id.tvConfirm:
                                        /*确认送达*/
                                        String cookie = sharedPreferences.getString("cookie", "");
                                        String url = "/distribution/riderSureArrive";
                                        HashMap<String, String> map = new HashMap<>();
                                        // Arrival is confirmed with the row's distributionId and
                                        // the logged-in accountId. On success the row is removed.
                                        map.put("distributionId", order.getDistributionId());
                                        map.put("accountId", sharedPreferences.getString("accountId", ""));
                                        UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
                                        utilsOKHttp.postCookie(cookie, url, map, new UtilsOKHttp.OKCallback() {
                                            @Override
                                            public void onSuccessHeader(String header) {

                                            }

                                            @Override
                                            public void onProcess(int process) {

                                            }

                                            @Override
                                            public void onSuccess(String json) {
                                                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                if (jsonObject.get("code").getAsInt() == 200) {
                                                    // On success the row is dropped from sendingList by
                                                    // the same removal sequence as the other tabs.
                                                    Toast.makeText(SearchOngoingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                                    // Removed where the order is now; a search since then has replaced the list.
                                                    int index = sendingList.indexOf(order);
                                                    if (index >= 0) {
                                                        sendingList.remove(index);
                                                        mSendingListAdapter.notifyItemRemoved(index);
                                                        mSendingListAdapter.notifyItemChanged(index);
                                                    }
                                                    mSendingListAdapter.notifyDataSetChanged();
                                                } else {
                                                    // A non-200 answer shows the server's msg text and
                                                    // keeps the row.
                                                    Toast.makeText(SearchOngoingActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFail(String err) {

                                            }
                                        });
                                        // Dismissed right after sending, before the answer.
                                        mCheckDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        mCheckDialog.setCancelable(false);
                        mCheckDialog.show();
                        break;
                }
            }
        });
        rvSearch.setAdapter(mSendingListAdapter);
    }

    //待配送
    private void showWaitSend() {
        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchOngoingActivity.this, RecyclerView.VERTICAL, false));
        // Reads terminalWaitSendList as last filled by loadTerminalData. The tab is only reachable
        // after a terminal search has made it visible.
        mWaitSendAdapter = new WaitSendAdapter(SearchOngoingActivity.this, terminalWaitSendList);
        // Rows offer two actions: confirming delivery through a dialog, or opening the details
        // screen.
        mWaitSendAdapter.setOnItemClickLitener(new WaitSendAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.confirm_send_btn:
                        // The row's order as tapped: the rows may shift before the dialog is confirmed.
                        final TerminalListBean.DataBean order = terminalWaitSendList.get(position);
                        mCheckDialog = new CheckDialog(SearchOngoingActivity.this, 0, 0, R.style.DialogTheme, "确定送达了吗？", new CheckDialog.DeleteDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()){
                                    case R.id.tvCancel:
                                        mCheckDialog.dismiss();
                                        break;
                                    case R.id.tvConfirm:
                                        String cookie = sharedPreferences.getString("cookie", "");
                                        // Terminal arrival endpoint, sent with the captured row's
                                        // distributionId and the stored accountId.
                                        String url = "/terminalDistribution/terminalSureArrive";
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("distributionId", order.getDistributionId());
                                        map.put("accountId", sharedPreferences.getString("accountId", ""));
                                        UtilsOKHttp utilsOKHttp = UtilsOKHttp.getInstance(SearchOngoingActivity.this);
                                        utilsOKHttp.postCookie(cookie, url, map, new UtilsOKHttp.OKCallback() {
                                            @Override
                                            public void onSuccessHeader(String header) {

                                            }

                                            @Override
                                            public void onProcess(int process) {

                                            }

                                            @Override
                                            public void onSuccess(String json) {
                                                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                                                if (jsonObject.get("code").getAsInt() == 200) {
                                                    // Posts "update_build_complete_search" on success
                                                    // for any subscriber.
                                                    EventBus.getDefault().post(MessageWrap.getInstance("update_build_complete_search"));
                                                    Toast.makeText(SearchOngoingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                                    // Removed where the order is now; a search since then has replaced the list.
                                                    int index = terminalWaitSendList.indexOf(order);
                                                    if (index >= 0) {
                                                        terminalWaitSendList.remove(index);
                                                        mWaitSendAdapter.notifyItemRemoved(index);
                                                        mWaitSendAdapter.notifyItemChanged(index);
                                                    }
                                                    // A non-200 answer leaves the row in place and shows
                                                    // no message.
                                                    mWaitSendAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onFail(String err) {

                                            }
                                        });
                                        // Closes the confirm dialog as soon as the request is
                                        // sent.
                                        mCheckDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        mCheckDialog.setCancelable(false);
                        mCheckDialog.show();
                        break;
                    case R.id.shop_order_root:
                        // Opens the build details screen with the row as the "order_info" extra.
                        Intent intent = new Intent(SearchOngoingActivity.this, BuildDetailsActivity.class);
                        intent.putExtra("order_info", (Serializable) terminalWaitSendList.get(position));
                        startActivity(intent);
                        break;
                }
            }
        });
        rvSearch.setAdapter(mWaitSendAdapter);
    }

    //已完成
    private void showComplete() {
        // Builds the completed tab from terminalCompleteList. Its rows allow only opening the
        // details; nothing on this tab changes an order.
        rvSearch.setLayoutManager(new MyLinearLayoutManager(SearchOngoingActivity.this, RecyclerView.VERTICAL, false));
        mCompleteAdapter = new CompleteAdapter(SearchOngoingActivity.this, terminalCompleteList);
        mCompleteAdapter.setOnItemClickLitener(new CompleteAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.item_complete_root:
                        // Passes the tapped row as the "order_info" extra, so its bean must stay
                        // Serializable.
                        Intent intent = new Intent(SearchOngoingActivity.this, BuildDetailsActivity.class);
                        intent.putExtra("order_info", (Serializable) terminalCompleteList.get(position));
                        startActivity(intent);
                        break;
                }
            }
        });
        rvSearch.setAdapter(mCompleteAdapter);
    }

}
