package com.belsario.zbdxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.belsario.zbdxt.modules.ui.HomeActivity;
import com.belsario.zbdxt.utils.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/** Drives Home the way its web page does: through the bridge it was handed, and the system's permission answers. */
final class Pages {

    static HomeActivity startHome() {
        // setup() takes the activity through create, start, resume and visible, so the page load
        // and bridge are in place.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The platform WebView inside the X5 view, which Robolectric shadows. */
    static WebView web(HomeActivity home) {
        return (WebView) ((X5WebView) home.findViewById(R.id.webview)).getView();
    }

    /** Calls a bridge method by name on the object that addJavascriptInterface received as "MobileJavaApi", then runs what it left for the main thread. */
    static void call(HomeActivity home, String method, String... args) throws Exception {
        fromBridge(home, method, args);
        // The bridge posts its UI work, and idling runs it before the test reads the result.
        ShadowLooper.idleMainLooper();
    }

    /** Calls a bridge method on a thread of its own, as WebView's bridge does. */
    static void fromBridge(HomeActivity home, String method, String... args) throws Exception {
        Object api = shadowOf(web(home)).getJavascriptInterface("MobileJavaApi");
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge method is looked up by its count of String parameters.
        java.util.Arrays.fill(types, String.class);
        Method m = api.getClass().getMethod(method, types);
        // getMethod finds only public methods. setAccessible lets invoke work even when the
        // bridge's class is not public.
        m.setAccessible(true);
        // An array carries the exception out of the lambda. Any app exception arrives wrapped in
        // InvocationTargetException.
        Exception[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try {
                m.invoke(api, (Object[]) args);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        // Returns only once the bridge method has returned. Work it posted stays queued until the
        // looper is idled.
        bridge.join();
        if (thrown[0] != null) throw thrown[0];
    }

    /** The last URL that the app loaded into the page, such as a javascript: callback. */
    static String lastLoaded(HomeActivity home) {
        // Idles first, so loadUrl calls posted from the bridge or a callback land before the read.
        ShadowLooper.idleMainLooper();
        return shadowOf(web(home)).getLastLoadedUrl();
    }

    /** Answers the activity's last permission request, if the system was asked, as it would after the user's choice. */
    static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No request means the system was never asked, for example because the permission was
        // already held.
        if (request == null) {
            return;
        }
        // The ints start at 0, which is PERMISSION_GRANTED. A grant also updates the application,
        // so later checkSelfPermission calls agree.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }
}
