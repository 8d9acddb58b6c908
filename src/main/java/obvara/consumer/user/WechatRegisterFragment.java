/*
 * Lets a user who arrived through a third-party ModelWeiChat login link that account to a phone
 * number. onCreate downloads the account's avatar, and loadHeadImage then hands it to
 * uploadHeadImage and uploadImage, which leave the server's saved address in avatarUrl. In
 * parallel, the SMS button opens a captcha dialog and requestSmsCode asks for a code, and the
 * confirm button runs checkAndBind and then bindWeChatAccount. On success, bindWeChatAccount
 * stores the returned user data, runs saveLoginToken and closes the activity with RESULT_OK. The
 * shared fields headBitmap and avatarUrl are the only link between the avatar chain and the bind
 * request.
 */
package obvara.consumer.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvonor.app.dialog.CaptchaContract;
import com.belvonor.app.dialog.CaptchaDialog;
import com.belvonor.app.stack.CookieStore;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.jni.YtBox;
import com.belvonor.library.ui.widget.GetTimeCodeButton;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.wxapi.ModelWeiChat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.user.model.UserStore;
import obvara.consumer.util.AppInfo;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.util.SignatureStore;
import obvara.consumer.view.Notify;

/**
 * 微信注册/绑定
 *
 */
public class WechatRegisterFragment extends LoadingFragment implements TextWatcher,
        OnClickListener {

    /**
     * Comes from the "wechat" argument; the avatar download, the nickname label and the bind
     * request all read it, so the fragment needs that argument to work.
     */
    private ModelWeiChat wechat;
    private EditText phoneEdit, codeEdit;
    private GetTimeCodeButton codeButton;
    private TextView confirmButton;
    /**
     * Saved image address returned by the upload; bindWeChatAccount sends whatever is here when it
     * runs, which is null if no upload has succeeded yet.
     */
    private String avatarUrl;
    /**
     * Decoded avatar, set by loadHeadImage's handler just before uploadHeadImage reads it.
     */
    private Bitmap headBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without a "wechat" argument the field stays null, and the getHeadimgurl call below then
        // throws a NullPointerException.
        if (bundle != null && bundle.containsKey("wechat")) {
            wechat = (ModelWeiChat) bundle.getSerializable("wechat");
        }
        assert wechat != null;
        // The avatar download and upload start only when a head image URL exists, so with no URL
        // avatarUrl stays null.
        if (!TextUtils.isEmpty(wechat.getHeadimgurl())) {
            loadHeadImage(wechat.getHeadimgurl());
        }
        setContentView(R.layout.fragment_wechatregister);
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        phoneEdit = ((EditText) findViewById(R.id.user_register_phone));
        codeEdit = ((EditText) findViewById(R.id.user_register_code));
        codeButton = ((GetTimeCodeButton) findViewById(R.id.user_register_sms));
        TextView nameText = (TextView) findViewById(R.id.weichat_register_name);
        confirmButton = ((TextView) findViewById(R.id.user_register_confirm));
        CircleImageView headImage = (CircleImageView) findViewById(R.id.user_head_image);
        // Glide shows the avatar separately from loadHeadImage's own download; that second copy
        // exists only so it can be uploaded.
        Glide.with(getContext()).load(wechat.getHeadimgurl()).dontAnimate().placeholder(R.drawable.v227_user_pre3x).into(headImage);
        nameText.setText(wechat.getNickname());
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        // The container's back button closes the whole activity, not just this fragment, and sets
        // no result.
        getContainerActivity().setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Parts of the multipart body written by uploadImage: each part opens with "--" plus the
     * boundary, and the body ends with "--" plus the boundary plus "--".
     */
    String boundaryPrefix = "--";
    String lineEnd = "\r\n";
    String contentType = "multipart/form-data";
    String charset = "UTF-8";

    /**
     * Posts the bitmap as one PNG file field named "userfile" and returns the response body as a
     * single string. It returns "" for a null bitmap or any exception, and a Chinese error text
     * for a non-200 status; handleResult can't parse either as JSON.
     */
    public String uploadImage(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String result = "";
        try {
            URL url = new URL("http://upload.shop.example/api/system/fileUpLoad?bucketName=images");
            // A timestamp keeps the boundary unlikely to appear in the image bytes; with a clock
            // value of 12345 the header reads "multipart/form-data;boundary=" followed by 27
            // dashes and "12345".
            String boundary = "---------------------------" + System.currentTimeMillis();
            HttpURLConnection httpURLConnection = (HttpURLConnection) ServerSetting.openConnection(url);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("connection", "keep-alive");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", contentType + ";boundary=" + boundary);
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole image is compressed into memory first, so the ByteArrayInputStream's
            // available() below is exactly the number of bytes still unread.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            InputStream in = new ByteArrayInputStream(bos.toByteArray());
            StringBuilder dataStringBuilder = new StringBuilder();
            // Part header: the opening boundary line, the disposition and type lines, then a blank
            // line, after which the raw image bytes follow.
            dataStringBuilder.append(boundaryPrefix).append(boundary).append(lineEnd);
            dataStringBuilder.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + "head.png" + "\"").append(lineEnd);
            dataStringBuilder.append("Content-Type: image/jpeg" + "; charset=" + charset).append(lineEnd);
            dataStringBuilder.append(lineEnd);
            dataOutputStream.write(dataStringBuilder.toString().getBytes());

            int bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 1024 * 4;

            // The buffer gets min(total, 4096) bytes once; later reads ask for min(remaining,
            // 4096), which is never larger, so the array is never overrun.
            bytesAvailable = in.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            int bytesRead = in.read(buffer, 0, bufferSize);
            // For a 10000-byte PNG the reads return 4096, 4096 and 1808 bytes; then available() is
            // 0, read asks for 0 bytes and returns 0, and the loop ends. An empty image writes no
            // data.
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bytesRead);
                bytesAvailable = in.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = in.read(buffer, 0, bufferSize);
            }
            // 关闭输入流
            in.close();
            // CRLF ends the file data before the closing boundary, as multipart framing requires.
            dataOutputStream.write(lineEnd.getBytes());
            StringBuilder dataEndStringBuilder = new StringBuilder();
            dataEndStringBuilder.append(boundaryPrefix).append(boundary).append(boundaryPrefix).append(lineEnd);
            dataOutputStream.write(dataEndStringBuilder.toString().getBytes());
            dataOutputStream.flush();
            dataOutputStream.close();
            // Requesting the status code is what sends the body and waits for the reply, so it
            // must come after the stream is flushed and closed.
            int code = httpURLConnection.getResponseCode();
            // 读取响应
            if (code == 200) {
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                String str;
                // Trimmed non-blank lines are joined with nothing between them, so a JSON reply
                // split over several lines still comes back as one parseable string.
                do {
                    str = reader.readLine();
                    if (str == null)
                        break;
                    if (str.length() > 0) {
                        result += str.trim();
                    }
                } while (true);
            } else {
                result = "远程服务器连接失败,错误代码:" + code;
            }
        } catch (Exception e) {
            // A failed upload always gives an empty string; the stack trace is the only trace of
            // the cause.
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs uploadImage on headBitmap as a MissionTask and parses the reply for "saveurl", the
     * value the bind request later sends as weChatImg.
     */
    private void uploadHeadImage() {
        MissionTask<String> task = new MissionTask<String>() {

            @Override
            protected String compute() {
                return upload();
            }

            protected String upload() {
                return uploadImage(headBitmap);
            }
        };
        // The handler shows the loading view for the upload, and handleResult gets the string that
        // compute returned.
        task.setHandler(new MissionHandler<String>() {

            @Override
            protected void startLoading() {
                showLoading();
            }

            @Override
            protected void handleResult(String result) {
                // An empty or non-JSON reply throws JSONException here and is only logged, so the
                // user sees nothing and avatarUrl keeps its old value; a JSON reply with no
                // "saveurl" shows a failure toast instead.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!TextUtils.isEmpty(jsonObject.optString("saveurl"))) {
                        avatarUrl = jsonObject.optString("saveurl");
                    } else {
                        Notify.show("上传头像失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void stopLoading() {
                hideLoading();
            }
        });
        HttpClient.request(getActivity(), task);
    }

    /**
     * The SMS button opens the captcha dialog only when the phone number passes isPhoneNumber; the
     * captcha then leads into requestSmsCode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_register_sms:
                if (isPhoneNumber(phoneEdit.getText().toString())) {
                    showImageCodeDialog();
                } else {
                    Notify.show("手机号有误，请检查手机号码");
                }
                break;
            case R.id.user_register_confirm:
                checkAndBind();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the same conditions as updateConfirmButtonState, because the confirm button is never
     * disabled and only its colour changes.
     */
    private void checkAndBind() {
        if (!isPhoneNumber(phoneEdit.getText().toString())) {
            Notify.show("手机号有误，请检查手机号码");
        } else if (codeEdit.length() != 6) {
            Notify.show("验证码有误，请检查验证码");
        } else {
            bindWeChatAccount();
        }
    }

    /**
     * Sends the account id, nickname, uploaded avatar address, phone, SMS code and the current
     * store's id in one request that links the account and logs the user in.
     */
    private void bindWeChatAccount() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/api/member/memberManage/member/bindWeChat");
        requestParams.addParam("weChatAccount", wechat.getUnionid());
        requestParams.addParam("weChatName", wechat.getNickname());
        requestParams.addParam("weChatImg", avatarUrl);
        requestParams.addParam("phone", phoneEdit.getText().toString());
        requestParams.addParam("smsCode", codeEdit.getText().toString());
        requestParams.addParam("agencyId", Store.getStore().getStoreId());
        requestParams.setShowLoading(true);
        // Only a reply whose "state" is SUCCESS, in any letter case, counts as linked; a reply
        // that parses but isn't SUCCESS shows the server's "message" and returns without touching
        // IS_WECHAT.
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                Notify.show("注册失败");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            showToast("绑定成功");
                            PreferenceUtils.put("IS_WECHAT", Boolean.valueOf(true));
                            PreferenceUtils.put("WEICHAT_ACCOUNT", wechat.getUnionid());
                            PreferenceUtils.put("CACHE_KEY_MONEY_SN", jsonObject.optString("cacheKey"));
                            // The user object is optional; without it the flags are still saved
                            // and the activity still closes, but no user data or login token is
                            // stored.
                            JSONObject object = jsonObject.optJSONObject("object");
                            if (object != null) {
                                UserStore.newInstance().init(object);
                                PreferenceUtils.put("CACHE_KEY_USER_JSON", object.toString());
                                User.init();
                                // Runs after the user data has been stored, and builds the new
                                // login signature from the userAccount preference.
                                saveLoginToken();
                            }
                            // The broadcast, the OK result and finish run only on success, so the
                            // calling activity can tell a linked account from a cancelled screen.
                            getActivity().sendBroadcast(new Intent("com.belvonor.consumer.action.SET_ALIAS"));
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            return;
                        } else {
                            Notify.show(jsonObject.optString("message"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for an empty body or unparseable JSON: the user sees a failure toast and
                // IS_WECHAT is set to false.
                Notify.show("绑定失败");
                PreferenceUtils.put("IS_WECHAT", Boolean.valueOf(false));
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Builds the public signature used by later requests by encrypting userAccount, a constant and
     * the device id with the default signature.
     */
    @SuppressLint("MissingPermission")
    private void saveLoginToken() {
        String imeiString = "";
        // Without READ_PHONE_STATE the device id part is an empty string, so the signature then
        // depends only on the account and the constant.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            imeiString = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        SignatureStore.setPublicSignature(YtBox.encryptText(SignatureStore.DEFAULT_SIGNATURE, PreferenceUtils.getString("userAccount", "") + "SALT_PLACEHOLDER" + imeiString));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Both text callbacks recompute the button colour, so it follows every edit to either field.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateConfirmButtonState();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateConfirmButtonState();
    }

    /**
     * Shows the active colour only when the phone number is valid and the code has exactly six
     * characters; otherwise it shows the paler colour.
     */
    private void updateConfirmButtonState() {
        if (isPhoneNumber(phoneEdit.getText().toString()) && codeEdit.length() == 6) {
            confirmButton.setBackgroundResource(R.drawable.shape_rec_round_4dp_ff5722);
        } else {
            confirmButton.setBackgroundResource(R.drawable.shape_rec_round_4dp_ff9b7a);
        }
    }

    /**
     * The dialog can't be dismissed by back or outside taps; entering a code sends the SMS
     * request, and cancel does nothing.
     */
    private void showImageCodeDialog() {
        CaptchaDialog captchaDialog = CaptchaDialog.newInstance();
        captchaDialog.setCaptchaListener(new CaptchaContract.CaptchaListener() {
            @Override
            public void onCodeEntered(String code) {
                requestSmsCode(code);
            }

            @Override
            public void onCancel() {
            }
        });
        captchaDialog.setCancelable(false);
        captchaDialog.show(getFragmentManager(), null);
    }

    private void requestSmsCode(String imageCode) {
        // The button is disabled before the request so repeated taps can't send duplicates; every
        // failure path re-enables it through handleSmsError.
        disableCodeButton();
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/api/member/memberManage/member/getSmsCode");
        requestParams.addParam("phone", phoneEdit.getText().toString());
        requestParams.addParam("code", imageCode);
        requestParams.setShowLoading(true);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                handleSmsError("");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            codeButton.setText("重新获取");
                            // On success the button stays disabled and disableIn(60) takes over,
                            // with its label changed to "重新获取".
                            codeButton.disableIn(60);
                            Notify.show("已发送短信至手机，请注意查收");
                        } else {
                            // A server refusal passes its own message on, so handleSmsError can
                            // tell when the captcha was rejected and reopen the dialog.
                            handleSmsError(jsonObject.optString("message"));
                            return;
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handleSmsError("");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void disableCodeButton() {
        codeButton.setEnabled(false);
    }

    private void enableCodeButton() {
        codeButton.setEnabled(true);
    }

    /**
     * Re-enables the SMS button and shows the message, or a generic failure text when it is empty;
     * a message that mentions the captcha reopens the dialog so the user can try again.
     */
    private void handleSmsError(String message) {
        enableCodeButton();
        if (TextUtils.isEmpty(message)) {
            Notify.show("获取验证码失败");
        } else {
            Notify.show(message);
            if (message.contains("图形验证码")) {
                showImageCodeDialog();
            }
        }
    }

    /**
     * Downloads the avatar as a MissionTask; a non-null bitmap is stored in headBitmap and starts
     * uploadHeadImage, while a null one ends the chain quietly, with no loading view either way.
     */
    private void loadHeadImage(String headUrl) {
        MissionTask<Bitmap> task = new MissionTask<Bitmap>() {
            @Override
            protected Bitmap compute() {
                return getNetImage();
            }

            protected Bitmap getNetImage() {
                try {
                    URL url = new URL(headUrl);
                    HttpURLConnection conn = (HttpURLConnection) ServerSetting.openConnection(url);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    // Connect and read each time out after 10000 ms, so a slow avatar host fails
                    // into the null result.
                    conn.setConnectTimeout(1000 * 10);
                    conn.setReadTimeout(1000 * 10);
                    conn.setRequestProperty("version", AppInfo.getVersionName());
                    // The token header and cookie capture happen only when the avatar URL's host
                    // equals the API host, compared without regard to case.
                    boolean apiHost = "api.shop.example".equalsIgnoreCase(url.getHost());
                    if (apiHost) {
                        conn.setRequestProperty("token", YtBox.encryptText(SignatureStore.DEFAULT_SIGNATURE, SignatureStore.getPublicSignature() + System.currentTimeMillis()));
                    }
                    conn.connect();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The Set-Cookie values are joined with ";", so ["a=1", "b=2"] is saved as
                        // "a=1;b=2" for the API host, replacing whatever saveCookie held for it.
                        List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                        if (apiHost && cookies != null) {
                            StringBuilder cookieBuilder = new StringBuilder();
                            for (int i = 0; i < cookies.size(); i++) {
                                if (i > 0) {
                                    cookieBuilder.append(";");
                                }
                                String cookie = cookies.get(i);
                                cookieBuilder.append(cookie);
                            }
                            CookieStore.saveCookie("http://api.shop.example", cookieBuilder.toString());
                        }
                        // decodeStream returns null for data it can't decode, which handleResult
                        // treats the same as a failed download.
                        InputStream incoming = conn.getInputStream();
                        return BitmapFactory.decodeStream(incoming);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A non-200 status or any I/O error ends here as null.
                return null;
            }
        };
        task.setHandler(new MissionHandler<Bitmap>() {
            @Override
            protected void startLoading() {

            }

            @Override
            protected void handleResult(Bitmap bitmap) {
                if (bitmap != null) {
                    headBitmap = bitmap;
                    uploadHeadImage();
                }
            }

            @Override
            protected void stopLoading() {

            }
        });
        HttpClient.request(getActivity(), task);
    }

}
