/*
 * Routes each launch by a boolean in private preferences to either the guide or the home screen,
 * then finishes itself.
 */
package com.belsario.zbdxt.modules.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belsario.zbdxt.R;
import com.belsario.zbdxt.modules.ui.HomeActivity;
import com.belsario.zbdxt.modules.ui.guide.GuideActivity;

/**
 * 启动页：首次启动进入引导页，之后进入首页
 */
public class SplashActivity extends Activity {

    private static final String KEY_FIRST_LAUNCH = "first_launch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences sp = getSharedPreferences("splash", MODE_PRIVATE);
        // The key is absent on a fresh install, so the default true picks the guide; it is saved
        // false before the guide starts, so leaving the guide midway still means home on the next
        // launch.
        if (sp.getBoolean(KEY_FIRST_LAUNCH, true)) {
            // 引导页看完后经 onBeginClick 回到启动页，此时进入首页
            sp.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
