/*
 * Shows a bottom sheet offering the camera, the gallery or cancel, and reports the choice through
 * a PickerCallback that the caller sets after newInstance. The dialog always closes before the
 * callback runs. A cancel tap, or any tap made while no callback is set, only closes the sheet.
 */
package com.belvonor.app.user;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvonor.yitian.gogo.R;

/**
 * 选择图片来源：拍照或从相册选择
 * <p>
 * A bottom sheet with the two sources. It only reports the choice; the caller starts the camera
 * or the gallery (and asks for the permission it needs) and receives the image itself.
 */
public class ImagePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Held only in memory. A dialog that the framework rebuilds through the no-argument
     * constructor has a null callback until setCallback is called again.
     */
    private PickerCallback callback;

    public static ImagePickerDialog newInstance() {
        ImagePickerDialog dialog = new ImagePickerDialog();
        // An empty argument Bundle, so getArguments() is never null for code that later adds to
        // it.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title bar must be removed before setContentView, or the sheet would sit under an
        // empty title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image_picker, null);
        contentView.findViewById(R.id.image_picker_camera).setOnClickListener(this);
        contentView.findViewById(R.id.image_picker_gallery).setOnClickListener(this);
        contentView.findViewById(R.id.image_picker_cancel).setOnClickListener(this);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window lets the layout's own background and shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The sheet spans the full width at the bottom edge and is only as tall as its
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, so the camera or gallery opens over the calling screen
        dismiss();
        // Cancel has no branch below, so for it, and for a null callback, the dismiss above is all
        // that happens.
        int id = v.getId();
        if (callback == null) {
            return;
        }
        if (id == R.id.image_picker_camera) {
            callback.onCamera();
        } else if (id == R.id.image_picker_gallery) {
            callback.onGallery();
        }
    }

    public interface PickerCallback {
        /**
         * 拍照
         */
        void onCamera();

        /**
         * 从相册选择
         */
        void onGallery();
    }

}
