/*
 * Checks, under Robolectric, how the app hands push settings to the JPush stub and how it logs
 * push broadcasts. The first test calls HomeActivity's page bridge through Pages.call. It then
 * reads back the "jpush" preferences that the JPushInterface stub writes in setAliasAndTags, and
 * checks the Jpush log or the latest toast for empty and unparsable input. The second test sends
 * two broadcasts to the app's own package, drains the main looper so the registered receiver runs,
 * and searches the MyPushReceiver log.
 */
package com.belsario.zbdxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belsario.zbdxt.modules.ui.HomeActivity;
import com.belsario.zbdxt.modules.ui.push.MyPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** The page's push alias and tags, and the push broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Joins each message logged under the tag, with a newline after each, so one contains check
     * can search them all at once.
     */
    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** The page's JSON becomes the alias and the tags, empty some_zy/some_bj left out; empty and bad JSON are reported. */
    @Test
    public void xgJpushInitSetsAliasAndTags() throws Exception {
        HomeActivity home = Pages.startHome();
        Pages.call(home, "xgJpushInit",
                "{\"id\":\"u1\",\"all\":\"all\",\"xydm\":\"x01\",\"some_xy\":\"xy\",\"some_zy\":\"zy\",\"some_bj\":\"\"}");
        SharedPreferences push = home.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertEquals("u1", push.getString("alias", null));
        // Every non-empty field except id becomes a tag: all, x01, xy and zy. The empty some_bj is
        // left out, and because the tags are compared as sets, order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("all", "x01", "xy", "zy")), push.getStringSet("tags", null));

        // Empty input only writes a log line under the Jpush tag. Unparsable input shows a toast
        // instead, so each case is checked where it reports.
        Pages.call(home, "xgJpushInit", "");
        assertTrue(logged("Jpush").contains("接受到的Json字符串为空"));
        Pages.call(home, "xgJpushInit", "not json");
        assertEquals("推送标签初始化失败,接收到的数据为空", ShadowToast.getTextOfLatestToast());
    }

    /** The registered receiver logs a notification's id and a rich push's JSON keys; the push service is registered. */
    @Test
    public void pushBroadcastsAreLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 42));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"page\":\"news\"}"));
        // Broadcasts reach receivers through the main looper, so the looper is idled before the
        // log is read.
        ShadowLooper.idleMainLooper();
        String log = logged("MyPushReceiver");
        assertTrue(log, log.contains("接收到推送下来的通知的ID: 42"));
        assertTrue(log, log.contains("[page - news]"));
        // Throws PackageManager.NameNotFoundException, and so fails the test, if the manifest does
        // not declare MyPushService.
        app.getPackageManager().getServiceInfo(new ComponentName(app, MyPushService.class), 0);
    }
}
