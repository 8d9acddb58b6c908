package com.belvonor.yitian.gogo.user;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvonor.yitian.gogo.MainActivity;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.view.MyGridView;
import com.belvonor.yitian.gogo.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * storeInfo, netUtil, loading, showLoading and hideLoading are not declared here, so they come
 * from ParentFragment or one of its ancestors; every request and every piece of saved state goes
 * through them.
 */
public class SelectJMD extends ParentFragment {

    /**
     * Each TextAdapter holds the exact list reference passed to it in init. The lists are only
     * ever cleared and refilled, never reassigned, which is why notifyDataSetChanged is enough to
     * refresh a grid.
     */
    TextAdapter provinceAdapter, cityAdapter, areaAdapter, townAdapter;
    LayoutInflater inflater;
    Handler handler;
    LinearLayout container, locationLayout;
    ScrollView scroll;
    /**
     * Area rows hold the keys id, name and selected. Mall rows hold the store fields copied in
     * GetMalls, plus the raw JSON of that store under json.
     */
    List<ContentValues> provinceDatas, cityDatas, areaDatas, townDatas, mallDatas;
    MyGridView province, city, area, town;
    TextView provinceText, cityText, areaText, storeText, locatedProvinceText, locatedCityText, locatedAreaText;
    MallAdapter mallAdapter;
    MyListView stores;
    /**
     * These are display names for the current selection, and each is reset to an empty string when
     * a higher level changes. jmdValue and mall are filled only by a store's select button, just
     * before saveData.
     */
    String provinceValue, cityValue, areaValue, townValue, jmdValue, mall;
    /**
     * Each id is sent as the aid parameter to fetch the next level down. GetMalls uses the deepest
     * one that is non-empty.
     */
    String provinceId, cityId, areaId, townId, jmdId, jmdNo;
    TextView nostore;
    /**
     * This is true when storeInfo has no mall entry yet. In that case saveData opens MainActivity
     * before it finishes the activity.
     */
    boolean firstTime = false;
    /**
     * These are names from the location fix, compared case-insensitively with the valuename of
     * each server row.
     */
    String locatedProvince, locatedCity, locatedArea;
    /**
     * These are filled in order by the province match in the location listener, then by GetCityId
     * and GetAreaId. Each one is set only if the level above matched.
     */
    String locatedProvinceId, locatedCityId, locatedAreaId;
    LocationClient client;

    /**
     * storeOwner and storePhone are written by a row's contact click and then read by the Call
     * dialog when it builds its view.
     */
    String storeName, storeOwner, storeAddr, storePhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run here, before onCreateView, because findViews attaches the adapters it
        // creates. initLocation only sets up the client; nothing is requested until initProvince
        // starts it.
        init();
        initLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflater is kept in a field because both adapters' getView methods inflate their
        // rows with it.
        View view = this.inflater.inflate(R.layout.activity_select_jmd, null);
        findViews(view);
        return view;
    }


    private void findViews(View view) {

        this.province = (MyGridView) view.findViewById(R.id.select_jmd_province);
        this.city = (MyGridView) view.findViewById(R.id.select_jmd_city);
        this.area = (MyGridView) view.findViewById(R.id.select_jmd_area);
        this.town = (MyGridView) view.findViewById(R.id.select_jmd_town);
        this.stores = (MyListView) view.findViewById(R.id.select_jmd_store);

        this.provinceText = (TextView) view.findViewById(R.id.select_province_text);
        this.cityText = (TextView) view.findViewById(R.id.select_city_text);
        this.areaText = (TextView) view.findViewById(R.id.select_area_text);
        this.storeText = (TextView) view.findViewById(R.id.select_jmd_text);
        this.scroll = (ScrollView) view.findViewById(R.id.select_jmd_scroll);
        this.container = (LinearLayout) view.findViewById(R.id.select_jmd_container);
        this.nostore = (TextView) view.findViewById(R.id.select_jmd_no_store);

        this.locationLayout = (LinearLayout) view.findViewById(R.id.select_jmd_location);
        this.locatedProvinceText = (TextView) view.findViewById(R.id.jmd_locate_province);
        this.locatedCityText = (TextView) view.findViewById(R.id.jmd_locate_city);
        this.locatedAreaText = (TextView) view.findViewById(R.id.jmd_locate_area);

        // The adapters are non-null here only because onCreate always runs before onCreateView.
        this.province.setAdapter(this.provinceAdapter);
        this.city.setAdapter(this.cityAdapter);
        this.area.setAdapter(this.areaAdapter);
        this.town.setAdapter(this.townAdapter);
        this.stores.setAdapter(this.mallAdapter);

        // Each grid click resets every level below the clicked one and fetches the next level. It
        // also hides the empty-store message left by an earlier lookup.
        this.province.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int click, long arg3) {
                selectProvince(click);
                hideNostore();
            }
        });
        this.city.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int click, long arg3) {
                selectCity(click);
                hideNostore();
            }
        });
        this.area.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int click, long arg3) {
                selectArea(click);
                hideNostore();
            }
        });
        this.town.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int click, long arg3) {
                selectTown(click);
                hideNostore();
            }
        });
        // Provinces are requested each time the view is created, and their arrival is what starts
        // the location client.
        new GetProvince().execute();
    }

    private void init() {
        // The mall key is the one saveData writes, so its presence means a store was already
        // chosen on an earlier visit.
        if (storeInfo.contains("mall")) {
            firstTime = false;
        } else {
            firstTime = true;
        }
        this.provinceDatas = new ArrayList<ContentValues>();
        this.cityDatas = new ArrayList<ContentValues>();
        this.areaDatas = new ArrayList<ContentValues>();
        this.townDatas = new ArrayList<ContentValues>();
        this.mallDatas = new ArrayList<ContentValues>();
        this.provinceAdapter = new TextAdapter(this.provinceDatas);
        this.cityAdapter = new TextAdapter(this.cityDatas);
        this.areaAdapter = new TextAdapter(this.areaDatas);
        this.townAdapter = new TextAdapter(this.townDatas);
        this.mallAdapter = new SelectJMD.MallAdapter();
        this.handler = new Handler();
    }

    private void initLocation() {
        // Address details are requested so that the fix carries the province, city and district
        // names that the matching below depends on.
        client = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                locatedProvince = bdLocation.getProvince();
                locatedCity = bdLocation.getCity();
                locatedArea = bdLocation.getDistrict();
                // The client is stopped as soon as a fix is delivered, so the name matching below
                // runs from this single result.
                client.stop();
                // Match the located province by name, then resolve the city and area ids
                for (int j = 0; j < provinceDatas.size(); j++) {
                    // This only works because initProvince fills provinceDatas before it starts
                    // the client. If no province name matches, no further lookups run and the
                    // located row stays hidden.
                    if (provinceDatas.get(j).getAsString("name").equalsIgnoreCase(locatedProvince)) {
                        locatedProvinceId = provinceDatas.get(j).getAsString("id");
                        // GetCityId fetches the located province's cities to find the id of the
                        // located city.
                        new GetCityId().execute();
                        break;
                    }
                }
            }
        });
    }


    /**
     * Parses the dataList array that GetProvince passes in as a string. An empty array adds no
     * rows and never starts the location client.
     */
    private void initProvince(String p) {
        try {
            JSONArray datas = new JSONArray(p);
            if (datas.length() > 0) {
                for (int i = 0; i < datas.length(); i++) {
                    ContentValues one = new ContentValues();
                    one.put("id", datas.getJSONObject(i).getString("id"));
                    one.put("name", datas.getJSONObject(i).getString("valuename"));
                    // Every row starts unselected; TextAdapter only changes the background of rows
                    // whose selected flag is true.
                    one.put("selected", false);
                    this.provinceDatas.add(one);
                }
                this.provinceAdapter.notifyDataSetChanged();
                // start must come before requestLocation. The fix arrives later through the
                // listener registered in initLocation.
                this.client.start();
                this.client.requestLocation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id is the grid position that was clicked. The deeper lists are cleared and redrawn before
     * the request, so stale cities, areas, towns and stores never show while GetCity is loading.
     */
    private void selectProvince(int id) {
        this.cityDatas.clear();
        this.cityAdapter.notifyDataSetChanged();
        this.areaDatas.clear();
        this.areaAdapter.notifyDataSetChanged();
        this.townDatas.clear();
        this.townAdapter.notifyDataSetChanged();
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        // Fields are reset to empty strings rather than null because GetMalls and saveData call
        // length() on them.
        this.cityValue = "";
        this.cityId = "";
        this.areaValue = "";
        this.areaId = "";
        this.townValue = "";
        this.townId = "";
        this.cityText.setText("");
        this.areaText.setText("");
        this.storeText.setText("");

        this.provinceValue = this.provinceDatas.get(id).getAsString("name");
        this.provinceId = this.provinceDatas.get(id).getAsString("id");
        this.provinceText.setText(this.provinceValue);
        // GetCity appends to cityDatas, which is empty at this point because it was cleared above.
        new GetCity().execute();
    }

    /**
     * Works like selectProvince one level down: the province stays as it was, while area, town and
     * store state are reset before GetArea fills areaDatas.
     */
    private void selectCity(int id) {
        this.areaDatas.clear();
        this.areaAdapter.notifyDataSetChanged();
        this.townDatas.clear();
        this.townAdapter.notifyDataSetChanged();
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        this.areaValue = "";
        this.areaId = "";
        this.townValue = "";
        this.townId = "";
        this.areaText.setText("");
        this.storeText.setText("");
        this.cityValue = this.cityDatas.get(id).getAsString("name");
        this.cityId = this.cityDatas.get(id).getAsString("id");
        this.cityText.setText(this.cityValue);
        new GetArea().execute();
    }

    /**
     * Keeps the province and city, resets town and store state, and fetches the towns of the
     * chosen area.
     */
    private void selectArea(int id) {
        this.townDatas.clear();
        this.townAdapter.notifyDataSetChanged();
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        this.townValue = "";
        this.townId = "";
        this.storeText.setText("");
        this.areaValue = this.areaDatas.get(id).getAsString("name");
        this.areaId = this.areaDatas.get(id).getAsString("id");
        this.areaText.setText(this.areaValue);
        new GetTown().execute();
    }

    /**
     * Town is the deepest level, so a town click goes straight to the store lookup. GetMalls will
     * find a non-empty townId and use it.
     */
    private void selectTown(int id) {
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        this.townValue = this.townDatas.get(id).getAsString("name");
        this.townId = this.townDatas.get(id).getAsString("id");
        this.storeText.setText(this.townValue + " 加盟商信息");
        new GetMalls().execute();
    }

    /**
     * This no-argument overload handles a click on the located province name. It takes the name
     * and id resolved from the location fix instead of a grid position.
     */
    private void selectProvince() {
        this.cityDatas.clear();
        this.cityAdapter.notifyDataSetChanged();
        this.areaDatas.clear();
        this.areaAdapter.notifyDataSetChanged();
        this.townDatas.clear();
        this.townAdapter.notifyDataSetChanged();
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        this.cityValue = "";
        this.cityId = "";
        this.areaValue = "";
        this.areaId = "";
        this.townValue = "";
        this.townId = "";
        this.cityText.setText("");
        this.areaText.setText("");
        this.storeText.setText("");


        // locatedProvinceId is set whenever this row is visible, because showLocation runs only
        // after all three names have matched.
        this.provinceValue = this.locatedProvince;
        this.provinceId = this.locatedProvinceId;
        this.provinceText.setText(this.provinceValue);

        new GetCity().execute();
    }

    /**
     * Handles a click on the located city. It takes the located province and city, then fetches
     * the areas of locatedCityId.
     */
    private void selectCity() {
        this.cityDatas.clear();
        this.cityAdapter.notifyDataSetChanged();
        this.areaDatas.clear();
        this.areaAdapter.notifyDataSetChanged();
        this.townDatas.clear();
        this.townAdapter.notifyDataSetChanged();
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        this.cityValue = "";
        this.cityId = "";
        this.areaValue = "";
        this.areaId = "";
        this.townValue = "";
        this.townId = "";
        this.cityText.setText("");
        this.areaText.setText("");
        this.storeText.setText("");


        this.provinceValue = this.locatedProvince;
        this.provinceId = this.locatedProvinceId;
        this.cityValue = this.locatedCity;
        this.cityId = this.locatedCityId;
        this.cityText.setText(this.cityValue);
        new GetArea().execute();
    }

    /**
     * Handles a click on the located area. It fills province, city and area from the location fix
     * and fetches that area's towns, leaving the town grid as the only level left to choose.
     */
    private void selectArea() {
        this.cityDatas.clear();
        this.cityAdapter.notifyDataSetChanged();
        this.areaDatas.clear();
        this.areaAdapter.notifyDataSetChanged();
        this.townDatas.clear();
        this.townAdapter.notifyDataSetChanged();
        this.mallDatas.clear();
        this.mallAdapter.notifyDataSetChanged();
        this.cityValue = "";
        this.cityId = "";
        this.areaValue = "";
        this.areaId = "";
        this.townValue = "";
        this.townId = "";
        this.cityText.setText("");
        this.areaText.setText("");
        this.storeText.setText("");


        this.provinceValue = this.locatedProvince;
        this.provinceId = this.locatedProvinceId;
        this.cityValue = this.locatedCity;
        this.cityId = this.locatedCityId;
        this.areaValue = this.locatedArea;
        this.areaId = this.locatedAreaId;
        this.provinceText.setText(this.provinceValue);
        this.cityText.setText(this.cityValue);
        this.areaText.setText(this.areaValue);
        new GetTown().execute();
    }

    /**
     * Called only from GetAreaId after the province, city and area names have all matched. The
     * click listeners are attached here, so the row does nothing until then.
     */
    private void showLocation() {
        this.locatedProvinceText.setText(this.locatedProvince);
        this.locatedCityText.setText(this.locatedCity);
        this.locatedAreaText.setText(this.locatedArea);
        this.locationLayout.setVisibility(View.VISIBLE);
        this.locatedProvinceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProvince();
            }
        });
        this.locatedCityText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity();
            }
        });
        this.locatedAreaText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArea();
            }
        });
    }

    /**
     * isShown is true only while the view and all its ancestors are visible, so the message is
     * hidden only if it is actually on screen.
     */
    private void hideNostore() {
        if (this.nostore.isShown()) {
            this.nostore.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the non-empty names with '>' separators. For example, province A and city B with no
     * area or town produce A>B; adding area C and town D gives A>B>C>D.
     */
    private void saveData() {
        String address = "";
        if (provinceValue.length() > 0) {
            address += provinceValue;
        }
        if (cityValue.length() > 0) {
            address += ">" + cityValue;
        }
        if (areaValue.length() > 0) {
            address += ">" + areaValue;
        }
        if (townValue.length() > 0) {
            address += ">" + townValue;
        }
        // commit writes synchronously, so the new store is stored before the activity finishes or
        // MainActivity starts. The raw store JSON is kept under mall, the key that init checks.
        storeInfo.edit().putString("jmdId", jmdId).putString("jmdName", jmdValue).putString("jmdNo", jmdNo).putString("address", address).putString("mall", mall).commit();
        // On a first visit the next screen is started before finishing. Otherwise finishing
        // returns to whatever screen opened this one.
        if (firstTime) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        getActivity().finish();
    }

    /**
     * Shows the name of each row in one of the four area grids, reading straight from the list it
     * was built with.
     */
    class TextAdapter extends BaseAdapter {

        List<ContentValues> values;

        public TextAdapter(List<ContentValues> values) {
            this.values = values;
        }

        @Override
        public int getCount() {
            return this.values.size();
        }

        @Override
        public Object getItem(int position) {
            return this.values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Row views are recycled: a new view is inflated only when none is passed in, and its
            // TextView is cached in the tag.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.jmd_selecter_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) view.findViewById(R.id.jmd_selecter_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.text.setText(this.values.get(position).getAsString("name"));
            // getAsBoolean reads the selected flag that every area row stores as false.
            if (this.values.get(position).getAsBoolean("selected")) {
                viewHolder.text.setBackgroundResource(R.drawable.text_back_line_chosed);
            }
            return view;
        }

        class ViewHolder {
            TextView text;
        }
    }

    /**
     * Fetches the top level of areas; it sends no aid, unlike the child-level requests.
     */
    class GetProvince extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The empty parameter list is what tells this call apart from the child-level requests
            // to the same endpoint.
            return netUtil.post("https://app-server.example/api/phone/findArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            hideLoading();
            // An empty response string is treated as a network failure and shows a toast; nothing
            // is parsed in that case.
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "网络错误，数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        // Passes dataList on as a string, and initProvince parses it again as an
                        // array.
                        initProvince(response.getString("dataList"));
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Fetches the cities of provinceId into cityDatas, or goes straight to the store lookup when
     * the province has no cities.
     */
    class GetCity extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only if it is not already added, because a previous
            // request or the chained GetMalls may still have it on screen.
            if (!loading.isAdded()) {
                loading.show(getFragmentManager(), null);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("aid", provinceId));
            return netUtil.post("https://app-server.example/api/phone/findArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "网络错误，数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        // A dataList that reads as null means this area has no children. The store
                        // lookup then runs at this level, labelled with the province name.
                        if (!response.getString("dataList").equalsIgnoreCase("null")) {
                            JSONArray datas = response.getJSONArray("dataList");
                            for (int i = 0; i < datas.length(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("id", datas.getJSONObject(i).getString("id"));
                                values.put("name", datas.getJSONObject(i).getString("valuename"));
                                values.put("selected", false);
                                cityDatas.add(values);
                            }
                            cityAdapter.notifyDataSetChanged();
                        } else {
                            storeText.setText(provinceValue + " 加盟商信息");
                            new GetMalls().execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The scroll is posted to the handler so that it runs after the grids have laid out
            // their new rows, keeping the newest level in view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            // Dismisses the dialog on every path, including failure toasts and parse errors,
            // because the scroll and dismiss sit outside the if and try blocks.
            if (loading.isAdded()) {
                loading.dismiss();
            }
        }

    }

    /**
     * Same flow as GetCity one level down: it fetches the areas of cityId, or lists stores
     * labelled with the city when there are none.
     */
    class GetArea extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!loading.isAdded()) {
                loading.show(getFragmentManager(), null);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("aid", cityId));
            return netUtil.post("https://app-server.example/api/phone/findArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "网络错误，数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        if (!response.getString("dataList").equalsIgnoreCase("null")) {
                            JSONArray datas = response.getJSONArray("dataList");
                            for (int i = 0; i < datas.length(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("id", datas.getJSONObject(i).getString("id"));
                                values.put("name", datas.getJSONObject(i).getString("valuename"));
                                values.put("selected", false);
                                areaDatas.add(values);
                            }
                            areaAdapter.notifyDataSetChanged();
                        } else {
                            storeText.setText(cityValue + " 加盟商信息");
                            new GetMalls().execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            if (loading.isAdded()) {
                loading.dismiss();
            }
        }

    }

    /**
     * Fetches the towns of areaId. When there are none, stores are listed for the area itself.
     */
    class GetTown extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!loading.isAdded()) {
                loading.show(getFragmentManager(), null);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("aid", areaId));
            return netUtil.post("https://app-server.example/api/phone/findArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "网络错误，数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        if (!response.getString("dataList").equalsIgnoreCase("null")) {
                            JSONArray datas = response.getJSONArray("dataList");
                            for (int i = 0; i < datas.length(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("id", datas.getJSONObject(i).getString("id"));
                                values.put("name", datas.getJSONObject(i).getString("valuename"));
                                values.put("selected", false);
                                townDatas.add(values);
                            }
                            townAdapter.notifyDataSetChanged();
                        } else {
                            storeText.setText(areaValue + " 加盟商信息");
                            new GetMalls().execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            if (loading.isAdded()) {
                loading.dismiss();
            }
        }

    }

    /**
     * Lists the stores for the deepest area level that has an id, and shows a message when the
     * server returns none.
     */
    class GetMalls extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared on the UI thread before the request, so a repeated lookup never
            // appends to earlier results.
            mallDatas.clear();
            if (!loading.isAdded()) {
                loading.show(getFragmentManager(), null);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String id = "";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Picks the deepest id that is non-empty. For example, townId empty, areaId 12 and
            // cityId 3 send areaId=12.
            if (townId.length() > 0) {
                id = townId;
            } else if (areaId.length() > 0) {
                id = areaId;
            } else if (cityId.length() > 0) {
                id = cityId;
            }
            nameValuePairs.add(new BasicNameValuePair("areaId", id));
            return netUtil.post("https://app-server.example/api/phoneAppStoreApi/productApi/findByArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        JSONArray datas = response.getJSONArray("dataList");
                        // An empty store list shows the message, which the next grid click hides
                        // again through hideNostore.
                        if (datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("servicename", datas.getJSONObject(i).getString("servicename"));
                                values.put("serviceaddress", datas.getJSONObject(i).getString("serviceaddress"));
                                values.put("contacts", datas.getJSONObject(i).getString("contacts"));
                                values.put("contactphone", datas.getJSONObject(i).getString("contactphone"));
                                values.put("email", datas.getJSONObject(i).getString("email"));
                                values.put("id", datas.getJSONObject(i).getString("id"));
                                values.put("no", datas.getJSONObject(i).getString("no"));
                                // The whole store object is kept as a string so that saveData can
                                // store it under mall.
                                values.put("json", datas.getString(i));
                                mallDatas.add(values);
                            }
                        } else {
                            nostore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is notified on every path, since onPreExecute may have emptied the list
            // even when this request fails.
            mallAdapter.notifyDataSetChanged();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            if (loading.isAdded()) {
                loading.dismiss();
            }
        }

    }

    /**
     * Resolves the located city's id from the cities of the located province. Only a name match
     * continues the chain to GetAreaId; otherwise the located row never appears.
     */
    class GetCityId extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("aid", locatedProvinceId));
            return netUtil.post("https://app-server.example/api/phone/findArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "网络错误，数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        JSONArray datas = response.getJSONArray("dataList");
                        for (int i = 0; i < datas.length(); i++) {
                            // Compares names case-insensitively and stops at the first match, so
                            // with duplicate names the earlier row wins.
                            if (datas.getJSONObject(i).getString("valuename").equalsIgnoreCase(locatedCity)) {
                                locatedCityId = datas.getJSONObject(i).getString("id");
                                new GetAreaId().execute();
                                if (loading.isAdded()) {
                                    loading.dismiss();
                                }
                                return;
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Final link of the location chain: it finds the located district among the located city's
     * areas and reveals the located row.
     */
    class GetAreaId extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("aid", locatedCityId));
            return netUtil.post("https://app-server.example/api/phone/findArea", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String r) {
            if (r.length() == 0) {
                Toast.makeText(getActivity(), "网络错误，数据获取失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                        JSONArray datas = response.getJSONArray("dataList");
                        for (int i = 0; i < datas.length(); i++) {
                            // Uses the same first-match rule as GetCityId. Without a match,
                            // locatedAreaId stays unset and showLocation is not called.
                            if (datas.getJSONObject(i).getString("valuename").equalsIgnoreCase(locatedArea)) {
                                locatedAreaId = datas.getJSONObject(i).getString("id");
                                showLocation();
                                if (loading.isAdded()) {
                                    loading.dismiss();
                                }
                                return;
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Has no list of its own; it reads mallDatas directly, which GetMalls fills.
     */
    class MallAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mallDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mallDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * position is final so the click listeners below can read the row that was bound.
         */
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.list_mall, null);
                viewHolder = new ViewHolder();
                viewHolder.mall = (TextView) view.findViewById(R.id.mall_name);
                viewHolder.name = (TextView) view.findViewById(R.id.mall_contact);
                viewHolder.email = (TextView) view.findViewById(R.id.mall_email);
                viewHolder.address = (TextView) view.findViewById(R.id.mall_address);
                viewHolder.select = (Button) view.findViewById(R.id.mall_select);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.mall.setText(mallDatas.get(position).getAsString("servicename"));
            viewHolder.name.setText(mallDatas.get(position).getAsString("contacts"));
            viewHolder.email.setText(mallDatas.get(position).getAsString("email"));
            viewHolder.address.setText(mallDatas.get(position).getAsString("serviceaddress"));
            // The listeners are set again on every bind, so a recycled row acts on its current
            // position and not the one it was first created for.
            viewHolder.select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected store's fields are copied to the fragment's fields before
                    // saveData reads them.
                    jmdId = mallDatas.get(position).getAsString("id");
                    jmdValue = mallDatas.get(position).getAsString("servicename");
                    jmdNo = mallDatas.get(position).getAsString("no");
                    mall = mallDatas.get(position).getAsString("json");
                    saveData();
                }
            });
            // The contact opens the call dialog with this store's owner and phone.
            viewHolder.name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeOwner = mallDatas.get(position).getAsString("contacts");
                    storePhone = mallDatas.get(position).getAsString("contactphone");
                    // CallDialog is built with this fragment so that its Call parent reads the
                    // storeOwner and storePhone that were just set.
                    new CallDialog(SelectJMD.this).show(getFragmentManager(), null);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView mall, name, address, email;
            Button select;
        }
    }


    /**
     * Call is an inner class, not static, so it reads storeOwner and storePhone from the enclosing
     * SelectJMD instance.
     */
    class Call extends DialogFragment {

        TextView info;
        Button call, cancel;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_call, null);
            findViews(view);
            return view;
        }

        private void findViews(View v) {
            info = (TextView) v.findViewById(R.id.call_name);
            call = (Button) v.findViewById(R.id.call_call);
            cancel = (Button) v.findViewById(R.id.call_cancel);
            // Shows the owner followed by the phone in brackets, taken from the fields set by the
            // last contact click.
            info.setText(storeOwner + "(" + storePhone + ")");
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    call();
                }
            });
        }

        /**
         * ACTION_CALL places the call directly instead of opening the dialer, and Android requires
         * the CALL_PHONE permission for it. The dialog closes once the intent has been started.
         */
        private void call() {
            Intent in = new Intent();
            in.setAction("android.intent.action.CALL");
            in.setData(Uri.parse("tel:" + storePhone));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            dismiss();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Keeps the default dialog from DialogFragment and only adds a title.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setTitle("联系加盟商");
            return dialog;
        }
    }

    /** What the fragment manager adds: a public static class, which Call is not. */
    public static class CallDialog extends Call {
        public CallDialog(SelectJMD screen) {
            // This qualified superclass constructor call makes screen the enclosing instance of
            // the inherited Call, so its field reads go to that fragment.
            screen.super();
        }

        /** What the fragment manager re-creates the dialog with; its store was the old screen's, so it closes. */
        public CallDialog() {
            this(new SelectJMD());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null state bundle means the dialog was re-created by the system.
            // dismissAllowingStateLoss closes it even if state saving has already started.
            if (savedInstanceState != null) {
                dismissAllowingStateLoss();
            }
        }
    }
}
