// Stands in for the custom-bus side of the app's server (the real server cannot be had here):
// lines, stations, run dates and runs from busLines.json; seats locked by pre-orders that expire
// after the pay wait; tickets, made only when the pay order (payPurpose 09) is marked paid by a
// test (billing stand-in); cancelling and refunds. Commands: queryBusLinePage, queryTicketsByLineId,
// generateTicketOrderInfo, removeTicketOrderInfo, queryUserTicketInfo, querTicketByTicketId.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Bus {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String QR_KEY = "appserverstubbusticketkey";

    /** busLines.json */
    static class Data {
        int payWaitMinute = 3;
        int daysAhead = 14;
        int refundBeforeMinutes = 30;
        int validMinutesAfterDeparture = 120;
        int pageSize = 10;
        List<Line> lines = new ArrayList<Line>();
    }

    static class Line {
        String routeId;
        String routeName;
        String lineType = "route";
        String routeDesc = "";
        long ticketPrice;
        List<Integer> weekdays = new ArrayList<Integer>();
        List<Station> stations = new ArrayList<Station>();
        List<Run> runs = new ArrayList<Run>();
    }

    static class Station {
        String stationName;
        int minutes;
    }

    static class Run {
        String runTime;
        int seatCount;
        int limitCount;
        String saleStatus = "01";
        Long ticketPrice;
    }

    /** One run on one date: routeRunId = routeId_yyyyMMdd_HHmm. */
    private static class RunDay {
        Line line;
        Run run;
        LocalDate date;
        String id;

        LocalDateTime departure() {
            return LocalDateTime.of(date, LocalTime.parse(run.runTime));
        }

        long price() {
            return run.ticketPrice != null ? run.ticketPrice : line.ticketPrice;
        }
    }

    /**
     * A pre-order holding seats, and the ticket it becomes when paid. status: 00 locked (waiting
     * for pay), 01 paid (a ticket), 02 cancelled, 03 lock expired unpaid, 04 ticket refunded.
     */
    private static class Lock {
        String preOrderId;
        String uid;
        RunDay run;
        int ticketCount;
        long ticketAmount;
        String status = "00";
        long expiry;
        String createTime;
        String ticketId;
        String merchantOrderNo;
    }

    private final AppServer server;
    private final Data data;
    private final Map<String, Lock> locks = new LinkedHashMap<String, Lock>();

    Bus(AppServer server, JsonObject json) {
        this.server = server;
        this.data = AppServer.GSON.fromJson(json, Data.class);
    }

    // ------------------------------------------------------------------ lines and runs

    private Line line(String routeId) {
        for (Line line : data.lines) {
            if (line.routeId.equals(routeId)) {
                return line;
            }
        }
        throw new AppServer.Refused("03", "线路不存在：" + routeId);
    }

    private boolean runsOn(Line line, LocalDate date) {
        LocalDate today = server.now().toLocalDate();
        return !date.isBefore(today) && date.isBefore(today.plusDays(data.daysAhead))
                && line.weekdays.contains(date.getDayOfWeek().getValue());
    }

    private RunDay runDay(Line line, Run run, LocalDate date) {
        RunDay day = new RunDay();
        day.line = line;
        day.run = run;
        day.date = date;
        day.id = line.routeId + "_" + date.format(DAY_ID) + "_" + run.runTime.replace(":", "");
        return day;
    }

    /** The runs of a date still to depart. */
    private List<RunDay> runs(Line line, LocalDate date) {
        List<RunDay> list = new ArrayList<RunDay>();
        if (runsOn(line, date)) {
            for (Run run : line.runs) {
                RunDay day = runDay(line, run, date);
                if (day.departure().isAfter(server.now())) {
                    list.add(day);
                }
            }
        }
        return list;
    }

    private RunDay runDay(String routeRunId) {
        String[] parts = routeRunId.split("_");
        LocalDate date = null;
        try {
            date = parts.length == 3 ? LocalDate.parse(parts[1], DAY_ID) : null;
        } catch (DateTimeParseException e) {
            // not a run id
        }
        for (Line line : data.lines) {
            if (date != null && line.routeId.equals(parts[0]) && runsOn(line, date)) {
                for (Run run : line.runs) {
                    if (run.runTime.replace(":", "").equals(parts[2])) {
                        return runDay(line, run, date);
                    }
                }
            }
        }
        throw new AppServer.Refused("03", "班次不存在：" + routeRunId);
    }

    /** Seats of the run not held by a lock or a ticket. */
    private int remaining(RunDay run) {
        int taken = 0;
        for (Lock lock : locks.values()) {
            if (lock.run.id.equals(run.id) && ("00".equals(lock.status) || "01".equals(lock.status))) {
                taken += lock.ticketCount;
            }
        }
        return run.run.seatCount - taken;
    }

    private int heldBy(String uid, RunDay run) {
        int held = 0;
        for (Lock lock : locks.values()) {
            if (lock.uid.equals(uid) && lock.run.id.equals(run.id)
                    && ("00".equals(lock.status) || "01".equals(lock.status))) {
                held += lock.ticketCount;
            }
        }
        return held;
    }

    /** Locks whose pay wait is over give their seats back. */
    private void sweep() {
        for (Lock lock : locks.values()) {
            if ("00".equals(lock.status) && server.nowMillis() > lock.expiry) {
                lock.status = "03";
            }
        }
    }

    private JsonObject lineJson(Line line) {
        JsonObject o = new JsonObject();
        o.addProperty("routeId", line.routeId);
        o.addProperty("routeName", line.routeName);
        o.addProperty("lineType", line.lineType);
        o.addProperty("startStation", line.stations.isEmpty() ? "" : line.stations.get(0).stationName);
        o.addProperty("endStation", line.stations.isEmpty() ? "" : line.stations.get(line.stations.size() - 1).stationName);
        o.addProperty("startTime", line.runs.isEmpty() ? "" : line.runs.get(0).runTime);
        o.addProperty("ticketPrice", line.ticketPrice);
        o.addProperty("routeDesc", line.routeDesc);
        return o;
    }

    /** queryBusLinePage: body pageNum (from 1), pageSize. */
    JsonObject linePage(AppServer.Req req) {
        int size = (int) Math.max(1, req.num("pageSize", data.pageSize));
        int total = data.lines.size();
        int totalPage = Math.max(1, (total + size - 1) / size);
        int page = (int) Math.max(1, req.num("pageNum", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            list.add(lineJson(data.lines.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageNum", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalCount", total);
        o.addProperty("totalPage", totalPage);
        o.add("routeInfoList", list);
        return o;
    }

    /**
     * queryTicketsByLineId: body routeId, queryType ("0" route detail, "1" run dates, "2" runs of
     * runDate; empty: "2" when runDate is a date yyyy-MM-dd, else "0"), runDate.
     */
    JsonObject byLine(AppServer.Req req) {
        sweep();
        Line line = line(req.str("routeId"));
        String type = req.str("queryType");
        String runDate = req.str("runDate");
        if (type.isEmpty()) {
            type = runDate.matches("\\d{4}-\\d{2}-\\d{2}") ? "2" : "0";
        }
        JsonObject o = new JsonObject();
        if ("0".equals(type)) {
            o.add("customRouteInfo", lineJson(line));
            JsonArray stations = new JsonArray();
            for (int i = 0; i < line.stations.size(); i++) {
                Station station = line.stations.get(i);
                StringBuilder times = new StringBuilder();
                for (Run run : line.runs) {
                    if (times.length() > 0) {
                        times.append('&');
                    }
                    times.append(LocalTime.parse(run.runTime).plusMinutes(station.minutes).toString());
                }
                JsonObject s = new JsonObject();
                s.addProperty("stationName", station.stationName);
                s.addProperty("stationOrder", i + 1);
                s.addProperty("arriveTime", times.toString());
                stations.add(s);
            }
            o.add("stationInfoList", stations);
        } else if ("1".equals(type)) {
            JsonArray dates = new JsonArray();
            LocalDate today = server.now().toLocalDate();
            for (int i = 0; i < data.daysAhead; i++) {
                LocalDate date = today.plusDays(i);
                List<RunDay> runs = runs(line, date);
                if (runs.isEmpty() || !date.format(DATE).startsWith(runDate)) {
                    continue;
                }
                int seats = 0;
                for (RunDay run : runs) {
                    if ("01".equals(run.run.saleStatus)) {
                        seats += remaining(run);
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("runDate", date.format(DATE));
                d.addProperty("seatCount", seats);
                dates.add(d);
            }
            o.addProperty("routeId", line.routeId);
            o.add("dateList", dates);
        } else if ("2".equals(type)) {
            LocalDate date;
            try {
                date = LocalDate.parse(runDate, DATE);
            } catch (DateTimeParseException e) {
                throw new AppServer.Refused("03", "runDate 应为 yyyy-MM-dd：" + runDate);
            }
            JsonArray runs = new JsonArray();
            for (RunDay run : runs(line, date)) {
                JsonObject r = new JsonObject();
                r.addProperty("routeRunId", run.id);
                r.addProperty("runDate", runDate);
                r.addProperty("runTime", run.run.runTime);
                r.addProperty("seatCount", remaining(run));
                r.addProperty("limitCount", run.run.limitCount);
                r.addProperty("ticketPrice", run.price());
                r.addProperty("saleStatus", run.run.saleStatus);
                runs.add(r);
            }
            o.addProperty("routeId", line.routeId);
            o.addProperty("runDate", runDate);
            o.add("list", runs);
        } else {
            throw new AppServer.Refused("03", "不支持的 queryType：" + type);
        }
        return o;
    }

    // ------------------------------------------------------------------ orders and tickets

    /** generateTicketOrderInfo: body routeRunId, ticketCount. Locks the seats for the pay wait. */
    JsonObject lock(AppServer.Req req, AppServer.User user) {
        sweep();
        RunDay run = runDay(req.str("routeRunId"));
        long count = req.num("ticketCount", 0);
        if (!run.departure().isAfter(server.now())) {
            throw new AppServer.Refused("03", "班次已发车");
        }
        if ("00".equals(run.run.saleStatus)) {
            throw new AppServer.Refused("03", "班次未开售");
        }
        if (!"01".equals(run.run.saleStatus)) {
            throw new AppServer.Refused("03", "班次已暂停售票");
        }
        if (count < 1) {
            throw new AppServer.Refused("03", "购票数量不正确：" + count);
        }
        int left = remaining(run);
        if (count > left) {
            throw new AppServer.Refused("03", "余票不足，剩余" + left + "张");
        }
        int held = heldBy(user.uid, run);
        if (held + count > run.run.limitCount) {
            throw new AppServer.Refused("03", "每人限购" + run.run.limitCount + "张，您已购" + held + "张");
        }
        Lock lock = new Lock();
        lock.preOrderId = "P" + server.time("yyyyMMddHHmmss") + String.format("%04d", server.nextSeq());
        lock.uid = user.uid;
        lock.run = run;
        lock.ticketCount = (int) count;
        lock.ticketAmount = count * run.price();
        lock.expiry = server.nowMillis() + data.payWaitMinute * 60 * 1000L;
        lock.createTime = server.time("yyyyMMddHHmmss");
        locks.put(lock.preOrderId, lock);
        JsonObject o = new JsonObject();
        o.addProperty("preOrderId", lock.preOrderId);
        o.addProperty("payWaitMinute", String.valueOf(data.payWaitMinute));
        o.addProperty("expireTime", server.now().plusMinutes(data.payWaitMinute).format(SECOND));
        o.addProperty("routeRunId", run.id);
        o.addProperty("routeId", run.line.routeId);
        o.addProperty("routeName", run.line.routeName);
        o.addProperty("runDate", run.date.format(DATE));
        o.addProperty("runTime", run.run.runTime);
        o.addProperty("ticketCount", lock.ticketCount);
        o.addProperty("ticketPrice", run.price());
        o.addProperty("ticketAmount", lock.ticketAmount);
        return o;
    }

    /** appUnifiedOrder with payPurpose 09: body preOrderId; the amount must be the locked amount. */
    void checkPayOrder(AppServer.Req req, AppServer.User user, long amount, Orders.Order order) {
        sweep();
        Lock lock = locks.get(req.str("preOrderId"));
        if (lock == null || !lock.uid.equals(user.uid)) {
            throw new AppServer.Refused("31", "订单不存在：" + req.str("preOrderId"));
        }
        if (!"00".equals(lock.status)) {
            throw new AppServer.Refused("31", "01".equals(lock.status) || "04".equals(lock.status)
                    ? "订单已支付" : "订单已失效，请重新购票");
        }
        if (amount != lock.ticketAmount) {
            throw new AppServer.Refused("31", "支付金额与订单金额不符：应付" + lock.ticketAmount);
        }
        order.preOrderId = lock.preOrderId;
    }

    /** Billing stand-in: the pay order of a pre-order is paid, the pre-order becomes a ticket. */
    void paid(Orders.Order order) {
        sweep();
        Lock lock = locks.get(order.preOrderId);
        boolean free = "00".equals(lock.status)
                || (("02".equals(lock.status) || "03".equals(lock.status))
                        && lock.run.departure().isAfter(server.now()) && remaining(lock.run) >= lock.ticketCount);
        if (!free) {
            order.orderStatus = "03";
            System.out.println("[AppServer] order " + order.merchantOrderNo + " paid for pre-order "
                    + lock.preOrderId + " (" + lock.status + "): no seats, refunded");
            return;
        }
        lock.status = "01";
        lock.ticketId = "T" + server.time("yyyyMMddHHmmss") + String.format("%04d", server.nextSeq());
        lock.merchantOrderNo = order.merchantOrderNo;
        order.ticketId = lock.ticketId;
        System.out.println("[AppServer] ticket " + lock.ticketId + " issued for " + lock.run.id);
    }

    private Lock find(AppServer.User user, String ticketId, String preOrderId) {
        for (Lock lock : locks.values()) {
            if (lock.uid.equals(user.uid) && ((!ticketId.isEmpty() && ticketId.equals(lock.ticketId))
                    || (ticketId.isEmpty() && !preOrderId.isEmpty() && preOrderId.equals(lock.preOrderId)))) {
                return lock;
            }
        }
        throw new AppServer.Refused("03", "订单不存在：" + (ticketId.isEmpty() ? preOrderId : ticketId));
    }

    /** removeTicketOrderInfo: body ticketId (refund a ticket) or preOrderId (cancel, or refund if paid). */
    JsonObject remove(AppServer.Req req, AppServer.User user) {
        sweep();
        Lock lock = find(user, req.str("ticketId"), req.str("preOrderId"));
        long refund = 0;
        if ("00".equals(lock.status)) {
            lock.status = "02";
            for (Orders.Order order : server.orders.byNo.values()) {
                if (lock.preOrderId.equals(order.preOrderId) && "00".equals(order.orderStatus)) {
                    order.orderStatus = "02";
                }
            }
        } else if ("01".equals(lock.status)) {
            if (!server.now().isBefore(lock.run.departure().minusMinutes(data.refundBeforeMinutes))) {
                throw new AppServer.Refused("03", "发车前" + data.refundBeforeMinutes + "分钟内不能退票");
            }
            lock.status = "04";
            refund = lock.ticketAmount;
            server.orders.byNo.get(lock.merchantOrderNo).orderStatus = "03";
        } else {
            throw new AppServer.Refused("03", "02".equals(lock.status) ? "订单已取消"
                    : "03".equals(lock.status) ? "订单已超时失效" : "车票已退");
        }
        JsonObject o = new JsonObject();
        o.addProperty("preOrderId", lock.preOrderId);
        if (lock.ticketId != null) {
            o.addProperty("ticketId", lock.ticketId);
        }
        o.addProperty("orderStatus", lock.status);
        o.addProperty("refundAmount", refund);
        return o;
    }

    private LocalDateTime expireTime(Lock lock) {
        return lock.run.departure().plusMinutes(data.validMinutesAfterDeparture);
    }

    /** 01 valid, 02 refunded, 03 expired. */
    private String ticketStatus(Lock lock) {
        if ("04".equals(lock.status)) {
            return "02";
        }
        return server.now().isAfter(expireTime(lock)) ? "03" : "01";
    }

    private JsonObject ticketJson(Lock lock) {
        JsonObject o = new JsonObject();
        o.addProperty("ticketId", lock.ticketId);
        o.addProperty("preOrderId", lock.preOrderId);
        o.addProperty("routeRunId", lock.run.id);
        o.addProperty("routeId", lock.run.line.routeId);
        o.addProperty("routeName", lock.run.line.routeName);
        o.addProperty("startStation", lineJson(lock.run.line).get("startStation").getAsString());
        o.addProperty("endStation", lineJson(lock.run.line).get("endStation").getAsString());
        o.addProperty("runDate", lock.run.date.format(DATE));
        o.addProperty("runTime", lock.run.run.runTime);
        o.addProperty("ticketCount", lock.ticketCount);
        o.addProperty("amount", lock.ticketAmount);
        o.addProperty("ticketStatus", ticketStatus(lock));
        o.addProperty("expireTime", expireTime(lock).format(MINUTE));
        return o;
    }

    /** queryUserTicketInfo: body ticketStatus (optional filter). The user's tickets, newest first. */
    JsonObject userTickets(AppServer.Req req, AppServer.User user) {
        sweep();
        String status = req.str("ticketStatus");
        List<JsonObject> tickets = new ArrayList<JsonObject>();
        for (Lock lock : locks.values()) {
            if (lock.uid.equals(user.uid) && lock.ticketId != null
                    && (status.isEmpty() || status.equals(ticketStatus(lock)))) {
                tickets.add(0, ticketJson(lock));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : tickets) {
            list.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("ticketList", list);
        return o;
    }

    /** querTicketByTicketId: body ticketId. The ticket with its QR content (Base64), empty unless valid. */
    JsonObject ticket(AppServer.Req req, AppServer.User user) {
        String ticketId = req.str("ticketId");
        if (ticketId.isEmpty()) {
            throw new AppServer.Refused("03", "请提供 ticketId");
        }
        Lock lock = find(user, ticketId, "");
        JsonObject o = ticketJson(lock);
        String status = ticketStatus(lock);
        String content = "";
        String desc;
        if ("01".equals(status)) {
            String text = "CB|" + lock.ticketId + "|" + lock.run.id + "|" + lock.ticketCount + "|"
                    + AppServer.md5(lock.ticketId + lock.run.id + lock.ticketCount + QR_KEY).substring(0, 8);
            content = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
            desc = "上车时请出示此码，共" + lock.ticketCount + "人";
        } else if ("02".equals(status)) {
            desc = "车票已退，乘车码已失效";
        } else {
            desc = "车票已过期";
        }
        o.addProperty("qrcodeContent", content);
        o.addProperty("qrCodeDesc", desc);
        o.addProperty("refundDesc", "发车前" + data.refundBeforeMinutes + "分钟可退票，票款原路退回");
        return o;
    }
}
