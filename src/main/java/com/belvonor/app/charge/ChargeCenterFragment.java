/*
 * Hosts the charge screens in a TabView of four tabs, each naming a fragment class; when the
 * selected tab changes, that class is created by reflection and swapped into the
 * charge_center_fragment container. findViews looks up the tab view, then calls initViews to add
 * the tabs and registerViews to attach the listener, so the tabs exist before any change is
 * handled. The content layout set in onCreate is an error layout, and onStart sets a matching page
 * title.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

public class ChargeCenterFragment extends LoadingFragment {

    private TabView tabView;

    private int chargeType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_center_error);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getContainerActivity().setPageTitle("系统维护");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to request code 18 with result code 19, and then only if the returned intent
        // carries paySuccess as true. In that case it selects tab 2, the Q-coin tab in the order
        // initViews adds them.
        if (requestCode == 18 && resultCode == 19) {
            if (data.getBooleanExtra("paySuccess", false)) {
                tabView.selectTab(2);
            }
        }
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("chargeType")) {
                chargeType = arguments.getInt("chargeType");
            }
        }
    }

    @Override
    protected void findViews() {
        tabView = (TabView) contentView.findViewById(R.id.charge_center_tab);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        tabView.addTab("话费充值", ChargeMobileFragment.class.getName(), 0);
        tabView.addTab("固话宽带", BroadbandChargeFragment.class.getName(), 1);
        tabView.addTab("Q币充值", QCoinChargeFragment.class.getName(), 2);
        tabView.addTab("游戏充值", GameChargeFragment.class.getName(), 3);
    }

    @Override
    protected void registerViews() {
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                try {
                    // The fragment class needs a public no-argument constructor; if lookup or
                    // creation fails, the error is printed and the container keeps its current
                    // fragment.
                    Class<?> mClass = Class.forName(tabView.getSelectedTab().getFragmentName());
                    Fragment fragment = (Fragment) mClass.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.charge_center_fragment, fragment).commit();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
