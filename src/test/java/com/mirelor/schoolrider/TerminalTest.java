/*
 * Drives the app as the terminal deliverer (login with the deliverer's account, then the 末端配送
 * role) through the scanner, 待送达 with 确认送达, and 已完成 with its details, against the server the tests
 * start. The scanner reads the image named by the qrcode.image system property as its camera
 * frame: scanning tests write a PNG and set the property, and noCamera clears it after every test
 * so no test inherits a camera. scan() opens the scanner and waits for the background decode to
 * close it. The helpers at the end read row texts by view id and the last dialled number.
 */
package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** The terminal deliverer's jobs: scan a rider's QR code, 待送达 and 确认送达, 已完成 and the order details. */
public class TerminalTest extends AppTest {

    @After
    public void noCamera() {
        // Without this a later test would find the previous test's image, and
        // scannerFlashlightToggles would no longer see the camera fail to open.
        System.clearProperty("qrcode.image");
    }

    /** Job 21: scanning a picked-up rider order's QR code accepts it, and 待送达 reloads with it on top. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanRiderCodeAcceptsOrderIntoWaitSend() throws Exception {
        login("13800000003");
        switchRole("末端配送");
        // Takes the first delivery the server lists with status=3, using the deliverer's session;
        // its shopOrderNumber and first receipt address are what 待送达 must show after the scan.
        JsonObject delivery = JsonParser.parseString(new String(
                fetch("/distribution/list?schoolId=SC1&status=3&pageSize=1", session("13800000003")), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        File png = File.createTempFile("qrcode", ".png");
        png.deleteOnExit();
        // The image is downloaded from the delivery's qrcodeurl, so the scanned text is whatever
        // the server encoded, not a value built here.
        Files.write(png.toPath(), fetch(delivery.get("qrcodeurl").getAsString()));
        System.setProperty("qrcode.image", png.getPath());

        // A success toast alone would not prove the order landed; the next lines check it is the
        // top row of 待送达.
        scan();
        assertEquals("接单成功", AppDriver.toast());
        app.clickText("待送达");
        String top = AppDriver.texts(app.rows("wait_send_rv").get(0));
        assertTrue(top, top.startsWith("#" + delivery.get("shopOrderNumber").getAsString() + "\n"));
        assertTrue(top, top.contains("骑手-张骑手"));
        assertTrue(top, top.contains(delivery.getAsJsonObject("order").getAsJsonArray("orderReceiptInfoList").get(0)
                .getAsJsonObject().get("address").getAsString()));
    }

    /** Job 21: a code of no known delivery closes the scanner with the server's message; 待送达 stays. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanUnknownCodeShowsMessage() throws Exception {
        login("13800000003");
        switchRole("末端配送");
        // The loop paints set modules black (0) and unset ones white (0xFFFFFF), one pixel per
        // module in a 300×300 image, so the scanner's ZXing decode reads D9999 back.
        BitMatrix m = new QRCodeWriter().encode("D9999", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File png = File.createTempFile("qrcode", ".png");
        png.deleteOnExit();
        ImageIO.write(img, "png", png);
        System.setProperty("qrcode.image", png.getPath());
        app.clickText("待送达");
        // Recorded before scanning so the final assert shows the rejected code left the top row
        // unchanged.
        String before = AppDriver.texts(app.rows("wait_send_rv").get(0));

        scan();
        assertEquals("二维码无效", AppDriver.toast());
        assertEquals(before, AppDriver.texts(app.rows("wait_send_rv").get(0)));
    }

    /** Job 21: without a camera the scanner says so; the flashlight button switches its image on and off. */
    @Test
    public void scannerFlashlightToggles() {
        login("13800000003");
        switchRole("末端配送");
        app.click("build_scan");
        app.top(ScanActivity.class);
        // No qrcode.image property is set in this test, so opening the camera fails and this toast
        // appears; the flashlight button must still work.
        assertEquals("相机打开失败", AppDriver.toast());
        ImageView light = app.view("flashlight_btn");
        app.click(light);
        // getCreatedFromResId names the mipmap the drawable came from: the first click shows
        // flashlight_open, the second flashlight_close.
        assertEquals(R.mipmap.flashlight_open, shadowOf(light.getDrawable()).getCreatedFromResId());
        app.click(light);
        assertEquals(R.mipmap.flashlight_close, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    /** Job 22: 待送达 lists the riders' orders; 确认送达 moves each to the top of 已完成. */
    @Test
    public void waitSendConfirmDeliveredMovesToComplete() {
        login("13800000003");
        switchRole("末端配送");
        app.clickText("待送达");
        List<View> rows = app.rows("wait_send_rv");
        // The first page holds 10 rows; scrolling to the end triggers the list's load-more, which
        // adds 2 for 12 in all.
        assertEquals(10, rows.size());
        assertEquals("骑手-张骑手", text(rows.get(0), R.id.take_rider_name_tv));
        assertEquals("138****0001", text(rows.get(0), R.id.take_rider_phone_tv));
        String[] first = receiver(rows.get(0), R.id.send_address_tv, R.id.send_address_phone_tv);
        String[] second = receiver(rows.get(1), R.id.send_address_tv, R.id.send_address_phone_tv);
        app.scrollToEnd("wait_send_rv");
        assertEquals(12, app.rows("wait_send_rv").size());

        // Each pass confirms whatever row is on top, so the first pass takes the first row and the
        // second pass takes the row that was second.
        for (int i = 0; i < 2; i++) {
            app.click(app.rows("wait_send_rv").get(0).findViewById(R.id.confirm_send_btn));
            assertEquals("确定送达了吗？", ((TextView) app.view("tip")).getText().toString());
            app.click("tvConfirm");
            assertEquals("操作成功", AppDriver.toast());
        }
        // 12 rows minus the 2 confirmed leaves 10.
        assertEquals(10, app.rows("wait_send_rv").size());
        app.clickText("已完成");
        rows = app.rows("complete_rv");
        // The newest completion sits on top, so the second confirmed row comes first and the first
        // comes second.
        assertEquals(second[0] + second[1], String.join("", receiver(rows.get(0), R.id.complete_address_tv, R.id.complete_address_phone_tv)));
        assertEquals(first[0] + first[1], String.join("", receiver(rows.get(1), R.id.complete_address_tv, R.id.complete_address_phone_tv)));
        assertEquals("骑手-张骑手", text(rows.get(1), R.id.complete_rider_tv));
    }

    /** Job 23: 已完成 pages on; the details call the rider, the receiver and the shop (else the merchant), and copy the number. */
    @Test
    public void completeListDetailsCallAndCopy() {
        login("13800000003");
        switchRole("末端配送");
        app.clickText("已完成");
        assertEquals(10, app.rows("complete_rv").size());
        app.scrollToEnd("complete_rv");
        // The first page of 10 plus one load-more of 7 gives 17.
        assertEquals(17, app.rows("complete_rv").size());

        app.click(app.rows("complete_rv").get(0));
        app.top(BuildDetailsActivity.class);
        String shown = app.texts();
        // The details must show the status, the rider with the masked phone, the address, and the
        // receiver.
        for (String s : new String[] {"已完成", "张骑手  138****0001", "浙江省杭州市西湖区天目山路398号", "赵敏(女士) 139****0006"}) {
            assertTrue(shown, shown.contains(s));
        }
        app.click("call_people_btn_iv");
        // Each call button fires an intent that app.external records, and lastDialled reads its
        // tel: URI.
        assertEquals("tel:13800000001", lastDialled());
        app.click("call_user_btn_iv");
        assertEquals("tel:13912340006", lastDialled());
        app.click("call_merchants_btn_iv");
        assertEquals("tel:0571-86000004", lastDialled());
        // Read before copying so the toast and clipboard are checked against whatever number the
        // view shows.
        String number = ((TextView) app.view("build_info_number_tv")).getText().toString();
        app.click("build_info_number_copy");
        assertEquals("已复制" + number + "到剪切板", AppDriver.toast());
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(number, cm.getPrimaryClip().getItemAt(0).getText().toString());
        app.click("build_details_back");

        // A shop without a phone: the merchant's phone is dialled.
        app.click(app.rows("complete_rv").get(2));
        // Row 2 is a shop without a phone, so the merchant button falls back to the merchant's
        // number.
        assertTrue(app.texts().contains("饺子馆(第二食堂二楼1号窗口)"));
        app.click("call_merchants_btn_iv");
        assertEquals("tel:13700000006", lastDialled());
    }

    /** Jobs 22 and 23: a pull-down that fails shows the error and none of the rows the list dropped for it. */
    @Test
    public void failedPullDownShowsTheErrorAndNoDroppedRows() {
        login("13800000003");
        switchRole("末端配送");
        app.clickText("待送达");
        // Stopped only after 待送达 has loaded, so both refreshes below fail on the network.
        server.stop();
        for (String[] ids : new String[][] {{"refreshLayout", "wait_send_rv"}, {"complete_refreshLayout", "complete_rv"}}) {
            ((RefreshLayout) app.view(ids[0])).autoRefresh();
            app.settle();
            assertEquals("网络连接失败，请稍后重试", AppDriver.toast());
            // No children means that rows dropped when the refresh started stay gone after the
            // failure.
            assertEquals(ids[1], 0, ((RecyclerView) app.view(ids[1])).getChildCount());
        }
    }

    /** Opens the scanner from 待接单 and waits until it has read its frame and closed. */
    private void scan() throws InterruptedException {
        app.click("build_scan");
        // Polls up to 200 times at 50 ms, about 10 s, while the scanner is on top; settle runs the
        // result the decoder posts to the main thread.
        for (int i = 0; i < 200 && app.top() instanceof ScanActivity; i++) {
            Thread.sleep(50);
            app.settle();
        }
        // The scanner must have closed back to the main screen whether the code was accepted or
        // rejected.
        app.top(RiderMainActivity.class);
    }

    private String lastDialled() {
        // app.external keeps intents in the order they were fired, so the last entry belongs to
        // the latest click.
        return app.external.get(app.external.size() - 1).getDataString();
    }

    private static String[] receiver(View row, int address, int phone) {
        return new String[] {text(row, address), text(row, phone)};
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
