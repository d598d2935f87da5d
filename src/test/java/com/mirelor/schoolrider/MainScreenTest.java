package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8-11: the main screen's tabs by role and mode, the update check, the role switch, the drawer. */
public class MainScreenTest extends AppTest {

    @Test
    public void mainScreenShowsTabsByRoleAndMode() {
        // No account stored: the main screen sends the user to login.
        app.launch(RiderMainActivity.class, null);
        app.top(NewLoginActivity.class);

        login("13800000001");
        assertEquals("配送骑手", text("main_my_switch_tv"));
        assertEquals(Arrays.asList("新任务", "待取餐", "配送中"), tabs());

        // The role config can't be loaded: the tabs come from the stored role and mode.
        server.stop();
        app.launch(RiderMainActivity.class, null);
        assertEquals(Arrays.asList("新任务", "待取餐", "配送中"), tabs());
    }

    @Test
    public void updateDialogDownloadsTheApkAndStartsTheInstaller() {
        app.launch(NewLoginActivity.class, null);
        app.click("ChkAgree");
        app.type("new_login_username_input", "13800000001");
        app.type("new_login_password_input", PASSWORD);
        app.click("new_login_submit_btn");
        Dialog dialog = AppDriver.dialog();
        assertTrue(app.texts().contains("3.0.4 更新内容\n1. 新增扫码接单结果提示"));

        app.click("tv_update");
        app.waitUntil(() -> !dialog.isShowing());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.app_update_current_percent)).getText().toString());
        Intent install = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the downloaded file through the app's FileProvider.
        assertEquals("content://com.mirelor.schoolrider.fileprovider/downloads/" + install.getData().getLastPathSegment(), install.getData().toString());
        File apk = new File(app.top().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
        assertEquals(262144, apk.length());
    }

    @Test
    public void closedUpdateDialogStaysClosedTheSameDay() {
        login("13800000001"); // closes the dialog with iv_close
        app.launch(RiderMainActivity.class, null);
        assertEquals(Arrays.asList("新任务", "待取餐", "配送中"), tabs());
        assertNull(AppDriver.dialog());
    }

    @Test
    public void roleSwitchRebuildsTheTabsForTheChosenRole() {
        login("13800000004"); // all three roles
        // A rider of a school in grab mode (2) has no new-task tab.
        assertEquals(Arrays.asList("待取餐", "配送中"), tabs());

        app.click("main_my_switch_iv");
        assertEquals("配送骑手\n分餐员\n末端配送\n", AppDriver.texts(AppDriver.dialog().findViewById(R.id.dialog_rv)));
        app.clickText("分餐员");
        assertEquals("分餐员", text("main_my_switch_tv"));
        assertEquals(Arrays.asList("新任务"), tabs());
        // The new fragment is in place of the old one: split tasks, no pickup list.
        assertEquals(10, app.rows("new_task_rv").size());
        assertNull(app.top().findViewById(R.id.wait_take_rv));

        app.click("main_my_switch_iv");
        app.clickText("末端配送");
        assertEquals(Arrays.asList("待接单", "待送达", "已完成"), tabs());
        assertEquals(10, app.rows("wait_send_rv").size());
        assertNull(app.top().findViewById(R.id.new_task_rv));

        app.click("main_my_switch_iv");
        app.clickText("配送骑手");
        assertEquals(Arrays.asList("待取餐", "配送中"), tabs());
        assertEquals(10, app.rows("wait_take_rv").size());
        assertNull(app.top().findViewById(R.id.wait_send_rv));
    }

    @Test
    public void drawerShowsTheAccountAndOpensStatisticsAndSettings() {
        login("13800000001");
        app.click("main_my_settings");
        assertTrue(((DrawerLayout) app.view("drawer_layout")).isDrawerOpen(Gravity.START));
        assertEquals("示例大学", text("dra_school"));
        assertEquals("张骑手", text("dra_name"));
        // The avatar from the server replaces the logo placeholder.
        ImageView head = app.view("dra_head");
        app.waitUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.logo);

        app.click("dra_order_layout");
        app.top(OrderStatisticsActivity.class);
        app.back();
        app.click("dra_setting_layout");
        app.top(SettingsActivity.class);
    }

    private List<String> tabs() {
        TabLayout tabLayout = app.view("main_tabLayout");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return titles;
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
