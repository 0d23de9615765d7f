/*
 * Shows a short toast centred on the screen with a custom layout, choosing how to set its text
 * from the runtime type of the argument.
 */
package com.bratevel.common.epub.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.epublibrary.R;

/**
 * Toast显示信息
 */
public class ToastUtil {
    /**
     * 吐司一段消息
     */
    public static void show(Context context, Object object) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.epub_view_toast, null);
        TextView toastTv = (TextView) inflate.findViewById(R.id.toast_tv);
        // An Integer is treated as a string resource id and looked up, so a plain number that is
        // not a resource id throws Resources.NotFoundException.
        if (object instanceof Integer) {
            int integer = Integer.parseInt(object + "");
            toastTv.setText(context.getResources().getString(integer));
        } else if (object instanceof SpannableStringBuilder) {
            SpannableStringBuilder sb = (SpannableStringBuilder) object;
            // A SpannableStringBuilder is set directly so its styling spans are kept.
            toastTv.setText(sb);
        } else {
            // Everything else goes through string concatenation, so a null argument shows the text
            // "null".
            toastTv.setText(object + "");
        }
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(inflate);
        toast.show();
    }
}
