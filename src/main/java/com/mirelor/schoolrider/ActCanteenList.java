/*
 * Lets the rider choose shops across canteens and returns the choice as a filter. The left list
 * holds the canteens of the stored school. Tapping one loads its shops, which are keyed by the
 * first letter of their spelling and sorted so the side bar can jump by letter. Tapping a shop
 * toggles it in mapShopList. That list may first be restored from shared preferences under the key
 * named by the "CanteenType" extra, and the submit button returns it as the "data" result.
 * initView must run before initData because the network callbacks fill the adapters it creates.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirelor.schoolrider.adapter.AdCanteenItemList;
import com.mirelor.schoolrider.adapter.AdCanteenList;
import com.mirelor.schoolrider.i.OKCallbackImp;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.myui.sidebar.SideBar;
import com.mirelor.schoolrider.myui.sidebar.SortComparator;
import com.mirelor.schoolrider.util.Log;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.ToastUtils;
import com.mirelor.schoolrider.util.Utils;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCanteenList extends BaseActivity {
    RecyclerView recyclerView;
    RecyclerView recyclerView1;
    BorderLabelTextView tvSubmit;
    AdCanteenItemList adapter;
    AdCanteenList adapterCanteen;
    String canteenId;
    SideBar sideBar;
    /**
     * Selected shop maps, handed to the shop adapter and returned on submit; a shop is matched by
     * its shopId.
     */
    List<Map> mapShopList;
    List<String> shopList;

    private SharedPreferences sharedPreferences;

    /**
     * This factory sets only canteenId; the CanteenType extra that initView reads for the saved
     * selection must be added by the caller.
     */
    public static Intent getIntent(Context context, String canteenId) {
        Intent intent = new Intent(context, ActCanteenList.class);
        intent.putExtra("canteenId", canteenId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_canteen_list);
        // These preferences supply the schoolId, the cookie and the saved selection.
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        canteenId = getIntent().getStringExtra("canteenId");
        shopList = new ArrayList<>();
        mapShopList = new ArrayList<>();
        initView();
        initData();
    }

    private void initView() {
        tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stays on this screen with a toast instead of returning a
                // result.
                if (mapShopList.size() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("data", (Serializable) mapShopList));
                    finish();
                } else {
                    ToastUtils.showToastShort(ActCanteenList.this, "至少选择一个食堂档口才能进行筛选");
                }
            }
        });
        // Restores the saved selection JSON before the shop adapter is built at the line below, so
        // the adapter receives the restored list. The button shows the count, e.g. "确认选择(3)" for
        // three shops.
        if (!StringUtils.isEmpty(sharedPreferences.getString(getIntent().getStringExtra("CanteenType"), ""))) {
            mapShopList = new Gson().fromJson(sharedPreferences.getString(getIntent().getStringExtra("CanteenType"), ""), new TypeToken<List<Map>>() {
            }.getType());
            if (mapShopList.size() > 0) {
                tvSubmit.setText("确认选择(" + mapShopList.size() + ")");
            } else tvSubmit.setText("确认选择");
        }
        sideBar = findViewById(R.id.sideBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView1 = findViewById(R.id.recyclerView1);
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView1.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new AdCanteenItemList(this, mapShopList);
        adapterCanteen = new AdCanteenList(this);
        recyclerView.setAdapter(adapterCanteen);
        recyclerView1.setAdapter(adapter);
        sideBar.setOnStrSelectCallBack((index, selectStr) -> {
            // Scans shops in their sorted order and scrolls to the first whose upper-cased key
            // equals the tapped letter; with no match nothing scrolls.
            if (adapter.getItemCount() == 0) return;
            for (int i = 0; i < adapter.getList().size(); i++) {
                Map map = (Map) adapter.getList().get(i);
                if (Utils.getText(map, "key").toUpperCase().equals(selectStr)) {
                    recyclerView1.smoothScrollToPosition(i);
                    break;
                }
            }
        });
        adapterCanteen.setOnItemClick(v -> {
            // The item_pos tag holds the tapped row's adapter position.
            int pos = (int) v.getTag(R.id.item_pos);
            adapterCanteen.pos = pos;
            Map item = adapterCanteen.getItem(pos);
            boolean selected = (boolean) item.get("selected");
            // Tapping the canteen already selected does nothing, so its shops are not fetched
            // again. Past this point selected is false, so the loop marks only pos as selected and
            // every other canteen as unselected.
            if (selected) return;
            for (int i = 0; i < adapterCanteen.getItemCount(); i++) {
                Map map = (Map) adapterCanteen.getList().get(i);
                map.put("selected", i == pos ? !selected : selected);
            }
            adapterCanteen.notifyDataSetChanged();
            doSearchList(Utils.getText(item, "canteenId"));
        });
        adapter.setOnItemClick(v -> {
            int pos = (int) v.getTag(R.id.item_pos);
            Log.i("tyy100", pos + "");
            adapter.pos = pos;
            Map mapShop = adapter.getItem(pos);
            // Toggles by shopId: a shop already in the list is removed, otherwise appended, so no
            // shop appears twice.
            if (mapShopList != null && mapShopList.size() > 0) {//判断一下是否添加到了选择列表中
                boolean found = false;
                for (int i = 0; i < mapShopList.size(); i++) {
                    if (mapShopList.get(i).get("shopId").equals(Utils.getText(mapShop, "shopId"))) {
                        //是，删除，否，新增
                        mapShopList.remove(i);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mapShopList.add(mapShop);
                }
            } else {
                mapShopList.add(mapShop);
            }
            if (mapShopList.size() > 0) {
                tvSubmit.setText("确认选择(" + mapShopList.size() + ")");
            } else {
                tvSubmit.setText("确认选择");
            }
            // The adapter gets the updated selection, and only the tapped row is redrawn.
            adapter.setItemCheck(mapShopList);
            adapter.notifyItemChanged(pos);
        });
    }

    private void initData() {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("schoolId", sharedPreferences.getString("schoolId", ""));
        // Loads the canteens of the stored school, marks the first as selected and loads its
        // shops, so the screen opens on the first canteen. A code other than 200 leaves both lists
        // empty.
        UtilsOKHttp.getInstance(this).post("/canteen/list", mapParams, new OKCallbackImp() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Map map = Utils.getResponseMap(s);
                if (Utils.getInt(map, "code") == 200) {
                    List canteenList = (List) map.get("data");
                    for (int i = 0; i < canteenList.size(); i++) {
                        Map item = (Map) canteenList.get(i);
                        item.put("selected", i == 0);
                    }
                    adapterCanteen.setList(canteenList);
                    if (canteenList != null && canteenList.size() > 0) {
                        Map item = (Map) canteenList.get(0);
                        adapterCanteen.pos = 0;
                        doSearchList(Utils.getText(item, "canteenId"));
                    }

                }
            }
        });
    }

    /**
     * Loads the shops of one canteen in a single request of up to 500 rows on page 1, sending the
     * stored cookie.
     */
    private void doSearchList(String canteenId) {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("canteenId", canteenId);
        mapParams.put("schoolId", sharedPreferences.getString("schoolId", ""));
        mapParams.put("type", "1");
        mapParams.put("pageNum", "1");
        mapParams.put("pageSize", "500");
        UtilsOKHttp.getInstance(this).postCookie(sharedPreferences.getString("cookie", ""), "/shop/list", mapParams, new OKCallbackImp() {
            @Override
            public void onSuccess(String s) {
                Map map = Utils.getResponseMap(s);
                if (Utils.getInt(map, "code") == 200) {
                    List shops = (List) map.get("data");
                    for (Object shop : shops) {
                        Map item = (Map) shop;
                        // The key is the first character of the name's spelling, or "#" when
                        // empty; a spelling "zhou" gives "z", which the side bar matches against
                        // "Z".
                        String pinYin = StringUtils.getSpells(Utils.getText(item, "name"));
                        item.put("key", TextUtils.isEmpty(pinYin) ? "#" : pinYin.substring(0, 1));
                        item.put("selected", false);
                    }
                    // Sorting before setList keeps adapter positions in letter order, which the
                    // side bar's scroll relies on.
                    Collections.sort(shops, new SortComparator());
                    adapter.setList(shops);
                }
            }
        });
    }
}
