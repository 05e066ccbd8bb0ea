/*
 * Shows a fixed scan-success screen whose only behavior is closing itself from either of two back
 * controls. The status bar is styled before the layout is set, and the views are looked up after
 * setContentView, which initListener relies on.
 */
package com.belsario.zbdxt.modules.ui.scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.belsario.zbdxt.R;

/**
 * 扫描结果界面
 */

public class ScanSuccessActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView mIvBack;
    private TextView mTvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(R.color.cc)
                .init();
        setContentView(R.layout.activity_qrcode_success);
        mIvBack = findViewById(R.id.qrcode_success_back);
        mTvBack = findViewById(R.id.tv_bottm_back);
        initListener();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to finish; a click from any other view is ignored.
        if(v.getId() == R.id.qrcode_success_back || v.getId() == R.id.tv_bottm_back) {
            finish();
        }
    }
}
