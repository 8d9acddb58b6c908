/*
 * Shows the signed-in member's profile and sends each row to its editor: avatar capture or pick,
 * nickname and email editing, sex choice, a birthday picker, the address list and the password
 * screen. The profile is fetched from the member service when the view is created, stored in
 * preferences as JSON and then drawn from User.getUser(). Editors opened with REQUEST_CODE_EDIT
 * return RESULT_CODE_UPDATED when they save, and onActivityResult answers that with another fetch.
 * Birthday changes are posted from here directly and followed by a fresh fetch.
 */
package com.belvonor.app.user;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.DatePickerFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.PermissionRequester;
import com.belvonor.app.user.address.AddressListFragment;
import com.belvonor.yitian.gogo.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.login.PasswordFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.view.Notify;

public class UserInfoFragment extends LoadingFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Returned by GenderFragment and UserInfoEditFragment after a saved change; it differs from
     * Activity.RESULT_OK, which is why onActivityResult tests it in a separate branch.
     */
    public static final int RESULT_CODE_UPDATED = 294;//修改返回

    /**
     * Request codes 291 to 293 must stay distinct; 293 is shared by every editor whose save should
     * lead to a reload.
     */
    private static final int REQUEST_CODE_CAMERA = 291;

    private static final int REQUEST_CODE_PICK = 292;

    private static final int REQUEST_CODE_EDIT = 293;

    private LinearLayout headLayout;//头像
    private LinearLayout nickLayout;//昵称
    private LinearLayout sexLayout;//性别
    private LinearLayout birthdayLayout;//生日
    private LinearLayout emailLayout;//邮箱
    private LinearLayout addressLayout;//收货地址
    private LinearLayout passwordLayout;//修改密码
    private ImageView headImage;//头像
    private TextView nickValue;//昵称
    private TextView sexValue;//性别
    private TextView birthdayValue;//生日
    private TextView emailValue;//邮箱

    /**
     * Avatar source file: the fixed cache file the camera writes through FileProvider, or the
     * gallery file found through MediaStore.
     */
    private File headFile;

    /**
     * Server birthday format; refreshViews turns, for example, 1990-05-04 00:00:00 into 1990/05/04
     * with dateFormat.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Display format of the birthday row; showBirthdayPicker parses the shown text with it, and
     * updateBirthday sends chosen dates in this same slash form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.v301_fragment_user_info);
        // Views are bound here in onCreate, before onViewCreated starts the first fetch whose
        // result is written into them.
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results count only with RESULT_OK; a cancelled capture or pick leaves
        // the avatar as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The path is rebuilt from the cache directory instead of taken from the
                    // field, giving the same file launchCamera handed to the camera.
                    prepareHeadFile();
                    // The crop screen opens only when a file is present at that path.
                    if (headFile.exists()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", headFile.getPath());
                        jumpForResult(ImageCropFragment.class.getName(), "裁剪头像", bundle, REQUEST_CODE_EDIT);
                    }
                    break;
                case REQUEST_CODE_PICK:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // Turns the picked content URI into a file path by reading the
                            // MediaStore DATA column of its first row; a null cursor or no row
                            // means nothing happens.
                            String[] imgs = {MediaStore.Images.Media.DATA};
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            Cursor cursor = contentResolver.query(uri, imgs, null, null, null);
                            if (cursor != null) {
                                String path = null;
                                if (cursor.moveToFirst()) {
                                    path = cursor.getString(cursor.getColumnIndex(imgs[0]));
                                }
                                // The cursor is closed before the path is used, whether or not a
                                // row was found.
                                cursor.close();
                                if (path != null) {
                                    headFile = new File(path);
                                    if (headFile.exists()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("path", headFile.getPath());
                                        jumpForResult(ImageCropFragment.class.getName(), "裁剪头像", bundle, REQUEST_CODE_EDIT);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        } else if (resultCode == RESULT_CODE_UPDATED && requestCode == REQUEST_CODE_EDIT) {
            loadUserInfo();
        }
    }

    private void prepareHeadFile() {
        // The external cache is used when available; when getExternalCacheDir() returns null the
        // internal cache takes its place. The file name is fixed, so each capture overwrites the
        // last.
        if (getActivity().getExternalCacheDir() == null) {
            headFile = new File(getActivity().getCacheDir().getPath(), "headImage");
        } else {
            headFile = new File(getActivity().getExternalCacheDir().getPath(), "headImage");
        }
    }

    @Override
    protected void findViews() {
        headLayout = (LinearLayout) findViewById(R.id.user_head);
        nickLayout = (LinearLayout) findViewById(R.id.user_nick);
        sexLayout = (LinearLayout) findViewById(R.id.user_sex);
        birthdayLayout = (LinearLayout) findViewById(R.id.user_birthday);
        emailLayout = (LinearLayout) findViewById(R.id.user_email);
        addressLayout = (LinearLayout) findViewById(R.id.user_address);
        passwordLayout = (LinearLayout) findViewById(R.id.user_password);
        headImage = (ImageView) findViewById(R.id.user_head_image);
        nickValue = (TextView) findViewById(R.id.user_nick_value);
        sexValue = (TextView) findViewById(R.id.user_sex_value);
        birthdayValue = (TextView) findViewById(R.id.user_birthday_value);
        emailValue = (TextView) findViewById(R.id.user_email_value);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerViews() {
        headLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The nickname and email rows share UserInfoEditFragment and are told apart by the type 1
        // or 2 passed to editField.
        switch (v.getId()) {
            case R.id.user_head:
                showHeadPicker();
                break;
            case R.id.user_nick:
                editField(1);
                break;
            case R.id.user_sex:
                jumpForResult(GenderFragment.class.getName(), "性别", REQUEST_CODE_EDIT);
                break;
            case R.id.user_birthday:
                showBirthdayPicker();
                break;
            case R.id.user_email:
                editField(2);
                break;
            case R.id.user_address:
                // The address and password screens open without a request code, so coming back
                // from them never causes a reload here.
                jump(AddressListFragment.class.getName(), "收货地址管理");
                break;
            case R.id.user_password:
                jump(PasswordFragment.class.getName(), "修改密码");
                break;
        }
    }

    private void refreshViews() {
        ImageLoader.loadCircleImage(getActivity(), getSmallImageUrl(User.getUser().getuImg()), R.drawable.v227_user_pre3x, R.drawable.v227_user_pre3x, headImage);
        // An empty realname falls back to the account name, so the nickname row shows the account
        // until a nickname is set.
        if (!TextUtils.isEmpty(User.getUser().getRealname())) {
            nickValue.setText(User.getUser().getRealname());
        } else {
            nickValue.setText(User.getUser().getUseraccount());
        }
        sexValue.setText(User.getUser().getSex());
        // If the stored birthday does not parse with dateTimeFormat, date keeps this initial value
        // and the row shows the current date.
        Date date = new Date();
        try {
            date = dateTimeFormat.parse(User.getUser().getBirthday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        birthdayValue.setText(dateFormat.format(date));
        emailValue.setText(User.getUser().getEmail());
    }

    private void showHeadPicker() {
        // The file is prepared before the dialog opens so that launchCamera, reached directly or
        // after a permission grant, has headFile set to the cache file.
        prepareHeadFile();
        ImagePickerDialog dialog = ImagePickerDialog.newInstance();
        dialog.setCallback(new ImagePickerDialog.PickerCallback() {
            @Override
            public void onCamera() {
                // Without the permission, PermissionRequester asks for it, and the camera is
                // started from onPermissionsGranted once it is granted.
                if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                    launchCamera();
                } else {
                    PermissionRequester.requestPermissions(UserInfoFragment.this, "相机", getResources().getString(R.string.permission_camera), Manifest.permission.CAMERA);
                }
            }

            @Override
            public void onGallery() {
                // Gallery access is checked against WRITE_EXTERNAL_STORAGE, the same permission
                // onPermissionsGranted looks for before calling pickImage.
                if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pickImage();
                } else {
                    PermissionRequester.requestPermissions(UserInfoFragment.this, "读取手机存储", getResources().getString(R.string.permission_file), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to headFile through a FileProvider URI whose authority
        // is the package name plus .fileProvider; that authority has to match the provider the app
        // declares.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", headFile));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void pickImage() {
        // The picked image comes back as a content URI in onActivityResult under
        // REQUEST_CODE_PICK.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what delivers the outcome to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Camera is tested first, so a grant list holding both permissions starts only the camera.
        if (list.contains(Manifest.permission.CAMERA)) {
            launchCamera();
        } else if (list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickImage();
        }
    }

    /**
     * A refusal changes nothing on screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * field becomes the type argument of UserInfoEditFragment: 1 for nickname, 2 for email.
     */
    private void editField(int field) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", field);
        jumpForResult(UserInfoEditFragment.class.getName(), "个人资料", bundle, REQUEST_CODE_EDIT);
    }

    private void showBirthdayPicker() {
        try {
            // The picker starts from the date currently shown, parsed back from the yyyy/MM/dd
            // text; if that text does not parse, no picker is shown.
            DatePickerFragment dialog = DatePickerFragment.newInstance(dateFormat.parse(birthdayValue.getText().toString()).getTime());
            dialog.setListener(new DatePickerFragment.OnDateSelectedListener() {

                @Override
                public void onDateSelected(long time) {
                    // The chosen epoch time is formatted as yyyy/MM/dd, for example 1990/05/04,
                    // before it is sent.
                    updateBirthday(dateFormat.format(new Date(time)));
                }
            });
            dialog.show(getFragmentManager(), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 载入用户信息
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/member/memberManage/member/getMember");
        // The profile is looked up by the account name held in the current User.
        params.addParam("username", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        // getString throws JSONException when state or message is missing, so such
                        // a body is only logged and the screen stays as it was.
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject result = jsonObject.optJSONObject("object");
                            if (result != null) {
                                // The returned object is written to the user cache before
                                // User.init() and refreshViews(), which then read User.getUser();
                                // a missing object changes nothing.
                                PreferenceUtils.putString2("CACHE_KEY_USER_JSON", result.toString());
                                User.init();
                                refreshViews();
                            }
                        } else {
                            Notify.show(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void updateBirthday(final String dateString) {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/member/memberManage/member/updateMember");
        // Every stored profile field is resent with the new birthday, so the rest of the profile
        // goes back unchanged.
        params.addParam("useraccount", User.getUser().getUseraccount());
        params.addParam("uImg", User.getUser().getuImg());
        params.addParam("idcard", User.getUser().getIdcard());
        params.addParam("address", User.getUser().getAddress());
        params.addParam("sex", User.getUser().getSex());
        params.addParam("age", User.getUser().getAge());
        params.addParam("birthday", dateString);
        params.addParam("idcard", User.getUser().getIdcard());
        params.addParam("realname", User.getUser().getRealname());
        params.addParam("email", User.getUser().getEmail());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改失败");
                // onFinish is empty for this request, so every ending except success hides the
                // loading indicator itself.
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            Notify.show("修改成功");
                            // On success the indicator is left up, and the follow-up fetch in
                            // loadUserInfo, whose onFinish calls hideLoading(), takes it down.
                            loadUserInfo();
                        } else {
                            Notify.show(jsonObject.optString("message"));
                            hideLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("修改失败");
                        hideLoading();
                    }
                } else {
                    Notify.show("修改失败");
                    hideLoading();
                }
            }

            @Override
            protected void onFinish() {

            }
        });
    }
}
