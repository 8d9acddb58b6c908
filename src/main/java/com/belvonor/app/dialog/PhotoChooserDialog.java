/*
 * Offers a bottom sheet for getting an image path either from the camera or from the system
 * gallery, and passes it to a Callback. In onCreate a target file in the cache directory is chosen
 * for the camera to write into. That path is saved and restored across recreation, so the camera
 * result still points to the file the camera wrote. Each source first checks its permission; if
 * the permission is missing it asks for it and does not launch. Results come back through
 * onActivityResult, matched by request code.
 */
package com.belvonor.app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvonor.app.tool.PermissionRequester;
import com.belvonor.yitian.gogo.R;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class PhotoChooserDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Private request codes that let onActivityResult tell camera results apart from gallery
     * results.
     */
    private static final int REQUEST_CAMERA = 291;
    private static final int REQUEST_PICK = 292;
    private static final String KEY_PHOTO_FILE = "photo_file";

    private View contentView;

    private Callback callback;

    private File photoFile;

    public static PhotoChooserDialog newInstance() {
        Bundle arguments = new Bundle();
        PhotoChooserDialog dialog = new PhotoChooserDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, such as while the camera app is in front, the saved path is reused
        // instead of creating a new file name.
        String savedPhotoPath = savedInstanceState == null ? null : savedInstanceState.getString(KEY_PHOTO_FILE);
        if (savedPhotoPath != null) {
            photoFile = new File(savedPhotoPath);
        } else {
            createPhotoFile();
        }

        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_image, null);
        contentView.findViewById(R.id.choose_image_take).setOnClickListener(this);
        contentView.findViewById(R.id.choose_image_system).setOnClickListener(this);
        contentView.findViewById(R.id.choose_image_cancel).setOnClickListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_FILE, photoFile.getPath());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Fully transparent, so only the inflated layout is visible at the bottom of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                DensityUtils.getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(contentView, params);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored silently, and the dialog stays open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (callback != null) {
                    // The camera wrote straight to photoFile through EXTRA_OUTPUT, so the result
                    // intent is not read here. Without a callback, the dialog is not dismissed.
                    callback.onImageSelected(photoFile.getPath());
                    dismiss();
                }
                break;
            case REQUEST_PICK:
                if (!handlePickedImage(data)) {
                    Notify.show("选取图片失败，请重试！");
                }
                break;
        }
    }

    private boolean handlePickedImage(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri selectedImageUri = intent.getData();
        if (selectedImageUri == null) {
            return false;
        }
        // Reads the file path from the MediaStore DATA column of the picked item. The cursor is
        // closed on both branches below.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn,
                null, null, null);
        if (cursor == null) {
            return false;
        }
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // A missing path, as for an item with no local file behind it, counts as a failure and
            // triggers the retry toast.
            if (picturePath == null) {
                return false;
            }
            if (callback != null) {
                callback.onImageSelected(picturePath);
                dismiss();
            }
            // Returns true once a path is found, even when no callback is set to receive it.
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    private void createPhotoFile() {
        // Named after the current time in milliseconds, for example 1500000000000.jpg. External
        // cache is preferred, and internal cache is used when getExternalCacheDir returns null.
        String photoName = System.currentTimeMillis() + ".jpg";
        if (getActivity().getExternalCacheDir() == null) {
            photoFile = new File(getActivity().getCacheDir().getPath(), photoName);
        } else {
            photoFile = new File(getActivity().getExternalCacheDir().getPath(), photoName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_image_take:
                if (EasyPermissions.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri imageUri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getPackageName() + ".fileProvider",
                                photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else {
                    PermissionRequester.requestPermissions(this, "相机", getResources().getString(R.string.permission_camera), Manifest.permission.CAMERA);
                }

                break;
            case R.id.choose_image_system:
                // The gallery path is gated on the WRITE_EXTERNAL_STORAGE permission.
                if (EasyPermissions.hasPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
                } else {
                    PermissionRequester.requestPermissions(this, "读取手机存储", getResources().getString(R.string.permission_file), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.choose_image_cancel:
                // Cancel always dismisses, whether or not a callback is set.
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onImageSelected(String pathName);

        void onCancel();
    }

}
