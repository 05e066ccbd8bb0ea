package com.belsario.zbdxt.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 首页使用的 X5 内核 WebView，由 activity_main 布局创建
 */
public class X5WebView extends WebView {

    /**
     * Only the XML inflation constructor exists; code that creates the view directly must pass
     * attrs.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
