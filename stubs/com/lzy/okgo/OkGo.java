// Stand-in for the OkGo HTTP library (not served on Maven Central): requests run on OkHttp, callbacks on the main thread.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo sInstance;
    private OkHttpClient mClient;

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    /**
     * The library returns a GetRequest here and a PostRequest from post; this stub returns the
     * shared Request, which picks GET or POST from the method string.
     */
    public static <T> Request<T, Request> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T, Request> post(String url) {
        return new Request<>("POST", url);
    }

    // 首次请求时才建立 OkHttpClient
    public synchronized OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    public void cancelTag(Object tag) {
        if (mClient == null) {
            return;
        }
        List<Call> calls = new ArrayList<>(mClient.dispatcher().queuedCalls());
        calls.addAll(mClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        if (mClient != null) {
            mClient.dispatcher().cancelAll();
        }
    }
}
