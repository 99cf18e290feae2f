// Stand-in for the app's REST server: the H5 pages under redirect/*, a short audio clip and placeholder pictures.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubs.server.StubServer.Raw;
import static stubs.server.StubServer.Req;
import static stubs.server.StubServer.str;

/**
 * Plain pages. The topic page calls the JS bridge android.onWebviewClicked(tag, json) for "login"
 * and "shareTopic" and defines winReload(); pages read "userid#token" from
 * android.passInfo2Webview() when the bridge is there.
 */
class Pages {

    private final StubServer s;

    Pages(StubServer s) {
        this.s = s;
    }

    void routes() {
        s.get("redirect/article", r -> article(r, false));
        s.get("redirect/sharticle", r -> article(r, true));
        s.get("redirect/topic", r -> topics());
        s.get("redirect/topicshare", this::topic);
        s.get("redirect/glycemicIndex", r -> glycemicIndex());
        s.get("redirect/riskAssessmentOne", r -> risk());
        s.get("redirect/commentlist", this::commentList);
        s.get("redirect/dietShare", this::dietShare);
        s.get("redirect/shareglu", this::shareGlu);
        s.get("audio/{name}", r -> new Raw("audio/wav", wav(1)));
        s.get("img/{path*}", r -> new Raw("image/png", png(r.need("path"))));
    }

    private static String esc(String t) {
        if (t == null) return "";
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px}li{margin:8px 0}.muted{color:#999}</style></head><body>"
                + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Raw fail(String msg) {
        return html("提示", "<p id=\"error\">" + esc(msg) + "</p>");
    }

    private Object article(Req r, boolean share) throws IOException {
        String pid = r.param("pid");
        JsonObject a;
        try {
            a = s.catalogue.article(pid == null ? "" : pid);
        } catch (StubServer.Fail f) {
            return fail(f.getMessage());
        }
        if (!share) a.addProperty("clickCount", StubServer.intOf(a, "clickCount", 0) + 1);
        StringBuilder b = new StringBuilder();
        b.append("<h2 id=\"title\">").append(esc(str(a, "articleTitle"))).append("</h2>");
        b.append("<p class=\"muted\">").append(esc(str(a, "typeName"))).append(" · 阅读 ").append(str(a, "clickCount")).append("</p>");
        if (str(a, "audioAddress") != null) {
            b.append("<audio controls src=\"").append(esc(str(a, "audioAddress"))).append("\"></audio>");
        }
        b.append("<p>").append(esc(str(a, "content") == null ? str(a, "summary") : str(a, "content"))).append("</p>");
        if (share) b.append("<p class=\"muted\">打开App查看更多文章</p>");
        return html(str(a, "articleTitle"), b.toString());
    }

    private JsonArray topicData() throws IOException {
        return s.readData("topics.json").getAsJsonArray();
    }

    private Object topics() throws IOException {
        StringBuilder b = new StringBuilder();
        b.append("<h2>话题</h2><p id=\"who\" class=\"muted\"></p>");
        b.append("<button id=\"login\" onclick=\"android.onWebviewClicked('login','')\">登录</button><ul>");
        for (JsonElement e : topicData()) {
            JsonObject t = e.getAsJsonObject();
            JsonObject share = new JsonObject();
            share.addProperty("pid", str(t, "pid"));
            share.addProperty("title", str(t, "title"));
            share.addProperty("picture", s.catalogue.url(str(t, "picture")));
            b.append("<li><a id=\"topic-").append(esc(str(t, "pid"))).append("\" href=\"topicshare?topicid=")
                    .append(esc(str(t, "pid"))).append("\">").append(esc(str(t, "title"))).append("</a> ")
                    .append("<button onclick='android.onWebviewClicked(\"shareTopic\",")
                    .append(esc(StubServer.GSON.toJson(share.toString()))).append(")'>分享</button></li>");
        }
        b.append("</ul><script>");
        b.append("function winReload(){var info=(window.android&&android.passInfo2Webview)?android.passInfo2Webview():'';");
        b.append("document.getElementById('who').textContent=info?('用户 '+info.split('#')[0]):'未登录';");
        b.append("document.getElementById('login').style.display=info?'none':'';}");
        b.append("winReload();</script>");
        return html("话题", b.toString());
    }

    private Object topic(Req r) throws IOException {
        String id = r.param("topicid");
        for (JsonElement e : topicData()) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "pid").equals(id)) {
                return html(str(t, "title"), "<h2 id=\"title\">" + esc(str(t, "title")) + "</h2><p>" + esc(str(t, "content")) + "</p>");
            }
        }
        return fail("话题不存在");
    }

    private Object glycemicIndex() throws IOException {
        StringBuilder b = new StringBuilder("<h2>食物升糖指数</h2><table border=\"1\" cellspacing=\"0\"><tr><th>食物</th><th>GI</th><th></th></tr>");
        for (JsonElement g : s.readData("foods.json").getAsJsonArray()) {
            for (JsonElement f : g.getAsJsonObject().getAsJsonArray("foods")) {
                JsonObject food = f.getAsJsonObject();
                Double gi = StubServer.num(food, "gi");
                if (gi == null) continue;
                String grade = gi <= 55 ? "低" : gi <= 70 ? "中" : "高";
                b.append("<tr><td>").append(esc(str(food, "foodName"))).append("</td><td>").append(gi.intValue())
                        .append("</td><td>").append(grade).append("</td></tr>");
            }
        }
        return html("食物升糖指数", b.append("</table>").toString());
    }

    private Object risk() {
        String body = "<h2>糖尿病风险评估</h2><form onsubmit=\"return score()\">"
                + "<p>年龄 <input id=\"age\" type=\"number\" value=\"40\"></p>"
                + "<p>腰围(cm) <input id=\"waist\" type=\"number\" value=\"85\"></p>"
                + "<p><label><input id=\"family\" type=\"checkbox\">直系亲属有糖尿病</label></p>"
                + "<p><label><input id=\"bp\" type=\"checkbox\">高血压</label></p>"
                + "<button type=\"submit\">评估</button></form><p id=\"result\"></p>"
                + "<script>function score(){var p=0,a=+document.getElementById('age').value,w=+document.getElementById('waist').value;"
                + "p+=a>=65?13:a>=55?9:a>=45?6:a>=35?3:0;p+=w>=95?10:w>=90?8:w>=85?5:w>=80?3:0;"
                + "if(document.getElementById('family').checked)p+=6;if(document.getElementById('bp').checked)p+=5;"
                + "document.getElementById('result').textContent='得分 '+p+(p>=25?'，风险较高，建议就医检查':'，风险较低');return false;}</script>";
        return html("风险评估", body);
    }

    private Object commentList(Req r) throws IOException {
        String userid = r.param("userid");
        String owner = s.accounts.userByToken.get(r.param("token"));
        if (userid == null || !userid.equals(owner)) return fail("请先登录");
        StringBuilder b = new StringBuilder("<h2>我的评论</h2><ul id=\"comments\">");
        int n = 0;
        for (JsonObject c : s.catalogue.commentsBy(userid)) {
            b.append("<li>").append(esc(str(c, "articleTitle"))).append("：").append(esc(str(c, "comments")))
                    .append(" <span class=\"muted\">赞 ").append(str(c, "agreeCount")).append("</span></li>");
            n++;
        }
        if (n == 0) b.append("<li class=\"muted\">还没有评论</li>");
        return html("我的评论", b.append("</ul>").toString());
    }

    private Object dietShare(Req r) throws IOException {
        int meals = r.intParam("meals", 1);
        String userid = r.param("userid");
        if (userid == null || !s.accounts.users.containsKey(userid) || meals < 1 || meals > 4) return fail("没有找到该食谱");
        JsonObject meal = s.catalogue.recommend(userid).get(meals - 1).getAsJsonObject();
        StringBuilder b = new StringBuilder("<h2>").append(esc(str(meal, "name"))).append("</h2><ul>");
        for (java.util.Map.Entry<String, JsonElement> list : meal.entrySet()) {
            if (!list.getValue().isJsonArray()) continue;
            for (JsonElement f : list.getValue().getAsJsonArray()) {
                JsonObject food = f.getAsJsonObject();
                b.append("<li>").append(esc(str(food, "foodName"))).append(" ").append(str(food, "copies")).append("份</li>");
            }
        }
        return html("我的食谱", b.append("</ul>").toString());
    }

    private Object shareGlu(Req r) {
        String value = r.param("bloodGlucose");
        String code = r.param("levelCode");
        String[] levels = {"太低", "偏低", "正常", "偏高", "太高"};
        String level = "";
        for (int i = 0; i < levels.length; i++) {
            if (code != null && code.contains("00" + (i + 1))) level = levels[i];
        }
        return html("我的血糖", "<h2>我的血糖</h2><p id=\"value\">" + esc(value) + " mmol/L</p><p id=\"level\">" + level + "</p>");
    }

    /** A short 440 Hz tone, 8 kHz mono 8-bit PCM. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    /** An 8×8 PNG in a colour taken from the path, so different pictures look different. */
    static byte[] png(String path) throws IOException {
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be(ihdr, 8);
        be(ihdr, 8);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw.toByteArray());
        z.close();
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        be(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        be(out, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
