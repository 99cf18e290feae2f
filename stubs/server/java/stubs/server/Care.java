// Stand-in for the app's REST server: reminders, medicine and glucose-test plans, targets, messages and feedback.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Single reminders (Notice) have no pid; they are matched on remindType, time, xaxis and
 * weekTimes. Plan reminders are the cells of the user's medicine plan and glucose-test plan, and
 * are switched on and off per plan.
 */
class Care {

    private static final String[] NOTICE_KEY = {"remindType", "time", "xaxis", "weekTimes"};

    private final StubServer s;
    private final Map<String, List<JsonObject>> notices = new HashMap<>();
    private final Map<String, List<JsonObject>> drugPlans = new HashMap<>();
    /** userid → day → cells of the medicine plan as it stood at the end of that day. */
    private final Map<String, TreeMap<String, JsonArray>> drugHistory = new HashMap<>();
    private final Map<String, JsonObject> gluPlans = new HashMap<>();
    private final Map<String, Integer> planOpen = new HashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private JsonArray sysPlans;

    Care(StubServer s) {
        this.s = s;
    }

    void routes() {
        s.post("app/remind/save", r -> saveNotice(r.obj()));
        s.get("app/remind/list/user/{userid}", r -> noticeList(r.need("userid")));
        s.post("app/remind/on-off/plan/update", this::toggleNotice);
        s.post("app/remind/onoff/diabetic/del", this::deleteNotice);
        s.post("app/remind/on-off/update", this::togglePlan);
        s.post("app/remind/drug/plan/on-off/status", this::planStatus);
        s.post("app/remind/drug/plan/save", r -> saveDrugCell(r.obj()));
        s.get("app/remind/drug/plan/{userid}", r -> arr(drugPlan(r.need("userid"))));
        s.get("app/remind/del/{pid}", this::deleteCell);
        s.get("app/drug/plan/his/list/{userid}", this::drugHistoryList);
        s.post("app/drug/plan/his/find", this::drugHistoryFind);
        s.get("app/remind/glucose/plan/data/find", this::userGluPlan);
        s.post("app/remind/glucose/plan/desc/find", this::sysPlanList);
        s.get("app/remind/glucose/plan/data/{planCode}", r -> sysCells(sysPlan(r.need("planCode"))));
        s.post("app/remind/glucose/plan/add", this::addGluPlan);
        s.post("app/remind/update", this::updateCell);
        s.get("app/control/goal/user/{userid}", this::targets);
        s.post("app/activity/find", r -> arr(page(activities(), r.intParam("pageNum", 0), r.intParam("pageSize", 20))));
        s.post("app/myactivity/find", r -> {
            s.accounts.user(r.need("userid"));
            return new JsonArray();
        });
        s.post("app/sys/user/sms", this::messageList);
        s.post("app/sys/user/read/sms", this::readMessage);
        s.post("app/sys/user/sms/del", this::deleteMessage);
        s.post("app/suggest/save", this::feedback);
        s.post("app/userFeedback/add", this::feedback);
    }

    private static <T> List<T> listOf(Map<String, List<T>> m, String key) {
        List<T> l = m.get(key);
        if (l == null) m.put(key, l = new ArrayList<>());
        return l;
    }

    // ---- single reminders ----

    private static boolean sameNotice(JsonObject a, JsonObject b) {
        for (String k : NOTICE_KEY) {
            String x = str(a, k), y = str(b, k);
            if (x == null ? y != null : !x.equals(y)) return false;
        }
        return true;
    }

    private JsonObject findNotice(JsonObject n) {
        for (JsonObject o : listOf(notices, str(n, "userid"))) {
            if (sameNotice(o, n)) return o;
        }
        return null;
    }

    private JsonObject saveNotice(JsonObject n) {
        s.accounts.user(str(n, "userid"));
        if (str(n, "time") == null) throw new Fail("请选择提醒时间");
        if (str(n, "weekTimes") == null || str(n, "weekTimes").isEmpty()) throw new Fail("请选择重复周期");
        JsonObject old = findNotice(n);
        if (old != null) listOf(notices, str(n, "userid")).remove(old);
        n.remove("planCode");
        if (str(n, "isOpen") == null) n.addProperty("isOpen", 1);
        listOf(notices, str(n, "userid")).add(n);
        return n;
    }

    private Object toggleNotice(Req r) {
        JsonObject n = r.obj();
        JsonObject old = findNotice(n);
        if (old == null) throw new Fail("提醒不存在");
        old.addProperty("isOpen", intOf(n, "isOpen", 0));
        return null;
    }

    private Object deleteNotice(Req r) {
        JsonObject n = r.obj();
        if (str(n, "planCode") != null) throw new Fail("方案提醒不能删除");
        JsonObject old = findNotice(n);
        if (old == null) throw new Fail("提醒不存在");
        listOf(notices, str(n, "userid")).remove(old);
        return null;
    }

    /** Single reminders first, then one reminder per plan slot (glucose cells grouped into week days). */
    private JsonArray noticeList(String userid) {
        s.accounts.user(userid);
        JsonArray out = new JsonArray();
        for (JsonObject n : listOf(notices, userid)) out.add(n);
        JsonObject glu = gluPlans.get(userid);
        if (glu != null) {
            String code = str(glu, "planCode");
            Map<String, List<Integer>> slots = new TreeMap<>();
            for (JsonElement e : glu.getAsJsonArray("remindGluPlanDatas")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "time") == null || intOf(c, "isOpen", 1) == 0) continue;
                listOf(slots, intOf(c, "xaxis", 10) + "|" + str(c, "time")).add(intOf(c, "yaxis", 1));
            }
            for (Map.Entry<String, List<Integer>> slot : slots.entrySet()) {
                Collections.sort(slot.getValue());
                StringBuilder week = new StringBuilder();
                for (Integer d : slot.getValue()) week.append(week.length() > 0 ? "," : "").append(d);
                String[] k = slot.getKey().split("\\|");
                out.add(planNotice(userid, code, 1, Integer.parseInt(k[0]), k[1], week.toString(), null));
            }
        }
        for (JsonObject c : drugPlan(userid)) {
            if (intOf(c, "xaxis", 0) == 20 || str(c, "time") == null) continue;
            out.add(planNotice(userid, str(c, "planCode"), 2, intOf(c, "xaxis", 10), str(c, "time"), "1,2,3,4,5,6,7",
                    str(c, "remindText")));
        }
        return out;
    }

    private JsonObject planNotice(String userid, String planCode, int type, int xaxis, String time, String week, String drugs) {
        JsonObject n = new JsonObject();
        n.addProperty("userid", userid);
        n.addProperty("planCode", planCode);
        n.addProperty("remindType", type);
        n.addProperty("xaxis", xaxis);
        n.addProperty("time", time);
        n.addProperty("weekTimes", week);
        n.addProperty("isOpen", isOpen(userid, planCode));
        if (drugs != null) n.addProperty("drugText", drugs);
        return n;
    }

    // ---- plan switches ----

    private int isOpen(String userid, String planCode) {
        Integer v = planOpen.get(userid + "|" + planCode);
        return v == null ? 0 : v;
    }

    private Object togglePlan(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        String code = r.need("planCode");
        if (!code.equals(drugPlanCode(userid)) && (gluPlans.get(userid) == null || !code.equals(str(gluPlans.get(userid), "planCode")))) {
            throw new Fail("方案不存在");
        }
        // The reminder list sends isOpen as true/false, the plan screens as 1/0.
        String open = r.param("isOpen");
        planOpen.put(userid + "|" + code, "true".equals(open) ? 1 : "false".equals(open) ? 0 : r.intParam("isOpen", 0));
        return null;
    }

    private JsonObject planStatus(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        JsonObject d = new JsonObject();
        d.addProperty("isOpen", String.valueOf(isOpen(userid, r.need("planCode"))));
        return d;
    }

    // ---- medicine plan ----

    private static String drugPlanCode(String userid) {
        return "DP" + userid;
    }

    private List<JsonObject> drugPlan(String userid) {
        s.accounts.user(userid);
        return listOf(drugPlans, userid);
    }

    private JsonObject saveDrugCell(JsonObject cell) {
        String userid = str(cell, "userid");
        List<JsonObject> plan = drugPlan(userid);
        JsonObject old = null;
        for (JsonObject c : plan) {
            String pid = str(cell, "pid");
            if (pid != null ? pid.equals(str(c, "pid")) : intOf(c, "xaxis", -1) == intOf(cell, "xaxis", -2)) old = c;
        }
        if (old == null) {
            old = new JsonObject();
            old.addProperty("pid", s.newId("C"));
            plan.add(old);
        }
        for (Map.Entry<String, JsonElement> e : cell.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("pid")) old.add(e.getKey(), e.getValue());
        }
        old.addProperty("planCode", drugPlanCode(userid));
        old.addProperty("remindType", 2);
        snapshot(userid);
        return old;
    }

    private Object deleteCell(Req r) {
        String pid = r.need("pid");
        for (Map.Entry<String, List<JsonObject>> e : drugPlans.entrySet()) {
            for (JsonObject c : e.getValue()) {
                if (pid.equals(str(c, "pid"))) {
                    e.getValue().remove(c);
                    snapshot(e.getKey());
                    return null;
                }
            }
        }
        throw new Fail("提醒不存在");
    }

    private void snapshot(String userid) {
        TreeMap<String, JsonArray> h = drugHistory.get(userid);
        if (h == null) drugHistory.put(userid, h = new TreeMap<>());
        JsonArray cells = new JsonArray();
        for (JsonObject c : drugPlan(userid)) cells.add(c.deepCopy());
        h.put(day(System.currentTimeMillis()), cells);
    }

    /** One period per day the plan changed, newest first; a period ends where the next one starts. */
    private JsonArray drugHistoryList(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        TreeMap<String, JsonArray> h = drugHistory.get(userid);
        JsonArray out = new JsonArray();
        if (h == null) return out;
        List<String> days = new ArrayList<>(h.keySet());
        for (int i = days.size() - 1; i >= 0; i--) {
            if (h.get(days.get(i)).size() == 0) continue;
            long start = parseTime(days.get(i));
            long end = i + 1 < days.size() ? parseTime(days.get(i + 1)) - 1 : dayStart(System.currentTimeMillis()) + 86399999L;
            JsonObject p = new JsonObject();
            p.addProperty("id", i + 1);
            p.addProperty("startDate", start);
            p.addProperty("endDate", end);
            out.add(p);
        }
        return out;
    }

    private JsonArray drugHistoryFind(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        Long start = parseTime(r.need("startDate"));
        if (start == null) throw new Fail("日期格式不正确");
        TreeMap<String, JsonArray> h = drugHistory.get(userid);
        JsonArray out = new JsonArray();
        JsonArray cells = h == null ? null : h.get(day(start));
        if (cells == null) return out;
        for (JsonElement e : cells) {
            JsonObject c = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("xaxis", str(c, "xaxis"));
            m.addProperty("time", str(c, "time"));
            m.addProperty("remindText", str(c, "remindText"));
            out.add(m);
        }
        return out;
    }

    // ---- glucose-test plans ----

    private JsonArray sysPlans() throws IOException {
        if (sysPlans == null) sysPlans = s.readData("glucose_plans.json").getAsJsonArray();
        return sysPlans;
    }

    private JsonObject sysPlan(String code) throws IOException {
        for (JsonElement e : sysPlans()) {
            if (code.equals(str(e.getAsJsonObject(), "planCode"))) return e.getAsJsonObject();
        }
        throw new Fail("方案不存在");
    }

    private static JsonObject planHead(JsonObject p, int isSys) {
        JsonObject o = new JsonObject();
        o.addProperty("pid", str(p, "pid") == null ? str(p, "planCode") : str(p, "pid"));
        o.addProperty("planCode", str(p, "planCode"));
        o.addProperty("planName", str(p, "planName"));
        o.addProperty("describe", str(p, "describe"));
        o.addProperty("isSysPlan", isSys);
        return o;
    }

    private static JsonArray sysCells(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("cells")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("pid", str(p, "planCode") + "-" + str(c, "xaxis") + "-" + str(c, "yaxis"));
            c.addProperty("planCode", str(p, "planCode"));
            c.addProperty("remindType", 1);
            c.addProperty("isOpen", 1);
            out.add(c);
        }
        return out;
    }

    private JsonArray sysPlanList(Req r) throws IOException {
        List<JsonObject> heads = new ArrayList<>();
        for (JsonElement e : sysPlans()) heads.add(planHead(e.getAsJsonObject(), 1));
        return arr(page(heads, r.intParam("pageNum", 0), r.intParam("pageSize", 20)));
    }

    /** The user's own plan, or the first system plan while the user has none. */
    private JsonArray userGluPlan(Req r) throws IOException {
        String userid = r.need("userid");
        s.accounts.user(userid);
        JsonArray out = new JsonArray();
        JsonObject mine = gluPlans.get(userid);
        if (mine != null) {
            out.add(mine);
        } else if (sysPlans().size() > 0) {
            JsonObject first = sysPlans().get(0).getAsJsonObject();
            JsonObject p = planHead(first, 1);
            p.add("remindGluPlanDatas", sysCells(first));
            out.add(p);
        }
        return out;
    }

    private Object addGluPlan(Req r) throws IOException {
        JsonObject b = r.obj();
        String userid = str(b, "userid");
        s.accounts.user(userid);
        JsonObject sys = sysPlan(str(b, "planCode"));
        JsonObject p = planHead(sys, 0);
        p.addProperty("pid", s.newId("G"));
        JsonArray cells = new JsonArray();
        JsonArray sent = b.has("remindDetails") && b.get("remindDetails").isJsonArray() ? b.getAsJsonArray("remindDetails") : new JsonArray();
        for (JsonElement e : sent) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("pid", s.newId("C"));
            c.addProperty("planCode", str(sys, "planCode"));
            c.addProperty("userid", userid);
            c.addProperty("remindType", 1);
            if (str(c, "isOpen") == null) c.addProperty("isOpen", 1);
            cells.add(c);
        }
        p.add("remindGluPlanDatas", cells);
        gluPlans.put(userid, p);
        planOpen.put(userid + "|" + str(sys, "planCode"), intOf(b, "isOpen", 0));
        return null;
    }

    private Object updateCell(Req r) {
        JsonObject cell = r.obj();
        String userid = str(cell, "userid");
        s.accounts.user(userid);
        JsonObject plan = gluPlans.get(userid);
        if (plan == null) throw new Fail("请先选择测糖方案");
        JsonArray cells = plan.getAsJsonArray("remindGluPlanDatas");
        JsonObject target = null;
        for (JsonElement e : cells) {
            JsonObject c = e.getAsJsonObject();
            boolean samePid = str(cell, "pid") != null && str(cell, "pid").equals(str(c, "pid"));
            boolean sameSlot = intOf(c, "xaxis", -1) == intOf(cell, "xaxis", -2) && intOf(c, "yaxis", -1) == intOf(cell, "yaxis", -2);
            if (samePid || sameSlot) target = c;
        }
        if (target == null) {
            target = new JsonObject();
            target.addProperty("pid", s.newId("C"));
            target.addProperty("planCode", str(plan, "planCode"));
            target.addProperty("remindType", 1);
            cells.add(target);
        }
        for (Map.Entry<String, JsonElement> e : cell.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("pid") && !e.getKey().equals("planCode")) target.add(e.getKey(), e.getValue());
        }
        return target;
    }

    void welcome(String userid) {
        message(userid, "欢迎加入", "欢迎使用！记录血糖、饮食、用药和运动，每周查看血糖报告。");
    }

    // ---- control targets ----

    private JsonArray targets(Req r) {
        String userid = r.need("userid");
        JsonObject u = s.accounts.userDoc(userid);
        JsonObject a = u.getAsJsonObject("diaArchive");
        JsonArray glu = a.getAsJsonArray("bldGluList");
        String mealParam = r.param("mealsTimes");
        JsonArray out = new JsonArray();
        String[] names = {"空腹/餐前", "餐后2小时", "睡前", "凌晨"};
        int[] mealTimes = {1, 2, 3, 0};
        for (int i = 0; i < names.length; i++) {
            if (mealParam != null && Ranges.mealTimeOf((int) Double.parseDouble(mealParam)) != mealTimes[i]) continue;
            out.add(target("血糖", names[i], Ranges.normalOf(glu, mealTimes[i], null) + "mmol/L"));
        }
        if (mealParam != null) return out;
        String hbUpper = null;
        for (JsonElement e : a.getAsJsonArray("hba1cList")) {
            if ("HBA1C02".equals(str(e.getAsJsonObject(), "levelCode"))) hbUpper = str(e.getAsJsonObject(), "valueUpper");
        }
        out.add(target("糖化血红蛋白", "糖化血红蛋白", "<" + hbUpper + "%"));
        out.add(target("血压", "收缩压", Ranges.normalOf(a.getAsJsonArray("bldPressList"), -1, 0) + "mmHg"));
        out.add(target("血压", "舒张压", Ranges.normalOf(a.getAsJsonArray("bldPressList"), -1, 1) + "mmHg"));
        out.add(target("心率", "静息心率", Ranges.normalOf(a.getAsJsonArray("heartRateList"), -1, null) + "次/分"));
        out.add(target("体重", "BMI", Ranges.normalOf(a.getAsJsonArray("bmiList"), -1, null)));
        Double h = num(u, "height");
        String weight = null;
        if (h != null && h > 0) {
            double m = h / 100;
            weight = String.format("%.1f-%.1fkg", 18.5 * m * m, 24 * m * m);
        }
        out.add(target("体重", "体重", weight));
        return out;
    }

    private static JsonObject target(String type, String name, String value) {
        JsonObject t = new JsonObject();
        t.addProperty("goalTypeName", type);
        t.addProperty("goalName", name);
        t.addProperty("goalValue", value);
        return t;
    }

    private List<JsonObject> activities() throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.readData("activities.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            Long t = parseTime(str(a, "activStartTime"));
            if (t != null) a.addProperty("activStartTime", t);
            out.add(a);
        }
        return out;
    }

    // ---- system messages and feedback ----

    void message(String userid, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("pid", s.newId("S"));
        m.addProperty("userid", userid);
        m.addProperty("smsTitle", title);
        m.addProperty("smsContent", content);
        m.addProperty("smsTime", System.currentTimeMillis());
        m.addProperty("smsStatus", 0);
        listOf(messages, userid).add(0, m);
    }

    private JsonArray messageList(Req r) {
        String userid = r.need("userid");
        s.accounts.user(userid);
        return arr(page(listOf(messages, userid), r.intParam("pageNum", 0), r.intParam("pageSize", 20)));
    }

    private JsonObject findMessage(Req r) {
        String pid = r.need("pid");
        for (List<JsonObject> l : messages.values()) {
            for (JsonObject m : l) {
                if (pid.equals(str(m, "pid"))) return m;
            }
        }
        throw new Fail("消息不存在");
    }

    private Object readMessage(Req r) {
        findMessage(r).addProperty("smsStatus", 1);
        return null;
    }

    private Object deleteMessage(Req r) {
        JsonObject m = findMessage(r);
        listOf(messages, str(m, "userid")).remove(m);
        return null;
    }

    List<String> feedbackOf(String userid) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : feedback) {
            if (userid.equals(str(f, "userid"))) out.add(str(f, "content"));
        }
        return out;
    }

    private Object feedback(Req r) {
        JsonObject b = r.obj();
        String userid = str(b, "userid");
        s.accounts.user(userid);
        String content = str(b, "content");
        if (content == null || content.trim().isEmpty()) throw new Fail("请填写反馈内容");
        if (content.length() > 200) throw new Fail("反馈内容不能超过200字");
        JsonObject f = new JsonObject();
        f.addProperty("pid", s.newId("F"));
        f.addProperty("userid", userid);
        f.addProperty("content", content);
        f.addProperty("createDate", System.currentTimeMillis());
        feedback.add(f);
        message(userid, "反馈已收到", "感谢您的反馈，我们会尽快处理。");
        return null;
    }
}
