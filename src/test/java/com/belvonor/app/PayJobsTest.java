/*
 * Exercises the cashier, wallet, bank-card and pay-password screens against the test server,
 * checking both what the screens show and what the server's collections hold afterwards. Each test
 * logs a member in, opens a screen through the cashier helper or open, and follows started intents
 * into new ContainerActivity instances. Results from child screens are handed back manually with
 * receiveResult, and the pay-password dialog is typed key by key through typePassword. Steps that
 * a browser, a bank page or the pay service would take are made as plain HTTP calls to the
 * server's base URL through get and post.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.pay.MoneyPayFragment;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obvara.consumer.base.ContainerActivity;

/** The cashier and the wallet. */
public class PayJobsTest extends AppTestBase {

    /** The seeded member's pay password (data/pay.json keeps its MD5, as PayPasswordDialog sends it). */
    private static final String PAY_PASSWORD = "112233";

    // ---- Pay with the wallet balance ----------------------------------------------------------------------

    @Test
    public void balancePaymentLowersTheBalanceAndMarksTheOrderPaid() throws Exception {
        login("13800000000", "123456");
        // Type 1, order P20261210001, amount 120.0: the cashier shows the 500.00元 balance, and
        // paying from it should leave 380.0.
        ContainerActivity cashier = cashier(1, "P20261210001", 120.0);
        waitForText(cashier, "500.00元");
        // Selecting the balance row before confirming makes the wallet the pay method, so
        // confirming brings up the pay-password dialog.
        cashier.findViewById(R.id.balance_layout).performClick();
        cashier.findViewById(R.id.pay_confirm).performClick();
        idle();
        typePassword(cashier, PAY_PASSWORD);

        waitFor("the cashier to close", cashier::isFinishing);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        // After a successful balance payment the cashier finishes with result code 19.
        assertEquals(19, shadowOf(cashier).getResultCode());
        // 500 - 120 = 380, and the order's status moves from 1 to 2 once it is paid.
        assertEquals(380.0, wallet("13800000000").getDouble("balance"), 0.001);
        assertEquals(2, order("P20261210001").getInt("orderStatusId"));
    }

    @Test
    public void wrongPayPasswordIsRefused() throws Exception {
        login("13800000000", "123456");
        ContainerActivity cashier = cashier(1, "P20261210001", 120.0);
        waitForText(cashier, "500.00元");
        cashier.findViewById(R.id.balance_layout).performClick();
        cashier.findViewById(R.id.pay_confirm).performClick();
        idle();
        typePassword(cashier, "000000");

        // Polled because the refusal arrives asynchronously; the cashier stays open, and neither
        // the balance nor the order status changes.
        waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cashier.isFinishing());
        assertEquals(500.0, wallet("13800000000").getDouble("balance"), 0.001);
        assertEquals(1, order("P20261210001").getInt("orderStatusId"));
    }

    // ---- WeChat H5 -----------------------------------------------------------------------------------------

    @Test
    public void weChatH5PaymentIsReportedPaidByTheStateCheck() throws Exception {
        // weChatCashier registers the WeChat package and opens the cashier with showSuccess true,
        // so a successful payment leads to PaySuccessFragment.
        ContainerActivity cashier = weChatCashier();
        Intent toWeChat = handToWeChat(cashier);

        // WeChat takes the payment and tells the pay server, then hands back to the app.
        get(server.baseUrl() + "/weixin/notify?result=SUCCESS&prepayid=" + last(server.collection("h5Pays")).getString("reqNumber"));
        // Returning RESULT_OK for the WeChat intent makes the cashier query the payment state,
        // which now reports it as paid.
        shadowOf(cashier).receiveResult(toWeChat, Activity.RESULT_OK, null);

        waitFor("the state check", cashier::isFinishing);
        // The cashier finishes and starts the success screen, which shows the 66.50 amount.
        ContainerActivity success = follow(cashier);
        assertEquals("com.belvonor.app.pay.PaySuccessFragment", fragment(success).getClass().getName());
        waitForText(success, "66.50");
        assertEquals(2, order("P20261210002").getInt("orderStatusId"));
        // The balance stays at 500 because the payment went through WeChat, not the wallet.
        assertEquals(500.0, wallet("13800000000").getDouble("balance"), 0.001);
    }

    // A payment the member is still making keeps 支付中... up while the state is asked again; one the pay server
    // then closes takes it down.
    @Test
    public void weChatH5PaymentClosedWhileBeingPaidTakesThePayingNoticeDown() throws Exception {
        ContainerActivity cashier = weChatCashier();
        Intent toWeChat = handToWeChat(cashier);
        // USERPAYING on the newest pay record makes the state check report a payment that is still
        // in progress.
        JSONObject pay = last(server.collection("h5Pays")).put("tradeState", "USERPAYING");
        shadowOf(cashier).receiveResult(toWeChat, Activity.RESULT_OK, null);
        View paying = waitForText(cashier, "支付中...");

        // CLOSED is picked up by a later state check; advancing the main looper two seconds on
        // each poll lets the app's delayed re-query run.
        pay.put("tradeState", "CLOSED");
        waitFor("the paying notice to go", () -> {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return !paying.isShown();
        });
    }

    private ContainerActivity weChatCashier() throws Exception {
        // Registering a package under WeChat's package name makes the app see WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        login("13800000000", "123456");
        // Order P20261210002 for 66.5, with showSuccess true.
        return cashier(1, "P20261210002", 66.5, true);
    }

    /** 微信支付 confirmed: the unified order's H5 page, loaded in the cashier's own web view, hands wxPayUrl to WeChat. */
    private static Intent handToWeChat(ContainerActivity cashier) throws Exception {
        waitForText(cashier, "微信支付");
        // Confirming makes the cashier load the unified order's page in its web view;
        // Robolectric's WebView does not fetch pages, so the loaded URL is requested over HTTP to
        // read the HTML.
        cashier.findViewById(R.id.pay_confirm).performClick();
        android.webkit.WebView page = systemWebView(cashier);
        waitFor("the H5 page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String html = get(shadowOf(page).getLastLoadedUrl());
        // Finds the page's weixin pay link; group 1 is the whole link, including its prepayid.
        Matcher link = Pattern.compile("href=\"(weixin://wap/pay\\?prepayid=([^\"]+))\"").matcher(html);
        assertTrue(html, link.find());
        // Handing the link to the cashier's WebViewClient, as if the page had navigated to it,
        // makes the client start an activity for result with that URI.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        // peek leaves the intent queued; its weixin scheme shows the hand-off to WeChat happened.
        Intent toWeChat = shadowOf(cashier).peekNextStartedActivityForResult().intent;
        assertEquals("weixin", toWeChat.getData().getScheme());
        return toWeChat;
    }

    // ---- See the wallet -------------------------------------------------------------------------------------

    @Test
    public void walletShowsBalanceCreditLineAndCards() throws Exception {
        login("13800000000", "123456");
        ContainerActivity wallet = open("com.belvonor.app.money.MoneyMainFragment", "钱袋子", null).get();
        // The wallet home shows the balance, the credit limit and a card count of 2.
        waitForText(wallet, "500.00");
        waitForText(wallet, "3000.00");
        waitForText(wallet, "2");

        // Tapping the balance opens the account screen, which shows the same amount with a ¥ sign.
        clickText(wallet, "500.00");
        ContainerActivity account = follow(wallet);
        waitForText(account, "¥500.00");
    }

    // ---- The 捷信想花 credit line ---------------------------------------------------------------------------------

    @Test
    public void creditLineShowsItsLimitAndOpensTheProvidersRaisePage() throws Exception {
        login("13800000000", "123456");
        ContainerActivity wallet = open("com.belvonor.app.money.MoneyMainFragment", "钱袋子", null).get();
        clickText(wallet, "3000.00");
        ContainerActivity credit = follow(wallet);
        // The limit may be shown with thousands separators, so commas are removed before comparing
        // with 3000.00.
        waitFor("the limit", () -> texts(credit).stream().anyMatch(t -> t.replace(",", "").equals("3000.00")));
        credit.findViewById(R.id.rxm_upgrade).performClick();
        Intent page = next(credit);
        assertEquals("com.belvonor.app.money.LklPayFragment", page.getStringExtra("className"));
        String url = page.getBundleExtra("arguments").getString("url");
        // Only the prefix is checked, so parameters after the member can vary.
        assertTrue(url, url.startsWith(server.baseUrl() + "/yeePay/wwb/increase.html?member=13800000000"));
    }

    // ---- Top up through the cashier's bank-card page -----------------------------------------------------------

    @Test
    public void topUpPaidOnTheBankPageRaisesTheBalance() throws Exception {
        login("13800000000", "123456");
        ContainerActivity charge = open("com.belvonor.app.money.ChargeFragment", "充值", null).get();
        ((EditText) charge.findViewById(R.id.charge_amount)).setText("100");
        charge.findViewById(R.id.charge_confirm).performClick();
        idle();
        ContainerActivity cashier = follow(charge);
        waitForText(cashier, "100.00元");
        // 快捷支付 selects the bank-card channel; confirming raises a dialog whose 确定 opens the bank
        // page in a web screen.
        clickText(cashier, "快捷支付");
        cashier.findViewById(R.id.pay_confirm).performClick();
        idle();
        clickInDialog(cashier, "确定");

        // The bank's page, worked as the web view would: ask for the SMS code, then post the form with it.
        ContainerActivity web = follow(cashier);
        // Finds the web screen's WebView by type; its last loaded URL must be the server's payInfo
        // page.
        android.webkit.WebView page = (android.webkit.WebView) find(web.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/weixin/payInfo.html"));
        // The URL holds quotes, braces or spaces, so it is escaped as a browser would before
        // HttpURLConnection fetches it.
        String html = get(browserEscaped(url));
        assertTrue(html, html.contains("100.00元"));
        // sn identifies this payment in the SMS and pay calls that follow.
        String sn = field(html, "sn");
        get(server.baseUrl() + "/weixin/payInfoSms?sn=" + sn + "&phone=13800000000");
        // Posts the hidden form values read back from the page, together with card details and the
        // SMS code 888888.
        String done = post(server.baseUrl() + "/weixin/payInfoPay", "sn=" + sn + "&amount=" + field(html, "amount")
                + "&orderNumberAndTypes=" + enc(field(html, "orderNumberAndTypes"))
                + "&cardNo=6222020200112233445&cardName=" + enc("张三") + "&phone=13800000000&validCode=888888");
        // A successful post answers with a page pointing to /yeePay/abcd.
        assertTrue(done, done.contains("/yeePay/abcd"));

        // 500 + 100 = 600.
        assertEquals(600.0, wallet("13800000000").getDouble("balance"), 0.001);
        ContainerActivity history = open("com.belvonor.app.money.ChargeHistoryFragment", "充值记录", null).get();
        waitForText(history, "¥100.00");
    }

    // ---- Withdraw to a bound card --------------------------------------------------------------------------------

    @Test
    public void withdrawalAboveTheBalanceIsRefusedAndOneBelowLowersIt() throws Exception {
        // openWithdrawal returns only after the withdrawal limits have loaded, with 600 left in
        // the amount field.
        ContainerActivity withdraw = openWithdrawal();
        com.belvonor.library.ui.widget.NumberEditText amount =
                (com.belvonor.library.ui.widget.NumberEditText) withdraw.findViewById(R.id.take_out_amount);
        TextView commit = (TextView) withdraw.findViewById(R.id.take_out_commit);
        // 100 is within the 500 balance, so commit becomes enabled.
        typeInto(amount, "100");
        assertTrue(commit.isEnabled());
        commit.performClick();
        idle();

        // Commit opens the card list; picking a card then asks for the pay password.
        ContainerActivity cards = follow(withdraw);
        waitForText(cards, "工商银行");
        clickText(cards, "工商银行");
        typePassword(cards, PAY_PASSWORD);
        waitFor("the withdrawal", cards::isFinishing);
        // After the withdrawal the card screen finishes with result code 19.
        assertEquals(19, shadowOf(cards).getResultCode());
        // The balance drops from 500 to 398, so the server takes 102 for the 100 typed.
        assertEquals(398.0, wallet("13800000000").getDouble("balance"), 0.001);
        JSONObject deposit = last(server.collection("walletDeposits"));
        // The deposit record stores the chosen card's number under userbankid.
        assertEquals("6222020200112233445", deposit.getString("userbankid"));
    }

    @Test
    public void threeDayWithdrawalAboveTheBalanceIsRefused() throws Exception {
        ContainerActivity withdraw = openWithdrawal();
        com.belvonor.library.ui.widget.NumberEditText amount =
                (com.belvonor.library.ui.widget.NumberEditText) withdraw.findViewById(R.id.take_out_amount);
        TextView commit = (TextView) withdraw.findViewById(R.id.take_out_commit);
        // take_out_day_2 selects the three-day option; 100 enables commit, while 600, above the
        // 500 balance, disables it.
        withdraw.findViewById(R.id.take_out_day_2).performClick();
        typeInto(amount, "100");
        assertTrue(commit.isEnabled());
        typeInto(amount, "600");
        assertFalse(commit.isEnabled());
    }

    @Test
    public void aWithdrawalThatCannotReachTheServerSaysSo() throws Exception {
        ContainerActivity withdraw = openWithdrawal();
        com.belvonor.library.ui.widget.NumberEditText amount =
                (com.belvonor.library.ui.widget.NumberEditText) withdraw.findViewById(R.id.take_out_amount);
        TextView commit = (TextView) withdraw.findViewById(R.id.take_out_commit);
        typeInto(amount, "100");
        commit.performClick();
        idle();

        ContainerActivity cards = follow(withdraw);
        waitForText(cards, "工商银行");
        clickText(cards, "工商银行");
        // the network goes away before the withdrawal is sent
        System.setProperty("app.server", "http://127.0.0.1:1");
        typePassword(cards, PAY_PASSWORD);
        waitFor("the failure notice", () -> "提现失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The card screen stays open after the failure.
        assertFalse(cards.isFinishing());
    }

    // ---- Bank cards -----------------------------------------------------------------------------------------

    @Test
    public void cardBoundWithTheSmsCodeAppearsInTheCardList() throws Exception {
        login("13800000000", "123456");
        // As AmountFragment's 添加银行卡 opens it.
        ContainerActivity bind = open("com.belvonor.app.money.BankCardBindFragment", "添加银行卡", null).get();
        // The bank picker is opened for result; the test builds its intent and copies back its
        // result code and intent with receiveResult.
        bind.findViewById(R.id.bank_bind_bank).performClick();
        idle();
        Intent toBanks = next(bind);
        ContainerActivity banks = build(toBanks);
        clickText(banks, "招商银行");
        // Picking a bank finishes the picker immediately.
        assertTrue(banks.isFinishing());
        shadowOf(bind).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        idle();
        waitForText(bind, "招商银行");
        ((EditText) bind.findViewById(R.id.bank_bind_number)).setText("6225880011223344");
        ((EditText) bind.findViewById(R.id.bank_bind_name)).setText("张三");
        ((EditText) bind.findViewById(R.id.bank_bind_idcard)).setText("110101199001011237");
        ((EditText) bind.findViewById(R.id.bank_bind_branch)).setText("招商银行北京分行");
        // Confirming opens the SMS screen, which asks the server for a code and reports it in
        // pay_sms_content.
        bind.findViewById(R.id.bank_bind_confirm).performClick();
        idle();

        Intent toSms = next(bind);
        ContainerActivity sms = build(toSms);
        waitFor("the bank's code", () -> ((TextView) sms.findViewById(R.id.pay_sms_content)).getText().toString().contains("验证码已发送"));
        ((EditText) sms.findViewById(R.id.pay_sms_code)).setText("888888");
        sms.findViewById(R.id.pay_sms_confirm).performClick();
        idle();
        // Once the SMS screen's result is fed back, the bind screen binds the card and finishes
        // with result code 20.
        shadowOf(bind).receiveResult(toSms, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        waitFor("the card to be bound", bind::isFinishing);
        assertEquals(20, shadowOf(bind).getResultCode());

        ContainerActivity cards = open("com.belvonor.app.money.BankCardFragment", "我的银行卡", null).get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                find(cards.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        // Polls the adapter's item count rather than text because rows may not be laid out yet;
        // scrolling to position 2 makes the new card's row bound so its text can be found.
        waitFor("three cards", () -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(2);
        waitForText(cards, "招商银行");
        // The server keeps the id number typed on the bind screen with the new card's record.
        assertEquals("110101199001011237", where(server.collection("bankCards"), "banknumber", "6225880011223344").getString("idCard"));
    }

    // The area of the card's bank: a city offers 确认 once, a step back to the province takes it away, and 确认
    // hands the province and city back.
    @Test
    public void areaOfTheCardsBankIsHandedBack() throws Exception {
        ContainerActivity areas = open("com.belvonor.app.money.AreaSelectFragment", "请选择银行卡开户区域", new Bundle()).get();
        clickItem(areas, "广东");
        clickItem(areas, "深圳");
        clickText(areas, "广东>");
        assertFalse(texts(areas).contains("确认"));
        clickItem(areas, "广州");
        clickText(areas, "确认");
        // 21 is the area picker's result code; the city extra is a JSON string, parsed here for
        // its id.
        assertEquals(21, shadowOf(areas).getResultCode());
        assertEquals("p-a4401", new JSONObject(shadowOf(areas).getResultIntent().getStringExtra("city")).getString("id"));
    }

    @Test
    public void unbindingACardWithThePayPasswordRemovesIt() throws Exception {
        login("13800000000", "123456");
        ContainerActivity cards = open("com.belvonor.app.money.BankCardFragment", "我的银行卡", null).get();
        // Tapping a card asks in a DialogFragment whether to unbind it; 确定 opens the unbind screen
        // for result.
        clickText(cards, "农业银行");
        clickInDialog(cards, "确定");
        Intent toUnbind = next(cards);
        ContainerActivity unbind = build(toUnbind);
        unbind.findViewById(R.id.unbind_card_confirm).performClick();
        idle();
        typePassword(unbind, PAY_PASSWORD);
        waitFor("the card to be unbound", unbind::isFinishing);

        // Feeding the unbind result back makes the card list reload; waiting for the remaining
        // card's name proves the reload happened.
        shadowOf(cards).receiveResult(toUnbind, shadowOf(unbind).getResultCode(), shadowOf(unbind).getResultIntent());
        waitForText(cards, "工商银行");
        assertFalse(texts(cards).contains("农业银行"));
        assertEquals(1, server.collection("bankCards").length());
    }

    // ---- A new pay password is the one the cashier accepts -------------------------------------------------

    @Test
    public void newPayPasswordIsTheOneTheCashierAccepts() throws Exception {
        // A second member is used: the cashier should show 80.00元, and paying 30 leaves 50.
        login("13900000000", "123456");
        ContainerActivity setting = open("com.belvonor.app.money.PayPasswordSettingFragment", "设置支付密码", null).get();
        // The new password is typed twice, once to enter it and once to confirm it.
        typePassword(setting, "654321");
        typePassword(setting, "654321");
        waitFor("the password to be set", setting::isFinishing);
        // The server stores the password in the hashed form the dialog sends, so the expected
        // value is compared as a string.
        assertEquals("c33367701511b4f6020ec61ded352059", wallet("13900000000").getString("paypwd"));

        ContainerActivity cashier = cashier(1, "P20261210003", 30.0);
        waitForText(cashier, "80.00元");
        cashier.findViewById(R.id.balance_layout).performClick();
        cashier.findViewById(R.id.pay_confirm).performClick();
        idle();
        typePassword(cashier, "654321");
        waitFor("the payment", cashier::isFinishing);
        assertEquals(50.0, wallet("13900000000").getDouble("balance"), 0.001);
        assertEquals(2, order("P20261210003").getInt("orderStatusId"));
    }

    // Changing it from the pay-password screen asks the current one first; a wrong one is refused
    @Test
    public void changedPayPasswordNeedsTheCurrentOne() throws Exception {
        login("13800000000", "123456");
        ContainerActivity manage = open("com.belvonor.app.money.PayPasswordFragment", "支付管理", null).get();
        clickText(manage, "修改支付密码");
        ContainerActivity change = follow(manage);
        // The current, new and repeated passwords are typed in that order; the wrong current
        // password is refused only after all three entries.
        typePassword(change, "000000");
        typePassword(change, "654321");
        typePassword(change, "654321");
        waitFor("the refusal", () -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password is unchanged after the refusal.
        assertEquals("d0970714757783e6cf17b26fb8e2298f", wallet("13800000000").getString("paypwd"));

        // Pressing the setting button brings the entry back, and the three steps are typed again
        // with the right current password.
        change.findViewById(R.id.pay_password_setting_button).performClick();
        typePassword(change, PAY_PASSWORD);
        typePassword(change, "654321");
        typePassword(change, "654321");
        waitFor("the password to be changed", change::isFinishing);
        assertEquals("c33367701511b4f6020ec61ded352059", wallet("13800000000").getString("paypwd"));
    }

    @Test
    public void forgottenPayPasswordIsResetWithTheSmsCode() throws Exception {
        login("13800000000", "123456");
        ContainerActivity cashier = cashier(1, "P20261210001", 120.0);
        waitForText(cashier, "500.00元");
        cashier.findViewById(R.id.balance_layout).performClick();
        cashier.findViewById(R.id.pay_confirm).performClick();
        idle();
        // A one-element array lets the lambda store the dialog it finds for use after the wait.
        PayPasswordDialog[] dialog = new PayPasswordDialog[1];
        waitFor("the pay-password dialog", () -> (dialog[0] = passwordDialog(cashier)) != null);
        dialog[0].getDialog().findViewById(R.id.pay_password_forget).performClick();
        idle();

        ContainerActivity find = follow(cashier);
        find.findViewById(R.id.find_pay_password_get_code).performClick();
        // The code request is confirmed on the server side by the paySmsCodes collection growing.
        waitFor("the code to be sent", () -> server.collection("paySmsCodes").length() > 0);
        ((EditText) find.findViewById(R.id.find_pay_password_code)).setText("888888");
        ((EditText) find.findViewById(R.id.find_pay_password_new)).setText("445566");
        ((EditText) find.findViewById(R.id.find_pay_password_confirm)).setText("445566");
        find.findViewById(R.id.find_pay_password_submit).performClick();
        waitFor("the reset", find::isFinishing);
        // After the reset, the stored value changes to the new password's hashed form.
        assertEquals("2b792dabb4328a140caef066322c49ff", wallet("13800000000").getString("paypwd"));
    }

    // ---- The Lakala finance web app ----------------------------------------------------------------------------

    @Test
    public void lakalaFinanceOpensTheMembersWebApp() throws Exception {
        login("13800000000", "123456");
        ContainerActivity finance = open("com.belvonor.app.money.LklFinanceFragment", "拉卡拉金融", null).get();
        finance.findViewById(R.id.lkl_fin_pay_btn).performClick();
        // LklPayActivity is started as its own activity, not through ContainerActivity, so its
        // intent names the component and carries the url extra directly.
        waitFor("the web app", () -> shadowOf(finance).peekNextStartedActivity() != null);
        Intent intent = shadowOf(finance).getNextStartedActivity();
        assertEquals("com.belvonor.app.money.LklPayActivity", intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.contains("/lakala/finance.html?member=13800000000"));
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    /** The cashier as BaseFragment.payMoney(type, title, orderNumber, money) opens it. */
    /**
     * Logs in, opens the withdraw screen from the wallet (which opens the pay session first, as the
     * withdraw screen expects) and waits until the server's withdrawal limits are in, since the
     * button keeps its state until then.
     */
    private ContainerActivity openWithdrawal() throws Exception {
        login("13800000000", "123456");
        ContainerActivity account = open("com.belvonor.app.money.AccountFragment", "钱包", null).get();
        waitForText(account, "¥500.00");
        account.findViewById(R.id.amount_take_out).performClick();
        idle();
        ContainerActivity withdraw = follow(account);
        com.belvonor.library.ui.widget.NumberEditText amount =
                (com.belvonor.library.ui.widget.NumberEditText) withdraw.findViewById(R.id.take_out_amount);
        TextView commit = (TextView) withdraw.findViewById(R.id.take_out_commit);
        // Keeps typing 600 until commit turns off, which happens once the limits are in and 600 is
        // above the 500 balance; the field is left holding 600 for the caller to overwrite.
        waitFor("the withdrawal limits", () -> {
            typeInto(amount, "600");
            return !commit.isEnabled();
        });
        return withdraw;
    }

    private ContainerActivity cashier(int type, String orderNumber, double money) throws JSONException {
        // Defaults showSuccess to false.
        return cashier(type, orderNumber, money, false);
    }

    /** showSuccess true is how the checkouts open it (payMoney(payData, true)): success opens PaySuccessFragment. */
    private ContainerActivity cashier(int type, String orderNumber, double money, boolean showSuccess) throws JSONException {
        // Builds the pay data the cashier reads: totalMoney is the amount, and orderNumberAndTypes
        // is a JSON string mapping the type as text to the order number, so type 1 and
        // P20261210001 give {"1":"P20261210001"}.
        JSONObject data = new JSONObject().put("number", 0).put("payment", 0).put("extra", "").put("payDetail", "订单支付")
                .put("totalMoney", money).put("orderNumberAndTypes", new JSONObject().put(String.valueOf(type), orderNumber).toString());
        Bundle bundle = new Bundle();
        bundle.putString("data", data.toString());
        bundle.putBoolean("showSuccess", showSuccess);
        bundle.putBoolean("fromFqzq", false);
        return open(MoneyPayFragment.class.getName(), "示例收银台", bundle).get();
    }

    /** Types the digits on the keypad of the pay-password dialog showing in this activity. */
    private static void typePassword(FragmentActivity activity, String digits) {
        PayPasswordDialog[] found = new PayPasswordDialog[1];
        // Polls until the dialog is attached and shown, then types into that dialog.
        waitFor("the pay-password dialog", () -> (found[0] = passwordDialog(activity)) != null);
        Dialog dialog = found[0].getDialog();
        // Index n holds key n, so digit - '0' picks the key; a character outside 0-9 would index
        // out of the array's range.
        int[] keys = {R.id.password_keyboard_0, R.id.password_keyboard_1, R.id.password_keyboard_2, R.id.password_keyboard_3,
                R.id.password_keyboard_4, R.id.password_keyboard_5, R.id.password_keyboard_6, R.id.password_keyboard_7,
                R.id.password_keyboard_8, R.id.password_keyboard_9};
        for (char digit : digits.toCharArray()) {
            dialog.findViewById(keys[digit - '0']).performClick();
            // Idles after each press so the dialog handles every digit before the next one.
            idle();
        }
        // Waits for the dialog to be removed, so the next typePassword call finds a new dialog
        // instead of this one.
        waitFor("the dialog to close", () -> !found[0].isAdded());
    }

    private static PayPasswordDialog passwordDialog(FragmentActivity activity) {
        // Looks through the activity's fragments and one level of their children, skipping null
        // entries. A top-level match also needs a created Dialog, while a child only needs to be
        // added. Returns null when none is found, and waitFor keeps polling on that.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayPasswordDialog && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                return (PayPasswordDialog) fragment;
            }
            if (fragment != null) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof PayPasswordDialog && child.isAdded()) {
                        return (PayPasswordDialog) child;
                    }
                }
            }
        }
        return null;
    }

    private static Intent next(Activity from) {
        // Returns the intent without building it, for screens whose result the test feeds back
        // manually.
        waitFor("a screen opened from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static ContainerActivity build(Intent intent) {
        // Builds the screen through the full setup lifecycle and idles so its first load can run.
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return next;
    }

    /** The next screen the activity started (jump / jumpForResult), set up as ContainerActivity. */
    private static ContainerActivity follow(Activity from) {
        // Waits for a started intent, then builds it through the full setup lifecycle and idles so
        // the new screen's first load settles.
        waitFor("a screen opened from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return next;
    }

    /** Clicks the view showing this text in a dialog shown over the activity. */
    private static void clickInDialog(FragmentActivity activity, String text) {
        TextView[] found = new TextView[1];
        // Searches the window of each shown DialogFragment for the text and stops at the first
        // match.
        waitFor("\"" + text + "\" in a dialog", () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    found[0] = findText(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
                    if (found[0] != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        android.view.View view = found[0];
        // Climbs to the first clickable ancestor because the text view itself may not take clicks.
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The address as a browser sends it: the characters a URL may not hold raw are escaped. */
    private static String browserEscaped(String url) {
        // Escapes only quotes, braces and spaces, so {"a":1} becomes %7B%22a%22:1%7D; every other
        // character is left as it is.
        return url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D").replace(" ", "%20");
    }

    private static void typeInto(EditText edit, String text) {
        // Idles so work the text change posts, such as enabling the commit button, runs before the
        // caller checks.
        edit.setText(text);
        idle();
    }

    private static android.webkit.WebView systemWebView(ContainerActivity cashier) throws Exception {
        // Reads the cashier fragment's private webView field by reflection, then searches that
        // view's tree for the first android.webkit.WebView.
        Field field = MoneyPayFragment.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (android.webkit.WebView) find((android.view.View) field.get(fragment(cashier)), android.webkit.WebView.class);
    }

    /**
     * Depth-first search in child order that returns the first view of the type, or null when
     * there is none.
     */
    private static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject wallet(String member) throws JSONException {
        return where(server.collection("wallets"), "member", member);
    }

    private JSONObject order(String number) throws JSONException {
        return where(server.collection("orders"), "orderNumber", number);
    }

    /**
     * Returns the first element whose field, read as a string, equals value; optString gives ""
     * for a missing key. Fails the test when nothing matches.
     */
    private static JSONObject where(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + key + "=" + value);
    }

    private static JSONObject last(JSONArray list) throws JSONException {
        // The last element; an empty array makes getJSONObject throw a JSONException.
        return list.getJSONObject(list.length() - 1);
    }

    private static String field(String html, String name) {
        // Matches an input whose name attribute is followed directly by its value attribute, then
        // undoes &quot;, &lt; and &amp;. Decoding &amp; last keeps an escaped &amp;quot; as the
        // literal &quot;.
        Matcher matcher = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(name + " in " + html, matcher.find());
        return matcher.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
    }

    private static String enc(String value) throws Exception {
        // Form-encodes the value as UTF-8 for the posted body.
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String get(String url) throws Exception {
        // getInputStream throws an IOException on an error status, which fails the calling test.
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput lets the form be written as the request body, sent as a URL-encoded form.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read reports the end of the stream, then decodes the collected bytes as
            // UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
