/*
 * Hosts the coupon screen: a tab bar with unused, expired and used tabs, plus a container. On each
 * tab change the container gets a fresh CouponListFragment for the selected state. A broadcast
 * receiver is registered in onCreate and removed in onDestroy. It takes the counts that each list
 * sends after loading and writes them into the tab titles.
 */
package com.belvonor.app.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

public class MyCouponFragment extends LoadingFragment {

    private TabView tabView;

    private BroadcastReceiver couponCountReceiver;

    /**
     * Maps a coupon state to its count. The map is never cleared, so a state missing from a later
     * broadcast keeps its earlier count.
     */
    private HashMap<Integer, Integer> couponCountMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v300_fragment_my_coupon);
        // Registered before findViews, so the receiver is in place before the first list is
        // attached and starts loading.
        registerCountReceiver();
        findViews();
    }

    private void registerCountReceiver() {
        couponCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isCountUpdate = intent.getAction().equals(CouponListFragment.ACTION_COUPON_COUNT_UPDATED);
                try {
                    if (isCountUpdate) {
                        // The extra is a JSON array of objects with "state" and "CouponNum". For
                        // example, [{"state":1,"CouponNum":3}] turns the unused tab into "未使用(3)",
                        // and any tab whose state has never appeared shows (0).
                        JSONArray jsonArray = new JSONArray(intent.getStringExtra("couponCount"));
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                couponCountMap.put(jsonObject.optInt("state"), jsonObject.optInt("CouponNum"));
                            }
                            if (couponCountMap.containsKey(CouponListFragment.STATE_UNUSED)) {
                                // Tabs are looked up by the same state ids that initViews assigns.
                                tabView.getTab(CouponListFragment.STATE_UNUSED).setText("未使用(" + couponCountMap.get(CouponListFragment.STATE_UNUSED) + ")");
                            } else {
                                tabView.getTab(CouponListFragment.STATE_UNUSED).setText("未使用(0)");
                            }
                            if (couponCountMap.containsKey(CouponListFragment.STATE_EXPIRED)) {
                                tabView.getTab(CouponListFragment.STATE_EXPIRED).setText("已过期(" + couponCountMap.get(CouponListFragment.STATE_EXPIRED) + ")");
                            } else {
                                tabView.getTab(CouponListFragment.STATE_EXPIRED).setText("已过期(0)");
                            }
                            if (couponCountMap.containsKey(CouponListFragment.STATE_USED)) {
                                tabView.getTab(CouponListFragment.STATE_USED).setText("已使用(" + couponCountMap.get(CouponListFragment.STATE_USED) + ")");
                            } else {
                                tabView.getTab(CouponListFragment.STATE_USED).setText("已使用(0)");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(CouponListFragment.ACTION_COUPON_COUNT_UPDATED);
        getActivity().registerReceiver(couponCountReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, on the same activity.
        getActivity().unregisterReceiver(couponCountReceiver);
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        tabView = (TabView) findViewById(R.id.my_coupon_tab);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Tab ids are the CouponListFragment states, so getSelectedOrderState can be passed
        // straight to newInstance; the display order puts expired before used.
        tabView.addTab("未使用", CouponListFragment.STATE_UNUSED);
        tabView.addTab("已过期", CouponListFragment.STATE_EXPIRED);
        tabView.addTab("已使用", CouponListFragment.STATE_USED);
    }

    @Override
    protected void registerViews() {
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                // Cancels the activity's pending requests so a page meant for the old list does
                // not arrive after its fragment is replaced.
                HttpClient.cancelRequests(getActivity());
                getFragmentManager().beginTransaction().replace(R.id.my_coupon_data,
                        CouponListFragment.newInstance(tabView.getSelectedOrderState())).commit();
            }
        });
        // Starts on the unused tab, after the change listener is in place.
        tabView.selectTab(CouponListFragment.STATE_UNUSED);
    }

}
