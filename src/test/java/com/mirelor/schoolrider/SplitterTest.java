package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The meal splitter's jobs: the split 新任务 list, accepting a task, the split order details. */
public class SplitterTest extends AppTest {

    /** Job 19: the list loads 10 tasks, marks those paid over 15 minutes, pages on, and refreshes. */
    @Test
    public void splitNewTaskListPagesMarksLateTasksAndRefreshes() {
        login("13800000002");
        switchRole("分餐员");
        assertEquals("分餐员", text(app.view("main_my_switch_tv")));
        List<View> rows = app.rows("new_task_rv");
        assertEquals(10, rows.size());
        // Paid 2 minutes ago stays white; 17 minutes ago is orange. Normal mode: 接单, no call button.
        assertEquals(0xFFFFFFFF, color(rows.get(0)));
        assertEquals(0xFFFFA99D, color(rows.get(3)));
        assertEquals("接单", text(rows.get(0).findViewById(R.id.new_task_confirm_accept_btn)));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.new_task_call_btn).getVisibility());

        app.scrollToEnd("new_task_rv");
        rows = app.rows("new_task_rv");
        assertEquals(14, rows.size());
        // The task with only a city address shows it after the school's name.
        String cityTask = AppDriver.texts(rows.get(12));
        assertTrue(cityTask, cityTask.contains("示例大学浙江省杭州市西湖区文三路90号东部软件园3号楼"));
        assertTrue(cityTask, cityTask.contains("李先生  139****0001"));

        app.click("new_task_refresh");
        assertEquals(10, app.rows("new_task_rv").size());
    }

    /** Job 19 in grab mode: call the merchant, accept → the task leaves the list for good; a task taken meanwhile is refused. */
    @Test
    public void splitAcceptTakesTaskOffListAndTakenTaskIsRefused() throws IOException {
        login("13800000004");
        switchRole("分餐员");
        List<View> rows = app.rows("new_task_rv");
        String second = AppDriver.texts(rows.get(1)), third = AppDriver.texts(rows.get(2));
        app.click(rows.get(0).findViewById(R.id.new_task_call_btn));
        assertEquals("tel:13700000008", lastDialled());

        TextView accept = rows.get(0).findViewById(R.id.new_task_confirm_accept_btn);
        assertEquals("确认取餐", text(accept));
        app.click(accept);
        assertEquals("确认取餐吗？", text(app.view("tip")));
        app.click("tvConfirm");
        assertEquals("接单成功", AppDriver.toast());
        assertEquals(second, AppDriver.texts(app.rows("new_task_rv").get(0)));
        app.click("new_task_refresh");
        assertEquals(second, AppDriver.texts(app.rows("new_task_rv").get(0)));

        // Another device takes the task now first in the list; accepting it here shows the refusal.
        String cookie = session("13800000004");
        String id = JsonParser.parseString(new String(fetch("/splitDistribution/list?schoolId=SC2&status=1&pageSize=1", cookie),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data").get(0)
                .getAsJsonObject().get("splitDistributionId").getAsString();
        fetch("/splitDistribution/splitAcceptOrder?accountId=A4&splitDistributionId=" + id, cookie);
        app.click(app.rows("new_task_rv").get(0).findViewById(R.id.new_task_confirm_accept_btn));
        app.click("tvConfirm");
        assertEquals("该订单已被接单", AppDriver.toast());
        assertEquals(second, AppDriver.texts(app.rows("new_task_rv").get(0)));
        app.click("new_task_refresh");
        assertEquals(third, AppDriver.texts(app.rows("new_task_rv").get(0)));
    }

    /** Job 19: a refresh that fails stops spinning and shows the error. */
    @Test
    public void failedSplitRefreshStopsAndShowsTheError() {
        login("13800000002");
        switchRole("分餐员");
        server.stop();
        app.click("new_task_refresh");
        assertEquals("网络连接失败，请稍后重试", AppDriver.toast());
        assertFalse(((SmartRefreshLayout) app.view("new_task_refreshLayout")).isRefreshing());
    }

    /** Job 20: details of meal-point tasks and of a city-address task: receiver, address, calls, copy. */
    @Test
    public void splitOrderDetailsShowReceiverCallAndCopy() {
        login("13800000002");
        switchRole("分餐员");
        app.click(app.rows("new_task_rv").get(0));
        app.top(SplitOrderDetailsActivity.class);
        String shown = app.texts();
        for (String s : new String[] {"新任务", "冯同学(女士) 13922220006", "示例大学南苑宿舍取餐点12号楼520", "3种商品，共5件", "请放在门口"}) {
            assertTrue(shown, shown.contains(s));
        }
        app.click("call_people_btn_iv");
        assertEquals("tel:13922220006", lastDialled());
        app.click("call_merchant_btn_iv");
        assertEquals("tel:13700000004", lastDialled());
        String number = text(app.view("order_info_number_tv"));
        app.click("order_info_number_copy");
        assertEquals("已复制" + number + "到剪切板", AppDriver.toast());
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(number, cm.getPrimaryClip().getItemAt(0).getText().toString());
        app.click("order_details_back");

        // The order's own phone differs from the receiver's: the chooser dials either.
        app.click(app.rows("new_task_rv").get(2));
        app.click("call_people_btn_iv");
        app.click("dialog_call2");
        assertEquals("tel:13655550002", lastDialled());
        app.click("dialog_call1");
        assertEquals("tel:13922220002", lastDialled());
        app.click("dialog_close");
        app.click("order_details_back");

        // A task with only a city address.
        app.scrollToEnd("new_task_rv");
        app.click(app.rows("new_task_rv").get(12));
        shown = app.texts();
        assertTrue(shown, shown.contains("李明(先生) 13912340001"));
        assertTrue(shown, shown.contains("浙江省杭州市西湖区文三路90号东部软件园3号楼"));
        app.click("call_people_btn_iv");
        assertEquals("tel:13912340001", lastDialled());
    }

    private String lastDialled() {
        return app.external.get(app.external.size() - 1).getDataString();
    }

    private static int color(View row) {
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
