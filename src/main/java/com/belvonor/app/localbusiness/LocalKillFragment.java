/*
 * Shows three sale lists in one container and switches between them with three image tabs. Each
 * list is a LocalMiaoshaFragment given a different "ms_type" argument. onCreate builds the list,
 * inflates the layout and calls findViews, which runs initViews and then registerViews. initViews
 * attaches the children and selects one; each tab click later calls setSelector. setSelector
 * resets all tab images, then hides every child and shows the chosen one in a single transaction.
 */
package com.belvonor.app.localbusiness;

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

public class LocalKillFragment extends BaseNotifyFragment implements
		View.OnClickListener {
	private ImageView tab1, tab2, tab3;
	private FragmentManager fragmentManager;
	private List<Fragment> fragmentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before findViews, because initViews and setSelector read fragmentList and
		// fragmentManager, which are null until init fills them.
		init();
		setContentView(R.layout.v30_fragment_miaosha);
		findViews();
	}

	private void init() {
		fragmentList = new ArrayList<Fragment>();
		LocalMiaoshaFragment endFragment;
		Bundle bundle;
		bundle = new Bundle();
		endFragment = new LocalMiaoshaFragment();
		bundle.putInt("ms_type", 3);
		endFragment.setArguments(bundle);
		// List order differs from type order: index 0 holds ms_type 3, index 1 holds ms_type 1 and
		// index 2 holds ms_type 2. onClick maps tab1, tab2 and tab3 to these indexes in that
		// order.
		fragmentList.add(endFragment);

		bundle = new Bundle();
		LocalMiaoshaFragment otwFragment = new LocalMiaoshaFragment();
		bundle.putInt("ms_type", 1);
		otwFragment.setArguments(bundle);
		fragmentList.add(otwFragment);

		bundle = new Bundle();
		LocalMiaoshaFragment soonFragment = new LocalMiaoshaFragment();
		bundle.putInt("ms_type", 2);
		soonFragment.setArguments(bundle);
		fragmentList.add(soonFragment);

		// Uses the child fragment manager, so the tab fragments are nested under this fragment
		// and are removed together with it.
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
		int size = fragmentList.size();
		for (int i = 0; i < size; i++) {
			// When the child manager already holds a fragment under "ms_tab_" + i, that instance
			// replaces the new one in the list and nothing is added. Later hide/show calls then
			// act on the attached fragment rather than on a detached duplicate.
			Fragment existing = fragmentManager.findFragmentByTag("ms_tab_" + i);
			if (existing != null) {
				fragmentList.set(i, existing);
			} else {
				transaction.add(R.id.ms_content_layout, fragmentList.get(i), "ms_tab_" + i);
			}
		}
		transaction.commit();
		// Index 1, the ms_type 1 list under tab2, is the one shown first.
		setSelector(1);
	}

	@Override
	protected void registerViews() {
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
	}

	/**
	 * position must be 0, 1 or 2. Any other value makes fragmentList.get throw before the switch
	 * is reached.
	 */
	private void setSelector(int position) {
		// All three tabs go back to their "_nor" images first, so only the branch below leaves one
		// tab marked with its "_pre" image.
		cleanTabSelect();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The chosen fragment is hidden along with the others and then shown in the same
		// transaction, so after commit it is the only one visible.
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
