/*
 * Shows a two-tab car screen: a home tab backed by CarHomeFragment2 and an order tab backed by
 * CarOrderListFragment, switched by two tab bars. onCreate builds both child fragments, then
 * findViews binds the tab views and chains into initViews and registerViews. initViews adds both
 * fragments to the content container in one transaction. registerViews wires the clicks and opens
 * the home tab. selectTab is the one place that hides and shows fragments, restyles the tabs and
 * keeps orderSelected in step. Tab clicks, the home fragment's back callback and an activity
 * result all go through it.
 */
package com.belvonor.app.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.LoadingFragment;

public class CarHomeFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Taken from the host activity rather than this fragment's child manager, so the tab fragments
     * are added to, and looked up in, the activity's fragment list by tag.
     */
    private FragmentManager fragmentManager;

    /**
     * Index 0 is the home tab and index 1 the order tab. initViews, hideAllFragments and selectTab
     * all rely on this order and on the size of two.
     */
    private List<Fragment> fragments;

    private LinearLayout homeTab, orderTab;

    private TextView homeText, orderText;

    private ImageView homeIcon, orderIcon;

    /**
     * Tracks which tab is showing so onClick can ignore taps on the tab already open. Only
     * selectTab writes it.
     */
    private boolean orderSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v304_fragment_car_homepage);
        // Must follow setContentView, because findViews at the end of initFragments looks up views
        // in that layout. It also needs an attached activity to get the support fragment manager.
        initFragments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addNavigationBarIcon(R.drawable.nav_phone, "phone", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.callPhone(getActivity(), "02800000000");
                }
            });
        }
    }

    private void initFragments() {
        fragmentManager = getActivity().getSupportFragmentManager();
        fragments = new ArrayList<>();
        CarHomeFragment2 carHomeFragment2 = new CarHomeFragment2();
        // When the home fragment reports back, the order tab is opened.
        carHomeFragment2.setBackListener(new CarHomeFragment2.BackListener() {
            @Override
            public void back() {
                selectTab(1);
            }
        });

        fragments.add(carHomeFragment2);
        fragments.add(new CarOrderListFragment());
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        homeIcon = (ImageView) findViewById(R.id.car_item_home_img);
        homeText = (TextView) findViewById(R.id.car_item_home_tv);
        homeTab = (LinearLayout) findViewById(R.id.car_item_home);
        orderIcon = (ImageView) findViewById(R.id.car_item_order_img);
        orderText = (TextView) findViewById(R.id.car_item_order_tv);
        orderTab = (LinearLayout) findViewById(R.id.car_item_order);

        // initViews uses fragmentManager and fragments, so this chain may only run after
        // initFragments has set both.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds every tab once, replacing any copy restored with the activity; visibility is
        // handled afterwards by selectTab.
        for (int i = 0, j = fragments.size(); i < j; i++) {
            // After the activity is recreated, the manager can still hold tab fragments under
            // these tags. Removing them first keeps one fragment per tag in the container.
            Fragment restored = fragmentManager.findFragmentByTag("car_home_tab_" + i);
            if (restored != null) {
                fragmentTransaction.remove(restored);
            }
            fragmentTransaction.add(R.id.ms_content_layout, fragments.get(i), "car_home_tab_" + i);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        homeTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        // Opening tab 0 here also hides the order fragment, which initViews added visible.
        selectTab(0);
    }

    private void selectTab(int position) {
        resetTabs();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hiding every fragment and then showing one, inside the same transaction, leaves only the
        // chosen tab visible whatever was shown before.
        hideAllFragments(ft);
        ft.show(fragments.get(position));
        switch (position) {
            case 0:
                orderSelected = false;
                homeIcon.setImageResource(R.mipmap.v300_icon_main_home_true);
                homeText.setTextColor(getResources().getColor(R.color.common_main));
                break;
            case 1:
                orderSelected = true;
                orderText.setTextColor(getResources().getColor(R.color.common_main));
                orderIcon.setImageResource(R.drawable.cartab_dd_pre);
                break;
            default:
                break;
        }
        // hide and show do not run onPause or onResume, so the tab being left is paused and the
        // one being opened is resumed by hand. For example, selectTab(1) pauses the home fragment
        // and resumes the order list.
        if (position == 1) {
            fragments.get(0).onPause();
            fragments.get(1).onResume();
        } else if (position == 0) {
            fragments.get(1).onPause();
            fragments.get(0).onResume();
        }
        ft.commit();
    }

    private void hideAllFragments(FragmentTransaction ft) {
        int len = fragments.size();
        for (int i = 0; i < len; i++) {
            Fragment fragment = fragments.get(i);
            ft.hide(fragment);
        }
    }

    /**
     * Puts both tabs into their unselected look, so selectTab only has to restyle the chosen one.
     */
    private void resetTabs() {
        homeIcon.setImageResource(R.mipmap.v300_icon_main_home);
        orderText.setTextColor(getResources().getColor(R.color.common_title_sub));
        orderIcon.setImageResource(R.drawable.cartab_dd_nor);

        homeText.setTextColor(getResources().getColor(R.color.common_title_sub));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK result whose state extra is 2 switches to the order tab. A
                // missing extra reads as 0 and changes nothing.
                if (data.getIntExtra("state", 0) == 2) {
                    selectTab(1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_item_home:
                // Skipping the call when the tapped tab is already open avoids rerunning the
                // hide/show transaction and the pause/resume calls.
                if (orderSelected) {
                    selectTab(0);
                }
                break;
            case R.id.car_item_order:
                if (!orderSelected)
                    selectTab(1);
                break;
            default:
                break;
        }
    }
}
