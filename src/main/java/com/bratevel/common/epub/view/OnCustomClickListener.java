package com.bratevel.common.epub.view;

/**
 * Receives taps on the middle third of the view's width (center) and on the rest (side).
 */
public interface OnCustomClickListener {
	public void onCenterClick();

	public void onSideClick();
}
