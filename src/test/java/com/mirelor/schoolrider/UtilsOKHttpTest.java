/*
 * Exercises UtilsOKHttp.postCookie directly, with a Recorder that logs each callback and marks it
 * "off-main" when it runs off the main looper. Unmarked entries therefore prove main-thread
 * delivery. call() first asserts that nothing ran during the call itself, then settles so queued
 * callbacks run. The last test checks a dropped connection through the UI toast instead.
 */
package com.mirelor.schoolrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mirelor.schoolrider.util.UtilsOKHttp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's HTTP client against the stub server: cookies, callback order and thread, failures. */
public class UtilsOKHttpTest extends AppTest {

    /** Records each callback as "name value", marked when it ran off the main thread. */
    private static class Recorder implements UtilsOKHttp.OKCallback {
        final List<String> events = new ArrayList<>();

        private void add(String event) {
            // The marker is a prefix, so exact-string asserts below fail if any callback arrives
            // off the main thread.
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + event);
        }

        @Override
        public void onSuccess(String body) {
            add("success " + body);
        }

        @Override
        public void onSuccessHeader(String cookie) {
            add("header " + cookie);
        }

        @Override
        public void onProcess(int process) {
            add("process " + process);
        }

        @Override
        public void onFail(String errorMsg) {
            add("fail " + errorMsg);
        }
    }

    private Recorder call(String cookie, String path, Map<String, String> params) {
        Recorder r = new Recorder();
        UtilsOKHttp.getInstance(RuntimeEnvironment.getApplication()).postCookie(cookie, path, params, r);
        // A callback at this point would mean it ran synchronously inside postCookie rather than
        // being delivered later.
        assertTrue("no callback runs inside the call", r.events.isEmpty());
        app.settle();
        return r;
    }

    @Test
    public void sessionCookieComesBackBeforeTheBodyOnMainThreadAndGoesOut() {
        Map<String, String> params = new HashMap<>();
        params.put("adminName", "13800000001");
        params.put("password", PASSWORD);
        List<String> login = call(null, "/account/weblogin", params).events;
        // Exactly two events: onSuccessHeader with the session cookie, then onSuccess with the
        // body, in that order.
        assertEquals(2, login.size());
        assertTrue(login.get(0), login.get(0).matches("header JSESSIONID=\\w+"));
        assertTrue(login.get(1), login.get(1).startsWith("success {\"code\":200"));

        // Strips the "header " prefix so the bare JSESSIONID pair can go out on the next calls.
        String cookie = login.get(0).substring("header ".length());
        params.clear();
        params.put("accountId", "A1");
        // Index 1 is the body, after the header event; with the cookie the server answers code
        // 200.
        assertTrue(call(cookie, "/account/islogin", params).events.get(1).startsWith("success {\"code\":200"));
        // Without a cookie the 401 comes inside a body passed to onSuccess, not through onFail.
        assertTrue(call(null, "/account/islogin", params).events.get(1).startsWith("success {\"code\":401"));
        // A non-2xx answer hands the server's message to onFail.
        assertEquals("[fail 接口不存在]", call(cookie, "/no/such/path", params).events.toString());
    }

    @Test
    public void unreachableServerShowsReadableFailureOnList() {
        login("13800000001");
        // Stopping the server after login makes the next list refresh fail at the connection, and
        // that failure must reach the user as a readable toast.
        server.stop();
        app.click("new_task_refresh");
        assertEquals("网络连接失败，请稍后重试", AppDriver.toast());
    }
}
