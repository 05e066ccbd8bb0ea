/*
 * Submits a scanned QR code to the server and shows the outcome. onCreate reads the raw QR text, a
 * cookie and a flag from the intent extras and binds the views. initOkGo then parses the QR JSON,
 * prefixes a fixed base address to its relative url and sends a GET with the cookie as a header.
 * With flag 1 the request carries qrCodeTime, qdqtJdid and mark, and the reply's message, place
 * and time are shown; any other flag sends activeId and qrCodeTime and shows a fixed success text.
 * onDestroy cancels outstanding requests.
 */
package com.belsario.zbdxt.modules.ui.scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsario.zbdxt.R;
import com.belsario.zbdxt.entity.QrCodeData;
import com.belsario.zbdxt.entity.ResponseInfo;
import com.belsario.zbdxt.modules.iml.ScanContact;

public class CaptureResultRequestActivity extends AppCompatActivity implements View.OnClickListener ,ScanContact.View {

    private String result;
    private String mCookie;
    private TextView mTvBack;
    private ImageView mIvBack;
    private RelativeLayout mReRequestProgress,mReNormal;
    /**
     * Starts at -1 but is overwritten in onCreate; getInt yields 0 when the flag extra is absent,
     * which takes the non-1 request path.
     */
    private int mFlag = -1;
    /**
     * Parsed QR payload; its content supplies the url and the request parameters.
     */
    private QrCodeData mInfo;
    private TextView mTvFlagText;
    private ImageView mIvFlagPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.scan_bg)
                .init();
        setContentView(R.layout.activity_capture_request_result);
        result = getIntent().getExtras().getString("barCode");
        mCookie = getIntent().getExtras().getString("cookie");
        mFlag = getIntent().getExtras().getInt("flag");
        // Views must be bound before listeners are set and before initOkGo, which switches panels
        // at once.
        initView();
        initListener();
        initOkGo();
    }

    private void initListener() {
        mTvBack.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void initOkGo() {
        // The progress panel is shown first, and each early return below replaces it through
        // showErrorView.
        showProgressView();
        try {
            mInfo = JSON.parseObject(result,QrCodeData.class);
        }catch (Exception e) {
            showErrorView("二维码解析异常");
            return;
        }
        // A QR text that parses but has no content object is treated the same as one that fails to
        // parse.
        if (mInfo == null || mInfo.getContent() == null) {
            showErrorView("二维码解析异常");
            return;
        }
        String url = mInfo.getContent().getUrl();
        String activeId = mInfo.getContent().getActiveId();
        String qrCodeTime = String.valueOf(mInfo.getContent().getQrCodeTime());
        String qdqtJdid = mInfo.getContent().getQdqtJdid();
        String mark = mInfo.getContent().getMark();

        // The QR carries only a path, which is joined to the fixed base by plain concatenation.
        url = "https://school.example/yxxt/" + url;
        // The cookie is checked only after the QR is parsed, so a bad QR reports the parse error
        // rather than the cookie error.
        if(TextUtils.isEmpty(mCookie)) {
            showErrorView("网络缓存异常");
            return;
        }

        // Flag 1 selects the request whose reply carries place and time; any other value,
        // including the default 0, uses activeId.
        if(mFlag!=1) {
            OkGo.<String>get(url)
                    .tag(this)
                    .headers("cookie", mCookie)
                    .params("activeId", activeId)
                    .params("qrCodeTime", qrCodeTime)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            ResponseInfo info;
                            try {
                                info = JSON.parseObject(response.body(), ResponseInfo.class);
                            } catch (Exception e) {
                                showErrorView("数据解析异常");
                                return;
                            }
                            // Only code 200 counts as success; any other code shows the server's
                            // message as an error.
                            if (info.getCode() == 200) {
                                showNormalView();
                            } else {
                                showErrorView(info.getMsg());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Network and HTTP failures show the response's message text in the
                            // result panel.
                            showErrorView(response.message());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }else{
            OkGo.<String>get(url)
                    .tag(this)
                    .headers("cookie", mCookie)
                    .params("qrCodeTime", qrCodeTime)
                    .params("qdqtJdid", qdqtJdid)
                    .params("mark", mark)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            ResponseInfo info;
                            try {
                                info = JSON.parseObject(response.body(), ResponseInfo.class);
                            } catch (Exception e) {
                                showErrorView("数据解析异常");
                                return;
                            }
                            if (info.getCode() == 200) {
                                String qddd = info.getQddd();
                                String realSignTime = info.getRealSignTime();
                                StringBuilder sb = new StringBuilder();
                                sb.append(info.getMsg()).append("\n");
                                // The labels depend only on whether the message contains the
                                // sign-out word. For example, msg 签到成功, place A and time T give
                                // three lines: 签到成功, 签到地点：A, 签到时间：T.
                                boolean signOut = info.getMsg().contains("签退");
                                if (signOut) {
                                    sb.append("签退地点：");
                                } else {
                                    sb.append("签到地点：");
                                }

                                sb.append(qddd).append("\n")
                                        .append(signOut ? "签退时间：" : "签到时间：").append(realSignTime).append("\n");
                                showNormalView(sb.toString());
                            } else {
                                showErrorView(info.getMsg());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            showErrorView(response.message());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    private void initView() {
        mReRequestProgress = findViewById(R.id.rt_out);
        mReNormal = findViewById(R.id.rl_scan_success);
        mTvBack = findViewById(R.id.tv_bottm_back);
        mIvBack = findViewById(R.id.qrcode_success_back);
        mIvFlagPicture = findViewById(R.id.iv_qrcode_right);
        mTvFlagText = findViewById(R.id.tv_show_success);
    }

    @Override
    public void onClick(View v) {
        // Both back controls just close the activity; no result is returned to the caller.
        if(v.getId() == R.id.tv_bottm_back || v.getId() == R.id.qrcode_success_back) {
            finish();
        }
    }

    @Override
    public void showProgressView() {
        mReRequestProgress.setVisibility(View.VISIBLE);
        mReNormal.setVisibility(View.GONE);
    }

    @Override
    public void showNormalView() {
        mReRequestProgress.setVisibility(View.GONE);
        mReNormal.setVisibility(View.VISIBLE);
        mIvFlagPicture.setImageResource(R.mipmap.ico_qrcode_success);
        // Used by the non-1 path, whose reply is read no further than its code, hence the fixed
        // text.
        mTvFlagText.setText("签到成功");
    }

    /**
     * Not part of the view interface; lets the flag 1 path show the composed message instead of
     * the fixed text.
     */
    private void showNormalView(String result) {
        mReRequestProgress.setVisibility(View.GONE);
        mReNormal.setVisibility(View.VISIBLE);
        mIvFlagPicture.setImageResource(R.mipmap.ico_qrcode_success);
        mTvFlagText.setText(result);
    }

    @Override
    public void showErrorView(String message) {
        mReRequestProgress.setVisibility(View.GONE);
        mReNormal.setVisibility(View.VISIBLE);
        mIvFlagPicture.setImageResource(R.mipmap.ico_qrcode_wrong);
        mTvFlagText.setText(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        // cancelAll cancels every request held by the shared OkGo instance, not only those tagged
        // with this activity.
        OkGo.getInstance().cancelAll();
    }
}
