/*
 * Shows one saved order, read as JSON from the order_detail preferences, with its products in a
 * list, and lets the user delete it from the options menu. onCreate parses the order and its
 * productInfoSet array once; onCreateView fills the header views and attaches OrderProductAdapter,
 * which renders the array. The delete item shows the Delete dialog. Its positive button starts
 * DeleteOrder, which posts the order id and, on SUCCESS, sets Orders.deleted and finishes the
 * activity.
 */
package com.belvonor.yitian.gogo.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends ParentFragment {

    public static String TITLE = "订单详情";

    SharedPreferences order_detail;

    TextView totalPriceText, orderNumberText, orderTimeText, orderStateText;
    TextView userNameText, userPhoneText, userAddressText;
    MyListView productsList;

    LayoutInflater inflater;

    JSONObject orderData;
    JSONArray productDatas;

    OrderProductAdapter orderProductAdapter;
    DecimalFormat df;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not get onCreateOptionsMenu, and the delete item would
        // never appear.
        setHasOptionsMenu(true);
        order_detail = getActivity().getSharedPreferences("order_detail", Context.MODE_PRIVATE);
        // Empty values are assigned before parsing, so a failed parse still leaves them non-null.
        // With the "{}" default the object parses, but getJSONArray throws, and productDatas stays
        // empty.
        orderData = new JSONObject();
        productDatas = new JSONArray();
        try {
            orderData = new JSONObject(order_detail.getString("orderDetail", "{}"));
            productDatas = orderData.getJSONArray("productInfoSet");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderProductAdapter = new OrderProductAdapter();
        df = new DecimalFormat("0.00");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_order_detail, null);
        findViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no item selection falls through to other handlers.
        if (item.getItemId() == R.id.order_delete) {
            new Delete(this).show(getFragmentManager(), null);
        }
        return true;
    }

    private void findViews(View view) {
        totalPriceText = (TextView) view.findViewById(R.id.order_info_price);
        orderNumberText = (TextView) view.findViewById(R.id.order_info_number);
        orderTimeText = (TextView) view.findViewById(R.id.order_info_time);
        orderStateText = (TextView) view.findViewById(R.id.order_info_state);
        userNameText = (TextView) view.findViewById(R.id.order_user_name);
        userPhoneText = (TextView) view.findViewById(R.id.order_user_phone);
        userAddressText = (TextView) view.findViewById(R.id.order_user_address);
        productsList = (MyListView) view.findViewById(R.id.order_products);
        initViews();
    }

    /**
     * Any missing key ends the try block early. setAdapter is last, so the product list is
     * attached only when every header field above was found.
     */
    private void initViews() {
        try {
            // totalMoney is a string parsed to double and shown with two decimals. For example,
            // "12.5" becomes "12.50" after the RMB symbol and the label.
            totalPriceText.setText("总金额：" + getResources().getString(R.string.RMB) + df.format(Double.parseDouble(orderData.getString("totalMoney"))));
            orderNumberText.setText("订单号：" + orderData.getString("orderNumber"));
            orderTimeText.setText(orderData.getString("sellTime"));
            orderStateText.setText(orderData.getJSONObject("orderStatusBean").getString("orderStatusName"));
            userNameText.setText(orderData.getString("customerName"));
            userPhoneText.setText(orderData.getString("phone"));
            userAddressText.setText(orderData.getString("shippingaddress"));
            productsList.setAdapter(orderProductAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

    class OrderProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productDatas.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject productData = null;
            try {
                productData = productDatas.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return productData;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles rows through ViewHolder tags. The row's image URL is passed to the image loader
         * unchanged, using the options and listener this fragment inherits.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_order_product, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view.findViewById(R.id.list_product_img);
                viewHolder.productNameText = (TextView) view.findViewById(R.id.list_product_name);
                viewHolder.productAttrText = (TextView) view.findViewById(R.id.list_product_attr);
                viewHolder.productPriceText = (TextView) view.findViewById(R.id.list_product_price);
                viewHolder.productCountText = (TextView) view.findViewById(R.id.list_product_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                JSONObject productData = productDatas.getJSONObject(i);
                JSONArray attrs = productData.getJSONArray("iattributeValueSet");
                StringBuilder attrStringBuilder = new StringBuilder();
                // Builds "name：value" for each attribute and joins them with "/". For example,
                // {Color, Red} and {Size, L} give "Color：Red/Size：L", and an empty set gives "".
                for (int index = 0; index < attrs.length(); index++) {
                    if (index > 0) {
                        attrStringBuilder.append("/");
                    }
                    attrStringBuilder.append(new StringBuilder(attrs.getJSONObject(index).getJSONObject("attriuteBeanMap").getString("name")).append("：").toString());
                    attrStringBuilder.append(attrs.getJSONObject(index).getString("attName"));
                }
                viewHolder.productNameText.setText(productData.getString("productName"));
                viewHolder.productAttrText.setText(attrStringBuilder.toString());
                viewHolder.productPriceText.setText(new StringBuilder(getResources().getString(R.string.RMB)).append(df.format(productData.getDouble("salesPrice"))).toString());
                // Quantity and unit are joined with no space. For example, 2 and "box" show as " ×
                // 2box".
                viewHolder.productCountText.setText(" × " + productData.getString("productQuantity") + productData.getString("productUnit"));

                imageLoader.displayImage(productData.getString("img"), viewHolder.image, options, displayListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            ImageView image;
            TextView productNameText;
            TextView productAttrText;
            TextView productPriceText;
            TextView productCountText;
        }
    }

    /**
     * DeleteDialog is an inner class, so each instance is tied to the OrderDetail that created it.
     * The task it starts reads that screen's orderData.
     */
    class DeleteDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("确定要删除此订单吗？");
            builder.setTitle("删除订单");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AlertDialog closes itself after a button click, so only the negative button
                    // needs an explicit dismiss.
                    new DeleteOrder().execute();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });

            return builder.create();
        }
    }

    class DeleteOrder extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // If the order has no "id", the request is still posted, with an empty parameter list.
            List<NameValuePair> parameters = new ArrayList<>();
            try {
                parameters.add(new BasicNameValuePair("id", orderData.getString("id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return netUtil.post("https://shop.example/api/phoneAppStoreApi/productApi/deleteOrder", parameters);
        }

        @Override
        protected void onPostExecute(String response) {
            hideLoading();
            try {
                JSONObject object = new JSONObject(response);
                // A reply without "state" and a reply whose state is not SUCCESS both show the
                // same failure toast.
                if (object.has("state")) {
                    if (object.getString("state").equalsIgnoreCase("SUCCESS")) {
                        Toast.makeText(getActivity(), "订单已删除", Toast.LENGTH_SHORT).show();
                        // Sets a static flag on Orders, then closes this activity so that screen
                        // comes back.
                        Orders.deleted = true;
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "删除订单失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "删除订单失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** What the fragment manager adds: a public static class, which DeleteDialog is not. */
    public static class Delete extends DeleteDialog {
        /**
         * screen.super() binds the inner DeleteDialog to the given screen, so the delete task uses
         * that screen's order.
         */
        public Delete(OrderDetail screen) {
            screen.super();
        }

        /** What the fragment manager re-creates the dialog with; its order was the old screen's, so it closes. */
        public Delete() {
            this(new OrderDetail());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // The allowing-state-loss variant lets the restored dialog close even when the
                // fragment state has already been saved.
                dismissAllowingStateLoss();
            }
        }
    }

}
