/*
 * Hosts three flash-sale list fragments as children and switches between them with three image
 * tabs. init builds the fragments with ms_type 3, 1 and 2 in list slots 0, 1 and 2, so tab1 opens
 * type 3, tab2 opens type 1 and tab3 opens type 2. findViews wires the tabs, and initViews adds
 * all three fragments to one container in a single transaction and then shows slot 1. Each tab
 * click goes through setSelector, which hides every fragment, shows the chosen one and swaps the
 * tab backgrounds.
 */
package com.belvonor.app.localbusiness.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.base.BaseNotifyFragment;

public class LocalShopKillFragment extends BaseNotifyFragment implements View.OnClickListener {

    private ImageView tab1, tab2, tab3;
    private FragmentManager fragmentManager;
    private List<Fragment> fragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the layout is set, because initViews, reached through findViews, needs
        // fragmentList and fragmentManager to exist already.
        init();
        // The layout is set before findViews, which looks the tabs up in contentView.
        setContentView(R.layout.v30_fragment_miaosha);
        findViews();
    }

    private void init() {
        fragmentList = new ArrayList<>();
        Bundle bundle;
        // Each child gets its own Bundle, and LocalShopMiaoshaFragment reads the ms_type value in
        // its onCreate to pick which list it requests.
        LocalShopMiaoshaFragment endFragment = new LocalShopMiaoshaFragment();
        bundle = new Bundle();
        bundle.putInt("ms_type", 3);
        endFragment.setArguments(bundle);
        fragmentList.add(endFragment);
        LocalShopMiaoshaFragment otwFragment = new LocalShopMiaoshaFragment();
        bundle = new Bundle();
        bundle.putInt("ms_type", 1);
        otwFragment.setArguments(bundle);
        fragmentList.add(otwFragment);
        LocalShopMiaoshaFragment soonFragment = new LocalShopMiaoshaFragment();
        bundle = new Bundle();
        bundle.putInt("ms_type", 2);
        soonFragment.setArguments(bundle);
        fragmentList.add(soonFragment);
        // The child fragment manager is used, so the three list fragments belong to this fragment
        // and are removed when this fragment goes away.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    protected void findViews() {
        tab1 = (ImageView) contentView.findViewById(R.id.ms_tab1_tv);
        tab2 = (ImageView) contentView.findViewById(R.id.ms_tab2_tv);
        tab3 = (ImageView) contentView.findViewById(R.id.ms_tab3_tv);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0, size = fragmentList.size(); i < size; i++) {
            // All three fragments are added to the same container up front and are later only
            // hidden or shown, so each keeps its loaded list while another tab is active.
            transaction.add(R.id.ms_content_layout, fragmentList.get(i));
        }
        transaction.commit();
        // Slot 1 holds the ms_type 1 fragment, so that list and tab2 are selected first.
        setSelector(1);
    }

    @Override
    protected void registerViews() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    private void setSelector(int position) {
        // All three tabs are reset to their normal image first, and only the chosen tab then gets
        // its pressed image in the switch below.
        cleanTabSelect();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        transaction.show(fragmentList.get(position));
        switch (position) {
            case 0:
                tab1.setBackgroundResource(R.drawable.xsms_yjs_pre);
                break;
            case 1:
                tab2.setBackgroundResource(R.drawable.xsms_jxz_pre);
                break;
            case 2:
                tab3.setBackgroundResource(R.drawable.xsms_jjks_pre);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        for (int i = 0, size = fragmentList.size(); i < size; i++) {
            transaction.hide(fragmentList.get(i));
        }
    }

    private void cleanTabSelect() {
        tab1.setBackgroundResource(R.drawable.xsms_yjs_nor);
        tab2.setBackgroundResource(R.drawable.xsms_jxz_nor);
        tab3.setBackgroundResource(R.drawable.xsms_jjks_nor);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to the list slot in the same order. For example, a click on ms_tab3_tv
        // calls setSelector(2), which shows the ms_type 2 fragment.
        switch (v.getId()) {
            case R.id.ms_tab1_tv:
                setSelector(0);
                break;
            case R.id.ms_tab2_tv:
                setSelector(1);
                break;
            case R.id.ms_tab3_tv:
                setSelector(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
