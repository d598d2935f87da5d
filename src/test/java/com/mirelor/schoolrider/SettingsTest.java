package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Jobs 28–30: change password, edit profile and about, each opened from Settings in the drawer.
 */
public class SettingsTest extends AppTest {

    /** Logs in and opens Settings through the drawer. */
    private void openSettings(String phone) {
        login(phone);
        app.click("main_my_settings");
        app.click("dra_setting_layout");
        app.top(SettingsActivity.class);
    }

    /** Fills the launcher's password form and submits it. */
    private void submitLogin(String phone, String password) {
        app.type("new_login_username_input", phone);
        app.type("new_login_password_input", password);
        app.waitFor(Duration.ofSeconds(1));
        app.click("new_login_submit_btn");
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        openSettings("13800000001");
        app.click("account_privacy_layout");
        app.type("update_pwd_input", "654321");
        app.type("update_check_pwd_input", "654321");
        app.click("update_pwd_submit");
        assertEquals("修改密码成功", AppDriver.toast());
        app.click("login_exit_btn");

        app.top(NewLoginActivity.class);
        app.click("ChkAgree");
        submitLogin("13800000001", PASSWORD);
        assertEquals("密码错误", AppDriver.toast());
        app.top(NewLoginActivity.class);
        submitLogin("13800000001", "654321");
        app.top(RiderMainActivity.class);
    }

    @Test
    public void changePasswordRefusalsKeepTheScreen() {
        openSettings("13800000001");
        app.click("account_privacy_layout");
        // The two inputs differ: refused before any request.
        app.type("update_pwd_input", "654321");
        app.type("update_check_pwd_input", "654322");
        app.click("update_pwd_submit");
        assertEquals("请确认密码是否一致", AppDriver.toast());
        // The server refuses a short password: its message shows and the screen stays.
        app.type("update_pwd_input", "123");
        app.type("update_check_pwd_input", "123");
        app.click("update_pwd_submit");
        assertEquals("密码长度不能少于6位", AppDriver.toast());
        app.top(UpdatePwdActivity.class);
        // Both left blank: refused before any request.
        app.type("update_pwd_input", "");
        app.type("update_check_pwd_input", "");
        app.click("update_pwd_submit");
        assertEquals("请输入新密码", AppDriver.toast());
        // The request fails: its message shows.
        server.stop();
        app.type("update_pwd_input", "654321");
        app.type("update_check_pwd_input", "654321");
        app.click("update_pwd_submit");
        assertEquals("网络连接失败，请稍后重试", AppDriver.toast());
    }

    @Test
    public void editProfileSavesAndReloads() {
        openSettings("13800000001");
        app.click("update_myinfo_layout");
        assertEquals("6222020000000000001", text("bank_tv"));
        assertEquals("110101200203150011", text("idcard_tv"));
        assertEquals("张骑手", text("nickname_et"));

        app.type("nickname_et", "张小骑");
        app.click("radio_woman");
        app.type("idcard_tv", "110101200203150099");
        app.type("bank_tv", "6222020000000000099");
        app.click("edit_data_sumbit");
        assertEquals("修改成功", AppDriver.toast());
        assertEquals("张小骑", prefs().getString("nickname", ""));
        assertEquals("2", prefs().getString("sex", ""));
        assertEquals("110101200203150099", prefs().getString("identityCards", ""));

        // Reopened, the screen shows the saved values; the bank code comes back from the server.
        app.click("editdata_back");
        app.click("update_myinfo_layout");
        assertEquals("张小骑", text("nickname_et"));
        assertEquals(R.id.radio_woman, ((RadioGroup) app.view("radiogroup_sex")).getCheckedRadioButtonId());
        assertEquals("110101200203150099", text("idcard_tv"));
        assertEquals("6222020000000000099", text("bank_tv"));
    }

    @Test
    public void editProfileRefusedKeepsTheCachedProfile() {
        openSettings("13800000001");
        app.click("update_myinfo_layout");
        app.type("nickname_et", "");
        app.click("edit_data_sumbit");
        assertNotEquals("修改成功", AppDriver.toast());
        assertEquals("张骑手", prefs().getString("nickname", ""));
    }

    @Test
    public void aboutShowsVersionAndOffersTheNewerOne() {
        openSettings("13800000001");
        app.click("about_layout");
        assertEquals("3.0.3", text("about_app_version"));
        app.click("about_app_check");
        assertTrue(AppDriver.dialog() != null);
        assertEquals("3.0.4 更新内容", text("tv_version"));
    }

    @Test
    public void installedVersionWithFewerPartsIsOfferedTheUpdate() {
        // "3.0" against the server's "3.0.4": the missing part counts as 0, on the main screen and in About.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "3.0";
        openSettings("13800000001");
        app.click("about_layout");
        app.click("about_app_check");
        assertEquals("3.0.4 更新内容", text("tv_version"));
    }

    @Test
    public void aboutSaysUpToDateWhenTheNewestIsInstalled() {
        // The installed app is already the server's newest version (the server offers no way to
        // publish or withdraw one), so the app's own comparison meets an equal version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "3.0.4";
        openSettings("13800000001");
        app.click("about_layout");
        app.click("about_app_check");
        assertEquals("已是最新版本", AppDriver.toast());
        assertEquals(null, AppDriver.dialog());
    }
}
