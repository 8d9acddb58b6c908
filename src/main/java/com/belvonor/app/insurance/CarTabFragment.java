/*
 * Hosts two CarInsuranceFragment tabs that get the same json, order and photo arguments and differ
 * only in a state value of 1 or 2. init copies the incoming arguments and builds both children;
 * findViews then runs initViews, which adds both children in one transaction and selects tab 0.
 * Switching tabs only hides and shows the children. diySelected records which one is shown, so a
 * tap on the current tab does nothing.
 */
package com.belvonor.app.insurance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.base.LoadingFragment;

/**
 * 汽车保险
 */
public class CarTabFragment extends LoadingFragment implements View.OnClickListener {

    private View dazhongLine;
    private TextView dazhongText;
    private View diyLine;
    private TextView diyText;
    /**
     * Passed through to both children unchanged; a missing key leaves the strings null and
     * hasPhoto false.
     */
    private String jsonData;
    private String orderData;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    /**
     * true while tab 1 is shown; onClick reads it to skip selecting the tab that is already
     * current.
     */
    private boolean diySelected = false;
    private boolean hasPhoto = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v304_fragment_tab_xianzhong);
        init();
    }

    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("json")) {
                jsonData = arguments.getString("json");
            }
            if (arguments.containsKey("order")) {
                orderData = arguments.getString("order");
            }
            if (arguments.containsKey("photo")) {
                hasPhoto = arguments.getBoolean("photo");
            }
        }

        // The child manager nests the tabs in this fragment, whose view holds their container, so
        // they go with it.
        fragmentManager = getChildFragmentManager();
        fragments = new ArrayList<>();

        CarInsuranceFragment dazhong = new CarInsuranceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonData);
        bundle.putString("order", orderData);
        bundle.putBoolean("photo", hasPhoto);
        // The two bundles differ only in state: 1 for the first tab and 2 for the second.
        bundle.putInt("state", 1);
        dazhong.setArguments(bundle);
        fragments.add(dazhong);

        CarInsuranceFragment diy = new CarInsuranceFragment();
        // A fresh Bundle keeps the second child's state from overwriting the first child's.
        bundle = new Bundle();
        bundle.putString("json", jsonData);
        bundle.putString("order", orderData);
        bundle.putBoolean("photo", hasPhoto);
        bundle.putInt("state", 2);
        diy.setArguments(bundle);
        fragments.add(diy);

        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        dazhongLine = findViewById(R.id.cx_line_dazhong);
        diyLine = findViewById(R.id.cx_line_diy);
        dazhongText = (TextView) findViewById(R.id.cx_text_dazhong);
        diyText = (TextView) findViewById(R.id.cx_text_diy);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            // Both tabs are added once and then only shown or hidden, so each keeps its state
            // while switching; a copy restored with the activity is replaced.
            Fragment restored = fragmentManager.findFragmentByTag("car_tab_" + i);
            if (restored != null) {
                transaction.remove(restored);
            }
            transaction.add(R.id.ms_content_layout, fragments.get(i), "car_tab_" + i);
        }
        // One commit adds both children; selectTab then commits a second transaction that hides
        // the one not chosen.
        transaction.commit();
        selectTab(0);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // Each tab listens on its whole layout rather than on only the text or the underline.
        findViewById(R.id.cx_layout_dazhong).setOnClickListener(this);
        findViewById(R.id.cx_layout_diy).setOnClickListener(this);
    }

    /**
     * 重置tab
     */
    private void resetTabs() {
        // Turns both tabs grey with no underline before selectTab highlights one of them.
        dazhongLine.setVisibility(View.GONE);
        dazhongText.setTextColor(getResources().getColor(R.color.common_title));
        diyLine.setVisibility(View.GONE);
        diyText.setTextColor(getResources().getColor(R.color.common_title));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cx_layout_dazhong:
                // A tap on the tab already shown is ignored, so no transaction is committed for
                // it.
                if (diySelected) {
                    selectTab(0);
                }
                break;
            case R.id.cx_layout_diy:
                if (!diySelected) {
                    selectTab(1);
                }
                break;
        }
    }

    /**
     * 选中某个tab
     *
     * @param tab 所选tab
     */
    private void selectTab(int tab) {
        // Every child is hidden before the chosen one is shown, so only that one is visible after
        // the commit; tab 0 or 1 also sets its underline, text colour and diySelected.
        resetTabs();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.show(fragments.get(tab));
        switch (tab) {
            case 0:
                diySelected = false;
                dazhongLine.setVisibility(View.VISIBLE);
                dazhongText.setTextColor(getResources().getColor(R.color.common_main));
                break;
            case 1:
                diySelected = true;
                diyLine.setVisibility(View.VISIBLE);
                diyText.setTextColor(getResources().getColor(R.color.common_main));
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Adds only hide operations to the caller's transaction; the caller does the commit.
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            transaction.hide(fragments.get(i));
        }
    }
}
