// Stand-in for the Pgyer update SDK's AppBean (the update service is not served): a published build.
package com.pgyersdk.update.javabean;

public class AppBean {

    private final int mVersionCode;
    private final String mDownloadURL;

    public AppBean(int versionCode, String downloadURL) {
        mVersionCode = versionCode;
        mDownloadURL = downloadURL;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getDownloadURL() {
        return mDownloadURL;
    }
}
