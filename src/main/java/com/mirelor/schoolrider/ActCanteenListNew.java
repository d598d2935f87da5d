/*
 * Lets the user pick meal points (addresses), one canteen and that canteen's stalls as tag labels,
 * then returns the choice to the caller as result extras. getIntent packs earlier selections as
 * serializable lists, and onCreate reads and cleans them. initView wires the pickers, and initData
 * posts two independent requests whose callbacks fill the address and canteen labels. The canteen
 * callback and each canteen tap call doSearchList, which refills the stall labels and listStall.
 * On OK, stall indexes are mapped back through listStall to shop ids, so listStall must stay in
 * the same order as the stall labels shown.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.mirelor.schoolrider.i.OKCallbackImp;
import com.mirelor.schoolrider.myui.HtmlTagHandler;
import com.mirelor.schoolrider.myui.tag.TagStackLabel;
import com.mirelor.schoolrider.util.Log;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.Utils;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCanteenListNew extends BaseActivity {

    /**
     * Canteen names to preselect; only the first entry is matched against the loaded canteens to
     * choose whose stalls load first.
     */
    List<String> listSelectedCanteen;

    /**
     * Each list is stored as a Serializable extra, so it must be a serializable implementation
     * such as ArrayList or the cast fails; a null list is read back as null in onCreate and means
     * nothing is preselected.
     */
    public static Intent getIntent(Context context, List<String> listSelectedAddress,
                                   List<String> listSelectedCanteen, List<String> listSelectedStall) {
        Intent intent = new Intent(context, ActCanteenListNew.class);
        intent.putExtra("listSelectedAddress", (Serializable) listSelectedAddress);
        intent.putExtra("listSelectedStall", (Serializable) listSelectedStall);
        intent.putExtra("listSelectedCanteen", (Serializable) listSelectedCanteen);
        return intent;
    }


    List<String> listSelectedAddress;
    List<String> listSelectedStall;
    TagStackLabel tagAddress, tagCanteen, tagStall;
    TextView tvCountAddress, tvCountCanteen;
    TextView tvMoreAddress, tvMoreStall;
    TextView tvOk, tvReset;
    /**
     * The "RiderCookie" preferences supply the schoolId sent with every request and the cookie
     * sent with the stall request.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_canteen_list_new);
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        Intent intent = getIntent();

        listSelectedAddress = (List<String>) intent.getSerializableExtra("listSelectedAddress");
        listSelectedStall = (List<String>) intent.getSerializableExtra("listSelectedStall");
        listSelectedCanteen = (List<String>) intent.getSerializableExtra("listSelectedCanteen");

        // Strip spaces and brackets left over from list toString() values
        List<String> list = new ArrayList<>();
        // Each entry has square brackets and surrounding spaces removed and is kept only if
        // something remains. For example " [A] " becomes "A". A whole toString value such as
        // "[A, B]" stays one entry, "A, B". Spaces inside names are kept.
        if (listSelectedAddress != null && listSelectedAddress.size() > 0) {

            for (String sa : listSelectedAddress) {
                String a = sa;
                a = a.replaceAll("\\[" ,"");
                a = a.replaceAll("\\]" ,"");
                a = a.replaceAll("\\[\\]" ,"");
                a = a.trim();
                if (!StringUtils.isEmpty(a)){
                    list.add(a);
                }
            }
            // The cleaned list replaces the field even when every entry was dropped, so the field
            // becomes an empty list rather than null and later code still treats it as a given
            // selection with count 0.
            listSelectedAddress = list;
        }

        if (listSelectedStall != null && listSelectedStall.size() > 0) {
            List<String> trimmedStalls = new ArrayList<>();
            for (String taa : listSelectedStall) {
                String aa = taa;
                aa = aa.replaceAll("\\[" ,"");
                aa = aa.replaceAll("\\]" ,"");
                aa = aa.replaceAll("\\[\\]" ,"");
                aa = aa.trim();
                if (!StringUtils.isEmpty(aa)){
                    trimmedStalls.add(aa);
                }

            }
            listSelectedStall = trimmedStalls;
        }

        if (listSelectedCanteen != null && listSelectedCanteen.size() > 0) {
            List<String> trimmedCanteens = new ArrayList<>();
            for (String taa : listSelectedCanteen) {
                String aa = taa;
                aa = aa.replaceAll("\\[" ,"");
                aa = aa.replaceAll("\\]" ,"");
                aa = aa.replaceAll("\\[\\]" ,"");
                aa = aa.trim();
                if (!StringUtils.isEmpty(aa)){
                    trimmedCanteens.add(aa);
                }

            }
            // A non-null but empty canteen list stops initData from defaulting the picker to the
            // first canteen, though that canteen's stalls still load.
            listSelectedCanteen = trimmedCanteens;
        }

        // initView must run first because the network callbacks and updateCount use the views it
        // looks up.
        initView();
        initData();
    }

    private void initView() {

        tagAddress = findViewById(R.id.tagAddress);
        tagCanteen = findViewById(R.id.tagCanteen);
        tagStall = findViewById(R.id.tagStall);
        tvCountAddress = findViewById(R.id.tvCountAddress);
        tvCountCanteen = findViewById(R.id.tvCountCanteen);
        tvMoreAddress = findViewById(R.id.tvMoreAddress);
        tvMoreStall = findViewById(R.id.tvMoreStall);
        tvReset = findViewById(R.id.tvReset);
        tvOk = findViewById(R.id.tvOk);

        tagAddress.setSelectMode(true);
        tagCanteen.setSelectMode(true);
        tagStall.setSelectMode(true);


        // The address count is the picker's selection size at the moment of the tap.
        tagAddress.setOnLabelClickListener((index, labelView, data) -> updateCount(true, tagAddress.getSelectIndexList().size()));
        tagCanteen.setOnLabelClickListener((index, labelView, data) -> {
            // The stall count drops to 0 and the tapped canteen's stalls load; index points into
            // listCanteen, which is in the same order as labelsCanteen. While listSelectedStall is
            // not null, that load reselects stalls by the old names and shows that list's size as
            // the count.
            updateCount(false, 0);
            doSearchList(Utils.getText(listCanteen.get(index), "canteenId"));
        });
        tagStall.setOnLabelClickListener((index, labelView, data) -> updateCount(false, tagStall.getSelectIndexList().size()));
        setOnClickListener(tvOk, tvReset, tvMoreStall, tvMoreAddress, findViewById(R.id.ivBack));

        // Both counts show 0 until the requests answer.
        updateCount(true, 0);
        updateCount(false, 0);
    }

    /**
     * Formats the address or stall count string resource with the number as text and renders it as
     * HTML, with HtmlTagHandler handling the resource's "myfont" tag. The stall count goes into
     * tvCountCanteen. For example a count of 3 fills the resource's placeholder with "3".
     */
    private void updateCount(boolean isAddress, int count) {
        HtmlTagHandler myfont = new HtmlTagHandler("myfont");
        Spanned countText;
        if (isAddress) {
            countText = Html.fromHtml(getString(R.string.label_count_address, "" + count), null, myfont);
            tvCountAddress.setText(countText);
        } else {
            countText = Html.fromHtml(getString(R.string.label_count_stall, "" + count), null, myfont);
            tvCountCanteen.setText(countText);
        }

    }

    /**
     * Each labels list holds the "name" of the map at the same index in the matching list below,
     * so a picker index can be used to look up the map.
     */
    private List<String> labelsAddress = new ArrayList<>();
    private List<String> labelsCanteen = new ArrayList<>();
    private List<String> labelsStall = new ArrayList<>();
    private List<Map> listAddress = new ArrayList<>();
    private List<Map> listCanteen = new ArrayList<>();
    private List<Map> listStall = new ArrayList<>();
    /**
     * Incremented by every stall request; a response is applied only if its number still equals
     * this field.
     */
    private int stallRequest;

    /**
     * The two requests are not chained, so their callbacks may arrive in either order; up to 1000
     * meal points are asked for.
     */
    private void initData() {
        //餐厅位置
        HashMap<String, String> mealPointParams = new HashMap<>();
        mealPointParams.put("schoolId", sharedPreferences.getString("schoolId", ""));
        mealPointParams.put("pageSize", "1000");
        UtilsOKHttp.getInstance(this).post("/mealPoint/list", mealPointParams, new OKCallbackImp() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Map m = Utils.getResponseMap(result);
                int code = Utils.getInt(m, "code");
                // On any other code this callback leaves the address picker and listAddress
                // unchanged.
                if (code == 200) {
                    List<Map> list = (List<Map>) m.get("data");
                    labelsAddress.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Map map = list.get(i);
                        labelsAddress.add(getText(map, "name"));
                    }

                    if (listSelectedAddress != null) {

                        Log.e("listSelectedAddress" + listSelectedAddress);
                        tagAddress.setSelectMode(true, labelsAddress, listSelectedAddress);
                        // The count shown is the size of listSelectedAddress, whether or not each
                        // name matched a loaded label.
                        updateCount(true, listSelectedAddress.size());
                    } else {
                        tagAddress.setLabels(labelsAddress);
                    }

                    listAddress = list;
                }
            }
        });

        //餐厅列表
        HashMap<String, String> canteenParams = new HashMap<>();
        canteenParams.put("schoolId", sharedPreferences.getString("schoolId", ""));
        UtilsOKHttp.getInstance(this).post("/canteen/list", canteenParams, new OKCallbackImp() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Map m = Utils.getResponseMap(result);
                int code = Utils.getInt(m, "code");
                if (code == 200) {
                    List<Map> list = (List<Map>) m.get("data");
                    labelsCanteen.clear();
                    // Found by comparing each canteen name with the first preselected name. The
                    // loop does not stop at a match, so if two canteens share the name the later
                    // one's id is kept. For example "North" against ["South", "North"] gives the
                    // second entry's id.
                    String canteenId = "";
                    for (int i = 0; i < list.size(); i++) {
                        Map map = list.get(i);
                        String canteenName = getText(map, "name");
                        labelsCanteen.add(canteenName);
                        if (listSelectedCanteen != null && !listSelectedCanteen.isEmpty()) {
                            if (canteenName.equals(listSelectedCanteen.get(0))) {
                                canteenId = Utils.getText(map,"canteenId");
                            }
                        }

                    }

                    listCanteen = list;
                    if (list != null && list.size() > 0) {
                        Map map = list.get(0);
                        // With no canteen list from the caller, the first loaded canteen becomes
                        // the selection.
                        if (listSelectedCanteen == null) {
                            listSelectedCanteen = new ArrayList<>();
                            listSelectedCanteen.add(labelsCanteen.get(0));
                        }
                        tagCanteen.setSelectMode(true, labelsCanteen, listSelectedCanteen);
                        // When nothing matched, the first canteen's id is used, so "West" against
                        // ["South", "North"] loads South's stalls.
                        if (StringUtils.isEmpty(canteenId)){
                            canteenId = Utils.getText(map,"canteenId");
                        }
                        doSearchList(canteenId);
                    }
                }
            }
        });

    }

    /**
     * Replaces all stall labels for the given canteen. Up to 500 shops come from page 1 only. Only
     * the answer to the latest request is applied, so a slower earlier one cannot overwrite it.
     */
    private void doSearchList(String id) {
        final int request = ++stallRequest;
        //餐厅列表 店面 (shop/list)
        HashMap<String, String> shopParams = new HashMap<>();
        shopParams.put("canteenId", id);
        shopParams.put("schoolId", sharedPreferences.getString("schoolId", ""));
        shopParams.put("type", "1");
        shopParams.put("pageNum", "1");
        shopParams.put("pageSize", "500");

        UtilsOKHttp.getInstance(this).postCookie(sharedPreferences.getString("cookie", ""), "/shop/list", shopParams, new OKCallbackImp() {
            @Override
            public void onSuccess(String result) {
                Map m = Utils.getResponseMap(result);
                int code = Utils.getInt(m, "code");
                // For example, tapping canteen A sends request 1 and tapping B sends request 2; if
                // A's answer arrives last, 1 ≠ 2 and it is dropped.
                if (code == 200 && request == stallRequest) {
                    List<Map> list = (List<Map>) m.get("data");
                    labelsStall.clear();
                    for (Map map : list) {
                        labelsStall.add(Utils.getText(map, "name"));
                    }
                    // The preselected stall names are reapplied on every stall load, including
                    // after a canteen switch, until Reset sets listSelectedStall to null.
                    if (listSelectedStall != null) {
                        tagStall.setSelectMode(true, labelsStall, listSelectedStall);
                        updateCount(false, listSelectedStall.size());
                    } else {
                        tagStall.setLabels(labelsStall);
                    }

                    // listStall is replaced only together with labelsStall, which keeps it aligned
                    // with the labels for the OK mapping.
                    listStall = list;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // The first loaded canteen, if any, is reselected as the default and its stalls are
            // reloaded with none selected.
            case R.id.tvReset:
                updateCount(true ,0);
                updateCount(false ,0);
                tagAddress.getSelectIndexList().clear();
                tagCanteen.getSelectIndexList().clear();
                tagStall.getSelectIndexList().clear();
                tagAddress.setLabels(labelsAddress);
                List<String> list = new ArrayList<>();
                if (!labelsCanteen.isEmpty()) list.add(labelsCanteen.get(0));
                tagCanteen.setSelectMode(true, labelsCanteen,list);
                tagStall.setLabels(labelsStall);
                // Without this, the stall load started next would reselect the old stall names.
                listSelectedStall = null;
                if (!listCanteen.isEmpty()) doSearchList(Utils.getText(listCanteen.get(0), "canteenId"));
                break;
            case R.id.tvOk:

                // Each extra is a list's toString form. For example, shop ids 7 and 9 give "[7,
                // 9]", and an empty selection gives "[]".
                listSelectedAddress = tagAddress.getSelectedLabels();
                listSelectedStall = tagStall.getSelectedLabels();
                listSelectedCanteen = tagCanteen.getSelectedLabels();
                List<Integer> selectedIndexes = tagStall.getSelectIndexList();
                List<String> shopIds = new ArrayList<>();
                for (Integer i : selectedIndexes ) {
                    // The selected index refers to listStall, which holds the stall list of the
                    // most recently applied response.
                    shopIds.add(getText(listStall.get(i),"shopId"));
                }
                Intent intent = new Intent();
                intent.putExtra("ShopIdList", shopIds.toString());
                intent.putExtra("ShopIdName", listSelectedStall.toString());
                intent.putExtra("mealPoint", listSelectedAddress.toString());
                intent.putExtra("canteen", listSelectedCanteen.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
