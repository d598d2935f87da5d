// Stand-in for the app's backend API server: the data it holds in memory, and its loader,
// which reads stubs/stubserver/data.json and turns the order templates there into orders.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Rows as written in data.json (filled by Gson).
    static class School { String schoolId, name; int distributionMode; }
    static class Account {
        String accountId, phone, password, nickname, birthday, identityCards, grade, sid, schoolId, major, bankCode, selfProfit;
        int sex, age, generalDistribution, splitMeal, terminalDistribution;
    }
    static class Canteen { String canteenId, schoolId, name; }
    static class Shop { String shopId, canteenId, schoolId, name, address, phone, merchantPhone; int type = 1; }
    static class MealPoint { String schoolId, name; }
    static class Receiver { String name, phone, orderPhone, province, city, area, address; int sex; }
    static class Goods { String name, skuvalue; double unitPrice; }
    static class Step { int status; String account; }
    static class Template { String school, receipt, within; int count; int[] ago; Step general, split, terminal; }
    static class AppVersion { String name, content, file; int type, platform, status; }
    static class Data {
        List<School> schools; List<Account> accounts; List<Canteen> canteens; List<Shop> shops; List<MealPoint> mealPoints;
        Map<String, List<Receiver>> receivers; List<Goods> goods; List<String> fees, remarks; List<Integer> deliveryModes;
        List<Template> orderTemplates; List<AppVersion> appVersions; int apkBytes;
    }

    // Rows made by the loader and by the state changes.
    static class Item { Goods goods; int number; }
    static class Order {
        String orderNumber, shopOrderNumber, paymentDate, deliveryFee, userMark, mealPoint;
        int deliveryMode; School school; Shop shop; Receiver receiver; boolean city; List<Item> items = new ArrayList<>();
        Delivery general, split;
    }
    /** One delivery record: a general distribution, a split distribution or a terminal distribution. */
    static class Delivery {
        String id, accountId, updateDate, arriveDate, completeDate; int status; Order order;
    }
    static class Record { String accountId, transactionNumber, realMoney, updateDate; }

    final Data data;
    final List<Order> orders = new ArrayList<>();
    final List<Delivery> generals = new ArrayList<>(), splits = new ArrayList<>(), terminals = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    private int terminalSeq = 1001;

    /** Loads the starting data: the classpath resource, else the file relative to the working directory. */
    Store() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) in = new FileInputStream(new File("stubs/stubserver/data.json"));
        try {
            data = new Gson().fromJson(new String(readAll(in), StandardCharsets.UTF_8), Data.class);
        } finally {
            in.close();
        }
        for (Shop s : data.shops) if (s.schoolId == null) s.schoolId = canteen(s.canteenId).schoolId;
        generate(LocalDateTime.now().withNano(0));
    }

    /** Expands the order templates into orders with their delivery records, then the finance records of completed deliveries. */
    private void generate(LocalDateTime now) {
        int k = 0, g = 1001, sp = 1001;
        Map<String, Integer> shopCounter = new HashMap<>();
        for (Template t : data.orderTemplates) {
            List<Shop> shops = new ArrayList<>();
            for (Shop s : data.shops) if (s.schoolId.equals(t.school)) shops.add(s);
            List<MealPoint> points = new ArrayList<>();
            for (MealPoint m : data.mealPoints) if (m.schoolId.equals(t.school)) points.add(m);
            List<Receiver> receivers = data.receivers.get(t.receipt);
            for (int i = 0; i < t.count; i++, k++) {
                LocalDateTime when = when(t, i, now);
                boolean open = t.general != null ? t.general.status == 1 : t.split != null && t.split.status == 1;
                LocalDateTime paid = open ? when : when.minusMinutes(30);
                Order o = new Order();
                o.orderNumber = paid.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (1001 + k);
                o.school = school(t.school);
                o.shop = shops.get(k % shops.size());
                Integer n = shopCounter.merge(o.shop.shopId, 1, Integer::sum);
                o.shopOrderNumber = String.valueOf(n);
                o.city = "city".equals(t.receipt);
                o.receiver = receivers.get(k % receivers.size());
                if (!o.city) o.mealPoint = points.get(k % points.size()).name;
                o.paymentDate = paid.format(FMT);
                o.deliveryFee = data.fees.get(k % data.fees.size());
                o.userMark = data.remarks.get(k % data.remarks.size());
                o.deliveryMode = data.deliveryModes.get(k % data.deliveryModes.size());
                for (int j = 0; j <= k % 3; j++) {
                    Item it = new Item();
                    it.goods = data.goods.get((k + j) % data.goods.size());
                    it.number = 1 + (k + j) % 2;
                    o.items.add(it);
                }
                orders.add(o);
                String at = when.format(FMT);
                if (t.general != null) {
                    o.general = delivery("D" + g++, o, t.general, open ? o.paymentDate : at);
                    if (o.general.status == 4) o.general.arriveDate = at;
                    generals.add(o.general);
                }
                if (t.split != null) {
                    o.split = delivery("SD" + sp++, o, t.split, open ? o.paymentDate : at);
                    splits.add(o.split);
                }
                if (t.terminal != null) {
                    Delivery d = delivery("T" + terminalSeq++, o, t.terminal, at);
                    if (d.status == 3) d.completeDate = at;
                    terminals.add(d);
                }
            }
        }
        for (Delivery d : generals) {
            if (d.status == 4) addRecord(d);
        }
    }

    /** The time of a template's row i: [first, step] minutes ago; when asked to stay inside today or earlier this month and some row would not, all rows are spread over that span in the same order. */
    private static LocalDateTime when(Template t, int i, LocalDateTime now) {
        LocalDateTime at = now.minusMinutes(t.ago[0] + (long) i * t.ago[1]);
        LocalDateTime today = now.toLocalDate().atStartOfDay().plusSeconds(1);
        LocalDateTime lo, hi;
        if ("today".equals(t.within)) {
            lo = today; hi = now;
        } else if ("month".equals(t.within)) {
            lo = now.toLocalDate().withDayOfMonth(1).atStartOfDay().plusSeconds(1);
            hi = today.minusSeconds(2);
            if (hi.isBefore(lo)) { lo = today; hi = now; }
        } else {
            return at;
        }
        LocalDateTime first = now.minusMinutes(t.ago[0]), last = now.minusMinutes(t.ago[0] + (long) (t.count - 1) * t.ago[1]);
        if (!last.isBefore(lo) && !first.isAfter(hi)) return at;
        long span = Duration.between(lo, hi).getSeconds();
        return lo.plusSeconds(span * (t.count - i) / (t.count + 1));
    }

    private static Delivery delivery(String id, Order o, Step s, String updated) {
        Delivery d = new Delivery();
        d.id = id; d.order = o; d.status = s.status; d.accountId = s.account; d.updateDate = updated;
        return d;
    }

    /** Creates a terminal record in status 2 for a general distribution taken over by a terminal account. */
    Delivery addTerminal(Delivery general, String accountId, String now) {
        Delivery d = delivery("T" + terminalSeq++, general.order, new Step(), now);
        d.status = 2; d.accountId = accountId;
        terminals.add(d);
        return d;
    }

    /** Records the delivery fee of a completed general distribution as income of its rider. */
    void addRecord(Delivery d) {
        Record r = new Record();
        r.accountId = d.accountId; r.transactionNumber = d.order.orderNumber;
        r.realMoney = d.order.deliveryFee; r.updateDate = d.arriveDate;
        records.add(r);
    }

    /** Adds money to an account's balance. */
    void credit(Account a, String money) {
        BigDecimal now = new BigDecimal(a.selfProfit == null ? "0" : a.selfProfit);
        a.selfProfit = now.add(new BigDecimal(money)).setScale(2).toPlainString();
    }

    Account account(String id) { for (Account a : data.accounts) if (a.accountId.equals(id)) return a; return null; }
    Account accountByPhone(String phone) { for (Account a : data.accounts) if (a.phone.equals(phone)) return a; return null; }
    School school(String id) { for (School s : data.schools) if (s.schoolId.equals(id)) return s; return null; }
    Canteen canteen(String id) { for (Canteen c : data.canteens) if (c.canteenId.equals(id)) return c; return null; }
    static Delivery find(List<Delivery> list, String id) { for (Delivery d : list) if (d.id.equals(id)) return d; return null; }

    /** The terminal record taken for a general distribution, or null. */
    Delivery terminalOf(Delivery general) {
        for (Delivery d : terminals) if (d.order == general.order) return d;
        return null;
    }

    static String now() { return LocalDateTime.now().withNano(0).format(FMT); }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
