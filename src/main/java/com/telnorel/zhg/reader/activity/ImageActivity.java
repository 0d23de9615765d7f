/*
 * Displays the image named by the "url" extra. onCreate loads it once, and messageHandler can load
 * it again on request.
 */
package com.telnorel.zhg.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.UIUtils;

public class ImageActivity extends BaseActivity {
    @ViewInject(R.id.imageView)
    ImageView imageView;

    /**
     * A message with what 0 reloads the image from the same "url" extra into imageView, and any
     * other what value is ignored. The Handler binds to the looper of the thread that creates the
     * activity.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Intent thisIntent = getIntent();
                String imgUrl = thisIntent.getStringExtra("url");
                LogUtils.i("handleMessage==========");
                BitmapLoadUtil.displayImage(imgUrl, imageView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.setupWindow(this);
        setContentView(R.layout.activity_image);
        ViewUtils.inject(this);

        Intent thisIntent = getIntent();
        String imgUrl = thisIntent.getStringExtra("url");
        BitmapLoadUtil.displayImage(imgUrl, imageView);
    }
}
