/*
 * A FragmentPagerAdapter whose pages and tab titles come from two parallel arrays that subclasses
 * fill, since the constructor is protected. The titles array needs at least as many entries as the
 * fragments array.
 */
package com.telnorel.zhg.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

 public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

	protected String[] titles;
	protected Fragment[] fragments;

	protected TabPageIndicatorAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// A null fragments array makes getCount return 0, so no page is requested.
		return fragments == null ? null : fragments[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.length;
	}

}
