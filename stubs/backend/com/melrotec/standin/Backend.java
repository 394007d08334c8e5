// Stand-in for the app's HTTP backend: a JDK HttpServer on loopback that answers /app/... from in-memory state.
package com.melrotec.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP backend. Routes by path only; every answer is HTTP 200 with a
 * JsonResult computed from the state seeded from seed.json (classpath or stubs/backend/), whose
 * times (SEED_TIMES) are days from start-up and whose orders are escrow operations replayed then.
 * Query and form values are taken raw or %-encoded as UTF-8.
 * Escrow pages: GET /app/yeepay/OP?... describes the operation with a confirm form; the same path
 * and query plus &confirm=1 (GET or POST, form fields merged) performs it and returns the page
 * whose putResultForClient() hands the JsonResult to appwebviewobj.putResult. confirm(url) does
 * the same for runs that play the browser. Paths ending in .png answer a small generated image.
 */
public class Backend {
    private static final long DAY = 86400000L;
    private static final Gson GSON = new Gson();
    private static final Map<String, String> TITLES = Map.of("tender", "确认投资", "recharge", "充值",
            "withdraw", "提现", "register", "开通存管账户", "bindcard", "绑定银行卡",
            "resetMobile", "修改手机号", "authorizeAutoTransfer", "授权自动投标");
    private static final Set<String> SEED_TIMES = Set.of("publishTime", "endTime", "createtime", "endtime", "availabledate");
    private final JsonObject state;
    private final Map<String, String> outbox = new HashMap<>();
    private final Set<String> held = new HashSet<>();
    private final Random random = new Random();
    private final HttpServer server;
    private long seq = 10000, shift;

    private Backend(int port) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        state = JsonParser.parseReader(new InputStreamReader(in != null ? in
                : new FileInputStream("stubs/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!state.has("tokens")) state.add("tokens", new JsonObject());
        for (Map.Entry<String, JsonElement> e : state.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement o : e.getValue().getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> f : o.getAsJsonObject().entrySet()) {
                    if (SEED_TIMES.contains(f.getKey())) f.setValue(el(now() + (long) (f.getValue().getAsDouble() * DAY)));
                }
            }
        }
        for (JsonObject o : rows("orders", x -> true)) {
            shift = (long) (dbl(o, "day") * DAY);
            settle();
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) p.put(f.getKey(), f.getValue().getAsString());
            JsonObject r = escrow(p.get("op"), p, find("users", "mobile", p.get("user")));
            if (lng(r, "errorCode") != 0) throw new IllegalStateException("seed order " + o + ": " + r);
        }
        shift = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).base());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verify code "sent" to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return outbox.get(mobile);
    }

    /** Holds the answers to this path (as "/app/user/xpGoldAccount") until closed, so that they come after others. */
    public AutoCloseable hold(String path) {
        synchronized (held) {
            held.add(path);
        }
        return () -> {
            synchronized (held) {
                held.remove(path);
                held.notifyAll();
            }
        };
    }

    /** Sets the stand-in's clock this far ahead of the machine's (0 puts it back), as a server's clock may run. */
    public synchronized void clockAhead(long millis) {
        shift = millis;
    }

    /** The live state; synchronize on this Backend to change it. */
    public JsonObject state() {
        return state;
    }

    public synchronized JsonObject user(String mobile) {
        return find("users", "mobile", mobile);
    }

    /** The UserAccount the app would now get for this user. */
    public synchronized JsonObject account(String mobile) {
        settle();
        return accountView(lng(user(mobile), "uid"));
    }

    /** This user's rows of a collection: invests, plans, trades, funds, coupons, cards, quicklog, xpgold, feedback. */
    public synchronized List<JsonObject> records(String collection, String mobile) {
        long uid = lng(user(mobile), "uid");
        return rows(collection, x -> lng(x, "uid") == uid);
    }

    /** Confirms an escrow page (URL or path and query, as the WebView got it) and returns the JsonResult JSON its page hands to putResult. */
    public synchronized String confirm(String pathAndQuery) {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> p = params(q < 0 ? null : pathAndQuery.substring(q + 1));
        settle();
        return GSON.toJson(escrow(path.substring(path.lastIndexOf('/') + 1), p, userOf(p)));
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath(), query = x.getRequestURI().getRawQuery();
        String type = "text/html;charset=UTF-8", out;
        Map<String, String> p = params(query);
        p.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        synchronized (held) {
            while (held.contains(path)) {
                try {
                    held.wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        synchronized (this) {
            try {
                settle();
                if (path.startsWith("/app/yeepay/")) {
                    String op = path.substring(12);
                    out = p.containsKey("confirm") ? resultPage(op, escrow(op, p, userOf(p))) : formPage(op, query, p);
                } else if (path.startsWith("/app/download/")) {
                    type = "application/vnd.android.package-archive";
                    out = "stand-in update package\n";
                } else if (path.endsWith(".png")) {
                    type = "image/png";
                    out = null;
                } else {
                    type = "application/json;charset=UTF-8";
                    out = GSON.toJson(path.startsWith("/app/") ? route(path.substring(5), p) : res(404, "no such endpoint", null));
                }
            } catch (RuntimeException e) {
                System.out.println("[stand-in backend] " + path + ": " + e);
                type = "application/json;charset=UTF-8";
                out = GSON.toJson(err("请求参数错误"));
            }
        }
        byte[] b = out == null ? png(path) : out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }

    private JsonObject route(String path, Map<String, String> p) {
        JsonObject me = userOf(p);
        final long uid = lng(me, "uid");
        switch (path) {
            case "common/accessToken": {
                String t = UUID.randomUUID().toString().replace("-", "");
                state.getAsJsonObject("tokens").addProperty(t, 0);
                return ok(t);
            }
            case "common/checkVersion": {
                JsonObject v = state.getAsJsonObject("version").deepCopy();
                return ok(str(v, "url").startsWith("/") ? put(v, "url", base() + str(v, "url")) : v);
            }
            case "common/finder":
                return ok(state.get("finder"));
            case "common/carousel":
                return ok(state.get("carousel"));
            case "common/companyMessage":
                return ok(sortDesc(rows("messages", x -> true), "createtime"));
            case "common/feedback":
                if (blank(p.get("content"))) return err("请填写反馈内容");
                arr("feedback").add(obj("uid", uid, "content", p.get("content"), "contact", p.get("contact"), "createtime", now()));
                return ok(null);
            case "msg/getVerifyCode": {
                String m = p.get("mobile"), business = String.valueOf(p.get("business"));
                if (m == null || !m.matches("1\\d{10}")) return err("手机号格式不正确");
                boolean known = find("users", "mobile", m) != null;
                if (business.equals("onLineRegister") && known) return err("该手机号已注册");
                if (!business.equals("onLineRegister") && !known) return err("该手机号未注册");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                outbox.put(m, code);
                System.out.println("[stand-in backend] verify code " + code + " for " + m + " (" + business + ")");
                return ok(null);
            }
            case "user/login": {
                JsonObject u = find("users", "mobile", p.get("username"));
                if (u == null) return err("该手机号未注册");
                return samePassword(p.get("password"), u) ? bind(p, u) : err("密码错误");
            }
            case "user/register": {
                String m = p.get("username"), inviter = p.get("inviter");
                JsonObject iu = blank(inviter) ? null : find("users", "mobile", inviter);
                if (m == null || !m.matches("1\\d{10}")) return err("手机号格式不正确");
                if (find("users", "mobile", m) != null) return err("该手机号已注册");
                if (!isMd5(p.get("password"))) return err("密码格式不正确");
                if (iu == null && !blank(inviter)) return err("邀请人不存在");
                if (!code(m, p.get("verifycode"))) return err("验证码错误");
                long id = 0;
                for (JsonObject x : rows("users", x -> true)) id = Math.max(id, lng(x, "uid"));
                JsonObject u = obj("uid", id + 1, "mobile", m, "password", p.get("password").toLowerCase(Locale.ROOT),
                        "inviterUid", lng(iu, "uid"), "createtime", now(), "autoTransfer", false);
                arr("users").add(u);
                JsonObject r = bind(p, u);
                r.add("bonus", el(List.of(reward("register", id + 1), str(state.getAsJsonObject("rewards").getAsJsonObject("escrow"), "promise"))));
                return r;
            }
            case "user/resetPassword": {
                JsonObject u = find("users", "mobile", p.get("username"));
                if (u == null) return err("该手机号未注册");
                if (!isMd5(p.get("password"))) return err("密码格式不正确");
                if (!code(p.get("username"), p.get("verifycode"))) return err("验证码错误");
                put(u, "password", p.get("password").toLowerCase(Locale.ROOT));
                return ok(null);
            }
            case "product/recommend": {
                for (int t = 1; t <= 2; t++) {
                    for (JsonObject v : views(t)) if (lng(v, "investStatus") == 3) return ok(obj("type", t + 1, "object", v));
                }
                JsonObject cv = currentView();
                return ok(lng(cv, "status") == 0 ? obj("type", 10, "object", cv) : obj("type", 1, "object", shortView()));
            }
            case "product/short":
                return ok(shortView());
            case "product/getProductFilter":
                return ok(state.get("filter"));
            case "product/productList2": {
                String key = p.get("type");
                List<JsonObject> list = new ArrayList<>();
                JsonObject cv = currentView();
                if ("1".equals(p.get("quick")) && match(key, 0, dbl(cv, "yieldRate") / 100)) list.add(obj("type", 10, "object", cv));
                for (JsonObject v : views(0)) {
                    if (match(key, days(v), dbl(v, "investYearRate"))) {
                        list.add(obj("type", 1, "object", shortView()));
                        break;
                    }
                }
                for (int t = 1; t <= 2; t++) {
                    for (JsonObject v : views(t)) if (match(key, days(v), dbl(v, "investYearRate"))) list.add(obj("type", t + 1, "object", v));
                }
                return put(ok(page(list, p, 10)), "extra", state.get("productBanner"));
            }
            case "product/productList":
                return ok(views((int) num(p, "type", 0)));
            case "product/quickProduct": {
                JsonObject a = me == null ? null : acct(uid);
                return put(ok(currentView()), "extra", a == null ? null
                        : obj("totalAmount", dbl(a, "quick"), "yesterdayProfit", dbl(a, "yesterdayProfit"), "totalProfit", dbl(a, "quickProfit")));
            }
            case "product/quickProductDescription":
                return ok(state.get("currentDescription"));
            case "invest/investMembers": {
                long t = (long) num(p, "targetId", 0);
                List<JsonObject> list = new ArrayList<>();
                if (t == 0 || t == lng(state.getAsJsonObject("current"), "investId")) {
                    for (JsonObject q : rows("quicklog", x -> lng(x, "type") == 1)) list.add(member(q, "donetime", "amount"));
                } else {
                    for (JsonObject i : rows("invests", x -> lng(x, "pid") == t)) list.add(member(i, "investTime", "amount"));
                }
                return ok(page(sortDesc(list, "investTime"), p, 20));
            }
            default:
                break;
        }
        if (me == null) return res(1, "请先登录", path.endsWith("List") ? List.of() : null);
        JsonObject a = acct(uid);
        switch (path) {
            case "user/getUserInfo":
                return ok(obj("uid", uid, "mobile", str(me, "mobile"), "userName", str(me, "mobile"), "realName", str(me, "realName"),
                        "identify", str(me, "identify"), "autoTransfer", bool(me, "autoTransfer")));
            case "user/getAccountInfo":
                return ok(accountView(uid));
            case "user/modifyPassword":
                if (!samePassword(p.get("oldPassword"), me)) return err("原密码错误");
                if (!isMd5(p.get("newPassword"))) return err("新密码格式不正确");
                put(me, "password", p.get("newPassword").toLowerCase(Locale.ROOT));
                return ok(null);
            case "user/loginCheck":
                return str(me, "mobile").equals(p.get("username")) && samePassword(p.get("password"), me) ? ok(null) : err("密码错误");
            case "user/inviteList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject u : rows("users", x -> lng(x, "inviterUid") == uid)) {
                    list.add(obj("realnamed", str(u, "identify") != null, "realname", str(u, "realName"),
                            "createtime", lng(u, "createtime"), "mobile", mask(str(u, "mobile"))));
                }
                return put(ok(obj("count", list.size(), "list", page(sortDesc(list, "createtime"), p, 15))), "extra", state.get("inviteBanner"));
            }
            case "user/xpGoldList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : rows("xpgold", x -> lng(x, "uid") == uid)) {
                    list.add(put(g.deepCopy(), "status", lng(g, "createtime") + lng(g, "period") * DAY <= now() ? 2 : 1, "income", xpIncome(g)));
                }
                return ok(page(sortDesc(list, "createtime"), p, 16));
            }
            case "user/xpGoldAccount":
                return ok(xpAccount(uid));
            case "user/xpGoldWithdraw": {
                double amount = num(p, "amount", 0);
                if (str(me, "identify") == null) return err("请先开通存管账户");
                if (amount <= 0 || amount > dbl(xpAccount(uid), "withdrawLine") + 0.001) return err("可提取的体验金收益不足");
                add(a, "available", amount);
                add(a, "xpWithdrawn", amount);
                trade(uid, 4, "体验金利息提取", amount, now());
                return ok(null);
            }
            case "user/unbindBankcard": {
                JsonObject c = card(uid);
                if (c == null || lng(c, "status") != 1) return err("未绑定银行卡");
                if (!String.valueOf(p.get("realname")).equals(str(me, "realName"))
                        || !String.valueOf(p.get("idcard")).equalsIgnoreCase(str(me, "identify"))) return err("姓名或身份证号不正确");
                if (!code(str(me, "mobile"), p.get("verifycode"))) return err("验证码错误");
                put(c, "status", 2, "unbindTime", now());
                return ok(null);
            }
            case "redpacket/tenderRedpacketList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : coupons(uid, 0)) {
                    if (lng(c, "type") <= 2 && "1".equals(str(c, "usedstate"))
                            && c.getAsJsonArray("trialrange").contains(new JsonPrimitive(String.valueOf(p.get("type"))))) list.add(c);
                }
                return ok(list);
            }
            case "redpacket/interestRedpacketList":
                return ok(page(coupons(uid, 1), p, 10));
            case "redpacket/voucherRedpacketList":
                return ok(page(coupons(uid, 2), p, 16));
            case "redpacket/cashRedpacketList":
                return ok(page(coupons(uid, 3), p, 10));
            case "redpacket/useCashRedpacket": {
                JsonObject c = find("coupons", "id", p.get("redpacketid"));
                if (str(me, "identify") == null) return err("请先开通存管账户");
                if (c == null || lng(c, "uid") != uid || lng(c, "type") != 3 || !"1".equals(usedstate(c))) return err("该现金红包不可领取");
                put(c, "used", true, "usedtime", now());
                add(a, "available", dbl(c, "amount"));
                trade(uid, 5, "现金红包领取", dbl(c, "amount"), now());
                return ok(null);
            }
            case "invest2/investList": {
                int status = (int) num(p, "status", 0);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject i : rows("invests", x -> lng(x, "uid") == uid)) {
                    if (status <= 0 || lng(i, "investStatus") == status) list.add(investView(i, false));
                }
                double[] t = new double[4];
                for (JsonObject pl : rows("plans", x -> lng(x, "uid") == uid)) {
                    int k = lng(pl, "status") == 1 ? 0 : 2;
                    t[k] += dbl(pl, "interest");
                    t[k + 1] += dbl(pl, "principal");
                }
                return ok(obj("paidInterest", r2(t[0]), "paidPrincipal", r2(t[1]), "unpaidInterest", r2(t[2]),
                        "unpaidPrincipal", r2(t[3]), "list", page(sortDesc(list, "investTime"), p, 10)));
            }
            case "invest/investDetail":
            case "invest/incomeTime": {
                JsonObject i = find("invests", "investId", p.get("investId"));
                if (i == null || lng(i, "uid") != uid) return err("投资记录不存在");
                if (path.equals("invest/investDetail")) return ok(investView(i, true));
                List<JsonObject> list = rows("plans", x -> lng(x, "investId") == lng(i, "investId"));
                list.sort(Comparator.comparingLong(x -> lng(x, "period")));
                double expect = 0, got = 0;
                long next = 0, left = 0;
                for (JsonObject pl : list) {
                    if (lng(pl, "status") == 1) {
                        got += dbl(pl, "interest");
                    } else {
                        expect += dbl(pl, "interest");
                        if (left++ == 0 || lng(pl, "repayTime") < next) next = lng(pl, "repayTime");
                    }
                }
                return ok(obj("repaymentnum", list.size(), "remainingrepaymentnum", left, "expectProfit", r2(expect),
                        "profit", r2(got), "nextreturntime", next, "list", list));
            }
            case "invest/incomePlan": {
                int t = (int) num(p, "type", 0);
                List<JsonObject> list = rows("plans", x -> lng(x, "uid") == uid && (t == 0 || lng(x, "status") == (t == 1 ? 1 : 0)));
                list.sort(Comparator.comparingLong(x -> lng(x, "repayTime")));
                return ok(page(list, p, 10));
            }
            case "invest2/dealRecodes": {
                int t = (int) num(p, "type", 0);
                return ok(page(sortDesc(rows("trades", x -> lng(x, "uid") == uid && (t == 0 || lng(x, "kind") == t)), "dealTime"), p, 10));
            }
            case "invest/withdrawals": {
                int t = (int) num(p, "type", 0);
                return ok(page(sortDesc(rows("funds", x -> lng(x, "uid") == uid && lng(x, "type") == t), "dealTime"), p, 10));
            }
            case "invest/quickList": {
                int t = (int) num(p, "type", 0);
                return ok(page(sortDesc(rows("quicklog", x -> lng(x, "uid") == uid && lng(x, "type") == t), "donetime"), p, 20));
            }
            case "invest/quickContractList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject q : sortDesc(rows("quicklog", x -> lng(x, "uid") == uid && lng(x, "type") == 1), "donetime")) {
                    list.add(obj("name", "日日盈债权转让协议 " + date(lng(q, "donetime")), "status", 1,
                            "url", "https://www.p2p-lender.example/app/page/contract?quick=" + lng(q, "id")));
                }
                return ok(page(list, p, 16));
            }
            case "invest/redemption": {
                double amount = num(p, "amount", 0);
                if (amount <= 0 || amount % 100 != 0 || amount > dbl(a, "quick")) return err("转出金额须为100元的整数倍且不超过持有金额");
                add(a, "quick", -amount);
                add(a, "available", amount);
                quick(uid, 0, amount, "转出至账户余额", now());
                trade(uid, 3, "日日盈赎回、本金返还", amount, now());
                return ok(null);
            }
            case "payment/getmybankcard": {
                JsonObject c = card(uid);
                if (c == null || lng(c, "status") != 1) return err("未绑定银行卡");
                return ok(put(find("banks", "bankCode", str(c, "bankCode")).deepCopy(), "bankCardNo", lastFour(c)));
            }
            case "payment/getbanklist":
                return ok(state.get("banks"));
            case "payment/gettradecode": {
                JsonObject c = card(uid);
                double amount = num(p, "amount", 0);
                if (c == null || lng(c, "status") != 1) return res(2, "请先绑定银行卡", null);
                if (!lastFour(c).equals(p.get("bankcardNo"))) return err("银行卡号与绑定的银行卡不一致");
                if (amount <= 0 || amount > 10000000) return err("充值金额不正确");
                return ok("BF" + now() + String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
            }
            default:
                return res(404, "no such endpoint", null);
        }
    }

    /** Performs an escrow operation for user u. */
    private JsonObject escrow(String op, Map<String, String> p, JsonObject u) {
        if (u == null) return err("请先登录");
        long uid = lng(u, "uid");
        JsonObject a = acct(uid), c = card(uid);
        if (op.equals("register")) {
            String name = p.get("realname"), id = p.get("idcardno");
            if (str(u, "identify") != null) return err("已开通存管账户");
            if (blank(name) || id == null || !id.matches("\\d{17}[\\dXx]")) return err("请填写正确的姓名和身份证号");
            put(u, "realName", name.trim(), "identify", id.toUpperCase(Locale.ROOT));
            return put(ok(null), "bonus", List.of(reward("escrow", uid)));
        }
        if (str(u, "identify") == null) return err("请先开通存管账户");
        double amount = num(p, "amount", 0);
        switch (op) {
            case "recharge":
                if (amount <= 0) return err("请输入正确的充值金额");
                add(a, "available", amount);
                fund(uid, 1, amount);
                trade(uid, 1, "充值", amount, now());
                return ok(null);
            case "withdraw":
                if (c == null || lng(c, "status") != 1) return err("请先绑定银行卡");
                if (amount <= 0 || amount > dbl(a, "available")) return err("提现金额超过可用余额");
                add(a, "available", -amount);
                fund(uid, 2, -amount);
                trade(uid, 2, "提现", -amount, now());
                return ok(null);
            case "bindcard": {
                if (c != null) return err(lng(c, "status") == 1 ? "已绑定银行卡" : "银行卡解绑审核中");
                String no = p.get("cardNo");
                JsonObject bank = find("banks", "bankCode", p.get("bankCode"));
                if (bank == null || no == null || !no.matches("\\d{16,19}")) return err("银行卡信息不正确");
                arr("cards").add(obj("uid", uid, "bankName", str(bank, "bankName"), "bankCode", str(bank, "bankCode"), "cardNo", no, "status", 1));
                return ok(null);
            }
            case "resetMobile": {
                String m = p.get("mobile");
                if (m == null || !m.matches("1\\d{10}")) return err("手机号格式不正确");
                if (find("users", "mobile", m) != null) return err("该手机号已注册");
                put(u, "mobile", m);
                return ok(null);
            }
            case "authorizeAutoTransfer":
                put(u, "autoTransfer", true);
                return ok(null);
            case "tender":
                return String.valueOf(p.get("pid")).equals(str(state.getAsJsonObject("current"), "investId"))
                        ? rollIn(uid, a, amount) : tender(uid, a, p, amount);
            default:
                return err("未知操作");
        }
    }

    private JsonObject tender(long uid, JsonObject a, Map<String, String> p, double amount) {
        JsonObject pr = find("products", "investId", p.get("pid"));
        if (pr == null) return err("产品不存在");
        JsonObject v = productView(pr), c = blank(p.get("redpacketId")) ? null : find("coupons", "id", p.get("redpacketId"));
        if (lng(v, "investStatus") != 3) return err("该产品当前不可投资");
        if (amount < Math.max(100, dbl(v, "investMinAmount")) || amount % 100 != 0) return err("投资金额须不低于起投金额且为100元的整数倍");
        if (amount > dbl(v, "investTotalAmount") - dbl(v, "investAmount")) return err("投资金额超过剩余可投金额");
        if (!blank(p.get("redpacketId")) && (c == null || lng(c, "uid") != uid || lng(c, "type") > 2 || !"1".equals(usedstate(c))
                || !blank(p.get("redpackettype")) && !p.get("redpackettype").equals(str(c, "type"))
                || !c.getAsJsonArray("trialrange").contains(new JsonPrimitive(String.valueOf(lng(v, "investType") + 1)))
                || dbl(c, "maxinvestmentamount") > 0 && dbl(c, "maxinvestmentamount") < amount)) return err("所选红包不可用于本次投资");
        double voucher = c != null && lng(c, "type") == 2 ? dbl(c, "amount") : 0;
        if (dbl(a, "available") < amount - voucher) return err("可用余额不足，请先充值");
        add(a, "available", voucher - amount);
        if (c != null) put(c, "used", true, "usedtime", now());
        int unit = (int) lng(v, "investUnitTime"), life = (int) lng(v, "investLifeTime");
        long id = ++seq, start = (Math.floorDiv(now(), DAY) + 1) * DAY, end = addTerm(start, unit, life);
        double rate = dbl(v, "investYearRate");
        String name = str(v, "investName");
        arr("invests").add(obj("investId", id, "uid", uid, "pid", lng(v, "investId"), "investType", lng(v, "investType"),
                "amount", amount, "usedAmount", amount - voucher, "investTime", now(), "profitStartTime", start,
                "profitEndTime", end, "investStatus", 2));
        int n = lng(v, "payBackWay") == 1 && unit > 1 ? (unit == 3 ? 12 : 1) * life : 1;
        for (int i = 1; i <= n; i++) {
            plan(uid, id, name, i, i == n ? 2 : 1, n == 1 ? interest(amount, rate, unit, life) : r2(amount * rate / 12),
                    i == n ? amount : 0, n == 1 ? end : addTerm(start, 2, i));
        }
        if (c != null && lng(c, "type") == 1) plan(uid, id, name, n + 1, 3, interest(amount, dbl(c, "earningsrate"), unit, life), 0, end);
        trade(uid, 3, "投资 " + name, -amount, now());
        if (voucher > 0) trade(uid, 5, "投资红包抵扣", voucher, now());
        return ok(null);
    }

    private JsonObject rollIn(long uid, JsonObject a, double amount) {
        JsonObject cv = currentView();
        if (lng(cv, "status") != 0) return err("日日盈暂不可转入");
        if (amount < dbl(cv, "minAmount") || amount % 100 != 0) return err("转入金额须为100元的整数倍");
        if (amount > dbl(cv, "availableAmount")) return err("超过日日盈剩余额度");
        if (amount > dbl(a, "available")) return err("可用余额不足，请先充值");
        add(a, "available", -amount);
        add(a, "quick", amount);
        quick(uid, 1, amount, "转入日日盈", now());
        trade(uid, 3, "日日盈本金转入", -amount, now());
        return ok(null);
    }

    /** Pays due plans, accrues the demand product daily and ends card unbinding after two days. */
    private void settle() {
        long t = now(), today = Math.floorDiv(t, DAY);
        for (JsonObject pl : rows("plans", x -> lng(x, "status") == 0 && lng(x, "repayTime") <= t)) {
            long uid = lng(pl, "uid"), id = lng(pl, "investId");
            double sum = dbl(pl, "interest") + dbl(pl, "principal");
            put(pl, "status", 1);
            add(acct(uid), "available", sum);
            trade(uid, 4, (lng(pl, "type") == 3 ? "加息券加息 " : lng(pl, "type") == 2 ? "投资返本息 " : "投资返息 ") + str(pl, "investName"),
                    sum, lng(pl, "repayTime"));
            if (rows("plans", x -> lng(x, "investId") == id && lng(x, "status") == 0).isEmpty()) put(find("invests", "investId", id), "investStatus", 3);
        }
        double rate = dbl(state.getAsJsonObject("current"), "yieldRate") / 100;
        for (JsonObject a : rows("accounts", x -> true)) {
            while (lng(a, "quickDay") < today) {
                long day = lng(a, "quickDay") + 1;
                double profit = r2(dbl(a, "quick") * rate / 365);
                put(a, "quickDay", day, "yesterdayProfit", profit);
                if (profit <= 0) continue;
                add(a, "quick", profit);
                add(a, "quickProfit", profit);
                quick(lng(a, "uid"), 2, profit, "日日盈收益", day * DAY);
            }
        }
        for (JsonObject c : rows("cards", x -> lng(x, "status") == 2 && lng(x, "unbindTime") + 2 * DAY <= t)) arr("cards").remove(c);
    }

    private JsonObject accountView(long uid) {
        JsonObject a = acct(uid), c = card(uid);
        double[] fin = new double[3];
        double expect = 0, got = 0;
        for (JsonObject i : rows("invests", x -> lng(x, "uid") == uid)) {
            if (lng(i, "investStatus") != 3) fin[(int) lng(i, "investType")] += dbl(i, "amount");
        }
        for (JsonObject pl : rows("plans", x -> lng(x, "uid") == uid)) {
            if (lng(pl, "status") == 0) expect += dbl(pl, "interest");
            else got += dbl(pl, "interest");
        }
        double avail = dbl(a, "available"), freeze = dbl(a, "freeze"), invested = fin[0] + fin[1] + fin[2];
        return obj("availableAmount", avail, "freezeAmount", freeze, "balanceAmount", r2(avail + freeze),
                "quickAmount", dbl(a, "quick"), "shortFinancialAmount", fin[0], "middleFinancialAmount", fin[1],
                "longFinancialAmount", fin[2], "investTotalAmount", invested, "totalAmount", r2(avail + freeze + invested),
                "expectProfit", r2(expect), "totalProfit", r2(got + dbl(a, "quickProfit") + dbl(a, "xpWithdrawn")),
                "cardStatus", c == null ? -1 : lng(c, "status"), "bankCode", str(c, "bankCode"), "cardNo", str(c, "cardNo"));
    }

    /** A fixed-term product as the app sees it now: productInfo defaults, then status, amount sold, investors and profit dates computed. */
    private JsonObject productView(JsonObject pr) {
        long id = lng(pr, "investId"), t = now(), start = (Math.floorDiv(Math.max(t, lng(pr, "publishTime")), DAY) + 1) * DAY;
        List<JsonObject> inv = rows("invests", x -> lng(x, "pid") == id);
        double sold = 0;
        for (JsonObject i : inv) sold += dbl(i, "amount");
        long status = lng(pr, "investStatus");
        if (status == 2 && lng(pr, "publishTime") <= t) status = 3;
        if (status == 3 && sold >= dbl(pr, "investTotalAmount")) status = 100;
        JsonObject v = state.getAsJsonObject("productInfo").deepCopy();
        for (Map.Entry<String, JsonElement> e : pr.entrySet()) v.add(e.getKey(), e.getValue().deepCopy());
        return put(v, "investStatus", status, "investAmount", sold, "investPersonCount", inv.size(), "targetId", id,
                "investYearRate", Math.round((dbl(pr, "baseRate") + dbl(pr, "extraRate")) * 10000) / 10000.0, "profitStartTime", start,
                "profitEndTime", addTerm(start, (int) lng(pr, "investUnitTime"), (int) lng(pr, "investLifeTime")));
    }

    /** Products of one investType (0 快赚, 1 大赚, 2 特赚), shortest term first. */
    private List<JsonObject> views(long type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pr : rows("products", x -> lng(x, "investType") == type)) list.add(productView(pr));
        list.sort(Comparator.comparingDouble(Backend::days));
        return list;
    }

    /** The 快赚 summary over the investType 0 products. */
    private JsonObject shortView() {
        double min = Double.MAX_VALUE, avail = 0, total = 0, rate = 0;
        long begin = Long.MAX_VALUE, status = -1;
        for (JsonObject v : views(0)) {
            long s = lng(v, "investStatus");
            if (s == 3) {
                status = 0;
                avail += dbl(v, "investTotalAmount") - dbl(v, "investAmount");
            } else if (s == 2) {
                begin = Math.min(begin, lng(v, "publishTime"));
                if (status != 0) status = 1;
            }
            total += dbl(v, "investTotalAmount");
            rate = Math.max(rate, dbl(v, "investYearRate"));
            min = Math.min(min, dbl(v, "investMinAmount"));
        }
        return put(state.getAsJsonObject("shortInfo").deepCopy(), "status", status, "yieldRate", String.format(Locale.ROOT, "%.2f%%", rate * 100),
                "beginTime", begin == Long.MAX_VALUE ? 0 : begin, "minAmount", min == Double.MAX_VALUE ? 0 : min, "availableAmount", avail, "totalAmount", total);
    }

    private JsonObject currentView() {
        JsonObject c = state.getAsJsonObject("current").deepCopy();
        double held = 0;
        for (JsonObject a : rows("accounts", x -> true)) held += dbl(a, "quick");
        double left = Math.max(0, r2(dbl(c, "totalAmount") - held));
        return put(c, "availableAmount", left, "status", left < dbl(c, "minAmount") && lng(c, "status") == 0 ? -1 : lng(c, "status"),
                "dayProfit10k", String.format(Locale.ROOT, "%.2f", 10000 * dbl(c, "yieldRate") / 100 / 365));
    }

    private JsonObject investView(JsonObject i, boolean detail) {
        long id = lng(i, "investId");
        double profit = 0;
        for (JsonObject pl : rows("plans", x -> lng(x, "investId") == id)) profit += dbl(pl, "interest");
        JsonObject v = put(productView(find("products", "investId", lng(i, "pid"))), "investId", detail ? (Object) id : String.valueOf(id),
                "investStatus", lng(i, "investStatus"), "investAmount", dbl(i, "amount"), "usedAmount", dbl(i, "usedAmount"),
                "investTime", lng(i, "investTime"), "profitStartTime", lng(i, "profitStartTime"),
                "profitEndTime", lng(i, "profitEndTime"), "profitAmount", r2(profit));
        return detail ? put(v, "contractUrl", "https://www.p2p-lender.example/app/page/contract?investId=" + id) : v;
    }

    private JsonObject xpAccount(long uid) {
        double balance = 0, matured = 0, accrued = 0;
        for (JsonObject g : rows("xpgold", x -> lng(x, "uid") == uid)) {
            double part = (now() - lng(g, "createtime")) / (double) (lng(g, "period") * DAY);
            if (part >= 1) matured += xpIncome(g);
            else balance += dbl(g, "amount");
            accrued += xpIncome(g) * Math.min(1, part);
        }
        double out = dbl(acct(uid), "xpWithdrawn");
        return obj("balanceAmount", balance, "interest", r2(accrued - out), "withdrawLine", r2(matured - out));
    }

    private static double xpIncome(JsonObject g) {
        return r2(dbl(g, "amount") * dbl(g, "yearrate") * lng(g, "period") / 365);
    }

    /** The user's coupons of one type (0 = all), newest first, with usedstate computed. */
    private List<JsonObject> coupons(long uid, long type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : rows("coupons", x -> lng(x, "uid") == uid && (type == 0 || lng(x, "type") == type))) {
            String s = usedstate(c);
            list.add(put(c.deepCopy(), "usedstate", lng(c, "type") == 3 ? (Object) Integer.valueOf(s) : s));
        }
        return sortDesc(list, "createtime");
    }

    /** "1" usable, "2" used, "3" expired, "5" not yet available. */
    private String usedstate(JsonObject c) {
        return bool(c, "used") ? "2" : lng(c, "endtime") < now() ? "3" : lng(c, "availabledate") > now() ? "5" : "1";
    }

    /** Gives the reward promised for an event (register, escrow) and returns its text. */
    private String reward(String event, long uid) {
        JsonObject r = state.getAsJsonObject("rewards").getAsJsonObject(event);
        if (r.has("xpgold")) arr("xpgold").add(put(r.getAsJsonObject("xpgold").deepCopy(), "uid", uid, "createtime", now()));
        if (r.has("coupon")) {
            arr("coupons").add(put(r.getAsJsonObject("coupon").deepCopy(), "id", "C" + ++seq, "uid", uid,
                    "createtime", now(), "endtime", now() + lng(r, "days") * DAY));
        }
        return str(r, "text");
    }

    private JsonObject member(JsonObject row, String time, String amount) {
        return obj("investorName", mask(str(find("users", "uid", lng(row, "uid")), "mobile")), "investTime", lng(row, time),
                "investAmount", dbl(row, amount));
    }

    private JsonObject bind(Map<String, String> p, JsonObject u) {
        if (blank(p.get("access_token"))) return err("缺少access_token");
        state.getAsJsonObject("tokens").addProperty(p.get("access_token"), lng(u, "uid"));
        return route("user/getUserInfo", p);
    }

    private JsonObject userOf(Map<String, String> p) {
        JsonElement uid = state.getAsJsonObject("tokens").get(String.valueOf(p.get("access_token")));
        return uid == null ? null : find("users", "uid", uid.getAsLong());
    }

    private boolean code(String mobile, String code) {
        return code != null && code.equals(outbox.get(mobile)) && outbox.remove(mobile) != null;
    }

    private JsonObject acct(long uid) {
        JsonObject a = find("accounts", "uid", uid);
        if (a == null) {
            arr("accounts").add(a = obj("uid", uid, "available", 0, "freeze", 0, "quick", 0, "quickProfit", 0,
                    "yesterdayProfit", 0, "xpWithdrawn", 0, "quickDay", Math.floorDiv(now(), DAY)));
        }
        return a;
    }

    private JsonObject card(long uid) {
        List<JsonObject> list = rows("cards", x -> lng(x, "uid") == uid);
        return list.isEmpty() ? null : list.get(0);
    }

    private void plan(long uid, long investId, String name, int period, int type, double interest, double principal, long time) {
        arr("plans").add(obj("uid", uid, "investId", investId, "investName", name, "period", period, "type", type,
                "interest", interest, "principal", principal, "repayTime", time, "status", 0));
    }

    private void trade(long uid, int kind, String desc, double amount, long time) {
        arr("trades").add(obj("uid", uid, "kind", kind, "dealDescription", desc, "type", amount < 0 ? 0 : 1,
                "dealAmount", r2(amount), "dealTime", time, "status", 1));
    }

    private void fund(long uid, int type, double amount) {
        arr("funds").add(obj("uid", uid, "type", type, "dealAmount", r2(amount), "dealTime", now(), "status", 2));
    }

    private void quick(long uid, int type, double amount, String desc, long time) {
        arr("quicklog").add(obj("id", ++seq, "uid", uid, "type", type, "status", 1, "amount", amount, "desc", desc, "donetime", time));
    }

    private String formPage(String op, String query, Map<String, String> p) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(title(op)))
                .append("</title><script>function putResultForClient(){}</script></head><body><h1>").append(esc(title(op))).append("</h1><ul>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("access_token") && !e.getKey().equals("x-channelId")) {
                b.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
            }
        }
        b.append("</ul><form method=\"post\" action=\"?").append(esc(query == null ? "" : query)).append("&amp;confirm=1\">");
        if (op.equals("bindcard")) b.append("<input name=\"cardNo\" placeholder=\"卡号\"><input name=\"bankCode\" placeholder=\"银行代码\">");
        return b.append("<button type=\"submit\">确认</button></form></body></html>").toString();
    }

    private String resultPage(String op, JsonObject r) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title(op)) + "</title><script>function putResultForClient(){"
                + "appwebviewobj.putResult(JSON.stringify(" + GSON.toJson(r) + "));}</script></head><body><h1>" + esc(title(op))
                + "</h1><p>" + (lng(r, "errorCode") == 0 ? "操作成功" : esc(str(r, "errorMessage"))) + "</p></body></html>";
    }

    /** A small PNG in one colour taken from the path: the images the seed's URLs name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 24; i++) img.setRGB(i % 64, i / 64, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String title(String op) {
        return TITLES.getOrDefault(op, op);
    }

    private long now() {
        return System.currentTimeMillis() + shift;
    }

    private JsonObject res(int code, String message, Object data) {
        return obj("errorCode", code, "errorMessage", message, "data", data, "timeStamp", now());
    }

    private JsonObject ok(Object data) {
        return res(0, null, data);
    }

    private JsonObject err(String message) {
        return res(1, message, null);
    }

    private JsonArray arr(String key) {
        if (!state.has(key)) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }

    private List<JsonObject> rows(String key, Predicate<JsonObject> f) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(key)) if (f.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String key, String field, Object value) {
        for (JsonElement e : arr(key)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<JsonObject> sortDesc(List<JsonObject> list, String key) {
        list.sort(Comparator.comparingLong((JsonObject x) -> lng(x, key)).reversed());
        return list;
    }

    private static List<JsonObject> page(List<JsonObject> list, Map<String, String> p, int count) {
        int n = (int) num(p, "count", count), from = Math.min(list.size(), (Math.max(1, (int) num(p, "page", 1)) - 1) * n);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + n)));
    }

    /** Filter keys from seed filter: "period:LO-HI" (days) or "profit:LO-HI" (year rate), HI excluded. */
    private static boolean match(String key, double days, double rate) {
        if (blank(key)) return true;
        String[] k = key.split("[:\\-]");
        double v = k[0].equals("period") ? days : rate;
        return v >= Double.parseDouble(k[1]) && v < Double.parseDouble(k[2]);
    }

    private static double days(JsonObject v) {
        long unit = lng(v, "investUnitTime");
        return lng(v, "investLifeTime") * (unit == 1 ? 1 : unit == 2 ? 30 : 365);
    }

    private static long addTerm(long start, int unit, int n) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(start);
        c.add(unit == 1 ? Calendar.DATE : unit == 2 ? Calendar.MONTH : Calendar.YEAR, n);
        return c.getTimeInMillis();
    }

    private static double interest(double amount, double rate, int unit, int life) {
        return r2(amount * rate * life / (unit == 1 ? 365 : unit == 2 ? 12 : 1));
    }

    private static String date(long t) {
        return String.format(Locale.ROOT, "%tF", t);
    }

    private static boolean samePassword(String md5, JsonObject u) {
        return md5 != null && md5.equalsIgnoreCase(str(u, "password"));
    }

    private static boolean isMd5(String s) {
        return s != null && s.matches("[0-9a-fA-F]{32}");
    }

    /** The bound card's number as the app is given it: its last four digits. */
    private static String lastFour(JsonObject card) {
        String no = str(card, "cardNo");
        return no.substring(no.length() - 4);
    }

    private static String mask(String m) {
        return m == null || m.length() < 11 ? m : m.substring(0, 3) + "****" + m.substring(7);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    /** Decodes %XX escapes as UTF-8 bytes; characters outside ASCII are taken as they are. */
    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
            if (lo >= 0) {
                b.write(hi * 16 + lo);
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else {
                int n = Character.charCount(s.codePointAt(i));
                b.writeBytes(s.substring(i, i + n).getBytes(StandardCharsets.UTF_8));
                i += n - 1;
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static double num(Map<String, String> p, String key, double def) {
        return blank(p.get(key)) ? def : Double.parseDouble(p.get(key));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static long lng(JsonObject o, String key) {
        return (long) dbl(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static void add(JsonObject o, String key, double delta) {
        put(o, key, r2(dbl(o, key) + delta));
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object i : (Collection<?>) v) a.add(el(i));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }
}
