/*
 * An abstract page holder that inflates a layout with a MyWebView, a loading bar and two page
 * labels, and registers itself as the web view's IMyWebView callback. loadPage passes the html and
 * an offset to the web view. onPageStateChanged hides the loading bar and updates the labels,
 * while the navigation queries go straight to the web view.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.epublibrary.R;

public abstract class MyWebPageView extends RelativeLayout implements
		MyWebView.IMyWebView {

	private MyWebView webView;
	private ProgressBar loadingBar;
	private int page;
	private TextView numberText;
	private TextView pageText;

	public MyWebPageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.epub_view_read_conten, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// 控件初始化
		webView = (MyWebView) view.findViewById(R.id.epub_read_content_mwebview);
		// Long clicks are consumed, so the web view's own long-press action does not run.
		webView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		loadingBar = (ProgressBar) view.findViewById(R.id.epub_read_content_mprogressbar);
		webView.setIMyWebView(this);
		pageText = (TextView)view.findViewById(R.id.epub_read_content_page_tv);
		numberText = (TextView)view.findViewById(R.id.epub_read_content_number_tv);
	}

	/**
	 * 加载某页，参数为html，页，页在html中的偏移量
	 * */
	public void loadPage(String html, int page, int offset) {
		// page keeps the value given here; onPageStateChanged does not change it.
		this.page = page;
		webView.loadChapter(html, offset);
		// An empty html leaves the loading bar showing. Only onPageStateChanged hides it.
		if (TextUtils.isEmpty(html)) {
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	public void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStateChanged(int page, int pageCount) {
		loadingBar.setVisibility(View.GONE);
		// page is 0-based: page 2 of 10 shows "本篇还剩7页" and the number 3.
		String remainStr = "本篇还剩" + (pageCount - (page+1)) + "页";
		pageText.setText(remainStr);
		numberText.setText(""+(page+1));
	}

	public int getPage() {
		return page;
	}

	public boolean hasPreviousPage() {
		return !webView.isFirstPage();
	}

	public boolean hasNextPage() {
		return !webView.isLastPage();
	}

	public void reloadContent() {
		webView.goToLastPage();
	}
	public int getTotalPage(){
		return webView.getTotalPage();
	}
	
	public MyWebView getMyWebView(){
		return webView;
	}
}
