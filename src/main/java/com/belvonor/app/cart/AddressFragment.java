/*
 * Shows the delivery address for a cart checkout and lets the user replace it. When the view is
 * ready, the member's saved addresses are fetched and one is picked: the only one, else the one
 * matching the AddressManager's current id, else the default, else the first. Tapping the address
 * opens a selection screen, and tapping the add area opens an edit screen. Both use CODE_REQUEST,
 * so their result codes come back to onActivityResult, which updates the address and the visible
 * panels. The shared address field holds the current choice, and an empty id means no address is
 * chosen.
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

import obvara.consumer.base.BaseNormalFragment;
import obvara.consumer.user.model.User;

public class AddressFragment extends BaseNormalFragment {

    /**
     * Request code passed to both jumpForResult calls, so onActivityResult can tell these results
     * apart from others.
     */
    public final static int CODE_REQUEST = 21;
    /**
     * Result codes the launched screens are expected to return: a chosen address in the "address"
     * extra, a newly added address, or a deletion of the shown one.
     */
    public final static int CODE_RESULT_SELECT = 22;
    public final static int CODE_RESULT_ADD = 23;
    public final static int CODE_RESULT_DELETE = 24;

    /**
     * Its current address id is used only as the preferred match when the server returns more than
     * one address.
     */
    private AddressManager addressManager = new AddressManager();
    private TextView labelTextView;
    private LinearLayout consumerLayout;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;
    private LinearLayout addLayout;
    /**
     * Starts empty, so until a load or selection succeeds the add panel, not the consumer panel,
     * is shown.
     */
    private ModelAddress address = new ModelAddress();
    private boolean hideLabel = false;
    private OnSetAddressListener onSetAddressListener;

    /**
     * Called only when an address with a non-empty id is displayed, not when the display falls
     * back to the add panel.
     */
    public interface OnSetAddressListener {

        void onSetAddress();

    }

    /**
     * The flag travels through the arguments Bundle so it is read back in onCreate.
     */
    public static AddressFragment newInstance(boolean hideLabel) {
        Bundle b = new Bundle();
        b.putBoolean("hideLabel", hideLabel);
        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so hideLabel is already set when initViews checks it.
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load runs only after findViews has bound the views, because the success callback
        // calls showAddressInfo, which writes to them.
        getAddresses();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST) {
            switch (resultCode) {
                case CODE_RESULT_SELECT:
                    try {
                        // Replaces the address with the JSON the selection screen returned. On a
                        // parse error the previous address stays shown.
                        address = new ModelAddress(new JSONObject(data.getStringExtra("address")));
                        showAddressInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_RESULT_ADD:
                    // A new address was saved, so the list is fetched again and the choice is made
                    // anew.
                    getAddresses();
                    break;
                case CODE_RESULT_DELETE:
                    // The shown address was deleted; an empty model makes showAddressInfo switch
                    // to the add panel.
                    address = new ModelAddress();
                    showAddressInfo();
                    break;
                default:
                    break;
            }
        }
    }

    private void init() {
        Bundle b = getArguments();
        if (b != null && b.containsKey("hideLabel")) {
            hideLabel = b.getBoolean("hideLabel");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; findViews then binds, configures and wires the views in one
        // chain.
        View view = inflater.inflate(R.layout.fragment_shopping_cart_buy_address, null);
        findViews(view);
        return view;
    }

    @Override
    protected void findViews(View view) {
        labelTextView = (TextView) view.findViewById(R.id.address_label);
        consumerLayout = (LinearLayout) view.findViewById(R.id.address_consumer);
        consumerNameTextView = (TextView) view.findViewById(R.id.address_consumer_name);
        consumerPhoneTextView = (TextView) view.findViewById(R.id.address_consumer_phone);
        consumerAddressTextView = (TextView) view.findViewById(R.id.address_consumer_address);
        addLayout = (LinearLayout) view.findViewById(R.id.address_add);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        if (hideLabel) {
            labelTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerViews() {
        consumerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Passes the current choice as JSON to the selection screen; an empty model is
                // sent when nothing is chosen yet.
                b.putString("address", address.getJsonObject().toString());
                jumpForResult(SelectAddressFragment.class.getName(), "选择收货地址", b, CODE_REQUEST);
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpForResult(AddressEditFragment.class.getName(), "添加收货地址", CODE_REQUEST);
            }
        });
    }

    private void showAddressInfo() {
        //显示选择结果
        if (TextUtils.isEmpty(address.getId())) {
            // INVISIBLE rather than GONE, so the hidden panel keeps its space and the layout does
            // not shift between the two states.
            consumerLayout.setVisibility(View.INVISIBLE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            consumerLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.INVISIBLE);
            if (onSetAddressListener != null) {
                // The listener fires before the texts are filled in, but address is already
                // updated, so getAddress() returns the new value.
                onSetAddressListener.onSetAddress();
            }
            consumerNameTextView.setText("收件人：" + address.getPersonName());
            consumerPhoneTextView.setText(address.getPhone());
            // The area and detail parts are joined with no separator between them.
            consumerAddressTextView.setText(address.getAreaAddress() + address.getDetailedAddress());
        }
    }

    public void setOnSetAddressListener(OnSetAddressListener onSetAddressListener) {
        this.onSetAddressListener = onSetAddressListener;
    }

    public ModelAddress getAddress() {
        return address;
    }

    private void getAddresses() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/member/addressManage/MemberAddress/findAddressAll");
        // The request is scoped to the signed-in member's account and sends the session cookie.
        request.addRequestParam("memberAccount", User.getUser().getUseraccount());
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body, a state other than SUCCESS (ignoring case) or a missing dataList
                // leaves the current display untouched.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject response = new JSONObject(requestMessage.getResult());
                        if (response.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataList = response.optJSONArray("dataList");
                            if (dataList != null) {
                                // With exactly one saved address it is used directly. With zero,
                                // address is kept and showAddressInfo still runs.
                                if (dataList.length() == 1) {
                                    address = new ModelAddress(dataList.optJSONObject(0));
                                } else if (dataList.length() > 1) {
                                    // Reset first, so an empty id afterwards means no entry
                                    // matched the manager's id.
                                    address = new ModelAddress();
                                    //保存可选项
                                    List<ModelAddress> addresses = new ArrayList<>();
                                    //默认选项
                                    ModelAddress defaultAddress = new ModelAddress();
                                    for (int i = 0; i < dataList.length(); i++) {
                                        ModelAddress modelAddress = new ModelAddress(dataList.optJSONObject(i));
                                        addresses.add(modelAddress);
                                        if (modelAddress.isDefault()) {
                                            // If several entries are marked default, the last one
                                            // seen before the loop stops wins.
                                            defaultAddress = modelAddress;
                                        }
                                        // Stops at the first entry whose id equals the manager's
                                        // id. Entries after it are never parsed, but the list is
                                        // only needed when nothing matched.
                                        if (modelAddress.getId().equals(addressManager.getAddress().getId())) {
                                            address = modelAddress;
                                            break;
                                        }
                                    }
                                    // Fallback order. For A, B (default), C with a manager id
                                    // matching none, B is chosen. With no default, A, the first,
                                    // is chosen. If the manager id is C, the loop already picked
                                    // C.
                                    if (TextUtils.isEmpty(address.getId())) {
                                        if (TextUtils.isEmpty(defaultAddress.getId())) {
                                            address = addresses.get(0);
                                        } else {
                                            address = defaultAddress;
                                        }
                                    }
                                }
                                showAddressInfo();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {

            }
        });
    }

}
