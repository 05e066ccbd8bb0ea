// Stand-in for the Pgyer update service (not served): like an app store, it knows no newer build than the
// installed one unless a test's own call to publish() gives one; downLoadApk hands the URL to DownloadManager.
// It shows no dialog of its own, so the forced, retry and history options change nothing here.
package com.pgyersdk.update;

import android.app.ActivityThread;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.pgyersdk.update.javabean.AppBean;

public class PgyUpdateManager {

    private static AppBean sPublished;

    public static void publish(AppBean appBean) {
        sPublished = appBean;
    }

    public static void downLoadApk(String url) {
        Application app = ActivityThread.currentApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
    }

    public static class Builder {
        private UpdateManagerListener mListener;

        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            mListener = listener;
            return this;
        }

        public void register() {
            try {
                Application app = ActivityThread.currentApplication();
                int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                if (sPublished != null && sPublished.getVersionCode() > installed) {
                    mListener.onUpdateAvailable(sPublished);
                } else {
                    mListener.onNoUpdateAvailable();
                }
            } catch (Exception e) {
                mListener.checkUpdateFailed(e);
            }
        }
    }
}
