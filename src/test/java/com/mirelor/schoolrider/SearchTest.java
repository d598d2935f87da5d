package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 26: searching ongoing orders from the main screen, per role, with the list actions. */
public class SearchTest extends AppTest {

    /** Logs in, picks the role in the main screen's switch dialog (null keeps the rider) and opens 搜索. */
    private void openSearch(String phone, String role) {
        login(phone);
        if (role != null) {
            app.click("main_my_switch_iv");
            app.clickText(role);
        }
        app.click("main_my_search");
        app.top(SearchOngoingActivity.class);
    }

    private void search(String text) {
        app.type("edt", text);
        app.click("tvSearch");
    }

    /** The orders the shown tab lists, as their rows name them: number and shop, e.g. "#1 黄焖鸡米饭(第一食堂)". */
    private List<String> orders() {
        List<String> orders = new ArrayList<>();
        for (View row : app.rows("rvSearch")) {
            List<String> lines = Arrays.asList(AppDriver.texts(row).split("\n"));
            orders.add(lines.get(0) + " " + lines.get(Math.max(lines.indexOf("取"), 0) + 1));
        }
        return orders;
    }

    /** Taps the button of the given order's row and confirms the dialog; returns the toast. */
    private String act(String order, int buttonId) {
        app.click(app.rows("rvSearch").get(orders().indexOf(order)).findViewById(buttonId));
        app.click("tvConfirm");
        return AppDriver.toast();
    }

    @Test
    public void searchOngoingByPhoneFollowsAnOrderFromAcceptToArrival() {
        openSearch("13800000001", null);
        app.click("tvSearch");
        assertEquals("请输入查询条件", AppDriver.toast());

        search("13912340002");
        List<String> fresh = orders();
        assertTrue(fresh.toString(), fresh.size() > 1);
        String order = fresh.get(0);
        assertEquals("接单成功", act(order, R.id.new_task_confirm_accept_btn));

        app.click("tvSearch");
        assertFalse(orders().contains(order));
        app.click("rbWaitTake");
        assertEquals("操作成功", act(order, R.id.confirm_take_btn));

        app.click("tvSearch");
        app.click("rbWaitTake");
        assertFalse(orders().contains(order));
        app.click("rbSending");
        assertEquals("操作成功", act(order, R.id.confirm_take_btn));

        // Completed, it leaves every tab of the ongoing search
        app.click("tvSearch");
        for (String tab : new String[] {"rbNewTask", "rbWaitTake", "rbSending"}) {
            app.click(tab);
            assertFalse(tab, orders().contains(order));
        }
    }

    @Test
    public void searchOngoingRowsOpenDetailsCallAndQrCodeAndNoResultShowsEmpty() {
        openSearch("13800000001", null);
        search("13912340002");
        View row = app.rows("rvSearch").get(0);
        String number = ((TextView) row.findViewById(R.id.new_task_shop_order_number_tv)).getText().toString();
        app.click(row.findViewById(R.id.new_task_root));
        assertEquals(number, ((TextView) app.top(OrderDetailsActivity.class).findViewById(R.id.order_details_number_tv)).getText());
        app.back();

        // The receiver's and the order's phones differ: the chooser, then the dialer
        app.click("rbWaitTake");
        app.click(app.rows("rvSearch").get(0).findViewById(R.id.contact_user_btn));
        app.click("dialog_call2");
        assertEquals("tel:13698760002", app.external.get(app.external.size() - 1).getData().toString());

        app.click("rbSending");
        app.click(app.rows("rvSearch").get(0).findViewById(R.id.code_btn_iv));
        assertNotNull(AppDriver.dialog().findViewById(R.id.iv_dialog_image));
        AppDriver.dialog().dismiss();

        search("13000000000");
        assertTrue(app.view("ivEmpty").isShown());
        assertTrue(app.texts().contains("暂无相关订单"));
    }

    @Test
    public void searchOngoingQuickAcceptsRemoveTheirOwnRowsAndANewSearchSelectsItsTab() throws InterruptedException {
        openSearch("13800000001", null);
        search("13912340002");
        List<String> fresh = orders();
        // Two rows accepted before the first answer is handled: each answer removes its own row
        for (int i = 0; i < 2; i++) {
            app.rows("rvSearch").get(i).findViewById(R.id.new_task_confirm_accept_btn).performClick();
            AppDriver.dialog().findViewById(R.id.tvConfirm).performClick();
            Thread.sleep(300);
        }
        app.settle();
        assertEquals(fresh.subList(2, fresh.size()), orders());

        // A search whose only match waits for pickup shows it on its tab, the empty 新任务 gone
        app.click("rbWaitTake");
        app.click(app.rows("rvSearch").get(0).findViewById(R.id.shop_order_root));
        String number = ((TextView) app.top(OrderDetailsActivity.class).findViewById(R.id.order_info_number_tv)).getText().toString();
        app.back();
        search(number);
        assertFalse(app.texts().contains("新任务"));
        assertTrue(((android.widget.RadioButton) app.view("rbWaitTake")).isChecked());
        assertEquals(1, orders().size());
    }

    @Test
    public void searchOngoingInGrabModeStartsDeliveryOfAnOpenOrder() {
        openSearch("13800000005", null);
        search("13922220002");
        // Mode 2: open orders are listed under 待取餐, where 开始配送 takes them straight to 配送中
        assertFalse(app.texts().contains("新任务"));
        assertTrue(((android.widget.RadioButton) app.view("rbWaitTake")).isChecked());
        String order = orders().get(0);
        assertTrue(AppDriver.texts(app.rows("rvSearch").get(0)).contains("开始配送"));
        assertEquals("操作成功", act(order, R.id.confirm_take_btn));

        app.click("tvSearch");
        app.click("rbSending");
        assertTrue(orders().contains(order));
    }

    @Test
    public void searchOngoingAsSplitterByOrderNumberAcceptsTheTask() {
        openSearch("13800000002", "分餐员");
        search("1392222");
        assertTrue(orders().size() > 1);
        app.click(app.rows("rvSearch").get(1).findViewById(R.id.new_task_root));
        String number = ((TextView) app.top(SplitOrderDetailsActivity.class).findViewById(R.id.order_info_number_tv)).getText().toString();
        app.back();

        // Over 11 characters, the input is an order number: one task
        search(number);
        List<String> found = orders();
        assertEquals(1, found.size());
        assertEquals("接单成功", act(found.get(0), R.id.new_task_confirm_accept_btn));
        app.click("tvSearch");
        assertTrue(app.view("tvEmpty").isShown());
    }

    @Test
    public void searchOngoingAsTerminalConfirmsDeliveryIntoCompleted() {
        openSearch("13800000003", "末端配送");
        search("13912340002");
        int waiting = app.rows("rvSearch").size();
        app.click("rbComplete");
        int completed = app.rows("rvSearch").size();
        app.click("rbWaitSend");
        app.click(app.rows("rvSearch").get(0).findViewById(R.id.confirm_send_btn));
        app.click("tvConfirm");
        assertEquals("操作成功", AppDriver.toast());

        app.click("tvSearch");
        assertEquals(waiting - 1, app.rows("rvSearch").size());
        app.click("rbComplete");
        assertEquals(completed + 1, app.rows("rvSearch").size());
    }
}
