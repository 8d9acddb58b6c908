/*
 * Shows an image captcha and reports the typed code to a listener. Each time the dialog starts, a
 * background task fetches a fresh image from the server. That task also saves any cookies the
 * server sets, so a later request can present the same session the image belongs to. Confirm
 * accepts only a five-character entry, dismisses, then calls onCodeEntered. Cancel dismisses and
 * calls onCancel.
 */
package com.belvonor.app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.jni.YtBox;
import com.belvonor.app.stack.CookieStore;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.yitian.gogo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import obvara.consumer.util.AppInfo;
import obvara.consumer.util.SignatureStore;
import obvara.consumer.view.Notify;

public class CaptchaDialog extends BaseDialog {

    private EditText captchaEdit;
    private ImageView captchaImage;
    private TextView confirmButton, cancelButton;

    private CaptchaContract.CaptchaListener listener;

    public static CaptchaDialog newInstance() {
        Bundle arguments = new Bundle();
        CaptchaDialog dialog = new CaptchaDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated after super.onCreate because BaseDialog sets up inflater there.
        // initViews must follow, since findView needs contentView.
        setContentView(inflater.inflate(R.layout.dialog_auth_image, null));
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a dialog brought back to the foreground shows a newly fetched
        // image rather than the earlier one.
        loadCaptcha();
    }

    @Override
    protected void initViews() {
        captchaEdit = (EditText) findView(R.id.auth_edit);
        captchaImage = (ImageView) findView(R.id.auth_image);
        confirmButton = (TextView) findView(R.id.dialog_button_confirm);
        cancelButton = (TextView) findView(R.id.dialog_button_cancel);
        initListeners();
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other length, including empty, keeps the dialog open and shows a toast. The
                // listener gets nothing until exactly five characters are entered.
                if (captchaEdit.length() != 5) {
                    Notify.show("请输入正确的图形验证码");
                } else {
                    // Dismisses before notifying, so the listener works with the dialog already
                    // closing.
                    dismiss();
                    if (listener != null) {
                        listener.onCodeEntered(captchaEdit.getText().toString());
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setCaptchaListener(CaptchaContract.CaptchaListener listener) {
        this.listener = listener;
    }

    private void loadCaptcha() {
        MissionTask<Bitmap> missionTask = new MissionTask<Bitmap>() {
            @Override
            protected Bitmap compute() {
                return fetchCaptcha();
            }

            protected Bitmap fetchCaptcha() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) ServerSetting.openConnection(new URL("http://shop.example/api/auth/captchImg"));
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("version", AppInfo.getVersionName());
                    // The token header is the output of YtBox.encryptText over the public
                    // signature joined with the current time in milliseconds, so it differs on
                    // every request.
                    connection.setRequestProperty("token", YtBox
                            .encryptText(SignatureStore.DEFAULT_SIGNATURE, SignatureStore.getPublicSignature() + System.currentTimeMillis()));
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Map<String, List<String>> headers = connection.getHeaderFields();
                        List<String> cookieList = headers.get("Set-Cookie");
                        if (cookieList != null) {
                            // Joins all returned cookies and stores them for the host
                            StringBuilder cookieStringBuilder = new StringBuilder();
                            // Cookies are joined with ";" in the order received, so two cookies
                            // "a=1" and "b=2" are stored as "a=1;b=2".
                            for (int i = 0; i < cookieList.size(); i++) {
                                if (i > 0) {
                                    cookieStringBuilder.append(";");
                                }
                                cookieStringBuilder.append(cookieList.get(i));
                            }
                            CookieStore.saveCookie("http://shop.example", cookieStringBuilder.toString());
                        }
                        // This runs only for a 200 response. Any other status, a decode failure,
                        // or an IO error ends with null.
                        return BitmapFactory.decodeStream(connection.getInputStream());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        missionTask.setHandler(new MissionHandler<Bitmap>() {
            @Override
            protected void startLoading() {

            }

            @Override
            protected void handleResult(Bitmap bitmap) {
                // A null result leaves the current image untouched, with no message to the user.
                if (bitmap != null) {
                    captchaImage.setImageBitmap(bitmap);
                }
            }

            @Override
            protected void stopLoading() {

            }
        });
        HttpClient.execute(getActivity(), missionTask);
    }

}
