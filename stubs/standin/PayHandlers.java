/*
 * Pay handlers of the stand-in server (stands in for the pay host: the member wallet "钱袋子", its pay password,
 * bound bank cards, withdrawals and top-ups, and the outside payment providers' answers and web pages).
 * Wallets live in "wallets" (member, payaccount, balance, paypwd as the app sends it: PasswordTool's MD5),
 * cards in "bankCards", movements in "walletTrades", "walletRecharges" and "walletDeposits", SMS codes in
 * "paySmsCodes", WeChat H5 requests in "h5Pays". Paying marks the orders of "orders" paid (orderStatusId 2).
 * Nothing is paid without the member's pay password or the provider's own check (the SMS code on the bank
 * page, WeChat's confirmation of its request).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Here, card, quick-pay, instalment and WeChat payments never reach a bank or payment provider.
 * Every verification code is the fixed SMS_CODE and no message is sent. The provider pages are
 * served by these handlers themselves, and an order is marked paid as soon as these handlers
 * accept the code or the notice. Real providers send their own codes, host their own pages and
 * decide the outcome on their own systems.
 */
public class PayHandlers {

    /** The SMS code the stand-in "sends" (no phone here); a real bank sends a random one. */
    static final String SMS_CODE = "888888";

    // ---- identity and wallet -------------------------------------------------------------------------------

    /** The member of a pay call: the session key "sn" from the login, else the account named, else the last login. */
    static String account(StandInServer s, Map<String, String> p) throws JSONException {
        String sn = p.get("sn");
        if (sn != null && !sn.isEmpty()) {
            JSONArray members = s.collection("members");
            for (int i = 0; i < members.length(); i++) {
                if (sn.equals(members.getJSONObject(i).optString("cacheKey"))) {
                    return members.getJSONObject(i).optString("useraccount");
                }
            }
            throw new StandInServer.Fail("登录已失效，请重新登录");
        }
        for (String key : new String[]{"memberAccount", "memberid", "memberId", "useraccount"}) {
            String value = p.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        String account = s.member(new HashMap<String, String>());
        if (account.isEmpty()) {
            throw new StandInServer.Fail("请先登录");
        }
        return account;
    }

    static JSONObject wallet(StandInServer s, String account) throws JSONException {
        JSONArray wallets = s.collection("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            if (account.equals(wallets.getJSONObject(i).optString("member"))) {
                return wallets.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("钱袋子账户不存在");
    }

    static JSONObject wallet(StandInServer s, Map<String, String> p) throws JSONException {
        return wallet(s, account(s, p));
    }

    /** Refuses a pay password other than the wallet's (or a wallet that has none yet). */
    static void checkPassword(JSONObject wallet, String password) {
        if (wallet.optString("paypwd").isEmpty()) {
            throw new StandInServer.Fail("请先设置支付密码");
        }
        if (!wallet.optString("paypwd").equals(password)) {
            throw new StandInServer.Fail("支付密码错误");
        }
    }

    static double money(String text) {
        try {
            return Math.round(Double.parseDouble(text.replace(",", "")) * 100) / 100.0;
        } catch (NumberFormatException | NullPointerException e) {
            throw new StandInServer.Fail("金额有误");
        }
    }

    static void addBalance(JSONObject wallet, double amount) throws JSONException {
        wallet.put("balance", Math.round((wallet.optDouble("balance", 0) + amount) * 100) / 100.0);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static void trade(StandInServer s, String account, double amount, boolean income, String description) throws JSONException {
        s.collection("walletTrades").put(new JSONObject().put("id", "p" + s.newId()).put("member", account)
                .put("amount", amount).put("amountFlow", income ? "1" : "2").put("description", description)
                .put("datatime", now()));
    }

    /** The wallet as the pay login shows it (no password). */
    static JSONObject view(JSONObject wallet) throws JSONException {
        JSONObject copy = new JSONObject(wallet.toString());
        copy.remove("paypwd");
        return copy;
    }

    /** The databody slice of a list: "data" with pageindex/pagecount paging, newest first. */
    static JSONObject page(StandInServer s, String collection, String account, Map<String, String> p) throws JSONException {
        JSONArray all = s.collection(collection);
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (account.equals(all.getJSONObject(i).optString("member"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        int index = number(p.get("pageindex"), 1);
        int count = number(p.get("pagecount"), Math.max(1, mine.length()));
        JSONArray data = new JSONArray();
        for (int i = (index - 1) * count; i >= 0 && i < mine.length() && i < index * count; i++) {
            data.put(mine.get(i));
        }
        return new JSONObject().put("data", data).put("total", mine.length());
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    // ---- orders ----------------------------------------------------------------------------------------------

    /**
     * The amount due for orderNumberAndTypes ({"type":"number[,number]"}): the unpaid orders' payAmount; a wallet
     * top-up (type 8, no order) is whatever amount the member chose.
     */
    static double due(StandInServer s, String orderNumberAndTypes, double asked) throws JSONException {
        JSONObject orders = parseOrders(orderNumberAndTypes);
        double total = 0;
        for (Iterator<String> types = orders.keys(); types.hasNext(); ) {
            String type = types.next();
            if (type.equals("8")) {
                total += asked;
                continue;
            }
            for (String number : orders.optString(type).split(",")) {
                JSONObject order = order(s, number.trim());
                if (order.optInt("orderStatusId", 1) != 1) {
                    throw new StandInServer.Fail("订单" + number.trim() + "已支付");
                }
                total += order.optDouble("payAmount", 0);
            }
        }
        return Math.round(total * 100) / 100.0;
    }

    static JSONObject parseOrders(String orderNumberAndTypes) {
        try {
            JSONObject orders = new JSONObject(orderNumberAndTypes);
            if (orders.length() == 0) {
                throw new StandInServer.Fail("订单有误");
            }
            return orders;
        } catch (JSONException | NullPointerException e) {
            throw new StandInServer.Fail("订单有误");
        }
    }

    static JSONObject order(StandInServer s, String number) throws JSONException {
        JSONArray orders = s.collection("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (number.equals(order.optString("orderNumber")) || number.equals(order.optString("id"))) {
                return order;
            }
        }
        throw new StandInServer.Fail("订单" + number + "不存在");
    }

    /** Marks the orders paid by this pay type; a top-up (type 8) credits the wallet and records the recharge. */
    static void markPaid(StandInServer s, String account, String orderNumberAndTypes, double amount, String payType)
            throws JSONException {
        JSONObject orders = parseOrders(orderNumberAndTypes);
        for (Iterator<String> types = orders.keys(); types.hasNext(); ) {
            String type = types.next();
            if (type.equals("8")) {
                JSONObject wallet = wallet(s, account);
                addBalance(wallet, amount);
                s.collection("walletRecharges").put(new JSONObject().put("id", "p" + s.newId()).put("member", account)
                        .put("amount", amount).put("description", "余额充值（" + payType + "）").put("state", "成功")
                        .put("datatime", now()));
                trade(s, account, amount, true, "余额充值");
                continue;
            }
            for (String number : orders.optString(type).split(",")) {
                JSONObject order = order(s, number.trim());
                order.put("orderStatusId", 2).put("payType", payType).put("payTime", now());
            }
        }
    }

    // ---- wallet session and password ---------------------------------------------------------------------------

    /** /api/member/login (sn): opens the pay session of the member who logged in; a first visit opens the wallet. */
    public static Object login(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject wallet;
        try {
            wallet = wallet(s, account);
        } catch (StandInServer.Fail e) {
            wallet = new JSONObject().put("id", "p" + s.newId()).put("member", account).put("payaccount", "P" + account)
                    .put("balance", 0.0).put("paypwd", "");
            s.collection("wallets").put(wallet);
        }
        s.setMember(account);
        return view(wallet);
    }

    /** /member/account/valipaypwd: whether the wallet has a pay password. */
    public static Object hasPassword(StandInServer s, Map<String, String> p) throws JSONException {
        return new JSONObject().put("pwd", !wallet(s, p).optString("paypwd").isEmpty());
    }

    /** /api/member/account/validatepaypwd (payaccount, paypwd): vli true when it is the wallet's password. */
    public static Object validatePassword(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject wallet = wallet(s, p);
        return new JSONObject().put("vli", !wallet.optString("paypwd").isEmpty()
                && wallet.optString("paypwd").equals(p.get("paypwd")));
    }

    /** /member/account/setpaypwd (paypwd): the first pay password; a set one is changed or recovered instead. */
    public static Object setPassword(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject wallet = wallet(s, p);
        if (!wallet.optString("paypwd").isEmpty()) {
            throw new StandInServer.Fail("已设置支付密码，请使用修改支付密码");
        }
        wallet.put("paypwd", required(p, "paypwd"));
        return "ok";
    }

    /** /member/account/modpaypwd (oldpaypwd, paypwd). */
    public static Object changePassword(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject wallet = wallet(s, p);
        if (!wallet.optString("paypwd").equals(p.get("oldpaypwd"))) {
            throw new StandInServer.Fail("原支付密码错误");
        }
        wallet.put("paypwd", required(p, "paypwd"));
        return "ok";
    }

    /** /member/account/sendsms (phone): a code for the member's phone, kept for the check. */
    public static Object sendSms(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        s.collection("paySmsCodes").put(new JSONObject().put("member", account).put("phone", p.get("phone"))
                .put("code", SMS_CODE));
        return "ok";
    }

    static void checkSms(StandInServer s, String account, String code) throws JSONException {
        JSONArray codes = s.collection("paySmsCodes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            JSONObject sent = codes.getJSONObject(i);
            if (account.equals(sent.optString("member"))) {
                if (sent.optString("code").equals(code)) {
                    codes.remove(i);
                    return;
                }
                throw new StandInServer.Fail("验证码错误");
            }
        }
        throw new StandInServer.Fail("请先获取验证码");
    }

    /** /member/account/retrievepaypwd (smscode, paypwd): a new password after the SMS check. */
    public static Object retrievePassword(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject wallet = wallet(s, account);
        checkSms(s, account, p.get("smscode"));
        wallet.put("paypwd", required(p, "paypwd"));
        return "ok";
    }

    static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new StandInServer.Fail("缺少参数" + name);
        }
        return value;
    }

    // ---- paying ------------------------------------------------------------------------------------------------

    /**
     * /api/settlement/member/payMemberAccount (memberAccount, pwd, apAmount, orderNumberAndTypes): debits the
     * balance and marks the orders paid; a wrong password or a short balance is answered with status "error".
     */
    public static Object payByBalance(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject wallet = wallet(s, account);
        try {
            checkPassword(wallet, p.get("pwd"));
            double amount = money(p.get("apAmount"));
            if (due(s, p.get("orderNumberAndTypes"), amount) != amount) {
                throw new StandInServer.Fail("支付金额与订单金额不符");
            }
            if (wallet.optDouble("balance", 0) < amount) {
                throw new StandInServer.Fail("现金账户余额不足");
            }
            addBalance(wallet, -amount);
            markPaid(s, account, p.get("orderNumberAndTypes"), amount, "钱袋子余额");
            trade(s, account, amount, false, "订单支付");
            return new JSONObject().put("status", "ok").put("msg", "支付成功");
        } catch (StandInServer.Fail e) {
            return new JSONObject().put("status", "error").put("msg", e.getMessage());
        }
    }

    /**
     * /api/H5/unifiedOrder (memberAccount, orderNumberAndTypes, amount): a WeChat H5 request; h5Url is the page that
     * hands wxPayUrl to WeChat, reqNumber what checkPayH5State asks about.
     */
    public static Object h5UnifiedOrder(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        double amount = money(p.get("amount"));
        if (due(s, p.get("orderNumberAndTypes"), amount) != amount) {
            throw new StandInServer.Fail("支付金额与订单金额不符");
        }
        String reqNumber = "wx" + s.newId();
        s.collection("h5Pays").put(new JSONObject().put("reqNumber", reqNumber).put("member", account)
                .put("orderNumberAndTypes", p.get("orderNumberAndTypes")).put("amount", amount)
                .put("tradeState", "NOTPAY"));
        return new JSONObject().put("reqNumber", reqNumber).put("h5Url", s.baseUrl() + "/weixin/h5pay.html")
                .put("wxPayUrl", "weixin://wap/pay?prepayid=" + reqNumber);
    }

    static JSONObject h5Pay(StandInServer s, String reqNumber) throws JSONException {
        JSONArray pays = s.collection("h5Pays");
        for (int i = 0; i < pays.length(); i++) {
            if (pays.getJSONObject(i).optString("reqNumber").equals(reqNumber)) {
                return pays.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("支付请求不存在");
    }

    /** /weixin/h5pay.html (wxPayUrl): the H5 page whose clickH5Pay() hands the request to WeChat. */
    public static Object h5Page(StandInServer s, Map<String, String> p) {
        String target = p.getOrDefault("wxPayUrl", "");
        return "<html><head><meta charset=\"utf-8\"><title>微信支付</title><script>function clickH5Pay(){location.href='"
                + target.replace("'", "") + "';}</script></head><body><a href=\"" + target.replace("\"", "")
                + "\">打开微信支付</a></body></html>";
    }

    /**
     * /weixin/notify (prepayid, result): WeChat's answer to the pay server once the member has paid (or not) in
     * WeChat; "SUCCESS" marks the orders paid.
     */
    public static Object h5Notify(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject pay = h5Pay(s, p.get("prepayid"));
        if (!"NOTPAY".equals(pay.optString("tradeState"))) {
            throw new StandInServer.Fail("支付请求已处理");
        }
        if ("SUCCESS".equals(p.get("result"))) {
            markPaid(s, pay.optString("member"), pay.optString("orderNumberAndTypes"), pay.optDouble("amount"), "微信支付");
            pay.put("tradeState", "SUCCESS");
        } else {
            pay.put("tradeState", "PAYERROR").put("payMsg", "支付失败");
        }
        return pay;
    }

    /** /api/H5/checkPayH5State (reqNumber): payState "SUCCESS" once WeChat reported the payment. */
    public static Object h5State(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject pay = h5Pay(s, p.get("reqNumber"));
        String state = pay.optString("tradeState");
        return new JSONObject().put("payState", state.equals("SUCCESS") ? "SUCCESS" : "")
                .put("tradeState", state).put("payMsg", pay.optString("payMsg"));
    }

    /**
     * /weixin/payInfo.html (memberId, amount, orderNumberAndTypes, sn): the bank-card pay page, a form asking the
     * card number, the holder and the SMS code the bank sends (/weixin/payInfoSms), posted to /weixin/payInfoPay.
     */
    public static Object bankPage(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        double amount = money(p.get("amount"));
        due(s, p.get("orderNumberAndTypes"), amount);
        String hidden = "<input type=\"hidden\" name=\"sn\" value=\"" + attr(p.get("sn")) + "\">"
                + "<input type=\"hidden\" name=\"amount\" value=\"" + attr(p.get("amount")) + "\">"
                + "<input type=\"hidden\" name=\"orderNumberAndTypes\" value=\"" + attr(p.get("orderNumberAndTypes")) + "\">";
        return "<html><head><meta charset=\"utf-8\"><title>银行卡支付</title></head><body>"
                + "<p>付款账户：" + attr(account) + "</p><p>支付金额：" + String.format(Locale.ROOT, "%.2f", amount) + "元</p>"
                + "<form action=\"/weixin/payInfoPay\" method=\"post\">" + hidden
                + "<input name=\"cardNo\" placeholder=\"银行卡号\"><input name=\"cardName\" placeholder=\"持卡人\">"
                + "<input name=\"phone\" placeholder=\"预留手机号\"><input name=\"validCode\" placeholder=\"短信验证码\">"
                + "<button type=\"submit\">确认支付</button></form></body></html>";
    }

    static String attr(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** /weixin/payInfoSms (sn, phone): the bank's SMS code for the card page. */
    public static Object bankSms(StandInServer s, Map<String, String> p) throws JSONException {
        return sendSms(s, p);
    }

    /**
     * /weixin/payInfoPay (sn, amount, orderNumberAndTypes, cardNo, validCode): after the bank's SMS check, pays and
     * ends at /yeePay/abcd (the address the pay web screens treat as success).
     */
    public static Object bankPay(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        if (required(p, "cardNo").replace(" ", "").length() < 12) {
            throw new StandInServer.Fail("银行卡号有误");
        }
        checkSms(s, account, p.get("validCode"));
        double amount = money(p.get("amount"));
        if (due(s, p.get("orderNumberAndTypes"), amount) != amount) {
            throw new StandInServer.Fail("支付金额与订单金额不符");
        }
        markPaid(s, account, p.get("orderNumberAndTypes"), amount, "银行卡支付");
        String done = s.baseUrl() + "/yeePay/abcd";
        return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + done
                + "\"><title>支付成功</title></head><body>支付成功</body></html>";
    }

    /** The member's bound card with this number; the card providers take only bound cards here. */
    static JSONObject boundCard(StandInServer s, String account, String number) throws JSONException {
        JSONArray cards = s.collection("bankCards");
        for (int i = 0; number != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (account.equals(card.optString("member")) && number.equals(card.optString("banknumber"))) {
                return card;
            }
        }
        throw new StandInServer.Fail("银行卡未绑定");
    }

    /**
     * /api/settlement/kuaiqian/getAuthCodeApi (pan, amount, ...): 快钱 sends its code to the card's phone; the token
     * names this request in payDataFirstApi.
     */
    public static Object kuaiqianCode(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject card = boundCard(s, account, p.get("pan"));
        String token = "kq" + s.newId();
        s.collection("paySmsCodes").put(new JSONObject().put("member", account).put("phone", card.optString("mobile"))
                .put("token", token).put("code", SMS_CODE));
        return new JSONObject().put("responseCode", "00").put("responseTextMessage", "").put("token", token);
    }

    /**
     * /api/settlement/kuaiqian/payDataFirstApi (cardNo, amount, validCode, token, orderNumberAndTypes): pays with the
     * card after 快钱's code check; responseCode "00" when paid.
     */
    public static Object kuaiqianPay(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        boundCard(s, account, p.get("cardNo"));
        JSONArray codes = s.collection("paySmsCodes");
        JSONObject sent = null;
        for (int i = 0; i < codes.length(); i++) {
            if (account.equals(codes.getJSONObject(i).optString("member"))
                    && codes.getJSONObject(i).optString("token").equals(p.get("token"))) {
                sent = codes.getJSONObject(i);
            }
        }
        if (sent == null || !sent.optString("code").equals(p.get("validCode"))) {
            return new JSONObject().put("responseCode", "51").put("responseTextMessage", "验证码错误");
        }
        double amount = money(p.get("amount"));
        if (due(s, p.get("orderNumberAndTypes"), amount) != amount) {
            throw new StandInServer.Fail("支付金额与订单金额不符");
        }
        markPaid(s, account, p.get("orderNumberAndTypes"), amount, "快捷支付");
        sent.put("code", "");
        return new JSONObject().put("responseCode", "00").put("responseTextMessage", "支付成功");
    }

    /** A payment the provider finishes on its own web page (its SMS check there). */
    static JSONObject providerPayment(StandInServer s, String account, String kind, Map<String, String> p, String phone)
            throws JSONException {
        double amount = money(p.get("amount"));
        if (due(s, p.get("orderNumberAndTypes"), amount) != amount) {
            throw new StandInServer.Fail("支付金额与订单金额不符");
        }
        JSONObject payment = new JSONObject().put("payId", kind + s.newId()).put("member", account).put("kind", kind)
                .put("orderNumberAndTypes", p.get("orderNumberAndTypes")).put("amount", amount)
                .put("productCode", p.getOrDefault("productCode", "")).put("state", "NOTPAY");
        s.collection("providerPayments").put(payment);
        s.collection("paySmsCodes").put(new JSONObject().put("member", account).put("phone", phone).put("code", SMS_CODE));
        return payment;
    }

    /** /member/yeePay/pay/onKeyPay (pan, amount, orderNumberAndTypes, ...): 易宝 one-key pay, finished on its 3-D page. */
    public static Object oneKeyPay(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject card = boundCard(s, account, p.get("pan"));
        JSONObject payment = providerPayment(s, account, "yb", p, card.optString("mobile"));
        return new JSONObject().put("responseCode", "00").put("responseTextMessage", "")
                .put("url", s.baseUrl() + "/yeePay/pay.html?payId=" + payment.getString("payId"));
    }

    /**
     * /api/yeePay/hcc/getApplyURL (memberAccount, orderNumberAndTypes, amount, productCode): the instalment
     * application page (state 0), or state 1 when the wallet lacks the member's identity.
     */
    public static Object installmentApply(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject wallet = wallet(s, account);
        if (wallet.optString("idCard").isEmpty()) {
            return new JSONObject().put("state", 1).put("url", "");
        }
        JSONObject member = AccountHandlers.findMember(s, account);
        JSONObject payment = providerPayment(s, account, "hcc", p, member == null ? "" : member.optString("phone"));
        return new JSONObject().put("state", 0).put("url", s.baseUrl() + "/yeePay/pay.html?payId=" + payment.getString("payId"));
    }

    static JSONObject providerPayment(StandInServer s, String payId) throws JSONException {
        JSONArray payments = s.collection("providerPayments");
        for (int i = 0; payId != null && i < payments.length(); i++) {
            if (payId.equals(payments.getJSONObject(i).optString("payId"))) {
                return payments.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("支付请求不存在");
    }

    /** /yeePay/pay.html (payId): the provider's page: the amount and the SMS code it sent, posted to /yeePay/payConfirm. */
    public static Object providerPage(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject payment = providerPayment(s, p.get("payId"));
        return "<html><head><meta charset=\"utf-8\"><title>" + (payment.optString("kind").equals("hcc") ? "分期付" : "银行卡支付")
                + "</title></head><body><p>支付金额：" + String.format(Locale.ROOT, "%.2f", payment.optDouble("amount"))
                + "元</p><form action=\"/yeePay/payConfirm\" method=\"post\"><input type=\"hidden\" name=\"payId\" value=\""
                + attr(payment.optString("payId")) + "\"><input name=\"validCode\" placeholder=\"短信验证码\">"
                + "<button type=\"submit\">确认</button></form></body></html>";
    }

    /** /yeePay/payConfirm (payId, validCode): after the code check pays and ends at /yeePay/abcd. */
    public static Object providerConfirm(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject payment = providerPayment(s, p.get("payId"));
        if (!payment.optString("state").equals("NOTPAY")) {
            throw new StandInServer.Fail("支付请求已处理");
        }
        checkSms(s, payment.optString("member"), p.get("validCode"));
        markPaid(s, payment.optString("member"), payment.optString("orderNumberAndTypes"), payment.optDouble("amount"),
                payment.optString("kind").equals("hcc") ? "分期付" : "易宝支付");
        payment.put("state", "SUCCESS");
        String done = s.baseUrl() + "/yeePay/abcd";
        return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + done
                + "\"><title>支付成功</title></head><body>支付成功</body></html>";
    }

    /** /yeePay/abcd: the providers' closing page. */
    public static Object donePage(StandInServer s, Map<String, String> p) {
        return "<html><head><meta charset=\"utf-8\"><title>支付完成</title></head><body>支付完成</body></html>";
    }

    // ---- bank cards, withdrawals, history ---------------------------------------------------------------------

    /** /member/bank/listbindbankcard (sn, memberid): databody.banklist, the member's bound cards. */
    public static Object boundCards(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONArray all = s.collection("bankCards");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (account.equals(all.getJSONObject(i).optString("member"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("banklist", mine);
    }

    /**
     * /member/bank/bindBankcardValiTTS (bankid, bankcardtype, banknumber, cardname, cardid, banknameadds): the bank
     * checks the card and sends its code to the phone kept for the member; databody.ok is the notice shown.
     */
    public static Object bindSms(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        bank(s, p.get("bankid"));
        if (!p.getOrDefault("banknumber", "").matches("\\d{12,19}")) {
            throw new StandInServer.Fail("银行卡号有误");
        }
        JSONObject member = AccountHandlers.findMember(s, account);
        String phone = member == null ? "" : member.optString("phone");
        s.collection("paySmsCodes").put(new JSONObject().put("member", account).put("phone", phone)
                .put("banknumber", p.get("banknumber")).put("code", SMS_CODE));
        return new JSONObject().put("ok", "验证码已发送至" + (phone.length() > 4 ? "尾号" + phone.substring(phone.length() - 4) : phone) + "的手机");
    }

    static JSONObject bank(StandInServer s, String id) throws JSONException {
        JSONArray banks = s.collection("banks");
        for (int i = 0; id != null && i < banks.length(); i++) {
            if (id.equals(banks.getJSONObject(i).optString("id"))) {
                return banks.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("请选择所属银行");
    }

    /** /member/bank/bindbankcardTTS (the card's fields and the SMS code): binds the card after the code check. */
    public static Object bindCard(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject bank = bank(s, p.get("bankid"));
        checkSms(s, account, p.get("code"));
        JSONArray cards = s.collection("bankCards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (account.equals(card.optString("member")) && card.optString("banknumber").equals(p.get("banknumber"))) {
                throw new StandInServer.Fail("该银行卡已绑定");
            }
        }
        JSONObject member = AccountHandlers.findMember(s, account);
        JSONObject card = new JSONObject().put("id", "p" + s.newId()).put("member", account)
                .put("banknumber", p.get("banknumber")).put("cardType", p.getOrDefault("bankcardtype", "储蓄卡"))
                .put("cradname", p.get("cardname")).put("idCard", p.get("cardid"))
                .put("bandnameadds", p.getOrDefault("banknameadds", "")).put("validation", true)
                .put("mobile", member == null ? "" : member.optString("phone")).put("org", "P" + account)
                .put("bank", new JSONObject(bank.toString()));
        cards.put(card);
        return card;
    }

    /** /member/bank/unbindbankcard (bankcardid, paypassword). */
    public static Object unbindCard(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        checkPassword(wallet(s, account), p.get("paypassword"));
        JSONArray all = s.collection("bankCards");
        for (int i = 0; i < all.length(); i++) {
            JSONObject card = all.getJSONObject(i);
            if (account.equals(card.optString("member")) && card.optString("id").equals(p.get("bankcardid"))) {
                all.remove(i);
                return "ok";
            }
        }
        throw new StandInServer.Fail("银行卡不存在");
    }

    /** /member/account/findWithdrawAmountByMember (numOfDays): the fee of a withdrawal in one day, none in three. */
    public static Object withdrawAmount(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject wallet = wallet(s, p);
        double fee = "3".equals(p.get("numOfDays")) ? 0 : 2.0;
        return new JSONObject().put("state", "ok").put("freeAmount", fee).put("amount", fee)
                .put("balance", wallet.optDouble("balance", 0));
    }

    /**
     * /member/account/deposit (amount, paypassword, bankcardid or the new card's fields, numOfDays): a withdrawal to
     * a card; the amount and the one-day fee leave the balance at once.
     */
    public static Object deposit(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONObject wallet = wallet(s, account);
        checkPassword(wallet, p.get("paypassword"));
        double amount = money(p.get("amount"));
        double fee = "3".equals(p.get("numOfDays")) ? 0 : 2.0;
        if (amount < 50) {
            throw new StandInServer.Fail("提现金额不能低于50元");
        }
        if (amount + fee > wallet.optDouble("balance", 0)) {
            throw new StandInServer.Fail("提现金额超出账户余额");
        }
        String cardNumber = p.getOrDefault("bankcardnum", "");
        if (cardNumber.isEmpty()) {
            throw new StandInServer.Fail("请选择银行卡");
        }
        addBalance(wallet, -(amount + fee));
        s.collection("walletDeposits").put(new JSONObject().put("id", "p" + s.newId()).put("member", account)
                .put("amount", amount).put("fee", fee).put("userbank", p.getOrDefault("banknameadds", ""))
                .put("userbankid", cardNumber).put("numOfDays", p.getOrDefault("numOfDays", "1"))
                .put("state", "处理中").put("datatime", now()));
        trade(s, account, amount + fee, false, "余额提现");
        return new JSONObject().put("deposit", true);
    }

    /** /member/account/depositlist (pageindex, pagecount). */
    public static Object depositList(StandInServer s, Map<String, String> p) throws JSONException {
        return page(s, "walletDeposits", account(s, p), p);
    }

    /** /member/account/rechargelist (pageindex, pagecount). */
    public static Object rechargeList(StandInServer s, Map<String, String> p) throws JSONException {
        return page(s, "walletRecharges", account(s, p), p);
    }

    /** /member/cash/listdetail (pageindex, pagecount). */
    public static Object tradeList(StandInServer s, Map<String, String> p) throws JSONException {
        return page(s, "walletTrades", account(s, p), p);
    }

    // ---- credit line and Lakala --------------------------------------------------------------------------------

    /** /api/yeePay/wwb/availableLimit (memberAccount): the 捷信想花 state, "02" (not opened) for members without one. */
    public static Object creditLine(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONArray lines = s.collection("creditLines");
        for (int i = 0; i < lines.length(); i++) {
            if (account.equals(lines.getJSONObject(i).optString("member"))) {
                return lines.getJSONObject(i);
            }
        }
        return new JSONObject().put("returnCode", "02").put("availableLimit", 0).put("description", "未开通");
    }

    static JSONObject ownCreditLine(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        JSONArray lines = s.collection("creditLines");
        for (int i = 0; i < lines.length(); i++) {
            if (account.equals(lines.getJSONObject(i).optString("member"))) {
                return lines.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("未开通捷信想花");
    }

    /** /api/yeePay/wwb/increaseAuth (memberAccount): whether the provider takes a raise request now. */
    public static Object creditRaiseAllowed(StandInServer s, Map<String, String> p) throws JSONException {
        return ownCreditLine(s, p).optBoolean("canIncrease");
    }

    /** /api/yeePay/wwb/getIncreaseLimitURL (memberAccount): the provider's raise page for the member. */
    public static Object creditRaiseUrl(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject line = ownCreditLine(s, p);
        if (!line.optBoolean("canIncrease")) {
            throw new StandInServer.Fail("暂不能提升额度");
        }
        return s.baseUrl() + "/yeePay/wwb/increase.html?member=" + line.optString("member");
    }

    /** /yeePay/wwb/increase.html: the provider's raise page. */
    public static Object creditRaisePage(StandInServer s, Map<String, String> p) {
        return "<html><head><meta charset=\"utf-8\"><title>提升额度</title></head><body>提升额度："
                + attr(p.get("member")) + "</body></html>";
    }

    /** /member/lakala/getURL: the address of the Lakala finance web app for the member of the session. */
    public static Object lakalaUrl(StandInServer s, Map<String, String> p) throws JSONException {
        String account = account(s, p);
        return s.baseUrl() + "/lakala/finance.html?member=" + account;
    }

    /** /lakala/finance.html: the Lakala finance web app's first page. */
    public static Object lakalaPage(StandInServer s, Map<String, String> p) {
        return "<html><head><meta charset=\"utf-8\"><title>拉卡拉金融</title></head><body>拉卡拉金融："
                + attr(p.get("member")) + "</body></html>";
    }
}
