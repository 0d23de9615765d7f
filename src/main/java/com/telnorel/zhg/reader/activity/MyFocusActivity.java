/*
 * Shows the magazines and newspapers the user follows as two swipeable pages under a tab
 * indicator, with a title bar whose back control finishes the activity. onCreate assigns the
 * pager, the indicator and the fragments before initPager, which needs all three. initPager pairs
 * each fragment by position with a title from the my_focus string array and then attaches the
 * indicator to the pager.
 */
package com.telnorel.zhg.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.fragment.MagazineFocusFragment;
import com.telnorel.zhg.reader.fragment.NewspaperFocusFragment;
import com.telnorel.zhg.reader.view.indicator.ZzFragmentPagerAdapter;
import com.telnorel.zhg.reader.view.indicator.ZzPagerIndicator;

public class MyFocusActivity extends AppCompatActivity {
	private ViewPager viewPager;
	private ZzPagerIndicator indicator;
	private Fragment[] fragments;
	private ZzFragmentPagerAdapter adapter;

	private TextView titleView;
	private LinearLayout backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_focus);
		initViews();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (ZzPagerIndicator) findViewById(R.id.viewpager_indicator);
		// The order must match the entries of R.array.my_focus, because titles are assigned by
		// index.
		fragments = new Fragment[]{new MagazineFocusFragment(),new NewspaperFocusFragment()};
		initPager();
	}



	private void initViews(){
		initTitleAndBack();
	}
	
	private void initTitleAndBack(){
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText("我的关注");
		
		backView = (LinearLayout) findViewById(R.id.ll_back);
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initPager(){
		adapter = new ZzFragmentPagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.my_focus));
		viewPager.setAdapter(adapter);
		// Bound after setAdapter so the indicator sees the populated pager.
		indicator.setViewPager(viewPager);
	}


    /**
     * Delegates every key to the default handling, so Back finishes the activity as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
