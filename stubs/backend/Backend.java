// Stand-in for the app's two servers (ApiConfig.url, operations; ApiConfig.url1, charging clients): one HTTP
// server on 127.0.0.1 answers both path sets from an in-memory state that starts from stubs/backend/seed.json
// (or the file named by the system property backend.seed). Every answer is {"errorCode","errorMsg","data"};
// 102 means the token is not (or no longer) valid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final String USER = "token,memberToken,account,realName,phone,tel,idCardNo,headImg,idCardImgA,"
            + "idCardImgB,electrImg,workCompanyName,managerArea,workLevel";
    private static final String STATION = "id,name,otherName,code,province,city,district,address,cate,type,openState,"
            + "operatorName,progressCode,description,netCarrier,materialDescription,lat,lng,openingHour,feeScale,"
            + "environmentImgs,designImgs";
    private static final String DEVICE = "id,name,sourceCode,type,fac,standard,productModel,assertCode,manufacturingNo,"
            + "deploy,deviceState,description,descriptionImgs,version,createTime,creatorName,warning,stationId";
    private static final String ORDER = "id,code,type,state,deviceId,giveTime,adminName,reqFinishTime,createTime,"
            + "refuseReason,verifyRemark,introduction";
    private static final String REPORT = "workBeforeRemark,workRemark,workResultRemark,workStartTime,otherWorkOrderIds,"
            + "parkPriceInfo,openTime";
    private static final String FEEDBACK = "id,sendTitle,sendContent,sendImg,createTime,state,operTime,backContent,backImg";
    private static final double BATTERY_KWH = 60;           // battery size used for SOC and "charge until full"
    private static final long RESERVE_MS = 30 * 60 * 1000L; // a reservation expires after 30 minutes

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final Random random = new Random();
    private int seq = 100;

    private static final class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private Backend(JsonObject seed) throws IOException {
        db = seed;
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), new Blob("image/png", Base64.getDecoder().decode(e.getValue().getAsString())));
        }
        for (JsonObject o : rows("chargeOrders", null)) {
            if (o.has("beginAgo")) { // the seed's running charge started this many seconds before the start
                String t = time(System.currentTimeMillis() - o.remove("beginAgo").getAsLong() * 1000);
                o.addProperty("beginChargeTime", t);
                o.addProperty("createTime", t);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Loads the seed and starts the server on a free port. */
    public static Backend start() {
        try {
            File seed = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
            String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
            Backend b = new Backend(JsonParser.parseString(text).getAsJsonObject());
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL for both ApiConfig.url and ApiConfig.url1, e.g. "http://127.0.0.1:40123/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Last SMS code sent to this mobile number, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Changes what appVerion answers; a version above the app's versionCode (1) offers an update, isFlag "1" forces it. */
    public synchronized void setAppVersion(String version, String isFlag) {
        JsonObject v = db.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("isFlag", isFlag);
    }

    /** Copy of one stored record, e.g. record("workOrders", "w1"), record("users", "u1"); null when absent. */
    public synchronized JsonObject record(String collection, String id) {
        JsonObject o = find(collection, "id", id);
        return o == null ? null : o.deepCopy();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = new HashMap<>();
            Map<String, Blob> up = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart(body, ct, p, up);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (this) {
                if (path.equals("download")) {
                    Blob b = files.get(p.get("id"));
                    status = b == null ? 404 : 200;
                    type = b == null ? "text/plain" : b.type;
                    out = b == null ? new byte[0] : b.data;
                } else {
                    JsonObject r;
                    try {
                        r = answer(path, p, up);
                    } catch (RuntimeException e) {
                        r = err(101, "参数错误");
                    }
                    if (r == null) {
                        status = 404;
                        r = err(404, "接口不存在");
                    }
                    out = r.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                ex.getResponseBody().write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

    /** Text parts go to p, file parts to up (by part name); bytes are kept 1:1 through ISO-8859-1. */
    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Blob> up) throws IOException {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) {
                continue;
            }
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILENAME.matcher(head);
            if (file.find()) {
                Matcher t = PART_TYPE.matcher(head);
                String type = t.find() ? t.group(1).trim() : "";
                if (type.isEmpty() || type.equals("application/octet-stream")) {
                    type = URLConnection.guessContentTypeFromName(file.group(1));
                }
                if (type == null) {
                    type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                }
                up.put(name.group(1), new Blob(type == null ? "application/octet-stream" : type, data));
            } else {
                p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- dispatch ----

    private JsonObject answer(String path, Map<String, String> p, Map<String, Blob> up) {
        switch (path) { // calls made before login, or without a token
            case "api/common/upload":
                return upload(up.get("file"));
            case "api/common/appVerion":
                return ok(db.get("version").deepCopy());
            case "api/account/loginByPwd":
                return login(p);
            case "api/deviceType/getList":
                return ok(db.get("deviceTypes").deepCopy());
            case "api/account/getMobileMsg":
                return mobileMsg(p);
            case "api/account/registerApply":
                return registerApply(p);
            case "api/account/getApplyResult":
                return applyResult(p);
            case "api/account/recoverApply":
                return recoverApply(p);
            case "api/account/forgetPwd":
                return forgetPwd(p);
            case "api/chargeStation/getChargeDeviceQRList":
                return pileByQr(v(p, "img"));
            default:
                break;
        }
        if (path.equals("api/workOrder/getList") && !p.containsKey("token")) {
            return workOrders(null, p); // a device's record lists are read without a token
        }
        boolean member = path.startsWith("api/chargeStation/") || path.startsWith("api/czUserInfo/");
        String token = v(p, "token");
        JsonObject u = token.isEmpty() ? null : find("users", member ? "memberToken" : "token", token);
        if (u == null) {
            return err(102, "登录信息失效，请重新登录");
        }
        if (member) {
            return charging(path, u, p);
        }
        switch (path) {
            case "api/account/logout":
                u.addProperty("token", "");
                return ok(null);
            case "api/account/changePwd":
                if (!checkCode(s(u, "phone"), v(p, "code"))) {
                    return err(101, "验证码错误");
                }
                u.addProperty("password", v(p, "newPwd"));
                return ok(null);
            case "api/user/getUserInfo":
                return ok(user(u));
            case "api/user/save":
                if (!v(p, "headImg").isEmpty()) {
                    u.addProperty("headImg", v(p, "headImg"));
                }
                u.addProperty("tel", v(p, "tel"));
                return ok(null);
            case "api/workState/getList":
                return workStates(u, p);
            case "api/workState/set":
                return setWorkState(u, p);
            case "api/workOrder/getList":
                return workOrders(u, p);
            case "api/workOrder/getItem": {
                JsonObject w = find("workOrders", "id", v(p, "workOrderId"));
                return w == null ? err(101, "工单不存在") : ok(orderDetail(w));
            }
            case "api/workOrder/getDevice": {
                JsonObject d = deviceByCode(v(p, "sourceCode"));
                return d == null ? err(101, "未找到该设备") : ok(device(d));
            }
            case "api/workOrder/receive":
                return receive(u, p);
            case "api/workOrder/submit":
                return submit(u, p);
            case "api/workOrder/getInspectInfo":
                return inspectInfo(p);
            case "api/workOrder/getInspectDeviceList":
                return inspectDevices(p);
            case "api/workOrder/getStationDeviceList": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject d : rows("devices", d -> s(d, "stationId").equals(v(p, "stationId")))) {
                    l.add(0, device(d));
                }
                return ok(page(l, p));
            }
            case "api/workOrder/statistic":
                return statistic(u);
            case "api/sysLog/getList": {
                List<JsonObject> l = rows("sysLogs", o -> s(o, "type").equals(v(p, "type"))
                        && (v(p, "searchDeviceId").isEmpty() || s(o, "deviceId").equals(v(p, "searchDeviceId"))));
                return ok(page(newest(l, "createTime", "createTime,content"), p));
            }
            case "api/feedback/getList":
                return ok(page(newest(rows("feedback", o -> mine(o, u)), "createTime", FEEDBACK), p));
            case "api/feedback/getItem": {
                JsonObject f = find("feedback", "id", v(p, "feedbackId"));
                return f == null || !mine(f, u) ? err(101, "反馈不存在") : ok(pick(f, FEEDBACK));
            }
            case "api/feedback/publish":
                return publishFeedback(u, p);
            case "api/report/getList":
                return reports(u, p);
            case "api/report/publish":
                return publishReport(u, p);
            case "api/report/getStationList":
                return stations(u, p);
            case "api/message/getList":
                return ok(page(newest(rows("messages", o -> s(o, "userId").isEmpty() || mine(o, u)),
                        "createTime", "title,content,createTime"), p));
            default:
                return null;
        }
    }

    private JsonObject charging(String path, JsonObject u, Map<String, String> p) {
        for (JsonObject o : rows("chargeOrders", null)) {
            advance(o);
        }
        if (path.equals("api/czUserInfo/getCzUserOrderList")) {
            List<JsonObject> l = rows("chargeOrders", o -> mine(o, u) && chargeGroup(s(o, "state")).equals(v(p, "state")));
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject o : newest(l, "createTime", null)) {
                r.add(chargeOrder(o));
            }
            return ok(page(r, p));
        } else if (path.equals("api/czUserInfo/getCzUserInfo")) {
            double total = 0;
            for (JsonObject r : rows("recharges", r -> mine(r, u))) {
                total += dbl(s(r, "money"));
            }
            JsonObject d = new JsonObject();
            d.addProperty("balance", money(dbl(s(u, "balance"))));
            d.addProperty("totalChargeBalancel", money(total));
            return ok(d);
        } else if (path.equals("api/czUserInfo/czUserPayRecord")) {
            Map<String, JsonArray> months = new LinkedHashMap<>();
            for (JsonObject r : newest(rows("recharges", r -> mine(r, u)), "createTime", "money,remark,createTime")) {
                String m = s(r, "createTime").substring(0, 7);
                if (!months.containsKey(m)) {
                    months.put(m, new JsonArray());
                }
                months.get(m).add(r);
            }
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonArray> e : months.entrySet()) {
                JsonObject g = new JsonObject();
                g.addProperty("time", e.getKey());
                g.add("logs", e.getValue());
                a.add(g);
            }
            return ok(a);
        } else if (path.equals("api/chargeStation/beginChargeOrder") || path.equals("api/chargeStation/userReserve")) {
            return newCharge(u, p, path.endsWith("userReserve"));
        }
        JsonObject o = find("chargeOrders", "id", v(p, "id"));
        if (o == null || !mine(o, u)) {
            return err(101, "订单不存在");
        }
        String state = s(o, "state");
        switch (path) {
            case "api/czUserInfo/orderDetail":
                return ok(chargeDetail(o));
            case "api/czUserInfo/stopFinishCharge":
                if (!state.equals("2")) {
                    return err(101, "订单已结束");
                }
                finish(o, System.currentTimeMillis(), "用户主动结束");
                return ok(null);
            case "api/czUserInfo/delMyOrder":
                if (!state.equals("3") && !state.equals("-2")) {
                    return err(101, "订单未结束，不能删除");
                }
                db.getAsJsonArray("chargeOrders").remove(o);
                return ok(null);
            case "api/czUserInfo/cancelMyOrder":
                if (!state.equals("0")) {
                    return err(101, "订单不是预约状态");
                }
                o.addProperty("state", "-2");
                o.addProperty("stopTypeInfo", "用户取消预约");
                return ok(null);
            case "api/chargeStation/beginReserveChargeOrder": {
                if (!state.equals("0")) {
                    return err(101, "订单不是预约状态");
                }
                String busy = gunBusy(find("devices", "id", s(o, "poleId")), s(o, "gunId"), o);
                if (busy != null) {
                    return err(101, busy);
                }
                o.addProperty("state", "2");
                o.addProperty("beginChargeTime", now());
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject user(JsonObject u) {
        JsonObject r = pick(u, USER);
        List<JsonObject> l = newest(rows("workStates", o -> mine(o, u)), "createTime", null);
        r.addProperty("workState", l.isEmpty() ? "1" : s(l.get(0), "workState"));
        return r;
    }

    private JsonObject login(Map<String, String> p) {
        String account = v(p, "account");
        JsonObject u = find("users", "account", account);
        if (u == null) {
            u = find("users", "phone", account);
        }
        if (u == null || account.isEmpty() || !s(u, "password").equals(v(p, "password"))) {
            return err(101, "账号或密码错误");
        }
        if (s(u, "token").isEmpty()) { // logged out before: issue a new token
            u.addProperty("token", "token-" + Long.toHexString(random.nextLong()));
        }
        u.addProperty("cid", v(p, "cid"));
        return ok(user(u));
    }

    private JsonObject mobileMsg(Map<String, String> p) {
        String phone = v(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            return err(101, "手机号格式不正确");
        }
        JsonObject owner = find("users", "phone", phone);
        String type = v(p, "type");
        if (type.equals("1") && owner != null) {
            return err(101, "该手机号已注册");
        } else if (type.equals("2") && owner == null) {
            return err(101, "该手机号未注册");
        } else if (type.equals("3")) {
            if (owner == null || v(p, "token").isEmpty() || !v(p, "token").equals(s(owner, "token"))) {
                return err(102, "登录信息失效，请重新登录");
            }
        } else if (!type.equals("1") && !type.equals("2")) {
            return err(101, "验证码类型错误");
        }
        smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        return ok(null);
    }

    /** True when code is the last one sent to phone; a matched code is used up. */
    private boolean checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject forgetPwd(Map<String, String> p) {
        JsonObject u = find("users", "phone", v(p, "phone"));
        if (u == null) {
            return err(101, "该手机号未注册");
        }
        if (v(p, "password").isEmpty()) {
            return err(101, "请输入新密码");
        }
        if (!checkCode(v(p, "phone"), v(p, "code"))) {
            return err(101, "验证码错误");
        }
        u.addProperty("password", v(p, "password"));
        return ok(null);
    }

    private JsonObject registerApply(Map<String, String> p) {
        String id = v(p, "idCardNo");
        if (v(p, "realName").isEmpty() || id.isEmpty()) {
            return err(101, "请填写姓名和身份证号");
        }
        if (find("users", "idCardNo", id) != null || find("users", "phone", v(p, "phone")) != null) {
            return err(101, "该身份证号或手机号已注册");
        }
        for (JsonObject a : rows("applications", a -> s(a, "idCardNo").equals(id))) {
            if (s(a, "state").equals("0")) {
                return err(101, "该身份证号的申请正在审核中");
            }
        }
        if (!checkCode(v(p, "phone"), v(p, "code"))) {
            return err(101, "验证码错误");
        }
        JsonObject a = new JsonObject();
        for (String k : "realName,phone,idCardNo,idCardImgA,idCardImgB,electrImg,workCompanyName,hopeManagerArea,workLevel,tel"
                .split(",")) {
            a.addProperty(k, v(p, k));
        }
        a.addProperty("id", id); // record("applications", idCardNo) finds it
        a.addProperty("state", "0");
        a.addProperty("createTime", now());
        db.getAsJsonArray("applications").add(a);
        return ok(null);
    }

    private JsonObject applyResult(Map<String, String> p) {
        List<JsonObject> l = newest(rows("applications", a -> s(a, "idCardNo").equals(v(p, "idCardNo"))), "createTime",
                "state,account,pwd,level,reason");
        return l.isEmpty() ? err(101, "未查询到该身份证号的申请记录") : ok(l.get(0));
    }

    private JsonObject recoverApply(Map<String, String> p) {
        JsonObject u = find("users", "idCardNo", v(p, "idCardNo"));
        if (u == null) {
            return err(101, "未找到该身份证号对应的账号");
        }
        if (!v(p, "realName").isEmpty() && !v(p, "realName").equals(s(u, "realName"))) {
            return err(101, "姓名与身份证号不一致");
        }
        JsonObject a = new JsonObject();
        for (String k : "realName,idCardNo,account".split(",")) {
            a.addProperty(k, v(p, k));
        }
        a.addProperty("id", v(p, "idCardNo")); // record("recoveries", idCardNo) finds it
        a.addProperty("state", "0");
        a.addProperty("createTime", now());
        db.getAsJsonArray("recoveries").add(a);
        return ok(null);
    }

    private JsonObject upload(Blob b) {
        if (b == null || b.data.length == 0) {
            return err(101, "请选择要上传的文件");
        }
        String id = "f" + (++seq);
        files.put(id, b);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("url", getUrl() + "download?id=" + id);
        return ok(d);
    }

    // ---- work state ----

    private JsonObject workStates(JsonObject u, Map<String, String> p) {
        String now = now();
        List<JsonObject> l = newest(rows("workStates", o -> mine(o, u)), "createTime", "workState,createTime,address,lng,lat");
        for (JsonObject o : l) {
            o.addProperty("serverTime", now);
        }
        return ok(page(l, p));
    }

    private JsonObject setWorkState(JsonObject u, Map<String, String> p) {
        String ws = v(p, "workState");
        if (!ws.matches("[123]")) {
            return err(101, "工作状态错误");
        }
        if (v(p, "lng").isEmpty() || v(p, "lat").isEmpty()) {
            return err(101, "缺少位置信息");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", s(u, "id"));
        o.addProperty("workState", ws);
        o.addProperty("createTime", now());
        for (String k : "address,lng,lat".split(",")) {
            o.addProperty(k, v(p, k));
        }
        db.getAsJsonArray("workStates").add(o);
        return ok(null);
    }

    // ---- work orders ----

    /** The list tab a state belongs to: 3 (awaiting close) also holds -4 (sent back), 4 (history) also -2 (refused). */
    private static String group(String state) {
        return state.equals("-4") ? "3" : state.equals("-2") ? "4" : state;
    }

    private JsonObject workOrders(JsonObject u, Map<String, String> p) {
        JsonObject scanned = v(p, "sourceCode").isEmpty() ? null : deviceByCode(v(p, "sourceCode"));
        JsonObject other = find("workOrders", "id", v(p, "workOrderId"));
        String key = v(p, "search");
        List<JsonObject> l = rows("workOrders", w -> {
            JsonObject st = find("stations", "id", s(w, "stationId"));
            JsonObject d = find("devices", "id", s(w, "deviceId"));
            String state = u == null ? s(w, "state") : group(s(w, "state")); // device records: finished (4) only
            if (u != null && !mine(w, u)
                    || !v(p, "state").isEmpty() && !state.equals(v(p, "state"))
                    || !v(p, "type").isEmpty() && !s(w, "type").equals(v(p, "type"))
                    || !v(p, "stationId").isEmpty() && !s(w, "stationId").equals(v(p, "stationId"))
                    || !v(p, "searchDeviceId").isEmpty() && !s(w, "deviceId").equals(v(p, "searchDeviceId"))) {
                return false;
            }
            for (String k : "province,city,district".split(",")) {
                if (!v(p, k).isEmpty() && !v(p, k).equals(s(st, k))) {
                    return false;
                }
            }
            if (!v(p, "sourceCode").isEmpty() && (scanned == null || !(s(w, "deviceId").equals(s(scanned, "id"))
                    || s(w, "deviceId").equals("0") && s(w, "stationId").equals(s(scanned, "stationId"))))) {
                return false;
            }
            if (other != null && (w == other || !s(w, "stationId").equals(s(other, "stationId")))) {
                return false;
            }
            return key.isEmpty() || (s(w, "code") + s(w, "introduction") + s(w, "remark") + s(st, "name")
                    + s(st, "address") + s(d, "name")).contains(key);
        });
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject w : newest(l, "createTime", null)) {
            r.add(orderItem(w));
        }
        return ok(page(r, p));
    }

    private JsonObject orderItem(JsonObject w) {
        JsonObject r = pick(w, ORDER);
        JsonObject d = find("devices", "id", s(w, "deviceId"));
        r.addProperty("userName", s(find("users", "id", s(w, "userId")), "realName"));
        r.addProperty("deviceName", d != null ? s(d, "name") : s(find("stations", "id", s(w, "stationId")), "name"));
        return r;
    }

    private JsonObject orderDetail(JsonObject w) {
        JsonObject r = pick(w, ORDER + ",source,happenTime,version,remark,stationId");
        JsonObject d = find("devices", "id", s(w, "deviceId"));
        r.addProperty("deviceSourceCode", s(d, "sourceCode"));
        r.add("station", pick(find("stations", "id", s(w, "stationId")), STATION));
        r.add("device", d == null ? null : device(d));
        r.add("devicePole", d == null || !s(d, "type").matches("[12]") ? null
                : pick(d, "id,name,sourceCode,stationId,type,rate,maxVolt,power"));
        JsonObject rep = w.getAsJsonObject("report");
        if (rep != null) {
            JsonObject v = pick(rep, REPORT);
            v.add("files", rep.has("files") ? rep.get("files").deepCopy() : new JsonArray());
            JsonArray orders = new JsonArray();
            for (String id : s(rep, "chargeOrderIds").split(",")) {
                if (!id.trim().isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id.trim());
                    o.addProperty("orderCode", s(find("chargeOrders", "id", id.trim()), "orderCode"));
                    orders.add(o);
                }
            }
            v.add("chargeOrders", orders);
            r.add("reportView", v);
        }
        return r;
    }

    private JsonObject receive(JsonObject u, Map<String, String> p) {
        JsonObject w = find("workOrders", "id", v(p, "workOrderId"));
        if (w == null || !mine(w, u)) {
            return err(101, "工单不存在");
        }
        if (!s(w, "state").equals("1")) {
            return err(101, "该工单已处理");
        }
        if (v(p, "isRefuse").equals("1")) {
            if (v(p, "refuseReason").isEmpty()) {
                return err(101, "请填写拒单原因");
            }
            w.addProperty("state", "-2");
            w.addProperty("refuseReason", v(p, "refuseReason"));
        } else {
            w.addProperty("state", "2");
        }
        return ok(null);
    }

    /** Stores the report (replacing an earlier one) and moves the order to awaiting close (3). */
    private JsonObject submit(JsonObject u, Map<String, String> p) {
        JsonObject w = find("workOrders", "id", v(p, "workOrderId"));
        if (w == null || !mine(w, u)) {
            return err(101, "工单不存在");
        }
        if (!s(w, "state").matches("2|3|-4")) {
            return err(101, "该工单当前状态不能提交");
        }
        JsonArray inspect = v(p, "inspectJson").isEmpty() ? null : JsonParser.parseString(v(p, "inspectJson")).getAsJsonArray();
        JsonObject r = w.has("report") ? w.getAsJsonObject("report") : new JsonObject();
        for (String k : (REPORT + ",chargeOrderIds,lng,lat").split(",")) {
            if (p.containsKey(k)) {
                r.addProperty(k, v(p, k));
            }
        }
        if (p.containsKey("startServiceTime")) {
            r.addProperty("openTime", v(p, "startServiceTime"));
        }
        JsonArray f = new JsonArray();
        addFiles(f, "1", v(p, "workPicsPre"));
        addFiles(f, "4", v(p, "envPics"));
        r.add("files", f);
        if (inspect != null) {
            r.add("inspect", inspect);
        }
        JsonObject st = find("stations", "id", s(w, "stationId"));
        if (s(w, "type").equals("1") && s(w, "deviceId").equals("0") && dbl(v(p, "lng")) != 0 && dbl(v(p, "lat")) != 0) {
            st.addProperty("lng", v(p, "lng")); // the installed station's position as measured on site
            st.addProperty("lat", v(p, "lat"));
        }
        r.addProperty("submitTime", now());
        w.add("report", r);
        w.addProperty("state", "3");
        return ok(null);
    }

    private static void addFiles(JsonArray a, String type, String ids) {
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject f = new JsonObject();
                f.addProperty("type", type);
                f.addProperty("file", id.trim());
                a.add(f);
            }
        }
    }

    private JsonObject statistic(JsonObject u) {
        JsonArray a = new JsonArray();
        for (String state : new String[]{"1", "2", "3", "4"}) {
            JsonObject o = new JsonObject();
            o.addProperty("state", state);
            o.addProperty("num", String.valueOf(rows("workOrders", w -> mine(w, u) && group(s(w, "state")).equals(state)).size()));
            a.add(o);
        }
        return ok(a);
    }

    // ---- devices and inspection ----

    private JsonObject device(JsonObject d) {
        JsonObject r = pick(d, DEVICE);
        r.addProperty("stationName", s(find("stations", "id", s(d, "stationId")), "name"));
        r.addProperty("lastXunJianTime", lastWork(d, "3"));
        r.addProperty("lastWeiXiuTime", lastWork(d, "2"));
        return r;
    }

    /** Submit time of the latest report of this type: inspections of the device's station, repairs of the device. */
    private String lastWork(JsonObject d, String type) {
        String last = "";
        for (JsonObject w : rows("workOrders", w -> s(w, "type").equals(type) && w.has("report"))) {
            boolean match = type.equals("2") ? s(w, "deviceId").equals(s(d, "id")) : s(w, "stationId").equals(s(d, "stationId"));
            String t = s(w.getAsJsonObject("report"), "submitTime");
            if (match && t.compareTo(last) > 0) {
                last = t;
            }
        }
        return last;
    }

    /** A device by its code; a gun's QR code is the pile's 13-character code plus the gun number. */
    private JsonObject deviceByCode(String code) {
        JsonObject d = code.isEmpty() ? null : find("devices", "sourceCode", code);
        return d != null || code.length() <= 13 ? d : find("devices", "sourceCode", code.substring(0, 13));
    }

    private JsonObject inspectDevices(Map<String, String> p) {
        JsonObject w = find("workOrders", "id", v(p, "workOrderId"));
        if (w == null) {
            return err(101, "工单不存在");
        }
        String code = v(p, "sourceCode");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : rows("devices", d -> s(d, "stationId").equals(s(w, "stationId")))) {
            JsonObject r = pick(d, "id,name,sourceCode,type");
            JsonArray parts = new JsonArray();
            boolean match = code.isEmpty() || s(d, "sourceCode").contains(code) || code.startsWith(s(d, "sourceCode"));
            for (JsonElement e : d.getAsJsonArray("parts")) {
                parts.add(pick(e.getAsJsonObject(), "id,name,sourceCode"));
                match |= s(e.getAsJsonObject(), "sourceCode").contains(code);
            }
            r.add("parts", parts);
            if (match) {
                l.add(0, r);
            }
        }
        return ok(page(l, p));
    }

    /** The checklist of one device or part: items, options, the last recorded value and this order's answer. */
    private JsonObject inspectInfo(Map<String, String> p) {
        String q = v(p, "qcDeviceId");
        JsonObject w = find("workOrders", "id", v(p, "workOrderId"));
        JsonObject target = null;
        for (JsonObject d : rows("devices", null)) {
            target = s(d, "id").equals(q) ? d : target;
            for (JsonElement e : d.getAsJsonArray("parts")) {
                target = s(e.getAsJsonObject(), "id").equals(q) ? e.getAsJsonObject() : target;
            }
        }
        if (w == null || target == null) {
            return err(101, "设备不存在");
        }
        JsonArray a = new JsonArray();
        for (JsonElement id : target.getAsJsonArray("items")) {
            JsonObject item = find("inspectItems", "id", id.getAsString());
            JsonObject r = pick(item, "id,type,showName");
            JsonArray options = new JsonArray();
            for (JsonElement e : item.getAsJsonArray("options")) {
                JsonObject o = pick(e.getAsJsonObject(), "id,inspectKey,inspectValue");
                o.addProperty("oinspectSelectId", s(item, "id"));
                options.add(o);
            }
            r.add("inspectOptions", options);
            r.addProperty("oldValue", s(item, "oldValue"));
            List<JsonObject> done = rows("workOrders", o -> o != w && o.has("report"));
            done.sort((x, y) -> s(y.getAsJsonObject("report"), "submitTime").compareTo(s(x.getAsJsonObject("report"), "submitTime")));
            for (JsonObject o : done) {
                JsonObject ans = answerOf(o, q, item);
                if (ans != null) {
                    JsonObject opt = find(item.getAsJsonArray("options"), s(ans, "o_inspect_option_id"));
                    r.addProperty("oldValue", s(item, "type").equals("3") ? s(ans, "report_data")
                            : s(opt, s(item, "type").equals("1") ? "inspectValue" : "inspectKey"));
                    break;
                }
            }
            JsonObject mine = answerOf(w, q, item);
            if (mine != null) {
                JsonObject ri = new JsonObject();
                ri.addProperty("reportData", s(mine, "report_data"));
                ri.addProperty("remark", s(mine, "remark"));
                ri.addProperty("pics", s(mine, "pics"));
                ri.addProperty("oinspectOptionId", s(mine, "o_inspect_option_id"));
                r.add("reportInspect", ri);
            }
            a.add(r);
        }
        return ok(a);
    }

    private static JsonObject answerOf(JsonObject w, String device, JsonObject item) {
        JsonObject rep = w.getAsJsonObject("report");
        if (rep != null && rep.has("inspect")) {
            for (JsonElement e : rep.getAsJsonArray("inspect")) {
                JsonObject a = e.getAsJsonObject();
                if (s(a, "device_id").equals(device) && s(a, "o_inspect_select_id").equals(s(item, "id"))) {
                    return a;
                }
            }
        }
        return null;
    }

    // ---- stations, reports, feedback ----

    private JsonObject stations(JsonObject u, Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : u.getAsJsonArray("stationIds")) {
            l.add(find("stations", "id", id.getAsString()));
        }
        if (!v(p, "lat").isEmpty() && !v(p, "lng").isEmpty()) { // within 50 km, nearest first
            double lat = Double.parseDouble(v(p, "lat")), lng = Double.parseDouble(v(p, "lng"));
            l.removeIf(st -> km(lat, lng, st) > 50);
            l.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
        }
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject st : l) {
            r.add(pick(st, STATION));
        }
        return ok(page(r, p));
    }

    private static double km(double lat, double lng, JsonObject st) {
        double la = Math.toRadians(dbl(s(st, "lat"))), lb = Math.toRadians(lat), dl = Math.toRadians(dbl(s(st, "lng")) - lng);
        double h = Math.pow(Math.sin((la - lb) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JsonObject reports(JsonObject u, Map<String, String> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : newest(rows("reports", o -> mine(o, u)), "createTime", null)) {
            JsonObject x = pick(o, "title,discription,createTime,deviceType,isDeal");
            x.addProperty("stationName", s(find("stations", "id", s(o, "stationId")), "name"));
            x.add("files", o.get("files").deepCopy());
            r.add(x);
        }
        return ok(page(r, p));
    }

    private JsonObject publishReport(JsonObject u, Map<String, String> p) {
        if (v(p, "title").isEmpty() || find("stations", "id", v(p, "stationId")) == null
                || find("deviceTypes", "id", v(p, "qcDeviceType")) == null) {
            return err(101, "请填写标题并选择故障对象和站点");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", "rp" + (++seq));
        o.addProperty("userId", s(u, "id"));
        for (String k : "title,discription,stationId,isDeal".split(",")) {
            o.addProperty(k, v(p, k));
        }
        o.addProperty("deviceType", v(p, "qcDeviceType"));
        o.addProperty("createTime", now());
        JsonArray f = new JsonArray();
        if (!v(p, "json").isEmpty()) {
            for (JsonElement e : JsonParser.parseString(v(p, "json")).getAsJsonArray()) {
                f.add(pick(e.getAsJsonObject(), "type,file"));
            }
        }
        o.add("files", f);
        db.getAsJsonArray("reports").add(o);
        return ok(null);
    }

    private JsonObject publishFeedback(JsonObject u, Map<String, String> p) {
        if (v(p, "sendTitle").isEmpty() || v(p, "sendContent").isEmpty()) {
            return err(101, "请填写标题和内容");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", "fb" + (++seq));
        o.addProperty("userId", s(u, "id"));
        for (String k : "sendTitle,sendContent,sendImg".split(",")) {
            o.addProperty(k, v(p, k));
        }
        o.addProperty("createTime", now());
        o.addProperty("state", "1");
        db.getAsJsonArray("feedback").add(o);
        return ok(null);
    }

    // ---- charging ----

    /** The pile (ChargeDeviceInfo) for a scanned pile or gun code, guns with their live states. */
    private JsonObject pileByQr(String code) {
        for (JsonObject o : rows("chargeOrders", null)) {
            advance(o);
        }
        JsonObject d = deviceByCode(code);
        if (d == null || !s(d, "type").matches("[12]")) {
            return err(101, "未找到该充电桩");
        }
        JsonObject r = pick(d, "id,name,sourceCode,stationId,maxVolt,power,rate,version");
        for (String k : "type,deviceType,deviceState,warning".split(",")) {
            r.addProperty(k, Integer.parseInt(s(d, k.equals("deviceType") ? "type" : k)));
        }
        JsonArray guns = new JsonArray();
        int online = 0;
        for (JsonElement e : d.getAsJsonArray("guns")) {
            JsonObject g = e.getAsJsonObject(), x = pick(g, "id,gun");
            x.addProperty("poleId", s(d, "id"));
            x.addProperty("isOnline", g.get("isOnline").getAsInt());
            x.addProperty("faultState", g.get("faultState").getAsInt());
            x.addProperty("chargeState", rows("chargeOrders", o -> s(o, "gunId").equals(s(g, "id")) && s(o, "state").equals("2")).isEmpty() ? 0 : 1);
            x.addProperty("orderState", rows("chargeOrders", o -> s(o, "gunId").equals(s(g, "id")) && s(o, "state").equals("0")).isEmpty() ? 0 : 1);
            online = Math.max(online, g.get("isOnline").getAsInt());
            guns.add(x);
        }
        r.addProperty("isOnline", online);
        r.add("guns", guns);
        return ok(r);
    }

    /** Why a gun cannot start or be booked (null when it can); `self` is the member's own reservation on it. */
    private String gunBusy(JsonObject pile, String gunId, JsonObject self) {
        JsonObject g = pile == null ? null : find(pile.getAsJsonArray("guns"), gunId);
        if (g == null) {
            return "请选择枪号";
        } else if (g.get("isOnline").getAsInt() != 1) {
            return "该枪离线中";
        } else if (g.get("faultState").getAsInt() == 1) {
            return "该枪故障中";
        }
        for (JsonObject o : rows("chargeOrders", o -> o != self && s(o, "gunId").equals(gunId))) {
            if (s(o, "state").equals("2")) {
                return "该枪充电中";
            } else if (s(o, "state").equals("0")) {
                return "该枪已被预约";
            }
        }
        return null;
    }

    private JsonObject newCharge(JsonObject u, Map<String, String> p, boolean reserve) {
        JsonObject pile = find("devices", "id", v(p, reserve ? "id" : "poleId"));
        if (pile == null || !s(pile, "type").matches("[12]")) {
            return err(101, "未找到该充电桩");
        }
        String gunId = v(p, reserve ? "poleGunId" : "poleGun");
        String busy = gunBusy(pile, gunId, null);
        if (busy != null) {
            return err(101, busy);
        }
        String type = v(p, "chargeType");
        if (!type.matches("[1-4]") || !type.equals("4") && !(dbl(v(p, "chargeParam")) > 0)) {
            return err(101, "请选择充电模式并填写参数");
        }
        if (!(dbl(s(u, "balance")) > 0)) {
            return err(101, "余额不足，请先充值");
        }
        if (reserve && !rows("chargeOrders", o -> mine(o, u) && s(o, "state").equals("0")).isEmpty()) {
            return err(101, "您已有一个预约订单");
        }
        String now = now();
        JsonObject o = new JsonObject();
        o.addProperty("id", "co" + (++seq));
        o.addProperty("orderCode", "CD" + now.replaceAll("\\D", "") + seq);
        o.addProperty("userId", s(u, "id"));
        o.addProperty("stationId", s(pile, "stationId"));
        o.addProperty("poleId", s(pile, "id"));
        o.addProperty("gunId", gunId);
        o.addProperty("state", reserve ? "0" : "2");
        o.addProperty("carType", v(p, "carType"));
        o.addProperty("chargeType", type);
        o.addProperty("chargeParam", type.equals("4") ? "" : v(p, "chargeParam"));
        o.addProperty("startSoc", 30);
        o.addProperty("createTime", now);
        o.addProperty(reserve ? "advanceTime" : "beginChargeTime", now);
        db.getAsJsonArray("chargeOrders").add(o);
        return ok(null);
    }

    private static double startSoc(JsonObject o) {
        return o.has("startSoc") ? o.get("startSoc").getAsDouble() : 30;
    }

    private static String chargeGroup(String state) {
        return state.equals("-2") ? "3" : state;
    }

    /** {energy kWh, electricity fee, service fee, target kWh, pile kW} of a charge, up to now while it runs. */
    private double[] meter(JsonObject o) {
        JsonObject pile = find("devices", "id", s(o, "poleId")), st = find("stations", "id", s(o, "stationId"));
        double kw = dbl(s(pile, "power")), elec = dbl(s(st, "elecPrice")), service = dbl(s(st, "servicePrice"));
        double param = dbl(s(o, "chargeParam"));
        String type = s(o, "chargeType");
        double target = type.equals("1") ? param / (elec + service) : type.equals("2") ? param
                : type.equals("3") ? kw * param / 3600 : (100 - startSoc(o)) / 100 * BATTERY_KWH;
        double kwh = 0;
        if (!s(o, "beginChargeTime").isEmpty()) {
            long end = s(o, "state").equals("2") ? System.currentTimeMillis() : ms(s(o, "endChargeTime"));
            kwh = Math.min(target, kw * Math.max(0, end - ms(s(o, "beginChargeTime"))) / 3600000.0);
        }
        return new double[]{kwh, kwh * elec, kwh * service, target, kw};
    }

    /** Ends a running charge whose target has been reached and expires an old reservation. */
    private void advance(JsonObject o) {
        if (s(o, "state").equals("2")) {
            double[] m = meter(o);
            long reached = ms(s(o, "beginChargeTime")) + (long) (m[3] / Math.max(m[4], 1e-9) * 3600000);
            if (m[4] > 0 && m[3] < 1e9 && reached <= System.currentTimeMillis()) {
                String[] why = {"达到设定金额", "达到设定电量", "达到设定时间", "电池已充满"};
                finish(o, reached, why[Integer.parseInt(s(o, "chargeType")) - 1]);
            }
        } else if (s(o, "state").equals("0") && ms(s(o, "advanceTime")) + RESERVE_MS < System.currentTimeMillis()) {
            o.addProperty("state", "-2");
            o.addProperty("stopTypeInfo", "预约已过期");
        }
    }

    private void finish(JsonObject o, long end, String why) {
        o.addProperty("state", "3");
        o.addProperty("endChargeTime", time(end));
        o.addProperty("stopTypeInfo", why);
        double[] m = meter(o);
        JsonObject u = find("users", "id", s(o, "userId"));
        u.addProperty("balance", money(dbl(s(u, "balance")) - m[1] - m[2]));
    }

    private JsonObject chargeOrder(JsonObject o) {
        double[] m = meter(o);
        JsonObject r = pick(o, "id,orderCode,state,advanceTime,beginChargeTime,endChargeTime,carType");
        JsonObject pile = find("devices", "id", s(o, "poleId")), st = find("stations", "id", s(o, "stationId"));
        r.addProperty("chargeStationName", s(st, "name"));
        r.addProperty("chargePoleName", s(pile, "name"));
        r.addProperty("poleGun", s(find(pile.getAsJsonArray("guns"), s(o, "gunId")), "gun"));
        r.addProperty("power", money(m[0]));
        r.addProperty("total", money(m[1] + m[2]));
        r.addProperty("chargeType", new String[]{"金额", "电量", "时间", "充满为止"}[Integer.parseInt(s(o, "chargeType")) - 1]);
        r.addProperty("relation", s(st, "relation"));
        return r;
    }

    /** Live progress of a charge (OrderDetailInfo), computed from the time charged so far. */
    private JsonObject chargeDetail(JsonObject o) {
        double[] m = meter(o);
        boolean dc = s(find("devices", "id", s(o, "poleId")), "type").equals("1");
        boolean running = s(o, "state").equals("2");
        int soc = (int) Math.min(100, startSoc(o) + m[0] / BATTERY_KWH * 100);
        double volt = dc ? 360 + soc : 220, current = running ? m[4] * 1000 / volt : 0;
        JsonObject r = pick(o, "id,state,stopTypeInfo");
        r.addProperty("beginTime", s(o, "beginChargeTime"));
        r.addProperty("endTime", s(o, "endChargeTime"));
        r.addProperty("deviceType", dc ? "1" : "2");
        r.addProperty("chargeRate", String.valueOf(m[3] > 0 ? (int) Math.min(100, m[0] / m[3] * 100) : 100));
        r.addProperty("socRate", String.valueOf(soc));
        r.addProperty("vlotage", String.format(Locale.US, "%.1f", running ? volt : 0));
        r.addProperty("current", String.format(Locale.US, "%.1f", current));
        r.addProperty("maxVolt", dc ? String.format(Locale.US, "%.1f", volt + 5) : "");
        r.addProperty("powers", dc ? String.format(Locale.US, "%.1f", m[4]) : "");
        r.addProperty("power", money(m[0]));
        r.addProperty("totalPay", money(m[1]));
        r.addProperty("servicePay", money(m[2]));
        r.addProperty("total", money(m[1] + m[2]));
        return r;
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", 200);
        r.addProperty("errorMsg", "成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("errorMsg", msg);
        return r;
    }

    /** A request parameter, trimmed; "" when absent. */
    private static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s.trim();
    }

    /** A field as text; "" when the object or the field is absent. */
    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static boolean mine(JsonObject o, JsonObject u) {
        return s(o, "userId").equals(s(u, "id"));
    }

    private static JsonObject pick(JsonObject o, String keys) {
        JsonObject r = new JsonObject();
        for (String k : keys.split(",")) {
            r.addProperty(k, s(o, k));
        }
        return r;
    }

    private JsonObject find(String collection, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(collection)) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray a, String id) {
        for (JsonElement e : a) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The matching records, last added first. */
    private List<JsonObject> rows(String collection, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(collection)) {
            if (f == null || f.test(e.getAsJsonObject())) {
                l.add(0, e.getAsJsonObject());
            }
        }
        return l;
    }

    /** Sorted newest first by the time field (ties: last added first); with keys, reduced to those fields. */
    private static List<JsonObject> newest(List<JsonObject> l, String timeKey, String keys) {
        l.sort((a, b) -> s(b, timeKey).compareTo(s(a, timeKey)));
        if (keys != null) {
            l.replaceAll(o -> pick(o, keys));
        }
        return l;
    }

    private static JsonArray page(List<JsonObject> l, Map<String, String> p) {
        int page = Math.max(1, (int) dbl(v(p, "page"))), limit = (int) dbl(v(p, "limit"));
        limit = limit > 0 ? limit : 10;
        JsonArray a = new JsonArray();
        for (long i = (long) (page - 1) * limit; i < l.size() && i < (long) page * limit; i++) {
            a.add(l.get((int) i));
        }
        return a;
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    private static long ms(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
