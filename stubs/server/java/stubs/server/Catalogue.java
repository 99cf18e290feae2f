// Stand-in for the app's REST server: articles, knowledge articles and comments, foods and the daily diet, version info.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.Req;
import static stubs.server.StubServer.arr;
import static stubs.server.StubServer.day;
import static stubs.server.StubServer.intOf;
import static stubs.server.StubServer.num;
import static stubs.server.StubServer.page;
import static stubs.server.StubServer.parseTime;
import static stubs.server.StubServer.str;

/**
 * Articles, knowledge articles, foods, system glucose-test plans and version info come from the
 * JSON files in the data folder; relative picture and audio paths in them are served by Pages.
 */
class Catalogue {

    /** The article type of the daily 60-second audio. */
    static final String AUDIO_TYPE = "T60S";
    /** Food group code → BLDFood list field. */
    private static final String[][] GROUPS = {{"FODETYPE001", "wggj"}, {"FODETYPE002", "shuiguo"}, {"FODETYPE003", "nai"},
            {"FODETYPE004", "shucai"}, {"FODETYPE005", "dyrd"}, {"FODETYPE006", "youzhi"}};
    /** Share of each group's daily portions per meal (breakfast, lunch, snack, dinner), in GROUPS order. */
    private static final double[][] MEAL_SHARE = {{0.25, 0.35, 0.05, 0.35}, {0, 0, 1, 0}, {0.5, 0, 0.5, 0},
            {0.2, 0.4, 0, 0.4}, {0.2, 0.4, 0, 0.4}, {0.2, 0.4, 0, 0.4}};

    private final StubServer s;
    private List<JsonObject> articles;
    private List<JsonObject> known;
    private JsonArray foodGroups;
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, Set<String>> agrees = new HashMap<>();
    private final Map<String, Set<String>> collects = new HashMap<>();
    /** userid → day → meal index → foods the user picked. */
    private final Map<String, Map<String, Map<Integer, JsonArray>>> dietPicks = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Published versions (newest last) and their files by download path. */
    private final List<JsonObject> published = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Catalogue(StubServer s) {
        this.s = s;
    }

    void routes() {
        s.get("article/get", r -> homeArticles());
        s.post("article/getMoreList", this::articlesByType);
        s.post("article/updateListentCount", r -> {
            JsonObject a = article(r.need("pid"));
            a.addProperty("listendCount", intOf(a, "listendCount", 0) + 1);
            return null;
        });
        s.get("app/encycl/home/rotation", r -> knownRotation());
        s.post("app/encycl/home/recommend", r -> knownList(r, null));
        s.post("app/encycl/article/category", r -> knownList(r, r.need("articleTypeCode")));
        s.post("app/encycl/find/collect", this::collected);
        s.get("app/encycl/article/cancel", this::uncollect);
        s.get("app/encycl/comment/find", this::commentList);
        s.post("app/encycl/comment/add", this::addComment);
        s.post("app/encycl/comment/agree", this::agree);
        s.get("app/encycl/comment/deleteAgree", this::disagree);
        s.post("app/encycl/comment/deleteAgree", this::disagree);
        s.get("app/encycl/comment/cancel", this::deleteComment);
        s.get("app/food/init", r -> foodGroups());
        s.get("app/food/get", r -> foodsOf(r.need("foodTypeCode")));
        s.post("app/food/save", this::saveFoods);
        s.get("app/food/recommend/{userid}", r -> recommend(r.need("userid")));
        s.get("common/newVersion", r -> version());
        s.get("appVersion/getNewVersion", r -> version());
        s.get("download/{name}", r -> {
            byte[] file = files.get("download/" + r.need("name"));
            if (file == null) return new StubServer.Raw(404, "text/plain; charset=utf-8", "文件不存在".getBytes("UTF-8"));
            return new StubServer.Raw("application/vnd.android.package-archive", file);
        });
        s.post("common/deviceNo", r -> {
            JsonObject d = new JsonObject();
            for (String k : new String[]{"deviceType", "deviceNo", "platSource", "version"}) d.addProperty(k, r.param(k));
            devices.put(r.need("deviceNo"), d);
            return null;
        });
    }

    String url(String path) {
        if (path == null || path.startsWith("http")) return path;
        return "http://127.0.0.1:" + s.port() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---- articles ----

    List<JsonObject> articles() throws IOException {
        if (articles == null) {
            articles = new ArrayList<>();
            for (JsonElement e : s.readData("articles.json").getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                a.addProperty("updateDate", parseTime(str(a, "updateDate")));
                for (String k : new String[]{"picsmall", "picture", "typeIcon", "audioAddress"}) {
                    if (str(a, k) != null) a.addProperty(k, url(str(a, k)));
                }
                articles.add(a);
            }
            articles.sort(Records.NEWEST_BY_UPDATE);
        }
        return articles;
    }

    JsonObject article(String pid) throws IOException {
        for (JsonObject a : articles()) {
            if (pid.equals(str(a, "pid"))) return a;
        }
        // Knowledge articles (pids K...) open on the same article page.
        for (JsonObject a : known()) {
            if (pid.equals(str(a, "pid"))) return a;
        }
        throw new Fail("文章不存在");
    }

    /**
     * The newest 60-second audio first, then the other articles grouped by type (the type with the
     * newest article first), newest first within a type: the feed shows a type header per group.
     */
    private JsonArray homeArticles() throws IOException {
        JsonArray out = new JsonArray();
        JsonObject audio = null;
        Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
        for (JsonObject a : articles()) {
            if (AUDIO_TYPE.equals(str(a, "typePid"))) {
                if (audio == null) audio = a;
                continue;
            }
            if (!byType.containsKey(str(a, "typePid"))) byType.put(str(a, "typePid"), new ArrayList<JsonObject>());
            byType.get(str(a, "typePid")).add(a);
        }
        if (audio != null) out.add(audio);
        for (List<JsonObject> group : byType.values()) {
            for (JsonObject a : group) out.add(a);
        }
        return out;
    }

    private JsonArray articlesByType(Req r) throws IOException {
        String type = r.need("typeId");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (type.equals(str(a, "typePid"))) of.add(a);
        }
        return arr(page(of, r.intParam("offest", 0), r.intParam("pagesize", 20)));
    }

    // ---- knowledge ----

    List<JsonObject> known() throws IOException {
        if (known == null) {
            known = new ArrayList<>();
            for (JsonElement e : s.readData("known.json").getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                a.addProperty("updateDate", parseTime(str(a, "updateDate")));
                for (String k : new String[]{"picsmall", "picrotation"}) {
                    if (str(a, k) != null) a.addProperty(k, url(str(a, k)));
                }
                known.add(a);
            }
            known.sort(Records.NEWEST_BY_UPDATE);
        }
        return known;
    }

    private JsonArray knownRotation() throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject a : known()) {
            if (intOf(a, "isRotation", 0) == 1) out.add(a);
        }
        return out;
    }

    private JsonArray knownList(Req r, String typeCode) throws IOException {
        String word = r.param("keyWord");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject a : known()) {
            if (typeCode != null && !typeCode.equals(str(a, "articleTypeCode"))) continue;
            if (word != null && !word.isEmpty() && !(str(a, "articleTitle") + " " + str(a, "summary")).contains(word)) continue;
            of.add(a);
        }
        return arr(page(of, r.intParam("pageNum", 0), r.intParam("pageSize", 20)));
    }

    private static Set<String> setOf(Map<String, Set<String>> m, String key) {
        Set<String> v = m.get(key);
        if (v == null) m.put(key, v = new HashSet<>());
        return v;
    }

    private JsonArray collected(Req r) throws IOException {
        String userid = r.need("userid");
        s.accounts.user(userid);
        Set<String> mine = setOf(collects, userid);
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject a : known()) {
            if (mine.contains(str(a, "pid"))) of.add(a);
        }
        return arr(page(of, r.intParam("pageNum", 0), r.intParam("pageSize", 20)));
    }

    private Object uncollect(Req r) {
        if (!setOf(collects, r.need("userid")).remove(r.need("artid"))) throw new Fail("未收藏该文章");
        return null;
    }

    private JsonArray commentList(Req r) {
        String artid = r.need("artid");
        String userid = r.param("userid");
        JsonArray out = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (!artid.equals(str(c, "articlePid"))) continue;
            // With a userid the list is that user's own comments (the app shows them as the user's).
            if (userid != null && !userid.equals(str(c, "userid"))) continue;
            JsonObject o = c.deepCopy();
            Set<String> who = setOf(agrees, str(c, "pid"));
            o.addProperty("agreeCount", who.size());
            if (userid != null && who.contains(userid)) o.addProperty("isagree", 1);
            JsonObject u = s.accounts.users.get(str(c, "userid"));
            if (u != null) {
                o.addProperty("nickName", str(u, "nickName"));
                o.addProperty("headPath", str(u, "headPath"));
            }
            out.add(o);
        }
        return out;
    }

    /** A user's comments with the article title and like count, newest first. */
    List<JsonObject> commentsBy(String userid) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (!userid.equals(str(c, "userid"))) continue;
            JsonObject o = c.deepCopy();
            o.addProperty("agreeCount", setOf(agrees, str(c, "pid")).size());
            for (JsonObject a : known()) {
                if (str(a, "pid").equals(str(c, "articlePid"))) o.addProperty("articleTitle", str(a, "articleTitle"));
            }
            out.add(o);
        }
        return out;
    }

    private Object addComment(Req r) {
        JsonObject b = r.obj();
        s.accounts.user(str(b, "userid"));
        String text = str(b, "comments");
        if (text == null || text.trim().isEmpty()) throw new Fail("请填写评论内容");
        if (str(b, "articlePid") == null) throw new Fail("缺少参数articlePid");
        JsonObject c = new JsonObject();
        c.addProperty("pid", s.newId("K"));
        c.addProperty("userid", str(b, "userid"));
        c.addProperty("articlePid", str(b, "articlePid"));
        c.addProperty("comments", text);
        c.addProperty("createDate", System.currentTimeMillis());
        comments.add(c);
        return c;
    }

    private JsonObject comment(String pid) {
        for (JsonObject c : comments) {
            if (pid.equals(str(c, "pid"))) return c;
        }
        throw new Fail("评论不存在");
    }

    private Object agree(Req r) {
        String pid = str(comment(r.need("commentPid")), "pid");
        if (!setOf(agrees, pid).add(r.need("userid"))) throw new Fail("已经点过赞了");
        return null;
    }

    private Object disagree(Req r) {
        String pid = str(comment(r.need("commentid")), "pid");
        if (!setOf(agrees, pid).remove(r.need("userid"))) throw new Fail("还没有点赞");
        return null;
    }

    private Object deleteComment(Req r) {
        JsonObject c = comment(r.need("commentid"));
        comments.remove(c);
        agrees.remove(str(c, "pid"));
        return null;
    }

    // ---- foods and diet ----

    private JsonArray foodGroups() throws IOException {
        if (foodGroups == null) {
            foodGroups = s.readData("foods.json").getAsJsonArray();
            for (JsonElement g : foodGroups) {
                JsonObject group = g.getAsJsonObject();
                for (JsonElement f : group.getAsJsonArray("foods")) {
                    JsonObject food = f.getAsJsonObject();
                    food.addProperty("foodTypeCode", str(group, "foodTypeCode"));
                    food.addProperty("foodTypeName", str(group, "foodTypeName"));
                }
            }
        }
        return foodGroups;
    }

    private JsonArray foodsOf(String code) throws IOException {
        for (JsonElement g : foodGroups()) {
            if (code.equals(str(g.getAsJsonObject(), "foodTypeCode"))) return g.getAsJsonObject().getAsJsonArray("foods");
        }
        throw new Fail("食物类型不存在");
    }

    /** Keeps the foods the user picked for a meal today; they replace that meal's suggestion. */
    private Object saveFoods(Req r) {
        JsonArray foods = r.array();
        if (foods.size() == 0) throw new Fail("没有食物");
        String today = day(System.currentTimeMillis());
        for (JsonElement e : foods) {
            JsonObject f = e.getAsJsonObject();
            String userid = str(f, "userid");
            s.accounts.user(userid);
            Map<String, Map<Integer, JsonArray>> byDay = dietPicks.get(userid);
            if (byDay == null) dietPicks.put(userid, byDay = new HashMap<>());
            Map<Integer, JsonArray> meals = byDay.get(today);
            if (meals == null) byDay.put(today, meals = new HashMap<>());
            meals.put(intOf(f, "meals", 0), new JsonArray());
        }
        for (JsonElement e : foods) {
            JsonObject f = e.getAsJsonObject();
            dietPicks.get(str(f, "userid")).get(today).get(intOf(f, "meals", 0)).add(f);
        }
        return null;
    }

    /** Daily exchange portions (90 kcal each) from the user's height, weight and activity. */
    private static double dailyPortions(JsonObject u) {
        Double h = num(u, "height");
        Double w = num(u, "weight");
        double height = h == null || h < 60 ? 165 : h;
        double standard = height - 105;
        int[] perKg = {20, 25, 30, 35, 40};
        int intensity = Math.max(0, Math.min(4, intOf(u, "intensity", 1)));
        double kcalPerKg = perKg[intensity];
        if (w != null && w > 0) {
            double bmi = w / (height / 100 * height / 100);
            if (bmi >= 24) kcalPerKg -= 5;
            if (bmi < 18.5) kcalPerKg += 5;
        }
        double kcal = Math.max(1200, Math.min(3000, standard * kcalPerKg));
        return kcal / 90;
    }

    JsonArray recommend(String userid) throws IOException {
        JsonObject u = s.accounts.userDoc(userid);
        double units = dailyPortions(u);
        double dyrd = Math.max(3, Math.round(units * 0.15));
        double[] daily = {units - (1 + 2 + 1 + dyrd + 2), 1, 2, 1, dyrd, 2};
        String today = day(System.currentTimeMillis());
        Map<Integer, JsonArray> picks = dietPicks.containsKey(userid) ? dietPicks.get(userid).get(today) : null;
        int seed = Math.abs((userid + today).hashCode());
        JsonArray out = new JsonArray();
        String[] names = {"早餐", "午餐", "加餐", "晚餐"};
        for (int meal = 0; meal < 4; meal++) {
            JsonObject bld = new JsonObject();
            bld.addProperty("name", names[meal]);
            double total = 0;
            for (int g = 0; g < GROUPS.length; g++) {
                double copies = Math.round(daily[g] * MEAL_SHARE[g][meal] * 2) / 2.0;
                JsonArray list = new JsonArray();
                if (copies > 0) {
                    JsonArray picked = pickedOf(picks, meal, GROUPS[g][0]);
                    if (picked.size() > 0) {
                        list = picked;
                    } else {
                        JsonArray foods = foodsOf(GROUPS[g][0]);
                        JsonObject f = foods.get((seed + meal * 7 + g) % foods.size()).getAsJsonObject().deepCopy();
                        f.addProperty("copies", (float) copies);
                        f.addProperty("meals", meal);
                        f.addProperty("userid", userid);
                        list.add(f);
                    }
                    total += copies;
                }
                bld.add(GROUPS[g][1], list);
            }
            bld.addProperty("count", (float) total);
            out.add(bld);
        }
        return out;
    }

    private static JsonArray pickedOf(Map<Integer, JsonArray> picks, int meal, String code) {
        JsonArray out = new JsonArray();
        if (picks == null || !picks.containsKey(meal)) return out;
        for (JsonElement e : picks.get(meal)) {
            if (code.equals(str(e.getAsJsonObject(), "foodTypeCode"))) out.add(e);
        }
        return out;
    }

    private JsonObject version() throws IOException {
        JsonObject v = s.readData("version.json").getAsJsonObject();
        for (JsonObject p : published) {
            if (intOf(p, "versionCode", 0) > intOf(v, "versionCode", 0)) v = p.deepCopy();
        }
        v.addProperty("filepathAndroid", url(str(v, "filepathAndroid")));
        return v;
    }

    void publishVersion(int versionCode, String versionName, String remark, byte[] apk) {
        withdrawVersion(versionCode);
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("remark", remark);
        v.addProperty("filepathAndroid", "download/app-" + versionName + ".apk");
        published.add(v);
        files.put(str(v, "filepathAndroid"), apk);
    }

    void withdrawVersion(int versionCode) {
        for (int i = published.size() - 1; i >= 0; i--) {
            if (intOf(published.get(i), "versionCode", 0) == versionCode) {
                files.remove(str(published.remove(i), "filepathAndroid"));
            }
        }
    }

    String device(String deviceNo) {
        return devices.containsKey(deviceNo) ? devices.get(deviceNo).toString() : null;
    }
}
