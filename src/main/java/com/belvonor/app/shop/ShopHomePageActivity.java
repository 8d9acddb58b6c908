/*
 * Shows one store's home page: a header with the store's name, address and image, followed by
 * flash-sale, special-price and recommended product sections. onCreate reads the store id, number
 * and name from the intent bundle, then findViews binds views and adapters, shows the loading
 * animation and starts the first load through getShopHome; pull-to-refresh calls the same method
 * again. The success callback parses the response into the three lists held by the adapters,
 * notifies each adapter and shows or hides each section depending on whether its array has items.
 * Taps on items and "more" entries call jump with a fragment class name, a title and a bundle
 * carrying the store number or a product id.
 */
package com.belvonor.app.shop;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.shop.model.AgencyEntity;
import com.belvonor.app.shop.model.ShopBoomEntity;
import com.belvonor.app.shop.model.ShopKillEntity;
import com.belvonor.app.shop.model.ShopSaleEntity;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.NotifyingScrollView;
import com.belvonor.library.ui.widget.OnScroll2PageListener;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseActivity;
import obvara.consumer.local.ui.LocalGoodsDetailFragment;
import obvara.consumer.local.ui.LocalSaleMiaoshaDetailFragment;
import obvara.consumer.local.ui.LocalSaleMiaoshaFragment;
import obvara.consumer.local.ui.LocalSaleTejiaDetailFragment;
import obvara.consumer.local.ui.LocalSaleTejiaFragment;
import obvara.consumer.local.ui.LocalServiceDetailFragment;
import obvara.consumer.local.ui.LocalServiceFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerGridView;
import obvara.consumer.view.Notify;

/**
 * Implements the click listener itself, so one onClick switch serves the back button, the
 * back-to-top button, the special-price "more" entry and the three store category entries.
 */
public class ShopHomePageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout base_fragment_loading;
    private ImageView base_fragment_loading_anim;
    private AnimationDrawable animationDrawable;

    private ShopKillAdapter shopKillAdapter;
    private ShopBoomAdapter shopBoomAdapter;
    private ShopSaleAdapter shopSaleAdapter;
    private ShopSaleEntity shopSaleEntity;
    private ShopKillEntity shopKillEntity;
    private ShopBoomEntity shopBoomEntity;
    private AgencyEntity agencyEntity;
    private InnerGridView main_home_tuij;// 精品推荐
    private SwipeRefreshLayout main_shophome_refresh;
    private NotifyingScrollView main_shophome_scroll;
    private LinearLayout killLayout;
    private LinearLayout killMoreButton;
    private RecyclerView killRecyclerView;
    private LinearLayout main_home_tejia_more; // 特价更多
    private InnerGridView main_home_tejia_list; // 特价列表
    private ImageView shop_heart_bkg_img;
    private ImageView shop_heart_img; // 店铺图片
    private LinearLayout main_shophome_tj;
    private RelativeLayout sale;//特价
    private RelativeLayout tj;//推荐
    /**
     * Sent as the id request parameter in getShopHome; stays null if the intent had no
     * shophomepage bundle.
     */
    private String storeId;//管家id
    /**
     * Passed under the key storeNumber to the flash-sale, special-price, goods and farming list
     * fragments.
     */
    private String storeNumber;//管家number
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private ImageView main_shophome_top;
    private LinearLayout main_home_sale; // 特价
    private TextView shop_title_title;
    private ImageView shop_title_back;
    private LinearLayout shopGoods;
    private LinearLayout shopFarming;
    private LinearLayout shopServices;
    /**
     * Sent as the tjPages request parameter; nothing in this class changes it.
     */
    private int page = 20;
    private TextView shop_heart_add; // //店铺地址
    private TextView shop_heart_name;// 店铺名字

    /**
     * Each list is handed to its adapter in findViews and is later cleared and refilled in place,
     * never reassigned, and followed by notifyDataSetChanged.
     */
    private List<ShopKillEntity> listKill = new ArrayList<ShopKillEntity>();
    private List<ShopSaleEntity> listSale = new ArrayList<ShopSaleEntity>();
    private List<ShopBoomEntity> listShopBoomEntity = new ArrayList<ShopBoomEntity>();
    private String storeName;
    /**
     * Starts at 1 and is set to 0 in the first onFinish, so the scroll to the top in onFinish runs
     * once per activity instance.
     */
    private int scllo = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_activity_shop_homepage);
        try {
            // getBundleExtra returns null when the extra is absent; the NullPointerException from
            // b.getString is caught, storeId, storeNumber and storeName stay null, and findViews
            // still runs, so getShopHome is called with a null storeId.
            Bundle b = getIntent().getBundleExtra("shophomepage");
            storeId = b.getString("storeId");
            storeNumber = b.getString("storeNumber");
            storeName = b.getString("storeName");
        }catch (Exception e){
            e.printStackTrace();
        }
        // findViews also registers listeners and starts the first load, so it must run after the
        // store fields above are read.
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; this call is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void findViews() {
        shop_title_back = (ImageView) findViewById(R.id.shop_title_back);
        shop_title_title = (TextView) findViewById(R.id.shop_title_title);
        main_shophome_top = (ImageView) findViewById(R.id.main_shophome_top);
        main_shophome_refresh = (SwipeRefreshLayout) findViewById(R.id.main_shophome_refresh);
        main_shophome_scroll = (NotifyingScrollView) findViewById(R.id.main_shophome_scroll);

        shop_heart_bkg_img = (ImageView) findViewById(R.id.shop_heart_bkg_img);
        shop_heart_img = (ImageView) findViewById(R.id.shop_heart_img);
        shop_heart_name = (TextView) findViewById(R.id.shop_heart_name);
        shop_heart_add = (TextView) findViewById(R.id.shop_heart_add);

        //秒杀
        killLayout = (LinearLayout) findViewById(R.id.main_home_kill);
        killMoreButton = (LinearLayout) findViewById(R.id.main_home_kill_more);//更多
        killRecyclerView = (RecyclerView) findViewById(R.id.main_home_kill_list);//秒杀列表
        // This button gets its own listener instead of the activity, and opens the flash-sale list
        // for this store.
        killMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("storeNumber", storeNumber);
                jump(LocalSaleMiaoshaFragment.class.getName(), "秒杀", bundle);
            }
        });
        shopKillAdapter = new ShopKillAdapter(this, listKill);
        // position indexes listKill directly, so the adapter must show listKill in the same order.
        shopKillAdapter.setOnItemSelectListener(new ShopKillAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", listKill.get(position).getProductId());
                jump(LocalSaleMiaoshaDetailFragment.class.getName(), listKill.get(position).getProductName(), bundle);
            }
        });
        // The row height is 44% of the screen width, with the integer cast truncating: on a 1080
        // px wide screen, 1080 * 0.44 = 475.2, which gives 475 px. Left and right margins are 4 dp
        // each.
        LinearLayout.LayoutParams killLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 0.44f));
        killLayoutParams.setMargins(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(4), 0);
        killRecyclerView.setLayoutParams(killLayoutParams);
        // Horizontal orientation lays the flash-sale items out in a single row that scrolls
        // sideways.
        LinearLayoutManager killLayoutManager = new LinearLayoutManager(this);
        killLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        killRecyclerView.setLayoutManager(killLayoutManager);
        killRecyclerView.setAdapter(shopKillAdapter);

        main_home_tejia_list = (InnerGridView) findViewById(R.id.main_home_tejia_list);// 特价
        //特价
        main_home_tejia_list.setOnItemClickListener(new SOnItem());
        main_home_tejia_more = (LinearLayout) findViewById(R.id.main_home_tejia_more);
        main_home_tejia_more.setOnClickListener(this);
        shopSaleAdapter = new ShopSaleAdapter(this, listSale);
        main_home_tejia_list.setAdapter(shopSaleAdapter);
        main_home_sale = (LinearLayout) findViewById(R.id.main_home_sale);

        main_home_tuij = (InnerGridView) findViewById(R.id.main_home_tuij);
        //推荐
        main_home_tuij.setOnItemClickListener(new TOnItem());
        shopBoomAdapter = new ShopBoomAdapter(this, listShopBoomEntity);
        main_home_tuij.setAdapter(shopBoomAdapter);
        main_shophome_tj = (LinearLayout) findViewById(R.id.main_shophome_tj);

        // sale, tj and killLayout are the section containers that the request callbacks show or
        // hide.
        sale = (RelativeLayout) findViewById(R.id.sale);
        tj = (RelativeLayout) findViewById(R.id.tj);
        base_fragment_loading = (LinearLayout) findViewById(R.id.base_fragment_loading);
        base_fragment_loading_anim = (ImageView) findViewById(R.id.base_fragment_loading_anim);
        // The cast requires the ImageView's drawable to be an AnimationDrawable. It is stopped in
        // onFail, in the JSONException branch and in onFinish.
        animationDrawable = (AnimationDrawable) base_fragment_loading_anim.getDrawable();
        registerViews();
        // The loading view is shown before initData sends the request, so the callbacks have a
        // visible loader to hide.
        base_fragment_loading.setVisibility(View.VISIBLE);
        animationDrawable.start();
        shopGoods = (LinearLayout) findViewById(R.id.shopGoods);//本店商品
        shopGoods.setOnClickListener(this);
        shopFarming = (LinearLayout) findViewById(R.id.shopFarming);//本店农产品
        shopFarming.setOnClickListener(this);
        shopServices = (LinearLayout) findViewById(R.id.shopServices);//本店服务
        shopServices.setOnClickListener(this);
        // initData starts the first request, so every view, adapter and listener the callbacks use
        // must be assigned above this call.
        initData();
    }

    @Override
    protected void registerViews() {
        shop_title_back.setOnClickListener(this);
        shop_title_title.setOnClickListener(this);
        main_shophome_top.setOnClickListener(this);
        //下拉刷新
        main_shophome_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is set explicitly before the request; onFinish sets it
                // back to false.
                main_shophome_refresh.setRefreshing(true);
                getShopHome();
            }
        });
        //滚动超过两屏时显示回到顶部按钮
        main_shophome_scroll.setOnScroll2PageListener(new OnScroll2PageListener() {
            @Override
            public void onScroll2Page(boolean morethan2Page) {
                if (morethan2Page) {
                    main_shophome_top.setVisibility(View.VISIBLE);
                } else {
                    main_shophome_top.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        // The title is fixed text; storeName from the intent is not used here.
        shop_title_title.setText("商家店铺");
        getShopHome();
    }

    @Override
    public void onClick(View v) {
        // shop_title_title is registered with this listener in registerViews but has no case here,
        // so tapping it does nothing.
        switch (v.getId()){
            case R.id.shop_title_back:
                finish();
                break;
            case R.id.main_shophome_top:
                // smoothScrollTo animates the scroll back to the top instead of jumping there.
                main_shophome_scroll.smoothScrollTo(0, 0);
                break;
            case R.id.main_home_kill_more://秒杀
                Bundle bundle1 = new Bundle();
                bundle1.putString("storeNumber", storeNumber);
                jump(LocalSaleMiaoshaFragment.class.getName(), "秒杀", bundle1);
                break;
            case R.id.main_home_tejia_more://特价
                Bundle bundle2 = new Bundle();
                bundle2.putString("storeNumber", storeNumber);
                jump(LocalSaleTejiaFragment.class.getName(), "本店特价", bundle2);
                break;
            case R.id.shopGoods://本店商品
                Bundle bund = new Bundle();
                bund.putString("storeNumber", storeNumber);
                jump(ShopHomeGoodsFragment.class.getName(), "本店商品", bund);
                break;
            case R.id.shopFarming://本店农产品
                Bundle bundle = new Bundle();
                bundle.putString("storeNumber", storeNumber);
                jump(ShopHomeFarmingGoodsFragment.class.getName(), "本店农产品", bundle);
                break;
            case R.id.shopServices://本店服务
                // Unlike the other entries, this one passes no bundle, so the service list gets no
                // store number.
                jump(LocalServiceFragment.class.getName(), "本店服务");
                break;
        }
    }

    //获取店铺首页数据
    private void getShopHome() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/api/localEBusiness/retail/productManager/findShopHome");
        // All parameters are sent as strings. The tjPages value comes from page + "", which gives
        // "20".
        request.addRequestParam("id", storeId);
        request.addRequestParam("mxPage", "20");
        request.addRequestParam("tjPage", "6");
        request.addRequestParam("tjPages", page + "");

        // Loading cleanup (hiding the loader and stopping the animation) happens in onFinish, and
        // also in onFail and in the JSONException branch.
        MissionController.startRequestMission(this, request, new RequestListener() {
            @Override
            protected void onStart() {
                Log.d("onStart", "onStart");
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Log.d("onFail", "onFail");
                // On failure all three sections are hidden. A later successful load shows each
                // section again when it has items.
                killLayout.setVisibility(View.GONE);
                sale.setVisibility(View.GONE);
                tj.setVisibility(View.GONE);
                Log.d("onFail", "onFail====" + missionMessage.toString());
                Notify.show("获取店铺信息失败");
                base_fragment_loading.setVisibility(View.GONE);
                animationDrawable.stop();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty result changes nothing on the page; only onFinish then hides the
                // loader.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        // state is compared ignoring case, so "success" also passes. Any other
                        // value shows the server's message and keeps the current content.
                        if (object.optString("state").equalsIgnoreCase("SUCCESS")) {
                            // All four arrays are fetched before any list is cleared. If any key
                            // is missing, getJSONArray throws JSONException here, and every
                            // section keeps its previous content.
                            JSONObject dataMap = object.getJSONObject("dataMap");
                            JSONArray specialPrice = dataMap.getJSONArray("specialPrice");//特价
                            JSONArray agency = dataMap.getJSONArray("agency");//购物店的信息
                            JSONArray recommend = dataMap.getJSONArray("recommend");//推荐
                            JSONArray seckill = dataMap.getJSONArray("seckill");//秒杀
                            JSONObject jsonObject;
                            // Each element overwrites agencyEntity, so with several agencies the
                            // last one fills the header. With an empty array, agencyEntity keeps
                            // the value from an earlier load, or stays null on the first load.
                            for (int i = 0; i < agency.length(); i++) {
                                jsonObject = agency.optJSONObject(i);
                                agencyEntity = new AgencyEntity();
                                agencyEntity.setTelePhone(jsonObject.optString("telePhone"));//联系电话
                                agencyEntity.setPhone(jsonObject.optString("phone"));//手机号
                                agencyEntity.setAgencyAddress(jsonObject.optString("agencyAddress"));//详细地址
                                agencyEntity.setImg(jsonObject.optString("img"));//店铺图片
                                agencyEntity.setAgencyContacts(jsonObject.optString("agencyContacts"));//联系人
                                agencyEntity.setAgencyName(jsonObject.optString("agencyName"));//商家姓名
                                agencyEntity.setAgencyId(jsonObject.optString("agencyId"));//商家id
                            }
                            // Skipped only when no agency has been parsed since the activity was
                            // created.
                            if (agencyEntity != null) {
                                shop_heart_add.setText("" + agencyEntity.getAgencyAddress());//获取地址
                                shop_heart_name.setText("" + agencyEntity.getAgencyName());//获取本店名字
                                ImageLoader.getInstance().displayImage(agencyEntity.getImg(), shop_heart_img);//本店图
                            }
                            // Clearing right before refilling means a refresh replaces the
                            // flash-sale items instead of appending to them.
                            listKill.clear();
                            for (int i = 0; i < seckill.length(); i++) {//秒杀
                                jsonObject = seckill.optJSONObject(i);
                                shopKillEntity = new ShopKillEntity();
                                shopKillEntity.setPromotionId(jsonObject.optString("promotionId"));//秒杀类型id
                                shopKillEntity.setProductId(jsonObject.optString("productId"));//秒杀商品id
                                shopKillEntity.setPromotionName(jsonObject.optString("promotionName"));//活动名字
                                shopKillEntity.setPromotionImg(jsonObject.optString("promotionImg"));//秒杀广告图
                                shopKillEntity.setPromotionalPrice(jsonObject.optString("promotionalPrice"));//活动价格
                                shopKillEntity.setProductName(jsonObject.optString("productName"));//商品名字
                                shopKillEntity.setNumbers(jsonObject.optString("Numbers"));//销量
                                shopKillEntity.setProductPrice(jsonObject.optString("productPrice"));//售价
                                shopKillEntity.setSpikeTime(jsonObject.optString("spikeTime"));//秒杀时间
                                shopKillEntity.setSpAddress(jsonObject.optString("spAddress"));//地址
                                shopKillEntity.setSpPhone(jsonObject.optString("spPhone"));//电话
                                shopKillEntity.setSpImg(jsonObject.optString("spImg"));//图片
                                listKill.add(shopKillEntity);
                            }
                            shopKillAdapter.notifyDataSetChanged();

                            // The section is hidden only when the array serializes to "[]",
                            // meaning it has no elements. Otherwise it is shown.
                            if(seckill.toString().length()==0||seckill.toString().equals("[]")){
                                killLayout.setVisibility(View.GONE);
                            } else {
                                killLayout.setVisibility(View.VISIBLE);
                            }

                            listSale.clear();
                            for (int i = 0; i < specialPrice.length(); i++) {
                                jsonObject = specialPrice.optJSONObject(i);
                                shopSaleEntity = new ShopSaleEntity();
                                shopSaleEntity.setPrice(jsonObject.optString("price"));//价格
                                // This value from promotionName is overwritten a few lines below
                                // by productName, so the item ends up named with productName.
                                shopSaleEntity.setProductName(jsonObject.optString("promotionName"));//商品名字
                                shopSaleEntity.setPromotionImg(jsonObject.optString("promotionImg"));//秒杀广告图
                                shopSaleEntity.setSpImg(jsonObject.optString("spImg"));//图片
                                shopSaleEntity.setSpPhone(jsonObject.optString("spPhone"));//电话
                                shopSaleEntity.setNumbers(jsonObject.optString("Numbers"));//销量
                                shopSaleEntity.setPromotionalPrice(jsonObject.optString("promotionalPrice"));//活动价格
                                shopSaleEntity.setProductPrice(jsonObject.optString("productPrice"));//售价
                                shopSaleEntity.setProductName(jsonObject.optString("productName"));//商品名字
                                shopSaleEntity.setSpAddress(jsonObject.optString("spAddress"));//地址
                                shopSaleEntity.setProductId(jsonObject.optString("productId"));//商品id
                                shopSaleEntity.setPromotionIds(jsonObject.optString("promotionIds"));//活动id
                                listSale.add(shopSaleEntity);
                            }
                            shopSaleAdapter.notifyDataSetChanged();

                            // Uses the same empty-array rule as the flash-sale section to decide
                            // whether the special-price section is shown.
                            if(specialPrice.toString().length()==0||specialPrice.toString().equals("[]")){
                                sale.setVisibility(View.GONE);
                            } else {
                                sale.setVisibility(View.VISIBLE);
                            }

                            // The recommended list is replaced in place the same way, and TOnItem
                            // reads from it by position.
                            listShopBoomEntity.clear();
                            for (int i = 0; i < recommend.length(); i++) {//推荐
                                jsonObject = recommend.optJSONObject(i);
                                shopBoomEntity = new ShopBoomEntity();
                                shopBoomEntity.setProductNumber(jsonObject.optString("productNumber"));//商品编号
                                shopBoomEntity.setProductType(jsonObject.optString("productType"));//商品 服务的区分标志，1为服务
                                shopBoomEntity.setSpId(jsonObject.optString("spId"));
                                shopBoomEntity.setProdctName(jsonObject.optString("prodctName"));//商品名字
                                shopBoomEntity.setProductPrice(jsonObject.optString("productPrice"));//商品价格
                                shopBoomEntity.setProductImg(jsonObject.optString("productImg"));//商品图片
                                shopBoomEntity.setRecommendTime(jsonObject.optString("recommendTime"));//推荐时间
                                shopBoomEntity.setId(jsonObject.optString("id"));
                                listShopBoomEntity.add(shopBoomEntity);
                            }
                            shopBoomAdapter.notifyDataSetChanged();

                            if(recommend.toString().length()==0||recommend.toString().equals("[]")){
                                tj.setVisibility(View.GONE);
                            } else {
                                tj.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Notify.show(object.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        base_fragment_loading.setVisibility(View.GONE);
                        animationDrawable.stop();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Clears the pull-to-refresh indicator started in onRefresh. The loader that
                // findViews showed for the first load is hidden here too.
                main_shophome_refresh.setRefreshing(false);
                Log.d("onFinish", "onFinish");
                base_fragment_loading.setVisibility(View.GONE);
                animationDrawable.stop();
                // 仅首次加载完成时滚回顶部
                if (scllo ==1){
                    main_shophome_scroll.smoothScrollTo(0, 0);
                    scllo=0;
                }
            }
        });
    }
    //推荐
    class TOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // optString returns an empty string for a missing productType, and parseInt throws
                // on that or on any non-numeric text; the catch below swallows the error and
                // nothing opens. For example, "1" opens the service detail with the product number
                // under productId, while "0" or "3" opens the goods detail with it under id.
                int productType = Integer.parseInt(listShopBoomEntity.get(position).getProductType());
                Bundle bundle = new Bundle();
                switch (productType) {
                    case 1:          //服务
                        bundle.putString("productId", listShopBoomEntity.get(position).getProductNumber());
                        jump(LocalServiceDetailFragment.class.getName(), listShopBoomEntity.get(position).getProdctName(), bundle);
                        break;
                    default:       //商品
                        bundle.putString("id", listShopBoomEntity.get(position).getProductNumber());
                        jump(LocalGoodsDetailFragment.class.getName(), listShopBoomEntity.get(position).getProdctName(), bundle);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //特价
    class SOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // position maps straight into listSale; the product id is sent under id, and
            // productName becomes the title.
            bundle.putString("id", listSale.get(position).getProductId());
            jump(LocalSaleTejiaDetailFragment.class.getName(), listSale.get(position).getProductName(), bundle);
        }
    }
    //秒杀
    class KOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // Uses the same lookup as the flash-sale adapter's item listener: the product id goes
            // under id and productName becomes the title.
            bundle.putString("id", listKill.get(position).getProductId());
            jump(LocalSaleMiaoshaDetailFragment.class.getName(), listKill.get(position).getProductName(), bundle);
        }
    }

}
