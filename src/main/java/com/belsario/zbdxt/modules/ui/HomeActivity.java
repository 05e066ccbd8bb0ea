/*
 * Runs a web app inside an X5 WebView and gives its pages native features through a JavaScript
 * bridge named MobileJavaApi: toasts, quitting, photo upload, QR scanning, phone calls, location
 * and push tags. Most bridge calls first ask for a runtime permission through EasyPermissions
 * under a request code. onPermissionsGranted maps that code to the action, and activities it
 * starts report back to onActivityResult, which either forwards a scan to another activity or
 * calls a page function such as app2web, setImageWithPath or locationSuccess. Pending file-chooser
 * callbacks, the last cookie, the camera file and the upload URL are kept in fields between these
 * steps. Push tags go through a main-thread Handler so failed attempts can be retried a minute
 * later, and downloads run in an AsyncTask that saves to external storage and then opens the file.
 */
package com.belsario.zbdxt.modules.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belsario.zbdxt.R;
import com.belsario.zbdxt.entity.AliasEntity;
import com.belsario.zbdxt.modules.photopicker.PhotoPicker;
import com.belsario.zbdxt.modules.ui.scan.CaptureActivity;
import com.belsario.zbdxt.modules.ui.scan.CaptureResultRequestActivity;
import com.belsario.zbdxt.utils.FileManager;
import com.belsario.zbdxt.utils.X5WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * Result code for a scan started by the bridge's startScan (permission code 1004); the barcode
     * and cookie are forwarded to CaptureResultRequestActivity.
     */
    private static final int REQUEST_CODE_SCAN = 250;
    /**
     * Result code for a scan started by startScanTwo (permission code 1009); handled like
     * REQUEST_CODE_SCAN but also passes flag 1 to the result activity.
     */
    private static final int REQUEST_CODE_SCAN_TWO = 253;
    /**
     * Result code for a scan started by ScanQRCode (permission code 1005); the barcode is handed
     * back to the page through app2web instead of opening another activity.
     */
    private static final int REQUEST_CODE_GET_CARDNUBER = 251;

    /**
     * Single-Uri file chooser callback from the openFileChooser overloads; kept until a result or
     * a cancel answers it, then nulled so it is answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Uri-array file chooser callback from onShowFileChooser; onActivityResult prefers it over
     * mUploadMessage when both are set.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Cookie string for the URL of the last page that finished loading; sent with each scan result
     * so the result activity can make requests as the logged-in page.
     */
    private String mCookieStr;
    /**
     * Target file for the camera capture; onActivityResult falls back to it when the camera
     * returns no data Uri.
     */
    private File mPhotoFile;
    /**
     * Uri handed to the camera as EXTRA_OUTPUT: a FileProvider content Uri on Android N and later,
     * a file Uri before that.
     */
    private Uri imageUri;
    private final String TAG = "JPUSH";
    /**
     * Overwritten in the push retry path with the last tag that the iterator returns.
     */
    private String tag;

    private ProgressBar mProgressBar;
    private X5WebView mWebView;
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The only message code that jpushhandler acts on; both the first attempt and the delayed
     * retry use it.
     */
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Number stored by CallPhone and read when permission code 1006 is granted, so the call uses
     * the latest number requested.
     */
    private String mPhoneNum;
    /**
     * Request code for the storage and location batch asked for in onCreate.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1111;
    /**
     * Built on first need and reused, so repeated permanent denials show the same dialog.
     */
    private AppSettingsDialog appSettingsDialog;
    /**
     * Object exposed to page JavaScript; bridge methods are invoked off the UI thread, so anything
     * that touches views is posted with runOnUiThread.
     */
    private MobileJavaApi mMobileJavaApi = new MobileJavaApi() {
        @JavascriptInterface
        public void ShowAlert(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void Quit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QuitActivity();
                }
            });
        }

        @JavascriptInterface
        public void webviewFileUpload(String url, String filename) {
            mUploadUrl = url;
            mUploadFileName = filename;
            if (EasyPermissions.hasPermissions(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                choosePicture();
            } else {
                String des = getResources().getString(R.string.request_read_storage);
                EasyPermissions.requestPermissions(HomeActivity.this, des, FILE_READ_CPDE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        @JavascriptInterface
        public void ScanQRCode() {
            requestPermissions(1005);
        }

        @JavascriptInterface
        public void CallPhone(String phoneNum) {
            mPhoneNum = phoneNum;
            String des = getResources().getString(R.string.request_call_phone);
            EasyPermissions.requestPermissions(HomeActivity.this, des, 1006, Manifest.permission.CALL_PHONE);
        }

        @JavascriptInterface
        public void startScanTwo() {
            requestPermissions(1009);
        }

        @JavascriptInterface
        public void getLocation() {
            EasyPermissions.requestPermissions(HomeActivity.this, "需要获取定位权限", 101, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        @JavascriptInterface
        public void xgJpushInit(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    mAliasEntity = JSON.parseObject(json, AliasEntity.class);
                    setTagAndAlias(mAliasEntity);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HomeActivity.this, "推送标签初始化失败,接收到的数据为空", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } else {
                Log.e("Jpush", "接受到的Json字符串为空");
            }
        }

        @JavascriptInterface
        public void startScan() {
            requestPermissions(1004);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_main);
        initView();
        initProgressBar();
        initWebview();
        requestFilePermissions();
        updateCheck();
    }

    /**
     * 隐藏状态栏
     */
    private void fullScreen() {
        // requestWindowFeature must be called before the content view is set, otherwise the
        // platform throws, which is why fullScreen runs first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 初始化进度条
     */
    private void initProgressBar() {
        // A maximum of 100 matches the engine's 0 to 100 progress scale, so onProgressChanged can
        // compare progress to getMax to detect completion.
        mProgressBar.setMax(100);
    }

    private void initWebview() {
        mWebView.setDownloadListener(new MyDownLoadListener());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (newProgress == mProgressBar.getMax()) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Older-style chooser entry point; like the other overloads it stores the single-Uri
            // callback and asks for the camera under 1077, whose grant runs takePhoto and whose
            // denial cancels the callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
                mUploadMessage = valueCallback;
                requestPermissions(1077);
            }

            // Same handling as the one-argument overload; the accept type is not used.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
                mUploadMessage = valueCallback;
                requestPermissions(1077);
            }

            // Same handling again; the accept type and capture hint are not used.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                requestPermissions(1077);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                requestPermissions(1077);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                //回调获取权限
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        //加载js，用于跟h5通信
        mWebView.addJavascriptInterface(mMobileJavaApi, "MobileJavaApi");

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // startActivity throws when no installed app handles the payment scheme; the
                    // catch turns that into a dialog whose positive button opens the install page
                    // in a browser.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        new android.support.v7.app.AlertDialog.Builder(HomeActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                } else if (url.startsWith("https://campus.example/")) {
                    // Pages under the app's own site are loaded in this WebView explicitly, since
                    // returning true alone would stop the navigation.
                    webView.loadUrl(url);

                } else if (url.startsWith("http") || url.startsWith("https")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
                // Cancelling means a page whose certificate fails is never shown, and no bypass is
                // offered.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 获得cookie
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                mCookieStr = cm.getCookie(url);
                Log.i("Cookies", "Cookies = " + mCookieStr);
                super.onPageFinished(view, url);
            }
        });

        // First page of the app; all later in-app navigation goes through
        // shouldOverrideUrlLoading.
        mWebView.loadUrl("https://campus.example/yxxt");

    }

    /**
     * Looks up the package name through PackageManager; returns null if the lookup throws.
     */
    private String getPackageName(Context context) {
        String packageName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }


    private void takePhoto() {

        File sdCardDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photos");
        if (!sdCardDir.exists()) {
            sdCardDir.mkdirs();
        }
        mPhotoFile = new File(sdCardDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // From Android N a file Uri cannot be handed to another app, so a FileProvider Uri under
        // the package name plus ".fileProvider" is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileProvider", mPhotoFile);
        } else {
            imageUri = Uri.fromFile(mPhotoFile);
        }

        // 注意：Intent.FLAG_GRANT_READ_URI_PERMISSION 授权
        Intent takePictureIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The camera app needs read access to the content Uri, which exists only on the
            // FileProvider branch.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 指定开启系统相机的Action
        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Uses FILECHOOSER_RESULTCODE so the result is routed to the pending file-chooser callback
        // in onActivityResult.
        startActivityForResult(takePictureIntent, FILECHOOSER_RESULTCODE);
    }

    // 退出APP
    private void QuitActivity() {
        // The WebView is destroyed before finishing so its page stops at once.
        mWebView.destroy();
        HomeActivity.this.finish();
    }

    // 打开相册
    private void choosePicture() {
        // Allows one photo with a camera tile, no GIFs and no preview; the pick returns to
        // onActivityResult under PhotoPicker.REQUEST_CODE and is then uploaded to mUploadUrl.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .start(this);
    }


    // 获取当前页面是否可以返回
    public boolean canGoBack() {
        // False when the WebView is not yet set, so it is safe to call before initView.
        return mWebView != null && mWebView.canGoBack();
    }

    //返回上个页面
    public void gotoBack() {
        // Goes one step back in the page history, and quits the activity when there is no history
        // left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else
            QuitActivity();
    }

    /*
     * 通过 handler 设置推送标签与别名
     */
    private void setTagAndAlias(AliasEntity alias) {
        // The no-argument Handler is bound to the main thread that built the activity, so the push
        // call runs there even when the bridge is called from a background thread; the "info" key
        // is shared with the retry path.
        Message message = jpushhandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", alias);
        message.what = MSG_SET_TAGS;
        message.setData(bundle);
        jpushhandler.sendMessage(message);
    }

    /**
     * 请求相机权限
     */
    private void requestPermissions(final int permission) {

        String des = getResources().getString(R.string.request_permission_by_scan_qr_code);
        EasyPermissions.requestPermissions(HomeActivity.this, des, permission, Manifest.permission.CAMERA);

    }

    /**
     * Request code for read-storage access asked before the photo picker opens; its grant calls
     * choosePicture.
     */
    public static final int FILE_READ_CPDE = 1100;

    private void requestFilePermissions() {
        // Asks for write, read storage and coarse location at start-up in one prompt under
        // REQUEST_CODE_PERMISSIONS.
        EasyPermissions.requestPermissions(HomeActivity.this, "正常使用需要权限",
                REQUEST_CODE_PERMISSIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void initView() {
        mProgressBar = findViewById(R.id.web_progress_bar);
        mWebView = findViewById(R.id.webview);
        // initSetting uses mWebView, so it must run after the WebView is looked up.
        initSetting();
        mUpLoadProgressBar = findViewById(R.id.upload_progress);
    }

    //蒲公英检测更新
    private void updateCheck() {
        // Not forced, no retry on failure, and older downloaded APKs are deleted before checking;
        // when an update exists, the download starts at once without asking the user.
        new PgyUpdateManager.Builder()
                .setForced(false)                //设置是否强制提示更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(true)     // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        //没有更新是回调此方法
                        Log.e("pgyer", "没有内容需要更新");
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        PgyUpdateManager.downLoadApk(appBean.getDownloadURL());
                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                        //更新检测失败回调
                        Log.e("pgyer", "检查更新失败--->" + e.getMessage());
                    }
                }).register();
    }


    /**
     * 设置WebView属性，能够执行Javascript脚本
     */

    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {
        // Turns on script, storage, geolocation, zoom and file access for the hosted web app.
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setPluginsEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDatabaseEnabled(true);

        mWebSettings.setGeolocationEnabled(true); // 启用地理定位
        // Location data is kept in the app-private "database" directory.
        mWebSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());// 设置定位的数据库路径
        mWebSettings.setDomStorageEnabled(true);// 启用DOM存储
        String orignUA = mWebSettings.getUserAgentString();
        // Appends ";belsario" to the engine's default user agent instead of replacing it.
        mWebSettings.setUserAgentString(orignUA + ";belsario");//添加UserAgent
        //自适应屏幕
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        // SINGLE_COLUMN reflows content to the screen width.
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.supportMultipleWindows();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if (isFastClick(2000)) {
                    this.finish();
                    System.exit(0);
                } else
                    Toast.makeText(HomeActivity.this, "再次点击退出APP", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * Answers any pending chooser callback with null so the page's file input is released and can
     * open again; each is cleared so a later result cannot answer it twice.
     */
    public void cancelCallback() {

        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    //外部打开文件第一步
    private Intent getFileIntent(File file) {
        Uri uriData = Uri.fromFile(file);
        String type = FileManager.getMIMEType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the viewer start as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(HomeActivity.this,
                    "com.belsario.ydjw.fileProvider", file);
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(uriData, type);
        }


        return intent;
    }

    /**
     * Canonical paths resolve ".." and links before the prefix check. Example: root
     * /storage/emulated/0 and name "../x" give /storage/emulated/x, which is outside. The
     * separator is appended so "/sdcard2" does not count as inside "/sdcard"; an IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    //写到SD卡
    private void writeToSDCard(String fileName, InputStream inputStream) throws IOException {
        //创建文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sDFile = Environment.getExternalStorageDirectory();//获得根目录
            File file = new File(sDFile, fileName);

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } else {
            Log.i("tag", "NO SDCard.");
        }
    }


    /**
     * Takes the file name from the text after the first '=' in Content-Disposition with quotes
     * removed: for attachment; filename="a%20b.pdf" it gives a%20b.pdf; with no '=' the name stays
     * empty.
     */
    private class MyDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            String[] split = contentDisposition.split("=");
            String fileName = "";
            if (split.length > 1) {
                fileName = split[1].replace("\"", "");
            }
            // The download runs in an AsyncTask so the network and file work stay off the UI
            // thread.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //大文件异步下载
                new DownloaderTask(fileName).execute(url);
            } else {
                Toast.makeText(HomeActivity.this, "需要SD卡", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static, so the double-press window is shared by every instance of the activity.
     */
    private static long lastClickTime;

    /**
     * True only for a second call within interval ms of the stored time; the time is updated only
     * on false, so a true result does not extend the window. A gap of 0 ms returns false because
     * the check needs a positive gap.
     */
    public static boolean isFastClick(int interval) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (0 < timeInterval && timeInterval < interval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 获取到权限则开启扫码功能并回调Js的方法
        if (requestCode == 1004) {
            Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else if (requestCode == 1005) {
            Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_GET_CARDNUBER);
        } else if (requestCode == 1006) {
            Uri uri = Uri.parse("tel:" + mPhoneNum);
            // ACTION_CALL dials at once rather than showing the dialer, which is why CALL_PHONE is
            // requested first.
            Intent call = new Intent(Intent.ACTION_CALL, uri);
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(call);
        } else if (requestCode == 1009) {
            Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN_TWO);
        } else if (requestCode == 101) {
            // Posted to the WebView so the script call runs on the UI thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    //需要回调的js的方法
                    mWebView.loadUrl("javascript:locationSuccess('0')");
                }
            });
        } else if (requestCode == FILE_READ_CPDE) {
            choosePicture();
        } else if (requestCode == 1077) {
            takePhoto();
        }
    }

    /**
     * Upload indicator shown between doUpload's start and its success or error.
     */
    private ProgressBar mUpLoadProgressBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {
                Intent i = new Intent(HomeActivity.this, CaptureResultRequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("barCode", data.getStringExtra("barCode"));
                bundle.putString("cookie", mCookieStr);
                i.putExtras(bundle);
                startActivity(i);
            } else if (requestCode == REQUEST_CODE_SCAN_TWO) {
                Intent i = new Intent(HomeActivity.this, CaptureResultRequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("barCode", data.getStringExtra("barCode"));
                bundle.putString("cookie", mCookieStr);
                bundle.putInt("flag", 1);
                i.putExtras(bundle);
                startActivity(i);
            } else if (requestCode == REQUEST_CODE_GET_CARDNUBER) {
                String barcode = data.getStringExtra("barCode");
                //回调的js的方法 动态设置卡号，扫码内容转成转义后的js字符串
               mWebView.loadUrl("javascript:app2web(" + JSON.toJSONString(barcode) + ")");
            } else if (requestCode == FILECHOOSER_RESULTCODE) { //相机拍照的
                // Nothing to answer when neither chooser callback is pending.
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return;
                }
                // A camera given EXTRA_OUTPUT usually returns no data Uri, so the file it wrote to
                // is used.
                Uri result = data == null ? null : data.getData();
                if (result == null)
                    result = Uri.fromFile(mPhotoFile);

                // The array callback takes priority; only one callback is answered per result.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }

            } else if (requestCode == PhotoPicker.REQUEST_CODE && data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                Log.e("图片地址", photos.get(0));

                try {
                    Uri uri = Uri.parse(photos.get(0));
                    Log.e("图片地址", String.valueOf(uri));
                    doUpload(uri);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            cancelCallback();
        }
    }


    /**
     * Builds the result array from ClipData when present, but a non-null data string replaces it
     * with a single Uri; a result other than OK answers with null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadCallbackAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {

                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 101) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    //需要回调的js的方法
                    mWebView.loadUrl("javascript:locationSuccess('1')");
                }
            });
        }
        if (requestCode == 1077) {
            cancelCallback();
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(HomeActivity.this, perms)) {
            createAppSettingDialog();
        }

    }

    /**
     * Offers the system app-settings screen, the only way to regain a permission that was
     * permanently denied.
     */
    private void createAppSettingDialog() {
        if (appSettingsDialog == null) {
            appSettingsDialog = new AppSettingsDialog.Builder(HomeActivity.this)
                    .setTitle(R.string.request_permissions)
                    .setRationale(R.string.permissions_rationale)
                    .setPositiveButton(R.string.Ok)
                    .setNegativeButton(R.string.cancel)
                    .build();
        }
        appSettingsDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public interface MobileJavaApi {
    }

    /**
     * Set by webviewFileUpload and read by doUpload as the POST target.
     */
    private String mUploadUrl;
    private String mUploadFileName;

    /**
     * Last parsed push info; the retry path resends it rather than the data from the failed call.
     */
    private AliasEntity mAliasEntity;
    /**
     * Shared by the camera capture and the chooser handling in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1003;


    private TagAliasCallback mTagAliasCallback = new TagAliasCallback() {
        // Code 0 is success; codes 6002 and 6014 schedule one retry; other codes are ignored.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set  alias success");
                    break;
                case 6002:  //错误码6002 call事件超时
                case 6014:  //错误码6014 操作太快
                    Iterator<String> iterator = tags.iterator();
                    while (iterator.hasNext()) {
                        tag = iterator.next();
                    }
                    // 一分钟后重试
                    Message message = jpushhandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", mAliasEntity);
                    message.what = MSG_SET_TAGS;
                    message.setData(bundle);
                    // 1000 * 60 = 60000 ms; every further failure schedules another single retry.
                    jpushhandler.sendMessageDelayed(message, 1000 * 60);
                    break;
            }
        }
    };

    private final Handler jpushhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    AliasEntity info = (AliasEntity) msg.getData().getSerializable("info");
                    if (info != null) {
                        String uId = info.getId();
                        String all = info.getAll();
                        String xydm = info.getXydm();
                        String someXy = info.getSome_xy();
                        String someZy = info.getSome_zy();
                        String someBj = info.getSome_bj();
                        Set<String> alias = new HashSet<>();
                        alias.add(all);
                        alias.add(xydm);
                        alias.add(someXy);
                        if(!TextUtils.isEmpty(someZy)) {
                            alias.add(someZy);
                        }
                        if(!TextUtils.isEmpty(someBj)) {
                            alias.add(someBj);
                        }
                        JPushInterface.setAliasAndTags(getApplicationContext(), uId, alias, mTagAliasCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Downloads into the root of external storage off the UI thread; doInBackground returns the
     * saved name or null, and onPostExecute reports the outcome and opens the file.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {
        private String filename;

        public DownloaderTask(String filename) {
            this.filename = filename;
        }

        /**
         * 后台任务开始之前调用
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 执行耗时的操作 重要的方法
         */
        @Override
        protected String doInBackground(final String... strings) {
            String url = strings[0];
            // URL-decodes the name, so a%20b.pdf becomes "a b.pdf" and '+' becomes a space.
            String name = URLDecoder.decode(filename);
            //查看SDCard上文件是否存在
            File sDFile = Environment.getExternalStorageDirectory();//获得根目录
            File file = new File(sDFile, name);
            // A name that resolves outside the storage root, such as "../x", is refused and
            // reported as a connection error.
            if (!isInsideDir(sDFile, file)) {
                return null;
            }
            // An existing non-empty file counts as already downloaded; the name is still returned,
            // so the file is opened again.
            if (file.exists() && file.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, "文件已下载", Toast.LENGTH_SHORT).show();
                    }
                });

                return name;
            }

            try {
                HttpGet mHttpGet = new HttpGet(url);
                HttpResponse mHttpResponse = new DefaultHttpClient().execute(mHttpGet);
                // Only a 200 response is written; other statuses and any exception fall through to
                // null.
                if (HttpStatus.SC_OK == mHttpResponse.getStatusLine().getStatusCode()) {
                    InputStream inputStream = mHttpResponse.getEntity().getContent();
                    writeToSDCard(name, inputStream);
                    inputStream.close();

                    return name;//下载完成
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 后台任务被取消时调用
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * 后台任务结束时，这里会获取doInBackground的返回值
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                Toast.makeText(HomeActivity.this, "连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(HomeActivity.this, "已保存到SD卡", Toast.LENGTH_SHORT).show();
            File sDFile = Environment.getExternalStorageDirectory();//获得根目录
            File file = new File(sDFile, s);
            Intent mIntent = getFileIntent(file);//调用外部文件打开
            startActivity(mIntent);
        }

        /**
         * 在doInBackground()中调用这个方法后，这个方法会在UI线程被运行。
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels OkGo requests tagged with this activity, including uploads from doUpload, then
        // all others, and destroys the WebView.
        super.onDestroy();
        //OkGo退出请求
        OkGo.getInstance().cancelTag(HomeActivity.this);
        OkGo.getInstance().cancelAll();
        mWebView.destroy();
    }

    /**
     * 上传文件
     */
    public void doUpload(Uri path) {
        // Sends the file as a "file" part in a POST to mUploadUrl, tagged with the activity so
        // onDestroy can cancel it; on success the response body is placed inside single quotes in
        // a setImageWithPath call on the page.
        OkGo.<String>post(mUploadUrl)
                .tag(this)
                .params("file", new File(String.valueOf(path)))
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        hideProgress();
                        Log.i("OKGO", response.body());
                        //回调的js的方法
                        String jsStr = "javascript:setImageWithPath('" + response.body() + "')";
                        mWebView.loadUrl(jsStr);
                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgress();
                        // The failure toast shows the response body as the reason.
                        Toast.makeText(HomeActivity.this, "上传失败，失败原因" + response.body(), Toast.LENGTH_SHORT).show();
                    }

                });
    }

    private void showProgress() {
        // Null-checked so a layout without the upload bar just skips the indicator.
        if (mUpLoadProgressBar != null) {
            mUpLoadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        // Same null check as showProgress.
        if (mUpLoadProgressBar != null) {
            mUpLoadProgressBar.setVisibility(View.GONE);
        }
    }

}
