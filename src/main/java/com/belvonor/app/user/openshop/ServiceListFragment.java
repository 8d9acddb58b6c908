/*
 * Keeps an in-memory list of store addresses for one shop. The list is seeded from a JSON array
 * argument, edited through `EditAddressFragment`, and returned to the caller on back press.
 * Tapping a row opens the editor for that position, while the add button opens it for a new entry.
 * Editor results (request 20, result 21) either remove an entry by address or go through
 * `updateService`. `editPosition` records which row the editor was opened for across that round
 * trip. On back, `finishWithResult` packs display text, a post string, the JSON and the count into
 * result 27, unless the list started empty and is still empty.
 */
package com.belvonor.app.user.openshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.user.openshop.model.ServiceModel;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

public class ServiceListFragment extends LoadingFragment {

    private String areaName;
    private String shopId;

    RefreshableRecyclerView listView;
    private ServiceAdapter adapter;
    private List<ServiceModel> services;
    /**
     * True when the arguments held at least one entry. It makes back still return a result after
     * the user removes every entry, so the caller gets the emptied list.
     */
    private boolean hadServices;
    /**
     * -1 means the next editor result is either matched by address or appended. `editService` sets
     * it to a row index, and the add button resets it.
     */
    private int editPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_user_open_shop_service);
        loadArguments();
    }

    /**
     * 获取参数
     */
    private void loadArguments() {
        // The list is created before parsing, so `parseServices` can append to it and the adapter
        // never sees null.
        services = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("areaname")) {
                areaName = bundle.getString("areaname");
            }
            if (bundle.containsKey("id")) {
                shopId = bundle.getString("id");
            }
            if (bundle.containsKey("jsonString")) {
                parseServices(bundle.getString("jsonString"));
            }
        }
        hadServices = !services.isEmpty();
        findViews();
    }

    /**
     * 解析服务站数据
     */
    private void parseServices(String jsonArrayStr) {
        // A missing key makes `getString` throw, which ends the loop. Entries parsed before the
        // bad one are kept and the rest are dropped.
        try {
            JSONArray shops = new JSONArray(jsonArrayStr);
            int count = shops.length();
            for (int i = 0; i < count; i++) {
                ServiceModel service = new ServiceModel();
                JSONObject shop = shops.getJSONObject(i);
                service.setServiceId(shop.getString("id"));
                service.setServiceName(shop.getString("name"));
                service.setServiceAddress(shop.getString("address"));
                services.add(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViews() {
        listView = (RefreshableRecyclerView) findViewById(R.id
                .refreshable_recyclerview);
        initViews();
    }

    @Override
    protected void initViews() {
        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager
                (getActivity()));
        // Refresh never reloads anything. Its listener only ends the spinner, because the list
        // lives only in memory.
        listView.setCanLoadMore(true);
        adapter = new ServiceAdapter();
        listView.getRecyclerView().setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.complete();
            }
        });
        addTextButton("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("areaname", areaName);
                bundle.putBoolean("isEdit", false);
                editPosition = -1;
                jumpForResult(EditAddressFragment.class.getName(), "添加门店地址",
                        bundle, 20);
            }
        });
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves with no result only when nothing was passed in and nothing was added.
                if (services.size() == 0 && !hadServices) {
                    getActivity().finish();
                } else {
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Example: entries (id "7", name "N", address "A") and (id "8", name "M", address "B") give
     * showstr "1、NA\n2、MB", poststr "7_A,8_B" and shopnumber 2. With an empty list, both strings
     * are "" and the count is 0.
     */
    private void finishWithResult() {
        int count = services.size();
        String postString = "";
        String showString = "";
        for (int i = 0; i < count; i++) {
            ServiceModel service = services.get(i);
            String singlePostString = service.getServiceId() + "_" + service
                    .getServiceAddress();
            String singleShowString = service.getServiceName() + service
                    .getServiceAddress();
            showString = appendShowString(showString, singleShowString, i + 1);
            postString = appendPostString(postString, singlePostString);
        }
        Intent intent = new Intent();
        intent.putExtra("showstr", showString);
        intent.putExtra("poststr", postString);
        intent.putExtra("jsonstr", toJsonString());
        intent.putExtra("shopnumber", count);
        getActivity().setResult(27, intent);
        getActivity().finish();
    }

    /**
     * Puts a comma only between items, so there is never a leading comma. The first call returns
     * the item alone.
     */
    private String appendPostString(String poststr, String
            singlePostString) {
        if (!TextUtils.isEmpty(poststr)) {
            poststr += ("," + singlePostString);
        } else {
            poststr = singlePostString;
        }
        return poststr;
    }

    /**
     * `order` is one-based, passed as i + 1, and each item after the first starts on a new line.
     */
    private String appendShowString(String showstr, String singleShowString,
                                    int order) {
        if (TextUtils.isEmpty(showstr)) {
            showstr = order + "、" + singleShowString;
        } else {
            showstr += ("\n" + order + "、" + singleShowString);
        }
        return showstr;
    }

    /**
     * Writes the same address, name and id keys that `parseServices` reads, so the caller can pass
     * the result back in as `jsonString`. It returns "" if building fails.
     */
    private String toJsonString() {
        String json = "";
        try {
            JSONArray array = new JSONArray();
            int count = services.size();
            for (int i = 0; i < count; i++) {
                ServiceModel service = services.get(i);
                JSONObject object = new JSONObject();
                object.put("address", service.getServiceAddress());
                object.put("name", service.getServiceName());
                object.put("id", service.getServiceId());
                array.put(object);
            }
            json = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 编辑地址
     */
    public void editService(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("areaname", areaName);
        bundle.putString("address", services.get(position).getServiceAddress());
        bundle.putBoolean("isEdit", true);
        editPosition = position;
        jumpForResult(EditAddressFragment.class.getName(), "添加门店地址", bundle,
                20);
    }

    /**
     * 移除地址
     */
    private void removeService(String address) {
        // Removes only the first entry whose address matches. The loop breaks right after
        // `remove`, so the shifted indices are never read. If nothing matches, the list stays the
        // same but is still redrawn.
        int count = services.size();
        for (int i = 0; i < count; i++) {
            if (address.equals(services.get(i).getServiceAddress())) {
                services.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加或修改地址
     */
    private void updateService(String address) {
        // Every saved entry takes `areaName` as its name and `shopId` as its id, including a
        // replacement for a parsed entry that had others. Example: with `editPosition` 1 and three
        // entries, index 1 is replaced. With -1, an entry with the same address is replaced, and
        // if there is none the new entry is appended.
        boolean needAdd = true;
        ServiceModel addService = new ServiceModel();
        addService.setServiceAddress(address);
        addService.setServiceName(areaName);
        addService.setServiceId(shopId);
        int count = services.size();
        if (editPosition >= 0 && editPosition < count) {
            services.set(editPosition, addService);
            needAdd = false;
        }
        for (int i = 0; needAdd && i < count; i++) {
            ServiceModel service = services.get(i);
            if (addService.getServiceAddress().equals(service
                    .getServiceAddress())) {
                services.set(i, addService);
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            services.add(addService);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read only for this request/result pair. `EditAddressFragment` always attaches
        // an intent with both extras when it sets result 21.
        if (requestCode == 20 && resultCode == 21) {
            boolean delete = data.getBooleanExtra("delete", false);
            String address = data.getStringExtra("address");
            if (delete) {
                removeService(address);
            } else {
                updateService(address);
            }
        }
    }

    private class ServiceAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int
                position) {
            // The cast holds because `createHolder` is the only source of holders and always
            // builds a `ServiceViewHolder`.
            bindHolder((ServiceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return createHolder(parent, viewType);
        }

        public ServiceViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ServiceViewHolder(layoutInflater.inflate(R.layout
                    .v301_fragment_user_open_shop_service_item, parent,
                    false));
        }

        /**
         * The click listener keeps the index from bind time. Every change calls
         * `notifyDataSetChanged`, which rebinds all rows, so these captured indices stay current.
         */
        public void bindHolder(ServiceViewHolder holder, final int
                position) {
            ServiceModel service = services.get(position);
            holder.nameView.setText(service.getServiceName());
            holder.addressView.setText(service.getServiceAddress());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editService(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return services.size();
        }
    }

    /**
     * Looks up the three row views once per holder, so binding only sets text and visibility.
     */
    private class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView iconView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id
                    .shop_item_servicename);
            addressView = (TextView) itemView.findViewById(R.id
                    .shop_item_address);
            iconView = (ImageView) itemView.findViewById(R.id
                    .shop_item_icon);
        }
    }
}
