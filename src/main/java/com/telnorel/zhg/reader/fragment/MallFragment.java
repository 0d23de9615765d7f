/*
 * Hosts the mall screen: a ViewPager of four child fragments driven by a tab indicator, a scan
 * button and a search bar. The scan button opens CaptureActivity for a result. On Android M and
 * later it first goes through BaseFragment's checkPermissions for the camera, launching capture
 * only from the granted callback. The search bar opens SearchActivity with a slide-from-bottom
 * transition. The views are looked up before setupTabs attaches the adapter.
 */
package com.telnorel.zhg.reader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.SearchActivity;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.view.indicator.ZzFragmentPagerAdapter;
import com.telnorel.zhg.reader.view.indicator.ZzPagerIndicator;
import com.zxing.activity.CaptureActivity;

/**
 * 手机版 图书商城
 */
public class MallFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the Activity, so the host must be a FragmentActivity or the cast
     * throws ClassCastException.
     */
    private FragmentActivity hostActivity;
    private ViewPager viewPager;
    private ZzPagerIndicator pagerIndicator;
    private Fragment[] pages;
    ImageView scanButton;
    LinearLayout searchBar;
    private ZzFragmentPagerAdapter pagerAdapter;
    private Mall_BooksFragment booksFragment;
    private Mall_NewspaperFragment newspaperFragment;
    private Mall_JournalFragment journalFragment;
    private Mall_ClassificationFragment classificationFragment;

    private int tabIndex;
    float positionX = 0.0F;
    float positionY = 0.0F;

    //Activity
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = (FragmentActivity) activity;
    }

    //创建视图
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mall1, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabIndex = 2;
        initViews(view);
        setupTabs();
    }

    @Override public void onResume() {
        super.onResume();
    }

    //商城的ViewPager
    public ViewPager getViewPager() {
        return viewPager;
    }

    //Init view
    private void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerIndicator = (ZzPagerIndicator) rootView.findViewById(R.id.viewpager_indicator);

        scanButton = (ImageView) rootView.findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestCameraPermission();
                } else {
                    Intent intent = new Intent(hostActivity, CaptureActivity.class);
                    // Started from the host activity with request code 1, so the scan result is
                    // delivered to the activity's onActivityResult rather than this fragment's.
                    hostActivity.startActivityForResult(intent, 1);
                }
            }
        });

        searchBar = (LinearLayout) rootView.findViewById(R.id.ll_search);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(hostActivity, SearchActivity.class);
                hostActivity.startActivity(intent);
                // Overrides the default transition with a slide-in from the bottom and a slide-out
                // to the bottom.
                hostActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
            }
        });
    }

    //Init tab
    private void setupTabs() {
        booksFragment = new Mall_BooksFragment();
        newspaperFragment = new Mall_NewspaperFragment();
        journalFragment = new Mall_JournalFragment();
        classificationFragment = new Mall_ClassificationFragment();
        // Tab order is books, journal, newspaper, classification, which differs from the order the
        // fields are created in; the titles come from the book_mall_tab array.
        pages = new Fragment[]{booksFragment, journalFragment, newspaperFragment, classificationFragment};
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        pagerAdapter = new ZzFragmentPagerAdapter(getChildFragmentManager(),
            pages, getResources().getStringArray(R.array.book_mall_tab));
        viewPager.setAdapter(pagerAdapter);
        // Bound after setAdapter, so the pager already has its adapter when the indicator is
        // attached.
        pagerIndicator.setViewPager(viewPager);
    }

    //动态申请相机权限
    private void requestCameraPermission() {
        // The rationale text, the camera permission and a request code go to checkPermissions; the
        // listener decides what happens after the user answers.
        checkPermissions("打开相机需要该权限", new String[]{Manifest.permission.CAMERA},
            4660, new PermissionsResultListener() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(hostActivity, CaptureActivity.class);
                    hostActivity.startActivityForResult(intent, 1);
                }

                @Override
                public void onPermissionDenied() {
                    // A denial only shows a long toast; the scan screen is not opened.
                    Toast.makeText(hostActivity, "拒绝申请权限", Toast.LENGTH_LONG).show();
                }
            });
    }
}
