/*
 * Drives the QR scan flow end to end under Robolectric. A page bridge call on HomeActivity opens
 * CaptureActivity, a QR code drawn into a camera preview frame is decoded, and its text returns to
 * Home as an activity result. Card codes reach the page as a JavaScript call. Sign-in and sign-out
 * codes start CaptureResultRequestActivity, which sends a request to the local HTTPS server from
 * TestServers and shows the answer text with a success or error icon. The helpers build on each
 * other: scan returns the Home that received the result, result opens the screen Home starts next,
 * and shown waits for that screen's text.
 */
package com.belsario.zbdxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.*;
import android.webkit.CookieManager;
import android.widget.*;

import com.belsario.zbdxt.modules.ui.HomeActivity;
import com.belsario.zbdxt.modules.ui.scan.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import okhttp3.mockwebserver.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The address the cookie is stored for, and the address the page reports as finished before
     * each scan.
     */
    private static final String PAGE = "https://campus.example/yxxt";
    /**
     * A sign-in code: content.url becomes the request path under /yxxt, and the other content
     * fields become its query, as signInShowsAnswer checks.
     */
    private static final String SIGN = "{\"content\":{\"url\":\"sign/in\",\"activeId\":\"7\",\"qrCodeTime\":123}}";
    /**
     * Set by serve and shut down after each test. It stays null in tests that start no server, so
     * their requests fail to connect.
     */
    private MockWebServer server;

    @After
    public void stop() throws Exception {
        if (server != null) server.shutdown();
    }

    /**
     * Starts the HTTPS server on port 443 and queues one response per body; successive requests
     * get them in order.
     */
    private void serve(String... bodies) throws Exception {
        server = TestServers.school();
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
    }

    /**
     * Takes the oldest recorded request, blocking until one arrives, and returns its path and
     * Cookie header, e.g. "/yxxt/sign/in?activeId=7&qrCodeTime=123 s=1".
     */
    private String request() throws Exception {
        var request = server.takeRequest();
        return request.getPath() + " " + request.getHeader("cookie");
    }

    /**
     * Runs one scan: the bridge method asks for permission, the permission is granted,
     * CaptureActivity is built from the started intent, and a frame holding text is fed to its
     * preview callback. A null cookie leaves no cookie stored.
     */
    private static HomeActivity scan(String bridge, String text, String cookie) throws Exception {
        var home = Pages.startHome();
        var web = Pages.web(home);
        if (cookie != null) CookieManager.getInstance().setCookie(PAGE, cookie);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        Pages.call(home, bridge);
        Pages.answerPermissions(home, true);
        // The intent the bridge started for a result; the same intent is used later to deliver the
        // result back to Home.
        var started = shadowOf(home).getNextStartedActivityForResult();
        var capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        var holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Calls surfaceCreated on each callback the capture screen registered on the fake holder;
        // the camera field is read only after this step.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        var size = camera.getParameters().getPreviewSize();
        // The frame uses the camera's preview size, so the encoded code fills the whole image.
        int w = size.width, h = size.height;
        var qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for a 640x480
        // preview that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luma bytes are read row by row as pixel (i % w, i / w), so i = w + 3 is pixel (3, 1); a
        // dark module gives 0 and a light one 255. Every chroma byte is 128, the neutral value, so
        // the frame is grey.
        for (int i = 0; i < nv21.length; i++) nv21[i] = (byte) (i >= w * h ? 128 : qr.get(i % w, i / w) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(nv21);
        // A decoded code finishes the capture screen with RESULT_OK; if the frame was not read,
        // this assertion fails.
        assertTrue(capture.isFinishing() && shadowOf(capture).getResultCode() == Activity.RESULT_OK);
        // Hands the capture screen's result intent to Home as the answer to the request it
        // started.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        return home;
    }

    /**
     * Scans, then builds CaptureResultRequestActivity from the next intent that Home started.
     */
    private static Activity result(String bridge, String text, String cookie) throws Exception {
        var next = shadowOf(scan(bridge, text, cookie)).getNextStartedActivity();
        return Robolectric.buildActivity(CaptureResultRequestActivity.class, next).setup().get();
    }

    private static String shown(Activity result, int icon) throws Exception {
        TextView text = result.findViewById(R.id.tv_show_success);
        // The text may be set after a network round trip, so the loop idles the main looper and
        // sleeps 20 ms until the view is non-empty. It gives up after 500 rounds, about 10
        // seconds.
        for (int i = 0; i < 500 && text.length() == 0; i++, Thread.sleep(20)) ShadowLooper.idleMainLooper();
        ImageView image = result.findViewById(R.id.iv_qrcode_right);
        // Compares the resource id the icon drawable was created from, which tells the success
        // mipmap from the error one.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        return text.getText().toString();
    }

    /** The card number reaches the page as a JSON string. */
    @Test
    public void cardNumberReachesPage() throws Exception {
        var home = scan("ScanQRCode", "card \"42\"", null);
        // The decoded text is escaped as a JSON string and passed to app2web through a javascript:
        // URL, so card "42" arrives as "card \"42\"".
        assertEquals("javascript:app2web(\"card \\\"42\\\"\")", Pages.lastLoaded(home));
    }

    /** Sign-in sends the code's query and the cookie; shows the answer, or an error for a body that is not JSON. */
    @Test
    public void signInShowsAnswer() throws Exception {
        // Three answers, in order: success, a failure carrying its msg, and an HTML body that is
        // not JSON.
        serve("{\"code\":200}", "{\"code\":500,\"msg\":\"已过期\"}", "<html>login</html>");
        assertEquals("签到成功", shown(result("startScan", SIGN, "s=1"), R.mipmap.ico_qrcode_success));
        // Read after the first scan: the query follows the code's field order, and the Cookie
        // header carries the stored s=1.
        assertEquals("/yxxt/sign/in?activeId=7&qrCodeTime=123 s=1", request());
        assertEquals("已过期", shown(result("startScan", SIGN, "s=1"), R.mipmap.ico_qrcode_wrong));
        assertEquals("数据解析异常", shown(result("startScan", SIGN, "s=1"), R.mipmap.ico_qrcode_wrong));
    }

    /** No cookie, a bad code or no network shows an error; both back controls close. */
    @Test
    public void errorShown_backCloses() throws Exception {
        // With no cookie stored the screen shows 网络缓存异常; this test starts no server.
        Activity none = result("startScan", SIGN, null);
        assertEquals("网络缓存异常", shown(none, R.mipmap.ico_qrcode_wrong));
        none.findViewById(R.id.tv_bottm_back).performClick();
        // Both text that is not JSON and JSON without content show the code-parse error.
        Activity bad = result("startScan", "not json", "s=1");
        assertEquals("二维码解析异常", shown(bad, R.mipmap.ico_qrcode_wrong));
        bad.findViewById(R.id.qrcode_success_back).performClick();
        assertEquals("二维码解析异常", shown(result("startScan", "{}", "s=1"), R.mipmap.ico_qrcode_wrong));
        assertTrue(none.isFinishing() && bad.isFinishing());
        // With a cookie and a valid code but nothing listening, the screen shows the connection
        // failure's message.
        String offline = shown(result("startScan", SIGN, "s=1"), R.mipmap.ico_qrcode_wrong);
        assertTrue(offline, offline.contains("Failed to connect"));
    }

    /** Sign-out sends qrCodeTime, qdqtJdid, mark; shows message, place, time. */
    @Test
    public void signOutShowsPlaceAndTime() throws Exception {
        serve("{\"code\":200,\"msg\":\"签退成功\",\"qddd\":\"图书馆\",\"realSignTime\":\"08:00\"}");
        String code = "{\"content\":{\"url\":\"out\",\"qrCodeTime\":1,\"qdqtJdid\":\"9\",\"mark\":\"2\"}}";
        String text = shown(result("startScanTwo", code, "s=1"), R.mipmap.ico_qrcode_success);
        // Message, place and time must appear in that order, with any text between them; (?s) lets
        // . match line breaks.
        assertTrue(text, text.matches("(?s)签退成功.*签退地点：图书馆.*签退时间：08:00.*"));
        // The query follows the code's field order: qrCodeTime, qdqtJdid, then mark.
        assertEquals("/yxxt/out?qrCodeTime=1&qdqtJdid=9&mark=2 s=1", request());
    }

    /** The registered result screen opens; both back controls close it. */
    @Test
    public void scanSuccessBackCloses() {
        var app = RuntimeEnvironment.getApplication();
        // A non-empty match means the manifest declares ScanSuccessActivity.
        assertTrue(!app.getPackageManager().queryIntentActivities(new Intent(app, ScanSuccessActivity.class), 0).isEmpty());
        // A fresh screen is built for each control, because the first click finishes it.
        for (int back : new int[] {R.id.qrcode_success_back, R.id.tv_bottm_back}) {
            Activity screen = Robolectric.buildActivity(ScanSuccessActivity.class).setup().get();
            screen.findViewById(back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
