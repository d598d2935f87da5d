/*
 * Drives both login screens through the shared app driver against the stub server and checks what
 * the user sees: when submit buttons turn on, server messages shown as toasts, code countdowns and
 * where each login leads. Most tests start from a fresh app.launch; the others start from login,
 * which gives them a live session. Results are read back from the private "RiderCookie"
 * preferences through prefs(), which hold accountType, nickname and the session cookie after a
 * login. The last test logs out, expects those preferences emptied and the old cookie refused by
 * the server, both directly and when the app starts again.
 */
package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The login and session jobs: both login screens, the agreement links, auto-login and logout. */
public class LoginTest extends AppTest {

    /**
     * Reads the same file the app writes, so every call sees the latest values, including the
     * cookie put back by the logout test.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }

    @Test
    public void passwordLoginNeedsFullInputAndAgreementThenOpensMain() {
        app.launch(NewLoginActivity.class, null);
        TextView submit = app.view("new_login_submit_btn");
        app.type("new_login_username_input", "13800000001");
        app.type("new_login_password_input", "12345");
        // ChkAgree toggles on each click: this tick, the untick below and the tick after it must
        // stay in this order for the checks between them.
        app.click("ChkAgree");
        assertFalse("a 5-character password keeps the button off", submit.isEnabled());
        app.type("new_login_password_input", PASSWORD);
        assertTrue(submit.isEnabled());
        app.click("ChkAgree");
        assertFalse("unticking the agreement turns the button off", submit.isEnabled());
        app.click("ChkAgree");
        assertTrue(submit.isEnabled());

        app.click(submit);
        app.top(RiderMainActivity.class);
        // The name in the drawer comes from the stub server's account for 13800000001, so it
        // proves the login reached the server.
        assertEquals("张骑手", ((TextView) app.top().findViewById(R.id.dra_name)).getText().toString());
        assertEquals("1", prefs().getString("accountType", ""));
    }

    @Test
    public void passwordLoginWithWrongPasswordShowsServerMessage() {
        app.launch(NewLoginActivity.class, null);
        app.click("ChkAgree");
        app.type("new_login_username_input", "13800000001");
        app.type("new_login_password_input", "654321");
        app.click("new_login_submit_btn");
        // The password 654321 is refused by the server, whose message is shown as it stands while
        // the form stays on top.
        assertEquals("密码错误", AppDriver.toast());
        app.top(NewLoginActivity.class);
    }

    @Test
    public void smsCodeIsSentWithCountdownAndShortPhoneIsRefused() {
        app.launch(NewLoginActivity.class, null);
        app.click("new_login_switch_btn");
        TextView send = app.view("new_login_auth_submitcode_btn");
        // Ten digits, one short of a phone number, so the screen refuses it before any request and
        // leaves the button on.
        app.type("new_login_authcode_username_input", "1380000000");
        app.click(send);
        assertEquals("请输入正确的手机号", AppDriver.toast());
        assertTrue(send.isEnabled());

        app.type("new_login_authcode_username_input", "13800000001");
        app.click(send);
        assertEquals("验证码已发送", AppDriver.toast());
        // sentCode is non-null only once the stub server got the send for that phone.
        assertTrue(server.sentCode("13800000001") != null);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString(), send.getText().toString().matches("获取验证码\\(\\d+\\)"));
        // Sixty seconds of app time run the whole countdown down, so the label returns to its
        // plain text and the button turns back on.
        app.waitFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // Leaving before the server answers a send.
        send.performClick();
        // performClick above does not wait for the answer; closing and then settling makes the
        // answer arrive after the screen is gone, and the test passes as long as nothing fails.
        app.close();
        app.settle();
    }

    @Test
    public void codeLoginWithInviteCodeOpensMain() {
        app.launch(NewLoginActivity.class, null);
        app.click("new_login_switch_btn");
        app.type("new_login_authcode_username_input", "13800000002");
        app.click("new_login_auth_submitcode_btn");
        // The code typed is the one the stub server issued for this phone.
        app.type("new_login_auth_code_input", server.sentCode("13800000002"));
        app.type("new_login_invitecode_input", "INV001");
        TextView submit = app.view("new_login_auth_submit_btn");
        // Every field is filled, so the agreement is the only thing keeping the button off.
        assertFalse("the agreement is not ticked yet", submit.isEnabled());
        app.click("ChkAgree");
        assertTrue(submit.isEnabled());
        app.click(submit);
        app.top(RiderMainActivity.class);
        assertEquals("李分餐", prefs().getString("nickname", ""));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        app.launch(NewLoginActivity.class, null);
        String[] links = {"《用户协议》", "《隐私政策》"};
        // Each URL pairs with the link at the same index.
        String[] urls = {"http://rider-server.example/home/protocol.html", "http://rider-server.example/home/privacy_policy.html"};
        for (int i = 0; i < 2; i++) {
            app.clickLink(links[i]);
            WebView page = app.top(AgreementActivity.class).findViewById(R.id.agreement_webview);
            assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
            app.click("agreement_webview_back");
            app.top(NewLoginActivity.class);
        }
    }

    @Test
    public void startWithLiveSessionGoesStraightToMainElseShowsForm() {
        app.launch(NewLoginActivity.class, null);
        // With no stored session the launch image is gone and the login form is shown.
        assertEquals(View.GONE, app.top().findViewById(R.id.new_login_launch_iv).getVisibility());
        app.view("new_login_username_input");

        // Once a session is stored, the same launch skips the form.
        login("13800000001");
        app.launch(NewLoginActivity.class, null);
        app.top(RiderMainActivity.class);
    }

    @Test
    public void riderLoginByCodeWithItsCountdown() {
        app.launch(RiderLoginActivity.class, null);
        app.click("switch_btn");
        app.type("auth_username_input", "13800000003");
        app.click("auth_submitcode_btn");
        // The message names the phone the code went to.
        assertEquals("验证码已发送至13800000003", ((TextView) app.view("auth_message")).getText().toString());
        TextView again = app.view("again_checkcode_btn");
        assertFalse(again.isEnabled());
        assertTrue(again.getText().toString(), again.getText().toString().matches("\\d+S后重新获取"));
        app.waitFor(Duration.ofSeconds(60));
        assertEquals("重新获取", again.getText().toString());
        assertTrue(again.isEnabled());
        // 重新获取 asks the server again; the screen keeps one line and restarts the countdown.
        app.click(again);
        assertEquals("验证码已发送", AppDriver.toast());
        assertEquals("验证码已发送至13800000003", ((TextView) app.view("auth_message")).getText().toString());
        assertFalse(again.isEnabled());

        app.type("auth_password_input", server.sentCode("13800000003"));
        app.click("auth_submit_btn");
        app.top(RiderMainActivity.class);
        assertEquals("王末端", prefs().getString("nickname", ""));
    }

    @Test
    public void riderLoginByPasswordThenLiveSessionSkipsIt() {
        app.launch(RiderLoginActivity.class, null);
        TextView submit = app.view("submit_btn");
        app.type("username_input", "13800000005");
        // This screen keeps the same rule: a five-character password leaves the button off.
        app.type("password_input", "12345");
        assertFalse(submit.isEnabled());
        app.type("password_input", PASSWORD);
        assertTrue(submit.isEnabled());
        app.click(submit);
        app.top(RiderMainActivity.class);

        // The second launch finds the session stored by the first login.
        app.launch(RiderLoginActivity.class, null);
        app.top(RiderMainActivity.class);
    }

    @Test
    public void logoutEndsSessionClearsPreferencesAndReturnsToLogin() throws Exception {
        login("13800000001");
        String cookie = prefs().getString("cookie", "");
        // The stored cookie carries the server's session id.
        assertTrue(cookie.startsWith("JSESSIONID="));
        app.click("main_my_settings");
        app.click("dra_setting_layout");
        app.click("login_exit_btn");
        app.top(NewLoginActivity.class);
        // Logout removes every preference, not just the cookie.
        assertTrue(prefs().getAll().isEmpty());
        // The server ended the session: its cookie is refused.
        assertTrue(new String(fetch("/distribution/list", cookie), StandardCharsets.UTF_8).contains("\"code\":401"));

        // The old cookie no longer opens the main screen on start.
        prefs().edit().putString("cookie", cookie).commit();
        // The old cookie is written back with commit, which writes at once, so this launch finds
        // it and asks the server, which refuses it: the form stays and the server's message shows.
        app.launch(NewLoginActivity.class, null);
        app.top(NewLoginActivity.class);
        assertEquals("请登录", AppDriver.toast());
    }
}
