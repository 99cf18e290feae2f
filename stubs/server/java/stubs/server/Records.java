// Stand-in for the app's REST server: health records by kind, their lists and the figures computed from them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.Req;
import static stubs.server.StubServer.arr;
import static stubs.server.StubServer.day;
import static stubs.server.StubServer.dayStart;
import static stubs.server.StubServer.intOf;
import static stubs.server.StubServer.num;
import static stubs.server.StubServer.page;
import static stubs.server.StubServer.parseTime;
import static stubs.server.StubServer.str;
import static stubs.server.StubServer.weekStart;

/**
 * Every record is a JSON object with pid, recordMainPid, userid and recordTime (epoch ms of the
 * moment it is about); its time fields are stored as epoch ms.
 */
class Records {

    /** kind → {record type code, time field}. */
    static final Map<String, String[]> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("bldglucose", new String[]{"10", "measureTime"});
        KINDS.put("bldpress", new String[]{"11", "measureTime"});
        KINDS.put("medication", new String[]{"12", "drugUsageTime"});
        KINDS.put("diet", new String[]{"13", "mealsTime"});
        KINDS.put("sport", new String[]{"14", "sportStartTime"});
        KINDS.put("weight", new String[]{"15", "measureTime"});
        KINDS.put("hba1c", new String[]{"16", "measureDate"});
        KINDS.put("medicalhis", new String[]{"17", "examineDate"});
        KINDS.put("examine", new String[]{"18", "examineDate"});
    }

    /** History tab type (path) → kind; "allrecord" means every kind. */
    private static final Map<String, String> HISTORY = new HashMap<>();

    static {
        HISTORY.put("blood/glucose", "bldglucose");
        HISTORY.put("blood/press", "bldpress");
        for (String k : KINDS.keySet()) HISTORY.put(k, k);
    }

    /** Points tasks: bizType, name, reward, times, taskType (1 daily, 2 once), record kind. */
    private static final Object[][] TASKS = {
            {1000, "每日签到", 5, 1, 1, null},
            {1100, "记录血糖", 2, 4, 1, "bldglucose"},
            {1200, "记录用药", 2, 3, 1, "medication"},
            {1300, "记录饮食", 2, 3, 1, "diet"},
            {1400, "记录运动", 2, 1, 1, "sport"},
            {1500, "记录血压", 2, 2, 1, "bldpress"},
            {1600, "分享文章", 2, 1, 1, null},
            {2000, "完善健康档案", 20, 1, 2, null},
            {2100, "记录糖化血红蛋白", 10, 1, 2, "hba1c"},
            {2200, "上传检查报告", 10, 1, 2, "examine"},
            {2300, "上传病史资料", 10, 1, 2, "medicalhis"},
    };

    private static final String[] TABLE_COLS = {"beforeDawn", "beforeBreakfast", "afterBreakfast", "beforeLanch",
            "afterLanch", "beforeDinner", "afterDinner", "beforeBed"};
    private static final int[] TABLE_MEALS = {17, 10, 11, 12, 13, 14, 15, 16};

    private final StubServer s;
    /** kind → pid → record. */
    private final Map<String, Map<String, JsonObject>> store = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<JsonObject>> drugBox = new HashMap<>();
    private final Map<String, Set<String>> signIns = new HashMap<>();
    /** userid → points ledger entries {bizType, bizName, amount, createDate}. */
    private final Map<String, List<JsonObject>> ledger = new HashMap<>();

    Records(StubServer s) {
        this.s = s;
        for (String k : KINDS.keySet()) store.put(k, new LinkedHashMap<String, JsonObject>());
    }

    void routes() {
        s.get("app/record/drugchest/del", this::drugDelete);
        s.post("app/record/drugchest/addDrug", this::drugAdd);
        s.post("app/record/drugchest/user/{userid}", r -> arr(box(r.need("userid"))));
        s.post("app/record/{kind}/save", r -> save(kind(r), r.obj()));
        s.get("app/record/{kind}/{pid}/del", this::deleteById);
        s.get("app/record/{kind}/{pid}", r -> byId(kind(r), r.need("pid")));
        s.post("app/hisrecord/{type*}", this::history);
        s.post("app/bldglucose/add", this::glucoseAdd);
        s.post("app/bldglucose/del", this::glucoseDelete);
        s.get("app/bldglucose/addinit/{userid}", r -> addInit(r.need("userid")));
        s.get("app/bldglucose/table/{userid}", this::table);
        s.post("app/bldglucose/weekgraph/{userid}", this::weekGraph);
        s.get("app/card/user/{userid}", this::cards);
        s.post("app/userSignIn/SignIn", this::signIn);
        s.post("app/userSignIn/isSignIn", this::isSignIn);
        s.post("app/integral/find", this::integral);
        s.post("app/integral/detail/find", this::integralDetail);
        s.get("app/integral/add/today/task/{userid}", r -> integral(r));
        s.get("app/integral/share/task/{userId}", r -> {
            earn(r.need("userId"), 1600);
            return null;
        });
        s.get("upload/img/{pid}", r -> {
            byte[] img = images.get(r.need("pid"));
            if (img == null) throw new Fail("图片不存在");
            return new StubServer.Raw("image/jpeg", img);
        });
    }

    private static String kind(Req r) {
        String k = r.need("kind");
        if (!KINDS.containsKey(k)) throw new Fail("未知记录类型" + k);
        return k;
    }

    // ---- store, get, delete ----

    JsonObject save(String kind, JsonObject body) {
        String userid = str(body, "userid");
        JsonObject user = s.accounts.user(userid);
        Map<String, JsonObject> all = store.get(kind);
        String pid = str(body, "pid");
        JsonObject rec = pid == null ? null : all.get(pid);
        boolean isNew = rec == null;
        if (isNew) {
            rec = new JsonObject();
            pid = s.newId("R");
        }
        JsonArray images = rec.has("imageInfos") ? rec.getAsJsonArray("imageInfos") : new JsonArray();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("imageInfos") && !e.getKey().equals("delImgPids")) {
                rec.add(e.getKey(), e.getValue());
            }
        }
        rec.addProperty("pid", pid);
        String timeField = KINDS.get(kind)[1];
        Long time = parseTime(str(rec, timeField));
        if (time == null) time = System.currentTimeMillis();
        rec.addProperty(timeField, time);
        rec.addProperty("recordTime", time);
        if (str(rec, "recordMainPid") == null) {
            rec.addProperty("recordMainPid", "M" + userid + day(time).replace("-", ""));
        }
        if (kind.equals("bldglucose")) {
            Double v = num(rec, "bloodGlucose");
            if (v == null) throw new Fail("请填写血糖值");
            Double type = num(user, "diabetesType");
            rec.addProperty("levelCode", Ranges.glucoseLevel(v.floatValue(), intOf(rec, "mealsTimes", 10),
                    type == null ? null : type.intValue()));
        }
        if (body.has("imageInfos") || rec.has("imageInfos")) rec.add("imageInfos", mergeImages(images, body));
        rec.remove("delImgPids");
        all.put(pid, rec);
        if (isNew) earnFor(userid, kind);
        return rec;
    }

    /** Stores new pictures (base64 content) and drops the ones named in delImgPids. */
    private JsonArray mergeImages(JsonArray old, JsonObject body) {
        Set<String> drop = new HashSet<>();
        String del = str(body, "delImgPids");
        if (del != null) Collections.addAll(drop, del.split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : old) {
            if (!drop.contains(str(e.getAsJsonObject(), "pid"))) out.add(e);
        }
        if (body.has("imageInfos") && body.get("imageInfos").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("imageInfos")) {
                String content = str(e.getAsJsonObject(), "content");
                if (content == null || content.isEmpty()) continue;
                String pid = s.newId("I");
                try {
                    images.put(pid, Base64.getMimeDecoder().decode(content));
                } catch (IllegalArgumentException ex) {
                    throw new Fail("图片格式不正确");
                }
                JsonObject pic = new JsonObject();
                pic.addProperty("pid", pid);
                pic.addProperty("imgpath", "http://127.0.0.1:" + s.port() + "/upload/img/" + pid);
                out.add(pic);
            }
        }
        return out;
    }

    private JsonObject byId(String kind, String pid) {
        JsonObject rec = store.get(kind).get(pid);
        if (rec == null) throw new Fail("记录不存在");
        return rec;
    }

    private Object deleteById(Req r) {
        if (store.get(kind(r)).remove(r.need("pid")) == null) throw new Fail("记录不存在");
        return null;
    }

    /**
     * A table cell (day and section) is deleted as a whole: every reading of that day and section.
     * The app names the cell by the table row's day and the section's default time, not by the time
     * the reading was taken.
     */
    private Object glucoseDelete(Req r) {
        String userid = r.need("userid");
        Long time = parseTime(r.need("measureTime"));
        if (time == null) throw new Fail("时间格式不正确");
        if (removeCell(userid, time, r.intParam("mealsTimes", -1)) == 0) throw new Fail("记录不存在");
        return null;
    }

    private int removeCell(String userid, long time, int meal) {
        int removed = 0;
        for (JsonObject rec : list(userid, "bldglucose")) {
            if (day(rec.get("measureTime").getAsLong()).equals(day(time)) && intOf(rec, "mealsTimes", -2) == meal) {
                store.get("bldglucose").remove(str(rec, "pid"));
                removed++;
            }
        }
        return removed;
    }

    /**
     * A reading of a table section (not 18, random) takes the place of the one in its cell (day and
     * section): the app edits a cell by saving the new value with the cell's day and section.
     */
    private JsonObject glucoseAdd(Req r) {
        JsonObject body = r.obj();
        Long time = parseTime(str(body, "measureTime"));
        int meal = intOf(body, "mealsTimes", 18);
        if (time != null && meal >= 10 && meal <= 17) removeCell(str(body, "userid"), time, meal);
        return save("bldglucose", body);
    }

    /** A user's records of one kind, newest first. */
    List<JsonObject> list(String userid, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : store.get(kind).values()) {
            if (userid.equals(str(rec, "userid"))) out.add(rec);
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return Long.compare(b.get("recordTime").getAsLong(), a.get("recordTime").getAsLong());
        }
    };

    static final Comparator<JsonObject> NEWEST_BY_UPDATE = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return Long.compare(b.get("updateDate").getAsLong(), a.get("updateDate").getAsLong());
        }
    };

    private JsonArray history(Req r) {
        String type = r.need("type");
        String userid = r.need("userid");
        s.accounts.user(userid);
        List<JsonObject> rows = new ArrayList<>();
        if (type.equals("allrecord")) {
            for (Map.Entry<String, String[]> k : KINDS.entrySet()) {
                for (JsonObject rec : list(userid, k.getKey())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("recordTypeCode", k.getValue()[0]);
                    item.add("recordTime", rec.get("recordTime"));
                    item.addProperty("json", rec.toString());
                    rows.add(item);
                }
            }
            rows.sort(NEWEST_FIRST);
        } else {
            String kind = HISTORY.get(type);
            if (kind == null) throw new Fail("未知记录类型" + type);
            rows = list(userid, kind);
        }
        return arr(page(rows, r.intParam("pageNum", 0), r.intParam("pageSize", 10)));
    }

    // ---- blood glucose figures ----

    private List<JsonObject> glucoseBetween(String userid, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : list(userid, "bldglucose")) {
            long t = rec.get("measureTime").getAsLong();
            if (t >= from && t < to) out.add(rec);
        }
        return out;
    }

    private JsonObject addInit(String userid) {
        s.accounts.user(userid);
        long now = System.currentTimeMillis();
        long week = weekStart(now);
        List<JsonObject> thisWeek = glucoseBetween(userid, week, week + 7 * 86400000L);
        int normal = 0;
        for (JsonObject rec : thisWeek) {
            if ("003".equals(str(rec, "levelCode"))) normal++;
        }
        List<JsonObject> today = glucoseBetween(userid, dayStart(now), dayStart(now) + 86400000L);
        Collections.reverse(today);
        JsonObject d = new JsonObject();
        d.addProperty("countThisWeek", thisWeek.size());
        d.addProperty("standardRateThisWeek", thisWeek.isEmpty() ? "" : Math.round(normal * 100f / thisWeek.size()) + "%");
        d.add("thisDayRecords", arr(today));
        return d;
    }

    /** One row per day with readings, newest first; a cell holds that section's latest reading. */
    private JsonArray table(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        TreeMap<Long, JsonObject> rows = new TreeMap<>(Collections.<Long>reverseOrder());
        List<JsonObject> all = list(userid, "bldglucose");
        Collections.reverse(all);
        for (JsonObject rec : all) {
            long d = dayStart(rec.get("measureTime").getAsLong());
            JsonObject row = rows.get(d);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("date", d);
                rows.put(d, row);
            }
            int meal = intOf(rec, "mealsTimes", 0);
            for (int i = 0; i < TABLE_MEALS.length; i++) {
                if (TABLE_MEALS[i] == meal) row.addProperty(TABLE_COLS[i], str(rec, "bloodGlucose"));
            }
        }
        return arr(page(new ArrayList<>(rows.values()), r.intParam("pageNum", 0), r.intParam("pageSize", 30)));
    }

    private JsonObject weekGraph(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        Long start = parseTime(r.need("startDate"));
        Long end = parseTime(r.need("endDate"));
        if (start == null || end == null) throw new Fail("日期格式不正确");
        List<JsonObject> week = glucoseBetween(userid, dayStart(start), dayStart(end) + 86400000L);
        int low = 0, normal = 0, high = 0;
        int[] meals = new int[9];
        for (JsonObject rec : week) {
            String code = str(rec, "levelCode");
            if ("001".equals(code) || "002".equals(code)) low++;
            else if ("003".equals(code)) normal++;
            else high++;
            int m = intOf(rec, "mealsTimes", 18) - 10;
            if (m >= 0 && m < 9) meals[m]++;
        }
        int total = week.size();
        JsonObject d = new JsonObject();
        d.addProperty("normal", total == 0 ? 0 : normal / (float) total);
        d.addProperty("high", total == 0 ? 0 : high / (float) total);
        d.addProperty("low", total == 0 ? 0 : low / (float) total);
        d.addProperty("normalCount", normal);
        d.addProperty("highCount", high);
        d.addProperty("lowCount", low);
        for (int i = 0; i < 8; i++) d.addProperty("meals1" + i, meals[i]);
        JsonArray tips = new JsonArray();
        if (total == 0) {
            tips.add("本周还没有血糖记录，建议每周至少测量4次血糖。");
        } else {
            if (total < 4) tips.add("本周只记录了" + total + "次血糖，建议每周至少测量4次，以便掌握血糖变化。");
            if (low > 0) tips.add("本周出现" + low + "次低血糖，请随身携带糖果，按时进餐，避免空腹运动。");
            if (high > 0) tips.add("本周有" + high + "次血糖偏高，注意控制主食量，餐后适当运动。");
            if (meals[7] == 0) tips.add("本周没有凌晨血糖记录，偶尔测一次凌晨血糖有助于发现夜间低血糖。");
            if (low == 0 && high == 0) tips.add("本周血糖全部达标，请继续保持。");
        }
        d.add("weekSuggests", tips);
        return d;
    }

    // ---- record cards ----

    private JsonElement cards(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        String type = r.param("cardType");
        if (type != null) return card(userid, Integer.parseInt(type));
        JsonArray list = new JsonArray();
        for (int t = 10; t <= 16; t++) {
            JsonObject data = card(userid, t);
            if (data.has("pid")) {
                JsonObject c = new JsonObject();
                c.addProperty("cardType", t);
                c.add("cardData", data);
                list.add(c);
            }
        }
        return list;
    }

    private static String kindOf(int cardType) {
        for (Map.Entry<String, String[]> k : KINDS.entrySet()) {
            if (k.getValue()[0].equals(String.valueOf(cardType))) return k.getKey();
        }
        throw new Fail("未知卡片类型" + cardType);
    }

    /** The latest record of the kind, a tip graded from it, and the recent values for the line chart. */
    private JsonObject card(String userid, int cardType) {
        String kind = kindOf(cardType);
        List<JsonObject> recs = list(userid, kind);
        JsonObject d = recs.isEmpty() ? new JsonObject() : recs.get(0).deepCopy();
        List<JsonObject> recent = recs.subList(0, Math.min(7, recs.size()));
        String text;
        switch (kind) {
            case "bldglucose":
                d.add("glucoseList", values(recent, "bloodGlucose"));
                String code = str(d, "levelCode");
                text = code == null ? "还没有血糖记录，记录一次血糖吧。"
                        : code.equals("003") ? "血糖控制良好，请继续保持规律饮食和运动。"
                        : code.compareTo("003") < 0 ? "血糖偏低，请及时补充15克含糖食物，15分钟后复测。"
                        : "血糖偏高，注意控制饮食，适当增加运动，按时用药。";
                break;
            case "bldpress":
                d.add("sbpList", values(recent, "sbp"));
                d.add("dbpList", values(recent, "dbp"));
                d.add("heartList", values(recent, "heartRate"));
                Double sbp = num(d, "sbp");
                text = sbp == null ? "还没有血压记录。" : sbp >= 140 ? "血压偏高，注意低盐饮食，保持情绪稳定。" : "血压在正常范围，请继续保持。";
                break;
            case "weight":
                d.add("weightList", values(recent, "weight"));
                text = recs.isEmpty() ? "还没有体重记录。" : "保持合理体重有助于控制血糖。";
                break;
            case "hba1c":
                Double h = num(d, "hba1c");
                text = h == null ? "还没有糖化血红蛋白记录。" : h < 7 ? "糖化血红蛋白达标，请继续保持。" : "糖化血红蛋白偏高，请与医生沟通调整治疗方案。";
                break;
            case "sport":
                text = recs.isEmpty() ? "还没有运动记录。" : "本次运动" + str(d, "sportDuration") + "分钟，建议每周运动至少150分钟。";
                break;
            case "medication":
                text = recs.isEmpty() ? "还没有用药记录。" : "请按时按量用药，不要擅自停药。";
                break;
            default:
                text = recs.isEmpty() ? "还没有饮食记录。" : "饮食注意粗细搭配，少食多餐。";
        }
        JsonObject tip = new JsonObject();
        tip.addProperty("text", text);
        String base = "http://127.0.0.1:" + s.port() + "/img/tip/" + cardType;
        tip.addProperty("picUrl", base + ".png");
        tip.addProperty("smallPicUrl", base + "s.png");
        d.add("recordTip", tip);
        return d;
    }

    private static JsonArray values(List<JsonObject> recs, String field) {
        JsonArray a = new JsonArray();
        for (JsonObject rec : recs) {
            Double v = num(rec, field);
            if (v != null) a.add(v.floatValue());
        }
        return a;
    }

    // ---- medicine box ----

    private List<JsonObject> box(String userid) {
        s.accounts.user(userid);
        List<JsonObject> b = drugBox.get(userid);
        if (b == null) drugBox.put(userid, b = new ArrayList<>());
        return b;
    }

    private Object drugAdd(Req r) {
        for (JsonElement e : r.array()) {
            JsonObject drug = e.getAsJsonObject();
            List<JsonObject> b = box(str(drug, "userid"));
            JsonObject same = null;
            for (JsonObject d : b) {
                if (str(d, "drugCode") != null && str(d, "drugCode").equals(str(drug, "drugCode"))) same = d;
            }
            if (same != null) {
                for (Map.Entry<String, JsonElement> f : drug.entrySet()) {
                    if (!f.getValue().isJsonNull() && !f.getKey().equals("pid")) same.add(f.getKey(), f.getValue());
                }
            } else {
                drug.addProperty("pid", s.newId("D"));
                b.add(drug);
            }
        }
        return null;
    }

    private Object drugDelete(Req r) {
        Set<String> ids = new HashSet<>();
        Collections.addAll(ids, r.need("ids").split(","));
        int removed = 0;
        for (List<JsonObject> b : drugBox.values()) {
            for (int i = b.size() - 1; i >= 0; i--) {
                if (ids.contains(str(b.get(i), "pid"))) {
                    b.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) throw new Fail("药品不存在");
        return null;
    }

    // ---- sign-in and points ----

    private int continuousDays(String userid, long dayMs) {
        Set<String> days = signIns.get(userid);
        int n = 0;
        long d = dayStart(dayMs);
        while (days != null && days.contains(day(d))) {
            n++;
            d = dayStart(d - 43200000L);
        }
        return n;
    }

    private JsonObject signIn(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        String date = r.param("singInDate");
        Long when = date == null ? Long.valueOf(System.currentTimeMillis()) : parseTime(date);
        if (when == null) throw new Fail("日期格式不正确");
        Set<String> days = signIns.get(userid);
        if (days == null) signIns.put(userid, days = new HashSet<>());
        if (!days.add(day(when))) throw new Fail("今天已经签到过了");
        int n = continuousDays(userid, when);
        addPoints(userid, 1000, "每日签到", Math.min(n, 3) * 5, when);
        JsonObject d = new JsonObject();
        d.addProperty("continuousDays", String.valueOf(n));
        return d;
    }

    private JsonObject isSignIn(Req r) {
        String userid = r.need("userid");
        String date = r.param("singInDate");
        Long when = date == null ? Long.valueOf(System.currentTimeMillis()) : parseTime(date);
        Set<String> days = signIns.get(userid);
        JsonObject d = new JsonObject();
        d.addProperty("isSignIn", days != null && when != null && days.contains(day(when)) ? "1" : "0");
        d.addProperty("continuousDays", String.valueOf(when == null ? 0 : continuousDays(userid, when)));
        return d;
    }

    private void addPoints(String userid, int bizType, String name, int amount, long when) {
        List<JsonObject> l = ledger.get(userid);
        if (l == null) ledger.put(userid, l = new ArrayList<>());
        JsonObject e = new JsonObject();
        e.addProperty("pid", s.newId("P"));
        e.addProperty("bizType", bizType);
        e.addProperty("bizName", name);
        e.addProperty("amount", amount);
        e.addProperty("createDate", when);
        l.add(0, e);
    }

    /** How often a task paid out: today for daily tasks, ever for one-off tasks. */
    private int done(String userid, Object[] task) {
        List<JsonObject> l = ledger.get(userid);
        int n = 0;
        if (l == null) return 0;
        String today = day(System.currentTimeMillis());
        for (JsonObject e : l) {
            if (intOf(e, "bizType", 0) == (Integer) task[0]
                    && ((Integer) task[4] == 2 || day(e.get("createDate").getAsLong()).equals(today))) n++;
        }
        return n;
    }

    void earn(String userid, int bizType) {
        for (Object[] t : TASKS) {
            if ((Integer) t[0] == bizType && done(userid, t) < (Integer) t[3]) {
                addPoints(userid, bizType, (String) t[1], (Integer) t[2], System.currentTimeMillis());
            }
        }
    }

    private void earnFor(String userid, String kind) {
        for (Object[] t : TASKS) {
            if (kind.equals(t[5])) earn(userid, (Integer) t[0]);
        }
    }

    void archiveSaved(String userid) {
        earn(userid, 2000);
    }

    int points(String userid) {
        int sum = 0;
        List<JsonObject> l = ledger.get(userid);
        if (l != null) {
            for (JsonObject e : l) sum += intOf(e, "amount", 0);
        }
        return sum;
    }

    private JsonObject integral(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        JsonArray tasks = new JsonArray();
        for (Object[] t : TASKS) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", "T" + t[0]);
            o.addProperty("userid", userid);
            o.addProperty("bizType", (Integer) t[0]);
            o.addProperty("bizName", (String) t[1]);
            o.addProperty("doitRewardAmount", (Integer) t[2]);
            o.addProperty("rewardTimes", (Integer) t[3]);
            o.addProperty("finishedAmount", Math.min(done(userid, t), (Integer) t[3]));
            o.addProperty("taskType", (Integer) t[4]);
            o.addProperty("taskTime", dayStart(System.currentTimeMillis()));
            tasks.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("amount", points(userid));
        d.add("integralTasks", tasks);
        return d;
    }

    private JsonArray integralDetail(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        List<JsonObject> l = ledger.get(userid) == null ? new ArrayList<JsonObject>() : new ArrayList<>(ledger.get(userid));
        l.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong());
            }
        });
        return arr(page(l, r.intParam("pageNum", 0), r.intParam("pageSize", 20)));
    }
}
