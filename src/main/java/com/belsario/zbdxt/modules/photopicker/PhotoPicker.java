/*
 * Builds the Intent that opens PhotoPickerActivity: each setter stores one extra on a single
 * Intent, and start targets the activity and launches it for a result under REQUEST_CODE; the
 * picker reads the extras back by the same keys, using its own defaults for any that were never
 * set.
 */
package com.belsario.zbdxt.modules.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片选择器入口：以 REQUEST_CODE 打开选择界面，结果中 KEY_SELECTED_PHOTOS 为所选图片路径
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    /**
     * Package-private so PhotoPickerActivity can read these keys without exposing them outside the
     * package.
     */
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent mIntent = new Intent();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mIntent.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mIntent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mIntent.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            // 选择界面没有大图预览，点击图片即选中
            return this;
        }

        /**
         * The class is set last, so setters chain in any order; the result arrives in the caller's
         * onActivityResult.
         */
        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}
