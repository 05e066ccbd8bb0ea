// Stand-in for the ImmersionBar library (served only as an androidx-bound AAR): colours the window's status bar.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class ImmersionBar {

    private final Activity mActivity;
    private int mColor;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar transparentStatusBar() {
        mColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        mColor = mActivity.getResources().getColor(colorRes, mActivity.getTheme());
        return this;
    }

    /**
     * Sets only the flag and the colour; the library also lays the content out under the status
     * bar.
     */
    public void init() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mActivity.getWindow().setStatusBarColor(mColor);
    }
}
