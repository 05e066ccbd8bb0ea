// Stand-in for EasyPermissions' AppSettingsDialog (served only as an androidx-bound AAR): a dialog whose
// positive button opens this app's settings page.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Shows a dialog, built from resource ids, whose positive button opens this app's settings with
 * startActivity, so no result returns, unlike EasyPermissions, which starts it for a result.
 */
public class AppSettingsDialog {

    private final Builder mBuilder;

    private AppSettingsDialog(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        final Activity activity = mBuilder.mActivity;
        new AlertDialog.Builder(activity)
                .setTitle(mBuilder.mTitle)
                .setMessage(mBuilder.mRationale)
                .setPositiveButton(mBuilder.mPositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(mBuilder.mNegativeButton, null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;
        private int mTitle;
        private int mRationale;
        private int mPositiveButton;
        private int mNegativeButton;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTitle(int title) {
            mTitle = title;
            return this;
        }

        public Builder setRationale(int rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setPositiveButton(int text) {
            mPositiveButton = text;
            return this;
        }

        public Builder setNegativeButton(int text) {
            mNegativeButton = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
