/*
 * Shows the signed-in user's order list. onCreateView binds OrderAdapter and starts GetOrders,
 * which posts the account number with a timeslot of 0; on a SUCCESS state it replaces orderDatas
 * with the response's dataList and caches the raw body under "allorder". Tapping a row, or a
 * product line inside it, stores that order's JSON in the "order_detail" preferences and opens the
 * detail page. When the static deleted flag has been set, onResume rebuilds orderDatas without the
 * entry at selectedPosition. Each order row nests an OrderProductAdapter over that order's
 * productInfoSet array.
 */
package com.belvonor.yitian.gogo.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
@SuppressLint("InflateParams")
public class Orders extends ParentFragment {

    public static String TITLE = "我的订单";

    ListView orderList;
    /**
     * Source for both the row count and the row content; it is replaced whole by GetOrders and by
     * the onResume filter, never edited in place.
     */
    JSONArray orderDatas;
    JSONArray tempArray;
    OrderAdapter orderAdapter;

    /**
     * Static, so a value set by another class is seen here; onResume clears it once it has acted
     * on it.
     */
    public static boolean deleted = false;
    /**
     * Index in orderDatas of the order last opened, as the list stood at that moment; onResume
     * removes the entry at this index.
     */
    int selectedPosition = 0;

    /**
     * Kept from onCreateView so both adapters can inflate rows; adapters only bind after the view
     * has been created.
     */
    LayoutInflater inflater;
    SharedPreferences orderDetail;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderDetail = getActivity().getSharedPreferences("order_detail", Activity.MODE_PRIVATE);
        editor = orderDetail.edit();
        // Starts empty so getCount returns 0 until the request answers.
        orderDatas = new JSONArray();
        orderAdapter = new OrderAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // drop the order that was deleted from the detail page
        if (deleted) {
            // Cleared before filtering so a later resume does not remove a second row.
            deleted = false;
            tempArray = new JSONArray();
            // Copies every index except selectedPosition: with 4 orders and selectedPosition 1,
            // tempArray gets 0, 2 and 3, and the list shrinks to 3.
            for (int i = 0; i < orderDatas.length(); i++) {
                if (i != selectedPosition) {
                    try {
                        tempArray.put(orderDatas.getJSONObject(i));
                    } catch (JSONException e) {
                        // An entry that cannot be read as an object is also left out of the new
                        // array.
                        e.printStackTrace();
                    }
                }
            }
            orderDatas = tempArray;
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent, which the class-level SuppressLint covers.
        View view = inflater.inflate(R.layout.fragment_orders, null);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        orderList = (ListView) view.findViewById(R.id.order_list);
        orderList.setAdapter(orderAdapter);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Falls back to an empty account string when none is stored.
        nameValuePairs.add(new BasicNameValuePair("userNumber", userInfo.getString("useraccount", "")));
        nameValuePairs.add(new BasicNameValuePair("timeslot", 0 + ""));
        // Runs on each onCreateView, so a recreated view fetches the list again.
        new GetOrders().execute(nameValuePairs);
    }

    private void showOrderDetail(int position) {
        selectedPosition = position;
        try {
            // commit writes synchronously, so the JSON is stored before the detail page is opened.
            editor.putString("orderDetail", orderDatas.getJSONObject(position).toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jump(OrderDetail.class.getName(), "订单详情");
    }

    class OrderAdapter extends BaseAdapter {

        class ViewHolder {
            TextView orderNumberText, orderStateText, orderTimeText, orderTotalText;
            MyListView orderProducts;
        }

        @Override
        public int getCount() {
            return orderDatas.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                // Returns null when the entry cannot be read.
                object = orderDatas.get(position);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder in its tag instead of looking up its views
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_order, null);
                viewHolder.orderProducts = (MyListView) convertView.findViewById(R.id.order_products);
                viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.order_number);
                viewHolder.orderStateText = (TextView) convertView.findViewById(R.id.order_state);
                viewHolder.orderTotalText = (TextView) convertView.findViewById(R.id.order_total);
                viewHolder.orderTimeText = (TextView) convertView.findViewById(R.id.order_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // All fields share one try, so a missing key stops at that field and the later
                // views keep whatever they last showed.
                JSONObject order = orderDatas.getJSONObject(position);
                viewHolder.orderNumberText.setText("订单号：" + order.getString("orderNumber"));
                viewHolder.orderStateText.setText(order.getJSONObject("orderStatusBean").getString("orderStatusName"));
                viewHolder.orderTimeText.setText(order.getString("sellTime"));
                // Total is the R.string.RMB text followed by totalMoney run through decimalFormat.
                viewHolder.orderTotalText.setText(getResources().getString(R.string.RMB) + decimalFormat.format(order.getDouble("totalMoney")));
                // A new product adapter is built on every bind, over this order's own
                // productInfoSet.
                viewHolder.orderProducts.setAdapter(new OrderProductAdapter(order.getJSONArray("productInfoSet")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is set on every bind so a recycled row opens the order it now shows,
            // not the one it was built for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showOrderDetail(position);
                }
            });

            // A tap on a product line opens the enclosing order; itemPosition is ignored.
            viewHolder.orderProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition,
                                        long id) {
                    showOrderDetail(position);
                }
            });

            return convertView;
        }
    }

    class OrderProductAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView image;
            TextView productNameText, productAttrText, productPriceText, productCountText;
        }

        /**
         * Products of one order, given by the enclosing order row.
         */
        JSONArray array;

        public OrderProductAdapter(JSONArray array) {
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = array.getJSONObject(position);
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
                convertView = inflater.inflate(R.layout.list_order_product, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.list_product_img);
                viewHolder.productNameText = (TextView) convertView.findViewById(R.id.list_product_name);
                viewHolder.productAttrText = (TextView) convertView.findViewById(R.id.list_product_attr);
                viewHolder.productPriceText = (TextView) convertView.findViewById(R.id.list_product_price);
                viewHolder.productCountText = (TextView) convertView.findViewById(R.id.list_product_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject object = array.getJSONObject(position);

                // Joins each attribute as name, full-width colon and value, separated by "/":
                // entries Color/Red and Size/M give "Color：Red/Size：M".
                JSONArray arrays = object.getJSONArray("iattributeValueSet");
                StringBuilder attr = new StringBuilder();
                for (int i = 0; i < arrays.length(); i++) {
                    if (i > 0) {
                        attr.append("/");
                    }
                    attr.append(arrays.getJSONObject(i).getJSONObject("attriuteBeanMap").getString("name") + "：");
                    attr.append(arrays.getJSONObject(i).getString("attName"));
                }

                viewHolder.productNameText.setText(object.getString("productName"));
                viewHolder.productAttrText.setText(attr.toString());
                viewHolder.productPriceText.setText(getResources().getString(R.string.RMB) + decimalFormat.format(object.getDouble("salesPrice")));
                // Count text is " × " plus quantity plus unit, so quantity 2 with unit "件" shows "
                // × 2件".
                viewHolder.productCountText.setText(" × " + object.getString("productQuantity") + object.getString("productUnit"));

                imageLoader.displayImage(object.getString("img"), viewHolder.image, options, displayListener);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    class GetOrders extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view shown here is dismissed in onPostExecute on success, failure and
            // parse error alike.
            showLoading();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            // Runs off the main thread; the raw response string is handed to onPostExecute.
            return netUtil.post("https://api.shop.example/api/phoneAppStoreApi/productApi/findByOrderUserNumber", params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A body that is not a JSON object lands in the catch and leaves the list
                // unchanged.
                JSONObject object = new JSONObject(result);
                // The state is compared ignoring case; any other value shows the server's message
                // instead.
                if (object.getString("state").equalsIgnoreCase("SUCCESS")) {
                    // The raw successful response is also cached under "allorder" in its own
                    // preferences file.
                    getActivity().getSharedPreferences("allorder", Activity.MODE_PRIVATE).edit().putString("result",
                            result).commit();
                    orderDatas = object.getJSONArray("dataList");
                    orderAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Checked first so the dialog is only dismissed while it is still attached.
            if (loading.isAdded()) {
                loading.dismiss();
            }
        }
    }
}
