/*
 * Collects a phone number and photos of an identity card and a driving licence, uploads the
 * photos, and opens an insurance-type screen with the returned URLs. Each photo button records
 * which slot is being filled, prepares a timestamped cache file and offers camera or gallery.
 * onActivityResult then downsamples the chosen image into that file and shows it in the matching
 * ImageView. Submitting validates the phone number and checks that the front-card and licence
 * photos exist, then chains two uploads: front card first, licence second, each posting a
 * multipart request through uploadBitmap. Only when both return a non-empty saveurl does it launch
 * CarTabFragment for a result, whose extras are passed back through setResult.
 */
package com.belvonor.app.insurance;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.user.ImagePickerDialog;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class IdentityPhotoFragment extends LoadingFragment implements View.OnClickListener {
    private ImageView drivingLicenceImage;
    private ImageView idCardFrontImage;
    private ImageView idCardBackImage;

    /**
     * Target file for the current photo. The camera writes here, and compressPhoto always writes
     * its downsampled output to this path, so createPhotoFile must set it before compressPhoto
     * runs.
     */
    private File photoFile;

    /**
     * Local paths of the downsampled images, set in onActivityResult. Submit requires the
     * front-card and licence paths to be non-empty.
     */
    private String drivingLicencePath;
    private String idCardFrontPath;
    private String idCardBackPath;

    /**
     * Server URLs taken from the saveurl field of each upload response and passed on by
     * jumpToInsuranceType.
     */
    private String drivingLicenceUrl;
    private String idCardFrontUrl;
    private String idCardBackUrl;

    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult. The 999
     * case there is the code given to jumpForResult.
     */
    private final int captureRequest = 291;
    private final int pickRequest = 292;

    /**
     * Which image slot the pending camera or gallery result belongs to. It stays -1 until a photo
     * button is tapped, and onActivityResult stores nothing when it matches none of the three
     * constants.
     */
    private int selectedTarget = -1;
    private final int targetIdCardFront = 1;
    private final int targetDrivingLicence = 2;
    private final int targetIdCardBack = 3;

    private TabEditView phoneInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v304_fragment_cx_photo);
        loadArguments();
    }

    /**
     * No argument is read here; the call only continues setup into findViews, which in turn runs
     * initViews and registerViews.
     */
    private void loadArguments() {
        if (getArguments() != null) {
        }
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        drivingLicenceImage = (ImageView) findViewById(R.id.cx_xszimg);
        idCardFrontImage = (ImageView) findViewById(R.id.cx_sfzimg);
        idCardBackImage = (ImageView) findViewById(R.id.cx_fanimg);
        phoneInput = (TabEditView) findViewById(R.id.cx_phone);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Caps the phone field at 11 characters by truncating longer text as it is entered.
        phoneInput.getEditText().addTextChangedListener(new LengthLimitWatcher(11, phoneInput.getEditText()));
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        findViewById(R.id.cx_xszbtn).setOnClickListener(this);
        findViewById(R.id.cx_sfzbtn).setOnClickListener(this);
        findViewById(R.id.cx_fanbtn).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Photo buttons only record the target slot before opening the chooser, because the result
        // arrives later in onActivityResult and is routed by that slot.
        switch (v.getId()) {
            case R.id.cx_xszbtn:
                selectedTarget = targetDrivingLicence;
                showPhotoChooser();
                break;
            case R.id.cx_sfzbtn:
                selectedTarget = targetIdCardFront;
                showPhotoChooser();
                break;
            case R.id.cx_fanbtn:
                selectedTarget = targetIdCardBack;
                showPhotoChooser();
                break;
            case R.id.submit:
                // Checks run in order: empty phone, invalid phone format, then a missing
                // front-card or licence photo. The first failure shows a message and stops, and
                // the upload chain starts only when all of them pass.
                if (TextUtils.isEmpty(phoneInput.getEditText().getText().toString().trim())) {
                    Notify.show("请输入手机号码");
                } else if (!AppUtils.isMobileNumber(phoneInput.getEditText().getText().toString().trim())) {
                    Notify.show("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(idCardFrontPath) || TextUtils.isEmpty(drivingLicencePath)) {
                    Notify.show("请选择照片");
                } else {
                    uploadFrontImage();
                }
                break;
        }
    }

    private void showPhotoChooser() {
        // A fresh timestamped file is prepared before the dialog opens, so the camera intent has
        // an output location.
        createPhotoFile();
        ImagePickerDialog dialog = ImagePickerDialog.newInstance();
        dialog.setCallback(new ImagePickerDialog.PickerCallback() {
            @Override
            public void onCamera() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera saves the image into photoFile, so the capture
                // branch reads that file rather than the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, captureRequest);
            }

            @Override
            public void onGallery() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, pickRequest);
            }
        });
        // The callbacks start activities from this fragment, so both results come back to this
        // fragment's onActivityResult.
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other result codes do nothing, leaving any earlier photo for the slot in
        // place.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case captureRequest:
                        // compressPhoto reads the camera file and writes the downsampled PNG back
                        // over the same path, so the stored slot path is photoFile's path.
                        if (photoFile.exists()) {
                            if (selectedTarget == targetIdCardFront) {
                                idCardFrontPath = compressPhoto(photoFile.getPath());
                                showImage(idCardFrontImage, idCardFrontPath);
                            } else if (selectedTarget == targetDrivingLicence) {
                                drivingLicencePath = compressPhoto(photoFile.getPath());
                                showImage(drivingLicenceImage, drivingLicencePath);
                            } else if (selectedTarget == targetIdCardBack) {
                                idCardBackPath = compressPhoto(photoFile.getPath());
                                showImage(idCardBackImage, idCardBackPath);
                            }
                        }
                        break;
                    case pickRequest:
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                // The gallery returns a content Uri. Querying the MediaStore DATA
                                // column resolves it to a file path, and a missing row or null
                                // path ends handling without changing any slot.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                                if (cursor != null) {
                                    String picturePath = null;
                                    if (cursor.moveToFirst()) {
                                        picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                    }
                                    cursor.close();
                                    if (picturePath == null) {
                                        break;
                                    }
                                    // The picked image is first downsampled into a new cache file,
                                    // and that file is then compressed again in place. On an
                                    // already reduced image of, for example, 750x1000, the second
                                    // pass computes min(round(1000/800)=1, round(750/480)=2) = 1,
                                    // so it only re-encodes.
                                    createPhotoFile();
                                    photoFile = new File(compressPhoto(picturePath));
                                    if (photoFile.exists()) {
                                        if (selectedTarget == targetIdCardFront) {
                                            idCardFrontPath = compressPhoto(photoFile.getPath());
                                            showImage(idCardFrontImage, idCardFrontPath);
                                        } else if (selectedTarget == targetDrivingLicence) {
                                            drivingLicencePath = compressPhoto(photoFile.getPath());
                                            showImage(drivingLicenceImage, drivingLicencePath);
                                        } else if (selectedTarget == targetIdCardBack) {
                                            idCardBackPath = compressPhoto(photoFile.getPath());
                                            showImage(idCardBackImage, idCardBackPath);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Result of the insurance-type screen launched with request code 999; its
                    // extras become this fragment's result.
                    case 999:
                        setResult(data.getExtras());
                        break;
                }

                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * Decodes the file without downsampling into the view. A missing file is only logged, and the
     * view keeps its previous image.
     */
    private void showImage(ImageView imageView, String path) {
        try {
            imageView.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(new File(path))));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downsamples filePath with two decodes. The first uses inJustDecodeBounds to read only the
     * dimensions, which calculateInSampleSize turns into a sample size for a 480x800 target; the
     * second decodes the reduced bitmap. It then deletes any file at photoFile's path, writes the
     * bitmap there as PNG, and returns that path whether or not writing succeeded. photoFile must
     * be set before this is called.
     */
    public String compressPhoto(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        File cacheImageFile = new File(photoFile.getPath());
        if (cacheImageFile.exists()) {
            cacheImageFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(cacheImageFile);
            // PNG is lossless, so the quality value 50 does not change the output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cacheImageFile.getPath();
    }

    /**
     * Returns 1 when the image fits both bounds; otherwise it returns the smaller of the rounded
     * height and width ratios. Example: width 3000 and height 4000 against 480x800 give
     * heightRatio round(5.0)=5 and widthRatio round(6.25)=6, so it returns 5. A 500x700 image
     * gives round(0.875)=1 and round(1.04)=1, so it returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * The file name has one-second resolution, so two calls within the same second produce the
     * same path; compressPhoto deletes an existing file before writing. When external storage is
     * unavailable, the internal cache directory is used instead.
     */
    private void createPhotoFile() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = timeStampFormat.format(new Date(System.currentTimeMillis()));
        //使用应用程序外部目录
        if (getActivity().getExternalCacheDir() == null) {
            photoFile = new File(getActivity().getCacheDir().getPath(), timeStamp);
        } else {
            photoFile = new File(getActivity().getExternalCacheDir().getPath(), timeStamp);
        }
    }

    /**
     * Packs the two uploaded URLs and the trimmed phone number as a JSON string under "json", sets
     * the "photo" flag, and opens CarTabFragment titled for choosing insurance types with request
     * code 999.
     */
    private void jumpToInsuranceType() {
        try {
            JSONObject object = new JSONObject();
            object.put("identityImage", idCardFrontUrl);
            object.put("drivingLicenceImage", drivingLicenceUrl);
            object.put("telephone", phoneInput.getEditText().getText().toString().trim());
            Bundle bundle = new Bundle();
            bundle.putString("json", object.toString());
            bundle.putBoolean("photo", true);
            jumpForResult(CarTabFragment.class.getName(), "选择险种", bundle, 999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the upload chain. compute decodes the front-card file and posts it through
     * uploadBitmap, and HttpClient.execute delivers the string to the handler. startLoading shows
     * the indicator, and stopLoading is empty here and in uploadLicenceImage, so the indicator
     * stays up across both steps until a failure or the next screen.
     */
    private void uploadFrontImage() {
        MissionTask<String> task = new MissionTask<String>() {

            @Override
            protected String compute() {
                String result = null;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(idCardFrontPath)));
                    result = uploadBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return result;
            }

        };
        task.setHandler(new MissionHandler<String>() {

            @Override
            protected void startLoading() {
                showLoading();
            }

            @Override
            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string when saveurl is absent, so a missing URL
                    // and an empty URL both count as failure and hide the indicator. On success,
                    // the URL is stored and the licence upload starts. An empty or error-message
                    // result from uploadBitmap is not JSON and goes to the JSONException catch.
                    if (TextUtils.isEmpty(jsonObject.optString("saveurl"))) {
                        Notify.show("上传失败");
                        hideLoading();
                    } else {
                        idCardFrontUrl = jsonObject.optString("saveurl");
                        uploadLicenceImage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onMissionFail(MissionMessage message) {
                super.onMissionFail(message);
                hideLoading();
            }

            @Override
            protected void stopLoading() {

            }

        });
        HttpClient.execute(getActivity(), task);
    }

    /**
     * Second step, reached only after a successful front-card upload. On success it stores the
     * licence URL and calls jumpToInsuranceType, so both URLs are set by then.
     */
    private void uploadLicenceImage() {
        MissionTask<String> task = new MissionTask<String>() {

            @Override
            protected String compute() {
                String result = null;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(drivingLicencePath)));
                    result = uploadBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return result;
            }

        };
        task.setHandler(new MissionHandler<String>() {

            @Override
            protected void startLoading() {

            }

            @Override
            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (TextUtils.isEmpty(jsonObject.optString("saveurl"))) {
                        Notify.show("上传失败");
                        hideLoading();
                    } else {
                        drivingLicenceUrl = jsonObject.optString("saveurl");
                        jumpToInsuranceType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onMissionFail(MissionMessage message) {
                super.onMissionFail(message);
                hideLoading();
            }

            @Override
            protected void stopLoading() {

            }

        });
        HttpClient.execute(getActivity(), task);
    }

    /**
     * Same shape as the other uploads but for the back-card image; its stopLoading hides the
     * indicator.
     */
    private void uploadBackImage() {
        MissionTask<String> task = new MissionTask<String>() {

            @Override
            protected String compute() {
                String result = null;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(idCardBackPath)));
                    result = uploadBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return result;
            }

        };
        task.setHandler(new MissionHandler<String>() {

            @Override
            protected void startLoading() {

            }

            @Override
            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (TextUtils.isEmpty(jsonObject.optString("saveurl"))) {
                        Notify.show("上传失败");
                        hideLoading();
                    } else {
                        idCardBackUrl = jsonObject.optString("saveurl");
                        jumpToInsuranceType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onMissionFail(MissionMessage message) {
                super.onMissionFail(message);
                hideLoading();
            }

            @Override
            protected void stopLoading() {
                hideLoading();
            }

        });
        HttpClient.execute(getActivity(), task);
    }

    /**
     * Pieces of the multipart body: each part delimiter is "--" plus the boundary, and the closing
     * delimiter adds a trailing "--".
     */
    private String boundaryPrefix = "--";
    private String lineEnd = "\r\n";
    private String multipartContentType = "multipart/form-data";
    private String uploadCharset = "UTF-8";

    /**
     * Posts the bitmap as a single multipart/form-data part named userfile and returns the
     * response body, with each non-empty line trimmed and joined without separators. A null bitmap
     * or any exception yields an empty string. A non-200 status yields an error-message text
     * instead of the body.
     */
    public String uploadBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String result = "";
        try {
            // The boundary in the Content-Type header has no leading "--"; that prefix is added
            // only where the boundary appears in the body.
            String boundary = "---------------------------" + System.currentTimeMillis();
            URL url = new URL("http://upimg.example/api/system/fileUpLoad?bucketName=images");
            HttpURLConnection conn = (HttpURLConnection) ServerSetting.openConnection(url);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", multipartContentType + ";" + "boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encodes the bitmap into memory, then streams those bytes as the part body.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            InputStream is = new ByteArrayInputStream(bos.toByteArray());
            StringBuilder sb = new StringBuilder();
            sb.append(boundaryPrefix);
            sb.append(boundary);
            sb.append(lineEnd);
            sb.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"head.png\"" + lineEnd);
            sb.append("Content-Type: image/jpeg; charset=" + uploadCharset + lineEnd);
            sb.append(lineEnd);
            dos.write(sb.toString().getBytes());
            int size = 0;
            // On a ByteArrayInputStream, available() is the number of unread bytes, so this copies
            // in chunks of at most 4096. For example, 10000 bytes go out as 4096, 4096 and 1808.
            while ((size = is.available()) > 0) {
                int length = Math.min(size, 4096);
                byte[] buffer = new byte[length];
                int readLength = is.read(buffer, 0, length);
                dos.write(buffer, 0, readLength);
            }
            is.close();
            // This CRLF ends the part data before the closing delimiter.
            dos.write(lineEnd.getBytes());
            // 请求结束标志
            String endTag = boundaryPrefix + boundary + boundaryPrefix + lineEnd;
            dos.write(endTag.getBytes());
            dos.flush();
            dos.close();
            // getResponseCode sends the request and waits for the status, so it has to follow
            // writing and closing the body.
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        result += line.trim();
                    }
                }
            } else {
                result = "远程服务器连接失败,错误代码:" + res;
            }
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Truncates the watched field to maxLength characters whenever it grows longer, and keeps the
     * cursor where it was when that position still exists.
     */
    class LengthLimitWatcher implements TextWatcher {

        /**
         * 限制的最大长度
         */
        private int maxLength = 0;
        /**
         * EditText控件
         */
        private EditText editText = null;

        public LengthLimitWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Reads the field itself rather than s. setText below fires onTextChanged again, but
            // the text then has exactly maxLength characters, so the branch is skipped and nothing
            // loops.
            Editable editable = editText.getText();
            if (editable.length() > maxLength) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                // 截取新字符串
                String newStr = editable.toString().substring(0, maxLength);
                // 重新赋值editText
                editText.setText(newStr);
                editable = editText.getText();
                int newLen = editable.length();
                // With maxLength 11, typing a 12th character at the end leaves the selection end
                // at 12. After truncation to 11 characters it is clamped to 11, so setSelection
                // stays in range.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                // 重置光标到原位置
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }

}
