/*
 * Full-screen splash that fades the root layout from 30% to full opacity over two seconds, then
 * opens MainActivity and finishes itself. Any data URI the splash was launched with is passed on
 * as the "URI" string extra.
 */
package com.telnorel.zhg.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.telnorel.zhg.reader.R;

public class SplashActivity extends AppCompatActivity {

    private LinearLayout rootLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or Android throws, so the window is
        // set up first.
        setupWindow();
        setContentView(R.layout.activity_splash);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        context = this;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(2000);
        rootLayout.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once the 2000 ms fade has ended.
                startMainActivity();
            }
        });
    }

    private void setupWindow() {
        //去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏设置，隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void startMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        Uri data = getIntent().getData();
        if (data != null) {
            // Only the URI's string form is forwarded. With no data, MainActivity gets no "URI"
            // extra.
            intent.putExtra("URI", data.toString());
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
