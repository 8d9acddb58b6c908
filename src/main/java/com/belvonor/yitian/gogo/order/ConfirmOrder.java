/*
 * Shows a confirm-order screen filled from three shared preference files and posts the order to
 * the server. onCreate sets up the image loader and the product adapter and reads the user fields.
 * onCreateView finds the views, fills in the user, and wires the click handlers. onResume reads
 * the store fields each time the screen comes back, so a choice made on the SelectJMD screen shows
 * up on return. The confirm button runs addOrder, which checks the required fields and starts the
 * AddOrder task; on SUCCESS that task opens the orders screen and finishes the activity.
 */
package com.belvonor.yitian.gogo.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.user.SelectJMD;
import com.belvonor.yitian.gogo.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrder extends ParentFragment {

    public static String TITLE = "确认订单";

    TextView accountText, sexText, ageText, areaText, totalText, storeText;
    EditText nameText, addressText, phoneText;
    MyListView productList;
    Button confirm;

    /**
     * Filled in two steps: initUser (from onCreate) sets account through total, and initStore
     * (from onResume) sets area, store and jmdId.
     */
    String account, name, sex, age, address, phone, total, store, area, jmdId;

    LayoutInflater inflater;

    SharedPreferences userInfo, storeInfo;

    ProductAdapter adapter;

    ImageLoader imageLoader;
    DisplayImageOptions options;
    AnimateFirstDisplayListener animateFirstListener;

    /**
     * init must run before onCreateView, because findViews attaches the adapter it creates.
     * initUser must also run first, because showUser reads the strings it sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initUser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_confirm_order, null);
        findViews(view);
        return view;
    }

    /**
     * Re-reads store_info on every resume, so a store chosen on the pushed SelectJMD screen
     * replaces the old area and name. Because this runs after onCreateView, the text views already
     * exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        initStore();
    }

    /**
     * The shared loader is initialised from the application context. Each missing, empty or failed
     * image shows the same placeholder drawable.
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));

        animateFirstListener = new AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.family_0000_tip)
                .showImageForEmptyUri(R.drawable.family_0000_tip)
                .showImageOnFail(R.drawable.family_0000_tip)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        adapter = new ProductAdapter();
    }

    /**
     * A missing user key is stored as the literal string "null", which showUser treats as "leave
     * the view as it is". A missing total becomes "", so the total line shows only the currency
     * symbol.
     */
    private void initUser() {
        userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        account = userInfo.getString("useraccount", "null");
        name = userInfo.getString("realname", "null");
        sex = userInfo.getString("sex", "null");
        age = userInfo.getString("age", "null");
        address = userInfo.getString("address", "null");
        phone = userInfo.getString("phone", "null");
        total = getActivity().getSharedPreferences("order", Context.MODE_PRIVATE).getString("total_price", "");
    }

    private void initStore() {
        storeInfo = getActivity().getSharedPreferences("store_info", Context.MODE_PRIVATE);
        area = storeInfo.getString("address", "");
        store = storeInfo.getString("jmdName", "");
        jmdId = storeInfo.getString("jmdId", "");
        showStore();
    }

    /**
     * The check ignores case, so a stored "NULL" or "Null" also leaves its view unchanged. For
     * example, age "null" keeps the layout's own age text, while age "30" shows 30.
     */
    private void showUser() {
        if (!account.equalsIgnoreCase("null")) {
            accountText.setText(account);
        }
        if (!name.equalsIgnoreCase("null")) {
            nameText.setText(name);
        }
        if (!sex.equalsIgnoreCase("null")) {
            sexText.setText(sex);
        }
        if (!age.equalsIgnoreCase("null")) {
            ageText.setText(age);
        }
        if (!address.equalsIgnoreCase("null")) {
            addressText.setText(address);
        }
        if (!phone.equalsIgnoreCase("null")) {
            phoneText.setText(phone);
        }
        // The total is appended as stored, with no number formatting. For example, a stored "12.5"
        // shows as the RMB symbol followed by 12.5.
        totalText.setText(new StringBuilder(getResources().getString(R.string.RMB)).append(total).toString());
    }

    private void showStore() {
        areaText.setText(area);
        storeText.setText(store);
    }

    /**
     * Besides finding the views, this fills in the user fields and registers the listeners. Both
     * steps need the views found here, so they run at the end.
     */
    private void findViews(View view) {
        accountText = (TextView) view.findViewById(R.id.confirm_order_account);
        sexText = (TextView) view.findViewById(R.id.confirm_order_sex);
        ageText = (TextView) view.findViewById(R.id.confirm_order_age);
        areaText = (TextView) view.findViewById(R.id.confirm_order_area);
        storeText = (TextView) view.findViewById(R.id.confirm_order_store);
        totalText = (TextView) view.findViewById(R.id.confirm_order_total);
        nameText = (EditText) view.findViewById(R.id.confirm_order_name);
        addressText = (EditText) view.findViewById(R.id.confirm_order_address);
        phoneText = (EditText) view.findViewById(R.id.confirm_order_phone);
        productList = (MyListView) view.findViewById(R.id.confirm_order_products);
        confirm = (Button) view.findViewById(R.id.confirm_order_confirm);
        productList.setAdapter(adapter);

        showUser();
        registerListener();
    }

    /**
     * Both the area text and the store text open the same SelectJMD screen. The chosen store comes
     * back through store_info, which onResume reads again.
     */
    private void registerListener() {
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(SelectJMD.class.getName(), "修改供货商");
            }
        });
        storeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(SelectJMD.class.getName(), "修改供货商");
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrder();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first one that fails, so only one toast
     * appears per tap. Area and jmdId come from store_info, not from any input field, so they can
     * only be fixed by picking a store.
     */
    private void addOrder() {
        if (nameText.length() == 0) {
            Toast.makeText(getActivity(), "请填写收货人姓名", Toast.LENGTH_SHORT).show();
        } else if (phoneText.length() == 0) {
            Toast.makeText(getActivity(), "请填写收货人电话", Toast.LENGTH_SHORT).show();
        } else if (addressText.length() == 0) {
            Toast.makeText(getActivity(), "请填写收货地址", Toast.LENGTH_SHORT).show();
        } else if (area.length() == 0) {
            Toast.makeText(getActivity(), "请选择收货地址所在区域", Toast.LENGTH_SHORT).show();
        } else if (jmdId.length() == 0) {
            Toast.makeText(getActivity(), "请选择收货店铺", Toast.LENGTH_SHORT).show();
        } else {
            List<NameValuePair> datas = new ArrayList<>();
            // userNumber, sex and age are read from the on-screen text views, not from the stored
            // strings. So for a "null" value they send whatever the view was showing.
            datas.add(new BasicNameValuePair("userNumber", accountText.getText().toString()));
            datas.add(new BasicNameValuePair("customerName", nameText.getText().toString()));
            datas.add(new BasicNameValuePair("phone", phoneText.getText().toString()));
            datas.add(new BasicNameValuePair("shippingaddress", addressText.getText().toString()));
            datas.add(new BasicNameValuePair("totalMoney", total));
            datas.add(new BasicNameValuePair("sex", sexText.getText().toString()));
            datas.add(new BasicNameValuePair("age", ageText.getText().toString()));
            // The order lines are sent as the raw "order" string from the order preferences,
            // unparsed. They are separate from the "detail" JSON that the list displays.
            datas.add(new BasicNameValuePair("data", getActivity().getSharedPreferences("order", Context.MODE_PRIVATE).getString("order", "")));
            datas.add(new BasicNameValuePair("address", area));
            datas.add(new BasicNameValuePair("jmdId", jmdId));
            new AddOrder().execute(datas);
        }
    }

    /**
     * Parses the order preferences' "detail" string once, in the constructor. Later changes to
     * that preference are not seen until a new adapter is built.
     */
    class ProductAdapter extends BaseAdapter {

        JSONArray array;

        public ProductAdapter() {
            try {
                // A missing key gives "", which JSONArray rejects. The catch then falls back to an
                // empty array, so the list shows no rows.
                array = new JSONArray(getActivity().getSharedPreferences("order", Context.MODE_PRIVATE).getString("detail", ""));
            } catch (JSONException e) {
                e.printStackTrace();
                array = new JSONArray();
            }
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when index i is out of range or the element there is not a JSON object.
            JSONObject object = null;
            try {
                object = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_order_product, null);
                viewHolder = new ViewHolder();
                viewHolder.attr = (TextView) view.findViewById(R.id.list_product_attr);
                viewHolder.price = (TextView) view.findViewById(R.id.list_product_price);
                viewHolder.count = (TextView) view.findViewById(R.id.list_product_count);
                viewHolder.name = (TextView) view.findViewById(R.id.list_product_name);
                viewHolder.img = (ImageView) view.findViewById(R.id.list_product_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                JSONObject product = array.getJSONObject(i);
                viewHolder.name.setText(product.getString("name"));
                viewHolder.price.setText(new StringBuilder(getResources().getString(R.string.RMB)).append(product.getString("price")).toString());
                viewHolder.count.setText(" × " + product.getString("shopNum"));
                viewHolder.attr.setText(product.getString("attr"));
                String imgUrl = product.getString("img");
                // A URL without a '.' is loaded as it is.
                // Example: "p/42.jpg" gives format ".jpg" and loads "p/42_120.jpg".
                if (imgUrl.lastIndexOf(".") >= 0) {
                    String format = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
                    // Load the "_120" thumbnail variant of the image
                    imgUrl = new StringBuilder(imgUrl).replace((imgUrl.lastIndexOf(".")), imgUrl.length(), "_120" + format).toString();
                }
                imageLoader.displayImage(imgUrl, viewHolder.img, options, animateFirstListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            ImageView img;
            TextView name;
            TextView price;
            TextView attr;
            TextView count;
        }

    }

    /**
     * displayedImages is static, so every instance shares it for the life of the process. A URI
     * fades in for 1000 ms only the first time any row shows it. Nothing in this code removes
     * entries from it.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade and does not record the URI, so a later successful load
            // still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Sends the parameter list that addOrder builds as the first argument. The loading dialog
     * stays up from before the request until its reply.
     */
    class AddOrder extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The isAdded check keeps a second task from adding the same dialog fragment twice,
            // for example after a double tap on confirm.
            if (!loadingDialogUnCancelable.isAdded()) {
                loadingDialogUnCancelable.show(getFragmentManager(), null);
            }
        }

        @Override
        protected String doInBackground(List<NameValuePair>... lists) {
            return netUtil.post("https://shop.example/api/phoneAppStoreApi/productApi/addOrader", lists[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            if (loadingDialogUnCancelable.isAdded()) {
                loadingDialogUnCancelable.dismiss();
            }
            try {
                JSONObject info = new JSONObject(response);
                // SUCCESS is matched without regard to case. Any other state shows the server's
                // "message" for a long toast. A reply that is not JSON only prints a stack trace,
                // leaving the screen as it was.
                if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
                    Toast.makeText(getActivity(), "下单成功", Toast.LENGTH_SHORT).show();
                    jump(Orders.class.getName(), "我的订单");
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), info.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
