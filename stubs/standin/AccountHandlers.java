/*
 * Account handlers of the stand-in server (stands in for the mall's member service and the upload host): member
 * login, register, profile and password, uploads and the pictures at their paths. Members live in the collection
 * "members" with the password in the form the app sends it (the salted MD5 of BaseFragment.getEncodedPassWord).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import java.util.UUID;

public class AccountHandlers {

    /** The member whose account or phone is this, or null. */
    static JSONObject findMember(StandInServer s, String account) throws JSONException {
        JSONArray members = s.collection("members");
        for (int i = 0; account != null && !account.isEmpty() && i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (account.equals(member.optString("useraccount")) || account.equals(member.optString("phone"))) {
                return member;
            }
        }
        return null;
    }

    /**
     * A new member's service store, in the keys the app's UserStore reads (spid, spName, spNumber): the store whose
     * field is the value the request names, else 0 and "".
     */
    static JSONObject withStore(StandInServer s, JSONObject member, String field, String value) throws JSONException {
        JSONObject store = CartHandlers.find(s, "stores", field, value);
        return member.put("spid", store == null ? 0 : store.optInt("id")).put("spName", store == null ? "" : store.optString("servicename"))
                .put("spNumber", store == null ? "" : store.optString("no"));
    }

    /** The member as the app sees it: everything but the stored password. */
    static JSONObject view(JSONObject member) throws JSONException {
        JSONObject copy = new JSONObject(member.toString());
        copy.remove("password");
        copy.remove("cacheKey");
        return copy;
    }

    /**
     * loginMember(useraccount, password): the mall envelope with the member in "object" and a new session key in
     * "cacheKey" for a known account and its password; refused otherwise.
     */
    public static Object loginMember(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = findMember(s, p.get("useraccount"));
        if (member == null) {
            throw new StandInServer.Fail("账号不存在");
        }
        if (!member.optString("password").equals(p.get("password"))) {
            throw new StandInServer.Fail("密码错误");
        }
        String cacheKey = UUID.randomUUID().toString().replace("-", "");
        member.put("cacheKey", cacheKey);
        s.setMember(member.optString("useraccount"));
        return new JSONObject().put("state", "SUCCESS").put("message", "登录成功")
                .put("cacheKey", cacheKey).put("object", view(member));
    }

    /**
     * getSmsCode / getVoiceCode(phone): keeps a new six-digit code for the phone in "smsCodes" (what the text or
     * call would carry) and answers with the message the app shows.
     */
    public static Object sendCode(StandInServer s, Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StandInServer.Fail("请输入正确的手机号");
        }
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        // No text message or call goes out; the code is only stored, and lastCode reads it back
        // for addMember and bindWeChat.
        s.collection("smsCodes").put(new JSONObject().put("phone", phone).put("code", code));
        return "验证码已发送";
    }

    /**
     * /api/auth/captchImg: a picture of five characters, kept in "captchas" under a new session that its cookie
     * names.
     */
    public static Object captchaImage(StandInServer s, Map<String, String> p) throws JSONException, IOException {
        String letters = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        Random random = new Random();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        String session = s.newId();
        s.collection("captchas").put(new JSONObject().put("session", session).put("code", code.toString()));
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        graphics.drawString(code.toString(), 10, 30);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Image(png.toByteArray(), "captcha=" + session + "; Path=/");
    }

    /** getSmsCode(phone, code): the code must be the one of the picture this session was shown, then as sendCode. */
    public static Object sendSmsCode(StandInServer s, Map<String, String> p) throws JSONException {
        JSONArray captchas = s.collection("captchas");
        for (int i = 0; i < captchas.length(); i++) {
            JSONObject captcha = captchas.getJSONObject(i);
            if (captcha.optString("session").equals(s.cookie("captcha"))
                    && captcha.optString("code").equalsIgnoreCase(p.get("code"))) {
                captchas.remove(i);
                return sendCode(s, p);
            }
        }
        throw new StandInServer.Fail("图形验证码错误");
    }

    /** The last code sent to this phone, or null. */
    static String lastCode(StandInServer s, String phone) throws JSONException {
        JSONArray codes = s.collection("smsCodes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            if (codes.getJSONObject(i).optString("phone").equals(phone)) {
                return codes.getJSONObject(i).optString("code");
            }
        }
        return null;
    }

    /**
     * addMember(phone, smsCode, password, refereeCode, spNo): a new member whose account is the phone, once the
     * code matches the last one sent to it and the phone is not yet registered.
     */
    public static Object addMember(StandInServer s, Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        String code = lastCode(s, phone);
        if (code == null || !code.equals(p.get("smsCode"))) {
            throw new StandInServer.Fail("验证码错误");
        }
        if (findMember(s, phone) != null) {
            throw new StandInServer.Fail("该手机号已注册");
        }
        String referee = p.get("refereeCode");
        if (referee != null && !referee.isEmpty()) {
            boolean known = false;
            JSONArray members = s.collection("members");
            for (int i = 0; i < members.length(); i++) {
                known |= referee.equals(members.getJSONObject(i).optString("myRecommend"));
            }
            if (!known) {
                throw new StandInServer.Fail("推荐码不存在");
            }
        }
        String id = s.newId();
        JSONObject member = new JSONObject().put("id", "k" + id).put("useraccount", phone).put("phone", phone)
                .put("password", p.get("password")).put("realname", "").put("sex", "").put("uImg", "")
                .put("myRecommend", "K" + id).put("refereeCode", referee == null ? "" : referee)
                .put("spNo", p.get("spNo") == null ? "" : p.get("spNo")).put("hxAccount", "m" + phone).put("hxPassword", "hx" + UUID.randomUUID().toString().substring(0, 8))
                .put("grade", new JSONObject().put("gradeName", "普通会员"));
        s.collection("members").put(withStore(s, member, "no", p.get("spNo")));
        return view(member);
    }

    /** getMember(username): the member. */
    public static Object getMember(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = findMember(s, s.member(p));
        if (member == null) {
            throw new StandInServer.Fail("会员不存在");
        }
        return view(member);
    }

    /**
     * updateMember(useraccount, realname, sex, birthday, email, uImg, ...): stores the profile fields sent; a birthday
     * sent as a day (yyyy/MM/dd) is kept as the member service keeps dates, yyyy-MM-dd HH:mm:ss.
     */
    public static Object updateMember(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = findMember(s, s.member(p));
        if (member == null) {
            throw new StandInServer.Fail("会员不存在");
        }
        for (String field : new String[]{"realname", "sex", "birthday", "email", "uImg", "idcard", "address", "age"}) {
            if (p.containsKey(field)) {
                member.put(field, p.get(field));
            }
        }
        String birthday = p.get("birthday");
        if (birthday != null && birthday.matches("\\d{4}[/-]\\d{2}[/-]\\d{2}")) {
            member.put("birthday", birthday.replace('/', '-') + " 00:00:00");
        }
        return view(member);
    }

    /** updateMemberPassword(useraccount, oldPassword, newPassword), both encoded: the old one must match. */
    public static Object updatePassword(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = findMember(s, s.member(p));
        if (member == null) {
            throw new StandInServer.Fail("会员不存在");
        }
        if (!member.optString("password").equals(p.get("oldPassword"))) {
            throw new StandInServer.Fail("原密码错误");
        }
        String password = p.get("newPassword");
        if (password == null || password.isEmpty()) {
            throw new StandInServer.Fail("请输入新密码");
        }
        member.put("password", password);
        return "修改成功";
    }

    /**
     * fileUpLoad?bucketName=... (multipart): keeps the upload with its file (base64 in "file") and answers its
     * "saveurl", a full address on the app's image host, as the screens load it.
     */
    public static Object upload(StandInServer s, Map<String, String> p) throws JSONException {
        String bucket = p.get("bucketName") == null ? "files" : p.get("bucketName");
        String url = "http://upimg.example/" + bucket + "/k" + s.newId() + ".png";
        String body = new String(s.body(), StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n") + 4;
        int end = body.lastIndexOf("\r\n--");
        String file = start < 4 || end < start ? "" : Base64.getEncoder().encodeToString(Arrays.copyOfRange(s.body(), start, end));
        s.collection("uploads").put(new JSONObject().put("bucketName", bucket).put("saveurl", url).put("file", file));
        return new JSONObject().put("saveurl", url);
    }

    /**
     * A picture's path ("path", maybe with a size suffix such as @!350): the uploaded file saved at it, else a plain
     * grey square.
     */
    public static Object picture(StandInServer s, Map<String, String> p) throws JSONException, IOException {
        String path = p.get("path").replaceAll("@!\\d+$", "");
        JSONArray uploads = s.collection("uploads");
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject upload = uploads.getJSONObject(i);
            if (URI.create(upload.optString("saveurl")).getPath().equals(path) && !upload.optString("file").isEmpty()) {
                return new StandInServer.Image(Base64.getDecoder().decode(upload.getString("file")), null);
            }
        }
        return square(60, Color.LIGHT_GRAY);
    }

    /** A PNG of one square in one colour. */
    static StandInServer.Image square(int size, Color color) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Image(png.toByteArray(), null);
    }

    /**
     * findCustomerInfo(hxAccount): the people behind one chat account or a comma-separated list of them (the
     * conversation list asks for all its peers at once), from "customers" (service staff, shops) and the members.
     */
    public static Object customerInfo(StandInServer s, Map<String, String> p) throws JSONException {
        JSONArray result = new JSONArray();
        String accounts = p.get("hxAccount") == null ? "" : p.get("hxAccount");
        for (String account : accounts.split(",")) {
            if (account.trim().isEmpty()) {
                continue;
            }
            JSONArray customers = s.collection("customers");
            boolean found = false;
            for (int i = 0; i < customers.length() && !found; i++) {
                if (account.trim().equals(customers.getJSONObject(i).optString("hxAccount"))) {
                    result.put(customers.getJSONObject(i));
                    found = true;
                }
            }
            JSONArray members = s.collection("members");
            for (int i = 0; i < members.length() && !found; i++) {
                JSONObject member = members.getJSONObject(i);
                if (account.trim().equals(member.optString("hxAccount"))) {
                    result.put(new JSONObject().put("hxAccount", account.trim()).put("realName", member.optString("realname"))
                            .put("nickname", member.optString("realname")).put("avatar", member.optString("uImg")));
                    found = true;
                }
            }
        }
        return result;
    }

    /**
     * bindWeChat(weChatAccount, weChatName, weChatImg, phone, smsCode, agencyId): once the code matches the last one
     * sent to the phone, binds the WeChat account to the phone's member (a new member when the phone is not yet
     * registered) and logs it in: the login answer, with the member in "object" and a session key in "cacheKey".
     */
    public static Object bindWeChat(StandInServer s, Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        String code = lastCode(s, phone);
        if (code == null || !code.equals(p.get("smsCode"))) {
            throw new StandInServer.Fail("验证码错误");
        }
        String weChat = p.get("weChatAccount");
        if (weChat == null || weChat.isEmpty()) {
            throw new StandInServer.Fail("微信账号不能为空");
        }
        JSONObject member = findMember(s, phone);
        if (member == null) {
            String id = s.newId();
            member = new JSONObject().put("id", "k" + id).put("useraccount", phone).put("phone", phone)
                    .put("password", "").put("realname", p.get("weChatName") == null ? "" : p.get("weChatName"))
                    .put("sex", "").put("myRecommend", "K" + id).put("hxAccount", "m" + phone)
                    .put("hxPassword", "hx" + UUID.randomUUID().toString().substring(0, 8))
                    .put("grade", new JSONObject().put("gradeName", "普通会员"));
            s.collection("members").put(withStore(s, member, "id", p.get("agencyId")));
        }
        member.put("weChatAccount", weChat);
        if (p.get("weChatImg") != null && !p.get("weChatImg").isEmpty()) {
            member.put("uImg", p.get("weChatImg"));
        }
        String cacheKey = UUID.randomUUID().toString().replace("-", "");
        member.put("cacheKey", cacheKey);
        s.setMember(member.optString("useraccount"));
        return new JSONObject().put("state", "SUCCESS").put("message", "绑定成功")
                .put("cacheKey", cacheKey).put("object", view(member));
    }
}
