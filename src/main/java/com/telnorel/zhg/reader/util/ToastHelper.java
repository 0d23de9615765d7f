/*
 * Builds toasts that, given a positive background drawable id, show an optional icon and white
 * 14sp text centred on screen in a custom horizontal layout. makeSuccessToast and showToast both
 * route through makeIconToast, which stores the newest toast and text view in static fields that
 * later calls overwrite.
 */
package com.telnorel.zhg.reader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;

/**
 * Toast 帮助类
 */
@SuppressLint("ShowToast")
public class ToastHelper {

  /**
   * Holds the most recently built toast; every makeIconToast call replaces it.
   */
  private static Toast toast;
  /**
   * Text view of the most recent custom toast; a call without a background resource leaves it
   * unchanged.
   */
  private static TextView messageView;

  public static Toast makeIconToast(Context context, int iconId,
      int bgResource, CharSequence sequence, int showLength) {
    // Created with the text, set again by setText. With no background resource, this plain toast
    // is returned without a custom view.
    toast = Toast.makeText(context, sequence, showLength);
    toast.setDuration(showLength);

    toast.setText(sequence);

    // Only a positive id switches to the custom layout; zero or negative ids count as absent, for
    // the icon as well.
    if (bgResource > 0) {
      LinearLayout layout = new LinearLayout(context);
      layout.setPadding(20, 20, 20, 20);

      layout.setOrientation(LinearLayout.HORIZONTAL);// 设置线性子视图的布局方向
      layout.setBackgroundResource(bgResource);
      layout.setGravity(Gravity.CENTER);
      // The same wrap-content params object serves the layout and its icon.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      layout.setLayoutParams(params);
      // 显示图标
      if (iconId > 0) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(iconId);
        layout.addView(imageView, params);
      }

      // 文本
      messageView = new TextView(context);
      messageView.setText(sequence);
      LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutparams.setMargins(20, 0, 20, 0);
      // The size and colour set after the medium appearance override it, leaving 14sp white text.
      messageView.setTextAppearance(context,
          android.R.style.TextAppearance_Medium);
      messageView.setTextSize(14f);
      messageView.setTextColor(Color.WHITE);
      layout.addView(messageView, layoutparams);

      // 使用自定义视图显示 toast
      toast.setView(layout);

      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      WindowManager windowManager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getMetrics(dm);// 获取屏幕分辨率显示对象
      // Centres the custom toast with no offset; the plain toast keeps the system position.
      toast.setGravity(Gravity.CENTER, 0, 0);
    }
    return toast;
  }

  public static Toast makeSuccessToast(Context context,
      String sequence, int showLength) {
    return makeIconToast(context, R.drawable.toast_icon_right, R.drawable.toast_bg,
        sequence, showLength);
  }

  public static void showToast(Context context, String message, int length) {

    // Icon id 0 gives a text-only toast on the toast_bg background, shown at once.
    ToastHelper.makeIconToast(context, 0, R.drawable.toast_bg, message, length)
        .show();
  }

}
