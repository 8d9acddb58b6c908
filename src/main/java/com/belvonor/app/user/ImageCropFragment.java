/*
 * Builds the avatar in onCreate: cropCenter reads the file, decodes it down-sampled, cuts the
 * centred square and scales it to AVATAR_SIZE, and the result is kept in avatar for display and
 * upload. Tapping 完成 runs upload, which does the multipart POST on a background thread and returns
 * to the main thread either to report failure or to call updateAvatar. The loading indicator shown
 * by upload stays until the upload fails or updateAvatar's request finishes.
 */
package com.belvonor.app.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 裁剪头像: shows the picture at argument "path" (from the camera or the gallery) cut to the
 * centre square; 完成 uploads that square as the avatar (fileUpLoad, answer "saveurl"), saves it as
 * the member's uImg with updateMember and returns UserInfoFragment.RESULT_CODE_UPDATED.
 */
public class ImageCropFragment extends LoadingFragment {

    /**
     * Side in pixels of the stored avatar, and the lower bound that the down-sampling loop keeps
     * the shorter side at or above.
     */
    private static final int AVATAR_SIZE = 300;

    private ImageView imageView;
    private Bitmap avatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image_crop);
        // The crop runs once, synchronously, in onCreate before the views exist; a missing
        // argument or path gives null, which initViews reports.
        avatar = cropCenter(getArguments() != null ? getArguments().getString("path") : null);
        findViews();
    }

    @Override
    protected void findViews() {
        imageView = (ImageView) findViewById(R.id.image_crop_image);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        if (avatar != null) {
            imageView.setImageBitmap(avatar);
        } else {
            Notify.show("无法读取图片");
        }
    }

    @Override
    protected void registerViews() {
        addTextButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatar != null) {
                    upload();
                }
            }
        });
    }

    /**
     * The largest centred square of the picture, scaled to AVATAR_SIZE; null when it cannot be read.
     */
    private static Bitmap cropCenter(String path) {
        byte[] data = TextUtils.isEmpty(path) ? null : readFile(path);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions, so a large photo is not held in full just
        // to measure it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the sample size while the shorter side would still be at least AVATAR_SIZE after
        // halving again. For a 4000 by 3000 photo, 3000 / 16 = 187 stops the loop at sample 8,
        // which decodes to 500 by 375.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= AVATAR_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for data it cannot decode as an image.
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: in a 500 by 375 bitmap the side is 375, and the square
        // starts at x (500 - 375) / 2 = 62, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
    }

    private static byte[] readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void upload() {
        showLoading("正在上传");
        // Copied to a final local so the background thread uploads the bitmap held when the button
        // was tapped.
        final Bitmap bitmap = avatar;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String saveUrl = uploadImage(bitmap);
                // The fragment may be detached during the upload; with no activity to post to, the
                // result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(saveUrl)) {
                            hideLoading();
                            Notify.show("上传头像失败");
                        } else {
                            // On success the loading indicator stays up, and updateAvatar's
                            // onFinish hides it.
                            updateAvatar(saveUrl);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the picture as the multipart field "userfile", as the other avatar uploads do; returns
     * the "saveurl" of the answer, or "" on any failure.
     */
    private static String uploadImage(Bitmap bitmap) {
        // The same boundary string opens the single part and, followed by "--", closes the body.
        String boundary = "---------------------------" + System.currentTimeMillis();
        try {
            // openConnection applies the server setting, so the upload follows app.server like the
            // other requests.
            HttpURLConnection connection = (HttpURLConnection) ServerSetting.openConnection(
                    new URL("http://upload.shop.example/api/system/fileUpLoad?bucketName=images"));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect; the whole image is
            // compressed in memory before the connection is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The part header ends with a blank line (CRLF CRLF) before the raw image bytes.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"userfile\"; filename=\"head.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(image.toByteArray());
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            // Any status other than 200 counts as failure, and the body is not read.
            if (connection.getResponseCode() != 200) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // optString gives "" when the answer has no saveurl, which upload treats as failure,
            // just like any exception.
            return new JSONObject(answer.toString("UTF-8")).optString("saveurl");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void updateAvatar(String saveUrl) {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/member/memberManage/member/updateMember");
        // updateMember receives the whole profile from the logged-in User, so every field except
        // uImg is resent with its current value.
        params.addParam("useraccount", User.getUser().getUseraccount());
        params.addParam("uImg", saveUrl);
        params.addParam("idcard", User.getUser().getIdcard());
        params.addParam("address", User.getUser().getAddress());
        params.addParam("sex", User.getUser().getSex());
        params.addParam("age", User.getUser().getAge());
        params.addParam("realname", User.getUser().getRealname());
        params.addParam("email", User.getUser().getEmail());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改失败");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResult());
                    // Only a state of SUCCESS, in any letter case, closes the screen; otherwise
                    // the server's message is shown as it stands.
                    if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                        Notify.show("修改成功");
                        // The result code is set before finish so that the screen that opened this
                        // one receives it.
                        getActivity().setResult(UserInfoFragment.RESULT_CODE_UPDATED);
                        getActivity().finish();
                    } else {
                        Notify.show(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Notify.show("修改失败");
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure, ending the loading indicator started in
                // upload.
                hideLoading();
            }
        });
    }
}
