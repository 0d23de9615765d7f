/*
 * Serves a fixed array of fragments to a ViewPager, with a parallel array of tab titles; position
 * i uses fragments[i] and titles[i].
 */
package com.telnorel.zhg.reader.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

//通过传递fragments创建的pagerview
public class ZzFragmentPagerAdapter extends FragmentPagerAdapter {

    // 导航栏titles
    protected String[] titles;
    //一组frag
    protected Fragment[] fragments;

    public ZzFragmentPagerAdapter(FragmentManager childFragmentManager,
                                  Fragment[] fragments, String[] titles) {
        super(childFragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null fragment array counts as zero pages, so the pager never asks for an item.
        return fragments== null?0:fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is read without a null check, so it must hold an entry for every fragment
        // position.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments==null?null:fragments[position];
    }

}
