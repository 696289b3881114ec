/*
 * Stand-in (part of Backend): the /cloud services of the app's backend, doing the work in memory.
 * Request keys are the app's request beans' field names; replies are what its reply beans read.
 * Codes: "1000" ok; HTTP 401 {"code":"2002","msg"} for a missing/unknown token; other failures are
 * HTTP 200 with 1001 bad request, 1002 wrong SMS code, 1003 phone taken, 1004 wrong phone or password,
 * 1005 phone not registered, 1006 wrong old password, 1007 not found, 1008 not allowed,
 * 1009 already in a family group.
 * Thresholds and readings belong to the account of the token; the five-minute history is that of
 * the accountNo the request names (the token's own or a family member's).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CloudApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LENIENT = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");
    private static final long FIVE_MIN = 5 * 60 * 1000L;
    /** Defaults per warning type 1..5: highTemperature, downTemperature, highHumidity, downHumidity. */
    private static final float[][] DEFAULTS = {
            {37.5f, 34f, 80f, 30f}, {37.5f, 34f, 80f, 30f}, {37.5f, 25f, 80f, 30f},
            {28f, 18f, 70f, 30f}, {35f, 31f, 80f, 30f}};
    private static final String[] WARN_KEYS = {"highTemperatureWarn", "downTemperatureWarn", "highHumidityWarn", "downHumidityWarn"};
    private static final Pattern USER = Pattern.compile("/ydy-account/userInfo/(\\d+)");
    private static final Pattern GROUP = Pattern.compile("/ydy-account/familyGroup/(\\d+)");
    private static final Pattern EXIT = Pattern.compile("/ydy-account/familyGroup/exit/(\\d+)");

    private final Backend b;
    private final Random random = new Random();

    CloudApi(Backend b) {
        this.b = b;
    }

    /** An app-level failure: HTTP 200 with this code and message. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    Backend.Reply handle(String method, String path, byte[] body, String token, String contentType) {
        String route = method + " " + path;
        try {
            JsonObject in = route.equals("POST /ydy-plat/uploadFile") ? new JsonObject() : parse(body);
            switch (route) {
                case "POST /ydy-plat/msgSend/identityCode":
                    return ok(sendCode(in));
                case "POST /ydy-account/accountInfo/register":
                    return ok(register(in));
                case "POST /ydy-account/accountInfo/login":
                    return login(in);
                case "PUT /ydy-account/accountInfo/forget/reset":
                    return ok(reset(in));
                default:
            }
            String acc = token == null ? null : b.tokens.get(token);
            if (acc == null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("code", "2002");
                m.put("msg", "登录已过期，请重新登录");
                return b.json(401, m);
            }
            Object data = authorised(route, path, acc, in, body, contentType);
            return data == NOT_FOUND ? Backend.Reply.text(404, "not found: " + route) : ok(data);
        } catch (Fail f) {
            return b.envelope(f.code, f.getMessage(), null);
        }
    }

    private static final Object NOT_FOUND = new Object();

    private Object authorised(String route, String path, String acc, JsonObject in, byte[] body, String contentType) {
        switch (route) {
            case "PUT /ydy-account/accountInfo/update":
                return updateAccount(acc, in);
            case "GET /ydy-account/userInfo/all":
                return babiesView(visibleBabies(acc));
            case "POST /ydy-account/userInfo":
                return addBaby(acc, in);
            case "POST /ydy-plat/uploadFile":
                return upload(body, contentType);
            case "POST /ydy-account/familyGroup/list":
                return groupsOf(acc).stream().map(this::groupView).toArray();
            case "POST /ydy-account/familyGroup":
                return createGroup(acc, in);
            case "POST /ydy-account/familyGroup/join":
                return joinGroup(acc, in);
            case "PUT /ydy-account/familyGroup/account/delete":
                return removeMember(acc, in);
            case "POST /ydy-account/familyGroup/account/users":
                return babiesView(groupBabies(memberGroup(acc, num(in, "familyId"))));
            case "GET /ydy-account/note/list":
                return notes(acc);
            case "POST /ydy-account/note/add":
                return saveNote(acc, in, null);
            case "POST /ydy-account/note/update":
                return saveNote(acc, in, ownNote(acc, in));
            case "POST /ydy-account/note/delete":
                b.store("notes").remove(ownNote(acc, in));
                return null;
            case "POST /ydy-data/warnTemperatureHumidity/getTemperatureHumidity":
                return List.of(thresholdView(threshold(acc, type(in))));
            case "POST /ydy-data/warnTemperatureHumidity/updateTemperatureHumidity":
                return setThreshold(acc, in);
            case "POST /ydy-data/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin":
                return insertReading(acc, in);
            case "POST /ydy-data/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin":
                return latestReading(acc, num(in, "userId"));
            case "POST /ydy-data/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryFiveMinBeginAndEnd":
                return fiveMinutes(acc, in);
            case "POST /ydy-data/userArchives/AutoWarn":
                return warn(acc, in);
            case "POST /ydy-data/userArchives/getUserArchivesList":
                return archives(acc, in);
            default:
        }
        Matcher m;
        if (route.startsWith("GET ") && (m = USER.matcher(path)).matches()) {
            return babyView(visibleBaby(acc, Integer.parseInt(m.group(1))));
        }
        if (route.startsWith("PUT ") && (m = USER.matcher(path)).matches()) {
            return updateBaby(acc, Integer.parseInt(m.group(1)), in);
        }
        if (route.startsWith("GET ") && (m = GROUP.matcher(path)).matches()) {
            return groupDetail(memberGroup(acc, Integer.parseInt(m.group(1))));
        }
        if (route.startsWith("PUT ") && (m = EXIT.matcher(path)).matches()) {
            return exitGroup(acc, memberGroup(acc, Integer.parseInt(m.group(1))));
        }
        return NOT_FOUND;
    }

    private Backend.Reply ok(Object data) {
        return b.envelope("1000", "成功", data);
    }

    // ---- accounts ----

    private Object sendCode(JsonObject in) {
        String phone = need(in, "phoneNo");
        boolean known = b.find("accounts", "phoneNo", phone) != null;
        if (num(in, "msgType") == 0 && known) {
            throw new Fail("1003", "该手机号已注册");
        }
        if (num(in, "msgType") == 1 && !known) {
            throw new Fail("1005", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        b.codes.put(phone, code);
        System.out.println("[SMS stand-in] code for " + phone + ": " + code);
        return null;
    }

    private void checkCode(String phone, JsonObject in) {
        String code = str(in, "identifyCode");
        if (code == null || !code.equals(b.codes.get(phone))) {
            throw new Fail("1002", "验证码错误");
        }
        b.codes.remove(phone);
    }

    private Object register(JsonObject in) {
        String phone = need(in, "phoneNo");
        String password = need(in, "password");
        if (b.find("accounts", "phoneNo", phone) != null) {
            throw new Fail("1003", "该手机号已注册");
        }
        checkCode(phone, in);
        int id = b.nextId("accounts");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("accountNo", String.valueOf(10000000 + id));
        a.put("phoneNo", phone);
        a.put("username", str(in, "username") == null ? "用户_" + phone : str(in, "username"));
        a.put("password", password);
        a.put("platType", num(in, "platType"));
        a.put("registerTime", now());
        b.store("accounts").add(a);
        return accountView(a);
    }

    private Backend.Reply login(JsonObject in) {
        Map<String, Object> a = b.find("accounts", "phoneNo", str(in, "phoneNo"));
        if (a == null || !a.get("password").equals(str(in, "password"))) {
            throw new Fail("1004", "手机号或密码错误");
        }
        String acc = (String) a.get("accountNo");
        String token = UUID.randomUUID().toString().replace("-", "");
        b.tokens.put(token, acc);
        Map<String, Object> data = accountView(a);
        List<Object> familys = new ArrayList<>();
        for (Map<String, Object> g : groupsOf(acc)) {
            familys.add(groupView(g));
        }
        data.put("familys", familys);
        List<Object> users = new ArrayList<>();
        for (Map<String, Object> baby : ownBabies(acc)) {
            // Login.UsersBean reads weight/height/isDeleted as int and creatTime as a long
            Map<String, Object> u = babyView(baby);
            u.put("weight", (int) Math.round((Double) baby.get("weight")));
            u.put("height", (int) Math.round((Double) baby.get("height")));
            u.put("creatTime", epoch((String) baby.get("creatTime")));
            u.put("isDeleted", 0);
            users.add(u);
        }
        data.put("users", users);
        Backend.Reply r = ok(data);
        r.token = token;
        return r;
    }

    private Object reset(JsonObject in) {
        String phone = need(in, "phoneNo");
        Map<String, Object> a = b.find("accounts", "phoneNo", phone);
        if (a == null) {
            throw new Fail("1005", "该手机号未注册");
        }
        String password = need(in, "password");
        checkCode(phone, in);
        a.put("password", password);
        a.put("updateTime", now());
        return null;
    }

    private Object updateAccount(String acc, JsonObject in) {
        Map<String, Object> a = b.find("accounts", "accountNo", acc);
        int op = num(in, "operateType");
        if (op == 4) {
            if (!a.get("password").equals(str(in, "oldPassword"))) {
                throw new Fail("1006", "旧密码错误");
            }
            a.put("password", need(in, "password"));
        } else if (op == 5) {
            a.put("username", need(in, "username"));
        } else {
            throw new Fail("1001", "不支持的操作类型");
        }
        a.put("updateTime", now());
        return null;
    }

    private static Map<String, Object> accountView(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "accountNo", "phoneNo", "username", "platType", "registerTime", "updateTime"}) {
            if (a.get(k) != null) {
                m.put(k, a.get(k));
            }
        }
        return m;
    }

    // ---- babies ----

    private List<Map<String, Object>> ownBabies(String acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> baby : b.store("babies")) {
            if (acc.equals(baby.get("accountNo"))) {
                out.add(baby);
            }
        }
        return out;
    }

    /** The account's babies, then those of the other members of its family groups. */
    private List<Map<String, Object>> visibleBabies(String acc) {
        List<Map<String, Object>> out = ownBabies(acc);
        for (Map<String, Object> g : groupsOf(acc)) {
            for (Map<String, Object> baby : groupBabies(g)) {
                if (!out.contains(baby)) {
                    out.add(baby);
                }
            }
        }
        return out;
    }

    private Map<String, Object> visibleBaby(String acc, int id) {
        for (Map<String, Object> baby : visibleBabies(acc)) {
            if ((Integer) baby.get("id") == id) {
                return baby;
            }
        }
        throw new Fail("1007", "宝宝信息不存在");
    }

    private Object addBaby(String acc, JsonObject in) {
        Map<String, Object> baby = new LinkedHashMap<>();
        int id = b.nextId("babies");
        baby.put("id", id);
        baby.put("accountNo", acc);
        baby.put("nickName", "");
        baby.put("sex", 1);
        baby.put("birth", "");
        baby.put("weight", 0.0);
        baby.put("height", 0.0);
        baby.put("contact", "");
        baby.put("headImg", "");
        baby.put("isJingjue", 0);
        baby.put("isInheritJingjue", 0);
        baby.put("creatTime", now());
        setBabyFields(baby, in);
        b.store("babies").add(baby);
        return id;
    }

    private Object updateBaby(String acc, int id, JsonObject in) {
        Map<String, Object> baby = visibleBaby(acc, id);
        if (!acc.equals(baby.get("accountNo"))) {
            throw new Fail("1008", "无权修改该宝宝信息");
        }
        if ("1".equals(str(in, "isDeleted"))) {
            b.store("babies").remove(baby);
            return null;
        }
        setBabyFields(baby, in);
        baby.put("updateTime", now());
        return null;
    }

    /** AddNewUser: every field a string; absent (null) ones stay as they are. */
    private static void setBabyFields(Map<String, Object> baby, JsonObject in) {
        for (String k : new String[]{"nickName", "birth", "contact", "headImg"}) {
            if (str(in, k) != null) {
                baby.put(k, str(in, k));
            }
        }
        for (String k : new String[]{"sex", "isJingjue", "isInheritJingjue"}) {
            if (str(in, k) != null) {
                baby.put(k, (int) dbl(in, k));
            }
        }
        for (String k : new String[]{"weight", "height"}) {
            if (str(in, k) != null) {
                baby.put(k, dbl(in, k));
            }
        }
    }

    private static Map<String, Object> babyView(Map<String, Object> baby) {
        Map<String, Object> m = new LinkedHashMap<>(baby);
        int age = 0;
        try {
            age = Period.between(LocalDate.parse((String) baby.get("birth")), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            // no or odd birth date: age 0
        }
        m.put("age", age);
        return m;
    }

    private static List<Object> babiesView(List<Map<String, Object>> babies) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> baby : babies) {
            out.add(babyView(baby));
        }
        return out;
    }

    private Object upload(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Fail("1001", "缺少文件");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int head = pos + delim.length - 2 + 2;
            int end = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = end < 0 ? -1 : indexOf(body, delim, end + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, head, end - head, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String ext = fn.find() && fn.group(1).lastIndexOf('.') >= 0
                        ? fn.group(1).substring(fn.group(1).lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : ".png";
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                String type = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                String name = "img" + b.nextId("files") + ext;
                byte[] data = Arrays.copyOfRange(body, end + 4, next);
                b.putFile(name, type, data);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("name", name);
                f.put("contentType", type);
                f.put("size", data.length);
                b.store("files").add(f);
                return b.origin() + "/files/" + name;
            }
            pos = next + 2;
        }
        throw new Fail("1001", "缺少文件");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- family groups ----

    @SuppressWarnings("unchecked")
    private static List<String> members(Map<String, Object> g) {
        return (List<String>) g.get("members");
    }

    private List<Map<String, Object>> groupsOf(String acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : b.store("families")) {
            if (members(g).contains(acc)) {
                out.add(g);
            }
        }
        return out;
    }

    private Map<String, Object> memberGroup(String acc, int id) {
        Map<String, Object> g = b.find("families", "id", id);
        if (g == null) {
            throw new Fail("1007", "家庭组不存在");
        }
        if (!members(g).contains(acc)) {
            throw new Fail("1008", "您不在该家庭组中");
        }
        return g;
    }

    private List<Map<String, Object>> groupBabies(Map<String, Object> g) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String member : members(g)) {
            out.addAll(ownBabies(member));
        }
        return out;
    }

    private Object createGroup(String acc, JsonObject in) {
        if (!groupsOf(acc).isEmpty()) {
            throw new Fail("1009", "您已加入家庭组");
        }
        Map<String, Object> a = b.find("accounts", "accountNo", acc);
        int id = b.nextId("families");
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        String name = str(in, "groupName");
        g.put("groupName", name == null || name.isEmpty() ? a.get("username") + "的家庭组" : name);
        g.put("username", a.get("phoneNo")); // the join key that the family screen shows and copies
        g.put("ownerAccountNo", acc);
        g.put("creater", acc);
        g.put("creatTime", System.currentTimeMillis());
        g.put("members", new ArrayList<>(List.of(acc)));
        b.store("families").add(g);
        return id;
    }

    private Object joinGroup(String acc, JsonObject in) {
        String key = need(in, "username").trim();
        Map<String, Object> g = b.find("families", "username", key);
        if (g == null) {
            throw new Fail("1007", "家庭组不存在");
        }
        if (!members(g).contains(acc)) {
            if (!groupsOf(acc).isEmpty()) {
                throw new Fail("1009", "您已加入家庭组");
            }
            members(g).add(acc);
        }
        return g.get("id");
    }

    private Object removeMember(String acc, JsonObject in) {
        Map<String, Object> g = memberGroup(acc, num(in, "familyId"));
        String target = str(in, "accountNo");
        if (!acc.equals(g.get("ownerAccountNo"))) {
            throw new Fail("1008", "只有家庭组创建者可以移除成员");
        }
        if (acc.equals(target) || !members(g).contains(target)) {
            throw new Fail("1007", "该成员不在家庭组中");
        }
        members(g).remove(target);
        return null;
    }

    /** A member leaves; when the owner leaves, the group is dissolved. */
    private Object exitGroup(String acc, Map<String, Object> g) {
        if (acc.equals(g.get("ownerAccountNo"))) {
            b.store("families").remove(g);
        } else {
            members(g).remove(acc);
        }
        return null;
    }

    private Map<String, Object> groupView(Map<String, Object> g) {
        Map<String, Object> m = new LinkedHashMap<>(g);
        m.remove("members");
        return m;
    }

    private Object groupDetail(Map<String, Object> g) {
        Map<String, Object> m = groupView(g);
        List<Object> list = new ArrayList<>();
        for (String member : members(g)) {
            Map<String, Object> a = b.find("accounts", "accountNo", member);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("accountNo", member);
            e.put("username", a.get("username"));
            e.put("phoneNo", a.get("phoneNo"));
            list.add(e);
        }
        m.put("accountList", list);
        return m;
    }

    // ---- notes ----

    private Object notes(String acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : b.store("notes")) {
            if (acc.equals(n.get("accountNo"))) {
                out.add(n);
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> n) -> (String) n.get("creatTime"))
                .thenComparing(n -> (Integer) n.get("id")).reversed());
        return out;
    }

    private Map<String, Object> ownNote(String acc, JsonObject in) {
        Map<String, Object> n = b.find("notes", "id", num(in, "id"));
        if (n == null || !acc.equals(n.get("accountNo"))) {
            throw new Fail("1007", "备忘录不存在");
        }
        return n;
    }

    private Object saveNote(String acc, JsonObject in, Map<String, Object> n) {
        if (str(in, "content") == null ? n == null : str(in, "content").trim().isEmpty()) {
            throw new Fail("1001", "备忘录内容不能为空");
        }
        if (n == null) {
            n = new LinkedHashMap<>();
            n.put("id", b.nextId("notes"));
            n.put("accountNo", acc);
            n.put("userId", b.find("accounts", "accountNo", acc).get("id"));
            n.put("creatTime", now());
            n.put("handleStatus", 0);
            b.store("notes").add(n);
        }
        for (String k : new String[]{"noteName", "content", "remindTime"}) {
            if (str(in, k) != null) {
                n.put(k, str(in, k));
            }
        }
        return null;
    }

    // ---- thresholds, readings, warnings, archive ----

    private static int type(JsonObject in) {
        int type = num(in, "type");
        if (type < 1 || type > 5) {
            throw new Fail("1001", "告警类型错误");
        }
        return type;
    }

    private Map<String, Object> threshold(String acc, int type) {
        for (Map<String, Object> t : b.store("thresholds")) {
            if (acc.equals(t.get("accountNo")) && (Integer) t.get("type") == type) {
                return t;
            }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("accountNo", acc);
        t.put("type", type);
        for (int i = 0; i < 4; i++) {
            t.put(WARN_KEYS[i], DEFAULTS[type - 1][i]);
        }
        return t; // defaults, stored once set
    }

    private static Map<String, Object> thresholdView(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : WARN_KEYS) {
            m.put(k, t.get(k));
        }
        return m;
    }

    /** SetWarnConfig: a screen sends 0 for the values it doesn't show, so 0 keeps the stored value. */
    private Object setThreshold(String acc, JsonObject in) {
        Map<String, Object> t = threshold(acc, type(in));
        for (String k : WARN_KEYS) {
            float v = (float) dbl(in, k);
            if (v != 0) {
                t.put(k, v);
            }
        }
        if (!b.store("thresholds").contains(t)) {
            b.store("thresholds").add(t);
        }
        return null;
    }

    private Object insertReading(String acc, JsonObject in) {
        int baby = (Integer) visibleBaby(acc, num(in, "userId")).get("id");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", b.nextId("readings"));
        r.put("accountNo", acc);
        r.put("userId", baby);
        r.put("temperature", dbl(in, "temperature"));
        r.put("humidity", dbl(in, "humidity"));
        r.put("envTemperature", dbl(in, "activeTemperature"));
        r.put("deviceMac", str(in, "deviceMac"));
        r.put("activeTime", str(in, "activeTime"));
        String time = str(in, "temperatureTime");
        long at = time == null ? -1 : epoch(time);
        at = at < 0 ? System.currentTimeMillis() : at;
        r.put("temperatureTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(at), ZoneId.systemDefault()).format(TIME));
        r.put("measureTime", at);
        b.store("readings").add(r);
        return null;
    }

    private List<Map<String, Object>> readingsOf(int baby) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : b.store("readings")) {
            if ((Integer) r.get("userId") == baby) {
                out.add(r);
            }
        }
        return out;
    }

    private Object latestReading(String acc, int babyId) {
        Map<String, Object> last = null;
        for (Map<String, Object> r : readingsOf((Integer) visibleBaby(acc, babyId).get("id"))) {
            if (last == null || (Long) r.get("measureTime") >= (Long) last.get("measureTime")) {
                last = r;
            }
        }
        if (last == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "temperature", "humidity", "envTemperature", "temperatureTime"}) {
            m.put(k, last.get(k));
        }
        return m;
    }

    /** Readings of the named account between beginTime and endTime, the maxima of each five minutes. */
    private Object fiveMinutes(String acc, JsonObject in) {
        String who = need(in, "accountNo");
        if (!who.equals(acc) && groupsOf(acc).stream().noneMatch(g -> members(g).contains(who))) {
            throw new Fail("1008", "无权查看该账号的数据");
        }
        long begin = epoch(need(in, "beginTime"));
        long end = epoch(need(in, "endTime"));
        if (begin < 0 || end < 0) {
            throw new Fail("1001", "时间格式错误");
        }
        Map<Long, Map<String, Object>> buckets = new TreeMap<>();
        for (Map<String, Object> r : b.store("readings")) {
            long t = (Long) r.get("measureTime");
            if (who.equals(r.get("accountNo")) && t >= begin && t <= end) {
                long slot = begin + (t - begin) / FIVE_MIN * FIVE_MIN;
                Map<String, Object> m = buckets.computeIfAbsent(slot, s -> {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("measureTime", s);
                    e.put("temperature", 0.0);
                    e.put("humidity", 0.0);
                    return e;
                });
                m.put("temperature", Math.max((Double) m.get("temperature"), (Double) r.get("temperature")));
                m.put("humidity", Math.max((Double) m.get("humidity"), (Double) r.get("humidity")));
            }
        }
        return new ArrayList<>(buckets.values());
    }

    private Object warn(String acc, JsonObject in) {
        int type = type(in);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", b.nextId("warnings"));
        w.put("accountNo", acc);
        w.put("userId", visibleBaby(acc, num(in, "userId")).get("id"));
        w.put("type", type);
        w.put("time", now());
        b.store("warnings").add(w);
        return null;
    }

    /**
     * One record per month with data (the current month always, newest first), for the baby userId:
     * haveFeverNum/diaperPants/kickQuiltNum/envAlarm/clothingAlarm = warnings of type 1/2/3/4/5;
     * highTemperature = highest reading; persistentFever = minutes at or above the owner's fever
     * threshold; bodyHealthFraction = share of fever-free minutes (100 without readings) less one
     * point per warning.
     */
    private Object archives(String acc, JsonObject in) {
        int pageNo = Math.max(1, num(in, "pageNo"));
        List<Object> records = new ArrayList<>();
        Map<String, Object> baby = null;
        try {
            baby = visibleBaby(acc, num(in, "userId"));
        } catch (Fail f) {
            // unknown baby: an empty page
        }
        TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
        if (baby != null) {
            int id = (Integer) baby.get("id");
            months.add(LocalDate.now().toString().substring(0, 7));
            for (Map<String, Object> r : readingsOf(id)) {
                months.add(((String) r.get("temperatureTime")).substring(0, 7));
            }
            for (Map<String, Object> w : b.store("warnings")) {
                if ((Integer) w.get("userId") == id) {
                    months.add(((String) w.get("time")).substring(0, 7));
                }
            }
            float fever = (Float) threshold((String) baby.get("accountNo"), 1).get("highTemperatureWarn");
            for (String month : months) {
                records.add(monthRecord(baby, month, fever));
            }
        }
        int size = 10;
        int total = records.size();
        List<Object> page = records.subList(Math.min(total, (pageNo - 1) * size), Math.min(total, pageNo * size));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("current", pageNo);
        m.put("size", size);
        m.put("limit", size);
        m.put("offset", (pageNo - 1) * size);
        m.put("total", total);
        m.put("pages", (total + size - 1) / size);
        m.put("searchCount", true);
        m.put("openSort", true);
        m.put("records", new ArrayList<>(page));
        return m;
    }

    private Map<String, Object> monthRecord(Map<String, Object> baby, String month, float fever) {
        int id = (Integer) baby.get("id");
        int[] counts = new int[6];
        for (Map<String, Object> w : b.store("warnings")) {
            if ((Integer) w.get("userId") == id && ((String) w.get("time")).startsWith(month)) {
                counts[(Integer) w.get("type")]++;
            }
        }
        int minutes = 0;
        int feverMinutes = 0;
        double high = 0;
        for (Map<String, Object> r : readingsOf(id)) {
            if (((String) r.get("temperatureTime")).startsWith(month)) {
                double t = (Double) r.get("temperature");
                minutes++;
                feverMinutes += t >= fever ? 1 : 0;
                high = Math.max(high, t);
            }
        }
        int warnings = counts[1] + counts[2] + counts[3] + counts[4] + counts[5];
        double score = minutes == 0 ? 100 : 100.0 * (minutes - feverMinutes) / minutes;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", Integer.parseInt(month.replace("-", "")));
        m.put("userId", id);
        m.put("nickName", baby.get("nickName"));
        m.put("month", month);
        m.put("haveFeverNum", counts[1]);
        m.put("diaperPants", counts[2]);
        m.put("kickQuiltNum", counts[3]);
        m.put("envAlarm", counts[4]);
        m.put("clothingAlarm", counts[5]);
        m.put("highTemperature", Math.round(high * 100) / 100.0);
        m.put("persistentFever", feverMinutes);
        m.put("bodyHealthFraction", Math.max(0, Math.round((score - warnings) * 10) / 10.0));
        return m;
    }

    // ---- JSON and time helpers ----

    private static JsonObject parse(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail("1001", "请求格式错误");
        }
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String need(JsonObject in, String key) {
        String s = str(in, key);
        if (s == null || s.isEmpty()) {
            throw new Fail("1001", "缺少参数 " + key);
        }
        return s;
    }

    private static double dbl(JsonObject in, String key) {
        try {
            return Double.parseDouble(str(in, key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(JsonObject in, String key) {
        return (int) dbl(in, key);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Epoch ms of a "yyyy-MM-dd HH:mm:ss" time (leading zeros optional), or -1. */
    private static long epoch(String time) {
        try {
            return LocalDateTime.parse(time.trim(), LENIENT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
