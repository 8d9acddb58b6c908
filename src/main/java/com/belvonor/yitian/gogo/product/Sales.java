/*
 * Shows a paged list of promotional sales for the store number saved in shared preferences. Pages
 * are fetched in the background and appended as the user pulls up from the end of the list.
 * onCreate builds the image loader, formats, lists and adapter before onCreateView wires the list
 * and asks for the first page, so the adapter already exists when it is attached. Each request
 * increments pageNum, and GetSales posts it with the store number. The reply is parsed into
 * ContentValues rows appended to saleDatas, then updateData ends the pull and refreshes the
 * adapter. Each row shows the product image, the name, and a status or price that depends on the
 * current time against the sale window.
 */
package com.belvonor.yitian.gogo.product;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.tools.NetUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends ParentFragment {

    LayoutInflater inflater;

    ImageLoader imageLoader;

    SharedPreferences storeInfo;

    DisplayImageOptions options;

    ImageLoadingListener animateFirstListener;

    PullToRefreshListView pullToRefreshListView;

    List<ContentValues> productData;

    /**
     * Rows shown by SaleAdapter, in arrival order. Each page is appended and nothing here clears
     * the list, so it only grows.
     */
    List<ContentValues> saleDatas;

    SaleAdapter adapter;

    NetUtil netUtil;

    SimpleDateFormat dateFormat;
    DecimalFormat decimalFormat;

    /**
     * Starts at 0 and is incremented before each request, so the first request sends page 1 and
     * onPreExecute can spot it by pageNum == 1.
     */
    int pageNum = 0;
    int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        findViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.homepage_sales_list);
        // Only pulling up at the bottom triggers onRefresh, which loads the next page; there is no
        // pull-down that reloads from the start.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Relies on init having run in onCreate, since the adapter is created there.
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        pullToRefreshListView.getLoadingLayoutProxy()
                .setRefreshingLabel("正在加载更多内容...");
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉获取更多内容");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        // Requests the first page as soon as the views exist, without waiting for a pull.
        getData();
    }

    private void init() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(getActivity()));
        // jmdNo is read from this file at request time, and a missing key sends an empty store
        // number.
        storeInfo = getActivity().getSharedPreferences("store_info", Context.MODE_PRIVATE);
        // The logo drawable is shown while loading, for an empty URI and on failure; loaded images
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo)
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).
                        build();
        animateFirstListener = new AnimateFirstDisplayListener();
        saleDatas = new ArrayList<ContentValues>();
        productData = new ArrayList<ContentValues>();
        adapter = new SaleAdapter();
        netUtil = new NetUtil(getActivity());
        // Must match the start_time and end_time strings from the server; a mismatch leaves that
        // row's price text empty (see getView).
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Always two decimals, e.g. 12.5 becomes "12.50".
        decimalFormat = new DecimalFormat("0.00");
    }


    private void getData() {
        // doInBackground reads the field later, so the page it sends is the value after this
        // increment.
        pageNum += 1;
        new GetSales().execute();
    }

    private void updateData() {
        // Ends the pull indicator whatever the outcome, so the user can pull again.
        pullToRefreshListView.onRefreshComplete();
        // The loading dialog is dismissed even after an empty or failed first page.
        if (saleDatas.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        if (loading.isAdded()) {
            loading.dismiss();
        }
    }

    /**
     * Fades an image in only the first time its URI finishes loading. The static synchronized list
     * is shared by every listener and grows by one entry per distinct URI.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A later load of the same URI, e.g. when a recycled row binds it again, shows
                // without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }

    }

    /**
     * Cached in each row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
    }

    class SaleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return saleDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return saleDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Captured for the click listener. Every bind sets a fresh listener, so a recycled
            // view always opens the product of the row it now shows.
            final int index = position;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_sale, null);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.list_sale_img);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.list_sale_product_name);
                viewHolder.price = (TextView) convertView
                        .findViewById(R.id.list_sale_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(saleDatas.get(position).getAsString("product_img"),
                    viewHolder.img, options, animateFirstListener);
            viewHolder.name.setText(saleDatas.get(position).getAsString("product_name"));
            Date nowTime = null;
            Date startTime = null;
            Date endTime = null;
            // If either time fails to parse, its Date stays null and no status or price is shown.
            try {
                nowTime = new Date();
                startTime = dateFormat.parse(saleDatas.get(position).getAsString("start_time"));
                endTime = dateFormat.parse(saleDatas.get(position).getAsString("end_time"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (startTime == null || endTime == null) {
                viewHolder.price.setText("");
            } else if (nowTime.after(endTime)) {
                viewHolder.price.setText("活动已结束");
            } else {
                if (nowTime.before(startTime)) {
                    viewHolder.price.setText(saleDatas.get(position).getAsString("product_price"));
                    viewHolder.price.setText("活动未开始");
                } else {
                    // A non-numeric price throws NumberFormatException, which is not caught here.
                    double price = Double.parseDouble(saleDatas.get(position).getAsString("product_price"));
                    viewHolder.price.setText(getString(R.string.RMB) + decimalFormat.format(price));
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetail.class);
                    intent.putExtra("product_id", saleDatas.get(index).getAsString("product_id"));
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }

    }

    class GetSales extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only for the first page, and the isAdded check keeps it
            // from being shown twice.
            if (pageNum == 1 && !loading.isAdded()) {
                loading.show(getFragmentManager(), null);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("pagenum", pageNum + ""));
            // The page size sent is a fixed 20 rows.
            parameters.add(new BasicNameValuePair("pagesize", "20"));
            parameters.add(new BasicNameValuePair("strno", storeInfo.getString("jmdNo", "")));
            // Runs off the main thread. An empty result is skipped in onPostExecute.
            return netUtil.post("https://shop.example/api/phone/findAllpromo", parameters);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result skips parsing, but updateData still runs below.
            if (result.length() != 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject.getString("state").equalsIgnoreCase(
                            "SUCCESS")) {
                        // A JSON null dataList reads back as the string "null" through getString,
                        // so this check keeps getJSONArray from throwing.
                        if (!resultObject.getString("dataList").equalsIgnoreCase("null")) {
                            JSONArray datas = resultObject.getJSONArray("dataList");
                            if (datas.length() > 0) {
                                for (int i = 0; i < datas.length(); i++) {
                                    ContentValues data = new ContentValues();
                                    data.put("product_id", datas.getJSONObject(i).getJSONObject("product").getString("id"));
                                    data.put("product_name", datas.getJSONObject(i).getJSONObject("product").getString("productName"));
                                    data.put("product_price", datas.getJSONObject(i).getString("price"));
                                    String imgUrl = datas.getJSONObject(i).getString("image");
                                    // use the "_600" size variant of the image
                                    if (imgUrl.lastIndexOf(".") >= 0) {
                                        String imgType = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
                                        StringBuilder nfillBuilder = new StringBuilder(imgUrl);
                                        nfillBuilder.replace(imgUrl.lastIndexOf("."), imgUrl.length(), "_600" + imgType);
                                        imgUrl = nfillBuilder.toString();
                                    }
                                    data.put("product_img", imgUrl);
                                    data.put("start_time", datas.getJSONObject(i).getString("starttime"));
                                    data.put("end_time", datas.getJSONObject(i).getString("endtime"));
                                    data.put("sale_name", datas.getJSONObject(i).getString("promotionname"));
                                    saleDatas.add(data);
                                }
                            } else if (saleDatas.size() > 0) {
                                Toast.makeText(getActivity(), "没有了",
                                        Toast.LENGTH_SHORT).show();
                                pullToRefreshListView.onRefreshComplete();
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                    } else {
                        // A state other than SUCCESS shows the server's own message.
                        Toast.makeText(getActivity(),
                                resultObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field abandons the rest of the page. Rows parsed
                    // before the error stay in saleDatas and are still shown.
                    e.printStackTrace();
                }
            }
            // Runs after every response, including empty, failed and unparsable ones.
            updateData();
        }

    }

}
