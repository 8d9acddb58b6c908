/*
 * Shows the delivery address for a cart checkout and lets the user pick or add one. Once the view
 * exists, loadAddress fetches all of the logged-in member's addresses and settles on a single
 * choice. refreshAddressView then shows either the filled address panel or the add panel,
 * depending on whether that choice has an id, and tells the AddressChangeListener when an address
 * is shown. Both panels open another screen with REQUEST_SELECT_ADDRESS. onActivityResult then
 * applies the returned address, reloads the list from the server, or clears the choice.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.product.model.AddressManager;
import com.belvonor.app.user.address.AddressEditFragment;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.SimpleFragment;
import obvara.consumer.user.model.User;

public class CartAddressFragment extends SimpleFragment {

    private LinearLayout consumerLayout, addLayout;

    private TextView nameView, phoneView, addressView;

    /**
     * Both the address panel and the add panel use this request code, so every returning screen
     * goes through the single branch in onActivityResult.
     */
    public static final int REQUEST_SELECT_ADDRESS = 21;
    public static final int REQUEST_ADD_ADDRESS = 25;
    /**
     * onActivityResult reads these result codes: 22 carries the chosen address as JSON in the
     * "address" extra, 23 asks for a reload from the server, and 24 clears the choice.
     */
    public static final int RESULT_ADDRESS_SELECTED = 22;
    public static final int RESULT_ADDRESS_CHANGED = 23;
    public static final int RESULT_ADDRESS_CLEARED = 24;

    /**
     * This starts with no id, so refreshAddressView shows the add panel until an address arrives;
     * getAddress hands out this same object.
     */
    private ModelAddress address = new ModelAddress();

    /**
     * When the server returns more than one address, the id of this manager's address is the first
     * choice.
     */
    private AddressManager addressManager = new AddressManager();

    /**
     * This is optional. refreshAddressView calls it each time an address with an id is displayed,
     * and never when the choice is cleared.
     */
    private AddressChangeListener addressListener;

    public static CartAddressFragment newInstance() {
        Bundle args = new Bundle();
        CartAddressFragment fragment = new CartAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only after onCreateView has run setupView, so the views that
        // refreshAddressView touches are already bound.
        loadAddress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_SELECT_ADDRESS) {
            switch (resultCode) {
                case RESULT_ADDRESS_SELECTED:
                    try {
                        // If JSON parsing fails, the error is logged and the previous address and
                        // view stay as they were.
                        address = new ModelAddress(new JSONObject(data.getStringExtra("address")));
                        refreshAddressView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case RESULT_ADDRESS_CHANGED:
                    // The other screen reported a change, so the whole list is fetched again and
                    // the choice is made again.
                    loadAddress();
                    break;
                case RESULT_ADDRESS_CLEARED:
                    // An empty ModelAddress has no id, so refreshAddressView hides the address
                    // panel and shows the add panel.
                    address = new ModelAddress();
                    refreshAddressView();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart_buy_address, null);
        setupView(view);
        return view;
    }

    @Override
    protected void setupView(View contentView) {
        consumerLayout = (LinearLayout) contentView.findViewById(R.id.address_consumer);
        nameView = (TextView) contentView.findViewById(R.id.address_consumer_name);
        phoneView = (TextView) contentView.findViewById(R.id.address_consumer_phone);
        addressView = (TextView) contentView.findViewById(R.id.address_consumer_address);
        addLayout = (LinearLayout) contentView.findViewById(R.id.address_add);

        loadData();
        refreshData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void refreshData() {
        consumerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The current address is passed as JSON under "address", so the selection screen
                // receives what is shown now.
                bundle.putString("address", address.getJsonObject().toString());
                jumpForResult(AddressSelectActivity.class.getName(), "选择收货地址", bundle, REQUEST_SELECT_ADDRESS);
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This also uses REQUEST_SELECT_ADDRESS, so an address added here comes back
                // through the same result codes.
                jumpForResult(AddressEditFragment.class.getName(), "添加收货地址", REQUEST_SELECT_ADDRESS);
            }
        });
    }

    private void refreshAddressView() {
        // An empty id means there is no address to show. INVISIBLE, not GONE, keeps the hidden
        // panel's space in the layout.
        if (TextUtils.isEmpty(address.getId())) {
            consumerLayout.setVisibility(View.INVISIBLE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            consumerLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.INVISIBLE);
            // The listener runs after the field is replaced but before the texts are set, so it
            // can already read the new choice through getAddress.
            if (addressListener != null) {
                addressListener.onAddressChanged();
            }
            nameView.setText("收件人：" + address.getPersonName());
            phoneView.setText(address.getPhone());
            // The area and detailed parts are joined with no separator.
            addressView.setText(address.getAreaAddress() + address.getDetailedAddress());
        }
    }

    public void setAddressListener(AddressChangeListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * This returns the live field, not a copy; each change assigns a new object instead of
     * mutating this one.
     */
    public ModelAddress getAddress() {
        return address;
    }

    private void loadAddress() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/member/addressManage/MemberAddress/findAddressAll");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(requestMessage.getResult());
                        // The state check ignores case. Any other state, a missing dataList, or a
                        // JSON error leaves the current address and view untouched.
                        if (resultObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataArray = resultObject.optJSONArray("dataList");
                            if (dataArray != null) {
                                // With zero entries neither branch runs, so the previous address
                                // is kept, but the view is still refreshed below.
                                if (dataArray.length() == 1) {
                                    address = new ModelAddress(dataArray.optJSONObject(0));
                                } else if (dataArray.length() > 1) {
                                    // The field is reset first so that the empty-id test after the
                                    // loop shows whether the manager's address was found.
                                    CartAddressFragment.this.address = new ModelAddress();
                                    // Prefer the address kept by the manager, then the default one, then the first
                                    List<ModelAddress> addresses = new ArrayList<>();
                                    ModelAddress defaultAddress = new ModelAddress();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        // This local variable shadows the field, which is why the
                                        // field is written through CartAddressFragment.this.
                                        ModelAddress address = new ModelAddress(dataArray.optJSONObject(i));
                                        addresses.add(address);
                                        if (address.isDefault()) {
                                            defaultAddress = address;
                                        }
                                        // A match ends the loop at once. Example: with A, B
                                        // (default) and C, where the manager holds C's id, the
                                        // result is C; with no match it is B; with no default it
                                        // is A.
                                        if (address.getId().equals(addressManager.getAddress().getId())) {
                                            CartAddressFragment.this.address = address;
                                            break;
                                        }
                                    }
                                    if (TextUtils.isEmpty(CartAddressFragment.this.address.getId())) {
                                        if (TextUtils.isEmpty(defaultAddress.getId())) {
                                            CartAddressFragment.this.address = addresses.get(0);
                                        } else {
                                            CartAddressFragment.this.address = defaultAddress;
                                        }
                                    }
                                }
                                refreshAddressView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {

            }
        });
    }

    public interface AddressChangeListener {
        void onAddressChanged();
    }
}
