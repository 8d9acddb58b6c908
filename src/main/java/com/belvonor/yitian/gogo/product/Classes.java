/*
 * Three linked lists let the user browse categories in main, mid and min levels and open the
 * products of a min category. Each level builds its request URL, shows any non-empty list cached
 * under that URL at once, and then always posts a Volley request. The reply is stored in the
 * cache, and it is shown only when the cache was empty. Picking a main row clears the lower lists
 * and loads the mid level, which selects its first row and loads the min level. The loading page,
 * the cache, storeInfo and requestQueue are shared by all three levels.
 */
package com.belvonor.yitian.gogo.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class Classes extends ParentFragment {

    /**
     * Kept from onCreateView so the adapters' getView can inflate rows.
     */
    LayoutInflater inflater;

    /**
     * The adapters read these lists directly, so every change to a list is followed by
     * notifyDataSetChanged on its adapter.
     */
    List<ClassModel> mainClassModels;
    List<ClassModel> midClassModels;
    List<ClassModel> minClassModels;

    /**
     * Reused for every request of a level and cleared before each one is filled.
     */
    List<NameValuePair> mainParameters;
    List<NameValuePair> midParameters;
    List<NameValuePair> minParameters;

    MainClassAdapter mainClassAdapter;
    MidClassAdapter midClassAdapter;
    MinClassAdapter minClassAdapter;

    ListView mainClassList;
    ListView midClassList;
    ListView minClassList;

    FrameLayout loadingPage;

    /**
     * Index of the highlighted row at each level. The starting value of -1 matches no row, so the
     * first selectMainClass(0) is never skipped by its equality guard.
     */
    int mainSelection = -1;
    int midSelection = -1;

    /**
     * Set by the cache read of a level and read later in that level's response listener. true
     * means the network list must be shown because nothing cached was shown.
     */
    boolean noMainCache = false;
    boolean noMidCache = false;
    boolean noMinCache = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists and adapters are created here, so they exist before onCreateView hands them to the
        // ListViews.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_class, null);
        findViews(view);
        return view;
    }

    private void init() {
        mainClassModels = new ArrayList<>();
        midClassModels = new ArrayList<>();
        minClassModels = new ArrayList<>();

        mainParameters = new ArrayList<>();
        midParameters = new ArrayList<>();
        minParameters = new ArrayList<>();

        mainClassAdapter = new MainClassAdapter();
        midClassAdapter = new MidClassAdapter();
        minClassAdapter = new MinClassAdapter();
    }

    private void findViews(View view) {
        mainClassList = (ListView) view.findViewById(R.id.class_main);
        midClassList = (ListView) view.findViewById(R.id.class_mid);
        minClassList = (ListView) view.findViewById(R.id.class_min);
        loadingPage = (FrameLayout) view.findViewById(R.id.class_loading_page);
        // Runs only after all four views are found, because initViews uses each of them.
        initViews();
    }

    private void initViews() {
        mainClassList.setAdapter(mainClassAdapter);
        midClassList.setAdapter(midClassAdapter);
        minClassList.setAdapter(minClassAdapter);
        // Starts the whole cascade. When there is a cached main list, row 0 is selected and the
        // mid and min levels load in turn.
        loadMainClassCache();
        mainClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMainClass(position);
            }
        });
        midClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMidClass(position);
            }
        });
        minClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the products of the tapped min category, passing its id and name as
                // "class_id" and "class_name".
                Intent intent = new Intent(getActivity(), ProductByClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("class_id", minClassModels.get(position).getClassId());
                bundle.putString("class_name", minClassModels.get(position).getClassName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadMainClassCache() {
        mainParameters.clear();
        // jmdId comes from storeInfo and is "" when it is not stored.
        mainParameters.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
        // The same URL is the request target and the cache key, so every distinct parameter set
        // has its own cache entry.
        final String url = creatUrl("https://api.shop.example/api/phoneAppStoreApi/classValueApi/findAllClass", mainParameters);
        // Cached classes are shown at once; the network result is shown only when nothing was cached
        try {
            // A missing key yields "[]", which has length 0 and is handled as no cache.
            JSONArray jsonArray = new JSONArray(cachePreferences.getString(url, "[]"));
            if (jsonArray.length() > 0) {
                noMainCache = false;
                showMainClass(jsonArray);
                // Selecting row 0 loads the mid level for it. That load selects its own first row,
                // which loads the min level.
                selectMainClass(0);
            } else {
                noMainCache = true;
                // Stays visible until one of the listener branches below hides it.
                loadingPage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // If the cached text does not parse, neither branch runs and noMainCache keeps
            // whatever value it had before.
            e.printStackTrace();
        }
        // The request has a null body, so only the URL carries data to the server.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply whose text is empty just hides the loading page and leaves the lists as
                // they are.
                if (response.toString().length() == 0) {
                    loadingPage.setVisibility(View.GONE);
                } else {
                    try {
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = response.getJSONArray("dataList");
                            if (jsonArray.length() > 0) {
                                // Only non-empty lists are cached, so an empty reply never
                                // overwrites an older entry. commit() writes before it returns.
                                cachePreferences.edit().putString(url, jsonArray.toString()).commit();
                                // When the cached list was already shown, the fresh one only
                                // updates the cache and appears on the next load of this level.
                                if (noMainCache) {
                                    showMainClass(jsonArray);
                                    selectMainClass(0);
                                }
                            } else if (noMainCache) {
                                loadingPage.setVisibility(View.GONE);
                            }
                        } else {
                            loadingPage.setVisibility(View.GONE);
                            // A state other than "SUCCESS" (compared without case) hides the page
                            // and toasts the server's "message".
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing "state", "dataList" or "message", or an item that is not an
                        // object, lands here.
                        loadingPage.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage.setVisibility(View.GONE);
            }
        });
        // Queued only after the cache has been read, so cached rows appear before any network
        // reply.
        requestQueue.add(jsonObjectRequest);
    }

    private void loadMidCache(int selection) {
        // selection must be a valid index into mainClassModels; the calls come from row 0 of a
        // non-empty list or from a tap.
        ClassModel mainClassModel = mainClassModels.get(selection);
        midParameters.clear();
        // The chosen main class's id becomes the parent id for the query. jmdId is sent as well.
        midParameters.add(new BasicNameValuePair("superiorClassId", mainClassModel.getClassId()));
        midParameters.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
        // The mid and min levels use the same endpoint and differ only in the superiorClassId they
        // send.
        final String url = creatUrl("https://api.shop.example/api/phoneAppStoreApi/classValueApi/findBySuperiorClassId", midParameters);
        try {
            JSONArray jsonArray = new JSONArray(cachePreferences.getString(url, "[]"));
            if (jsonArray.length() > 0) {
                noMidCache = false;
                showMidClass(jsonArray);
                // Selects the first mid row, which loads the min level for it.
                selectMidClass(0);
            } else {
                noMidCache = true;
                loadingPage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.toString().length() == 0) {
                    loadingPage.setVisibility(View.GONE);
                } else {
                    try {
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            // Here dataList is parsed from its string form instead of being taken
                            // with getJSONArray.
                            JSONArray jsonArray = new JSONArray(response.getString("dataList"));
                            if (jsonArray.length() > 0) {
                                cachePreferences.edit().putString(url, jsonArray.toString()).commit();
                                if (noMidCache) {
                                    showMidClass(jsonArray);
                                    selectMidClass(0);
                                }
                            } else if (noMidCache) {
                                loadingPage.setVisibility(View.GONE);
                            }
                        } else {
                            loadingPage.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        loadingPage.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    private void loadMinCache(int selection) {
        minParameters.clear();
        // The parent id is that of the mid row at selection.
        minParameters.add(new BasicNameValuePair("superiorClassId", midClassModels.get(selection).getClassId()));
        minParameters.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
        final String url = creatUrl("https://api.shop.example/api/phoneAppStoreApi/classValueApi/findBySuperiorClassId", minParameters);
        try {
            JSONArray jsonArray = new JSONArray(cachePreferences.getString(url, "[]"));
            if (jsonArray.length() > 0) {
                noMinCache = false;
                // Unlike the upper levels, the last level selects nothing after showing its list.
                showMinClass(jsonArray);
            } else {
                noMinCache = true;
                loadingPage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.toString().length() == 0) {
                    loadingPage.setVisibility(View.GONE);
                } else {
                    try {
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = new JSONArray(response.getString("dataList"));
                            if (jsonArray.length() > 0) {
                                cachePreferences.edit().putString(url, jsonArray.toString()).commit();
                                if (noMinCache) {
                                    // Only this level hides the loading page on a non-empty
                                    // success; at the main and mid levels that is left to later
                                    // levels or to a failure.
                                    loadingPage.setVisibility(View.GONE);
                                    showMinClass(jsonArray);
                                }
                            } else if (noMinCache) {
                                loadingPage.setVisibility(View.GONE);
                            }
                        } else {
                            loadingPage.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        loadingPage.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces the whole main list. If an item is not an object, the exception leaves the items
     * added so far and skips the notify. Callers catch it.
     */
    private void showMainClass(JSONArray jsonArray) throws JSONException {
        mainClassModels.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            mainClassModels.add(new ClassModel(jsonArray.getJSONObject(i)));
        }
        mainClassAdapter.notifyDataSetChanged();
    }

    private void showMidClass(JSONArray jsonArray) throws JSONException {
        midClassModels.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            midClassModels.add(new ClassModel(jsonArray.getJSONObject(i)));
        }
        midClassAdapter.notifyDataSetChanged();
    }

    private void showMinClass(JSONArray jsonArray) throws JSONException {
        minClassModels.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            minClassModels.add(new ClassModel(jsonArray.getJSONObject(i)));
        }
        minClassAdapter.notifyDataSetChanged();
    }

    /**
     * A tap on the row that is already selected does nothing. Otherwise both lower lists are
     * emptied at once, so stale rows are not shown while the new mid list loads. The main adapter
     * is notified last so the highlight moves to the new row.
     */
    private void selectMainClass(int selection) {
        if (mainSelection != selection) {
            midClassModels.clear();
            minClassModels.clear();
            midClassAdapter.notifyDataSetChanged();
            minClassAdapter.notifyDataSetChanged();
            mainSelection = selection;
            loadMidCache(mainSelection);
            mainClassAdapter.notifyDataSetChanged();
        }
    }

    /**
     * There is no equality guard here, so tapping the current mid row again reloads the min level.
     */
    private void selectMidClass(int selection) {
        minClassModels.clear();
        minClassAdapter.notifyDataSetChanged();
        midSelection = selection;
        loadMinCache(midSelection);
        midClassAdapter.notifyDataSetChanged();
    }

    /**
     * Main rows show an image and a name; the row at mainSelection gets the highlight background.
     */
    class MainClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mainClassModels.size();
        }

        @Override
        public Object getItem(int position) {
            return mainClassModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row gets its views looked up once and kept in a tag. Recycled rows reuse that
            // holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_class_main, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.class_main_img);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.class_main_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The background is set on every bind, because a recycled row keeps the background of
            // the position it showed before.
            if (mainSelection == position) {
                convertView.setBackgroundResource(R.color.material_background);
            } else {
                convertView.setBackgroundResource(android.R.color.transparent);
            }
            ClassModel classModel = mainClassModels.get(position);
            viewHolder.nameText.setText(classModel.getClassName());
            // The image address from the model is handed to the inherited imageLoader together
            // with the shared options and listener.
            imageLoader.displayImage(classModel.getClassImage(), viewHolder.imageView, options, displayListener);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView nameText;
        }
    }

    /**
     * Mid rows show only a name; the row at midSelection gets a white background.
     */
    class MidClassAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return midClassModels.size();
        }

        @Override
        public Object getItem(int position) {
            return midClassModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_class_mid, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.class_mid_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(midClassModels.get(position).getClassName());
            // Reset on every bind for the same reason as in the main adapter.
            if (midSelection == position) {
                convertView.setBackgroundResource(R.color.white);
            } else {
                convertView.setBackgroundResource(android.R.color.transparent);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }

    /**
     * Min rows show only a name and have no highlight. A tap is handled by the list's click
     * listener.
     */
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
