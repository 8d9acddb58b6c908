/*
 * Presents a bottom share sheet for inviting others with a referral link built from the logged-in
 * user's recommend code. A three-column grid lists the share targets. Tapping one either shares
 * the link through ShareManager or opens a QR code dialog. The link and a single UMWeb object are
 * built once in onCreate, and each share sets that object's thumbnail, title and description
 * before sending.
 */
package com.belvonor.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ShareManager;
import com.belvonor.yitian.gogo.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class RecommendShareDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView platformList;
    private TextView cancelView;

    private List<ShareItem> platforms;
    private PlatformAdapter adapter;

    private String shareUrl;
    private UMWeb umWeb;

    public static RecommendShareDialog newInstance() {
        // Unlike the other dialogs, no arguments bundle is attached, because everything is read
        // from User and the resources at creation.
        return new RecommendShareDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews: initData attaches adapter, which is created here.
        initPlatforms();
        setContentView(inflater.inflate(R.layout.v301_dialog_share, null));
        initViews();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces BaseDialog's narrower centred dialog with a full-width sheet at the bottom of
        // the screen.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils
                .getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, params);
        return dialog;
    }

    private void initPlatforms() {
        platforms = new ArrayList<>();
        platforms.add(new ShareItem(R.drawable.share_wexin, "微信好友",
                SharePlatform.WEIXIN));
        platforms.add(new ShareItem(R.drawable.share_wxcicle, "微信朋友圈",
                SharePlatform.WEIXIN_CIRCLE));
        platforms.add(new ShareItem(R.drawable.share_qr_code, "二维码",
                SharePlatform.QR_CODE));
        adapter = new PlatformAdapter();

        // The user's recommend code is read once, so a later change to the user is not reflected
        // while this dialog exists.
        shareUrl = "http://shop.example/clientview/updatePhone/memberRegister.html?refereeCode=" + User.getUser().getMyRecommend() + "&type=1";

        umWeb = new UMWeb(shareUrl);
    }

    @Override
    protected void initViews() {
        platformList = (RecyclerView) findView(R.id.share_platform_list);
        cancelView = (TextView) findView(R.id.share_cancel);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        // Three columns for the three platforms, so all the targets fit in a single row.
        platformList.setLayoutManager(new GridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false));
        platformList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel view is routed here. Grid item taps go through the listeners set in
        // bindHolder.
        switch (view.getId()) {
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    private void handleShare(SharePlatform platform) {
        switch (platform) {
            case WEIXIN:
                // When the messaging app with package "com.tencent.mm" is not installed, a toast
                // is shown and the method returns early. The sheet stays open in that case.
                if (!AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                    Notify.show("您尚未安装微信");
                    return;
                }
                shareToWeixin(getActivity(), shareUrl, "农村网购电商平台，我一直都在用乐农商城，邀请你一起来", "农村网购电商平台，我一直都在用乐农商城，价廉物美，当地还有售后服务店呢",
                        new UMImage(getActivity(), R.drawable.icon_consumer));
                break;
            case WEIXIN_CIRCLE:
                if (!AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                    Notify.show("您尚未安装微信");
                    return;
                }
                shareToWeixinCircle(getActivity(), shareUrl, "农村网购电商平台，我一直都在用乐农商城，邀请你一起来",
                        new UMImage(getActivity(), R.drawable.icon_consumer));
                break;
            case QR_CODE:
                // The QR option opens the dialog returned by ShareQrDialog.initFields() in place
                // of this one.
                ShareQrDialog.initFields().show(getFragmentManager(), null);
                break;
        }
        // Reached after a share or after opening the QR dialog, so a completed choice always
        // closes the sheet.
        dismiss();
    }

    private void shareToWeixin(Activity activity, String url, String title, String subTitle, UMImage image) {
        // Mutates the shared umWeb, so the thumbnail, title and description are reset on every
        // share rather than kept from the previous one.
        umWeb.setThumb(image);
        umWeb.setTitle(title);
        umWeb.setDescription(subTitle);
        ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.WEIXIN, umWeb);
    }

    private void shareToWeixinCircle(Activity activity, String url, String title, UMImage image) {
        umWeb.setThumb(image);
        umWeb.setTitle(title);
        // The circle share has no subtitle, so the title is also used as the description.
        umWeb.setDescription(title);
        ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, umWeb);
    }

    public enum SharePlatform {
        WEIXIN, WEIXIN_CIRCLE, QR_CODE
    }

    public class ShareItem {

        /**
         * Defaults are replaced by the only constructor, so they never reach the grid.
         */
        private int iconResId = R.drawable.loading_default;
        private String name = "";
        private SharePlatform platform = SharePlatform.WEIXIN;

        public ShareItem(int iconResId, String name, SharePlatform platform) {
            this.iconResId = iconResId;
            this.name = name;
            this.platform = platform;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getName() {
            return name;
        }

        public SharePlatform getPlatform() {
            return platform;
        }

    }

    public class PlatformAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast is safe only because onCreateViewHolder always returns a PlatformHolder.
            bindHolder((PlatformHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PlatformHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the holder sets its own layout parameters.
            return new PlatformHolder(inflater.inflate(R.layout.v301_item_share_platform, null));
        }

        public void bindHolder(PlatformHolder holder, int position) {
            final ShareItem item = platforms.get(position);
            holder.icon.setImageResource(item.getIconResId());
            holder.nameView.setText(item.getName());
            // The listener is set again on every bind, so a reused view always shares its current
            // item's platform.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleShare(item.getPlatform());
                }
            });
        }

        @Override
        public int getItemCount() {
            return platforms.size();
        }

    }

    public class PlatformHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameView;

        public PlatformHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_platform_icon);
            nameView = (TextView) itemView.findViewById(R.id.share_platform_name);
            // Each cell is one third of the screen width, for example 360 px on a 1080 px screen,
            // with a fixed height of dpToPx(124.0F).
            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                    DensityUtils.getScreenWidth() / 3, DensityUtils.dpToPx(124.0F)));
            itemView.setPadding(0, DensityUtils.dpToPx(20.0F), 0,
                    DensityUtils.dpToPx(20.0F));
        }

    }

}
