package com.mirelor.schoolrider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import stubserver.StubServer;

/**
 * Base of the job tests: a fresh stub server with the starting data for each test, and a driver
 * that starts the app's screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    /** The password of every account in the starting data. */
    protected static final String PASSWORD = "123456";

    protected StubServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws IOException {
        server = AppDriver.startServer(false);
        app = new AppDriver();
    }

    @After
    public void stopServer() {
        app.close();
        server.stop();
    }

    /**
     * Logs in through the launcher's password form and closes the update dialog the main screen
     * opens with; ends on the main screen.
     */
    protected RiderMainActivity login(String phone) {
        app.launch(NewLoginActivity.class, null);
        app.click("ChkAgree");
        app.type("new_login_username_input", phone);
        app.type("new_login_password_input", PASSWORD);
        app.click("new_login_submit_btn");
        if (AppDriver.dialog() != null && AppDriver.dialog().findViewById(R.id.iv_close) != null) {
            app.click("iv_close");
        }
        return app.top(RiderMainActivity.class);
    }

    /** Switches the main screen's role through the role-switch dialog (配送骑手 / 分餐员 / 末端配送). */
    protected void switchRole(String role) {
        app.click("main_my_switch_iv");
        app.clickText(role);
    }

    /** Fetches a stub server URL or path (query allowed) over plain HTTP, as another device would. */
    protected byte[] fetch(String url) throws IOException {
        return fetch(url, null);
    }

    /** Fetches as {@link #fetch(String)} does, sending the session cookie when one is given. */
    protected byte[] fetch(String url, String cookie) throws IOException {
        URLConnection c = new URL(url.startsWith("http") ? url : "http://localhost:" + AppDriver.port() + url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Logs the account in over HTTP, as another device would; returns the session's cookie. */
    protected static String session(String phone) throws IOException {
        URLConnection c = new URL("http://localhost:" + AppDriver.port() + "/account/weblogin?adminName=" + phone
                + "&password=" + PASSWORD).openConnection();
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }
}
