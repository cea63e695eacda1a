// Stands in for the app's server ("AppServer"), which cannot be had here: a small HTTP server
// (JDK com.sun.net.httpserver + Gson) keeping users, SMS codes, cards, orders, news, bus seats and
// tickets in memory.
// It dispatches on head.cmdType whatever the URL path. Sending an SMS is a stand-in (the code is
// printed to System.out and kept, see smsCode); payment is a billing stand-in (orders stay unpaid
// until a test calls markPaid). Run on its own: java -cp <classes>:<gson.jar> appserver.AppServer [port]
// In-process: start(0), baseUrl(), stop(); test hooks smsCode, markPaid, card, expireToken, ride
// (bus-terminal stand-in: a ride paid from the purse or owed) and advanceMinutes (moves the clock).
//
// ---------------------------------------------------------------------------------------------
// Request: POST, body {"head": "<head as JSON text>", "data": "<body as JSON text>", "sign": "..."}
// (head and data may also be plain objects). Head: appId, appVersion, cityCode, cityQrParamVersion,
// currentTime, cmdType, uid, token. Commands marked [login] need head.uid + head.token of a
// logged-in user, else respCode 02; where the body carries phoneNum it must be that user's phone.
// Answer: {"respCode": "..", "respMsg": "..", "data": {...}}, data always an object ({} if nothing).
// respCode: 01 success; 02 login expired / token unknown; 03 refused: a wrong or missing parameter
// or a state that does not allow it (respMsg says why); 09 card could not be opened; 31 pay order
// refused (respMsg says why); 99 server error or unreadable request.
// Amounts are numbers in fen; times are "yyyyMMddHHmmss" strings unless said otherwise.
//
// sendCheckMsg       body phoneNum, checkvalue (= first 5 chars of md5hex(md5hex(head.cityCode +
//                    phoneNum) + head.currentTime)); wrong checkvalue: 03.
//                    data {}            (the 6-digit code is printed to the log, valid 5 minutes)
// toLogin            body phoneNum, checkCode; wrong/expired/used code: 03.
//                    data {uid, token, phone, platformUserId}
// cityParamConfig    data {cityQrParamConfig: {paramVersion, qrPayType, allowLowestAmt,
//                           rechargeAmount ("1000&2000&..."), payWay: [{payWayCode, payWayName, payWayType}]}}
// cardInfoCheck      [login] body phoneNum, qrPayType
//                    data {platformUserId, qrCardNo, qrCardStatus, balance, deposit, bindWay: [{payWayCode}]}
//                    qrCardStatus 00 not opened, 01 normal, 03 in arrears, 04 deposit unpaid
// openQrCard         [login] body phoneNum, qrPayType (must be the config's qrPayType)
//                    01: data {errorCode: "01", platformUserId, qrCardNo, qrCardStatus: "01", bindWay: [{payWayCode: "00"}]}
//                    09 (already opened / other qrPayType): data {errorCode: "09"}
// pullQrCode         [login] body phoneNum, platformUserId, qrCardNo, payWay (a bound code or empty)
//                    data {qrData (upper-case hex: "01" + qrCardNo + yyyyMMddHHmmss + 8 random hex +
//                          8 hex of md5 over the rest), qrCardNo, createTime}
//                    03 if the card is not opened, in arrears, deposit unpaid, has no bound pay way,
//                    or (paying from the purse) the balance is below allowLowestAmt
// sourceDetailed     [login] body phoneNum, platformUserId, qrCardNo, sourceType (oweData | tradeData | busData)
//                    data {oweData: [ride], tradeData: [trade], busData: [ride]}, only the asked list
//                    filled, newest first. ride {tableTradeNo, amount, orderStatus (00 paid, 01 owed),
//                    consumeTime, routeNo, terminalNo, cityCode}; trade {tradeTime, tradeType (00 recharge,
//                    01 deposit paid, 02 deposit refunded), tradePayWay, tradeAmount}
// appUnifiedOrder    [login] body rechargeAmount, payPurpose (00 purse recharge, 01 CPU-card recharge,
//                    02 deposit, 09 custom-bus tickets), cardNo, payWay (20 | 25), phoneNum, cardArea,
//                    readWay, balance, preOrderId (09 only: the locked pre-order; rechargeAmount must
//                    be its ticketAmount)
//                    data {merchantOrderNo, cardNo, payWay, payPurpose, rechargeAmount, orderStatus: "00",
//                          payParam}
//                    payParam for 20: {appid, partnerid, prepayid, package: "Sign=WXPay", noncestr,
//                          timestamp, sign}; for 25: {html} (a form posting to <baseUrl>bankPay)
//                    31 for another pay way, amount <= 0, unknown purpose, card not opened (00/02),
//                    pre-order unknown / expired / cancelled / paid or amount not its amount (09)
// operateUserPayWay  [login] body phoneNum, payWayCode ("00" purse or a config payWayCode),
//                    operateType ("01" or "bind" binds, "02" or "unbind" unbinds)
//                    data {platformUserId, qrCardNo, bindWay: [{payWayCode}]}
// rebackDeposit      [login] body phoneNum, qrCardNo. Refunds the whole deposit (a tradeData record
//                    of type 02); the card becomes 04. 03 if no deposit or debts are owed.
//                    data {refundAmount, deposit: 0, qrCardStatus: "04"}
// queryOrder         [login] body selectType (payPurpose filter, "" = all), selectPramType ("01"
//                    selectPram is a merchantOrderNo, "02" a preOrderId, "03" the user's orders; ""
//                    = guessed from selectPram), selectPram
//                    data {<order fields of the (newest) order found, for 01/02>, orderList: [order]}
//                    order {merchantOrderNo, payPurpose, payWay, amount, cardNo, orderStatus (00 unpaid,
//                          01 paid, 02 closed, 03 refunded), createTime, payTime?, supplementStatus?,
//                          preOrderId?, ticketId?}; 03 if a single order is asked for and not found
// versionCheck       head appVersion (dotted numbers; latest 1.2.0, lowest usable 1.0.0; an
//                    unreadable or empty version is told neither)
//                    data {version, appVersion, needUpdate ("0"|"1"), forceUpdate ("0"|"1"), downloadUrl, updateDesc}
// mtHtmlBackUrl      body phoneNum
//                    data {url} (an html page of this server: <baseUrl>mtHtml/back?phoneNum=..&t=..)
// passThrough        body: anything (TransparentRequestBody: content)
//                    data = the body exactly as received
// querySupplementOrder [login] body cardNo. CPU-card recharges (paid, purpose 01) not yet written.
//                    data {cardNo, amount (sum), orderList: [{orderNo, cardNo, amount, supplementStatus, payTime}]}
//                    supplementStatus 00 waiting, 01 being written, 02 written
// cpuSupplement      [login] body cardNo, orderNo ("" = oldest waiting). Waiting -> being written.
//                    data {orderNo, cardNo, amount, supplementStatus: "01", payTime, tradeTime, mac2}
// cpuResultMakeSure  [login] body cardNo, orderNo ("" = the one being written). -> written.
//                    data {orderNo, cardNo, amount, supplementStatus: "02", payTime}
// cpuExceptionBack   [login] body cardNo, orderNo ("" = the one being written). -> waiting again.
//                    data {orderNo, cardNo, amount, supplementStatus: "00", payTime}
// showNewsContentList body pageChoose ("firstPage" | "lastPage" | a page number; anything else = page 1),
//                    phoneNum, spaceId (spaces "111" notices, "14" custom-bus agreement; 10 a page)
//                    data {spaceId, pageChoose, pageNum, totalPage, contentList: [{contentId,
//                          contentName, contentType: "html", publishTime}]}
// queryNewsContent   body contentId; unknown: 03.
//                    data {contentId, contentName, contentType: "html", content (html text)}
//
// Custom bus (Bus.java, lines from busLines.json; times "HH:mm", dates "yyyy-MM-dd"):
// queryBusLinePage   body pageNum (from 1, default 1), pageSize (default 10)
//                    data {pageNum, pageSize, totalCount, totalPage, routeInfoList: [line]}
//                    line {routeId, routeName, lineType ("route" | "vote"), startStation, endStation,
//                          startTime (first run), ticketPrice, routeDesc}
// queryTicketsByLineId body routeId, queryType, runDate. queryType "0" route detail, "1" run dates,
//                    "2" runs of runDate; empty queryType: "2" if runDate is a date, else "0".
//                    "0": data {customRouteInfo: line, stationInfoList: [{stationName, stationOrder,
//                          arriveTime ("07:00&07:30&..." one time a run)}]}
//                    "1": data {routeId, dateList: [{runDate, seatCount (seats left over the date's
//                          runs on sale; 0 = sold out)}]}; dates with a run still to depart, the next
//                          14 days; runDate "" = all, "yyyy-MM" = that month
//                    "2": data {routeId, runDate, list: [{routeRunId, runDate, runTime, seatCount
//                          (left), limitCount (per user), ticketPrice, saleStatus (00 not on sale,
//                          01 on sale, 02 paused)}]}; runs already departed are left out
// generateTicketOrderInfo [login] body routeRunId, ticketCount. Locks the seats for the pay wait.
//                    data {preOrderId, payWaitMinute ("3"), expireTime ("yyyy-MM-dd HH:mm:ss"),
//                          routeRunId, routeId, routeName, runDate, runTime, ticketCount, ticketPrice,
//                          ticketAmount}
//                    03 if departed, not on sale, paused, count < 1, over the seats left or over the
//                    user's limit (tickets and locks held on that run count)
// removeTicketOrderInfo [login] body ticketId (refund the ticket) or preOrderId (cancel the lock,
//                    or refund if paid). Refund only until 30 minutes before departure (else 03).
//                    data {preOrderId, ticketId?, orderStatus (02 cancelled, 04 refunded), refundAmount}
// queryUserTicketInfo [login] body ticketStatus (optional filter)
//                    data {ticketList: [ticket]}, newest first
//                    ticket {ticketId, preOrderId, routeRunId, routeId, routeName, startStation,
//                          endStation, runDate, runTime, ticketCount, amount, ticketStatus (01 valid,
//                          02 refunded, 03 expired), expireTime ("yyyy-MM-dd HH:mm", departure + 2 h)}
// querTicketByTicketId [login] body ticketId
//                    data {<ticket fields>, qrcodeContent (Base64 of the QR text "CB|ticketId|
//                          routeRunId|count|sign"; "" unless the ticket is valid), qrCodeDesc, refundDesc}
// A pre-order (lock) becomes a ticket only when its pay order (payPurpose 09) is marked paid
// (markPaid); an unpaid lock gives its seats back after payWaitMinute.
// ---------------------------------------------------------------------------------------------
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AppServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String CITY_CODE = "02991650";
    static final String LATEST_VERSION = "1.2.0";
    static final String LOWEST_VERSION = "1.0.0";
    static final long SMS_VALID_MILLIS = 5 * 60 * 1000L;
    static final int SMS_MAX_TRIES = 5;
    static final long TOKEN_VALID_MILLIS = 7 * 24 * 3600 * 1000L;
    static final int NEWS_PAGE_SIZE = 10;

    /** A refusal answered with its own respCode and respMsg. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final JsonObject data;

        Refused(String code, String message) {
            this(code, message, new JsonObject());
        }

        Refused(String code, String message, JsonObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One request: its head and its body (data). */
    static class Req {
        final JsonObject head;
        final JsonObject data;
        final String cmd;

        Req(JsonObject head, JsonObject data) {
            this.head = head;
            this.data = data;
            this.cmd = AppServer.str(head, "cmdType");
        }

        String head(String key) {
            return AppServer.str(head, key);
        }

        String str(String key) {
            return AppServer.str(data, key);
        }

        long num(String key, long dflt) {
            String s = str(key).trim();
            if (s.isEmpty()) {
                return dflt;
            }
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new Refused("03", key + " 不是数字：" + s);
            }
        }
    }

    static class User {
        String uid;
        String phone;
        String token;
        long tokenExpiry;
        final Card card = new Card();
    }

    private static class Sms {
        String code;
        long expiry;
        int tries;
        boolean used;
    }

    private static class NewsItem {
        String contentId;
        String contentName;
        String contentType = "html";
        String publishTime;
        transient String spaceId;
        transient String content;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    final JsonObject paramConfig;
    final Orders orders = new Orders(this);
    final Bus bus;
    private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, User> usersByUid = new HashMap<String, User>();
    private final Map<String, Sms> sms = new HashMap<String, Sms>();
    private final Map<String, NewsItem> news = new LinkedHashMap<String, NewsItem>();
    private long clockOffsetMillis;
    private int seq;

    private AppServer(int port) throws IOException {
        paramConfig = loadJson("cityParamConfig.json");
        bus = new Bus(this, loadJson("busLines.json"));
        seedNews();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AppServer");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on the port (0 = a free port). */
    public static AppServer start(int port) {
        try {
            AppServer server = new AppServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** http://localhost:port/AppServer/ */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/AppServer/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    /** Billing stand-in: the order is paid (a purse recharge adds to the balance). */
    public synchronized void markPaid(String merchantOrderNo) {
        orders.markPaid(merchantOrderNo);
    }

    /** The card state of the user with the phone (mutable), or null if no such user. */
    public synchronized Card card(String phone) {
        User user = usersByPhone.get(phone);
        return user == null ? null : user.card;
    }

    /** The user's token stops working: the next request with it gets 02. */
    public synchronized void expireToken(String phone) {
        User user = usersByPhone.get(phone);
        if (user != null) {
            user.token = null;
        }
    }

    /**
     * Bus-terminal stand-in: the user rides and pays from the purse. Without the balance for it
     * (or with a card not in normal use) the ride is owed and the card goes into arrears (03).
     */
    public synchronized void ride(String phone, long amount, String routeNo) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            throw new IllegalArgumentException("no user " + phone);
        }
        Card card = user.card;
        Card.ConsumeItem ride = new Card.ConsumeItem();
        ride.tableTradeNo = time("yyyyMMddHHmmss") + String.format("%06d", nextSeq());
        ride.amount = amount;
        ride.consumeTime = time("yyyyMMddHHmmss");
        ride.routeNo = routeNo;
        ride.terminalNo = "6400" + String.format("%04d", Math.abs(routeNo.hashCode()) % 10000);
        ride.cityCode = CITY_CODE;
        if ("01".equals(card.qrCardStatus) && card.balance >= amount) {
            card.balance -= amount;
            ride.orderStatus = "00";
        } else {
            ride.orderStatus = "01";
            if ("01".equals(card.qrCardStatus)) {
                card.qrCardStatus = "03";
            }
        }
        card.rides.add(ride);
    }

    /** Moves the server's clock on (SMS codes, tokens and waits expire by it). */
    public synchronized void advanceMinutes(long minutes) {
        clockOffsetMillis += minutes * 60 * 1000L;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if ("GET".equals(exchange.getRequestMethod()) || path.endsWith("/bankPay")) {
                String query = exchange.getRequestURI().getRawQuery();
                send(exchange, "text/html; charset=UTF-8", page(path, query != null ? query : text));
            } else {
                send(exchange, "application/json; charset=UTF-8", answer(text));
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer text to one request text. */
    String answer(String text) {
        JsonObject resp = new JsonObject();
        String cmd = "?";
        try {
            Req req = parse(text);
            cmd = req.cmd;
            JsonObject data;
            synchronized (this) {
                data = dispatch(req);
            }
            envelope(resp, "01", "成功", data);
        } catch (Refused r) {
            envelope(resp, r.code, r.getMessage(), r.data);
        } catch (Exception e) {
            e.printStackTrace();
            envelope(resp, "99", "服务器错误：" + e, new JsonObject());
        }
        System.out.println("[AppServer] " + cmd + " -> " + resp.get("respCode").getAsString() + " "
                + resp.get("respMsg").getAsString());
        return GSON.toJson(resp);
    }

    private static void envelope(JsonObject resp, String code, String msg, JsonObject data) {
        resp.addProperty("respCode", code);
        resp.addProperty("respMsg", msg);
        resp.add("data", data);
    }

    private static Req parse(String text) {
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Refused("99", "请求不是JSON");
        }
        if (!root.isJsonObject()) {
            throw new Refused("99", "请求不是JSON对象");
        }
        JsonObject head = part(root.getAsJsonObject(), "head");
        JsonObject data = part(root.getAsJsonObject(), "data");
        if (str(head, "cmdType").isEmpty()) {
            throw new Refused("99", "请求缺少 head.cmdType");
        }
        return new Req(head, data);
    }

    /** head or data: a JSON text or an object; missing or null gives {}. */
    private static JsonObject part(JsonObject root, String key) {
        JsonElement e = root.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ex) {
                throw new Refused("99", key + " 不是JSON");
            }
        }
        if (e == null || e.isJsonNull()) {
            return new JsonObject();
        }
        if (!e.isJsonObject()) {
            throw new Refused("99", key + " 不是JSON对象");
        }
        return e.getAsJsonObject();
    }

    JsonObject dispatch(Req req) {
        switch (req.cmd) {
            case "sendCheckMsg":
                return sendCheckMsg(req);
            case "toLogin":
                return login(req);
            case "cityParamConfig": {
                JsonObject data = new JsonObject();
                data.add("cityQrParamConfig", paramConfig.deepCopy());
                return data;
            }
            case "cardInfoCheck":
                return cardJson(loggedIn(req).card);
            case "openQrCard":
                return openCard(req, loggedIn(req));
            case "pullQrCode":
                return pullQrCode(req, loggedIn(req));
            case "sourceDetailed":
                return sourceDetailed(req, loggedIn(req));
            case "appUnifiedOrder":
                return orders.unifiedOrder(req, loggedIn(req));
            case "operateUserPayWay":
                return operatePayWay(req, loggedIn(req));
            case "rebackDeposit":
                return refundDeposit(req, loggedIn(req));
            case "queryOrder":
                return orders.query(req, loggedIn(req));
            case "versionCheck":
                return versionCheck(req);
            case "mtHtmlBackUrl": {
                JsonObject data = new JsonObject();
                data.addProperty("url", baseUrl() + "mtHtml/back?phoneNum=" + urlEncode(req.str("phoneNum"))
                        + "&t=" + time("yyyyMMddHHmmss"));
                return data;
            }
            case "passThrough":
                return req.data.deepCopy();
            case "querySupplementOrder":
                return orders.querySupplement(req, loggedIn(req));
            case "cpuSupplement":
                return orders.cpuSupplement(req, loggedIn(req));
            case "cpuResultMakeSure":
                return orders.cpuConfirm(req, loggedIn(req));
            case "cpuExceptionBack":
                return orders.cpuExceptionBack(req, loggedIn(req));
            case "showNewsContentList":
                return newsList(req);
            case "queryNewsContent":
                return newsContent(req);
            case "queryBusLinePage":
                return bus.linePage(req);
            case "queryTicketsByLineId":
                return bus.byLine(req);
            case "generateTicketOrderInfo":
                return bus.lock(req, loggedIn(req));
            case "removeTicketOrderInfo":
                return bus.remove(req, loggedIn(req));
            case "queryUserTicketInfo":
                return bus.userTickets(req, loggedIn(req));
            case "querTicketByTicketId":
                return bus.ticket(req, loggedIn(req));
            default:
                throw new Refused("03", "不支持的 cmdType：" + req.cmd);
        }
    }

    // ------------------------------------------------------------------ users

    /** The logged-in user of head.uid + head.token (02 otherwise); a body phoneNum must be theirs. */
    User loggedIn(Req req) {
        User user = usersByUid.get(req.head("uid"));
        if (user == null || user.token == null || !user.token.equals(req.head("token"))
                || nowMillis() > user.tokenExpiry) {
            throw new Refused("02", "登录已失效，请重新登录");
        }
        String phone = req.str("phoneNum");
        if (!phone.isEmpty() && !phone.equals(user.phone)) {
            throw new Refused("03", "手机号与登录用户不符");
        }
        return user;
    }

    User userByUid(String uid) {
        return usersByUid.get(uid);
    }

    private static String phoneOf(Req req) {
        String phone = req.str("phoneNum");
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("03", "手机号格式不正确：" + phone);
        }
        return phone;
    }

    private JsonObject sendCheckMsg(Req req) {
        String phone = phoneOf(req);
        String checkvalue = req.str("checkvalue");
        boolean ok = false;
        for (String cityCode : headVariants(req, "cityCode")) {
            for (String currentTime : headVariants(req, "currentTime")) {
                ok |= md5(md5(cityCode + phone) + currentTime).substring(0, 5).equalsIgnoreCase(checkvalue);
            }
        }
        if (!ok) {
            throw new Refused("03", "校验值错误");
        }
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expiry = nowMillis() + SMS_VALID_MILLIS;
        sms.put(phone, s);
        System.out.println("[AppServer] SMS to " + phone + ": 验证码 " + s.code + "，5分钟内有效");
        return new JsonObject();
    }

    /** A head field as the client may have concatenated it: missing or null may have read "null". */
    private static List<String> headVariants(Req req, String key) {
        JsonElement e = req.head.get(key);
        if (e == null || e.isJsonNull()) {
            List<String> both = new ArrayList<String>();
            both.add("");
            both.add("null");
            return both;
        }
        return Collections.singletonList(req.head(key));
    }

    private JsonObject login(Req req) {
        String phone = phoneOf(req);
        String code = req.str("checkCode");
        Sms s = sms.get(phone);
        if (s == null) {
            throw new Refused("03", "请先获取验证码");
        }
        if (s.used || nowMillis() > s.expiry) {
            throw new Refused("03", "验证码已失效，请重新获取");
        }
        if (!s.code.equals(code)) {
            if (++s.tries >= SMS_MAX_TRIES) {
                s.used = true;
            }
            throw new Refused("03", "验证码错误");
        }
        s.used = true;
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            int n = nextSeq();
            user.uid = String.format("%012d", 100000000000L + n);
            user.phone = phone;
            user.card.platformUserId = String.format("%016d", 2000 + n);
            usersByPhone.put(phone, user);
            usersByUid.put(user.uid, user);
        }
        user.token = randomHex(16);
        user.tokenExpiry = nowMillis() + TOKEN_VALID_MILLIS;
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("token", user.token);
        data.addProperty("phone", user.phone);
        data.addProperty("platformUserId", user.card.platformUserId);
        return data;
    }

    // ------------------------------------------------------------------ card

    private static JsonObject cardJson(Card card) {
        JsonObject data = new JsonObject();
        data.addProperty("platformUserId", card.platformUserId);
        data.addProperty("qrCardNo", card.qrCardNo);
        data.addProperty("qrCardStatus", card.qrCardStatus);
        data.addProperty("balance", card.balance);
        data.addProperty("deposit", card.deposit);
        data.add("bindWay", bindWayJson(card));
        return data;
    }

    private static JsonArray bindWayJson(Card card) {
        JsonArray list = new JsonArray();
        for (String code : card.bindWay) {
            JsonObject way = new JsonObject();
            way.addProperty("payWayCode", code);
            list.add(way);
        }
        return list;
    }

    private JsonObject openCard(Req req, User user) {
        Card card = user.card;
        JsonObject failed = new JsonObject();
        failed.addProperty("errorCode", "09");
        String qrPayType = req.str("qrPayType");
        if (!qrPayType.isEmpty() && !qrPayType.equals(str(paramConfig, "qrPayType"))) {
            throw new Refused("09", "不支持的二维码类型：" + qrPayType, failed);
        }
        if (!"00".equals(card.qrCardStatus)) {
            throw new Refused("09", "二维码卡已开通", failed);
        }
        card.qrCardNo = "8888" + String.format("%016d", nextSeq());
        card.qrCardStatus = "01";
        card.bindWay.clear();
        card.bindWay.add("00");
        JsonObject data = new JsonObject();
        data.addProperty("errorCode", "01");
        data.addProperty("platformUserId", card.platformUserId);
        data.addProperty("qrCardNo", card.qrCardNo);
        data.addProperty("qrCardStatus", card.qrCardStatus);
        data.add("bindWay", bindWayJson(card));
        return data;
    }

    private JsonObject pullQrCode(Req req, User user) {
        Card card = user.card;
        String cardNo = req.str("qrCardNo");
        String payWay = req.str("payWay");
        if ("00".equals(card.qrCardStatus)) {
            throw new Refused("03", "二维码卡未开通");
        }
        if (!cardNo.isEmpty() && !cardNo.equals(card.qrCardNo)) {
            throw new Refused("03", "卡号与账户不符");
        }
        if ("03".equals(card.qrCardStatus)) {
            throw new Refused("03", "账户欠费，请先充值");
        }
        if ("04".equals(card.qrCardStatus)) {
            throw new Refused("03", "押金未缴纳");
        }
        if (card.bindWay.isEmpty()) {
            throw new Refused("03", "未绑定支付方式");
        }
        if (!payWay.isEmpty() && !card.bindWay.contains(payWay)) {
            throw new Refused("03", "未绑定支付方式：" + payWay);
        }
        String way = payWay.isEmpty() ? card.bindWay.get(0) : payWay;
        if ("00".equals(way) && card.balance < allowLowestAmt()) {
            throw new Refused("03", "余额不足，请先充值");
        }
        String createTime = time("yyyyMMddHHmmss");
        String body = "01" + card.qrCardNo + createTime + randomHex(4);
        JsonObject data = new JsonObject();
        data.addProperty("qrData", (body + md5(body).substring(0, 8)).toUpperCase());
        data.addProperty("qrCardNo", card.qrCardNo);
        data.addProperty("createTime", createTime);
        return data;
    }

    long allowLowestAmt() {
        String s = str(paramConfig, "allowLowestAmt");
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private JsonObject sourceDetailed(Req req, User user) {
        Card card = user.card;
        String type = req.str("sourceType");
        List<Object> owe = new ArrayList<Object>();
        List<Object> trade = new ArrayList<Object>();
        List<Object> bus = new ArrayList<Object>();
        if ("oweData".equals(type)) {
            owe.addAll(card.owes());
            Collections.reverse(owe);
        } else if ("tradeData".equals(type)) {
            trade.addAll(card.trades);
            Collections.reverse(trade);
        } else if ("busData".equals(type)) {
            bus.addAll(card.rides);
            Collections.reverse(bus);
        } else {
            throw new Refused("03", "不支持的 sourceType：" + type);
        }
        JsonObject data = new JsonObject();
        data.add("oweData", GSON.toJsonTree(owe));
        data.add("tradeData", GSON.toJsonTree(trade));
        data.add("busData", GSON.toJsonTree(bus));
        return data;
    }

    private JsonObject operatePayWay(Req req, User user) {
        Card card = user.card;
        String code = req.str("payWayCode");
        String op = req.str("operateType");
        if ("00".equals(card.qrCardStatus)) {
            throw new Refused("03", "二维码卡未开通");
        }
        if (!"00".equals(code) && !isPayWay(code)) {
            throw new Refused("03", "不支持的支付方式：" + code);
        }
        if ("01".equals(op) || "bind".equalsIgnoreCase(op)) {
            if (!card.bindWay.contains(code)) {
                card.bindWay.add(code);
            }
        } else if ("02".equals(op) || "unbind".equalsIgnoreCase(op)) {
            if (!card.bindWay.remove(code)) {
                throw new Refused("03", "未绑定该支付方式：" + code);
            }
        } else {
            throw new Refused("03", "不支持的 operateType：" + op);
        }
        JsonObject data = new JsonObject();
        data.addProperty("platformUserId", card.platformUserId);
        data.addProperty("qrCardNo", card.qrCardNo);
        data.add("bindWay", bindWayJson(card));
        return data;
    }

    private JsonObject refundDeposit(Req req, User user) {
        Card card = user.card;
        String cardNo = req.str("qrCardNo");
        if (!cardNo.isEmpty() && !cardNo.equals(card.qrCardNo)) {
            throw new Refused("03", "卡号与账户不符");
        }
        if (card.deposit <= 0) {
            throw new Refused("03", "没有可退的押金");
        }
        if (!card.owes().isEmpty()) {
            throw new Refused("03", "账户欠费，不能退押金");
        }
        long amount = card.deposit;
        card.deposit = 0;
        card.qrCardStatus = "04";
        card.trades.add(new Card.TradeItem(time("yyyyMMddHHmmss"), "02", "00", amount));
        JsonObject data = new JsonObject();
        data.addProperty("refundAmount", amount);
        data.addProperty("deposit", card.deposit);
        data.addProperty("qrCardStatus", card.qrCardStatus);
        return data;
    }

    /** A payWayCode of the city configuration. */
    boolean isPayWay(String code) {
        for (JsonElement way : paramConfig.getAsJsonArray("payWay")) {
            if (code.equals(str(way.getAsJsonObject(), "payWayCode"))) {
                return true;
            }
        }
        return false;
    }

    /** A prepay payWayCode of the city configuration. */
    boolean isPrepayWay(String code) {
        for (JsonElement way : paramConfig.getAsJsonArray("payWay")) {
            JsonObject o = way.getAsJsonObject();
            if (code.equals(str(o, "payWayCode")) && "prepay".equals(str(o, "payWayType"))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ version, news, pages

    private JsonObject versionCheck(Req req) {
        String appVersion = req.head("appVersion");
        JsonObject data = new JsonObject();
        data.addProperty("version", LATEST_VERSION);
        data.addProperty("appVersion", appVersion);
        data.addProperty("needUpdate", compareVersions(appVersion, LATEST_VERSION) < 0 ? "1" : "0");
        data.addProperty("forceUpdate", compareVersions(appVersion, LOWEST_VERSION) < 0 ? "1" : "0");
        data.addProperty("downloadUrl", baseUrl() + "download/app-" + LATEST_VERSION + ".apk");
        data.addProperty("updateDesc", "修复已知问题，优化乘车码显示");
        return data;
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); unreadable counts as equal. */
    static int compareVersions(String a, String b) {
        if (!a.matches("\\d+(\\.\\d+)*")) {
            return 0;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private void seedNews() {
        String[] notices = {
            "运营时间调整通知", "春节期间公交安排", "乘车码使用说明", "充值优惠活动", "新开线路公告",
            "线路临时绕行通知", "失物招领启事", "文明乘车倡议", "老年卡年审通知", "夜班线路开通",
            "票价调整听证公告", "客服热线升级通知"
        };
        LocalDateTime day = now();
        for (int i = 0; i < notices.length; i++) {
            String date = day.minusDays(i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            addNews("111", String.format("111%03d", i + 1), notices[i], date,
                    "<h3>" + notices[i] + "</h3><p>各位乘客：</p><p>" + notices[i]
                            + "，详情请留意站台公告或咨询客服。</p><p>发布日期：" + date + "</p>");
        }
        addNews("14", "14001", "定制公交购票协议", day.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                "<h3>定制公交购票协议</h3><p>1. 车票仅限所购班次当日使用，一人一座。</p>"
                        + "<p>2. 发车前30分钟可申请退票，票款原路退回。</p><p>3. 请提前5分钟到站候车。</p>");
    }

    private void addNews(String spaceId, String contentId, String name, String date, String html) {
        NewsItem item = new NewsItem();
        item.spaceId = spaceId;
        item.contentId = contentId;
        item.contentName = name;
        item.publishTime = date;
        item.content = html;
        news.put(contentId, item);
    }

    private JsonObject newsList(Req req) {
        String spaceId = req.str("spaceId");
        String pageChoose = req.str("pageChoose");
        List<NewsItem> items = new ArrayList<NewsItem>();
        for (NewsItem item : news.values()) {
            if (item.spaceId.equals(spaceId)) {
                items.add(item);
            }
        }
        int totalPage = Math.max(1, (items.size() + NEWS_PAGE_SIZE - 1) / NEWS_PAGE_SIZE);
        int page = 1;
        if ("lastPage".equals(pageChoose)) {
            page = totalPage;
        } else if (pageChoose.matches("\\d{1,6}")) {
            page = Math.max(1, Integer.parseInt(pageChoose));
        }
        int from = Math.min(items.size(), (page - 1) * NEWS_PAGE_SIZE);
        int to = Math.min(items.size(), from + NEWS_PAGE_SIZE);
        JsonObject data = new JsonObject();
        data.addProperty("spaceId", spaceId);
        data.addProperty("pageChoose", pageChoose);
        data.addProperty("pageNum", page);
        data.addProperty("totalPage", totalPage);
        data.add("contentList", GSON.toJsonTree(items.subList(from, to)));
        return data;
    }

    private JsonObject newsContent(Req req) {
        NewsItem item = news.get(req.str("contentId"));
        if (item == null) {
            throw new Refused("03", "内容不存在：" + req.str("contentId"));
        }
        JsonObject data = GSON.toJsonTree(item).getAsJsonObject();
        data.addProperty("content", item.content);
        return data;
    }

    /** GET pages (the Meituan back url) and the bank's pay page that the 25 form posts to. */
    private synchronized String page(String path, String form) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
            }
        }
        String title;
        String body;
        if (path.endsWith("/bankPay")) {
            Orders.Order order = orders.byNo.get(params.get("merchantOrderNo"));
            title = "中国银行";
            body = order == null ? "<p>订单不存在</p>"
                    : "<p>订单 " + order.merchantOrderNo + "</p><p>金额 " + order.amount / 100.0 + " 元</p>"
                    + "<p>状态 " + order.orderStatus + "（支付渠道不可用：订单保持未支付）</p>";
        } else if (path.contains("/mtHtml/")) {
            title = "美团";
            body = "<p>美团页面返回</p><p>" + escape(params.toString()) + "</p>";
        } else {
            title = "AppServer";
            body = "<p>没有这个页面：" + escape(path) + "</p>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    long nowMillis() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(nowMillis()), ZoneId.systemDefault());
    }

    String time(String pattern) {
        return now().format(DateTimeFormatter.ofPattern(pattern));
    }

    int nextSeq() {
        return ++seq;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Lower-case hex of the MD5 of the UTF-8 bytes. */
    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field as text: numbers as written, missing or null as "". */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject loadJson(String name) {
        InputStream in = AppServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("resource appserver/" + name + " not on the class path");
        }
        try {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            o.remove("_comment");
            return o;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // read already
            }
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
