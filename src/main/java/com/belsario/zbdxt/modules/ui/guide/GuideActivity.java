/*
 * Shows a full-screen image guide of three pages in a ViewPager with a linked page indicator, then
 * moves on to the splash screen. Both the skip label and the adapter's begin callback end in
 * onBeginClick.
 */
package com.belsario.zbdxt.modules.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belsario.zbdxt.R;
import com.belsario.zbdxt.modules.ui.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：引导页
 */
public class GuideActivity extends Activity implements GuideAdapter.onBeginClickListener {

    private ViewPager view_pager;

    private GuideAdapter adapter;

    // 指示条的指示点
    private LigatureBanner mLigatureBanner;

    //跳过
    private TextView tv_guide_jump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before setContentView, because requestWindowFeature is rejected once
        // content has been added.
        fullScreen();

        setContentView(R.layout.actiivty_guide);

        //获取ContorView
        getControlView();
        // 获取数据源
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.mipmap.intro_info1);
        list.add(R.mipmap.intro_info2);
        list.add(R.mipmap.intro_info3);
        adapter = new GuideAdapter(this, list);
        // Registering this activity lets the adapter's begin action reach the same exit as the
        // skip label.
        adapter.setOnBeginClickListener(this);
        // 设置适配器
        view_pager.setAdapter(adapter);
        //设置ViewPager的事件监听
        mLigatureBanner.bindWithViewPager(view_pager);


    }

    private void getControlView() {
        // These lookups must come before the adapter and banner are set up in onCreate, or
        // view_pager and mLigatureBanner would still be null there.
        tv_guide_jump = findViewById(R.id.tv_guide_jump);
        view_pager = findViewById(R.id.guide_view_pager);
        mLigatureBanner= findViewById(R.id.guide_banner);
        tv_guide_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBeginClick();
            }
        });
    }

    @Override
    public void onBeginClick() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Finishing takes the guide off the back stack, so pressing Back on the splash screen does
        // not return here.
        finish();
    }

    /**
     * 功能描述：设置全屏
     */
    private void fullScreen(){
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
