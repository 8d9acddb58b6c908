/*
 * Offers a bottom sheet of share targets for either a web page or a product, and hands the chosen
 * target to ShareManager. The factories put arguments in a Bundle, and initFields reads them,
 * choosing web mode when the "url" key exists and product mode otherwise, then builds the list of
 * SharePlatform rows. PlatformAdapter shows those rows in a horizontal RecyclerView, and a tap
 * calls shareTo with the row's type code. shareTo picks title, text, link and thumbnail for the
 * mode, doShare wraps them in a UMWeb and switches on the code to a target, and the dialog closes.
 */
package com.belvonor.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.tool.ShareManager;
import com.belvonor.yitian.gogo.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Web mode: initFields chooses this mode from the presence of the "url" key, and reads title
     * and content only alongside it.
     */
    public static ShareDialog newWebInstance(String shareUrl, String shareTitle, String shareDescription) {
        Bundle bundle = new Bundle();
        bundle.putString("url", shareUrl);
        bundle.putString("title", shareTitle);
        bundle.putString("content", shareDescription);
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    /**
     * Product mode without maker data: no "isMaker" or "commission" key is stored, so initFields
     * leaves isMaker false and commission empty.
     */
    public static ShareDialog newProductInstance(String spuId, String skuId, String productName, String img) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        bundle.putString("skuId", skuId);
        bundle.putString("productName", productName);
        bundle.putString("image", img);
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    /**
     * 创客分享实例
     *
     * @param spuId       SPU标识
     * @param productName 商品名称
     * @param img         图片
     * @param commission  佣金
     * @return 分享对话框实例
     */
    public static ShareDialog newMakerInstance(boolean isMaker, String spuId, String skuId, String productName, String img, String commission) {
        Bundle bundle = new Bundle();
        // isMaker decides in buildShareUrl whether the maker account and commission are appended
        // to the product link.
        bundle.putBoolean("isMaker", isMaker);
        bundle.putString("spuId", spuId);
        bundle.putString("skuId", skuId);
        bundle.putString("productName", productName);
        bundle.putString("image", img);
        bundle.putString("commission", commission);
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    /**
     * url stays null in product mode, and both initFields and shareTo test it with
     * TextUtils.isEmpty to tell the two modes apart.
     */
    private String url, title, content, spuId = "", skuId = "", productName = "", image = "", commission = "";

    private boolean isMaker = false;

    private RecyclerView platformList;
    private TextView cancelView;
    /**
     * Built once in initFields and read by the adapter by position, so its order is the on-screen
     * order.
     */
    private List<SharePlatform> platforms;
    private PlatformAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields();
        setContentView(inflater.inflate(R.layout.v301_dialog_share, null));
        initViews();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width and content height, together with bottom gravity and a transparent
        // window, make the layout sit as a sheet along the bottom edge.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // contentView is the layout inflated in onCreate; the fragment lifecycle calls onCreate
        // before onCreateDialog, so it is already set here.
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The presence of the key, not its value, picks web mode: newWebInstance with a null
            // url still lands here and leaves url null.
            if (bundle.containsKey("url")) {
                this.url = bundle.getString("url");
                this.title = bundle.getString("title");
                this.content = bundle.getString("content");
            } else {
                this.spuId = bundle.getString("spuId");
                this.skuId = bundle.getString("skuId");
                this.productName = bundle.getString("productName");
                this.image = bundle.getString("image");
                // The false fallback covers newProductInstance, which stores no maker flag.
                if (bundle.containsKey("isMaker")) {
                    this.isMaker = bundle.getBoolean("isMaker");
                } else {
                    this.isMaker = false;
                }
                if (bundle.containsKey("commission")) {
                    this.commission = bundle.getString("commission");
                }
            }
        }
        // Type codes 1 and 2 are always offered; they must match the cases in doShare.
        platforms = new ArrayList<>();
        platforms.add(new SharePlatform(R.drawable.share_wexin, "微信好友", 1));
        platforms.add(new SharePlatform(R.drawable.share_wxcicle, "微信朋友圈", 2));

        // The third entry appears only when there is no web link, i.e. in product mode or with an
        // empty web url, so a web share with a link gets two entries and a product share three.
        if (TextUtils.isEmpty(url)) {
            platforms.add(new SharePlatform(R.drawable.share_more, "更多", 3));
        }

        // Created here, before the views exist, so initData can attach it straight away.
        adapter = new PlatformAdapter();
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal so the items sit side by side; each is a third of the screen wide, so three
        // fill one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        platformList.setLayoutManager(linearLayoutManager);
        platformList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel view is registered with this listener; platform taps go through the
        // adapter instead.
        switch (view.getId()) {
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    private void shareTo(int platformType) {
        // Web mode: the app icon resource is the thumbnail, and the caller's title, text and link
        // are shared unchanged.
        if (!TextUtils.isEmpty(url)) {
            UMImage image = new UMImage(getActivity(), R.drawable.icon_consumer);
            doShare(platformType, title, content, url, image);
        } else {
            // Product mode: the thumbnail is loaded from the image string, the title is a fixed
            // string, the product name becomes the description, and the link comes from
            // buildShareUrl.
            UMImage image = new UMImage(getActivity(), this.image);
            doShare(platformType, "示例商城", productName, buildShareUrl(spuId, skuId), image);
        }
        // The dialog closes as soon as the share request is handed off, whatever its outcome.
        dismiss();
    }

    /**
     * Both branches take the store id from Store.getStore(); maker links also carry the current
     * user's account and the commission read in initFields. For example, spuId "12" with store id
     * "7" and no maker flag gives a detail-page link ending in "?spuId=12&fixedSp=7".
     */
    private String buildShareUrl(String spuId, String skuId) {
        return isMaker
                ? "http://m.shop.example/templates/shop-detail/shop-detail.html?spuId=" + spuId + "&fixedSp=" + Store.getStore().getStoreId() + "&makerAccount=" + User.getUser().getUseraccount() + "&commission=" + commission
                : "http://m.shop.example/templates/shop-detail/shop-detail.html?spuId=" + spuId + "&fixedSp=" + Store.getStore().getStoreId();
    }

    private void doShare(int shareType, String shareTitle, String shareDescription, String shareUrl, UMImage image) {
        // One UMWeb carries link, thumbnail, title and text for every target that goes through
        // share().
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(image);
        web.setTitle(shareTitle);
        web.setDescription(shareDescription);
        // Codes with no case, including the SharePlatform default 0, do nothing.
        switch (shareType) {
            case 1:
                ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.WEIXIN, web);
                break;
            case 2:
                // For the timeline target the description replaces the title before sending.
                web.setTitle(shareDescription);
                ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, web);
                break;
            case 3:
                // shareMore takes the plain strings rather than the UMWeb, so the thumbnail is not
                // passed on.
                ShareManager.getInstance().shareMore(getActivity(), shareUrl, shareTitle, shareDescription);
                break;
            case 4:
                ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.QQ, web);
                break;
            case 5:
                // Same as code 3 but with a fixed title string in place of shareTitle.
                ShareManager.getInstance().shareMore(getActivity(), shareUrl, "示例频道", shareDescription);
                break;
            case 6:
                ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.SINA, web);
                break;
            case 7:
                ShareManager.getInstance().share(getActivity(), SHARE_MEDIA.QZONE, web);
                break;
        }
    }

    /**
     * One row of the share sheet: icon drawable, label and the type code that doShare switches on.
     * The field defaults apply only until the constructor overwrites them.
     */
    public class SharePlatform {

        private int iconRes = R.drawable.loading_default;

        private String name = "";

        /**
         * 1->微信好友
         * 2->微信朋友圈
         * 3->更多
         */
        private int type = 0;

        public SharePlatform(int iconRes, String name, int type) {
            this.iconRes = iconRes;
            this.name = name;
            this.type = type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Binds platforms by position into PlatformViewHolder items; the casts hold because
     * onCreateViewHolder only ever returns PlatformViewHolder.
     */
    public class PlatformAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        public PlatformViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout params from the item XML are dropped and
            // PlatformViewHolder sets size itself; viewType is ignored since all rows look alike.
            return new PlatformViewHolder(inflater.inflate(R.layout.v301_item_share_platform, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((PlatformViewHolder) holder, position);
        }

        public void bindViewHolder(PlatformViewHolder holder, int position) {
            // Final so the click listener below can capture the row and share with its type code.
            final SharePlatform platform = platforms.get(position);
            holder.icon.setImageResource(platform.getIconRes());
            holder.name.setText(platform.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(platform.getType());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Two items in web mode with a link, three otherwise.
            return platforms.size();
        }
    }

    public class PlatformViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView name;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_platform_icon);
            name = (TextView) itemView.findViewById(R.id.share_platform_name);
            // Width is a third of the screen, so a 1080 px screen gives 360 px items, and height
            // is a fixed 124 dp; these replace the params lost by the null-parent inflate.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.getScreenWidth() / 3, DensityUtils.dpToPx(124.0F)));
            itemView.setPadding(0, DensityUtils.dpToPx(20.0F), 0, DensityUtils.dpToPx(20.0F));
        }
    }

}
