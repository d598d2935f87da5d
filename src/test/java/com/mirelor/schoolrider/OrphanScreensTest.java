package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.myui.sidebar.SideBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 31–32: the declared screens nothing opens, started by an explicit intent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner decodes real pixels
public class OrphanScreensTest extends AppTest {

    @After
    public void clearCamera() {
        System.clearProperty("qrcode.image");
    }

    /** The texts of a list's rows, one string a row. */
    private List<String> rowTexts(String id) {
        List<String> texts = new ArrayList<>();
        for (View row : app.rows(id)) texts.add(AppDriver.texts(row));
        return texts;
    }

    /** Touches the side bar at the given letter, as a finger going down and up. */
    private void touchLetter(SideBar bar, int index) {
        float y = bar.getHeight() * (index + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        app.settle();
    }

    /** Points the camera stand-in at the server's QR code of a delivery and scans it as a rider. */
    private void scanAsRider(String distributionId) throws Exception {
        File png = File.createTempFile("qrcode", ".png");
        png.deleteOnExit();
        try (InputStream in = new URL("http://localhost:" + AppDriver.port() + "/qrcode/" + distributionId + ".png").openStream()) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("qrcode.image", png.getPath());
        app.launch(ScanActivity.class, new Intent().putExtra("scanType", "rider"));
        // The frame is decoded on a thread of its own; the scanner closes once the server answers.
        for (int i = 0; i < 100 && app.top() instanceof ScanActivity; i++) {
            Thread.sleep(50);
            app.settle();
        }
    }

    @Test
    @Config(qualifiers = "+land") // a short list, so the side bar has to scroll it
    public void canteenListSortsShopsJumpsByLetterAndReturnsPicks() {
        login("13800000001");
        ActCanteenList screen = app.launch(ActCanteenList.class,
                ActCanteenList.getIntent(RuntimeEnvironment.getApplication(), "C1"));
        assertEquals("[第一食堂\n, 第二食堂\n]", rowTexts("recyclerView").toString());
        // The first canteen's shops, by the pinyin initial of their names, each letter headed.
        assertEquals("[H\n黄焖鸡米饭\n, L\n兰州拉面\n, S\n沙县小吃\n]", rowTexts("recyclerView1").toString());

        // The second canteen: B J M Z, the last one below the fold until Z is touched.
        app.click(app.rows("recyclerView").get(1));
        LinearLayoutManager shops = (LinearLayoutManager) ((RecyclerView) app.view("recyclerView1")).getLayoutManager();
        assertTrue(shops.findLastCompletelyVisibleItemPosition() < 3);
        touchLetter(app.view("sideBar"), 25);
        assertEquals(3, shops.findLastCompletelyVisibleItemPosition());
        assertEquals("[B\n煲仔饭\n, J\n饺子馆\n, M\n麻辣烫\n, Z\n重庆小面\n]", rowTexts("recyclerView1").toString());

        app.click(app.rows("recyclerView1").get(0));
        app.click(app.rows("recyclerView1").get(2));
        assertEquals("确认选择(2)", ((TextView) app.view("tvSubmit")).getText().toString());
        app.click("tvSubmit");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<?> picked = (List<?>) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals("S7", ((Map<?, ?>) picked.get(0)).get("shopId"));
        assertEquals("S4", ((Map<?, ?>) picked.get(1)).get("shopId"));
    }

    @Test
    public void canteenListRefusesNoPickAndSecondTapUnpicks() {
        login("13800000001");
        app.launch(ActCanteenList.class, ActCanteenList.getIntent(RuntimeEnvironment.getApplication(), "C1"));
        app.click("tvSubmit");
        assertEquals("至少选择一个食堂档口才能进行筛选", AppDriver.toast());
        app.top(ActCanteenList.class);
        app.click(app.rows("recyclerView1").get(1));
        assertEquals("确认选择(1)", ((TextView) app.view("tvSubmit")).getText().toString());
        app.click(app.rows("recyclerView1").get(1));
        assertEquals("确认选择", ((TextView) app.view("tvSubmit")).getText().toString());
    }

    @Test
    public void scanAsRiderAcceptsTheNewTask() throws Exception {
        login("13800000001");
        List<String> before = rowTexts("new_task_rv");
        scanAsRider("D1001");
        assertEquals("接单成功", AppDriver.toast());
        app.top(RiderMainActivity.class);
        app.click("new_task_refresh");
        assertEquals(before.get(1), rowTexts("new_task_rv").get(0));
    }

    @Test
    public void scanAsRiderShowsTheRefusal() throws Exception {
        login("13800000001");
        scanAsRider("D1015"); // already his, waiting for pickup
        assertEquals("您已接过该订单", AppDriver.toast());
        app.top(RiderMainActivity.class);
    }
}
