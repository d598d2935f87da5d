package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 12-18: the general rider's lists, their actions, filters, QR code, calls and order details. */
public class RiderOrderTest extends AppTest {

    @Test
    public void newTaskListLoadsMoreMarksLateOrdersAndRefreshes() {
        login("13800000001");
        // Scrolled to the end, the list loads the second page (pageNum 2): 14 open orders in all.
        RecyclerView list = app.view("new_task_rv");
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        list.scrollBy(0, 100000);
        app.settle();
        List<View> rows = app.rows("new_task_rv");
        assertEquals(14, new HashSet<>(keys("new_task_rv")).size());
        // The second page tells the list just the four rows it adds.
        assertEquals(4, inserted[0]);
        // The first five were paid 1-21 minutes ago, the others over 30 minutes ago: orange.
        for (int i = 0; i < rows.size(); i++) {
            int background = shadowOf(rows.get(i).findViewById(R.id.new_task_root).getBackground()).getCreatedFromResId();
            assertEquals(i < 5 ? R.drawable.seach_all_radius_white_noline : R.drawable.seach_all_radius_ffa99d_noline, background);
        }
        app.click("new_task_refresh");
        assertEquals(10, app.rows("new_task_rv").size());
    }

    @Test
    public void acceptMovesOrdersToWaitTake() {
        login("13800000001");
        String first = act("new_task_rv", 0, R.id.new_task_confirm_accept_btn, "确定接单吗？");
        assertEquals("接单成功", AppDriver.toast());
        String second = act("new_task_rv", 0, R.id.new_task_confirm_accept_btn, "确定接单吗？");
        assertEquals(8, app.rows("new_task_rv").size());
        // 待取餐 reloads from the server with both on top.
        assertTrue(keys("wait_take_rv").subList(0, 2).containsAll(Arrays.asList(first, second)));
        app.scrollToEnd("wait_take_rv");
        assertEquals(14, new HashSet<>(keys("wait_take_rv")).size());
    }

    @Test
    public void confirmPickupMovesOrdersToSending() {
        login("13800000001");
        app.clickText("待取餐");
        String first = act("wait_take_rv", 0, R.id.confirm_take_btn, "确定取餐吗？");
        assertEquals("操作成功", AppDriver.toast());
        String second = act("wait_take_rv", 0, R.id.confirm_take_btn, "确定取餐吗？");
        assertEquals(8, app.rows("wait_take_rv").size());
        assertTrue(keys("sending_rv").subList(0, 2).containsAll(Arrays.asList(first, second)));
        app.scrollToEnd("sending_rv");
        assertEquals(15, new HashSet<>(keys("sending_rv")).size());
    }

    @Test
    public void startDeliveryInGrabModeMovesOpenOrdersToSending() {
        login("13800000005"); // school in grab mode: 待取餐 lists the open orders
        assertEquals("开始配送", ((TextView) app.rows("wait_take_rv").get(0).findViewById(R.id.confirm_take_btn)).getText());
        String first = act("wait_take_rv", 0, R.id.confirm_take_btn, "确定取餐吗？");
        String second = act("wait_take_rv", 0, R.id.confirm_take_btn, "确定取餐吗？");
        assertEquals("操作成功", AppDriver.toast());
        assertTrue(keys("sending_rv").subList(0, 2).containsAll(Arrays.asList(first, second)));
    }

    @Test
    public void confirmArrivalCompletesOrdersAndRecordsTheFees() throws Exception {
        login("13800000001");
        app.clickText("配送中");
        int records = api("13800000001", "/financeRecord/list", "accountId=A1").size();
        String first = act("sending_rv", 0, R.id.confirm_take_btn, "确认已送达？");
        assertEquals("操作成功", AppDriver.toast());
        String second = act("sending_rv", 0, R.id.confirm_take_btn, "确认已送达？");
        List<String> left = keys("sending_rv");
        assertEquals(8, left.size());
        assertFalse(left.contains(first) || left.contains(second));
        // The server completed both: two new income records of their fees.
        JsonArray now = api("13800000001", "/financeRecord/list", "accountId=A1");
        assertEquals(records + 2, now.size());
        List<String> money = Arrays.asList(field(now, 0, "realMoney"), field(now, 1, "realMoney"));
        assertTrue(money.contains(fee(first)) && money.contains(fee(second)));
    }

    @Test
    public void filterNewTasksAndPickupsByShopThenReset() {
        login("13800000001");
        View newTasks = page("new_task_rv");
        app.click(newTasks.findViewById(R.id.llCanteen));
        app.clickText("兰州拉面"); // a shop of the first canteen, chosen by default
        assertEquals("档口（已选1个）", text("tvCountCanteen"));
        app.click("tvOk");
        // No meal point chosen: 0 of them.
        assertEquals("0个取餐点 1个店铺", label(newTasks));
        assertOnly(keys("new_task_rv"), 2, "兰州拉面(第一食堂)");

        View waitTake = page("wait_take_rv");
        app.click(waitTake.findViewById(R.id.llCanteen));
        app.clickText("兰州拉面");
        app.clickText("沙县小吃");
        app.click("tvOk");
        assertEquals("0个取餐点 2个店铺", label(waitTake));
        assertOnly(keys("wait_take_rv"), 4, "兰州拉面(第一食堂)", "沙县小吃(第一食堂)");

        app.click(newTasks.findViewById(R.id.tvReset));
        assertEquals("按取餐点店铺筛选订单 >", label(newTasks));
        assertEquals(10, keys("new_task_rv").size());
    }

    @Test
    public void pickerResetReselectsTheFirstCanteenWithItsStalls() {
        login("13800000001");
        app.click(page("new_task_rv").findViewById(R.id.llCanteen));
        String firstStalls = AppDriver.texts(app.view("tagStall"));
        app.clickText("第二食堂");
        app.click("tvReset");
        assertEquals(firstStalls, AppDriver.texts(app.view("tagStall")));

        // No canteen could be loaded: reset keeps the screen.
        server.stop();
        app.launch(ActCanteenListNew.class, null);
        app.click("tvReset");
        app.top(ActCanteenListNew.class);
    }

    @Test
    public void filterSendingByMealPointThenReset() {
        login("13800000005"); // meal-point orders are in school SC2
        app.clickText("配送中");
        View sending = page("sending_rv");
        app.click(sending.findViewById(R.id.llCanteen));
        app.clickText("北门取餐柜");
        assertEquals("取餐点（已选1个）", text("tvCountAddress"));
        app.click("tvOk");
        assertEquals("1个取餐点", label(sending));
        assertOnly(keys("sending_rv"), 4, "北门取餐柜");

        app.click(sending.findViewById(R.id.tvReset));
        assertEquals(10, keys("sending_rv").size());
    }

    @Test
    public void qrCodeDialogAndCallingTheCustomer() throws Exception {
        login("13800000001");
        app.clickText("待取餐");
        List<View> rows = app.rows("wait_take_rv");
        // The dialog shows the server's QR code of that order: it encodes the distributionId.
        app.click(rows.get(1).findViewById(R.id.code_btn_iv));
        ImageView qr = app.view("iv_dialog_image");
        app.waitUntil(() -> shadowOf(qr.getDrawable()).getCreatedFromResId() != R.mipmap.logo);
        JsonArray waiting = api("13800000001", "/distribution/list", "status=2&riderAccountId=A1&pageNum=1&pageSize=10");
        assertEquals(field(waiting, 1, "distributionId"), decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        AppDriver.dialog().onBackPressed();

        // One number: the dialer opens with it. Two numbers: the chooser dials either.
        app.click(row(rows, "139****0001").findViewById(R.id.contact_user_btn));
        assertEquals("tel:13912340001", lastDial());
        app.click(row(rows, "139****0002").findViewById(R.id.contact_user_btn));
        app.click("dialog_call1");
        assertEquals("tel:13912340002", lastDial());
        app.click("dialog_call2");
        assertEquals("tel:13698760002", lastDial());
    }

    @Test
    public void orderDetailsShowGoodsTotalsRemarkAndCopyTheNumber() {
        login("13800000001");
        // The first new task: one piece, no remark, a shop with its own phone.
        app.click(app.rows("new_task_rv").get(0).findViewById(R.id.new_task_root));
        assertTrue(app.texts().contains("1种商品，共1件\n招牌牛肉面\n规格:大碗\nx1\n¥16.50\n配送费\n¥3.00\n备注\n无"));
        app.click("call_merchant_btn_iv");
        assertEquals("tel:0571-86000001", lastDial());
        app.back();

        // The second: two goods, three pieces, a remark; its shop has no phone: the merchant's.
        app.click(app.rows("new_task_rv").get(1).findViewById(R.id.new_task_root));
        app.top(OrderDetailsActivity.class);
        assertTrue(app.texts().contains("新任务\n配送费\n¥2.50"));
        assertTrue(app.texts().contains("2种商品，共3件\n黄焖鸡\n规格:微辣\nx2\n¥36.00\n卤肉饭\n规格:标准\nx1\n¥12.00\n配送费\n¥2.50\n备注\n少放辣"));
        app.click("call_merchant_btn_iv");
        assertEquals("tel:13700000002", lastDial());
        String number = text("order_info_number_tv");
        assertTrue(number.matches("\\d{14}1002"));
        app.click("order_info_number_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制" + number + "到剪切板", AppDriver.toast());
    }

    @Test
    public void takingAnOrderAnotherRiderGrabbedShowsTheServersMessage() throws Exception {
        login("13800000005");
        // Meanwhile rider A4 of the same school grabs the first open order.
        String id = field(api("13800000004", "/distribution/list", "status=1&schoolId=SC2&pageNum=1&pageSize=1"), 0, "distributionId");
        api("13800000004", "/distribution/riderAcceptOrder", "distributionId=" + id + "&accountId=A4");
        act("wait_take_rv", 0, R.id.confirm_take_btn, "确定取餐吗？");
        assertEquals("该订单已被接单", AppDriver.toast());
    }

    /** Jobs 12, 14 and 15: a reload that fails shows the error and none of the rows the list dropped for it. */
    @Test
    public void failedReloadShowsTheErrorAndNoDroppedRows() {
        login("13800000001");
        app.clickText("待取餐");
        server.stop();
        // A row still shown would index the emptied list when tapped.
        for (String list : new String[] {"new_task_rv", "wait_take_rv", "sending_rv"}) {
            app.click(page(list).findViewById(R.id.tvReset));
            assertEquals("网络连接失败，请稍后重试", AppDriver.toast());
            assertEquals(list, 0, ((RecyclerView) app.view(list)).getChildCount());
        }
    }

    /** Taps a row's button, checks the confirmation's question and confirms; returns the row's key. */
    private String act(String list, int index, int button, String question) {
        View row = app.rows(list).get(index);
        String key = key(row);
        app.click(row.findViewById(button));
        assertEquals(question, text("tip"));
        app.click("tvConfirm");
        return key;
    }

    /** A row's texts without buttons and badge: one order has the same key in every list. */
    private static String key(View row) {
        return AppDriver.texts(row).replaceAll("(?m)^(接单|确认取餐|开始配送|联系顾客|确认送达|专业配送)\n", "");
    }

    private List<String> keys(String list) {
        List<String> keys = new ArrayList<>();
        for (View row : app.rows(list)) keys.add(key(row));
        return keys;
    }

    private static View row(List<View> rows, String text) {
        for (View row : rows) if (AppDriver.texts(row).contains(text)) return row;
        throw new AssertionError("no row with " + text);
    }

    /** Checks the count of rows and that each shows one of the texts. */
    private static void assertOnly(List<String> keys, int count, String... texts) {
        assertEquals(count, keys.size());
        for (String key : keys) assertTrue(key, Arrays.stream(texts).anyMatch(key::contains));
    }

    private static String fee(String key) {
        return key.replaceAll("(?s).*¥([\\d.]+).*", "$1");
    }

    /** The main screen's pager page holding the given list (the three pages share filter ids). */
    private View page(String list) {
        View v = app.view(list);
        while (!(v.getParent() instanceof ViewPager)) v = (View) v.getParent();
        return v;
    }

    /** The filter label of a page. */
    private static String label(View page) {
        return AppDriver.texts(page.findViewById(R.id.llCanteen)).trim().replace('\n', ' ');
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private String lastDial() {
        Intent dial = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().toString();
    }

    private static String decode(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String field(JsonArray rows, int i, String name) {
        return rows.get(i).getAsJsonObject().get(name).getAsString();
    }

    /** Asks the stub server directly, as another device of that phone's account would; returns the answer's data. */
    private static JsonArray api(String phone, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.port() + path).openConnection();
        c.setRequestProperty("Cookie", session(phone));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
            return answer.getAsJsonArray("data");
        }
    }
}
