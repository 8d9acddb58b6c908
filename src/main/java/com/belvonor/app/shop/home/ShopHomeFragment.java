/*
 * Builds a store's home screen: a header with the store's picture, name, address and type, and a
 * tab bar tied to a pager of three pages. The first page is a ShopHomeFragment2 home tab, and the
 * other two are GoodsListFragment lists for the same store with types 2 and 3. onCreate sets the
 * content and runs findViews, which builds the tabs and page fragments in matching order, before
 * onViewCreated installs the pager adapter. refresh fetches the store's home-page data, fills the
 * header and the goods tab counts, and passes the same response on to the home tab. Clicks open
 * search, classification, store info, a phone call or chat.
 */
package com.belvonor.app.shop.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.chat.ChatHelper;
import com.belvonor.app.shop.ClassifyFragment;
import com.belvonor.app.shop.ProductSearchFragment;
import com.belvonor.app.shop.ShopInfoFragment;
import com.belvonor.app.shop.model2.Store2;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class ShopHomeFragment extends LoadingFragment implements View.OnClickListener, ShopHomeFragment2.HomeListener {

    private ImageView backgroundImage;
    private ImageView headImage;
    private TextView nameText;
    private TextView addressText;
    private TextView typeText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView classifyButton;
    private TextView shopInfoButton;
    private ImageView callImage;
    private ImageView serviceImage;

    /**
     * The home tab that receives parsed home data; it is created in findViews and then replaced by
     * whatever instance the pager actually attaches at position 0.
     */
    private ShopHomeFragment2 homeTabFragment;

    /**
     * Pages in tab order: home, goods of type 2, goods of type 3; each index must match the tab
     * added at the same step in findViews.
     */
    private List<Fragment> fragments;

    /**
     * spId comes from the arguments; the two phones and hxAccount stay null until a refresh
     * response has been bound.
     */
    private String spId;
    private String servicePhone;
    private String contactPhone;
    private String hxAccount;

    /**
     * Null until bindShopInfo runs; the classify and shop info clicks check it before use.
     */
    private Store2 store;
    private ChatHelper chatHelper;

    /**
     * Only spId goes into the arguments bundle, and onCreate reads it back under the same key.
     */
    public static void start(Context context, String spId) {
        Bundle bundle = new Bundle();
        bundle.putString("spId", spId);
        ActivityLauncher.startContainerWithArguments(context, ShopHomeFragment.class.getName(), "", bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spId = getArguments().getString("spId");
        // Views are found here, before onViewCreated, so viewPager and fragments already exist
        // when the pager adapter is installed.
        setContentView(R.layout.fragment_shop_home);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.initDisconnectView();
        }
        // getChildFragmentManager() is used, so the page fragments are attached to this
        // fragment's own manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When the child manager already holds a fragment for this position, super returns
                // that instance instead of calling getItem, so the cached home tab is replaced by
                // the attached one and given this listener again.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    homeTabFragment = (ShopHomeFragment2) item;
                    homeTabFragment.setListener(ShopHomeFragment.this);
                }
                return item;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // super is not called, so pages that leave the pager are never detached and keep their
            // views and loaded lists.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

        });
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A home tab restored by the child manager creates its view, which calls the listener,
        // before the pager adapter hands it out.
        if (childFragment instanceof ShopHomeFragment2) {
            ((ShopHomeFragment2) childFragment).setListener(this);
        }
    }

    @Override
    protected void findViews() {
        findViewById(R.id.shop_home_back).setOnClickListener(this);
        findViewById(R.id.shop_home_search).setOnClickListener(this);
        backgroundImage = (ImageView) findViewById(R.id.shop_home_background);
        headImage = (ImageView) findViewById(R.id.shop_home_head);
        typeText = (TextView) findViewById(R.id.shop_home_type);
        nameText = (TextView) findViewById(R.id.shop_home_name);
        addressText = (TextView) findViewById(R.id.shop_home_address);
        tabLayout = (TabLayout) findViewById(R.id.shop_home_tab);
        viewPager = (ViewPager) findViewById(R.id.shop_home_pager);
        classifyButton = (TextView) findViewById(R.id.goods_classify);
        classifyButton.setOnClickListener(this);
        shopInfoButton = (TextView) findViewById(R.id.shop_info);
        shopInfoButton.setOnClickListener(this);
        callImage = (ImageView) findViewById(R.id.image_call);
        callImage.setOnClickListener(this);
        serviceImage = (ImageView) findViewById(R.id.image_service);
        serviceImage.setOnClickListener(this);
        fragments = new ArrayList<>();
        // The home tab gets the listener as soon as it is created, before any pager or fragment
        // manager handles it.
        homeTabFragment = new ShopHomeFragment2();
        homeTabFragment.setListener(this);
        // Each addTab is paired with the matching fragments.add to keep tab index equal to page
        // index; bindShopInfo relies on tabs 1 and 2 being the two goods tabs.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_home));
        fragments.add(homeTabFragment);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_goods));
        // Both goods pages use this store's spId and sort 1, and differ only in type: 2 for the
        // first and 3 for the second.
        fragments.add(GoodsListFragment.newInstance(GoodsListFragment.createArguments(spId, 2, 1, "")));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_goods));
        fragments.add(GoodsListFragment.newInstance(GoodsListFragment.createArguments(spId, 3, 1, "")));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // The check skips setCurrentItem when the pager itself caused this tab selection.
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tabs and pages stay in step in both directions; select() on a tab that is
                // already selected fires only onTabReselected, which does nothing, so the two
                // listeners do not call each other in a loop.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void refresh() {
        // Requests the store's home-page data for spId; the three size parameters are fixed values
        // sent with every request.
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.store.example/hapi/product/productManage/product/supplierStoreHomePage");
        requestParams.addParam("seckillSize", "3");
        requestParams.addParam("recomSize", "6");
        requestParams.addParam("saleSize", "6");
        requestParams.addParam("spId", spId);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        // On success the loading view is left showing and is hidden later by
                        // onPageLoaded; a failure flag shows the server message, and it, a JSON
                        // error and an empty body all hide loading below.
                        if (responseResult.isSuccess()) {
                            bindShopInfo(responseResult);
                            // HXAccount is read after bindShopInfo has already filled the header
                            // and tabs; a missing key throws, skips the return and ends in
                            // hideLoading.
                            hxAccount = responseResult.getDataMap().getString("HXAccount");
                            return;
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideLoading();
            }

            @Override
            protected void onFinish() {

            }
        });
    }

    @Override
    public void onPageLoaded() {
        // Ends the loading state that a successful refresh leaves open.
        hideLoading();
    }

    @Override
    public String getStoreTag() {
        return spId;
    }

    private void bindShopInfo(ResponseResult responseResult) throws JSONException {
        // Only the first entry of the agency array is used; an empty array throws a JSONException
        // that refresh's onSuccess catches.
        store = new Store2(responseResult.getDataMap().getJSONArray("agency").getJSONObject(0));
        ImageLoader.loadCircleImage(getActivity(), AppUtils.getImageUrl(store.getImage()), 0, 0, headImage);
        nameText.setText(store.getName());
        addressText.setText(store.getAddress());
        String backgroundImageUrl = store.getBackgroundImage();
        // The background is loaded only when a URL is present; otherwise the current image is left
        // as it is.
        if (!TextUtils.isEmpty(backgroundImageUrl)) {
            ImageLoader.loadImage(getActivity(), AppUtils.getBackgroundImageUrl(backgroundImageUrl), backgroundImage);
        }
        servicePhone = store.getServicePhone();
        contactPhone = store.getContactsPhone();
        // Only types 2 and 3 have a label; any other type leaves the type text unchanged.
        switch (store.getType()) {
            case 2:
                typeText.setText("服务中心");
                break;
            case 3:
                typeText.setText("服务站");
                break;
        }
        // Tabs 1 and 2 inflate the same tab_goods layout and are told apart only by the count and
        // label written here.
        View localGoods = tabLayout.getTabAt(1).getCustomView();
        ((TextView) localGoods.findViewById(R.id.tab_count)).setText("" + store.getLocalGoodsCount());
        ((TextView) localGoods.findViewById(R.id.tab_text)).setText("本地商品");
        View foreignGoods = tabLayout.getTabAt(2).getCustomView();
        ((TextView) foreignGoods.findViewById(R.id.tab_count)).setText("" + store.getSpecialtyGoodsCount());
        ((TextView) foreignGoods.findViewById(R.id.tab_text)).setText("农特产品");
        // The data goes to the instance the pager holds at position 0 (see instantiateItem), so
        // the home tab that is displayed is the one that receives it.
        homeTabFragment.parseHomeData(responseResult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_home_back:
                getActivity().finish();
                break;
            case R.id.shop_home_search:
                Bundle bundle = new Bundle();
                bundle.putString("spId", spId);
                jump(ProductSearchFragment.class.getName(), "搜索商品", bundle);
                break;
            case R.id.goods_classify:
                // Both store-dependent actions do nothing until a refresh has bound the store.
                if (store != null) {
                    bundle = new Bundle();
                    bundle.putString("spId", spId);
                    bundle.putInt("shopInfoType", store.getType());
                    jump(ClassifyFragment.class.getName(), "店铺商品分类", bundle);
                }

                break;
            case R.id.shop_info:
                if (store != null) {
                    bundle = new Bundle();
                    bundle.putString("shopInfoImage", store.getImage());
                    bundle.putString("shopInfoName", store.getName());
                    bundle.putInt("shopInfoType", store.getType());
                    bundle.putString("shopInfoContacts", store.getContacts());
                    bundle.putString("shopInfoContactsPhone", store.getContactsPhone());
                    bundle.putString("shopInfoServicePhone", store.getServicePhone());
                    bundle.putString("shopInfoAddress", store.getAddress());
                    bundle.putBoolean("shopInfoSupportInvite", store.isSupportInvite());
                    // hxAccount is passed along as it stands and may still be null if no refresh
                    // has succeeded.
                    bundle.putString("HXAccount", hxAccount);
                    jump(ShopInfoFragment.class.getName(), "店铺信息", bundle);
                }
                break;
            case R.id.image_call:
                // Prefer the service phone, fall back to the contact's phone
                if (TextUtils.isEmpty(servicePhone)) {
                    if (!TextUtils.isEmpty(contactPhone)) {
                        AppUtils.callPhone(getActivity(), contactPhone);
                    }
                } else {
                    AppUtils.callPhone(getActivity(), servicePhone);
                }
                break;
            case R.id.image_service:
                // Chat is offered only to logged-in users, and others are sent to the login
                // screen; hxAccount is set only by a successful refresh.
                if (User.getUser().isLogin()) {
                    getRealNameByHXAccount(hxAccount);
                } else {
                    Notify.show("请先登录");
                    jump(LoginFragment.class.getName(), "会员登录");
                }
                break;
            default:
                break;
        }
    }

}
