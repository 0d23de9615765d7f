/*
 * Puts an activity into a fullscreen, immersive layout. It first resets the window flags, then
 * adds fullscreen and in-screen layout, applies extra padding for one device model, and finally
 * sets system UI visibility flags that depend on the API level.
 */
package com.bratevel.common.epub.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class SystemBarUtil {
    /**
     * 黑色沉浸式模式
     */
    public static void setImmersiveMode(Activity activity) {
        // Clearing first gives a known starting state before the wanted flags are added again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // For one device model, matched by Build.MODEL ignoring case, the window may extend past
        // the screen limits and the decor view gets 20 pixels of bottom padding.
        if (android.os.Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().getDecorView().setPadding(0, 0, 0, 20);
        }
        // Flags are ORed into the current visibility, so bits set elsewhere are kept.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            int uiOptions = activity.getWindow().getDecorView()
                    .getSystemUiVisibility();
            // Below API level 19 only low-profile mode is applied, which dims the system bars
            // instead of hiding them.
            if (Build.VERSION.SDK_INT < 19) {
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                // From API level 19, sticky immersive mode hides the status and navigation bars; a
                // swipe shows them for a short time and then they hide again.
                activity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
