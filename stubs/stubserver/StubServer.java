// Stand-in for the app's backend API server (the real one can't be had): the HTTP side.
// It binds localhost, reads form/query parameters and the JSESSIONID cookie, answers the API
// paths through Api, and serves the QR code PNGs, the APK file and the avatar images.
package stubserver;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;,\\s]+)");

    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool;
    private boolean log;

    private StubServer(int port) throws IOException {
        store = new Store();
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server with fresh starting data on 127.0.0.1 at the given port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to the phone (what the SMS stand-in printed), or null. */
    public String sentCode(String phone) {
        synchronized (store) {
            return api.sentCode(phone);
        }
    }

    /** Runs the server: port from args[0], else -Dstub.port, else 8090; prints the port and the logins. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8090"));
        StubServer s = start(port);
        s.log = true;
        System.out.println("Stub backend server on http://localhost:" + s.port());
        System.out.println("Logins (phone / password, account, roles, school):");
        for (Store.Account a : s.store.data.accounts) {
            Store.School school = s.store.school(a.schoolId);
            System.out.println("  " + a.phone + " / " + a.password + "  " + a.accountId + " " + a.nickname
                    + (a.generalDistribution == 1 ? " 配送骑手" : "") + (a.splitMeal == 1 ? " 分餐员" : "")
                    + (a.terminalDistribution == 1 ? " 末端配送" : "") + "  " + school.name
                    + " (mode " + school.distributionMode + (school.distributionMode == 2 ? " 抢单" : " 普通") + ")");
        }
    }

    /** Answers one request: a static file or an API call. */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/qrcode/") && path.endsWith(".png")) {
                String id = path.substring(8, path.length() - 4);
                boolean known;
                synchronized (store) {
                    known = Store.find(store.generals, id) != null || Store.find(store.splits, id) != null;
                }
                if (known) send(ex, 200, "image/png", qrPng(id));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/apk/")) {
                for (Store.AppVersion v : store.data.appVersions) {
                    if (path.equals("/apk/" + v.file)) {
                        send(ex, 200, "application/vnd.android.package-archive", apkBytes());
                        return;
                    }
                }
            }
            if (path.startsWith("/avatar/") && path.endsWith(".png")) {
                String id = path.substring(8, path.length() - 4);
                if (store.account(id) != null) {
                    send(ex, 200, "image/png", avatarPng(id));
                    return;
                }
            }
            Map<String, String> params = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + port() : host);
            Api.Reply reply;
            synchronized (store) {
                reply = api.call(path, params, base, session(ex));
            }
            if (reply == null) reply = new Api.Reply(404, "接口不存在", new JsonArray());
            if (log) System.out.println(ex.getRequestMethod() + " " + path + " " + params + " -> " + reply.code + " " + reply.msg);
            if (reply.session != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.session + "; Path=/");
            send(ex, reply.code == 404 ? 404 : 200, "application/json;charset=UTF-8",
                    reply.json().toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    Api.obj("code", 500, "msg", "服务器错误", "data", new JsonArray()).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The query-string and form-encoded body parameters merged. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(Store.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim(), p);
        return p;
    }

    private static void form(String text, Map<String, String> p) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The JSESSIONID value found anywhere in the Cookie headers, or null. */
    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        Matcher m = SESSION.matcher(String.join(";", cookies));
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A QR code PNG encoding the text (a distributionId). */
    private static byte[] qrPng(String text) throws IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 2);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return png(img);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** A plain square avatar whose colour comes from the account id. */
    private static byte[] avatarPng(String id) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x3070C0 ^ (id.hashCode() * 0x9E3779B1 & 0x7F7F7F);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The APK download: a zip header followed by filler bytes, apkBytes long. */
    private byte[] apkBytes() {
        byte[] b = new byte[Math.max(64, store.data.apkBytes)];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
        return b;
    }
}
