/*
 * Drives the account screens through Robolectric the way a user does: it types into fields, clicks
 * shown texts and list rows, and answers dialogs. Each test then checks what the screens show and
 * what the local server recorded in its collections (members, smsCodes, captchas, uploads,
 * addresses, chatReports). It relies on AppTestBase: login() signs a member in through the login
 * screen, open() starts a screen inside ContainerActivity by class name, and waitFor() pumps the
 * main looper until server answers arrive. A screen that starts another is followed by taking the
 * next started Intent from the shadow and building a new activity from it.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.chat.service.ChatService;
import com.belvonor.app.user.address.AddressEditFragment;
import com.belvonor.yitian.gogo.R;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.store.SelectStoreActivity;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.util.PreferenceUtils;

/**
 * The account jobs: log in, profile and password, addresses, settings, switch store; and help and
 * chat.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * The seeded member's account; the tests pair it with the password the base class's login
     * helper documents, and member(ACCOUNT) reads its server record.
     */
    private static final String ACCOUNT = "13800000000";

    /**
     * The session key is not made up on the device: the stored CACHE_KEY_MONEY_SN preference must
     * equal the cacheKey field of the server's member record. A freshly built MainActivity then
     * shows the member's name and level once its account tab is clicked.
     */
    @Test
    public void rightPasswordLogsInWithTheServersSessionKey() throws JSONException {
        login(ACCOUNT, "123456");
        assertEquals(member(ACCOUNT).getString("cacheKey"), PreferenceUtils.getString(User.CACHE_KEY_MONEY_SN, ""));

        com.belvonor.app.main.MainActivity launcher = Robolectric.buildActivity(com.belvonor.app.main.MainActivity.class).setup().get();
        clickText(launcher, "我的");
        waitForText(launcher, "张三");
        waitForText(launcher, "普通会员");
    }

    @Test
    public void theAccountTabsServiceButtonOpensAChatWithThePlatformsServiceAccount() {
        login(ACCOUNT, "123456");
        com.belvonor.app.main.MainActivity launcher = Robolectric.buildActivity(com.belvonor.app.main.MainActivity.class).setup().get();
        clickText(launcher, "我的");
        launcher.findViewById(R.id.user_service).performClick();
        // One-element array, because the lambda can only capture effectively final locals; the
        // lambda writes the matching Intent into its slot.
        Intent[] next = new Intent[1];
        waitFor("the chat screen", () -> {
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            // Opening the launcher and its tab can queue other starts ahead of the chat, so each
            // poll drains the shadow's queue until it reaches an Intent whose className extra is
            // ChatHelper, or until the queue is empty and the poll tries again.
            while (intent != null && !"com.belvonor.app.chat.ChatHelper".equals(intent.getStringExtra("className"))) {
                intent = shadowOf(launcher).getNextStartedActivity();
            }
            return (next[0] = intent) != null;
        });
        // The chat target is read from the nested arguments bundle, while the title is a top-level
        // extra, matching how open() places them.
        assertEquals("kefu01", next[0].getBundleExtra("arguments").getString("userId"));
        assertEquals("平台客服小美", next[0].getStringExtra("title"));
    }

    /**
     * The refusal is seen only through the latest toast; the member must stay logged out and the
     * login screen must not be finishing, so the user can try again on the same screen.
     */
    @Test
    public void wrongPasswordIsRefused() {
        ContainerActivity activity = open("obvara.consumer.user.login.LoginFragment", "会员登录", null).get();
        type(activity, R.id.login_account, ACCOUNT);
        type(activity, R.id.login_password, "654321");
        activity.findViewById(R.id.login_confirm).performClick();
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.getUser().isLogin());
        assertFalse(activity.isFinishing());
    }

    /**
     * While logged out, a row that needs a member opens the login screen instead of its own
     * screen. After a successful login the login screen finishes and itself starts the screen the
     * row asked for, which its next Intent's className and title show.
     */
    @Test
    public void loginFromAGatedRowOpensTheWantedScreen() {
        ContainerActivity more = open("com.belvonor.app.user.UserMoreFragment", "更多", null).get();
        clickText(more, "个人信息");
        // The first Intent started from the more screen must be the login one; if the row had
        // opened the profile directly, this check would fail.
        Intent toLogin = shadowOf(more).getNextStartedActivity();
        assertEquals("obvara.consumer.user.login.LoginFragment", toLogin.getStringExtra("className"));
        // The login screen is built from that same Intent, so whatever the row put into it reaches
        // the login screen, as it would when the system starts it.
        ContainerActivity loginScreen = Robolectric.buildActivity(ContainerActivity.class, toLogin).setup().get();
        type(loginScreen, R.id.login_account, ACCOUNT);
        type(loginScreen, R.id.login_password, "123456");
        loginScreen.findViewById(R.id.login_confirm).performClick();
        waitFor("the login", () -> loginScreen.isFinishing());
        Intent wanted = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals("com.belvonor.app.user.UserInfoFragment", wanted.getStringExtra("className"));
        assertEquals("个人资料", wanted.getStringExtra("title"));
        assertTrue(User.getUser().isLogin());
    }

    /**
     * Registration uses the voice-code button, and the code is read back from the server's
     * smsCodes record instead of being guessed. The typed invite code must end up as the member's
     * refereeCode. On success the screen finishes and reopens login with the phone in its
     * arguments, and a later login with the new password proves the stored member works.
     */
    @Test
    public void registeringWithTheCodeStoresAMemberWhoCanLogIn() throws JSONException {
        ContainerActivity loginScreen = open("obvara.consumer.user.login.LoginFragment", "会员登录", null).get();
        clickText(loginScreen, "注册");
        Intent toRegister = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals("obvara.consumer.user.login.RegisterFragment", toRegister.getStringExtra("className"));
        ContainerActivity register = Robolectric.buildActivity(ContainerActivity.class, toRegister).setup().get();
        type(register, R.id.user_register_phone, "13700000001");
        register.findViewById(R.id.user_register_voice_click).performClick();
        // Waiting for exactly one smsCodes entry makes index 0 below this phone's code, since each
        // test gets a fresh server.
        waitFor("the voice code", () -> server.collection("smsCodes").length() == 1);
        String code = server.collection("smsCodes").getJSONObject(0).getString("code");
        type(register, R.id.user_register_code, code);
        type(register, R.id.user_register_password, "pass123");
        type(register, R.id.user_register_password_confirm, "pass123");
        type(register, R.id.user_register_invite, "K10001");
        register.findViewById(R.id.user_register_confirm).performClick();
        waitFor("the registration", register::isFinishing);
        JSONObject member = member("13700000001");
        assertEquals("K10001", member.getString("refereeCode"));
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals("obvara.consumer.user.login.LoginFragment", back.getStringExtra("className"));
        assertEquals("13700000001", back.getBundleExtra("arguments").getString("phone"));

        // login() opens a fresh login screen and returns only once User reports this very account,
        // so the phone check below reads the new member.
        login("13700000001", "pass123");
        assertEquals("13700000001", User.getUser().getPhone());
    }

    // The SMS code goes out only for the characters of the captcha picture; a wrong entry gets a new picture
    @Test
    public void smsCodeNeedsTheCaptchaShown() throws JSONException {
        ContainerActivity register = open("obvara.consumer.user.login.RegisterFragment", "会员注册", null).get();
        type(register, R.id.user_register_phone, "13700000003");
        // The SMS button brings up the captcha dialog first; picture 1 is answered wrongly, which
        // must give the refusal toast and leave smsCodes empty.
        register.findViewById(R.id.user_register_sms).performClick();
        enterCaptcha(1, false);
        waitFor("the refusal", () -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.collection("smsCodes").length());

        // enterCaptcha(2, ...) waits until the captchas collection holds two records and the image
        // is drawn, then types record index 1's code; only then does one SMS code appear,
        // addressed to the typed phone.
        enterCaptcha(2, true);
        waitFor("the SMS code", () -> server.collection("smsCodes").length() == 1);
        assertEquals("13700000003", server.collection("smsCodes").getJSONObject(0).getString("phone"));
    }

    @Test
    public void aWrongCodeIsNotRegistered() {
        ContainerActivity register = open("obvara.consumer.user.login.RegisterFragment", "会员注册", null).get();
        type(register, R.id.user_register_phone, "13700000002");
        register.findViewById(R.id.user_register_voice_click).performClick();
        waitFor("the voice code", () -> server.collection("smsCodes").length() == 1);
        // The typed code is picked to differ from the one the server sent: if the sent code is
        // 000000, 111111 is typed, otherwise 000000, so the entry is always wrong.
        type(register, R.id.user_register_code, "000000".equals(server.collection("smsCodes").optJSONObject(0).optString("code")) ? "111111" : "000000");
        type(register, R.id.user_register_password, "pass123");
        type(register, R.id.user_register_password_confirm, "pass123");
        register.findViewById(R.id.user_register_confirm).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void inviteFriendsSharesTheMembersReferralLinkToWeChat() {
        login(ACCOUNT, "123456");
        // A package entry under WeChat's package name is installed in Robolectric's package
        // manager before the launcher is built, so a lookup of that package finds it.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The number of recorded shares is taken first because getShared() is read statically; the
        // later check then asserts that exactly one share was added by this click.
        int before = com.umeng.socialize.ShareAction.getShared().size();
        com.belvonor.app.main.MainActivity launcher = Robolectric.buildActivity(com.belvonor.app.main.MainActivity.class).setup().get();
        clickText(launcher, "我的");
        waitForText(launcher, "张三");
        clickText(launcher, "推荐有礼");
        clickInDialog("微信好友");
        List<com.umeng.socialize.ShareAction> shared = com.umeng.socialize.ShareAction.getShared();
        assertEquals(before + 1, shared.size());
        // The newest recorded share must target WEIXIN and carry a URL holding the member's
        // referee code.
        com.umeng.socialize.ShareAction share = shared.get(shared.size() - 1);
        assertEquals(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertTrue(share.getMedia().toUrl().contains("refereeCode=K10001"));
    }

    @Test
    public void addedAddressIsListedAndCanBeMadeTheDefault() throws JSONException {
        login(ACCOUNT, "123456");
        ContainerActivity edit = open("com.belvonor.app.user.address.AddressEditFragment", "添加收货地址", null).get();
        type(edit, R.id.user_address_edit_name, "李雷");
        type(edit, R.id.user_address_edit_phone, "13912345678");
        // the area picker (SelectAreaFragment) answers with result code 23, the area id and its name
        Intent area = new Intent().putExtra("id", "k3302").putExtra("name", "浙江省宁波市");
        AddressEditFragment editFragment = fragment(edit);
        // Instead of opening the area picker, the fragment's onActivityResult is called directly;
        // 22 is passed as the request code and 23 as the result code, with the area id and name as
        // extras.
        editFragment.onActivityResult(22, 23, area);
        type(edit, R.id.user_address_edit_detail, "天一街9号");
        edit.findViewById(R.id.user_address_edit_save).performClick();
        // Saving posts to the server asynchronously, so the record is polled for by its detail
        // line; address() returns null until it exists, which keeps waitFor polling. The record
        // must belong to the logged-in account and carry the chosen area id.
        waitFor("the new address", () -> address("天一街9号") != null);
        JSONObject added = address("天一街9号");
        assertEquals(ACCOUNT, added.getString("member"));
        assertEquals("k3302", added.getString("areaId"));

        ContainerActivity list = open("com.belvonor.app.user.address.AddressListFragment", "收货地址管理", null).get();
        // The list row shows the area name and the detail joined into one text; row() climbs from
        // that text to the RecyclerView's child, so the default icon clicked is this row's and not
        // another's.
        TextView row = waitForText(list, "浙江省宁波市天一街9号");
        View defaultIcon = row(row).findViewById(R.id.user_address_list_default);
        defaultIcon.performClick();
        clickInDialog("确定");
        // After the confirm the new address's isDefault must become "1" and the previously seeded
        // address's "0", so the earlier default is cleared.
        waitFor("the default flag", () -> "1".equals(address("天一街9号").optString("isDefault")));
        assertEquals("0", address("中山路1号").optString("isDefault"));
        waitForText(list, "浙江省宁波市天一街9号");
    }

    @Test
    public void changedNicknameAndBirthdayAreWhatGetMemberReturns() throws JSONException {
        login(ACCOUNT, "123456");
        Bundle nick = new Bundle();
        // The arguments carry type 1; the text saved from this screen must land in the server
        // member's realname field.
        nick.putInt("type", 1);
        ContainerActivity edit = open("com.belvonor.app.user.UserInfoEditFragment", "个人资料", nick).get();
        type(edit, R.id.user_info_edit_content, "小张");
        clickText(edit, "完成");
        waitFor("the update", edit::isFinishing);
        assertEquals("小张", member(ACCOUNT).getString("realname"));

        ContainerActivity info = open("com.belvonor.app.user.UserInfoFragment", "个人资料", null).get();
        waitForText(info, "小张");
        // The in-memory User must carry the new name too, not only the server record and the shown
        // text.
        assertEquals("小张", User.getUser().getRealname());

        clickText(info, "1990/01/01");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June: the label shows 06 and the server
        // stores the same day with a 00:00:00 time part.
        picker.updateDate(1995, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(info, "1995/06/15");
        assertEquals("1995-06-15 00:00:00", member(ACCOUNT).getString("birthday"));
    }

    @Test
    public void aCroppedAvatarIsUploadedAndSavedOnTheMember() throws Exception {
        login(ACCOUNT, "123456");
        // the picture the camera or the gallery handed over
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "headImage");
        // An 800 by 600 solid-blue bitmap is written as a PNG to the cache file whose path the
        // crop screen receives in its arguments.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", picture.getPath());
        ContainerActivity crop = open("com.belvonor.app.user.ImageCropFragment", "裁剪头像", bundle).get();
        clickText(crop, "完成");
        waitFor("the new avatar", crop::isFinishing);
        // The crop screen must finish with RESULT_CODE_UPDATED; the saveurl of the first uploads
        // record then has to be the member's uImg, and the upload has to name the images bucket.
        assertEquals(com.belvonor.app.user.UserInfoFragment.RESULT_CODE_UPDATED, shadowOf(crop).getResultCode());
        JSONObject upload = server.collection("uploads").getJSONObject(0);
        assertEquals(upload.getString("saveurl"), member(ACCOUNT).getString("uImg"));
        assertEquals("images", upload.getString("bucketName"));
    }

    @Test
    public void changedPasswordIsTheOneTheLoginTakes() {
        login(ACCOUNT, "123456");
        ContainerActivity screen = open("obvara.consumer.user.login.PasswordFragment", "修改密码", null).get();
        type(screen, R.id.password_old, "123456");
        type(screen, R.id.password_new, "abcdef");
        type(screen, R.id.password_confirm, "abcdef");
        screen.findViewById(R.id.password_submit).performClick();
        waitFor("the change", screen::isFinishing);

        // Clearing the current user matters: login() waits for User to be logged in as this
        // account, which would hold at once if the old session stayed, and the test would prove
        // nothing about the new password.
        User.setCurrentUser(null);
        login(ACCOUNT, "abcdef");
        assertTrue(User.getUser().isLogin());
    }

    @Test
    public void logOutClearsTheMember() {
        login(ACCOUNT, "123456");
        ContainerActivity more = open("com.belvonor.app.user.UserMoreFragment", "更多", null).get();
        clickText(more, "退出登录");
        clickInDialog("确定");
        // Logging out is polled for, then the stored user JSON must be empty and the login screen
        // must be the next start.
        waitFor("the logout", () -> !User.getUser().isLogin());
        assertEquals("", PreferenceUtils.getString(User.CACHE_KEY_USER_JSON, ""));
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals("obvara.consumer.user.login.LoginFragment", next.getStringExtra("className"));
    }

    @Test
    public void choosingAnotherStoreMakesItTheCurrentStoreAndTheMenuFollows() {
        ActivityController<com.belvonor.app.main.MainActivity> launcher =
                Robolectric.buildActivity(com.belvonor.app.main.MainActivity.class).setup();
        // Idling lets the launcher build its tab fragments before they are captured.
        idle();
        List<android.support.v4.app.Fragment> tabsBefore = tabs(launcher.get());
        // Pause and stop put the launcher in the background while the store picker is in front, so
        // restart() later runs the path back to the foreground.
        launcher.pause().stop();

        ActivityController<SelectStoreActivity> controller = Robolectric.buildActivity(SelectStoreActivity.class).setup();
        SelectStoreActivity activity = controller.get();
        clickItem(activity, "浙江省");
        clickItem(activity, "杭州市");
        waitForText(activity, "滨江服务站");
        clickItem(activity, "滨江服务站");
        // Tapping a store must finish the picker at once, checked without waiting, and make it the
        // current Store with its id and name.
        assertTrue(activity.isFinishing());
        assertEquals("902", Store.getStore().getStoreId());
        assertEquals("滨江服务站", Store.getStore().getStoreName());

        // Restarting and resuming brings the launcher back; the same tab count with none of the
        // old fragment instances shows every tab was replaced, not just refreshed.
        launcher.restart().resume();
        idle();
        // the launcher rebuilt its tabs for the new store: none of the tab screens shown before is kept
        List<android.support.v4.app.Fragment> tabsAfter = tabs(launcher.get());
        assertEquals(tabsBefore.size(), tabsAfter.size());
        for (android.support.v4.app.Fragment tab : tabsBefore) {
            assertFalse(tabsAfter.contains(tab));
        }
    }

    @Test
    public void contactingAShopOpensItsChatAndTheMessageIsListedAndTheUserCanBeReported() throws JSONException {
        login(ACCOUNT, "123456");
        // Starting ChatService once logs the member into the chat SDK; the wait checks that the
        // SDK's current user is the account prefixed with m.
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        waitFor("the chat login", () -> "m13800000000".equals(EMClient.getInstance().getCurrentUser()));

        // The shop arguments carry a display name and a chat account; the contact button must open
        // ChatHelper titled with that name.
        Bundle shop = new Bundle();
        shop.putString("shopInfoName", "张记水果店");
        shop.putString("HXAccount", "shop_k1");
        ContainerActivity info = open("com.belvonor.app.shop.ShopInfoFragment", "店铺信息", shop).get();
        info.findViewById(R.id.shop_contact).performClick();
        Intent[] next = new Intent[1];
        waitFor("the chat screen", () -> (next[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertEquals("com.belvonor.app.chat.ChatHelper", next[0].getStringExtra("className"));
        assertEquals("张记水果店", next[0].getStringExtra("title"));

        // The chat screen is built from the captured Intent and idled so its views are ready
        // before typing.
        ContainerActivity chat = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        idle();
        type(chat, R.id.chat_input, "请问有苹果吗");
        chat.findViewById(R.id.chat_send).performClick();
        // The conversation is looked up for null first because it may not exist before the first
        // message; exactly one message, holding the typed text, must be in it.
        waitFor("the sent message", () -> EMClient.getInstance().chatManager().getConversation("shop_k1") != null
                && EMClient.getInstance().chatManager().getConversation("shop_k1").getAllMessages().size() == 1);
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("shop_k1").getLastMessage();
        assertEquals("请问有苹果吗", ((EMTextMessageBody) sent.getBody()).getMessage());

        // The report control is found by its tag in the decor view. After the confirm, one
        // chatReports record must name the shop account as respondent and the member's chat id as
        // hxAccount.
        chat.getWindow().getDecorView().findViewWithTag("举报").performClick();
        clickInDialog("确定");
        waitFor("the report", () -> server.collection("chatReports").length() == 1);
        JSONObject report = server.collection("chatReports").getJSONObject(0);
        assertEquals("shop_k1", report.getString("respondent"));
        assertEquals("m13800000000", report.getString("hxAccount"));

        // The message list must show the conversation under the shop name together with the last
        // message's text.
        ContainerActivity list = open("com.belvonor.app.chat.ChatFragment", "消息", null).get();
        waitForText(list, "张记水果店");
        waitForText(list, "请问有苹果吗");
    }

    // WeChat's SDK starts WXEntryActivity with the login's code; the sign-up it opens makes a member of a new
    // phone with the WeChat account and logs it in
    @Test
    public void weChatLoginOpensTheSignUpWhereThePhonesCodeBindsTheMember() throws JSONException {
        // The first seeded weChatUsers record supplies the code that the login response built here
        // carries.
        JSONObject weChatUser = server.collection("weChatUsers").getJSONObject(0);
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp login = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        login.code = weChatUser.getString("code");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args toApp = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        toApp.targetPkgName = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        toApp.bundle = new Bundle();
        // The response is written into the bundle with the SDK's message token and sent through
        // MMessageActV2, the SDK's own channel, so the app's WXEntryActivity is started the way
        // the SDK starts it.
        login.toBundle(toApp.bundle);
        toApp.bundle.putString(com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_KEY,
                com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        com.tencent.mm.opensdk.channel.MMessageActV2.send(org.robolectric.RuntimeEnvironment.getApplication(), toApp);
        // The start is recorded on the application's shadow, not on an activity, since nothing on
        // screen sent it.
        Intent fromWeChat = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.belvonor.yitian.gogo.wxapi.WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(com.belvonor.yitian.gogo.wxapi.WXEntryActivity.class, fromWeChat).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the sign-up", () -> (next[0] = shadowOf(entry).getNextStartedActivity()) != null);
        assertEquals("obvara.consumer.user.WechatRegisterFragment", next[0].getStringExtra("className"));

        ContainerActivity signUp = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        // The sign-up shows the WeChat nickname and uploads the WeChat avatar on its own; that
        // uploads record's saveurl must later be the member's uImg.
        waitForText(signUp, weChatUser.getString("nickname"));
        waitFor("the avatar upload", () -> server.collection("uploads").length() == 1);
        type(signUp, R.id.user_register_phone, "13977778888");
        signUp.findViewById(R.id.user_register_sms).performClick();
        // Captcha picture 1 is answered correctly, so exactly one SMS code follows, and it is
        // typed back.
        enterCaptcha(1, true);
        waitFor("the SMS code", () -> server.collection("smsCodes").length() == 1);
        type(signUp, R.id.user_register_code, server.collection("smsCodes").getJSONObject(0).getString("code"));
        signUp.findViewById(R.id.user_register_confirm).performClick();
        waitFor("the binding", signUp::isFinishing);
        // The new member is found by the typed phone, must hold the WeChat unionid as
        // weChatAccount, and must be the logged-in user.
        assertEquals(weChatUser.getString("unionid"), member("13977778888").getString("weChatAccount"));
        assertEquals(server.collection("uploads").getJSONObject(0).getString("saveurl"), member("13977778888").getString("uImg"));
        assertTrue(User.getUser().isLogin());
        assertEquals("13977778888", User.getUser().getUseraccount());
    }

    // ---------------------------------------------------------------------------------------------

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling runs any work the text change posted to the main looper before the next action.
        idle();
    }

    /** Waits for the captcha dialog to show the server's picture number n, types its text (or a wrong one), confirms. */
    private void enterCaptcha(int n, boolean right) throws JSONException {
        // Waits for both the nth captcha record and an image drawn in the dialog, so the dialog
        // answered is the one for picture n; picture n is record index n - 1, so n = 2 reads index
        // 1. A wrong try types a fixed string.
        waitFor("captcha picture " + n, () -> server.collection("captchas").length() == n
                && ((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.auth_image)).getDrawable() != null);
        String text = right ? server.collection("captchas").getJSONObject(n - 1).getString("code") : "11111";
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.auth_edit)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        idle();
    }

    /** Clicks the view showing this text in the dialog on top (a DialogFragment's own window). */
    private static void clickInDialog(String text) {
        // Only the most recently shown dialog is searched.
        View[] found = new View[1];
        waitFor("a dialog showing \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                && (found[0] = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null);
        View view = found[0];
        // A found text that is not clickable passes the click to its nearest clickable ancestor,
        // stopping at the window root.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The app's own screens among the fragments of the launcher (not the image library's helpers). */
    private static List<android.support.v4.app.Fragment> tabs(android.support.v4.app.FragmentActivity activity) {
        List<android.support.v4.app.Fragment> tabs = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Null slots the support fragment manager can keep are skipped, as are fragments whose
            // class lies under com.bumptech.
            if (fragment != null && !fragment.getClass().getName().startsWith("com.bumptech.")) {
                tabs.add(fragment);
            }
        }
        return tabs;
    }

    /** The list row (a direct child of the RecyclerView) holding this view. */
    private static View row(View view) {
        // The view must sit inside a RecyclerView: the climb stops only at its direct child.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        return view;
    }

    private JSONObject member(String account) throws JSONException {
        // Linear search by useraccount; a missing account fails the test with an AssertionError,
        // while address() returns null so waitFor can keep polling.
        JSONArray members = server.collection("members");
        for (int i = 0; i < members.length(); i++) {
            if (account.equals(members.getJSONObject(i).optString("useraccount"))) {
                return members.getJSONObject(i);
            }
        }
        throw new AssertionError("no member " + account);
    }

    private JSONObject address(String detail) {
        JSONArray addresses = server.collection("addresses");
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.optJSONObject(i);
            if (detail.equals(address.optString("detailedAddress"))) {
                return address;
            }
        }
        return null;
    }
}
