/*
 * Shows the promotions of one category in a pull-up-to-load grid that can be toggled between one
 * and two columns. The category comes from HomeFragment.saleClassModel, captured in onCreate. Each
 * GetSales run increments the inherited page counter, posts page, size, category and store number,
 * and appends the returned items to saleData, which SaleAdapter renders. A detached fragment, an
 * empty response or a non-success state steps the counter back, so the next pull asks for the same
 * page again. Tapping a cell opens ProductDetail with the item's product id.
 */
package com.belvonor.yitian.gogo.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belvonor.yitian.gogo.HomeFragment;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.SaleClassModel;
import com.belvonor.yitian.gogo.base.ParentFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSales extends ParentFragment {
    LayoutInflater inflater;
    PullToRefreshGridView saleList;
    GridView salesList;
    JSONArray saleData;
    SaleAdapter saleAdapter;
    SaleClassModel saleClassModel;
    SimpleDateFormat dateFormat;
    String storeId = "";
    String storeno = "";
    ImageView switchListType;
    /**
     * The layout the next toggle switches to: 2 means the next toggle gives two columns, 1 means
     * one. The first showSaleList call therefore starts the grid at two columns.
     */
    int type = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saleData = new JSONArray();
        saleAdapter = new SaleAdapter();
        dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        // The model reference is taken once; its category id is read on every request through
        // getSaleClassId.
        saleClassModel = HomeFragment.saleClassModel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_product_sale, null);
        saleList = (PullToRefreshGridView) view.findViewById(R.id.sale_list);
        salesList = saleList.getRefreshableView();

        // Only pulling from the end is enabled, so the gesture always loads the next page and
        // never reloads from the top.
        saleList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        saleList.getLoadingLayoutProxy().setPullLabel("上拉获取更多促销信息");
        saleList.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据，请稍候...");
        saleList.setReleaseLabel("松开以获取数据");
        saleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Each pull requests one more page.
                new GetSales().execute();
            }
        });
        switchListType = (ImageView) view.findViewById(R.id.sale_list_type);
        switchListType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaleList();
            }
        });
        // With type 2 this first call sets two columns, attaches SaleAdapter and flips type to 1.
        showSaleList();
        // The full loading overlay shows only for the first load; later pulls rely on the pull
        // indicator.
        showLoading();
        new GetSales().execute();
        return view;
    }

    class GetSales extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pagenum is incremented on the UI thread before doInBackground reads it; e.g.
            // starting from 0, the first request asks for page 1.
            pagenum++;
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("pagenum", pagenum + ""));
            parameters.add(new BasicNameValuePair("pagesize", pagesize + ""));
            parameters.add(new BasicNameValuePair("flag", "1"));
            // The category filter comes from the captured model.
            parameters.add(new BasicNameValuePair("pcid", saleClassModel.getSaleClassId()));
            parameters.add(new BasicNameValuePair("strno", storeInfo.getString("jmdNo", "")));
            return netUtil.post("https://api.shop.example/api/phone/findAllpromonew", parameters);
        }

        @Override
        protected void onPostExecute(String result) {
            // If detached, the increment is undone and no views are touched.
            if (getActivity() == null) {
                pagenum--;
                return;
            }
            // The pull animation is ended before the result is examined, whatever the outcome.
            saleList.onRefreshComplete();
            hideLoading();
            if (result.length() == 0) {
                pagenum--;
                Toast.makeText(getActivity(), "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("state").equalsIgnoreCase("SUCCESS")) {
                        JSONArray array = object.getJSONArray("dataList");
                        // Pages accumulate: new items are appended, so fetching the same page
                        // twice would duplicate its entries.
                        for (int i = 0; i < array.length(); i++) {
                            saleData.put(array.getJSONObject(i));
                        }
                        // This message appears only when nothing has been loaded at all; an empty
                        // later page after earlier results stays silent.
                        if (saleData.length() == 0) {
                            Toast.makeText(getActivity(), "无该类促销信息", Toast.LENGTH_SHORT).show();
                        }
                        saleAdapter.notifyDataSetChanged();
                    } else {
                        // A non-success state rolls back the page so the next pull asks for it
                        // again.
                        pagenum--;
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged and, unlike the other failures, keeps the
                    // incremented page number.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the last visible position before changing the column count, then scrolls back there so
     * the user stays near the same item. Only the two-column branch attaches the adapter; the
     * one-column branch keeps the adapter already set.
     */
    private void showSaleList() {
        int position = salesList.getLastVisiblePosition();
        switch (type) {
            case 1:
                salesList.setNumColumns(1);
                switchListType.setImageResource(R.drawable.ic_border_all_black_24dp);
                type = 2;
                salesList.smoothScrollToPosition(position);
                break;
            case 2:
                salesList.setNumColumns(2);
                saleList.setAdapter(saleAdapter);
                switchListType.setImageResource(R.drawable.ic_format_list_bulleted_black_24dp);
                type = 1;
                salesList.smoothScrollToPosition(position);
                break;
        }
    }

    class SaleListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return saleData.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = saleData.get(position);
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
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_sale_list, null);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.list_sale_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.list_sale_product_name);
                viewHolder.saleName = (TextView) convertView.findViewById(R.id.list_sale_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.list_sale_price);
                // Rows here are one sixth of screenHeight tall; the size is applied only when a
                // row is first inflated.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight / 6);
                convertView.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                imageLoader.displayImage(saleData.getJSONObject(position).getString("image"), viewHolder.img, options, displayListener);
                double price = Double.parseDouble(saleData.getJSONObject(position).getString("price"));
                viewHolder.price.setText(getString(R.string.RMB) + decimalFormat.format(price));
                viewHolder.name.setText(saleData.getJSONObject(position).getJSONObject("product").getString("productName"));
                viewHolder.saleName.setText(saleData.getJSONObject(position).getString("promotionname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new listener is set on every bind, so a recycled row opens the product at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetail.class);
                    try {
                        intent.putExtra("product_id", saleData.getJSONObject(position).getJSONObject("product").getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView name;
            TextView saleName;
            TextView price;
        }
    }

    class SaleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return saleData.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = saleData.get(position);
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
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_sale, null);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.list_sale_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.list_sale_product_name);
                viewHolder.saleName = (TextView) convertView.findViewById(R.id.list_sale_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.list_sale_price);
                // Grid cells are a third of screenHeight tall, e.g. 1920 px gives 640 px.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight / 3);
                convertView.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject saleInfo = saleData.getJSONObject(position);
                // The price arrives as a string. A non-numeric value throws NumberFormatException,
                // which is caught below, so a recycled cell then keeps its previous texts and
                // listener.
                double price = Double.parseDouble(saleInfo.getString("price"));
                // Kept final so the click listener below can capture it.
                final String productId = saleInfo.getJSONObject("product").getString("id");
                saleInfo.getString("starttime");
                saleInfo.getString("endtime");
                String saleName = saleInfo.getString("promotionname");
                imageLoader.displayImage(saleInfo.getString("image"), viewHolder.img, options, displayListener);
                viewHolder.name.setText(saleInfo.getJSONObject("product").getString("productName"));
                viewHolder.saleName.setText(saleName);
                // A price of exactly 0 is shown as a not-yet-started promotion with its start time
                // instead of an amount.
                if (price == 0) {
                    viewHolder.price.setText("尚未开始,开始时间:\n" + saleInfo.getString("starttime"));
                } else {
                    viewHolder.price.setText(getString(R.string.RMB) + decimalFormat.format(price));
                }
                // The listener is replaced on every bind so a recycled cell opens the product it
                // now shows; it is skipped if parsing failed above.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProductDetail.class);
                        intent.putExtra("product_id", productId);
                        getActivity().startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView name;
            TextView saleName;
            TextView price;
        }
    }
}
