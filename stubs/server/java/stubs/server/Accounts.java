// Stand-in for the app's REST server: SMS codes, sign-in, tokens and one user document per userid.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.Req;
import static stubs.server.StubServer.num;
import static stubs.server.StubServer.str;

/**
 * The user document carries the User fields (userid, mobile, nickName, sex, age, height, weight,
 * diabetesType, intensity, headPath, province, city, district, bldGluList, hba1cList) and the
 * legacy UserInfo shape (diaArchive with its four sections, rates and colour ranges, myWealths,
 * myActivities).
 */
class Accounts {

    /** A login reply: data plus the envelope token. */
    static class Login {
        final JsonObject data;
        final String token;

        Login(JsonObject data, String token) {
            this.data = data;
            this.token = token;
        }
    }

    private static final String[] USER_FIELDS = {"nickName", "sex", "age", "height", "weight", "diabetesType",
            "intensity", "province", "city", "district"};
    private static final String[][] BASIC_MIRROR = {{"nickName", "name"}, {"sex", "sex"}, {"age", "age"},
            {"height", "height"}, {"weight", "weight"}, {"intensity", "intensity"}, {"province", "province"},
            {"city", "city"}, {"district", "district"}, {"headPath", "headPath"}};
    /**
     * The User's diabetesType code (1 type 1, 2 type 2, 3 gestational, 4 pre-diabetes; 0 none, -1
     * unknown) at each index of the health document's diabeticType list (type 1, type 2,
     * gestational, special type, pre-diabetes); 0 where the User has no code for it.
     */
    private static final int[] TYPE_OF_ARCHIVE_INDEX = {1, 2, 3, 0, 4};
    private static final String[] BASIC_RATE = {"name", "sex", "age", "height", "weight", "waistCircle", "intensity", "province"};
    private static final String[] DISEASE_RATE = {"diabeticType", "diagnosisDate", "allergyDrug", "causeSymp", "neopathy", "medicalHis"};
    private static final String[] FAMILY_RATE = {"diabetes", "sbp", "cbs", "hld", "chd", "copd"};
    private static final String[] HABIT_RATE = {"dietHabit", "smoking", "drinking", "sportFreq", "sleepQuality", "sleepDuration",
            "breakfastTime", "lunchTime", "dinnerTime"};

    private final StubServer s;
    private final Random random = new Random();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> userByMobile = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> userByToken = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    /** Users whose first-login profile has been saved. */
    private final Set<String> profiled = new HashSet<>();

    Accounts(StubServer s) {
        this.s = s;
    }

    void routes() {
        s.get("common/verifycode", r -> issueCode(r.need("mobile")));
        s.get("user/verify/code/{mobile}", r -> issueCode(r.need("mobile")));
        s.post("common/loginOrRegister", this::loginOrRegister);
        s.post("user/register", this::register);
        s.post("healthcare/login", this::passwordLogin);
        s.post("getback/pwd", this::resetPassword);
        s.post("app/update/pwd", this::changePassword);
        s.post("app/user/bind/new/mobile", this::bindMobile);
        s.post("app/user/hasNickname", this::hasNickname);
        s.post("common/addUserInfo", r -> {
            JsonObject u = updateUser(r.obj());
            profiled.add(str(u, "userid"));
            return u;
        });
        s.post("app/user/update", r -> updateUser(r.obj()));
        s.post("app/user/uploadHeadpath", this::uploadAvatar);
        s.get("app/myinfo/user/{userid}", r -> userDoc(r.need("userid")));
        s.post("app/diabetic/archive/add", r -> saveArchive(r.obj()));
        s.post("app/diabetic/basicInfo/add", this::basicInfo);
        s.get("upload/head/{userid}", this::avatar);
    }

    // ---- codes and sign-in ----

    private JsonObject issueCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        JsonObject d = new JsonObject();
        d.addProperty("verifyCode", code);
        return d;
    }

    String smsCode(String mobile) {
        synchronized (s) {
            return codes.get(mobile);
        }
    }

    private void checkCode(String mobile, String code) {
        String issued = codes.get(mobile);
        if (issued == null || !issued.equals(code)) throw new Fail("验证码错误");
        codes.remove(mobile);
    }

    /** RegisterRequest is read by any of its likely field names. */
    private static String pick(JsonObject o, String... names) {
        for (String n : names) {
            String v = str(o, n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private Login loginOrRegister(Req r) {
        String mobile = r.need("mobile");
        checkCode(mobile, r.need("verifycode"));
        JsonObject user = userByMobile.containsKey(mobile) ? users.get(userByMobile.get(mobile)) : createUser(mobile);
        return login(user);
    }

    /** The profile wizard opens (linkPageOpen 1) until the user's profile has been saved (common/addUserInfo). */
    private Login login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        userByToken.put(token, str(user, "userid"));
        JsonObject d = new JsonObject();
        d.add("user", userDoc(str(user, "userid")));
        d.addProperty("linkPageOpen", profiled.contains(str(user, "userid")) ? 0 : 1);
        return new Login(d, token);
    }

    private JsonObject register(Req r) {
        JsonObject b = r.obj();
        String mobile = pick(b, "mobile");
        String pwd = pick(b, "password", "pwd");
        if (mobile == null || pwd == null) throw new Fail("请填写手机号和密码");
        if (passwords.containsKey(mobile)) throw new Fail("该手机号已注册");
        checkCode(mobile, pick(b, "verifyCode", "verifycode", "code"));
        if (!userByMobile.containsKey(mobile)) createUser(mobile);
        passwords.put(mobile, pwd);
        return null;
    }

    private Login passwordLogin(Req r) {
        JsonObject b = r.obj();
        String mobile = pick(b, "mobile");
        String pwd = pick(b, "password", "pwd");
        if (mobile == null || pwd == null || !pwd.equals(passwords.get(mobile))) throw new Fail("手机号或密码错误");
        return login(users.get(userByMobile.get(mobile)));
    }

    private JsonObject resetPassword(Req r) {
        JsonObject b = r.obj();
        String mobile = pick(b, "mobile");
        String pwd = pick(b, "newPassword", "newPwd", "password");
        if (mobile == null || !userByMobile.containsKey(mobile)) throw new Fail("该手机号未注册");
        if (pwd == null) throw new Fail("请填写新密码");
        checkCode(mobile, pick(b, "verifyCode", "verifycode", "code"));
        passwords.put(mobile, pwd);
        return null;
    }

    private JsonObject changePassword(Req r) {
        JsonObject user = user(r.need("userid"));
        String mobile = str(user, "mobile");
        if (!mobile.equals(r.param("mobile"))) throw new Fail("手机号与账号不符");
        // The app checks the old password itself and sends the new one twice (newPassword, password).
        if (!r.need("newPassword").equals(r.param("password"))) throw new Fail("两次输入的密码不一致");
        passwords.put(mobile, r.need("newPassword"));
        return null;
    }

    private JsonObject bindMobile(Req r) {
        JsonObject user = user(r.need("userid"));
        String mobile = r.need("mobile");
        if (userByMobile.containsKey(mobile)) throw new Fail("该手机号已被绑定");
        checkCode(mobile, r.need("verifyCode"));
        String old = str(user, "mobile");
        userByMobile.remove(old);
        userByMobile.put(mobile, str(user, "userid"));
        if (passwords.containsKey(old)) passwords.put(mobile, passwords.remove(old));
        user.addProperty("mobile", mobile);
        return null;
    }

    // ---- the user document ----

    private JsonObject createUser(String mobile) {
        String userid = s.newId("");
        JsonObject u = new JsonObject();
        u.addProperty("userid", userid);
        u.addProperty("mobile", mobile);
        u.addProperty("diabetesType", -1);
        JsonObject archive = new JsonObject();
        archive.addProperty("userid", userid);
        u.add("diaArchive", archive);
        // The archive comes with its basic info section from the start; its height stays empty.
        archive.add("diaBasicInfo", section(u, "basic"));
        u.add("myActivities", new JsonArray());
        users.put(userid, u);
        userByMobile.put(mobile, userid);
        s.care.welcome(userid);
        refresh(u);
        return u;
    }

    JsonObject user(String userid) {
        JsonObject u = userid == null ? null : users.get(userid);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** The stored document with its computed parts (ranges, rates, points) brought up to date. */
    JsonObject userDoc(String userid) {
        JsonObject u = user(userid);
        refresh(u);
        return u;
    }

    private void refresh(JsonObject u) {
        Integer type = num(u, "diabetesType") == null ? null : num(u, "diabetesType").intValue();
        JsonArray glu = Ranges.glucose(type);
        JsonArray hba1c = Ranges.hba1c();
        u.add("bldGluList", glu);
        u.add("hba1cList", hba1c);
        JsonObject a = u.getAsJsonObject("diaArchive");
        // The legacy screens read the archive's glucose levels with an "FPG" prefix (FPG003 = normal).
        JsonArray legacyGlu = Ranges.glucose(type);
        for (JsonElement e : legacyGlu) e.getAsJsonObject().addProperty("levelCode", "FPG" + str(e.getAsJsonObject(), "levelCode"));
        a.add("bldGluList", legacyGlu);
        a.add("hba1cList", hba1c);
        a.add("bldPressList", Ranges.pressure());
        a.add("heartRateList", Ranges.heartRate());
        a.add("bmiList", Ranges.bmi());
        a.addProperty("dbiRate", rate(a.getAsJsonObject("diaBasicInfo"), BASIC_RATE));
        a.addProperty("ddhRate", rate(a.getAsJsonObject("diaDiseaseHis"), DISEASE_RATE));
        a.addProperty("dfhRate", rate(a.getAsJsonObject("diaFamilyHis"), FAMILY_RATE));
        a.addProperty("dlhRate", rate(a.getAsJsonObject("diaLiftHabit"), HABIT_RATE));
        JsonArray wealth = new JsonArray();
        JsonObject w = new JsonObject();
        w.addProperty("amount", s.records.points(str(u, "userid")));
        wealth.add(w);
        u.add("myWealths", wealth);
    }

    private static int rate(JsonObject section, String[] fields) {
        if (section == null) return 0;
        int filled = 0;
        for (String f : fields) {
            String v = str(section, f);
            if (v != null && !v.isEmpty()) filled++;
        }
        return Math.round(filled * 100f / fields.length);
    }

    /**
     * addUserInfo and user/update: copies the User fields that were sent onto the document. The
     * headPath is the server's own, set by uploadHeadpath (the app sends back its local file path).
     */
    private JsonObject updateUser(JsonObject body) {
        JsonObject u = user(str(body, "userid"));
        for (String f : USER_FIELDS) {
            if (body.has(f) && !body.get(f).isJsonNull()) u.add(f, body.get(f));
        }
        JsonObject a = u.getAsJsonObject("diaArchive");
        JsonObject basic = a.has("diaBasicInfo") ? a.getAsJsonObject("diaBasicInfo") : section(u, "basic");
        for (String[] m : BASIC_MIRROR) {
            // The health document knows 4 intensities (0-3), the User 5.
            if ("intensity".equals(m[0]) && num(u, m[0]) != null && num(u, m[0]) > 3) continue;
            if (u.has(m[0]) && !u.get(m[0]).isJsonNull()) basic.add(m[1], u.get(m[0]));
        }
        a.add("diaBasicInfo", basic);
        if (u.has("diabetesType")) {
            JsonObject dis = a.has("diaDiseaseHis") ? a.getAsJsonObject("diaDiseaseHis") : section(u, "dis");
            int type = num(u, "diabetesType") == null ? -1 : num(u, "diabetesType").intValue();
            dis.remove("diabeticType");
            for (int i = 0; i < TYPE_OF_ARCHIVE_INDEX.length; i++) {
                if (type > 0 && TYPE_OF_ARCHIVE_INDEX[i] == type) dis.addProperty("diabeticType", i);
            }
            a.add("diaDiseaseHis", dis);
        }
        return userDoc(str(u, "userid"));
    }

    private JsonObject section(JsonObject u, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty("pid", s.newId(prefix));
        o.addProperty("userid", str(u, "userid"));
        o.addProperty("createDate", System.currentTimeMillis());
        o.addProperty("isdeleted", 0);
        return o;
    }

    /** Health document: replaces the sections sent and mirrors the basic info back to the User fields. */
    private JsonObject saveArchive(JsonObject body) {
        JsonObject u = user(str(body, "userid"));
        JsonObject a = u.getAsJsonObject("diaArchive");
        String[] keys = {"diaBasicInfo", "diaDiseaseHis", "diaFamilyHis", "diaLiftHabit"};
        for (String k : keys) {
            if (!body.has(k) || !body.get(k).isJsonObject()) continue;
            JsonObject old = a.has(k) ? a.getAsJsonObject(k) : section(u, k);
            JsonObject sent = body.getAsJsonObject(k);
            for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                if (!e.getValue().isJsonNull()) old.add(e.getKey(), e.getValue());
            }
            old.addProperty("userid", str(u, "userid"));
            old.addProperty("updateDate", System.currentTimeMillis());
            a.add(k, old);
        }
        if (a.has("diaBasicInfo")) {
            JsonObject basic = a.getAsJsonObject("diaBasicInfo");
            for (String[] m : BASIC_MIRROR) {
                if (basic.has(m[1]) && !basic.get(m[1]).isJsonNull()) u.add(m[0], basic.get(m[1]));
            }
        }
        Double index = a.has("diaDiseaseHis") ? num(a.getAsJsonObject("diaDiseaseHis"), "diabeticType") : null;
        if (index != null && index >= 0 && index < TYPE_OF_ARCHIVE_INDEX.length && TYPE_OF_ARCHIVE_INDEX[index.intValue()] > 0) {
            u.addProperty("diabetesType", TYPE_OF_ARCHIVE_INDEX[index.intValue()]);
        }
        s.records.archiveSaved(str(u, "userid"));
        return userDoc(str(u, "userid")).getAsJsonObject("diaArchive");
    }

    private JsonObject basicInfo(Req r) {
        JsonObject body = r.obj();
        JsonObject wrap = new JsonObject();
        wrap.addProperty("userid", str(body, "userid"));
        wrap.add("diaBasicInfo", body);
        return saveArchive(wrap);
    }

    private JsonObject hasNickname(Req r) {
        String name = r.need("nickName");
        boolean exists = false;
        for (JsonObject u : users.values()) {
            if (name.equals(str(u, "nickName"))) exists = true;
        }
        JsonObject d = new JsonObject();
        d.addProperty("exists", exists);
        return d;
    }

    /** Stores the image and points headPath at it. */
    private JsonObject uploadAvatar(Req r) {
        JsonObject u = user(r.need("userid"));
        String content = r.need("headContent");
        int comma = content.indexOf(',');
        if (content.startsWith("data:") && comma > 0) content = content.substring(comma + 1);
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        String userid = str(u, "userid");
        avatars.put(userid, img);
        u.addProperty("headPath", "http://127.0.0.1:" + s.port() + "/upload/head/" + userid + "?v=" + img.length);
        JsonObject d = new JsonObject();
        d.addProperty("headPath", str(u, "headPath"));
        return d;
    }

    private Object avatar(Req r) {
        byte[] img = avatars.get(r.need("userid"));
        if (img == null) throw new Fail("没有头像");
        return new StubServer.Raw("image/jpeg", img);
    }
}
