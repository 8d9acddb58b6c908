/*
 * Lists the member's saved delivery addresses and returns the one the user picks to the hosting
 * activity as its result. An optional "address" argument in JSON marks the current choice.
 * onResume reloads the whole list from the server each time the screen becomes visible, so changes
 * made in the edit or management screens show up on return. Default addresses are placed first,
 * and the first entry becomes the choice when the previous one is missing. Picking a row, the back
 * key and the back button all go through back(), which sets the result and finishes the activity.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.user.address.AddressEditFragment;
import com.belvonor.app.user.address.AddressListFragment;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.base.OnKeyDownListener;
import obvara.consumer.user.model.User;
import obvara.consumer.view.InnerListView;

/**
 * 选择收货地址
 */
public class SelectAddressFragment extends BaseNotifyFragment {

    /**
     * 添加地址按钮
     */
    private RelativeLayout addButton;

    private InnerListView addressListView;

    /**
     * 收货地址列表
     */
    private List<ModelAddress> addresses;

    private AddressAdapter addressAdapter;

    /**
     * 当前选中收货地址
     */
    private ModelAddress selectedAddress = new ModelAddress();

    /**
     * 最近一次加载收货地址是否失败
     */
    private boolean loadFailed = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * arrives through the arguments instead.
     */
    public SelectAddressFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_layout_address_select);
        // init must run before findView, because initViews attaches the adapter that init creates.
        init();
        findView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getAddresses();
    }

    private void init() {
        Bundle bundle = getArguments();
        // Without an "address" argument, or when its JSON fails to parse, selectedAddress stays
        // the empty ModelAddress from the field initializer.
        if (bundle != null && bundle.containsKey("address")) {
            try {
                selectedAddress = new ModelAddress(new JSONObject(bundle.getString("address")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        addresses = new ArrayList<ModelAddress>();
        addressAdapter = new AddressAdapter();
    }

    private void findView() {
        addressListView = (InnerListView) contentView.findViewById(R.id.address_dialog_list);
        addButton = (RelativeLayout) contentView.findViewById(R.id.address_add_layout);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Title-bar text button that opens AddressListFragment; changes made there are picked up
        // by the reload in onResume.
        addTextButton("管理", getResources().getColor(R.color.cart_item_btn_eidt), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(AddressListFragment.class.getName(), "收货地址管理");
            }
        });
        addressListView.setAdapter(addressAdapter);
    }

    @Override
    protected void registerViews() {
        // Every key event is consumed by returning true, but only KEYCODE_BACK calls back(), so
        // the result is set before the activity closes.
        setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    back();
                }
                return true;
            }
        });
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row replaces the choice and returns at once; there is no redraw
                // because the screen is closing.
                selectedAddress = addresses.get(position);
                back();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddressEditFragment.class.getName(), "添加收货地址");
            }
        });
    }

    /**
     * 获取全部收货地址
     */
    private void getAddresses() {
        // The old list is cleared and redrawn before the request, so a failed request leaves an
        // empty list. back() then returns without a result code.
        loadFailed = false;
        addresses.clear();
        addressAdapter.notifyDataSetChanged();
        Request request = new Request();
        request.setUrl("https://api.shop.example/member/addressManage/MemberAddress/findAddressAll");
        // The request is keyed by the current user's account and uses setUseCookie(true);
        // showLoading and hideLoading bracket it through onStart and onFinish.
        request.addRequestParam("memberAccount", User.getUser().getUseraccount());
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Lets back() tell a failed load apart from a successful load that returned no
                // addresses.
                loadFailed = true;
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject json = new JSONObject(requestMessage.getResult());
                        // Only a state of SUCCESS, compared case-insensitively, fills the list;
                        // any other state or a JSONException leaves it empty with loadFailed still
                        // false.
                        if (json.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray array = json.optJSONArray("dataList");
                            if (array != null && array.length() > 0) {
                                boolean containSelectedAddress = false;
                                for (int i = 0; i < array.length(); i++) {
                                    ModelAddress address = new ModelAddress(array.optJSONObject(i));
                                    if (!containSelectedAddress) {
                                        if (address.getId().equals(selectedAddress.getId())) {
                                            containSelectedAddress = true;
                                        }
                                    }
                                    // Default addresses are inserted at index 0 and the rest
                                    // appended. For example, server order A, B (default), C gives
                                    // the list B, A, C; with two defaults, the later one ends up
                                    // first.
                                    if (address.isDefault()) {
                                        addresses.add(0, address);
                                    } else {
                                        addresses.add(address);
                                    }
                                }
                                // When the previous selection's id is not among the loaded
                                // addresses, the first entry becomes the choice, B in the example
                                // above. The array.length() > 0 check guarantees that index 0
                                // exists.
                                if (!containSelectedAddress) {
                                    selectedAddress = addresses.get(0);
                                }
                                // Only reached for a non-empty array; an empty array leaves the
                                // list as it was cleared before the request.
                                addressAdapter.notifyDataSetChanged();
                            }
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

    /**
     * 返回，回传数据
     */
    public void back() {
        // Result 22 carries the selected address as JSON under "address" whenever the list has
        // entries. Result 24, with no data, is set when the list is empty and the last load did
        // not fail. That includes a request still in flight, since the list is cleared and
        // loadFailed reset when it starts. The activity is finished in every case.
        if (addresses.isEmpty()) {
            if (!loadFailed) {
                getActivity().setResult(24);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("address", selectedAddress.getJsonObject().toString());
            getActivity().setResult(22, intent);
        }
        getActivity().finish();
    }

    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through the holder kept in the view tag. The address line joins the area
         * and detailed address with no separator. The default label shows only for default
         * addresses, and the check icon marks the row whose id equals selectedAddress's id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v228_item_address_select, null);
                holder = new ViewHolder();
                holder.areaTextView = (TextView) convertView.findViewById(R.id.order_address_default);// 是否是默认地址
                holder.addressTextView = (TextView) convertView.findViewById(R.id.order_address_detail);// 具体地址
                holder.nameTextView = (TextView) convertView.findViewById(R.id.order_address_username);// 收货人
                holder.phoneTextView = (TextView) convertView.findViewById(R.id.order_address_phone);// 收货人电话
                holder.selected = (ImageView) convertView.findViewById(R.id.item_cart_product_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ModelAddress address = addresses.get(position);
            holder.addressTextView.setText(address.getAreaAddress() + address.getDetailedAddress());
            holder.nameTextView.setText(address.getPersonName());
            holder.phoneTextView.setText(address.getPhone());
            if (address.isDefault()) {
                holder.areaTextView.setVisibility(View.VISIBLE);
            } else {
                holder.areaTextView.setVisibility(View.GONE);
            }
            if (selectedAddress.getId().equals(address.getId())) {
                holder.selected.setImageResource(R.mipmap.icon_check_true);
            } else {
                holder.selected.setImageResource(R.mipmap.icon_check_false);
            }
            return convertView;
        }

        /**
         * Caches the five row views looked up once when a row is first inflated.
         */
        class ViewHolder {

            TextView areaTextView;

            TextView addressTextView;

            TextView nameTextView;

            TextView phoneTextView;

            ImageView selected;
        }

    }
}
