/*
 * Shows a shop's profile card from values passed in the fragment arguments, and turns taps on the
 * contact rows into actions. onCreate sets the layout, copies the arguments into fields, then
 * looks up views and applies layout changes that depend on the shop type. The arguments must be
 * read before the views are set up, because that layout step reads the type. onViewCreated then
 * fills the views from those fields. A tap on the contact row goes through a login check; a tap on
 * either phone row dials the matching number when one was supplied.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;
import obvara.consumer.base.LoadingFragment;

public class ShopInfoFragment extends LoadingFragment implements View.OnClickListener {
    //Data
    private int type;
    private String image;
    private String name;
    private String contacts;
    private String contactsPhone;
    private String servicePhone;
    private String address;
    private String notice;
    /**
     * False unless the arguments set it; bindData shows it as one of two fixed labels.
     */
    private boolean supportInvite;
    /**
     * Account handed to getRealNameByHXAccount when a logged-in user taps the contact row.
     */
    private String hxAccount;


    //View
    private CircleImageView headImage;
    private TextView nameView;
    private TextView typeView;
    private TextView contactView;
    private TextView phoneView;
    private TextView servicePhoneView;
    private TextView addressView;
    private TextView noticeView;
    private TextView supportView;
    private LinearLayout contactLayout;
    private LinearLayout contactPhoneLayout;
    private LinearLayout servicePhoneLayout;
    private LinearLayout noticeLayout;
    private LinearLayout supportLayout;
    private ImageView servicePhoneIcon;
    private ImageView contactsPhoneIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_shop_info);
        // Must run before findViews, since initViews reads type to decide which rows to hide.
        readArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the view fields found during onCreate, so the two callbacks must run in this
        // order.
        bindData();
    }

    /**
     * Each key is read only if present, so a missing key leaves its field at the Java default:
     * null for strings, 0 for type, false for supportInvite. A null bundle leaves every field at
     * those defaults.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("shopInfoImage")) {
                image = bundle.getString("shopInfoImage");
            }
            if (bundle.containsKey("shopInfoName")) {
                name = bundle.getString("shopInfoName");
            }
            if (bundle.containsKey("shopInfoType")) {
                type = bundle.getInt("shopInfoType");
            }
            if (bundle.containsKey("shopInfoContacts")) {
                contacts = bundle.getString("shopInfoContacts");
            }
            if (bundle.containsKey("shopInfoContactsPhone")) {
                contactsPhone = bundle.getString("shopInfoContactsPhone");
            }
            if (bundle.containsKey("shopInfoServicePhone")) {
                servicePhone = bundle.getString("shopInfoServicePhone");
            }
            if (bundle.containsKey("shopInfoAddress")) {
                address = bundle.getString("shopInfoAddress");
            }
            if (bundle.containsKey("shopInfoNotice")) {
                notice = bundle.getString("shopInfoNotice");
            }
            if (bundle.containsKey("shopInfoSupportInvite")) {
                supportInvite = bundle.getBoolean("shopInfoSupportInvite");
            }
            if (bundle.containsKey("HXAccount")) {
                hxAccount = bundle.getString("HXAccount");
            }
        }
    }

    @Override
    protected void findViews() {
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        headImage = (CircleImageView) findViewById(R.id.shop_info_head_image);
        nameView = (TextView) findViewById(R.id.shop_info_name);
        typeView = (TextView) findViewById(R.id.shop_info_type);
        contactView = (TextView) findViewById(R.id.shop_info_contact);
        servicePhoneView = (TextView) findViewById(R.id.shop_info_service_phone);
        phoneView = (TextView) findViewById(R.id.shop_info_phone);
        addressView = (TextView) findViewById(R.id.shop_info_address);
        supportView = (TextView) findViewById(R.id.shop_info_support);
        noticeView = (TextView) findViewById(R.id.shop_info_notice);
        contactLayout = (LinearLayout) findViewById(R.id.shop_contact);
        contactPhoneLayout = (LinearLayout) findViewById(R.id.shop_contact_phone);
        servicePhoneLayout = (LinearLayout) findViewById(R.id.shop_service_phone);
        noticeLayout = (LinearLayout) findViewById(R.id.shop_notice);
        supportLayout = (LinearLayout) findViewById(R.id.shop_support);
        // Fetched before the switch so that types 2 and 3 can change the support row's top margin
        // on this object and assign it back.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) supportLayout
                .getLayoutParams();
        servicePhoneIcon = (ImageView) findViewById(R.id.image_service_phone);
        contactsPhoneIcon = (ImageView) findViewById(R.id.image_contacts_phone);
        // Types 2 and 3 hide the notice row and give the support row an 8-pixel top margin
        // (setMargins takes pixels). Type 4 hides the support row instead. Other codes keep the
        // layout unchanged.
        switch (type) {
            case 2:
                noticeLayout.setVisibility(View.GONE);
                layoutParams.setMargins(0, 8, 0, 0);
                supportLayout.setLayoutParams(layoutParams);
                break;
            case 3:
                noticeLayout.setVisibility(View.GONE);
                layoutParams.setMargins(0, 8, 0, 0);
                supportLayout.setLayoutParams(layoutParams);
                break;
            case 4:
                supportLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void registerViews() {
        // Only the three contact rows get this listener; onClick routes by view id.
        contactLayout.setOnClickListener(this);
        contactPhoneLayout.setOnClickListener(this);
        servicePhoneLayout.setOnClickListener(this);
    }

    private void bindData() {
        // The stored image path is expanded with AppUtils.toFullUrl before loading. The same
        // drawable serves as placeholder and error image, and dontAnimate turns off Glide's
        // transition.
        Glide.with(getActivity()).load(AppUtils.toFullUrl(image)).dontAnimate().placeholder(R.mipmap.sprite_2130002_001).error(R.mipmap.sprite_2130002_001).into(headImage);
        nameView.setText(name);
        // Same codes as in initViews. For any other code the type view keeps whatever text the
        // layout gave it.
        switch (type) {
            case 2:
                typeView.setText("服务中心");
                break;
            case 3:
                typeView.setText("服务站");
                break;
            case 4:
                typeView.setText("供应商");
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(contacts)) {
            contactView.setText(contacts);
        } else {
            contactView.setText("");
        }
        // With no contact phone, the icon is hidden and the phone text is left as the layout set
        // it; onClick also skips dialing in that case.
        if (!TextUtils.isEmpty(contactsPhone)) {
            phoneView.setText(contactsPhone);
            contactsPhoneIcon.setVisibility(View.VISIBLE);
        } else {
            contactsPhoneIcon.setVisibility(View.GONE);
        }
        // Mirrors the contact phone rule: an empty service phone hides the icon and leaves the
        // text untouched.
        if (TextUtils.isEmpty(servicePhone)) {
            servicePhoneIcon.setVisibility(View.GONE);
        } else {
            servicePhoneView.setText(servicePhone);
            servicePhoneIcon.setVisibility(View.VISIBLE);
        }
        addressView.setText(address);
        if (TextUtils.isEmpty(notice)) {
            noticeView.setText("");
        } else {
            noticeView.setText(notice);
        }
        // Picks one of two fixed labels from the boolean read under "shopInfoSupportInvite".
        if (supportInvite) {
            supportView.setText("是");
        } else {
            supportView.setText("否");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The ids match the three rows registered in registerViews.
        switch (v.getId()) {
            case R.id.shop_contact:
                // A user who is not logged in gets a notice and is sent to the login fragment
                // instead of the contact lookup.
                if (User.getUser().isLogin()) {
                    getRealNameByHXAccount(hxAccount);
                } else {
                    Notify.show("请先登录");
                    jump(LoginFragment.class.getName(), "会员登录");
                }
                break;
            case R.id.shop_contact_phone:
                // Matches the icon rule in bindData, so a tap on a row with no number does
                // nothing.
                if (!TextUtils.isEmpty(contactsPhone)) {
                    AppUtils.dial(getActivity(), contactsPhone);
                }
                break;
            case R.id.shop_service_phone:
                // Same guard for the service row; dialing goes through AppUtils.dial with the
                // hosting activity.
                if (!TextUtils.isEmpty(servicePhone)) {
                    AppUtils.dial(getActivity(), servicePhone);
                }
                break;
            default:
                break;
        }
    }

}
