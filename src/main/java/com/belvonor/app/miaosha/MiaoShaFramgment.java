/*
 * Builds three list fragments that differ only in their "ms_type" argument (3, 1 and 2) and share
 * the "ms_mall" value read from this fragment's arguments. It stacks them in one container and
 * keeps exactly one visible. onCreate must run init before findViews, and findViews runs initViews
 * before registerViews. Each tab click then hides every child, shows the chosen one and swaps the
 * tab images between their normal and pressed drawables.
 */
package com.belvonor.app.miaosha;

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

/**
 * Hosts three MiaoshaListFragment pages in one container and switches between them with the three
 * image tabs; list position 0, 1 and 2 matches tab1, tab2 and tab3.
 */
public class MiaoShaFramgment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Filled once in init; the insertion order is the index that setSelector and onClick rely on.
     */
    private List<Fragment> fragmentList;
    /**
     * Assigned in init and used by every transaction, so init has to finish before initViews runs.
     */
    private FragmentManager fragmentManager;

    private ImageView tab1, tab2, tab3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes first because initViews, reached through findViews, needs both fields;
        // findViews looks the tabs up in contentView, so it follows the layout call.
        init();
        setContentView(R.layout.v30_fragment_miaosha);
        findViews();
    }

    private void init() {
        // Stays 0 when there are no arguments or the key is absent, and the same value goes to all
        // three children.
        int malltype = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("ms_mall")) {
                malltype = arguments.getInt("ms_mall", 0);
            }
        }
        fragmentList = new ArrayList<>();
        MiaoshaListFragment endFragment = new MiaoshaListFragment();
        Bundle bundle = new Bundle();
        // The first child, at index 0 and shown by tab1, gets ms_type 3; index 1 (tab2) gets 1 and
        // index 2 (tab3) gets 2.
        bundle.putInt("ms_type", 3);
        bundle.putInt("ms_mall", malltype);
        endFragment.setArguments(bundle);
        fragmentList.add(endFragment);
        MiaoshaListFragment otwFragment = new MiaoshaListFragment();
        Bundle otwBundle = new Bundle();
        otwBundle.putInt("ms_type", 1);
        otwBundle.putInt("ms_mall", malltype);
        otwFragment.setArguments(otwBundle);
        fragmentList.add(otwFragment);
        MiaoshaListFragment soonFragment = new MiaoshaListFragment();
        Bundle soonBundle = new Bundle();
        soonBundle.putInt("ms_type", 2);
        soonBundle.putInt("ms_mall", malltype);
        soonFragment.setArguments(soonBundle);
        fragmentList.add(soonFragment);

        // The children go into the child fragment manager, so they belong to this fragment and are
        // removed with it.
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
        // All three children are added in a single commit and would overlap until setSelector
        // hides the others.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int size = fragmentList.size();
        for (int i = 0; i < size; i++) {
            transaction.add(R.id.ms_content_layout, fragmentList.get(i));
        }
        transaction.commit();
        // Index 1 starts out shown, so tab2 is the initially highlighted tab.
        setSelector(1);
    }

    @Override
    protected void registerViews() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    /**
     * Resets all three tabs to their normal drawables, then highlights only the matching one; a
     * position outside 0 to 2 makes fragmentList.get throw before the switch.
     */
    private void setSelector(int position) {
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
        }
        transaction.commit();
    }

    /**
     * The selected child is hidden here too, but the show call later in the same transaction makes
     * it visible again.
     */
    private void hideFragments(FragmentTransaction transaction) {
        int size = fragmentList.size();
        for (int i = 0; i < size; i++) {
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
        // Clicks from any other view id fall through and change nothing.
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
