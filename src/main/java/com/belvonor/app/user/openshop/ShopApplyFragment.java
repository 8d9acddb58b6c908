/*
 * Collects and validates the shop-opening application form for one of two applicant types read
 * from the arguments, then forwards the entries to a confirmation screen. Region, superior
 * organization and address are picked on child screens opened with jumpForResult. onActivityResult
 * writes their results into the fields, and picking a new region clears the address and
 * organization that depend on it. submit checks the fields in a fixed order and jumps to
 * ShopConfirmFragment for type 1 or to ConfirmCreatorFragment otherwise. A receiver registered in
 * onCreate and removed in onDestroy closes the hosting activity when a later screen announces that
 * the application went through.
 */
package com.belvonor.app.user.openshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.user.area.SelectAreaFragment;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class ShopApplyFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * ShopConfirmFragment sends this after the server accepts a service-station application, and
     * the receiver below answers it by finishing the activity that hosts this form.
     */
    public static final String ACTION_OPEN_SHOP_SUCCESS = "net.yitos.action_open_shop_success";

    private TextView locationText, addressText, showAddressText, typeText, serviceText, commitButton;
    private TabEditView nameEdit, idCardEdit, shopNameEdit, phoneEdit, detailAddressEdit;
    private LinearLayout locationsLayout, servicesLayout, addressesLayout, shopNameLayout, detailAddressLayout, addressLayout;

    private BroadcastReceiver openShopReceiver;

    /**
     * Id of the chosen region, set from the region picker result. It gates the organization picker
     * and goes on to the confirm screen as the area id.
     */
    private String locationId;
    /**
     * Server-form address string returned by the address screen. It is distinct from the text
     * shown in showAddressText and is forwarded as addressPost.
     */
    private String postAddress;
    /**
     * Raw address list returned by the address screen and handed back to it on the next open. It
     * starts empty, so nothing is passed the first time.
     */
    private String addressJson = "";
    /**
     * Id of the chosen superior organization; a null or empty value makes submit stop with a
     * prompt.
     */
    private String serviceId;

    private int shopNumber = 0;
    private int shopType = 1;//1:服务站;2:创客

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present. A missing "type" reads as 0, which matches no case in
        // initViews, so section visibility stays as the layout defines it and submit takes the
        // non-service-station branch.
        shopType = bundle.getInt("type");
        // The layout must be set before findViews, because every lookup there searches the
        // inflated content.
        setContentView(R.layout.v301_fragment_user_open_shop_commit);
        findViews();
        // Finishes the whole hosting activity, not just this fragment, so the user is not returned
        // to a form that was already submitted.
        openShopReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        switch (action) {
                            case ACTION_OPEN_SHOP_SUCCESS:
                                getActivity().finish();
                                break;
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPEN_SHOP_SUCCESS);
        // Registered on the activity for the fragment's lifetime; the matching unregister in
        // onDestroy keeps the receiver from outliving the fragment.
        getActivity().registerReceiver(openShopReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(openShopReceiver);
    }

    @Override
    protected void findViews() {
        commitButton = (TextView) findViewById(R.id.open_shop_commit);

        typeText = (TextView) findViewById(R.id.open_shop_type);
        nameEdit = (TabEditView) contentView.findViewById(R.id.shop_edit_name);
        idCardEdit = (TabEditView) contentView.findViewById(R.id.shop_edit_idcard);
        shopNameEdit = (TabEditView) contentView.findViewById(R.id.shop_edit_shopname);
        locationText = (TextView) contentView.findViewById(R.id.shop_edit_location);
        addressText = (TextView) contentView.findViewById(R.id.shop_edit_address);
        locationsLayout = (LinearLayout) contentView.findViewById(R.id.shop_edit_locations);
        addressesLayout = (LinearLayout) contentView.findViewById(R.id.shop_edit_addresses);
        servicesLayout = (LinearLayout) contentView.findViewById(R.id.shop_edit_services);
        serviceText = (TextView) contentView.findViewById(R.id.shop_edit_service);
        phoneEdit = (TabEditView) contentView.findViewById(R.id.shop_edit_phone);
        showAddressText = (TextView) contentView.findViewById(R.id.shop_show_address);

        shopNameLayout = (LinearLayout) findViewById(R.id.shop_name_layout);
        detailAddressEdit = (TabEditView) findViewById(R.id.shop_edit_detail_address);
        detailAddressLayout = (LinearLayout) findViewById(R.id.shop_detail_address_layout);
        addressLayout = (LinearLayout) findViewById(R.id.shop_address_layout);

        // initViews configures the views just resolved and registerViews attaches the click
        // listener, so both must run after the lookups above.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The ID field takes at most 18 characters and upper-cases input, so a typed x is stored
        // as X; the key listener limits entry to digits and x/X.
        idCardEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
        idCardEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
        shopNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        nameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // The phone comes from the current user and the field is disabled. submit reads the phone
        // from User again rather than from this field.
        phoneEdit.getEditText().setText(User.getUser().getPhone());
        phoneEdit.getEditText().setEnabled(false);
        // Type 1 shows the shop name and address-list rows and hides the detail-address row, and
        // type 2 does the reverse. This matches which fields submit requires for each type.
        switch (shopType) {
            case 1:
                typeText.setText("服务站");
                detailAddressLayout.setVisibility(View.GONE);
                shopNameLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                typeText.setText("创客");
                detailAddressLayout.setVisibility(View.VISIBLE);
                shopNameLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void registerViews() {
        commitButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        locationsLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
        addressesLayout.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        servicesLayout.setOnClickListener(this);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with one message. For
     * example, a service station with a valid name and ID but no region stops at the region check
     * before the street address is looked at.
     */
    private void submit() {
        String name = nameEdit.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Notify.show("请输入您的真实姓名");
            return;
        }
        // A name passes only if every character is in a block isChineseChar accepts and the length
        // is 2 to 5. "王" fails on length, and "王a" fails because 'a' is Basic Latin.
        if (!isChineseName(name) || name.length() < 2 || name.length() > 5) {
            Notify.show("真实姓名为2-5个中文");
            return;
        }
        String idCard = idCardEdit.getEditText().getText().toString().trim();
        // Only the length is checked here, and only 15 or 18 characters pass; content is limited
        // just by the input filters set in initViews.
        if (idCard.length() != 15 && idCard.length() != 18) {
            Notify.show("请输入您的真实身份证号");
            return;
        }
        String shopName = shopNameEdit.getEditText().getText().toString().trim();
        // Shop name is required only for service stations. For other types it is read but neither
        // checked nor forwarded.
        if (shopType == 1) {
            if (TextUtils.isEmpty(shopName)) {
                Notify.show("请输入店铺名称");
                return;
            }
            if (shopName.length() < 2 || shopName.length() > 20) {
                Notify.show("店铺名称的长度应该为2-20字符");
                return;
            }
        }
        if (TextUtils.isEmpty(locationId)) {
            Notify.show("请选择店铺所在区域");
            return;
        }
        if (shopType == 2) {
            if (TextUtils.isEmpty(detailAddressEdit.getEditText().getText().toString())) {
                Notify.show("请输入详细地址");
                return;
            }
        }
        // This text is filled only from the address screen result and is cleared whenever the
        // region changes, so a new region forces the address to be chosen again.
        String showAddress = showAddressText.getText().toString().trim();
        if (shopType == 1) {
            if (TextUtils.isEmpty(showAddress)) {
                Notify.show("请输入店铺详细街道地址");
                return;
            }
        }
        // Choosing a new region empties serviceId, so an organization picked for an earlier region
        // cannot pass this check.
        if (TextUtils.isEmpty(serviceId)) {
            Notify.show("请选择上级机构");
            return;
        }
        // These keys must match those that ShopConfirmFragment.loadArguments reads. The display
        // texts of the organization and address travel along with their ids and the server-form
        // address.
        if (shopType == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("locationId", locationId);
            bundle.putString("phoneStr", User.getUser().getPhone());
            bundle.putString("nameStr", name);
            bundle.putString("idCardStr", idCard);
            bundle.putString("shopnameStr", shopName);
            bundle.putString("serviceStr", serviceText.getText().toString().trim());
            bundle.putString("addressPost", postAddress);
            bundle.putString("addressShow", showAddressText.getText().toString().trim());
            bundle.putString("serviceId", serviceId);
            jump(ShopConfirmFragment.class.getName(), "核对资料", bundle);
        } else {
            // Every type other than 1 lands here. The region name is taken from its label and the
            // detail address is trimmed.
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("idCard", idCard);
            bundle.putString("supperOrg", serviceText.getText().toString().trim());
            bundle.putString("supperOrgId", serviceId);
            bundle.putString("area", locationText.getText().toString().trim());
            bundle.putString("address", detailAddressEdit.getEditText().getText().toString().trim());
            bundle.putString("areaId", locationId);
            jump(ConfirmCreatorFragment.class.getName(), "核对资料", bundle);
        }
    }

    /**
     * 判断是否为中文字符或中文标点
     */
    public boolean isChineseChar(char c) {
        // Character.UnicodeBlock.of returns null for unassigned code points; null matches none of
        // the listed blocks, so such characters return false.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * 判断姓名全部切割判段
     */
    public boolean isChineseName(String chineseName) {
        // An empty string leaves the loop unrun and returns true, so callers must check for
        // emptiness separately, as submit does.
        boolean res = true;
        char[] cTemp = chineseName.toCharArray();
        for (char aCTemp : cTemp) {
            if (!isChineseChar(aCTemp)) {
                res = false;
                break;
            }
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // Each picker is reachable from both its row layout and its text view, so both ids share
        // one branch.
        switch (v.getId()) {
            case R.id.shop_edit_locations:
            case R.id.shop_edit_location:
                jumpForResult(SelectAreaFragment.class.getName(), "选择区域", 22);
                break;
            case R.id.shop_edit_services:
            case R.id.shop_edit_service:
                // The organization list is requested for a region, so a region id must exist
                // before the picker opens.
                if (TextUtils.isEmpty(locationId)) {
                    Notify.show("请先选择区域");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("locationId", locationId);
                jumpForResult(OpenShopServiceFragment.class.getName(), "选择上级机构", bundle, 24);
                break;
            case R.id.shop_edit_addresses:
            case R.id.shop_edit_address:
                String areaname = locationText.getText().toString().trim();
                // This checks the visible region label rather than locationId; both are set
                // together from the region picker result.
                if (TextUtils.isEmpty(areaname)) {
                    Notify.show("请先选择区域");
                    return;
                }
                Bundle bundle1 = new Bundle();
                bundle1.putString("areaname", areaname);
                bundle1.putString("id", locationId);
                // An earlier address result is passed only when it is non-empty, so the first open
                // starts the address screen with no saved list.
                if (!TextUtils.isEmpty(addressJson)) {
                    bundle1.putString("jsonString", addressJson);
                }
                jumpForResult(ServiceListFragment.class.getName(), "管理门店地址", bundle1, 26);
                break;
            case R.id.open_shop_commit:
                submit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is paired with its own expected result code. Any other result leaves
        // the fields untouched.
        if (requestCode == 22 && resultCode == 23) {
            locationText.setText(data.getStringExtra("name"));
            locationId = data.getStringExtra("id");

            // The address and organization were chosen for the old region, so they are cleared
            // here to force new picks. The empty serviceId makes submit reject the form until an
            // organization is chosen again.
            postAddress = "";
            showAddressText.setText("");
            addressJson = "";
            shopNumber = 0;

            serviceText.setText("");
            serviceId = "";
        }
        if (requestCode == 24 && resultCode == 25) {
            serviceText.setText(data.getStringExtra("name"));
            serviceId = data.getStringExtra("id");
        }
        if (requestCode == 26 && resultCode == 27) {
            // The address screen returns the server-form string, the display string, the raw list
            // for reopening, and a count that defaults to 0 when absent.
            postAddress = data.getStringExtra("poststr");
            showAddressText.setText(data.getStringExtra("showstr"));
            addressJson = data.getStringExtra("jsonstr");
            shopNumber = data.getIntExtra("shopnumber", 0);
        }
    }

}
