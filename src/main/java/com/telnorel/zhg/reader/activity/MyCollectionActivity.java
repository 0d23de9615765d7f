/*
 * Shows the user's collections as three swipeable pages (books, magazines and newspapers) under a
 * tab indicator, with a title bar whose back control finishes the activity. onCreate looks up the
 * pager and the indicator and builds the fragment array before initPager runs. initPager pairs
 * each fragment by position with a title from the books_type string array, then binds the
 * indicator to the pager.
 */
package com.telnorel.zhg.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.fragment.CollectionBookFragment;
import com.telnorel.zhg.reader.fragment.CollectionMagazineFragment;
import com.telnorel.zhg.reader.fragment.CollectionNewspagerFragment;
import com.telnorel.zhg.reader.view.indicator.ZzFragmentPagerAdapter;
import com.telnorel.zhg.reader.view.indicator.ZzPagerIndicator;

public class MyCollectionActivity extends AppCompatActivity{
	private ViewPager viewPager;
	private ZzPagerIndicator indicator;
	private Fragment[] fragments;
	private ZzFragmentPagerAdapter adapter;
	private TextView titleView;
	private LinearLayout backView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initViews();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (ZzPagerIndicator) findViewById(R.id.viewpager_indicator);
		// The order must line up with the titles in R.array.books_type, because the adapter pairs
		// fragments and titles by index.
		fragments = new Fragment[]{new CollectionBookFragment(),new CollectionMagazineFragment(),new CollectionNewspagerFragment()};
		initPager();
	}



	private void initViews(){
		initTitleAndBack();
	}
	
	private void initTitleAndBack(){
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText("我的收藏");
		backView = (LinearLayout) findViewById(R.id.ll_back);
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initPager(){
		adapter = new ZzFragmentPagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.books_type));
		viewPager.setAdapter(adapter);
		// The indicator is bound after the adapter is set, so it can read the page titles and
		// count from the pager.
		indicator.setViewPager(viewPager);
	}
}
