/*
 * Declares a single-method callback that receives the clicked Android View.
 */
package com.telnorel.zhg.reader.models;

import android.view.View;

public interface MenuOnclick {
	public void onClick(View v);

}
