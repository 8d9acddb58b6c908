/*
 * Shows the signed-in user's invite card: avatar, display name, invite code and a QR code for a
 * registration link, plus a cancel control. The static factory creates an instance with no
 * arguments; onCreate inflates the layout, finds the views in initViews and then fills them from
 * User.getUser() in bindUserInfo. onCreateDialog gives it a bottom-aligned, full-width, untitled
 * window with a transparent background.
 */
package com.belvonor.app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;

public class ShareQrDialog extends BaseDialog implements View.OnClickListener {

    private TextView nameView, codeView, cancelView;
    private CircleImageView avatarView;
    private ImageView qrView;

    /**
     * Returns a new instance with no arguments set; everything shown is read from the current user
     * when the dialog is created.
     */
    public static ShareQrDialog initFields() {
        ShareQrDialog shareQrDialog = new ShareQrDialog();
        return shareQrDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v301_dialog_share_qrcode, null));
        initViews();
        // Must follow initViews, since it writes into the view fields found there.
        bindUserInfo();
    }

    private void bindUserInfo() {
        // Avatar load; the same drawable serves as both fallback images
        com.bumptech.glide.Glide.with(getActivity())
                .load(fixImageUrl(User.getUser().getuImg()))
                .dontAnimate()
                .placeholder(R.drawable.v227_user_pre3x)
                .error(R.drawable.v227_user_pre3x)
                .into(avatarView);
        // Falls back to the account when the real name is null or empty.
        nameView.setText(TextUtils.isEmpty(User.getUser().getRealname()) ? User.getUser().getUseraccount() : User.getUser().getRealname());
        codeView.setText("邀请码：" + User.getUser().getMyRecommend());
        try {
            // Encodes the registration link carrying the user's invite code and a fixed type
            // parameter, at size 300.
            Bitmap bitmap = com.dtr.zxing.encode.EncodingHandler.createQRCode(
                    "http://register.example/clientview/updatePhone/memberRegister.html?refereeCode=" + User.getUser().getMyRecommend() + "&type=1",
                    300);
            qrView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the layout inflated in onCreate, which the fragment lifecycle runs before
        // onCreateDialog.
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    @Override
    protected void initViews() {
        avatarView = (CircleImageView) findView(R.id.iv_share_head);
        nameView = (TextView) findView(R.id.tv_share_user);
        codeView = (TextView) findView(R.id.tv_share_code);
        qrView = (ImageView) findView(R.id.iv_share_QR);
        cancelView = (TextView) findView(R.id.share_cancel);
        initListeners();
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only cancelView registers this listener, so any click reaching here closes the dialog.
        dismiss();
    }
}
