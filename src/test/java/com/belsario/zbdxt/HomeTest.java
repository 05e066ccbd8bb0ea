/*
 * Drives HomeActivity under Robolectric by fetching the clients, listeners and bridge the activity
 * gave its shadowed WebView and invoking them directly, then reading the outcome as started
 * intents, toasts, dialogs, loaded URLs, log lines or download requests. Work the activity posts
 * to the main thread runs only when a test idles the main looper, so an assertion placed before
 * idling checks that nothing happened synchronously. The update manager's published build is
 * shared state, cleared after each test.
 */
package com.belsario.zbdxt;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belsario.zbdxt.modules.ui.HomeActivity;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.javabean.AppBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The page the activity is expected to load, and also the base of a link that must stay inside
     * the view.
     */
    private static final String URL = "https://campus.example/yxxt";

    /**
     * Clears anything started during setup, so next() returns only what the test itself triggers.
     */
    private static HomeActivity start() {
        HomeActivity home = Pages.startHome();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static Intent next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @After
    public void reset() {
        // Publishing null removes any build a test published, so the next HomeActivity start finds
        // nothing to update.
        PgyUpdateManager.publish(null);
    }

    /** Full screen, the campus page with JS, UA, bridge, progress bar and the page's cookie kept. */
    @Test
    public void loadsCampusPage() throws Exception {
        HomeActivity home = start();
        WebView web = Pages.web(home);
        assertNotEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(";belsario"));
        assertNotNull(shadowOf(web).getJavascriptInterface("MobileJavaApi"));

        ProgressBar bar = home.findViewById(R.id.web_progress_bar);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(50, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // The cookie is stored before onPageFinished fires, and the private mCookieStr field is
        // then read by reflection to show the page's cookies were copied in.
        android.webkit.CookieManager.getInstance().setCookie(URL, "sid=42");
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        Field f = HomeActivity.class.getDeclaredField("mCookieStr");
        f.setAccessible(true);
        assertTrue(((String) f.get(home)).contains("sid=42"));
    }

    /** A tel: link is viewed, the school's pages stay in the view and others open outside it, a missing Alipay offers its download, SSL errors cancel. */
    @Test
    public void linkKinds() {
        HomeActivity home = start();
        WebView web = Pages.web(home);
        var client = shadowOf(web).getWebViewClient();
        // Returning true means the activity handled the link itself, here by starting a view
        // intent for the number.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent i = next(home);
        assertEquals(ACTION_VIEW, i.getAction());
        assertEquals("tel:10086", i.getDataString());

        client.shouldOverrideUrlLoading(web, URL + "/n");
        assertEquals(URL + "/n", Pages.lastLoaded(home));
        // A link off the page's base opens as an outside intent, and the view's last loaded URL
        // stays the previous one.
        client.shouldOverrideUrlLoading(web, "http://x.example/n");
        assertEquals("http://x.example/n", next(home).getDataString());
        assertEquals(URL + "/n", Pages.lastLoaded(home));

        // With activity checking on, starting an intent that nothing resolves fails, which makes
        // the custom scheme look uninstalled and brings up the download dialog instead of a
        // launch.
        shadowOf(home.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "alipays://a");
        assertNull(next(home));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checking is turned off again so the dialog's browser launch is recorded rather than
        // refused.
        shadowOf(home.getApplication()).checkActivities(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://d.alipay.com", next(home).getDataString());

        boolean[] cancelled = {false};
        // The handler only records cancel; a proceed call would leave the flag false and fail the
        // test.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, URL));
        assertTrue(cancelled[0]);
    }

    /** Back walks web history, at the root it warns once; Quit() destroys the view on the main thread and finishes. */
    @Test
    public void backAndQuit() throws Exception {
        HomeActivity home = start();
        WebView web = Pages.web(home);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history available, Back is consumed and calls goBack exactly once.
        shadowOf(web).setCanGoBack(true);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        // At the root the first Back only toasts, so the activity is still running.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // fromBridge returns without idling, so destroy has not run yet; it runs on the main
        // thread once the looper is idled.
        Pages.fromBridge(home, "Quit");
        assertFalse(shadowOf(web).wasDestroyCalled());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).wasDestroyCalled() && home.isFinishing());
    }

    /** ShowAlert shows its message. */
    @Test
    public void showAlertToasts() throws Exception {
        HomeActivity home = Pages.startHome();
        Pages.call(home, "ShowAlert", "已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    /** CallPhone asks for CALL_PHONE, then calls the number. */
    @Test
    public void callPhoneAsksThenCalls() throws Exception {
        HomeActivity home = Pages.startHome();
        Pages.call(home, "CallPhone", "10086");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Granting answers the pending request, after which the activity places the call as an
        // ACTION_CALL intent.
        Pages.answerPermissions(home, true);
        Intent i = next(home);
        assertEquals(ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
    }

    /** Location denied answers '1' and offers the settings dialog; granted answers '0'. */
    @Test
    public void locationAnswersThePage() throws Exception {
        HomeActivity home = Pages.startHome();
        Pages.call(home, "getLocation");
        // answerPermissions invokes onRequestPermissionsResult with denied results, then idles the
        // looper so the callback URL has been loaded.
        Pages.answerPermissions(home, false);
        assertEquals("javascript:locationSuccess('1')", Pages.lastLoaded(home));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.permissions_rationale), shadowOf(dialog).getMessage().toString());

        Pages.call(home, "getLocation");
        Pages.answerPermissions(home, true);
        assertEquals("javascript:locationSuccess('0')", Pages.lastLoaded(home));
    }

    /** A download opens its URL in a browser. */
    @Test
    public void downloadOpensBrowser() {
        HomeActivity home = start();
        WebView web = Pages.web(home);
        String url = "https://x.example/a.pdf";
        // The listener is fed just a URL; the activity sends it out as a browsable view intent.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "", 9);
        Intent i = next(home);
        assertEquals(ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
        assertTrue(i.hasCategory(CATEGORY_BROWSABLE));
    }

    /** Home's start checks for updates and downloads only a newer published build. */
    @Test
    public void updateCheckOnStart() {
        HomeActivity home = Pages.startHome();
        DownloadManager dm = home.getSystemService(DownloadManager.class);
        // The first log line says there is nothing to update, and no download is queued.
        assertEquals("没有内容需要更新", ShadowLog.getLogsForTag("pgyer").get(0).msg);
        assertEquals(0, shadowOf(dm).getRequestCount());

        String apk = "https://x.example/2.apk";
        // A published build makes the next HomeActivity start queue exactly one download of its
        // APK URL.
        PgyUpdateManager.publish(new AppBean(2, apk));
        Pages.startHome();
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(apk, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
