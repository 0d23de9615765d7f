package com.bratevel.common.epub.view;

/**
 * Receives taps meant to turn to the previous or next page.
 */
public interface OnCustomClickListener {
	public void onPrevClick();

	public void onNextClick();
}
