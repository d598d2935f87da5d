package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Jobs 24, 25 and 27: the statistics screen by role, my account, and the search of completed orders. */
public class StatisticsTest extends AppTest {

    /** Opens 订单统计 from the main screen's drawer. */
    private void openStatistics() {
        app.click("main_my_settings");
        app.click("dra_order_layout");
        app.top(OrderStatisticsActivity.class);
    }

    /** Loads more until the list stops growing; the texts of all its rows, one string a row. */
    private List<String> loadAll(String listId) {
        RecyclerView list = app.view(listId);
        // Each page loaded tells the list just the rows it adds.
        int[] inserted = {0};
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        };
        int first = list.getAdapter().getItemCount();
        list.getAdapter().registerAdapterDataObserver(counter);
        int before;
        do {
            before = list.getAdapter().getItemCount();
            app.scrollToEnd(listId);
        } while (list.getAdapter().getItemCount() > before);
        list.getAdapter().unregisterAdapterDataObserver(counter);
        assertEquals(list.getAdapter().getItemCount() - first, inserted[0]);
        List<String> rows = new ArrayList<>();
        for (View row : app.rows(listId)) rows.add(AppDriver.texts(row));
        return rows;
    }

    /** Loads all rows of a list and asserts they are more than a page, none twice. */
    private List<String> loadAllDistinct(String listId) {
        List<String> rows = loadAll(listId);
        assertTrue(rows.size() + " rows", rows.size() > 10);
        assertEquals("rows repeated: " + rows, rows.size(), new HashSet<>(rows).size());
        return rows;
    }

    /** Asserts the count shows as many rows as the list holds, more than a page and none twice. */
    private void assertCountMatchesRows(String countId, String listId) {
        assertEquals(String.valueOf(loadAllDistinct(listId).size()), text(countId));
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** The 11th row (the first one loaded by load-more) of a list, clicked by its root. */
    private String openEleventhRow(String listId, int rootId, int numberId) {
        View row = app.rows(listId).get(10);
        String number = ((TextView) row.findViewById(numberId)).getText().toString().replace("订单编号：", "");
        app.click(row.findViewById(rootId));
        return number;
    }

    private void switchStatisticsRole(String role) {
        app.click("order_statistics_switch_iv");
        app.clickText(role);
    }

    @Test
    public void statisticsShowRiderCompletedOrdersOfTodayAndMonthWithDetailsAndQrCode() {
        login("13800000001");
        openStatistics();
        assertEquals("订单统计（骑手）", text("order_statistics_title_tv"));
        assertCountMatchesRows("today_order_number", "today_order_rv");

        String number = openEleventhRow("today_order_rv", R.id.item_today_order_root, R.id.order_number_tv);
        app.top(OrderDetailsActivity.class);
        assertEquals("#" + number, text("order_details_number_tv"));
        assertEquals("已完成", text("order_details_status"));
        app.back();

        app.click(app.rows("today_order_rv").get(0).findViewById(R.id.code_btn_iv));
        assertNotNull(AppDriver.dialog().findViewById(R.id.iv_dialog_image));
        AppDriver.dialog().dismiss();

        app.clickText("月订单");
        assertCountMatchesRows("month_order_number", "month_order_rv");
    }

    @Test
    public void statisticsSwitchToTerminalAndSplitterRolesShowsTheirOrders() {
        login("13800000004");
        openStatistics();

        switchStatisticsRole("末端配送");
        assertEquals("订单统计（末端）", text("order_statistics_title_tv"));
        // TodayBuildFragment: rows 11 on are new rows, not the first page again
        assertCountMatchesRows("today_build_number", "today_build_rv");
        String number = openEleventhRow("today_build_rv", R.id.item_complete_root, R.id.shop_order_number_tv);
        assertEquals(number, ((TextView) app.top(BuildDetailsActivity.class).findViewById(R.id.build_info_number_tv)).getText().toString());
        app.back();
        app.clickText("月订单");
        assertCountMatchesRows("month_build_number", "month_build_rv");

        switchStatisticsRole("分餐员");
        assertEquals("订单统计（分餐员）", text("order_statistics_title_tv"));
        assertCountMatchesRows("today_build_number", "today_build_rv");
        app.clickText("月订单");
        // MonthSplitFragment: the same paging rule
        assertCountMatchesRows("month_build_number", "month_build_rv");
        number = openEleventhRow("month_build_rv", R.id.item_complete_root, R.id.shop_order_number_tv);
        assertEquals(number, ((TextView) app.top(BuildSplitDetailsActivity.class).findViewById(R.id.build_info_number_tv)).getText().toString());
    }

    /** Job 24: back from a splitter's month row, a reload that fails shows the error and none of the rows it dropped. */
    @Test
    public void monthReloadFailingOnReturnShowsNoDroppedRows() {
        login("13800000002");
        openStatistics();
        switchStatisticsRole("分餐员");
        app.clickText("月订单");
        app.click(app.rows("month_build_rv").get(0));
        server.stop();
        app.back();
        assertEquals("网络连接失败，请稍后重试", AppDriver.toast());
        assertEquals(0, ((RecyclerView) app.view("month_build_rv")).getChildCount());
    }

    @Test
    public void splitterCityOrderDetailsDialTheReceiverShown() {
        login("13800000002");
        switchRole("分餐员");
        // The task with only a city address, accepted, is among today's completed split orders
        app.scrollToEnd("new_task_rv");
        app.click(app.rows("new_task_rv").get(12).findViewById(R.id.new_task_confirm_accept_btn));
        app.click("tvConfirm");
        openStatistics();
        for (View row : app.rows("today_build_rv")) {
            if (AppDriver.texts(row).contains("文三路90号东部软件园3号楼")) app.click(row.findViewById(R.id.item_complete_root));
        }
        app.top(BuildSplitDetailsActivity.class);
        app.click("call_user_btn_iv");
        assertEquals("tel:13912340001", app.external.get(app.external.size() - 1).getDataString());
    }

    @Test
    public void myAccountShowsBalanceAndPagedMoneyRecords() {
        login("13800000001");
        openStatistics();
        app.clickLink("我的账户");
        app.top(MyAccountActivity.class);
        assertEquals("256.50", text("my_account_money"));

        List<String> records = loadAllDistinct("my_account_order_rv");
        assertTrue(records.get(10), records.get(10).matches("\\+\\d+\\.\\d\\d\\n订单编号：\\d+\\n订单日期：[-: \\d]{19}\\n"));
    }

    /** Taps 搜索订单 on the statistics page that holds the given list. */
    private void openSearchComplete(String listId) {
        View page = (View) app.view(listId).getParent().getParent();
        app.click(page.findViewById(R.id.tvTodaySearch));
        app.top(SearchCompleteActivity.class);
    }

    private void search(String text) {
        app.type("edt", text);
        app.click("tvSearch");
    }

    @Test
    public void searchCompleteTodayRiderOrdersPagesOpensDetailsAndShowsEmptyState() {
        login("13800000001");
        openStatistics();
        openSearchComplete("today_order_rv");
        app.click("tvSearch");
        assertEquals("请输入查询条件", AppDriver.toast());

        // A blank search after results: the rows it cleared leave the list
        search("1391234");
        search("");
        assertEquals("请输入查询条件", AppDriver.toast());
        assertEquals(0, ((RecyclerView) app.view("rvSearch")).getChildCount());

        // Part of a phone number: every receiver of the school matches, more than a page
        search("1391234");
        List<String> rows = loadAllDistinct("rvSearch");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (String row : rows) assertTrue(row, row.contains("已完成\n") && row.contains("\n" + today));
        String number = openEleventhRow("rvSearch", R.id.item_today_order_root, R.id.order_number_tv);
        assertEquals("#" + number, ((TextView) app.top(OrderDetailsActivity.class).findViewById(R.id.order_details_number_tv)).getText());
        app.back();

        search("13000000000");
        assertTrue(app.view("ivEmpty").isShown());
        assertEquals("暂无相关订单", text("tvEmpty"));
    }

    @Test
    public void searchCompleteMonthTerminalAndTodaySplitterOrdersPageWithoutRepeats() {
        login("13800000004");
        openStatistics();
        switchStatisticsRole("末端配送");
        app.clickText("月订单");
        openSearchComplete("month_build_rv");
        search("1392222");
        List<String> rows = loadAllDistinct("rvSearch");
        app.back();
        // The month's search finds what the month's list shows
        assertEquals(String.valueOf(rows.size()), text("month_build_number"));

        switchStatisticsRole("分餐员");
        openSearchComplete("today_build_rv");
        search("1392222");
        rows = loadAllDistinct("rvSearch");
        app.back();
        assertEquals(String.valueOf(rows.size()), text("today_build_number"));
    }
}
