/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list, and lets the user add,
 * edit or delete an address or make one the default. Every server change goes through
 * MissionController as a request that carries cookies. Loading is shown in each request's onStart
 * and hidden in onFinish. The addresses list is shared state: getAddresses fills it,
 * removeLocalAddress shrinks it, and the inner adapter reads it by position, so each change is
 * followed by notifyDataSetChanged. After a delete, deleteAddressAfter decides whether to reload
 * the whole list or first promote a new default.
 */
package com.belvonor.app.user.address;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class AddressListFragment extends BaseNotifyFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView addressRecyclerView;
    private AddressAdapter addressAdapter;

    /**
     * Backing data for the adapter. After a load, the default address, when one exists, sits at
     * index 0; deleteAddressAfter relies on that ordering.
     */
    private List<ModelAddress> addresses;
    /**
     * Set to true by removeLocalAddress when the removed entry was the default. deleteAddressAfter
     * reads it to choose between promoting a new default and a plain reload.
     */
    private boolean isDefaultDelte = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_user_address_list);
        // init must run before findViews, because initViews attaches addressAdapter to the
        // RecyclerView, and the adapter field would still be null otherwise.
        init();
        findViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AddressListFragment.class.getName());
    }

    private void init() {
        addresses = new ArrayList<>();
        addressAdapter = new AddressAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AddressListFragment.class.getName());
        // Reloading on every resume means the list shows changes made in AddressEditFragment as
        // soon as the user returns from it.
        getAddresses();
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.user_address_refresh);
        addressRecyclerView = (RecyclerView) contentView.findViewById(R.id.user_address_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressRecyclerView.setAdapter(addressAdapter);
    }

    @Override
    protected void registerViews() {
        // This top-bar button opens AddressEditFragment with no bundle, which is the add path. The
        // row edit button below passes the address JSON instead.
        addTextButton("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddressEditFragment.class.getName(), "添加收货地址");
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAddresses();
            }
        });
    }

    /**
     * Asks for confirmation first. Only onConfirm sends the request; cancelling does nothing.
     */
    private void setDefault(final String addressId) {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确定要设置为默认收货地址吗？");
        dialog.setOnDialogOperateListener(new OnDialogOperateListener() {
            @Override
            public void onConfirm() {
                setDefaultAddress(addressId);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Follows the same confirm-then-request pattern as setDefault. The server request is keyed by
     * the address id alone.
     */
    private void delete(final String addressId, final int position) {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确定要删除这个收货地址吗？");
        dialog.setOnDialogOperateListener(new OnDialogOperateListener() {
            @Override
            public void onConfirm() {
                deleteAddress(addressId);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void getAddresses() {
        // Clearing and notifying before the request removes the stale rows at once, so a failed or
        // unsuccessful response leaves an empty list rather than outdated data.
        addresses.clear();
        addressAdapter.notifyDataSetChanged();
        Request request = new Request();
        request.setUrl("http://api.shop.example/member/addressManage/MemberAddress/findAddressAll");
        // The query is scoped to the current user's account, so User.getUser() must return a
        // signed-in user whenever this runs.
        request.addRequestParam("memberAccount", User.getUser().getUseraccount());
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            if (response.getDataList() != null) {
                                for (int i = 0; i < response.getDataList().length(); i++) {
                                    ModelAddress address = new ModelAddress(response.getDataList().optJSONObject(i));
                                    // The default address goes to the front and the others keep
                                    // the server's order. For server order A, B (default), C the
                                    // list becomes B, A, C. If several entries were marked
                                    // default, the last one seen would end up first.
                                    if (address.isDefault()) {
                                        addresses.add(0, address);
                                    } else {
                                        addresses.add(address);
                                    }
                                }
                            }
                            // The list can be empty here because the data list was absent or had
                            // zero entries. Either way the fragment switches to the empty state
                            // instead of refreshing the adapter.
                            if (addresses.isEmpty()) {
                                loadingEmpty();
                            } else {
                                addressAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // When the response is not a success, the list stays empty, as it was
                            // cleared above, and only the server's message is shown.
                            Notify.show(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Stops the swipe spinner however the load started: from a pull, a resume, or a
                // reload after a change. It runs on success and on failure alike.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setDefaultAddress(String addressId) {
        Request request = new Request();
        request.setUrl("http://api.shop.example/member/addressManage/MemberAddress/setDefaultAddress");
        request.addRequestParam("id", addressId);
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("设置默认收货地址失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject response = new JSONObject(requestMessage.getResult());
                        // optString returns an empty string for a missing key. A reply without a
                        // state field therefore counts as a failure and shows the server's
                        // message.
                        if (response.optString("state").equalsIgnoreCase("SUCCESS")) {
                            Notify.show("设置默认收货地址成功");
                            // Reloads instead of flipping the default flags locally, so
                            // getAddresses recomputes the default-first ordering from the server's
                            // data.
                            getAddresses();
                        } else {
                            Notify.show(response.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("设置默认收货地址失败");
                    }
                } else {
                    Notify.show("设置默认收货地址失败");
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Scans linearly by id, removes only the first match and then stops. If the id is absent, for
     * example because the list was reloaded in the meantime, nothing changes.
     */
    private void removeLocalAddress(String addressId) {
        for (int i = 0; i < addresses.size(); i++) {
            ModelAddress address = addresses.get(i);
            if (TextUtils.equals(address.getId(), addressId)) {
                if (address.isDefault()) {
                    isDefaultDelte = true;
                }
                addresses.remove(i);
                addressAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void deleteAddress(final String addressId) {
        Request request = new Request();
        request.setUrl("http://api.shop.example/member/addressManage/MemberAddress/deleteAddress");
        request.addRequestParam("id", addressId);
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("删除收货地址失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject response = new JSONObject(requestMessage.getResult());
                        if (response.optString("state").equalsIgnoreCase("SUCCESS")) {
                            Notify.show("删除收货地址成功");
                            // The local removal must come before deleteAddressAfter, because that
                            // method inspects both the shrunken list and the flag this call may
                            // set.
                            removeLocalAddress(addressId);
                            deleteAddressAfter();

                        } else {
                            Notify.show(response.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("删除收货地址失败");
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressViewHolder(layoutInflater.inflate(R.layout.v227_item_user_address_list, null));
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // The address is captured as final, so each row's listeners act on the address bound
            // now, not on whatever the position holds later.
            final ModelAddress address = addresses.get(position);
            holder.nameNumberTextView.setText(address.getPersonName() + "  " + address.getPhone());
            holder.addressTextView.setText(address.getAreaAddress() + address.getDetailedAddress());
            if (address.isDefault()) {
                holder.defaultImageView.setImageResource(R.mipmap.icon_check_true);
                holder.defaultTextView.setText("默认地址");
            } else {
                holder.defaultImageView.setImageResource(R.mipmap.icon_check_false);
                holder.defaultTextView.setText("设为默认");
            }
            holder.defaultImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the icon of the current default does nothing. Only non-default rows
                    // open the confirmation dialog.
                    if (!address.isDefault()) {
                        setDefault(address.getId());
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole address travels as a JSON string under the "address" key. Its
                    // presence is what separates the edit path from the add path.
                    bundle.putString("address", address.getJsonObject().toString());
                    jump(AddressEditFragment.class.getName(), "修改收货地址", bundle);
                }
            });

            final int positions = position;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(address.getId(), positions);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

    }

    class AddressViewHolder extends RecyclerView.ViewHolder {

        private ImageView defaultImageView;
        private TextView nameNumberTextView;
        private TextView addressTextView;
        private TextView defaultTextView;
        private LinearLayout editButton, deleteButton;

        /**
         * Looks up each child view once, so a recycled row only needs its text and listeners set
         * again in onBindViewHolder.
         */
        public AddressViewHolder(View itemView) {
            super(itemView);
            nameNumberTextView = (TextView) itemView.findViewById(R.id.user_address_list_name_number);
            addressTextView = (TextView) itemView.findViewById(R.id.user_address_list_address);
            defaultImageView = (ImageView) itemView.findViewById(R.id.user_address_list_default);
            defaultTextView = (TextView) itemView.findViewById(R.id.user_address_list_default_state);
            editButton = (LinearLayout) itemView.findViewById(R.id.user_address_list_edit);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.user_address_list_delete);
        }

    }

    /**
     * Sends the same request as setDefaultAddress, but with no confirmation and no success notice.
     * deleteAddressAfter uses it to promote a new default after the old one was deleted, and on
     * success it reloads the list.
     */
    private void setDefaultAddressA(String addressId) {
        Request request = new Request();
        request.setUrl("http://api.shop.example/member/addressManage/MemberAddress/setDefaultAddress");
        request.addRequestParam("id", addressId);
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("设置默认收货地址失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject response = new JSONObject(requestMessage.getResult());
                        if (response.optString("state").equalsIgnoreCase("SUCCESS")) {
                            getAddresses();
                        } else {
                            Notify.show(response.optString("message"));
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
     * 删除收货地址操作后
     *
     */
    public void deleteAddressAfter() {
        // Handles three cases after a delete. If nothing is left, the reload ends in the empty
        // state. If the default was deleted, the entry now at index 0 is made the default: with a
        // list of D (default), A, B, deleting D leaves A, B, and A is promoted and the list
        // reloaded. Otherwise the list is simply reloaded.
        if (addresses.size() == 0) {
            getAddresses();

        } else if (isDefaultDelte) {
            ModelAddress address = addresses.get(0);
            setDefaultAddressA(address.getId());

        } else {
            getAddresses();
        }

    }

}
