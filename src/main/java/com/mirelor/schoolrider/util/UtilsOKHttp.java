package com.mirelor.schoolrider.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client. Paths are relative to the base URL in R.string.api_base_url. Requests
 * run on OkHttp's threads; every callback runs later on the main thread, never inside the call
 * that started the request. For a 2xx response onSuccessHeader(cookie) comes first, then
 * onSuccess(body); otherwise onFail(message).
 */
public class UtilsOKHttp {

    private static volatile UtilsOKHttp instance;

    private final OkHttpClient mOkHttpClient;
    private final String mBaseUrl;

    private UtilsOKHttp(Context appContext) {
        mOkHttpClient = new OkHttpClient.Builder()
                .dns(new ApiDns())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        String base = appContext.getString(R.string.api_base_url).trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        mBaseUrl = base;
    }

    /**
     * The shared instance. Only the application context is kept.
     */
    public static UtilsOKHttp getInstance(Context ctx) {
        if (instance == null) {
            synchronized (UtilsOKHttp.class) {
                if (instance == null) {
                    instance = new UtilsOKHttp(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * POSTs params form-encoded to path, without a cookie.
     */
    public void post(String path, Map<String, String> params, OKCallback cb) {
        postCookie(null, path, params, cb);
    }

    /**
     * POSTs params form-encoded to path, sending cookie verbatim as the Cookie header (no header
     * when it is empty).
     */
    public void postCookie(String cookie, String path, Map<String, String> params, OKCallback cb) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), textOf(entry.getValue()));
        }
        Request.Builder builder = new Request.Builder().url(mBaseUrl + path).post(form.build());
        if (!StringUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        enqueue(builder.build(), cb);
    }

    /**
     * GETs path with params in the query string, without a cookie.
     */
    public void get(String path, Map<String, String> params, OKCallback cb) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(mBaseUrl + path).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), textOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(urlBuilder.build()).get().build(), cb);
    }

    /**
     * A parameter value as sent: "" for null.
     */
    private static String textOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Runs the request in the background and hands its outcome to the main thread.
     */
    private void enqueue(Request request, final OKCallback cb) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFail(cb, "网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String cookie = joinSetCookies(response.headers("Set-Cookie"));
                String text;
                try {
                    ResponseBody body = response.body();
                    text = body != null ? body.string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String bodyText = text;
                if (code >= 200 && code < 300) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccessHeader(cookie);
                            cb.onSuccess(bodyText);
                        }
                    });
                } else {
                    String msg = serverMessage(bodyText);
                    deliverFail(cb, msg != null ? msg : "请求失败");
                }
            }
        });
    }

    /**
     * Posts onFail(msg) to the main thread.
     */
    private void deliverFail(final OKCallback cb, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onFail(msg);
            }
        });
    }

    /**
     * The name=value parts of the Set-Cookie headers joined with "; ", ready to send back as a
     * Cookie header; "" when there are none.
     */
    private static String joinSetCookies(List<String> setCookies) {
        StringBuilder sb = new StringBuilder();
        for (String setCookie : setCookies) {
            int end = setCookie.indexOf(';');
            String pair = (end >= 0 ? setCookie.substring(0, end) : setCookie).trim();
            if (pair.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * The "msg" of an error body shaped {code, msg, data}, or null when there is none.
     */
    private static String serverMessage(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("msg") && object.get("msg").isJsonPrimitive()) {
                    String msg = object.get("msg").getAsString();
                    return StringUtils.isEmpty(msg) ? null : msg;
                }
            }
        } catch (RuntimeException e) {
            // Not JSON: the caller falls back to its own message.
        }
        return null;
    }

    /**
     * Outcome of one request, delivered on the main thread.
     */
    public interface OKCallback {

        /**
         * The raw body (JSON text) of a 2xx response.
         */
        void onSuccess(String body);

        /**
         * The session cookies of a 2xx response ("" when none), just before onSuccess.
         */
        void onSuccessHeader(String cookie);

        /**
         * Progress of the request; not reported by this client.
         */
        void onProcess(int process);

        /**
         * A readable message for a failed request: a non-2xx answer or no connection.
         */
        void onFail(String errorMsg);
    }
}
