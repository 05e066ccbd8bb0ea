/*
 * Lists media-store images newest first in a grid whose optional first cell opens the camera. Taps
 * toggle paths in an ordered selection capped at the maximum count, and done returns that
 * selection, while a camera shot returns at once as the only path; both routes go through
 * finishWith with RESULT_OK. The adapter reads mPhotos and mSelected directly and shifts positions
 * by one when the camera cell shows.
 */
package com.belsario.zbdxt.modules.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belsario.zbdxt.R;
import com.belsario.zbdxt.modules.photopicker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面：按时间倒序列出手机中的图片，首格可拍照，选中后点"完成"返回路径
 */
public class PhotoPickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_TAKE_PHOTO = 1;

    private final List<String> mPhotos = new ArrayList<>();
    /**
     * Selected paths in pick order; index 0 is the oldest pick and the first dropped when the cap
     * is reached.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private boolean mShowCamera;
    private File mPhotoFile;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Defaults apply when the builder never set an extra: at most 9 photos, camera cell shown,
        // GIFs hidden.
        mMaxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        mShowCamera = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        loadPhotos(getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false));
        GridView gridView = findViewById(R.id.gv_photos);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the activity finishes without setResult, so the caller
                // sees RESULT_CANCELED and no path list.
                if (!mSelected.isEmpty()) {
                    finishWith(mSelected);
                } else {
                    finish();
                }
            }
        });
    }

    private void loadPhotos(boolean showGif) {
        // The projection fixes column 0 as the path and column 1 as the MIME type; DATE_ADDED DESC
        // lists the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // 跳过 GIF 与已被删除的文件
            if ((showGif || !"image/gif".equals(cursor.getString(1))) && FileUtils.fileIsExists(path)) {
                mPhotos.add(path);
            }
        }
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mShowCamera && position == 0) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
            }
            return;
        }
        // getItem subtracts one for the camera cell, so with the camera shown position 3 maps to
        // mPhotos index 2.
        String path = (String) mAdapter.getItem(position);
        // remove returns true for an already selected path, deselecting it; otherwise the path is
        // appended, dropping the oldest pick first when full, so with a cap of 2 the picks A, B, C
        // leave B, C.
        if (!mSelected.remove(path)) {
            if (mSelected.size() >= mMaxCount) {
                mSelected.remove(0);
            }
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photos");
        dir.mkdirs();
        mPhotoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // FileProvider serves the file as a content Uri under the authority built from the package
        // name plus .fileProvider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mPhotoFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(mPhotoFile.getAbsolutePath());
            finishWith(photos);
        }
    }

    private void finishWith(ArrayList<String> photos) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotos.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their views, so each branch below resets scale type, image and
            // check mark visibility.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo, parent, false);
            }
            ImageView photo = convertView.findViewById(R.id.iv_photo);
            View selected = convertView.findViewById(R.id.iv_selected);
            if (mShowCamera && position == 0) {
                photo.setScaleType(ImageView.ScaleType.CENTER);
                photo.setImageResource(R.drawable.ic_camera);
                selected.setVisibility(View.GONE);
            } else {
                String path = (String) getItem(position);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, so a 4000 by 3000 photo becomes a
                // 1000 by 750 bitmap.
                options.inSampleSize = 4;
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo.setImageBitmap(BitmapFactory.decodeFile(path, options));
                selected.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
