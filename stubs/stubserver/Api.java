// Stand-in for the app's backend API server: the endpoints. Each answers {code, msg, data}
// from the data in Store, filtering and paging lists and moving orders through their states.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Api {
    static final int OK = 200, FAIL = 500, NOT_LOGGED_IN = 401, NO_DATA = 30000;
    private static final String[] GENERAL_STATES = {"", "新任务", "待取餐", "配送中", "已完成"};
    private static final String[] TERMINAL_STATES = {"", "待接单", "待送达", "已完成"};
    /** The paths the app calls without its session cookie; every other path needs a live session. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/account/validCode", "/account/weblogin",
            "/riderBusinessConfig/list", "/appVersion/list", "/mealPoint/list", "/canteen/list"));

    /** An answer: the envelope, plus the session token to set as a cookie after a login. */
    static final class Reply {
        final int code; final String msg; final JsonArray data; String session;
        Reply(int code, String msg, JsonArray data) { this.code = code; this.msg = msg; this.data = data; }
        JsonObject json() { return obj("code", code, "msg", msg, "data", data); }
    }

    /** A refused request: its code and Chinese message become the answer. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refusal(int code, String msg) { super(msg); this.code = code; }
    }

    /** A code sent by the SMS stand-in. */
    private static final class Sms { String code; long expires; boolean used; }

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Sms> codes = new HashMap<>();
    private String base;

    Api(Store store) { this.store = store; }

    /** The last SMS code sent to a phone, or null. */
    String sentCode(String phone) { Sms s = codes.get(phone); return s == null ? null : s.code; }

    /** Answers one API path, or returns null when the path is not an API endpoint. */
    Reply call(String path, Map<String, String> p, String base, String session) {
        this.base = base;
        try {
            if (!OPEN.contains(path)) signedIn(p, session);
            switch (path) {
                case "/account/validCode": return validCode(p);
                case "/account/weblogin": return login(p);
                case "/account/islogin": return ok("已登录", new JsonArray());
                case "/account/loginout": sessions.remove(session); return ok("退出成功", new JsonArray());
                case "/account/load": return ok("查询成功", arr(accountJson(account(p))));
                case "/account/update": return update(p);
                case "/account/updatePassword": return updatePassword(p);
                case "/riderBusinessConfig/list": return config(p);
                case "/appVersion/list": return versions(p);
                case "/finance/list": {
                    Store.Account a = account(p);
                    return ok("查询成功", arr(obj("selfProfit", a.selfProfit == null ? "0.00" : a.selfProfit)));
                }
                case "/financeRecord/list": return records(p);
                case "/mealPoint/list": return places(store.data.mealPoints, m -> obj("schoolId", m.schoolId, "name", m.name), p);
                case "/canteen/list": return places(store.data.canteens, c -> obj("canteenId", c.canteenId, "schoolId", c.schoolId, "name", c.name), p);
                case "/shop/list": return places(store.data.shops, this::shopJson, p);
                case "/distribution/list": return list(store.generals, p, "riderAccountId", 'G');
                case "/splitDistribution/list": return list(store.splits, p, "splitAccountId", 'S');
                case "/terminalDistribution/list": return list(store.terminals, p, "terminalAccountId", 'T');
                case "/orderData/list": return count(store.generals, p, "riderAccountId", 4, 'G');
                case "/splitDistributionData/list": return count(store.splits, p, "splitAccountId", 2, 'S');
                case "/terminalDistributionData/list": return count(store.terminals, p, "terminalAccountId", 3, 'T');
                case "/distribution/riderAcceptOrder": return riderAccept(p);
                case "/distribution/riderSureGetMeal": return riderGetMeal(p);
                case "/distribution/riderSureArrive": return riderArrive(p);
                case "/splitDistribution/splitAcceptOrder": return splitAccept(p);
                case "/terminalDistribution/terminalAcceptOrder": return terminalAccept(p);
                case "/terminalDistribution/terminalSureArrive": return terminalArrive(p);
                default: return null;
            }
        } catch (Refusal r) {
            return new Reply(r.code, r.getMessage(), new JsonArray());
        }
    }

    // ---- account and session ----

    /** Sends a registered phone its code (printed on the console): a new random 6-digit one once the last is used or expired. */
    private Reply validCode(Map<String, String> p) {
        String phone = get(p, "adminName");
        check(phone.matches("1\\d{10}"), "请输入正确的手机号");
        check(store.accountByPhone(phone) != null, "该手机号未注册");
        Sms s = codes.get(phone);
        if (s == null || s.used || s.expires <= System.currentTimeMillis()) {
            s = new Sms();
            s.code = String.format("%06d", random.nextInt(1000000));
            s.expires = System.currentTimeMillis() + 5 * 60 * 1000;
            codes.put(phone, s);
        }
        System.out.println("[SMS] 验证码 " + s.code + " 已发送至 " + phone);
        return ok("验证码已发送", new JsonArray());
    }

    /** Logs in by password or by SMS code, opening a session. */
    private Reply login(Map<String, String> p) {
        Store.Account a = store.accountByPhone(get(p, "adminName"));
        check(a != null, "账号不存在");
        if (p.containsKey("password")) {
            check(a.password.equals(p.get("password")), "密码错误");
        } else if (p.containsKey("validCode")) {
            Sms s = codes.get(a.phone);
            check(s != null, "请先获取验证码");
            check(!s.used && s.expires > System.currentTimeMillis(), "验证码已失效，请重新获取");
            check(s.code.equals(get(p, "validCode")), "验证码错误");
            s.used = true;
        } else {
            throw new Refusal(FAIL, "请输入密码或验证码");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02X", x));
        sessions.put(token.toString(), a.accountId);
        Reply r = ok("登录成功", arr(obj("account", accountJson(a))));
        r.session = token.toString();
        return r;
    }

    /** Refuses with 401 unless the cookie names a live session, of the account sent when one is. */
    private void signedIn(Map<String, String> p, String session) {
        String id = session == null ? null : sessions.get(session);
        String asked = get(p, "accountId");
        if (id == null || (!asked.isEmpty() && !asked.equals(id))) throw new Refusal(NOT_LOGGED_IN, "请登录");
    }

    /** Saves the profile fields that are sent. */
    private Reply update(Map<String, String> p) {
        Store.Account a = account(p);
        if (p.containsKey("nickname")) check(!get(p, "nickname").isEmpty(), "昵称不能为空");
        if (p.containsKey("nickname")) a.nickname = get(p, "nickname");
        if (p.containsKey("sex")) a.sex = Integer.parseInt(get(p, "sex"));
        if (p.containsKey("identityCards")) a.identityCards = get(p, "identityCards");
        if (p.containsKey("accountExtend.bankCode")) a.bankCode = get(p, "accountExtend.bankCode");
        return ok("修改成功", new JsonArray());
    }

    /** Sets a new password: not empty, at least 6 characters, not the old one. */
    private Reply updatePassword(Map<String, String> p) {
        Store.Account a = account(p);
        String pw = get(p, "password");
        check(!pw.isEmpty(), "新密码不能为空");
        check(pw.length() >= 6, "密码长度不能少于6位");
        check(!pw.equals(a.password), "新密码不能与原密码相同");
        a.password = pw;
        return ok("修改密码成功", new JsonArray());
    }

    /** The account's roles and its school's distribution mode; none for no account. */
    private Reply config(Map<String, String> p) {
        if (get(p, "accountId").isEmpty()) return ok("查询成功", new JsonArray());
        Store.Account a = account(p);
        return ok("查询成功", arr(obj("generalDistribution", a.generalDistribution,
                "splitMeal", a.splitMeal, "terminalDistribution", a.terminalDistribution, "account", accountJson(a))));
    }

    // ---- versions, money, pickers ----

    /** Published versions for the platform, newest first, each with its APK link. */
    private Reply versions(Map<String, String> p) {
        List<Store.AppVersion> list = new ArrayList<>();
        for (Store.AppVersion v : store.data.appVersions) {
            if (matches(p, "platform", String.valueOf(v.platform)) && matches(p, "status", String.valueOf(v.status))) list.add(v);
        }
        list.sort((x, y) -> compareVersions(y.name, x.name));
        JsonArray data = new JsonArray();
        for (Store.AppVersion v : list) {
            data.add(obj("name", v.name, "content", v.content, "link", base + "/apk/" + v.file, "type", v.type));
        }
        return ok("查询成功", data);
    }

    /** The account's income records, newest first, paged. */
    private Reply records(Map<String, String> p) {
        Store.Account a = account(p);
        List<Store.Record> list = new ArrayList<>();
        for (Store.Record r : store.records) if (r.accountId.equals(a.accountId)) list.add(r);
        list.sort((x, y) -> y.updateDate.compareTo(x.updateDate));
        JsonArray data = new JsonArray();
        for (Store.Record r : page(list, p)) {
            data.add(obj("transactionNumber", r.transactionNumber, "realMoney", r.realMoney, "updateDate", r.updateDate));
        }
        return ok("查询成功", data);
    }

    /** Meal points, canteens or shops, filtered by schoolId / canteenId / type, paged. */
    private <T> Reply places(List<T> all, Function<T, JsonObject> view, Map<String, String> p) {
        List<JsonObject> kept = new ArrayList<>();
        for (T t : all) {
            JsonObject j = view.apply(t);
            boolean keep = true;
            for (String key : new String[] {"schoolId", "canteenId", "type"}) {
                if (j.has(key) && !matches(p, key, j.get(key).getAsString())) keep = false;
            }
            if (keep) kept.add(j);
        }
        JsonArray data = new JsonArray();
        for (JsonObject j : page(kept, p)) data.add(j);
        return ok("查询成功", data);
    }

    // ---- order lists and counts ----

    /** A delivery list filtered as its callers ask, newest first, paged; a search that finds nothing answers 30000. */
    private Reply list(List<Store.Delivery> all, Map<String, String> p, String accountKey, char kind) {
        Set<String> shops = set(p.get("shopId")), points = set(p.get("mealPoint"));
        String phone = get(p, "phone"), number = get(p, "orderNumber");
        String start = get(p, "startDate"), end = get(p, "endDate");
        List<Store.Delivery> found = new ArrayList<>();
        for (Store.Delivery d : all) {
            Store.Order o = d.order;
            String at = dateOf(d, kind);
            if (!matches(p, "schoolId", o.school.schoolId) || !matches(p, "status", String.valueOf(d.status))
                    || !matches(p, accountKey, d.accountId)) continue;
            if (!shops.isEmpty() && !shops.contains(o.shop.shopId)) continue;
            if (!points.isEmpty() && (o.mealPoint == null || !points.contains(o.mealPoint.replace(" ", "")))) continue;
            if (!phone.isEmpty() && !o.receiver.phone.contains(phone) && !orderPhone(o).contains(phone)) continue;
            if (!number.isEmpty() && !o.orderNumber.contains(number)) continue;
            if (!start.isEmpty() && at.compareTo(start) < 0 || !end.isEmpty() && at.compareTo(end) > 0) continue;
            found.add(d);
        }
        if (found.isEmpty() && (!phone.isEmpty() || !number.isEmpty())) throw new Refusal(NO_DATA, "暂无数据");
        found.sort(Comparator.comparing((Store.Delivery d) -> dateOf(d, kind)).thenComparing(d -> d.id).reversed());
        JsonArray data = new JsonArray();
        for (Store.Delivery d : page(found, p)) {
            data.add(kind == 'G' ? distributionJson(d) : kind == 'S' ? splitJson(d) : terminalJson(d));
        }
        return ok("查询成功", data);
    }

    /** Counts an account's finished records in the day (type 5) or month (type 3) of recordDate, as [{number:"N"}]. */
    private Reply count(List<Store.Delivery> all, Map<String, String> p, String accountKey, int done, char kind) {
        String prefix = get(p, "recordDate").substring(0, "5".equals(get(p, "type")) ? 10 : 7);
        int n = 0;
        for (Store.Delivery d : all) {
            if (d.status == done && matches(p, accountKey, d.accountId) && dateOf(d, kind).startsWith(prefix)) n++;
        }
        return ok("查询成功", arr(obj("number", String.valueOf(n))));
    }

    // ---- state changes ----

    /** Rider takes a new order of his school: 1 → 2 (normal mode) or 1 → 3 (grab mode). */
    private Reply riderAccept(Map<String, String> p) {
        Store.Account a = account(p);
        Store.Delivery d = delivery(store.generals, get(p, "distributionId"));
        check(a.generalDistribution == 1, "您不是配送骑手，无法接单");
        check(d.order.school.schoolId.equals(a.schoolId), "该订单不属于您所在的学校");
        check(d.status == 1, d.accountId != null && d.accountId.equals(a.accountId) ? "您已接过该订单" : "该订单已被接单");
        d.status = d.order.school.distributionMode == 2 ? 3 : 2;
        d.accountId = a.accountId;
        d.updateDate = Store.now();
        return ok("接单成功", new JsonArray());
    }

    /** Rider confirms the pickup of his order: 2 → 3. */
    private Reply riderGetMeal(Map<String, String> p) {
        Store.Account a = account(p);
        Store.Delivery d = delivery(store.generals, get(p, "distributionId"));
        check(d.status == 2, "订单状态为" + GENERAL_STATES[d.status] + "，不能确认取餐");
        check(a.accountId.equals(d.accountId), "这不是您的订单");
        d.status = 3;
        d.updateDate = Store.now();
        return ok("操作成功", new JsonArray());
    }

    /** Rider confirms the delivery: 3 → 4, and the fee goes to his balance and records. */
    private Reply riderArrive(Map<String, String> p) {
        Store.Account a = account(p);
        Store.Delivery d = delivery(store.generals, get(p, "distributionId"));
        check(d.status == 3, "订单状态为" + GENERAL_STATES[d.status] + "，不能确认送达");
        check(a.accountId.equals(d.accountId), "这不是您的订单");
        d.status = 4;
        d.updateDate = d.arriveDate = Store.now();
        store.addRecord(d);
        store.credit(a, d.order.deliveryFee);
        return ok("操作成功", new JsonArray());
    }

    /** Meal splitter takes a split task of his school: 1 → 2. */
    private Reply splitAccept(Map<String, String> p) {
        Store.Account a = account(p);
        Store.Delivery d = delivery(store.splits, get(p, "splitDistributionId"));
        check(a.splitMeal == 1, "您不是分餐员，无法接单");
        check(d.order.school.schoolId.equals(a.schoolId), "该订单不属于您所在的学校");
        check(d.status == 1, "该订单已被接单");
        d.status = 2;
        d.accountId = a.accountId;
        d.updateDate = Store.now();
        return ok("接单成功", new JsonArray());
    }

    /** Terminal deliverer takes over a rider's delivery by its scanned distributionId: a new terminal record in status 2. */
    private Reply terminalAccept(Map<String, String> p) {
        Store.Account a = account(p);
        Store.Delivery d = Store.find(store.generals, get(p, "distributionId"));
        check(d != null, "二维码无效");
        check(a.terminalDistribution == 1, "您不是末端配送员，无法接单");
        check(d.order.school.schoolId.equals(a.schoolId), "该订单不属于您所在的学校");
        check(d.status >= 3, "骑手尚未取餐，暂不能接单");
        Store.Delivery t = store.terminalOf(d);
        check(t == null, t != null && a.accountId.equals(t.accountId) ? "您已接过该订单" : "该订单已被接单");
        store.addTerminal(d, a.accountId, Store.now());
        return ok("接单成功", new JsonArray());
    }

    /** Terminal deliverer confirms the delivery of his record: 2 → 3. */
    private Reply terminalArrive(Map<String, String> p) {
        Store.Account a = account(p);
        Store.Delivery d = Store.find(store.generals, get(p, "distributionId"));
        Store.Delivery t = d == null ? null : store.terminalOf(d);
        check(t != null, "订单不存在");
        check(t.status == 2, "订单状态为" + TERMINAL_STATES[t.status] + "，不能确认送达");
        check(a.accountId.equals(t.accountId), "这不是您的订单");
        t.status = 3;
        t.updateDate = t.completeDate = Store.now();
        return ok("操作成功", new JsonArray());
    }

    // ---- JSON views ----

    private JsonObject accountJson(Store.Account a) {
        Store.School s = store.school(a.schoolId);
        return obj("accountId", a.accountId, "phone", a.phone, "nickname", a.nickname, "sex", a.sex,
                "age", a.age, "birthday", a.birthday, "identityCards", a.identityCards, "grade", a.grade, "sid", a.sid,
                "schoolId", a.schoolId, "school", s == null ? null : schoolJson(s), "major", a.major,
                "icon", base + "/avatar/" + a.accountId + ".png", "accountExtend", obj("bankCode", a.bankCode));
    }

    private static JsonObject schoolJson(Store.School s) {
        return obj("schoolId", s.schoolId, "name", s.name, "distributionMode", s.distributionMode);
    }

    private JsonObject shopJson(Store.Shop s) {
        Store.Canteen c = store.canteen(s.canteenId);
        return obj("shopId", s.shopId, "name", s.name, "address", s.address, "phone", s.phone, "type", s.type,
                "canteenId", s.canteenId, "schoolId", s.schoolId,
                "canteen", obj("name", c.name), "school", obj("name", store.school(s.schoolId).name));
    }

    private JsonObject orderJson(Store.Order o) {
        Store.Receiver r = o.receiver;
        Store.Delivery g = o.general;
        Store.Account rider = g == null || g.accountId == null ? null : store.account(g.accountId);
        JsonArray items = new JsonArray();
        for (Store.Item it : o.items) {
            items.add(obj("name", it.goods.name, "skuvalue", it.goods.skuvalue, "unitPrice", it.goods.unitPrice, "number", it.number));
        }
        return obj("orderNumber", o.orderNumber, "shopOrderNumber", o.shopOrderNumber,
                "paymentDate", o.paymentDate, "deliveryFee", o.deliveryFee, "deliveryMode", o.deliveryMode,
                "phone", orderPhone(o), "userMark", o.userMark, "qrcodeurl", qrUrl(g != null ? g : o.split),
                "shop", shopJson(o.shop), "merchantAccount", obj("phone", o.shop.merchantPhone),
                "riderAccount", rider == null ? null : obj("nickname", rider.nickname, "phone", rider.phone),
                "orderReceiptInfoList", o.city ? arr(obj("name", r.name, "sex", r.sex, "phone", r.phone, "province", r.province,
                        "city", r.city, "area", r.area, "address", r.address)) : new JsonArray(),
                "mealOrderReceiptInfoList", o.city ? new JsonArray() : arr(obj("name", r.name, "sex", r.sex, "phone", r.phone,
                        "mealPoint", o.mealPoint, "address", r.address, "school", obj("name", o.school.name))),
                "orderDetailList", items);
    }

    private JsonObject distributionJson(Store.Delivery d) {
        return obj("distributionId", d.id, "status", d.status,
                "riderAccountId", d.accountId, "shopOrderNumber", d.order.shopOrderNumber, "qrcodeurl", qrUrl(d),
                "updateDate", d.updateDate, "arriveDate", d.arriveDate, "order", orderJson(d.order));
    }

    private JsonObject splitJson(Store.Delivery d) {
        return obj("splitDistributionId", d.id, "status", d.status, "updateDate", d.updateDate, "order", orderJson(d.order));
    }

    private JsonObject terminalJson(Store.Delivery d) {
        return obj("distributionId", d.order.general.id, "status", d.status, "completeDate", d.completeDate,
                "distribution", distributionJson(d.order.general));
    }

    private String qrUrl(Store.Delivery d) { return base + "/qrcode/" + d.id + ".png"; }

    private static String orderPhone(Store.Order o) { return o.receiver.orderPhone != null ? o.receiver.orderPhone : o.receiver.phone; }

    /** The date a record is filtered, sorted and counted by: completeDate for terminal records, else updateDate. */
    private static String dateOf(Store.Delivery d, char kind) {
        return kind == 'T' && d.completeDate != null ? d.completeDate : d.updateDate;
    }

    // ---- helpers ----

    /** Builds a JSON object from name/value pairs, leaving out null values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static Reply ok(String msg, JsonArray data) { return new Reply(OK, msg, data); }

    private static void check(boolean ok, String msg) { if (!ok) throw new Refusal(FAIL, msg); }

    /** A parameter, trimmed; "" when absent. */
    private static String get(Map<String, String> p, String key) { String v = p.get(key); return v == null ? "" : v.trim(); }

    /** True when the parameter is absent or empty (no filter), or equals the value. */
    private static boolean matches(Map<String, String> p, String key, String value) {
        String want = get(p, key);
        return want.isEmpty() || want.equals(value);
    }

    /** A comma-joined list ("a,b" or "a, b") as a set of space-free items. */
    private static Set<String> set(String joined) {
        Set<String> s = new HashSet<>();
        if (joined == null) return s;
        for (String part : joined.replaceAll("\\s", "").split(",")) if (!part.isEmpty()) s.add(part);
        return s;
    }

    /** One page: pageNum is the 1-based page number, pageSize the row count (all rows when absent). */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(0, number(get(p, "pageSize"), Integer.MAX_VALUE));
        long from = (Math.max(1, number(get(p, "pageNum"), 1)) - 1L) * size;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static int number(String v, int fallback) {
        try { return v.isEmpty() ? fallback : Integer.parseInt(v); } catch (NumberFormatException e) { return fallback; }
    }

    private Store.Account account(Map<String, String> p) {
        Store.Account a = store.account(get(p, "accountId"));
        check(a != null, "账号不存在");
        return a;
    }

    private static Store.Delivery delivery(List<Store.Delivery> list, String id) {
        Store.Delivery d = Store.find(list, id);
        check(d != null, "订单不存在");
        return d;
    }

    /** Compares "x.y.z" version names part by part. */
    private static int compareVersions(String x, String y) {
        int[] a = Arrays.stream(x.split("\\.")).mapToInt(Integer::parseInt).toArray();
        int[] b = Arrays.stream(y.split("\\.")).mapToInt(Integer::parseInt).toArray();
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = Integer.compare(i < a.length ? a[i] : 0, i < b.length ? b[i] : 0);
            if (c != 0) return c;
        }
        return 0;
    }
}
