/*
 * Hosts three seckill product lists in one container and switches between them with three image
 * tabs. onCreate reads an optional "ms_mall" argument and builds one MiaoshaListFragment per
 * "ms_type" (3, 1 and 2, in list order), each carrying the same mall value. It then inflates the
 * layout and finds the views, and all three children are added in one transaction. Tab clicks map
 * the three tab views to list indexes 0–2, and the shown child is changed by hide/show on the
 * child fragment manager. setupFragments has to run before findViews, because findViews calls
 * initViews, which reads both the list and the manager that setupFragments fills.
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

import obvara.consumer.base.LoadingFragment;

/**
 * 秒杀界面Fragment
 *
 */
public class MiaoshaFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Tab views in index order: tab1 selects list index 0, tab2 index 1 and tab3 index 2, both in
     * onClick and in the highlight switch of selectTab.
     */
    private ImageView tab1View, tab2View, tab3View;

    private FragmentManager fragmentManager;
    /**
     * A list index is the tab position. Index 0 holds ms_type 3, index 1 holds ms_type 1 and index
     * 2 holds ms_type 2, so reordering the adds changes which tab shows which list.
     */
    private List<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragments();
        setContentView(R.layout.v30_fragment_miaosha);
        findViews();
    }

    /**
     * 创建三个列表Fragment
     */
    private void setupFragments() {
        // Stays 0 when there are no arguments or the key is absent, and every child list receives
        // this value as its own "ms_mall".
        int mall = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("ms_mall")) {
                mall = bundle.getInt("ms_mall", 0);
            }
        }
        fragments = new ArrayList<Fragment>();
        // 创建已结束
        Fragment endFragment = new MiaoshaListFragment();
        Bundle endBundle = new Bundle();
        endBundle.putInt("ms_type", 3);
        endBundle.putInt("ms_mall", mall);
        endFragment.setArguments(endBundle);
        fragments.add(endFragment);
        // 创建进行中
        Fragment nowFragment = new MiaoshaListFragment();
        Bundle nowBundle = new Bundle();
        nowBundle.putInt("ms_type", 1);
        nowBundle.putInt("ms_mall", mall);
        nowFragment.setArguments(nowBundle);
        fragments.add(nowFragment);
        // 创建即将开始
        Fragment beginFragment = new MiaoshaListFragment();
        Bundle beginBundle = new Bundle();
        beginBundle.putInt("ms_type", 2);
        beginBundle.putInt("ms_mall", mall);
        beginFragment.setArguments(beginBundle);
        fragments.add(beginFragment);
        // 获取Fragment管理器
        fragmentManager = getChildFragmentManager();
    }

    @Override
    protected void findViews() {
        tab1View = (ImageView) contentView.findViewById(R.id.ms_tab1_tv);
        tab2View = (ImageView) contentView.findViewById(R.id.ms_tab2_tv);
        tab3View = (ImageView) contentView.findViewById(R.id.ms_tab3_tv);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // All three children are added to the same container up front and are never removed.
        // Switching tabs only hides and shows them, so each list keeps its loaded pages and scroll
        // state instead of being recreated.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            fragmentTransaction.add(R.id.ms_content_layout, fragments.get(i));
        }
        fragmentTransaction.commit();
        // The first visible list is index 1, the ms_type 1 child, and its tab is highlighted.
        selectTab(1);
    }

    @Override
    protected void registerViews() {
        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);
    }

    /**
     * position is used directly as an index into fragments, so only 0–2 are valid. Any other value
     * fails at fragments.get before the highlight switch is reached.
     */
    private void selectTab(int position) {
        // Every tab is reset to its normal background first, so that exactly one tab ends up
        // highlighted.
        resetTabIcons();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Hiding every child and showing one in the same transaction leaves a single list visible
        // after the commit.
        hideAllFragments(fragmentTransaction);
        fragmentTransaction.show(fragments.get(position));
        switch (position) {
            case 0:
                tab1View.setBackgroundResource(R.drawable.xsms_yjs_pre);
                break;
            case 1:
                tab2View.setBackgroundResource(R.drawable.xsms_jxz_pre);
                break;
            case 2:
                tab3View.setBackgroundResource(R.drawable.xsms_jjks_pre);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * 隐藏所有Fragment
     *
     * @param fragmentTransaction
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            fragmentTransaction.hide(fragments.get(i));
        }
    }

    /**
     * 重置Tab状态
     */
    private void resetTabIcons() {
        tab1View.setBackgroundResource(R.drawable.xsms_yjs_nor);
        tab2View.setBackgroundResource(R.drawable.xsms_jxz_nor);
        tab3View.setBackgroundResource(R.drawable.xsms_jjks_nor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ms_tab1_tv:
                selectTab(0);
                break;
            case R.id.ms_tab2_tv:
                selectTab(1);
                break;
            case R.id.ms_tab3_tv:
                selectTab(2);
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
