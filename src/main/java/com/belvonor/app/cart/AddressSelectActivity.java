/*
 * Shows the member's saved delivery addresses as a list with one marked as chosen, and hands the
 * chosen address back to the hosting activity as a JSON string when the screen closes. The earlier
 * choice arrives as a JSON string under the "address" argument. onResume then fetches the full
 * list from the server each time the screen becomes visible, so returning from the management or
 * add screens refreshes it. The fetch callback fills the shared addresses list and may replace
 * selectedAddress. back() reads both, together with loadFailed, to pick the result code before
 * finishing the activity.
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

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.user.address.AddressEditFragment;
import com.belvonor.app.user.address.AddressListFragment;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.InnerListView;

public class AddressSelectActivity extends LoadingFragment {

    private RelativeLayout addAddressLayout;
    private InnerListView addressList;
    /**
     * Starts as an empty model so the id comparisons in the callback and adapter have something to
     * compare against when no address argument is given or its JSON fails to parse.
     */
    private ModelAddress selectedAddress = new ModelAddress();
    private List<ModelAddress> addresses;
    private AddressAdapter addressAdapter;
    /**
     * Set only when the request fails, so back() can tell a failed fetch apart from an account
     * that has no addresses.
     */
    private boolean loadFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_layout_address_select);
        // Arguments and the adapter must exist before findViews2 runs, because initViews attaches
        // the adapter to the list.
        loadArguments();
        findViews2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means each return from a page opened by jump
        // shows an up-to-date list.
        loadAddresses();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("address")) {
                try {
                    selectedAddress = new ModelAddress(new JSONObject(arguments.getString("address")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        addresses = new ArrayList<>();
        addressAdapter = new AddressAdapter();
    }

    private void findViews2() {
        addressList = (InnerListView) contentView.findViewById(R.id.address_dialog_list);
        addAddressLayout = (RelativeLayout) contentView.findViewById(R.id.address_add_layout);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        addTextButton("管理", getResources().getColor(R.color.cart_item_btn_eidt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddressListFragment.class.getName(), "收货地址管理");
            }
        });
        addressList.setAdapter(addressAdapter);
    }

    @Override
    protected void registerViews() {
        // The listener returns true for every key code, so all key events are reported as handled,
        // and only the back key triggers back().
        setOnKeyDownListener(new KeyListener() {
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
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row closes the screen at once, with that row as the result.
                selectedAddress = addresses.get(position);
                back();
            }
        });
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddressEditFragment.class.getName(), "添加收货地址");
            }
        });
    }

    private void loadAddresses() {
        // Clearing and notifying before the request keeps the list empty while loading. A back
        // press during the load therefore takes the empty-list branch of back().
        loadFailed = false;
        addresses.clear();
        addressAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.setUrl("http://mall-api.example/member/addressManage/MemberAddress/findAddressAll");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.send(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadFailed = true;
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Tracks whether the earlier chosen id is still among the returned addresses.
                boolean selectedlocated = false;
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        if (result.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray addressArray = result.optJSONArray("dataList");
                            if (addressArray != null && addressArray.length() > 0) {
                                for (int i = 0; i < addressArray.length(); i++) {
                                    ModelAddress address = new ModelAddress(addressArray.optJSONObject(i));
                                    if (!selectedlocated && address.getId().equals(selectedAddress.getId())) {
                                        selectedlocated = true;
                                    }
                                    // Default addresses are inserted at index 0, so a single
                                    // default heads the list. For example, server order A,
                                    // B(default), C becomes B, A, C.
                                    if (address.isDefault()) {
                                        addresses.add(0, address);
                                    } else {
                                        addresses.add(address);
                                    }
                                }
                                // When the earlier choice is no longer present, the first entry
                                // becomes the choice, which is the default address if there is
                                // one. With A, B(default), C and a stale id, B is selected. The
                                // enclosing length check keeps get(0) from running on an empty
                                // list.
                                if (!selectedlocated) {
                                    selectedAddress = addresses.get(0);
                                }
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
     * There are three outcomes. A non-empty list gives result code 22, with the chosen address as
     * a JSON string under "address". An empty list after a load that did not fail gives 24 with no
     * data. An empty list after a failure sets no result at all. The activity is finished in every
     * case.
     */
    public void back() {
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
            // Row ids are simply positions, since the list is rebuilt from scratch on every load.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AddressViewHolder holder;
            // When given a recycled row, the method reuses it and its holder, so findViewById runs
            // only for freshly inflated rows.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.v228_item_address_select, null);
                holder = new AddressViewHolder();
                holder.defaultText = (TextView) view.findViewById(R.id.order_address_default);
                holder.detailText = (TextView) view.findViewById(R.id.order_address_detail);
                holder.userNameText = (TextView) view.findViewById(R.id.order_address_username);
                holder.phoneText = (TextView) view.findViewById(R.id.order_address_phone);
                holder.checkImage = (ImageView) view.findViewById(R.id.item_cart_product_select);
                view.setTag(holder);
            } else {
                holder = (AddressViewHolder) view.getTag();
            }
            ModelAddress address = addresses.get(position);
            holder.detailText.setText(address.getAreaAddress() + address.getDetailedAddress());
            holder.userNameText.setText(address.getPersonName());
            holder.phoneText.setText(address.getPhone());
            if (address.isDefault()) {
                holder.defaultText.setVisibility(View.VISIBLE);
            } else {
                holder.defaultText.setVisibility(View.GONE);
            }
            // Selection is matched by id, not by object identity. The address passed in as an
            // argument is therefore marked even though it is a different object from the list
            // entry.
            if (selectedAddress.getId().equals(address.getId())) {
                holder.checkImage.setImageResource(R.mipmap.icon_check_true);
            } else {
                holder.checkImage.setImageResource(R.mipmap.icon_check_false);
            }
            return view;
        }

        /**
         * Caches a row's child views so that rebinding a recycled row skips the lookups.
         */
        class AddressViewHolder {
            TextView defaultText;
            TextView detailText;
            TextView userNameText;
            TextView phoneText;
            ImageView checkImage;
        }

    }

}
