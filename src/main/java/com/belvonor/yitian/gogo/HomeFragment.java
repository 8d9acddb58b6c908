/*
 * Builds the home screen: an ad carousel of bundled images, a carousel of promotion classes, a
 * grid of fixed shortcut entries, brand and class grids, and a paged product list, all inside a
 * pull-to-refresh scroll view. init runs in onCreate and builds the URLs, lists, adapters and a
 * timer thread. findViews runs in onCreateView; it binds views, attaches adapters and listeners,
 * and calls loadCache. loadCache fills the promotion, brand and class sections from cached JSON
 * and then calls getNewData, which resets paging, starts GetProduct and queues three Volley
 * requests whose replies overwrite both the cache and the shown lists. Every six seconds the timer
 * thread posts message 1001 to handler, which moves both carousels one step.
 */
package com.belvonor.yitian.gogo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.product.ProductByBrand;
import com.belvonor.yitian.gogo.product.ProductByClass;
import com.belvonor.yitian.gogo.product.ProductDetail;
import com.belvonor.yitian.gogo.product.ProductSales;
import com.belvonor.yitian.gogo.product.Search;
import com.belvonor.yitian.gogo.view.MyGridView;
import com.belvonor.yitian.gogo.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends ParentFragment {

    /**
     * Bundled ad drawables. The array length is both the page count of AdsAdapter and the wrap
     * point used in handler, so adding an image here extends the carousel with no other change.
     */
    int[] adsImage = {R.drawable.ads1, R.drawable.ads2, R.drawable.ads3};
    /**
     * Set once by initUrls. urlBrand, urlClass and urlActivity also serve as keys into
     * cachePreferences, so changing a URL or its query values makes earlier cache entries
     * unreachable.
     */
    String urlBrand, urlClass, urlActivity, urlProduct;

    ImageView menuButton, searchButton;

    MyListView productList;
    MyGridView entranceList, brandList, classList;
    ViewPager adsPager, activityPager;
    LinearLayout brandLayout, classLayout;

    PullToRefreshScrollView pullToRefreshScrollView;

    LayoutInflater inflater;
    ProductListAdapter productListAdapter;
    BrandAdapter brandAdapter;
    ClassAdapter classAdapter;
    SaleAdapter saleAdapter;
    AdsAdapter adsAdapter;
    EntranceAdapter entranceAdapter;

    /**
     * One ContentValues per product row, with keys id, number, productName, price, productNum,
     * img, state and beizhuName. GetProduct appends rows and getNewData clears them, and
     * ProductListAdapter reads this list directly.
     */
    List<ContentValues> productDatas;
    List<HomeBrandModel> homeBrandModels;
    List<HomeClassModel> homeClassModels;
    List<SaleClassModel> saleClassModels;
    /**
     * Fixed shortcut entries with keys icon, lable, class and type. initEntrance fills it once.
     */
    List<ContentValues> entranceValues;

    /**
     * Set to the tapped promotion just before jumping to ProductSales. The jump call carries only
     * a class name and a title, so the model itself is left in this static field and holds the
     * last tapped item across fragment instances.
     */
    public static SaleClassModel saleClassModel;

    /**
     * Started in init and interrupted in onDestroy.
     */
    private Thread scrollThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init creates the lists and adapters that findViews attaches later, so it has to run
        // here, before onCreateView.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces the inflater set in init with the one passed in. All four list adapters and
        // both pager adapters inflate through this field.
        this.inflater = inflater;
        // With a null parent, the layout params declared on the root of fragment_home are not
        // applied to the returned view.
        View view = inflater.inflate(R.layout.fragment_home, null);
        // findViews also attaches the adapters and calls loadCache, so cached data appears as soon
        // as the views exist.
        findViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // The interrupt ends the thread's sleep with InterruptedException, and run then returns.
        // removeMessages drops any 1001 message that is still queued.
        scrollThread.interrupt();
        handler.removeMessages(1001);
        super.onDestroy();
    }

    // Advances the ads pager forward and the activity pager backward, wrapping around at the ends
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1001 is handled. Example with three ad images: the ads pager goes 0, 1, 2,
            // 0. With four promotions the activity pager goes 0, 3, 2, 1, 0.
            if (msg.what == 1001) {
                if (adsPager.getCurrentItem() < adsImage.length - 1) {
                    adsPager.setCurrentItem(adsPager.getCurrentItem() + 1, true);
                } else {
                    adsPager.setCurrentItem(0, true);
                }
                if (activityPager.getCurrentItem() > 0) {
                    activityPager.setCurrentItem(activityPager.getCurrentItem() - 1, true);
                } else {
                    activityPager.setCurrentItem(saleClassModels.size() - 1, true);
                }
            }
        }
    };

    /**
     * Reads jmdNo and jmdId from storeInfo, using empty strings when they are absent, and creatUrl
     * appends them as query parameters to the activity and product endpoints. The brand and class
     * URLs take no parameters. Because this runs once in onCreate, a store change made later does
     * not reach these URLs.
     */
    private void initUrls() {
        List<NameValuePair> saleClassParams = new ArrayList<>();
        saleClassParams.add(new BasicNameValuePair("strno", storeInfo.getString("jmdNo", "")));
        saleClassParams.add(new BasicNameValuePair("flag", "1"));
        List<NameValuePair> productParams = new ArrayList<>();
        // pagenum is fixed at 1 here, so urlProduct stands for the first page only. GetProduct
        // posts to the same endpoint with its own parameters instead of using this URL.
        productParams.add(new BasicNameValuePair("pagenum", "1"));
        productParams.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
        productParams.add(new BasicNameValuePair("pagesize", pagesize + ""));

        urlBrand = "https://shop.example/api/MobileArea/MobileManager/brand/MobileAreaBrandInit";
        urlClass = "https://shop.example/api/MobileArea/MobileManager/class/MobileAreaClassInit";
        urlActivity = creatUrl("https://shop.example/api/phone/findAllPromoclass", saleClassParams);
        urlProduct = creatUrl("https://shop.example/api/phoneAppStoreApi/productApi/findByProductItem", productParams);
    }

    private void init() {
        initUrls();
        // A context-based inflater, so getActivity must be non-null when this runs. onCreateView
        // later replaces it.
        inflater = LayoutInflater.from(getActivity());
        productDatas = new ArrayList<>();
        homeBrandModels = new ArrayList<>();
        homeClassModels = new ArrayList<>();
        saleClassModels = new ArrayList<>();
        productListAdapter = new ProductListAdapter();
        brandAdapter = new BrandAdapter();
        classAdapter = new ClassAdapter();
        saleAdapter = new SaleAdapter();
        adsAdapter = new AdsAdapter();

        // Triggers the pager auto-scroll every six seconds
        scrollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop posts a message every six seconds until the thread is interrupted in
                // onDestroy.
                while (true) {
                    try {
                        // The sleep comes before the send, so the first auto-scroll happens six
                        // seconds after onCreate.
                        Thread.sleep(6000);
                        // The handler was created while the fragment was being constructed and
                        // uses that thread's looper, so the pager changes in handleMessage run
                        // there and not on this worker thread.
                        handler.sendEmptyMessage(1001);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // This return is the only way out of the loop.
                        return;
                    }
                }
            }
        });
        scrollThread.start();

        entranceValues = new ArrayList<>();
        entranceAdapter = new EntranceAdapter();
        // The entries are filled before initViews gives the grid its adapter.
        initEntrance();
    }

    private void findViews(View view) {
        adsPager = (ViewPager) view.findViewById(R.id.home_ads);
        activityPager = (ViewPager) view.findViewById(R.id.home_activity);
        entranceList = (MyGridView) view.findViewById(R.id.home_entrance);
        brandList = (MyGridView) view.findViewById(R.id.home_brand);
        classList = (MyGridView) view.findViewById(R.id.home_class);
        brandLayout = (LinearLayout) view.findViewById(R.id.home_brand_page);
        classLayout = (LinearLayout) view.findViewById(R.id.home_class_page);
        productList = (MyListView) view.findViewById(R.id.home_product);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.home_scroll);
        menuButton = (ImageView) view.findViewById(R.id.home_menu);
        searchButton = (ImageView) view.findViewById(R.id.home_search);
        // initViews uses every view found above, so it must come after all of these lookups.
        initViews();
    }

    private void initEntrance() {
        // For type 1 entries, the third argument is passed as class_id to ProductByClass. The type
        // 3 entries carry an empty value and only show a toast when tapped.
        addEntrance(R.drawable.home_icon_dianshi, "电视", "8", 1);
        addEntrance(R.drawable.home_icon_kongtiao, "空调", "7", 1);
        addEntrance(R.drawable.home_icon_bingxaing, "冰箱", "10", 1);
        addEntrance(R.drawable.home_icon_fushi, "服饰", "361", 1);
        addEntrance(R.drawable.home_min_hf, "充话费", "", 3);
        addEntrance(R.drawable.home_icon_jipiao, "机票", "", 3);
        addEntrance(R.drawable.home_icon_jiudian, "酒店", "", 3);
        entranceAdapter.notifyDataSetChanged();
    }

    /**
     * The type stored here selects the click branch in initViews, and the class value is used as
     * an id or a screen name depending on that type.
     */
    private void addEntrance(int icon, String lable, String fragmentName, int type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("icon", icon);
        contentValues.put("lable", lable);
        contentValues.put("class", fragmentName);
        contentValues.put("type", type);
        entranceValues.add(contentValues);
    }

    private void initViews() {
        // loadCache fills the lists before the adapters below are attached. Its notify calls have
        // no view to update yet, and each widget reads the filled list when setAdapter runs. It
        // also starts the network refresh.
        loadCache();

        entranceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens ProductByClass with the entry's class id and label. Type 2 passes
                // the class value to jump as a screen name. Any other type, such as 3, shows a
                // toast.
                switch (entranceValues.get(position).getAsInteger("type")) {
                    case 1:
                        Intent intent = new Intent(getActivity(), ProductByClass.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", entranceValues.get(position).getAsString("class"));
                        bundle.putString("class_name", entranceValues.get(position).getAsString("lable"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2:
                        jump(entranceValues.get(position).getAsString("class"), entranceValues.get(position).getAsString("lable"));
                        break;
                    default:
                        Toast.makeText(getActivity(), "暂未开通，敬请期待！", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes homeBrandModels directly, which matches BrandAdapter
                // showing one cell per model in list order.
                Intent intent = new Intent(getActivity(), ProductByBrand.class);
                Bundle bundle = new Bundle();
                bundle.putString("brandId", homeBrandModels.get(position).getBrandId());
                bundle.putString("brandName", homeBrandModels.get(position).getBrandName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the brand grid, with the position mapped into homeClassModels.
                Intent intent = new Intent(getActivity(), ProductByClass.class);
                Bundle bundle = new Bundle();
                bundle.putString("class_id", homeClassModels.get(position).getClassId());
                bundle.putString("class_name", homeClassModels.get(position).getClassName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // BOTH enables pulling down and pulling up, and OnRefreshListener2 gives each direction
        // its own callback.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down is a full reload. The indicator is cleared by onRefreshComplete in
                // the class request callbacks and in GetProduct.
                getNewData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling up loads the next page, because onPreExecute raises pagenum before the
                // request is built.
                new GetProduct().execute();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(Search.class.getName(), "商品搜索");
            }
        });

        // Both carousels span the screen width at a 3:1 ratio. For example, a 1080 pixel wide
        // screen gives 1080 by 360.
        LinearLayout.LayoutParams activityParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 3);
        FrameLayout.LayoutParams adsParams = new FrameLayout.LayoutParams(screenWidth, screenWidth / 3);
        adsPager.setLayoutParams(adsParams);
        activityPager.setLayoutParams(activityParams);
        entranceList.setAdapter(entranceAdapter);
        brandList.setAdapter(brandAdapter);
        classList.setAdapter(classAdapter);
        adsPager.setAdapter(adsAdapter);
        activityPager.setAdapter(saleAdapter);
        productList.setAdapter(productListAdapter);
    }

    /**
     * Each section follows the same rule. A missing key, an empty array or a parse error hides it.
     * Otherwise its list is replaced and its adapter notified. The cached values are the dataList
     * arrays that getNewData stored.
     */
    private void loadCache() {
        try {
            if (cachePreferences.contains(urlActivity)) {
                // The "[]" default is not reached, because contains was checked just above.
                JSONArray dataArray = new JSONArray(cachePreferences.getString(urlActivity, "[]"));
                if (dataArray.length() > 0) {
                    activityPager.setVisibility(View.VISIBLE);
                    saleClassModels.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        saleClassModels.add(new SaleClassModel(dataArray.getJSONObject(i)));
                    }
                    saleAdapter.notifyDataSetChanged();
                } else {
                    activityPager.setVisibility(View.GONE);
                }
            } else {
                activityPager.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Any JSON error hides the section, even when some items were already added to the
            // list.
            activityPager.setVisibility(View.GONE);
            e.printStackTrace();
        }
        try {
            if (cachePreferences.contains(urlBrand)) {
                JSONArray dataArray = new JSONArray(cachePreferences.getString(urlBrand, "[]"));
                if (dataArray.length() > 0) {
                    brandLayout.setVisibility(View.VISIBLE);
                    homeBrandModels.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        homeBrandModels.add(new HomeBrandModel(dataArray.getJSONObject(i)));
                    }
                    brandAdapter.notifyDataSetChanged();
                } else {
                    brandLayout.setVisibility(View.GONE);
                }
            } else {
                brandLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            brandLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
        try {
            if (cachePreferences.contains(urlClass)) {
                JSONArray dataArray = new JSONArray(cachePreferences.getString(urlClass, "[]"));
                if (dataArray.length() > 0) {
                    classLayout.setVisibility(View.VISIBLE);
                    homeClassModels.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        homeClassModels.add(new HomeClassModel(dataArray.getJSONObject(i)));
                    }
                    classAdapter.notifyDataSetChanged();
                } else {
                    classLayout.setVisibility(View.GONE);
                }
            } else {
                classLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            classLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // Called after the cache is read, so network replies overwrite what the cache showed.
        getNewData();
    }

    private void getNewData() {
        // Starting from 0 means GetProduct's onPreExecute raises pagenum to 1, so the reload
        // begins at page 1.
        pagenum = 0;
        productDatas.clear();
        // The product list shows empty from this point until the first page arrives.
        productListAdapter.notifyDataSetChanged();
        new GetProduct().execute();

        // All three requests POST a null body to their URL and handle replies the same way. When
        // state equals SUCCESS, ignoring case, dataList is cached under the URL and shown;
        // otherwise the section is hidden. An empty array is still cached, so the next loadCache
        // hides that section too.
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.POST, urlActivity, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.toString().length() > 0) {
                    try {
                        // getString throws JSONException when state is missing, and the catch
                        // below then hides the pager.
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataArray = response.getJSONArray("dataList");
                            // The raw array is cached before it is parsed, so an array that fails
                            // to parse here also fails in loadCache and hides the pager there.
                            cachePreferences.edit().putString(urlActivity, dataArray.toString()).commit();
                            if (dataArray.length() > 0) {
                                activityPager.setVisibility(View.VISIBLE);
                                saleClassModels.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    saleClassModels.add(new SaleClassModel(dataArray.getJSONObject(i)));
                                }
                                saleAdapter.notifyDataSetChanged();
                            } else {
                                activityPager.setVisibility(View.GONE);
                            }
                        } else {
                            activityPager.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        activityPager.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    activityPager.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityPager.setVisibility(View.GONE);
            }
        });
        JsonObjectRequest brandRequest = new JsonObjectRequest(Request.Method.POST, urlBrand, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.toString().length() > 0) {
                    try {
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataArray = response.getJSONArray("dataList");
                            cachePreferences.edit().putString(urlBrand, dataArray.toString()).commit();
                            if (dataArray.length() > 0) {
                                brandLayout.setVisibility(View.VISIBLE);
                                homeBrandModels.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    homeBrandModels.add(new HomeBrandModel(dataArray.getJSONObject(i)));
                                }
                                brandAdapter.notifyDataSetChanged();
                            } else {
                                brandLayout.setVisibility(View.GONE);
                            }
                        } else {
                            brandLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        brandLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    brandLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                brandLayout.setVisibility(View.GONE);
            }
        });
        JsonObjectRequest classRequest = new JsonObjectRequest(Request.Method.POST, urlClass, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Of the three Volley requests, only this one ends the pull indicator, on both
                // success and error. GetProduct also ends it, so the indicator stops when the
                // first of the two finishes.
                pullToRefreshScrollView.onRefreshComplete();
                if (response.toString().length() > 0) {
                    try {
                        if (response.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataArray = response.getJSONArray("dataList");
                            cachePreferences.edit().putString(urlClass, dataArray.toString()).commit();
                            if (dataArray.length() > 0) {
                                classLayout.setVisibility(View.VISIBLE);
                                homeClassModels.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    homeClassModels.add(new HomeClassModel(dataArray.getJSONObject(i)));
                                }
                                classAdapter.notifyDataSetChanged();
                            } else {
                                classLayout.setVisibility(View.GONE);
                            }
                        } else {
                            classLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        classLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    classLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshScrollView.onRefreshComplete();
                classLayout.setVisibility(View.GONE);
            }
        });
        // Volley delivers these replies asynchronously and in no fixed order. Each callback
        // touches only its own section and list.
        requestQueue.add(activityRequest);
        requestQueue.add(brandRequest);
        requestQueue.add(classRequest);
    }

    /**
     * Shortcut grid cells are square at a quarter of the screen width; a 1080 pixel screen gives
     * 270 by 270.
     */
    class EntranceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entranceValues.size();
        }

        @Override
        public Object getItem(int position) {
            return entranceValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered, and the holder stored in
            // its tag saves the findViewById lookups on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_home_class_brand, null);
                viewHolder.entranceIconImage = (ImageView) convertView.findViewById(R.id.list_class_brand_image);
                viewHolder.entranceLableText = (TextView) convertView.findViewById(R.id.list_class_brand_name);
                // The cell is inflated with a null parent, so its size comes only from these
                // params.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth / 4, screenWidth / 4);
                convertView.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.entranceIconImage.setImageResource(entranceValues.get(position).getAsInteger("icon"));
            viewHolder.entranceLableText.setText(entranceValues.get(position).getAsString("lable"));
            return convertView;
        }

        class ViewHolder {
            ImageView entranceIconImage;
            TextView entranceLableText;
        }
    }

    /**
     * Pages show the bundled drawables by index into adsImage. Tapping a page only shows a toast.
     */
    class AdsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return adsImage.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the page view itself, as returned by
            // instantiateItem.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.adapter_viewpager, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.view_pager_img);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.view_pager_loading);
            // The images are local resources set synchronously, so the loading spinner is hidden
            // at once.
            spinner.setVisibility(View.GONE);
            imageView.setImageResource(adsImage[position]);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "暂未开通，敬请期待！", Toast.LENGTH_SHORT).show();
                }
            });
            // The view is added to the container, and the same view is returned as the key that
            // destroyItem later removes.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no adapter state across ViewPager save and restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    class SaleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero promotions means zero pages. loadCache and the activity callback then also hide
            // the pager.
            return saleClassModels.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged,
            // so pages follow a replaced saleClassModels list instead of keeping stale views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int index) {
            View imageLayout = inflater.inflate(R.layout.adapter_viewpager, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.view_pager_img);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.view_pager_loading);
            // The promotion image loads asynchronously. The spinner shows while it loads and hides
            // on success or failure.
            ImageLoader.getInstance().displayImage(saleClassModels.get(index).getSaleClassImage(), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps the failure type to a short English message shown in a toast.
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
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored in the static field before jump runs, so it is already set when the
                    // new screen opens.
                    saleClassModel = saleClassModels.get(index);
                    jump(ProductSales.class.getName(), saleClassModels.get(index).getSaleClassName());
                }
            });
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Brand cells are square at one third of the screen width; a 1080 pixel screen gives 360 by
     * 360.
     */
    class BrandAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return homeBrandModels.size();
        }

        @Override
        public Object getItem(int position) {
            return homeBrandModels.get(position);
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
                convertView = inflater.inflate(R.layout.list_home_class_brand, null);
                viewHolder.brandLogoImage = (ImageView) convertView.findViewById(R.id.list_class_brand_image);
                viewHolder.brandNameText = (TextView) convertView.findViewById(R.id.list_class_brand_name);
                AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
                convertView.setLayoutParams(absListViewParams);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Name and logo are rebound on every call, so a recycled cell shows the model at its
            // new position.
            HomeBrandModel homeBrandModel = homeBrandModels.get(position);
            viewHolder.brandNameText.setText(homeBrandModel.getBrandName());
            imageLoader.displayImage(homeBrandModel.getBrandLogo(), viewHolder.brandLogoImage, options, displayListener);

            return convertView;
        }

        class ViewHolder {
            ImageView brandLogoImage;
            TextView brandNameText;
        }
    }

    /**
     * Same layout and sizing as BrandAdapter, reading homeClassModels.
     */
    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return homeClassModels.size();
        }

        @Override
        public Object getItem(int position) {
            return homeClassModels.get(position);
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
                convertView = inflater.inflate(R.layout.list_home_class_brand, null);
                viewHolder.classLogoImage = (ImageView) convertView.findViewById(R.id.list_class_brand_image);
                viewHolder.classNameText = (TextView) convertView.findViewById(R.id.list_class_brand_name);
                AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
                convertView.setLayoutParams(absListViewParams);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The class name and logo are rebound on every call, as with brands.
            HomeClassModel homeClassModel = homeClassModels.get(position);
            viewHolder.classNameText.setText(homeClassModel.getClassName());
            imageLoader.displayImage(homeClassModel.getClassLogo(), viewHolder.classLogoImage, options, displayListener);

            return convertView;
        }

        class ViewHolder {
            ImageView classLogoImage;
            TextView classNameText;
        }
    }

    /**
     * onPreExecute raises pagenum on the UI thread, and doInBackground reads it on a worker thread
     * to build the request. onPostExecute appends rows and rolls pagenum back when the page was
     * not loaded, so the next pull-up asks for the same page again.
     */
    class GetProduct extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pagenum++;
        }

        @Override
        protected String doInBackground(Void... voids) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("pagenum", pagenum + ""));
            params.add(new BasicNameValuePair("jmdId", storeInfo.getString("jmdId", "")));
            params.add(new BasicNameValuePair("pagesize", pagesize + ""));
            // Posts the page number, store id and page size as form parameters and returns the
            // response body as text.
            return netUtil.post("https://shop.example/api/phoneAppStoreApi/productApi/findByProductItem", params);
        }

        @Override
        protected void onPostExecute(String result) {
            pullToRefreshScrollView.onRefreshComplete();
            boolean loaded = false;
            // An empty body leaves loaded false and counts as a failed page.
            if (result.length() > 0) {
                try {
                    JSONObject info = new JSONObject(result);
                    if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
                        JSONArray datas = info.getJSONArray("dataList");
                        // loaded is set as soon as state is SUCCESS and dataList parses, even when
                        // the array is empty. Example: after pages 1 to 3, an empty page 4 keeps
                        // pagenum at 4, so the next pull-up asks for page 5.
                        loaded = true;
                        if (pagenum == 1) {
                            // Only page 1 is written to the cache under urlProduct.
                            cachePreferences.edit().putString(urlProduct, datas.toString()).commit();
                        }
                        if (datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                ContentValues product = new ContentValues();
                                // getString throws if any field is missing. The catch then skips
                                // the remaining items, but rows already added stay, and loaded is
                                // already true, so pagenum keeps its new value.
                                product.put("id", datas.getJSONObject(i).getString("id"));
                                product.put("number", datas.getJSONObject(i).getString("number"));
                                product.put("productName", datas.getJSONObject(i).getString("productName"));
                                product.put("price", datas.getJSONObject(i).getString("price"));
                                product.put("productNum", datas.getJSONObject(i).getString("productNum"));
                                String imgUrl = datas.getJSONObject(i).getString("img");
                                // Inserts a size suffix before the extension, for example
                                // "p/a.jpg" becomes "p/a_350.jpg". A url without a dot is kept as
                                // it is.
                                if (imgUrl.lastIndexOf(".") >= 0) {
                                    String format = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
                                    StringBuilder imgBuilder = new StringBuilder(imgUrl);
                                    imgUrl = imgBuilder.replace(imgUrl.lastIndexOf("."), imgUrl.length(), "_350" + format).toString();
                                }
                                product.put("img", imgUrl);
                                product.put("state", datas.getJSONObject(i).getString("state"));
                                product.put("beizhuName", datas.getJSONObject(i).getString("beizhuName"));
                                productDatas.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!loaded) {
                // Undoes the increment from onPreExecute. For example, pagenum 2 becomes 3 before
                // the request and goes back to 2 on failure.
                pagenum--;
            }
            // The list is notified on every outcome, including after a partial append.
            productListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row shows a product name, a formatted price and an image, and taps open ProductDetail
     * for that row.
     */
    class ProductListAdapter extends BaseAdapter {
        private class ViewHolder {
            TextView title;
            TextView price;
            ImageView img;
        }

        @Override
        public int getCount() {
            return productDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return productDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_product, parent, false);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.list_product_img);
                holder.title = (TextView) convertView.findViewById(R.id.list_product_name);
                holder.price = (TextView) convertView.findViewById(R.id.list_product_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(productDatas.get(position).getAsString("productName"));
            // The stored price must be numeric text. It is parsed to a double, formatted with
            // decimalFormat and given the R.string.RMB prefix.
            holder.price.setText(getString(R.string.RMB) + decimalFormat.format(Double.parseDouble(productDatas.get(position).getAsString("price"))));
            // Uses the img URL as rewritten in GetProduct, with the size suffix added.
            imageLoader.displayImage(productDatas.get(position).getAsString("img"), holder.img, options, displayListener);

            // The listener is replaced on every bind, so a recycled row opens the product at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetail.class);
                    // The product's id string is the only value handed to ProductDetail.
                    intent.putExtra("product_id", productDatas.get(position).getAsString("id"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
