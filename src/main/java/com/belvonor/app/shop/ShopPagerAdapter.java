/*
 * Pager adapter that serves prebuilt fragments and their tab titles from two lists indexed in
 * parallel, so titles needs at least as many entries as fragments.
 */
package com.belvonor.app.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.base.TitledFragment;

public class ShopPagerAdapter extends FragmentPagerAdapter {

	private List<? extends TitledFragment> fragments;
	private List<String> titles = new ArrayList<>();

	public ShopPagerAdapter(FragmentManager fm, List<? extends TitledFragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count comes from the fragment list alone.
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * Does not call the base implementation, so fragments for pages leaving the range are not
	 * detached.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
