/*
 * Shows the store's promotion categories as a list of image rows, loaded from the server each time
 * the view is created. onCreate makes an empty array and its adapter; onCreateView binds them and
 * starts GetSaleClass, whose result replaces the array and refreshes the adapter. Tapping a row
 * stores the category id in the static saleClassId and calls jump to open ProductSales, titled
 * with the category name and a promotion suffix.
 */
package com.belvonor.yitian.gogo.product;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSaleClasses extends ParentFragment {
    LayoutInflater inflater;
    ListView saleClassList;
    JSONArray saleClassDatas;
    SaleClassAdapter saleClassAdapter;
    /**
     * Static, so one value is shared across the whole process; it holds the id of the last tapped
     * category.
     */
    public static String saleClassId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting empty makes getCount return 0 until the first response arrives.
        saleClassDatas = new JSONArray();
        saleClassAdapter = new SaleClassAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_product_sale_classes, null);
        saleClassList = (ListView) view.findViewById(R.id.sale_class_list);
        saleClassList.setAdapter(saleClassAdapter);
        saleClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Adapter positions map one-to-one onto saleClassDatas indexes, so the tapped
                    // position selects the category directly.
                    saleClassId = saleClassDatas.getJSONObject(position).getString("id");
                    // The id is stored before jump so it is already set when the next screen
                    // opens.
                    jump(ProductSales.class.getName(), saleClassDatas.getJSONObject(position).getString("pcname") + " 促销");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A new request starts on every view creation, including when the view is re-created.
        new GetSaleClass().execute();
        return view;
    }

    class GetSaleClass extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> valuePairs = new ArrayList<>();
            // Store number from the storeInfo preference "jmdNo", empty if it was never saved;
            // flag is fixed at "1".
            valuePairs.add(new BasicNameValuePair("strno", storeInfo.getString("jmdNo", "")));
            valuePairs.add(new BasicNameValuePair("flag", "1"));
            return netUtil.post("https://api.shop.example/api/phone/findAllPromoclass", valuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            hideLoading();
            // The loading indicator is hidden first; if the fragment is detached by now, no Toast
            // or adapter work is done because there is no context.
            if (getActivity() == null) {
                return;
            }
            // An empty response means the request failed, and the list is left as it was.
            if (result.length() == 0) {
                Toast.makeText(getActivity(), "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject info = new JSONObject(result);
                    // On a case-insensitive "SUCCESS" the whole array is replaced, not appended
                    // to.
                    if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
                        saleClassDatas = info.getJSONArray("dataList");
                        saleClassAdapter.notifyDataSetChanged();
                    } else {
                        // Any other state shows the server's message and keeps the old list.
                        Toast.makeText(getActivity(), info.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the list is left unchanged.
                    e.printStackTrace();
                }
            }
        }
    }


    class SaleClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the current array, so it changes as soon as saleClassDatas is
            // reassigned.
            return saleClassDatas.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = saleClassDatas.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_sale_class, null);
                viewHolder = new ViewHolder();
                viewHolder.classNameText = (TextView) convertView.findViewById(R.id.sale_class_name);
                viewHolder.saleClassImg = (ImageView) convertView.findViewById(R.id.sale_class_img);
                // Each row is a quarter of screenHeight tall, e.g. 1920 px gives 480 px rows. This
                // is set only on newly inflated rows; recycled rows keep it.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight / 4);
                convertView.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                viewHolder.classNameText.setText(saleClassDatas.getJSONObject(position).getString("pcname"));
                // The image URL is read from the "moblieImg" field and loaded with the shared
                // options and display listener.
                imageLoader.displayImage(saleClassDatas.getJSONObject(position).getString("moblieImg"), viewHolder.saleClassImg, options, displayListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView classNameText;
            ImageView saleClassImg;
        }
    }
}
