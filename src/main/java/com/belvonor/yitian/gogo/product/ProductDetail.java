/*
 * Shows one product's detail screen. On creation it fetches the product by the id passed in the
 * intent, fills product_datas, brandInfo, imageUrls and the attribute lists, and shows them in
 * text fields and a square image pager. Attribute choices live in two maps keyed by the type's
 * index as a string ("0", "1", ...): selectedAttrs holds the chosen value row, and
 * selectedAttrPositions holds its position in that type's value list. Once every type has a
 * choice, the joined value ids are posted to fetch that variant's name, price, state and stock,
 * which refresh the screen and the open picker dialog. The picker has a grid of values per type, a
 * quantity counter and an add-to-cart button that stores one local cart row unless this product id
 * is already in the cart.
 */
package com.belvonor.yitian.gogo.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentActivity;
import com.belvonor.yitian.gogo.order.ShoppingCar;
import com.belvonor.yitian.gogo.tools.DataManager;
import com.belvonor.yitian.gogo.tools.NetUtil;
import com.belvonor.yitian.gogo.view.MyGridView;
import com.belvonor.yitian.gogo.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail extends ParentActivity {

    /**
     * Image loader settings shared by every pager page. Empty or failed URIs show a placeholder,
     * and images are cached on disk and faded in.
     */
    DisplayImageOptions options;

    String product_id;

    BroadcastReceiver receiver;
    NetUtil netUtil;

    Toolbar toolbar;
    ViewPager images;
    TextView images_number;

    TextView name, brand, place, date, number, state;
    TextView price, store, attrs, saleNameText, originalPriceText;
    LinearLayout choose;

    LinearLayout show_more;

    RelativeLayout choseAttr;

    RelativeLayout last, next;

    /**
     * attrTypes and attrValues are parallel lists: index i of attrValues holds the value rows of
     * the type at index i of attrTypes. Both are filled once by GetProductDetail.getAttrs.
     */
    List<ContentValues> attrTypes;
    List<List<ContentValues>> attrValues;
    /**
     * Maps a type index string to the chosen value's position in attrValues. attrValueAdapter
     * reads it to highlight the selected cell.
     */
    ContentValues selectedAttrPositions;
    ContentValues brandInfo;

    DataManager dataManager;

    DecimalFormat df;

    AttrPicker attrPicker;

    TextView count;
    RelativeLayout countAdd, countDel;
    /**
     * Quantity that goes into the cart row. The picker's footer buttons change it, and it never
     * drops below 1.
     */
    int COUNT = 1;

    /**
     * Static, so every ProductDetail instance reads and writes the same map. init replaces it with
     * an empty one on each creation.
     */
    public static ContentValues product_datas;

    /**
     * Filled with the "_600" variant of each image name. Its size drives the pager count, the
     * "n/total" label and the next-button bound.
     */
    List<String> imageUrls;
    List<Bitmap> imageSrcs;

    /**
     * Chosen value row per type index string. A full selection is detected by comparing its size
     * with attrTypes.size().
     */
    HashMap<String, ContentValues> selectedAttrs;

    Button addCar;

    LinearLayout layout;

    String pmname;
    String states;

    /** Screen whose saved fragments are being re-created during super.onCreate. */
    private static ProductDetail restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment manager re-creates saved fragments inside super.onCreate, so restoring must
        // point at this screen for that call only. That lets Picker's no-argument constructor find
        // an outer instance. The finally block clears it even if super.onCreate throws, so no
        // screen is kept by the static field.
        restoring = this;
        try {
            super.onCreate(savedInstanceState);
        } finally {
            restoring = null;
        }
        setContentView(R.layout.activity_product_detail);
        // init has to run before findViews, because the click listeners use attrPicker and the
        // lists it creates. The detail request starts last, because its result writes into the
        // views that findViews looks up.
        init();
        findViews();
        new GetProductDetail().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_detail, menu);
        return true;
    }

    private void init() {

        // 图片加载设置
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.family_0000_tip)
                .showImageOnFail(R.drawable.family_0000_tip).resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // 获取商品ID
        this.product_id = getIntent().getStringExtra("product_id");

        netUtil = new NetUtil(this.getApplicationContext());

        this.imageSrcs = new ArrayList<Bitmap>();

        this.imageUrls = new ArrayList<String>();

        this.selectedAttrs = new HashMap<String, ContentValues>();

        this.product_datas = new ContentValues();

        this.brandInfo = new ContentValues();

        this.dataManager = new DataManager(this.getApplicationContext());

        this.attrTypes = new ArrayList<ContentValues>();
        this.attrValues = new ArrayList<List<ContentValues>>();
        this.selectedAttrPositions = new ContentValues();

        this.df = new DecimalFormat("0.00");

        // The picker is built as the public static Picker subclass so that the fragment manager
        // can re-create it after a restore. The screen itself always uses this instance.
        this.attrPicker = new Picker(this);

    }

    private void findViews() {
        images = (ViewPager) findViewById(R.id.product_detail_images);
        // Posted so that it runs after layout, when getWidth() is known. Setting height equal to
        // width makes the pager square.
        images.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = images.getLayoutParams();
                params.width = images.getWidth();
                params.height = images.getWidth();
                images.setLayoutParams(params);
            }
        });
        images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Pages are zero-based, so selecting page 0 of 5 images shows "1/5".
                images_number.setText(new StringBuilder(String.valueOf(arg0 + 1)).append("/")
                        .append(imageUrls.size()).toString());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        name = (TextView) findViewById(R.id.product_detail_name);
        price = (TextView) findViewById(R.id.product_detail_price);
        store = (TextView) findViewById(R.id.product_detail_store);
        attrs = (TextView) findViewById(R.id.product_detail_attrs);
        brand = (TextView) findViewById(R.id.product_detail_brand);
        place = (TextView) findViewById(R.id.product_detail_place);
        date = (TextView) findViewById(R.id.product_detail_date);
        number = (TextView) findViewById(R.id.product_detail_number);
        state = (TextView) findViewById(R.id.product_detail_state);
        saleNameText = (TextView) findViewById(R.id.product_detail_sale_name);
        originalPriceText = (TextView) findViewById(R.id.product_detail_price_original);
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        images_number = (TextView) findViewById(R.id.product_detail_images_number);

        show_more = (LinearLayout) findViewById(R.id.product_detail_show_more);
        choose = (LinearLayout) findViewById(R.id.product_detail_choose);
        choseAttr = (RelativeLayout) findViewById(R.id.product_detail_add_car);

        last = (RelativeLayout) findViewById(R.id.product_detail_image_last);
        next = (RelativeLayout) findViewById(R.id.product_detail_image_next);

        last.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int i = images.getCurrentItem();
                // On the first page the click does nothing, so the index never goes below 0.
                if (i != 0) {
                    images.setCurrentItem(i - 1, true);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int i = images.getCurrentItem();
                // On the last page the click does nothing. With no images the bound is -1, and the
                // current item 0 never equals it, so setCurrentItem(1) is asked of an empty pager.
                if (i != (imageUrls.size() - 1)) {
                    images.setCurrentItem(i + 1, true);
                }
            }
        });

        choseAttr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If any type still lacks a choice, every type is reset to its first value, both
                // in positions and, through selectAttr, in selectedAttrs. That also starts a price
                // request. Once a full selection exists, later clicks keep it.
                if (selectedAttrs.size() != attrTypes.size()) {
                    for (int j = 0; j < attrTypes.size(); j++) {
                        selectedAttrPositions.put(new StringBuilder(String.valueOf(j)).toString(), 0);
                    }
                    selectAttr();
                }
                // isAdded guards against showing the same fragment twice on a quick double tap.
                if (!attrPicker.isAdded()) {
                    attrPicker.show(getSupportFragmentManager(), null);
                }
            }
        });

        choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!attrPicker.isAdded()) {
                    attrPicker.show(getSupportFragmentManager(), null);
                }
            }
        });

        show_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDetails();
            }
        });

        toolbar = (Toolbar) findViewById(R.id.product_detail_title);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the cart item is handled. Every item click returns true, so it is treated
                // as consumed.
                switch (item.getItemId()) {
                    case R.id.detail_car:
                        jump(ShoppingCar.class.getName(), "购物车");
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 选择属性
     */
    private void selectAttr() {
        // Selects value 0 of every type. Each type must have at least one value, otherwise get(0)
        // throws.
        for (int i = 0; i < attrTypes.size(); i++) {
            selectedAttrs.put(new StringBuilder(String.valueOf(i)).toString(), attrValues.get(i).get(0));
        }
        showSelectedAttrs();
        showInfoPro();
    }

    /**
     * 添加到购物车
     */
    private void addToCar() {
        // Needs one chosen value per attribute type. With no types at all, both sizes are 0 and
        // the add goes ahead.
        if (selectedAttrs.size() != attrTypes.size()) {
            Toast.makeText(getApplicationContext(), "请选择属性", Toast.LENGTH_SHORT).show();
        } else {
            // The cart is checked by product id only, so a second add with different attributes is
            // refused too.
            if (!dataManager.carHasProduct(product_id)) {
                List<ContentValues> products = new ArrayList<ContentValues>();
                ContentValues product = new ContentValues();
                product.put("product_id", product_id);
                product.put("product_count", COUNT);
                product.put("product_name", product_datas.getAsString("productName"));
                product.put("product_selected", "1");
                product.put("product_price", product_datas.getAsString("price"));
                product.put("product_img", product_datas.getAsString("img"));
                StringBuilder builder = new StringBuilder();
                // Joins the chosen value ids in type order. For example, ids "12" and "7" become
                // "12,7".
                for (int i = 0; i < attrTypes.size(); i++) {
                    if (i == 0) {
                        builder.append(
                                selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString()).getAsString("id"));
                    } else {
                        builder.append("," + selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString())
                                .getAsString("id"));
                    }
                }
                product.put("product_attrid", builder.toString());
                // The attribute label is copied from the main screen's attrs text, which
                // showSelectedAttrs sets, so it matches the ids only after that has run for the
                // current selection.
                product.put("product_attr", attrs.getText().toString());
                products.add(product);
                // Quantity, name, price and image come from product_datas at this moment, which
                // GetPrice may have updated for the chosen variant.
                dataManager.saveDatas(products, "product_in_car");
                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                attrPicker.dismiss();
            } else {
                Toast.makeText(getApplicationContext(), "此商品已添加过,请到购物车查看", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 显示商品详情
     */
    private void showDetails() {
        jump(ProductHtml.class.getName(), "商品详情");
    }

    /**
     * 选中属性
     */
    private void select(int attrTypeIndex, int attrValueIndex) {
        // Records both the position, used for highlighting, and the value row, used for ids and
        // names, under the same type-index key. It then asks for the variant's price.
        this.selectedAttrPositions.put(new StringBuilder(String.valueOf(attrTypeIndex)).toString(), attrValueIndex);
        this.selectedAttrs.put(new StringBuilder(String.valueOf(attrTypeIndex)).toString(),
                attrValues.get(attrTypeIndex).get(attrValueIndex));
        showInfoPro();
    }

    private void showInfoPro() {
        // Runs the price request only once every type has a choice. The ids are joined the same
        // way as in addToCar.
        if (selectedAttrs.size() == attrTypes.size()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < attrTypes.size(); i++) {
                if (i == 0) {
                    builder.append(
                            selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString()).getAsString("id"));
                } else {
                    builder.append("," + selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString())
                            .getAsString("id"));
                }
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("productId", product_id));
            nameValuePairs.add(new BasicNameValuePair("attributeIds", builder.toString()));
            nameValuePairs.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
            new GetPrice().execute(nameValuePairs);
        } else {
            // With a partial selection, a toast names each type that has no choice yet, in type
            // order.
            for (int i = 0; i < attrTypes.size(); i++) {
                if (!selectedAttrs.containsKey(new StringBuilder(String.valueOf(i)).toString())) {
                    Toast.makeText(getApplicationContext(), "请选择" + attrTypes.get(i).getAsString("attributeName"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 显示当前选择的属性
     */
    private void showSelectedAttrs() {
        // Builds a label like "Color:Red / Size:L" from each type's name and its chosen value's
        // attName. Nothing changes until every type has a choice.
        if (selectedAttrs.size() == attrTypes.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < attrTypes.size(); i++) {
                if (i == 0) {
                    stringBuilder
                            .append(new StringBuilder(String.valueOf(attrTypes.get(i).getAsString("attributeName")))
                                    .append(":").toString());
                    stringBuilder.append(
                            selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString()).getAsString("attName"));
                } else {
                    stringBuilder.append(" / " + attrTypes.get(i).getAsString("attributeName") + ":");
                    stringBuilder.append(
                            selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString()).getAsString("attName"));
                }
            }
            attrs.setText(stringBuilder.toString());

        }

    }

    /**
     * Loads the product once: a loading dialog is shown before the request, and removed after
     * parsing, whatever the outcome.
     */
    class GetProductDetail extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("productId", product_id));
            nameValuePairs.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));

            String result = netUtil.post(
                    "https://shop.example/api/phoneAppStoreApi/productApi/findByPhoneProductId",
                    nameValuePairs);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty response, or a failed state or bad JSON further down, turns off the
            // attribute button and the details link. The screen then stays with its layout
            // defaults.
            if (result.equalsIgnoreCase("")) {
                choseAttr.setClickable(false);
                show_more.setClickable(false);
            } else {
                try {
                    JSONObject datas = new JSONObject(result);
                    if (datas.getString("state").equalsIgnoreCase("SUCCESS")) {
                        JSONObject dataMap = datas.getJSONObject("dataMap");
                        JSONArray listatt = dataMap.getJSONArray("listatt");
                        JSONObject bean = dataMap.getJSONObject("bean");

                        // A JSON null makes getString return the text "null". The inner
                        // showDetails checks for that text to hide the original price and sale
                        // lines.
                        product_datas.put("yuanjia", dataMap.getString("yuanjia"));

                        product_datas.put("saleName", dataMap.getString("pmname"));
                        product_datas.put("saleName", dataMap.getString("pmname"));
                        product_datas.put("saleDate", dataMap.getString("date"));

                        // getDatas must run before getAttrs and showDetails, because showDetails
                        // reads product_datas, brandInfo and imageUrls, which getDatas fills.
                        getDatas(bean);
                        getAttrs(listatt);

                        // Resolves to this task's own showDetails, which fills the views. It is
                        // not the outer one that opens the HTML details screen.
                        showDetails();
                    } else {
                        Toast.makeText(getApplicationContext(), datas.getString("message"), Toast.LENGTH_LONG).show();
                        choseAttr.setClickable(false);
                        show_more.setClickable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_LONG).show();
                    choseAttr.setClickable(false);
                    show_more.setClickable(false);
                }
            }
            removeDialog(DIALOG_LOADING);
        }

        /**
         * 获取商品属性
         */
        private void getAttrs(JSONArray attrArray) {
            // A JSONException inside one type stops reading that type, but its partly filled row
            // and value list are still added. This keeps attrTypes and attrValues aligned by
            // index.
            for (int i = 0; i < attrArray.length(); i++) {
                ContentValues attr = new ContentValues();
                List<ContentValues> attrValue = new ArrayList<ContentValues>();
                try {
                    attr.put("id", attrArray.getJSONObject(i).getString("id"));
                    attr.put("attributeName", attrArray.getJSONObject(i).getString("attributeName"));
                    attr.put("sort", attrArray.getJSONObject(i).getString("sort"));
                    JSONArray attributeValueSet = attrArray.getJSONObject(i).getJSONArray("attributeValueSet");
                    for (int j = 0; j < attributeValueSet.length(); j++) {
                        ContentValues sets = new ContentValues();
                        sets.put("id", attributeValueSet.getJSONObject(j).getString("id"));
                        sets.put("sort", attributeValueSet.getJSONObject(j).getString("sort"));
                        sets.put("attName", attributeValueSet.getJSONObject(j).getString("attName"));
                        attrValue.add(sets);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attrTypes.add(attr);
                attrValues.add(attrValue);
            }
        }

        /**
         * 获取基本信息
         */
        private void getDatas(JSONObject json) {
            // Fields are read in order, and the first missing key ends the block. Fields already
            // read stay set, and later ones, including images and brand, are skipped.
            try {
                product_datas.put("id", json.getString("id"));
                product_datas.put("number", json.getString("number"));
                product_datas.put("huohao", json.getString("huohao"));
                product_datas.put("productName", json.getString("productName"));
                product_datas.put("unit", json.getString("unit"));
                product_datas.put("place", json.getString("place"));
                product_datas.put("price", json.getString("price"));
                product_datas.put("productNum", json.getString("productNum"));
                product_datas.put("img", json.getString("img"));
                product_datas.put("details", json.getString("details"));
                product_datas.put("adddate", json.getString("adddate"));
                product_datas.put("updateTime", json.getString("updateTime"));
                product_datas.put("state", json.getString("state"));
                product_datas.put("beizhuName", json.getString("beizhuName"));

                JSONArray imgs = json.getJSONArray("imgs");
                for (int i = 0; i < imgs.length(); i++) {
                    String imgUrl = imgs.getJSONObject(i).getString("imgName");
                    // The extension is taken from the last dot, so "a/b.jpg" gives ".jpg" and the
                    // stored URL becomes "a/b_600.jpg"; a name with no dot is stored as it is.
                    if (imgUrl.lastIndexOf(".") >= 0) {
                        String format = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
                        StringBuilder imgBuilder = new StringBuilder(imgUrl);
                        imgUrl = imgBuilder.replace(imgUrl.lastIndexOf("."), imgUrl.length(), "_600" + format)
                                .toString();
                    }
                    imageUrls.add(imgUrl);
                }

                brandInfo.put("id", json.getJSONObject("brandBean").getString("id"));
                brandInfo.put("brandName", json.getJSONObject("brandBean").getString("brandName"));
                brandInfo.put("brevityCode", json.getJSONObject("brandBean").getString("brevityCode"));
                brandInfo.put("classValueSet", json.getJSONObject("brandBean").getString("classValueSet"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the stored fields, the original price and sale period when present, and the
         * selected attributes. It then attaches a fresh image adapter starting at page 1.
         */
        private void showDetails() {
            name.setText(product_datas.getAsString("productName"));
            price.setText(new StringBuilder(
                    String.valueOf(getResources().getString(R.string.RMB)))
                    .append(df.format(Double.parseDouble(product_datas.getAsString("price")))).toString());
            store.setText(
                    new StringBuilder(String.valueOf(product_datas.getAsString("productNum")))
                            .append(product_datas.getAsString("unit")).toString());
            brand.setText(brandInfo.getAsString("brandName"));
            place.setText(product_datas.getAsString("place"));
            date.setText(product_datas.getAsString("adddate"));
            number.setText(product_datas.getAsString("number"));
            // Trimmed so that spaces around the state text do not show up on screen.
            state.setText(product_datas.getAsString("state").trim());
            if (!product_datas.getAsString("yuanjia").equalsIgnoreCase("null")) {
                originalPriceText.setText("原价:" + getResources().getString(R.string.RMB)
                        + df.format(Double.parseDouble(product_datas.getAsString("yuanjia"))));
                // The sale date is split at its first "~". For example, "A~B" gives "A" as the
                // start time and "B" as the end time.
                String date = product_datas.getAsString("saleDate");
                saleNameText.setText(new StringBuilder(String.valueOf(product_datas.getAsString("saleName")))
                        .append("\n开始时间:").append(date.substring(0, date.indexOf("~"))).append("\n结束时间:")
                        .append(date.substring(date.indexOf("~") + 1)).toString());
            } else {
                originalPriceText.setVisibility(View.GONE);
                saleNameText.setVisibility(View.GONE);
            }
            showSelectedAttrs();
            // A new adapter is set only here, after imageUrls is filled, so the pager never counts
            // a half-filled list.
            images.setAdapter(new ImageAdapter());
            images.setCurrentItem(0);
            images_number.setText("1/" + imageUrls.size());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is swallowed, so it never opens the options menu. The toolbar menu
        // still works.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pager over imageUrls. Each page is an inflated layout with an image and a spinner, and it is
     * removed from the container when destroyed.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the page view is added to the container by hand
            // below.
            View imageLayout = inflater.inflate(R.layout.adapter_viewpager, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.view_pager_img);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.view_pager_loading);

            // The spinner is visible while a load runs and hidden on success or failure. A failure
            // also shows a toast with the reason type.
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }
                    });

            // The page view is itself the key object returned to the pager, which is why
            // isViewFromObject compares the view with that object.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager stores no state for this adapter, so restoreState has
            // nothing to read.
            return null;
        }
    }

    /**
     * 显示跟新之后的属性和价格
     */
    class GetPrice extends AsyncTask<List<NameValuePair>, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_LOADING);
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            // params[0] is the list built in showInfoPro: productId, the comma-joined attributeIds
            // and jmdId.
            return netUtil.post("https://shop.example/api/phoneAppStoreApi/productApi/findPhoneSelectedAttPro",
                    params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject info = new JSONObject(result);
                if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
                    JSONObject data = info.getJSONObject("dataMap");
                    product_datas.put("productName", data.getString("pname"));
                    product_datas.put("price", data.getString("price"));
                    // The response key for the state is "sata". The other three fields use
                    // "pname", "price" and "num".
                    product_datas.put("state", data.getString("sata"));
                    product_datas.put("productNum", data.getString("num"));

                    store.setText(
                            new StringBuilder(String.valueOf(product_datas.getAsString("productNum")))
                                    .append(product_datas.getAsString("unit")).toString());
                    name.setText(product_datas.getAsString("productName"));
                    price.setText(new StringBuilder(String.valueOf(getString(R.string.RMB)))
                            .append(df.format(Double.parseDouble(product_datas.getAsString("price")))).toString());
                    state.setText(product_datas.getAsString("state").trim());

                    if (attrPicker.isAdded()) {
                        attrPicker.showViewData();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), info.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A parse failure is only logged. The loading dialog is still removed on the next
                // line.
                e.printStackTrace();
            }
            removeDialog(DIALOG_LOADING);
        }
    }

    /**
     * 选择属性窗口
     */
    class AttrPicker extends DialogFragment {

        View footer, title;
        MyListView attrList;
        attrAdapter adapter;
        TextView nameText, priceText, attrText;
        Button addButton;
        ImageView close;

        LayoutInflater inflater;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // STYLE_NO_TITLE removes the dialog's title bar, and the theme argument 0 keeps the
            // default theme.
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            adapter = new attrAdapter();
        }

        @Override
        public View onCreateView(android.view.LayoutInflater inflater,
                                 @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
            this.inflater = inflater;
            // Inflated with no parent, so the root view's layout params are not applied from a
            // container.
            View view = inflater.inflate(R.layout.dialog_attr_picker, null);
            findViews(view);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Every time the dialog becomes visible, its name, price, label and list are refreshed
            // from the current screen state.
            showViewData();
        }

        /**
         * 绑定View
         */
        @SuppressLint("InflateParams")
        private void findViews(View view) {
            footer = inflater.inflate(R.layout.list_select_attr_footer, null);
            count = (TextView) footer.findViewById(R.id.count);
            // The counter starts from COUNT, so a quantity set earlier is kept when the dialog is
            // shown again.
            count.setText(new StringBuilder(String.valueOf(COUNT)).toString());
            countAdd = (RelativeLayout) footer.findViewById(R.id.add);
            countAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    COUNT++;
                    count.setText(new StringBuilder(String.valueOf(COUNT)).toString());
                }
            });
            countDel = (RelativeLayout) footer.findViewById(R.id.delete);
            countDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button stops at 1, so the cart quantity is never zero or negative.
                    if (COUNT > 1) {
                        COUNT--;
                        count.setText(new StringBuilder(String.valueOf(COUNT)).toString());
                    }
                }
            });

            nameText = (TextView) view.findViewById(R.id.product_detail_seted_name);
            attrText = (TextView) view.findViewById(R.id.product_detail_seted_attr);
            priceText = (TextView) view.findViewById(R.id.product_detail_seted_price);
            attrList = (MyListView) view.findViewById(R.id.product_detail_set_attr);
            addButton = (Button) view.findViewById(R.id.product_detail_set_add_car);
            close = (ImageView) view.findViewById(R.id.attr_picker_close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addToCar();
                }
            });

            // The footer is added before the first setAdapter, which older ListView versions
            // require for footers to appear.
            attrList.addFooterView(footer);
            attrList.setAdapter(adapter);

        }

        public void showViewData() {
            adapter.notifyDataSetChanged();
            nameText.setText(product_datas.getAsString("productName"));
            // Reads the price from product_datas, so after GetPrice it shows the chosen variant's
            // price.
            priceText.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.RMB))).append(
                    df.format(Double.parseDouble(product_datas.getAsString("price")))).toString());
            // Calls this dialog's own showSelectedAttrs, which sets attrText. It is not the
            // screen's method of the same name.
            showSelectedAttrs();
            // A new adapter is set so that every type row and its value grid are inflated again
            // with the current highlights.
            attrList.setAdapter(new attrAdapter());
        }

        /**
         * 显示当前选择的属性
         */
        private void showSelectedAttrs() {
            if (selectedAttrs.size() == attrTypes.size()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < attrTypes.size(); i++) {
                    if (i == 0) {
                        stringBuilder.append(new StringBuilder(String.valueOf(attrTypes.get(i)
                                .getAsString("attributeName"))).append(":").toString());
                        stringBuilder.append(selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString())
                                .getAsString("attName"));
                    } else {
                        stringBuilder.append(" / " + attrTypes.get(i).getAsString("attributeName") + ":");
                        stringBuilder.append(selectedAttrs.get(new StringBuilder(String.valueOf(i)).toString())
                                .getAsString("attName"));
                    }
                }
                // Appends state, remaining stock and unit to the attribute label. For example,
                // "Color:Red    In stock  剩余12件".
                attrText.setText(new StringBuilder(String.valueOf(stringBuilder.toString())).append("    ")
                        .append(product_datas.getAsString("state").trim()).append("  剩余")
                        .append(product_datas.getAsString("productNum"))
                        .append(product_datas.getAsString("unit")).toString());
            }
        }
    }

    /**
     * One row per attribute type, each holding a grid of that type's values. Rows are inflated
     * fresh on every call and never reuse convertView.
     */
    class attrAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public attrAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return attrTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return attrTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_select_attr, null);
            TextView attrName = (TextView) view.findViewById(R.id.list_select_attr_attrtype);
            attrName.setText(attrTypes.get(position).getAsString("attributeName"));
            MyGridView attrValues = (MyGridView) view.findViewById(R.id.list_select_attr_attrvalues);
            final attrValueAdapter adapter = new attrValueAdapter(position);
            attrValues.setAdapter(adapter);
            attrValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int valuePosition, long id) {
                    // select updates both maps and starts a price request. The grid is redrawn to
                    // move the highlight, and the screen's attrs label is rebuilt through the
                    // outer showSelectedAttrs.
                    select(position, valuePosition);
                    adapter.notifyDataSetChanged();
                    showSelectedAttrs();
                }
            });
            return view;
        }

    }

    /**
     * Grid adapter for the values of one attribute type. id is that type's index in attrTypes and
     * attrValues.
     */
    class attrValueAdapter extends BaseAdapter {

        List<ContentValues> values;
        LayoutInflater inflater;
        int id;

        public attrValueAdapter(int id) {
            inflater = LayoutInflater.from(getApplicationContext());
            this.id = id;
            // Holds the type's value list itself, so it shows later changes to that list without a
            // new adapter.
            this.values = attrValues.get(id);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_select_attr_value, null);
            TextView value = (TextView) view.findViewById(R.id.list_select_attr_value_value);
            value.setText(values.get(position).getAsString("attName"));
            LinearLayout back = (LinearLayout) view.findViewById(R.id.list_select_attr_value_back);
            // Highlights a cell only when this type has a stored position equal to the cell's
            // position. Other cells keep the layout's own background, since views are never
            // reused.
            if (selectedAttrPositions.containsKey(new StringBuilder(String.valueOf(id)).toString())
                    && position == selectedAttrPositions
                    .getAsInteger(new StringBuilder(String.valueOf(id)).toString())) {
                back.setBackgroundResource(R.color.blue);
            }
            return view;
        }

    }

    /** What the fragment manager adds: a public static class, which AttrPicker is not. */
    public static class Picker extends AttrPicker {
        public Picker(ProductDetail screen) {
            screen.super();
        }

        /** What the fragment manager re-creates the dialog with; the screen has a picker of its own, so it closes. */
        public Picker() {
            // With no argument, the outer instance is taken from restoring, which is set only
            // while ProductDetail's super.onCreate runs.
            this(restoring);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null saved state means this is a restored copy, and the new screen already
            // made its own picker in init. So the copy dismisses itself, allowing state loss
            // because this happens during creation.
            if (savedInstanceState != null) {
                dismissAllowingStateLoss();
            }
        }
    }

}
