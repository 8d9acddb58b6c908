/*
 * Lists the min categories under one mid category, held in the static midClassModel, and opens the
 * products of a tapped row. In onCreate it shows any cached list for the request URL and then
 * always posts a Volley request. A non-empty reply replaces the shown list and the cache.
 * neenRefresh records whether the shown list is empty, and that decides whether showLoading runs
 * before the request goes out. Replies and errors both call hideLoading, and failures show a
 * toast.
 */
package com.belvonor.yitian.gogo.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinClasses extends ParentFragment {

    LayoutInflater inflater;

    List<ClassModel> minClassModels;
    List<NameValuePair> parameters;

    MinClassAdapter adapter;

    ListView classList;

    /**
     * Must be set before this fragment's onCreate, because loadMinCache reads its id there.
     */
    public static ClassModel midClassModel;

    /**
     * true when the last list shown had no rows. It is set only by showMinClass.
     */
    boolean neenRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_class_min, null);
        findViews(view);
        return view;
    }

    private void init() {
        minClassModels = new ArrayList<ClassModel>();
        // The adapter must exist before loadMinCache, because showMinClass calls
        // notifyDataSetChanged on it.
        adapter = new MinClassAdapter();
        parameters = new ArrayList<>();
        // Runs before any view exists. The filled list reaches the screen when initViews attaches
        // the adapter.
        loadMinCache();
    }

    private void findViews(View view) {
        classList = (ListView) view.findViewById(R.id.category_classes);
        initViews();
    }

    private void initViews() {
        classList.setAdapter(adapter);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same hand-off as the min level in Classes: the tapped row's id and name go to
                // ProductByClass.
                Intent intent = new Intent(getActivity(), ProductByClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("class_id", minClassModels.get(position).getClassId());
                bundle.putString("class_name", minClassModels.get(position).getClassName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadMinCache() {
        parameters.clear();
        parameters.add(new BasicNameValuePair("superiorClassId", midClassModel.getClassId()));
        parameters.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
        final String url = creatUrl("https://api.shop.example/api/phoneAppStoreApi/classValueApi/findBySuperiorClassId", parameters);
        try {
            // A missing key gives "[]". That shows an empty list and sets neenRefresh, so the
            // request below is preceded by showLoading.
            JSONArray jsonArray = new JSONArray(cachePreferences.getString(url, "[]"));
            showMinClass(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs first on every reply, before its content is checked.
                hideLoading();
                if (response.toString().length() == 0) {
                    Toast.makeText(getActivity(), "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            try {
                                JSONArray jsonArray = new JSONArray(response.getString("dataList"));
                                // An empty dataList leaves both the shown list and the cache as
                                // they were.
                                if (jsonArray.length() > 0) {
                                    cachePreferences.edit().putString(url, jsonArray.toString()).commit();
                                    // Unlike Classes, fresh data is shown even when a cached list
                                    // was already displayed.
                                    showMinClass(jsonArray);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        // Checked after the cache read. The loading indicator appears only when nothing cached was
        // shown, or when the cache could not be parsed and an earlier load left the flag true.
        if (neenRefresh) {
            showLoading();
        }
        requestQueue.add(jsonObjectRequest);
    }

    private void showMinClass(JSONArray jsonArray) throws JSONException {
        minClassModels.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            minClassModels.add(new ClassModel(jsonArray.getJSONObject(i)));
        }
        // For example, a cache of "[]" gives size 0 and sets the flag, while a three-item array
        // clears it.
        if (minClassModels.size() == 0) {
            neenRefresh = true;
        } else {
            neenRefresh = false;
        }
        adapter.notifyDataSetChanged();
    }

    class MinClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return minClassModels.size();
        }

        @Override
        public Object getItem(int position) {
            return minClassModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VeiwHolder viewHolder;
            if (convertView == null) {
                viewHolder = new VeiwHolder();
                convertView = inflater.inflate(R.layout.list_class_min, null);
                viewHolder.className = (TextView) convertView.findViewById(R.id.class_min_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VeiwHolder) convertView.getTag();
            }
            viewHolder.className.setText(minClassModels.get(position).getClassName());
            return convertView;
        }

        class VeiwHolder {
            TextView className;
        }

    }
}
